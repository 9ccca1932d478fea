/*
 * Holds the list of timed switch entries, each with an enable flag and an on time and an off time.
 * The default constructor fills four disabled entries whose on and off times are both today at
 * midnight. The other constructor and setList adopt a caller's list as it is.
 */
package com.fenvinor.applibs.InternetVersion.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class InetSwitchModel {
    private List<TimeSwitchNews> TimeSwitch;

    public InetSwitchModel() {
        // Four is only the starting capacity; the list can grow past it.
        TimeSwitch = new ArrayList<>(4);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // All four entries share this one Date for both On and Off, so changing it through any
        // getter changes all of them.
        Date date=calendar.getTime();
        TimeSwitchNews timeSwitchNews1 = new TimeSwitchNews(false,date,date);
        TimeSwitchNews timeSwitchNews2 = new TimeSwitchNews(false, date,date);
        TimeSwitchNews timeSwitchNews3 = new TimeSwitchNews(false, date,date);
        TimeSwitchNews timeSwitchNews4 = new TimeSwitchNews(false,date,date);
        TimeSwitch.add(timeSwitchNews1);
        TimeSwitch.add(timeSwitchNews2);
        TimeSwitch.add(timeSwitchNews3);
        TimeSwitch.add(timeSwitchNews4);
    }

    public InetSwitchModel(List<TimeSwitchNews> list) {
        TimeSwitch = list;
    }


    public List<TimeSwitchNews> getList() {
        return TimeSwitch;
    }

    public void setList(List<TimeSwitchNews> list) {
        TimeSwitch = list;
    }

    /**
     * Inner, non-static class, so each entry is created through an InetSwitchModel instance.
     */
    public class TimeSwitchNews {
        private boolean En = false;
        private Date On;
        private Date Off;
        public TimeSwitchNews(boolean en, Date on, Date off) {
            En = en;
            On = on;
            Off = off;
        }
        public boolean isEn() {
            return En;
        }
        public Date getOn() {
            return On;
        }
        public Date getOff() {
            return Off;
        }
    }
}
