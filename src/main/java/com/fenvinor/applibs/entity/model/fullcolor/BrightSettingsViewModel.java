/*
 * Card-wide brightness settings. The class extends BrightModel for the brightness type and adds
 * settings for two network ports; each port has a default percentage and a list of timed
 * brightness items. The inner classes are non-static, so their instances must be created from an
 * outer instance with outer.new, as FullColorCard does when parsing. When distinguishNetworkPort
 * is false, reading port 2 gives port 1's settings, so both ports behave the same.
 */
package com.fenvinor.applibs.entity.model.fullcolor;

import com.fenvinor.applibs.entity.model.BrightModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 卡的全局亮度的设置
 */
@Deprecated
public class BrightSettingsViewModel extends BrightModel implements Serializable {

    /**
     * 是否区别对待网线接口的亮度.
     */
    private boolean distinguishNetworkPort;

    /**
     * 网线接口的亮度偏移.
     */
    private NetcardBrightInfo netcardBrightInfo1;
    private NetcardBrightInfo netcardBrightInfo2;

    /**
     * 是否区别对待网线接口的亮度.
     */
    public boolean getDistinguishNetworkPort() {
        return this.distinguishNetworkPort;
    }

    /**
     * 网线接口的亮度偏移.
     */
    public NetcardBrightInfo getNetcardBrightInfo1() {
        return this.netcardBrightInfo1;
    }

    /**
     * 网线接口的亮度偏移.
     */
    public NetcardBrightInfo getNetcardBrightInfo2() {
        // Example: with the flag false, port 1 at 80 and port 2 at 50, this returns the 80 info.
        // The setter still stores port 2, so that value returns once the flag is set to true
        // again.
        return this.distinguishNetworkPort ? this.netcardBrightInfo2 : this.netcardBrightInfo1;
    }

    /**
     * 网线接口的亮度偏移.
     */
    public void setNetcardBrightInfo2(NetcardBrightInfo value) {
        netcardBrightInfo2 = value;
    }

    /**
     * 网线接口的亮度偏移.
     */
    public void setNetcardBrightInfo1(NetcardBrightInfo value) {
        netcardBrightInfo1 = value;
    }

    /**
     * 是否区别对待网线接口的亮度.
     */
    public void setDistinguishNetworkPort(boolean value) {
        distinguishNetworkPort = value;
    }

    public BrightSettingsViewModel() {
        // The no-arg form always starts with BrightType.Default; FullColorCard changes it
        // afterwards with setType.
        super(BrightType.Default);

        distinguishNetworkPort = true;
        List<CustomBrightItem> customerList = new ArrayList<>();

        // Sets the time to today at 00:00:00. Milliseconds are not cleared, so they keep the
        // current clock value.
        Calendar calTime = Calendar.getInstance();
        calTime.set(Calendar.HOUR_OF_DAY,0);
        calTime.set(Calendar.MINUTE,0);
        calTime.set(Calendar.SECOND,0);

        // One item is used for both start and end, and the same object is added three times, so
        // the list holds three references to a single CustomBrightItem.
        CustomBrightItem item1 = new CustomBrightItem(false, 100,calTime, calTime);
        customerList.add(item1);
        customerList.add(item1);
        customerList.add(item1);
        NetcardBrightInfo netcardBrightInfo = new NetcardBrightInfo(100, customerList);

        // Both ports reference one NetcardBrightInfo, so changing its percent or list through port
        // 1 also changes port 2 until a setter replaces one of them.
        netcardBrightInfo1 = netcardBrightInfo;
        netcardBrightInfo2 = netcardBrightInfo;
    }

    public BrightSettingsViewModel(BrightModel.BrightType type, boolean distinguishNetworkPort, NetcardBrightInfo netcardBrightInfo1, NetcardBrightInfo netcardBrightInfo2) {
        // No defaults are filled in here; a port info passed as null stays null.
        super(type);
        this.distinguishNetworkPort = distinguishNetworkPort;
        this.netcardBrightInfo1 = netcardBrightInfo1;
        this.netcardBrightInfo2 = netcardBrightInfo2;
    }

    /**
     * 网卡定时亮度
     */
    public class NetcardBrightInfo implements Serializable {
        /**
         * 设置默认亮度
         */
        private int defaultBright = 100;

        /**
         * 自定义时间亮度偏移
         */
        private List<CustomBrightItem> customBright;

        /**
         * 自定义时间亮度偏移
         */
        public List<CustomBrightItem> getCustomBright() {
            // Creates the list lazily, so callers never get null. The live list is returned, so
            // adding to it changes this info directly.
            if (customBright == null)
                customBright = new ArrayList<>();

            return this.customBright;
        }

        /**
         * 设置默认亮度
         */
        public int getDefaultBright() {
            return this.defaultBright;
        }

        /**
         * 默认网卡亮度
         */
        public NetcardBrightInfo() {

        }

        public NetcardBrightInfo(int percent, List<CustomBrightItem> customBrightList) {
            // Stores the caller's list reference, so the caller and this object share one list.
            this.defaultBright = percent;
            this.customBright = customBrightList;
        }

        public void addCustomer(CustomBrightItem item) {
            // The getter runs first so customBright is non-null before the add. contains uses
            // identity equality because CustomBrightItem does not override equals, so only the
            // same object is skipped, not an item with equal values.
            if (!getCustomBright().contains(item))
                customBright.add(item);
        }

        /**
         * 设置默认亮度
         */
        public void setPercent(int value) {
            // Writes defaultBright with no range check.
            this.defaultBright = value;
        }

    }

    /**
     * 网卡定时亮度条目
     */
    public class CustomBrightItem implements Serializable {

        /**
         * 设置是否起效
         */
        private boolean isEnable = false;

        /**
         * 亮度百分比
         */
        private int brightPrecent = 100;
        /**
         * 起止时间
         */
        private Calendar startTime;

        /**
         * 终止时间
         */
        private Calendar endTime;

        /**
         * 设置是否起效
         */
        public boolean getIsEnable() {
            return this.isEnable;
        }

        /**
         * 亮度百分比
         */
        public int getBrightPrecent() {
            return this.brightPrecent;
        }

        /**
         * 起止时间
         */
        public Calendar getStartTime() {
            return this.startTime;
        }

        /**
         * 终止时间
         */
        public Calendar getEndTime() {
            return this.endTime;
        }

        /**
         * This is the only constructor, so the field initializers above are always overwritten.
         * The Calendars are stored by reference.
         */
        public CustomBrightItem(boolean isEnable, int brightPrecent, Calendar startTime, Calendar endTime) {
            this.isEnable = isEnable;
            this.brightPrecent = brightPrecent;
            this.startTime = startTime;
            this.endTime = endTime;
        }

    }

}
