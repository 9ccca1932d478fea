/*
 * Bundles one brightness command: an Argv string, the InetBrightModel holding the schedule, and
 * the array of device identifiers it targets, each readable and replaceable through accessors.
 */
package com.fenvinor.applibs.InternetVersion.entity;

import com.fenvinor.applibs.InternetVersion.model.InetBrightModel;

public class InetBrightSetting {
    private String Argv;
    private InetBrightModel BrightInfo;
    private String[] Devices;

    /**
     * The devicees array is kept by reference, so later changes to its elements show through
     * getDevicees.
     */
    public InetBrightSetting(String argv, InetBrightModel brightInfo, String[] devicees) {
        Argv = argv;
        BrightInfo = brightInfo;
        Devices = devicees;
    }

    public String getArgv() {
        return Argv;
    }

    public void setArgv(String argv) {
        Argv = argv;
    }

    public InetBrightModel getBrightInfo() {
        return BrightInfo;
    }

    public String[] getDevicees() {
        return Devices;
    }

    public void setBrightInfo(InetBrightModel brightInfo) {
        BrightInfo = brightInfo;
    }

    public void setDevicees(String[] devicees) {
        Devices = devicees;
    }
}
