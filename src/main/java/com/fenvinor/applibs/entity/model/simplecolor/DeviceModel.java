/*
 * Lazily created single instance holding a fixed table from integer codes 0 to 51 to model name
 * strings. getInstance builds it on the first call and returns the same object afterwards;
 * getModel looks up a code and returns a placeholder for codes outside the table.
 */
package com.fenvinor.applibs.entity.model.simplecolor;

import java.util.HashMap;
import java.util.Map;

public class DeviceModel {

    /**
     * Filled once in the constructor and never changed afterwards, since no method writes to it
     * after construction.
     */
    private final Map<Integer, String> mModels;
    private static DeviceModel mInstance = null;

    private DeviceModel() {
        mModels = new HashMap<>();
        mModels.put(0, "M");
        mModels.put(1, "U");
        mModels.put(2, "N");
        mModels.put(3, "E");
        mModels.put(4, "XU");
        mModels.put(5, "Q");
        mModels.put(6, "S+");
        mModels.put(7, "L");
        mModels.put(8, "XL");
        mModels.put(9, "G");
        mModels.put(10, "S3");
        mModels.put(11, "M3");
        mModels.put(12, "Q3");
        mModels.put(13, "U3");
        mModels.put(14, "E3");
        mModels.put(15, "X3");
        mModels.put(16, "G3");
        mModels.put(17, "A3");
        mModels.put(18, "X1");
        mModels.put(19, "T3");
        mModels.put(20, "A40");
        mModels.put(21, "A41");
        mModels.put(22,"");
        mModels.put(23, "Q40");
        mModels.put(24, "Q41");
        mModels.put(25, "");
        mModels.put(26, "U40");
        mModels.put(27, "U41");
        mModels.put(28, "X40");
        mModels.put(29, "X41");
        mModels.put(30, "X42");
        mModels.put(31, "E40");
        mModels.put(32, "E41");
        mModels.put(33, "E42");
        mModels.put(34, "E43");
        mModels.put(35, "W40");
        mModels.put(36, "W42");
        mModels.put(37, "E53");
        mModels.put(38, "A40S");
        mModels.put(39, "X43");
        mModels.put(40, "E55");
        mModels.put(41, "A40K");
        mModels.put(42, "W40A");
        mModels.put(43, "X53");
        mModels.put(44, "");
        mModels.put(45, "S62");
        mModels.put(46, "U63");
        mModels.put(47, "E63");
        mModels.put(48, "U6A");
        mModels.put(49, "");
        mModels.put(50, "E64");
        mModels.put(51, "S63");
    }

    /**
     * A key that is present returns its stored string unchanged; any absent key, such as -1 or 52,
     * returns "??". The int is boxed to Integer, so lookups match by value.
     */
    public String getModel(int key) {

        if (mModels.containsKey(key)) {

            return mModels.get(key);
        }

        return "??";
    }

    /**
     * The instance is built on first use rather than when the class loads, so the table is not
     * built until needed.
     */
    public static DeviceModel getInstance() {

        if (mInstance == null) {

            mInstance = new DeviceModel();
        }

        return mInstance;
    }
}
