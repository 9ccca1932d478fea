package com.fenvinor.applibs.common.util;

import com.fenvinor.applibs.common.model.CardConfig;

import java.util.Comparator;

public class CardConfigComparator implements Comparator<CardConfig> {

	@Override
	public int compare(CardConfig arg0, CardConfig arg1) {
		// The arguments are swapped, so online strings sort in descending order. compareString
		// puts null last, so after the swap a null online value sorts first.
		int ret = compareString(arg1.getIsOnline(), arg0.getIsOnline());
		if(arg0.getCardType() == arg1.getCardType()){
			if(ret == 0){
				// Here both configs have the same online value, and that value is not "true".
				if(!"true".equals(arg0.getIsOnline())){
					String usbIPAddress = "0.0.0.0";
					String ip0 = arg0.getIp(), ip1 = arg1.getIp();
					if(usbIPAddress.equals(ip0) && !usbIPAddress.equals(ip1))
						ret = -1;
					else if(!usbIPAddress.equals(ip0) && usbIPAddress.equals(ip1))
						ret = 1;
				}

				if(ret == 0){
					ret = compareString(arg0.getModelName(), arg1.getModelName());
					if(ret == 0){
						ret = compareString(arg0.getCardName(), arg1.getCardName());
					}
				}
			}
		}else{
			// Card types 2 and 1 give a negative result for the type-2 config, so it sorts first.
			ret = arg1.getCardType() - arg0.getCardType();
		}
		
		return ret;
	}

    /**
     * Nulls sort after every non-null string.
     */
    private int compareString(String str0, String str1) {
        if (str0 == null && str1 == null) {
            return 0;
        } else if (str0 == null) {
            return 1;
        } else if (str1 == null) {
            return -1;
        } else {
            return str0.compareTo(str1);
        }
    }
}
