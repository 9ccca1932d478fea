/*
 * Builds the time zone list from two parallel string-array resources and looks up an entry from a
 * string such as "(UTC+08:00)Beijing". Loading splits each localized entry into an offset and a
 * region and pairs it with the English name at the same position. Lookup narrows the list to
 * entries with the same offset, then matches the English region exactly. Both methods catch every
 * exception: loading keeps the entries built so far, and lookup returns -1.
 */
package cn.fenvinor.huiduapp.ledart.util;

import android.content.res.Resources;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.model.TimeZoneModel;

import java.util.ArrayList;
import java.util.List;

public class TimeZoneUtil {
    public static List<TimeZoneModel> loadTimeZones(Resources res) {
        List<TimeZoneModel> result = new ArrayList<TimeZoneModel>();
        try {
            String[] enNames = res.getStringArray(R.array.timezone_name_en);
            String[] zhNames = res.getStringArray(R.array.timezone_name);
            // Starts at 1, so the first resource entry is skipped; the stored index is the
            // resource position, one more than the list position.
            for (int i = 1; i < zhNames.length; i++) {
                TimeZoneModel m = new TimeZoneModel();
                String str = zhNames[i];
                // Each entry is expected as "offset;region"; an entry without ';' throws, which
                // ends loading with the entries built before it.
                String[] tmp = str.split(";");
                m.setTimeZone(tmp[0]);
                m.setRegion(tmp[1]);
                // Relies on the English array being at least as long as the localized one.
                m.setRegionEn(enNames[i]);
                m.setIndex(i);

                result.add(m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static int findTimeZoneIndex(List<TimeZoneModel> timeZones, String start) {
        int result = -1;
        try {
            String prefix = "";
            String region = "";
            // For "(UTC+08:00)Beijing", pos is 11, the prefix is "(UTC+08:00)" and the region is
            // "Beijing"; without ')' pos is 0, the prefix is empty and the region is the whole
            // string.
            int pos = start.indexOf(")") + 1;
            if (pos != -1) {
                prefix = start.substring(0, pos);
                if (pos < start.length()) {
                    region = start.substring(pos);
                }
            }
            List<TimeZoneModel> candicates = new ArrayList<TimeZoneModel>();
            for (int i = 0; i < timeZones.size(); i++) {
                TimeZoneModel m = timeZones.get(i);
                if (isSameTimeZone(prefix, m.getTimeZone())) {
                    candicates.add(m);
                }
            }

            TimeZoneModel match = null;
            for (int i = 0; i < candicates.size(); i++) {
                TimeZoneModel m = candicates.get(i);
                // The region must match the English name exactly, including case.
                if (region.equals(m.getRegionEn())) {
                    match = m;
                    break;
                }
            }

            if (match != null) {
                // Returns the position in the given list, not the model's stored index.
                result = timeZones.indexOf(match);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static boolean isSameTimeZone(String str1, String str2) {
        if ((str1 != null) && (str2 != null) && str1.equals(str2)) {
            return true;
        }
        // "(UTC)" and "(UTC+00:00)" count as the same zone, in either order.
        return (("(UTC)".equals(str1)) || ("(UTC+00:00)".equals(str1))) &&
                (("(UTC)".equals(str2)) || ("(UTC+00:00)".equals(str2)));
    }
}
