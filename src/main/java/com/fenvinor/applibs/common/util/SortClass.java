package com.fenvinor.applibs.common.util;

import com.fenvinor.applibs.common.model.CardConfig;

import java.util.Comparator;

public class SortClass implements Comparator {
    /**
     * Online cards first; among offline cards, the USB card (IP 0.0.0.0) goes last.
     * Ties are ordered by model name, then card name.
     */

    @Override
    public int compare(Object lhs, Object rhs) {
        // Starting at -1 makes a null lhs with a non-null rhs sort first, since no branch below
        // handles that case.
        int result = -1;
        if (lhs != null && rhs != null) {
            if (lhs instanceof CardConfig && rhs instanceof CardConfig) {
                CardConfig config1 = (CardConfig) lhs;
                CardConfig config2 = (CardConfig) rhs;

                final String usbIPAddress = "0.0.0.0";
                // Reversed operands put "true" before "false": with config1 online,
                // "false".compareTo("true") is 'f' minus 't', 102 - 116 = -14, so config1 sorts
                // ahead.
                result = config2.getIsOnline().compareTo(config1.getIsOnline());
                if (result == 0) {
                    String status = config1.getIsOnline();
                    if ("false".equals(status)) {
                        String ip = config1.getIp();
                        String that = config2.getIp();
                        if (usbIPAddress.equals(that)) {
                            if (usbIPAddress.equals(ip)) {
                                result = config1.getModelName().compareTo(config2.getModelName());
                                if (result == 0) {
                                    result = config1.getCardName().compareTo(config2.getCardName());
                                }
                            } else {
                                result = 1;
                            }
                        } else {
                            if (usbIPAddress.equals(ip)) {
                                result = -1;
                            } else {
                                result = config1.getModelName().compareTo(config2.getModelName());
                                if (result == 0) {
                                    result = config1.getCardName().compareTo(config2.getCardName());
                                }
                            }
                        }
                    } else {
                        // Equal status strings other than "false", such as both online, skip the
                        // IP split and go straight to the name comparison.
                        result = config1.getModelName().compareTo(config2.getModelName());
                        if (result == 0) {
                            result = config1.getCardName().compareTo(config2.getCardName());
                        }
                    }
                }
            }
        } else if (lhs != null && rhs == null) {
            result = 1;
        } else if (lhs == null && rhs == null) {
            result = 0;
        }
        return result;
    }
}
