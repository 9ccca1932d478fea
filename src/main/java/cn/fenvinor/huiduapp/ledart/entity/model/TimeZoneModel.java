package cn.fenvinor.huiduapp.ledart.entity.model;

/**
 * A time zone of the list in R.array.timezone_name ("zone;region") and timezone_name_en: its index
 * in the arrays, the zone (e.g. "GMT+08:00") and the region's local and English names.
 */
public class TimeZoneModel {
    private int index;
    private String timeZone;
    private String region;
    private String regionEn;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegionEn() {
        return regionEn;
    }

    public void setRegionEn(String regionEn) {
        this.regionEn = regionEn;
    }
}
