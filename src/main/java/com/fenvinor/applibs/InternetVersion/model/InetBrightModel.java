/*
 * Brightness settings for two network cards: a flag saying whether the cards are set separately,
 * and, per card, a default brightness, a plot mode and a list of custom timed brightness items.
 * The default constructor builds a starting setup with both cards at brightness 100, plot 0 and
 * three disabled items each. While the flag is false, getNetCard2 answers with card 1, so both
 * cards are edited through one object until the flag is set.
 */
package com.fenvinor.applibs.InternetVersion.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class InetBrightModel {

    private boolean DistinguishNetworkPort;
    private NetcardBrightInfo NetCard1;
    private NetcardBrightInfo NetCard2;

    public InetBrightModel() {
        DistinguishNetworkPort = false;
        List<CustomBrightItem> list = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Start and end are both today at 00:00:00, with the current millisecond left in place;
        // the list holds this one item object three times.
        CustomBrightItem customBrightItem =new CustomBrightItem(false, 100,calendar.getTime(),calendar.getTime());
        for (int i = 0; i < 3; i++) {
            list.add(customBrightItem);
        }
        // Card 1 takes list itself, while card 2 gets a copy of it, but both lists refer to the
        // same item object.
        NetCard1 = new NetcardBrightInfo(100, 0,list);
        // Each card gets its own info object and its own list.
        NetCard2 = new NetcardBrightInfo(100, 0, new ArrayList<>(list));
    }

    public InetBrightModel(boolean distinguishNetworkPort, NetcardBrightInfo netCard1, NetcardBrightInfo netCard2) {
        DistinguishNetworkPort = distinguishNetworkPort;
        NetCard1 = netCard1;
        NetCard2 = netCard2;

    }

    public boolean isDistinguishNetworkPort() {
        return DistinguishNetworkPort;
    }

    public NetcardBrightInfo getNetCard1() {
        return NetCard1;
    }

    /**
     * NetCard2 is kept while the flag is false and reappears once setDistinguishNetworkPort(true)
     * is called.
     */
    public NetcardBrightInfo getNetCard2() {
        if (DistinguishNetworkPort) {
            return NetCard2;
        } else {
            return NetCard1;
        }
    }

    public void setNetCard2(NetcardBrightInfo netCard2) {
        NetCard2 = netCard2;
    }

    public void setNetCard1(NetcardBrightInfo netCard1) {
        NetCard1 = netCard1;
    }

    public void setDistinguishNetworkPort(boolean distinguishNetworkPort) {
        DistinguishNetworkPort = distinguishNetworkPort;
    }

    /**
     * Inner, non-static class, so an instance needs an enclosing InetBrightModel, e.g. model.new
     * NetcardBrightInfo(100, 0, list).
     */
    public class NetcardBrightInfo implements Serializable {
        private int DefaultBright = 100;                            //全局默认亮度的纯索引，0 ~100；
        private List<CustomBrightItem>CustomBright;                    //自定义亮度时段
        private int Plot;                                           //0-无亮度5-手动10-自动

        public NetcardBrightInfo(int defaultBright, int plot, List<CustomBrightItem> list) {
            DefaultBright = defaultBright;
            CustomBright=list;
            Plot = plot;
        }

        public int getPlot() {
            return Plot;
        }

        public void setPlot(int plot) {
            Plot = plot;
        }

        /**
         * Duplicates are judged by contains, which for CustomBrightItem (no equals override) means
         * the same object. Requires a non-null list, as no list is created here.
         */
        public void addCustomer(CustomBrightItem customBrightItem) {
            if(!CustomBright.contains(customBrightItem)){
                CustomBright.add(customBrightItem);
            }
        }

        /**
         * Stored as given; nothing checks the 0–100 range.
         */
        public void setDefaultBright(int defaultBright) {
            DefaultBright = defaultBright;
        }

        public int getDefaultBright() {
            return DefaultBright;
        }

        public List<CustomBrightItem> getCustomBright() {
            if (CustomBright==null){
                CustomBright=new ArrayList<>();
            }
            return CustomBright;
        }
    }

    public class CustomBrightItem implements Serializable {
        private boolean Check = false;
        private int Brightness = 100;
        private Date StartTime;
        private Date EndTime;

        public CustomBrightItem(boolean check, int brightness, Date startTime, Date endTime) {
            Check = check;
            Brightness = brightness;
            StartTime = startTime;
            EndTime = endTime;
        }

        public boolean isCheck() {
            return Check;
        }

        public int getBrightness() {
            return Brightness;
        }

        public Date getStartTime() {
            return StartTime;
        }

        public Date getEndTime() {
            return EndTime;
        }

    }

}
