/*
 * Pairs the list of timed switch entries defined in InetSwitchModel with a guid string, so both
 * move together as one object.
 */
package com.fenvinor.applibs.InternetVersion.entity;

import com.fenvinor.applibs.InternetVersion.model.InetSwitchModel;

import java.util.List;

public class TimeSwitchAndGuid {
    private List<InetSwitchModel.TimeSwitchNews> TimeSwitch;
    private String guid;


    /**
     * The list is kept by reference, not copied, so edits made to it after construction show
     * through getTimeSwitch.
     */
    public TimeSwitchAndGuid(List<InetSwitchModel.TimeSwitchNews> timeSwitch, String guid) {
        TimeSwitch = timeSwitch;
        this.guid = guid;
    }

    public List<InetSwitchModel.TimeSwitchNews> getTimeSwitch() {
        return TimeSwitch;
    }

    public String getGuid() {
        return guid;
    }

    public void setTimeSwitch(List<InetSwitchModel.TimeSwitchNews> timeSwitch) {
        TimeSwitch = timeSwitch;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
