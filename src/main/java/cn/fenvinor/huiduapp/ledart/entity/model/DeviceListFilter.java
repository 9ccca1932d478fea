/*
 * Carries a card list's filter criteria as plain values. It applies no filtering itself, and being
 * Serializable it can travel as an Intent extra, so whatever reads it must apply deviceType and
 * the flags.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

import java.io.Serializable;

/**
 * Which cards a card list shows (passed as the "filter" extra of DeviceListActivity).
 * deviceType: 0 any card, 1 single-colour cards, 2 full-colour cards. Each flag left false lets
 * every card through.
 */
public class DeviceListFilter implements Serializable {
    /**
     * Starts at 0, so a new filter accepts any card type until setDeviceType is called; a value
     * outside 0..2 is stored unchecked.
     */
    private int deviceType;
    private boolean online;
    private boolean supportWiFi;
    private boolean supportVideo;
    private boolean supportThrow;
    private boolean supportRemoteCtrl;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isSupportWiFi() {
        return supportWiFi;
    }

    public void setSupportWiFi(boolean supportWiFi) {
        this.supportWiFi = supportWiFi;
    }

    public boolean isSupportVideo() {
        return supportVideo;
    }

    public void setSupportVideo(boolean supportVideo) {
        this.supportVideo = supportVideo;
    }

    public boolean isSupportThrow() {
        return supportThrow;
    }

    public void setSupportThrow(boolean supportThrow) {
        this.supportThrow = supportThrow;
    }

    public boolean isSupportRemoteCtrl() {
        return supportRemoteCtrl;
    }

    public void setSupportRemoteCtrl(boolean supportRemoteCtrl) {
        this.supportRemoteCtrl = supportRemoteCtrl;
    }
}
