/*
 * Converts between "+HH:MM" strings and millisecond offsets, formats the default zone's standard
 * offset, and finds an offset's position in a table of values in seconds.
 */
package com.galtedex.fullcolorprogram.util;

import java.util.TimeZone;

public class TimeZoneUtils {

	private static final int[] sOffsetArray = {-86400, -43200, -39600, -39600, -36000, -32400, -28800, -28800, -25200, -25200, -25200, -21600, -21600, -21600, -21600, -18000, -18000, -18000, -16200, -14400, -14400, -14400, -14400, -14400, -12600, -10800, -10800, -10800, -10800, -10800, -7200, -7200, -3600, -3600, 0, 0, 0, 0, 3600, 3600, 3600, 3600, 3600, 3600, 7200, 7200, 7200, 7200, 7200, 7200, 7200, 7200, 7200, 10800, 10800, 10800, 10800, 14400, 14400, 14400, 14400, 14400, 16200, 18000, 18000, 18000, 19800, 19800, 20700, 21600, 21600, 21600, 23400, 25200, 25200, 28800, 28800, 28800, 28800, 28800, 28800, 32400, 32400, 32400, 34200, 34200, 36000, 36000, 36000, 36000, 36000, 39600, 39600, 43200, 43200, 43200, 46800};
	
	public static int getOffset(String timezone) {
		int offset = 0;
		if (timezone != null
				&& timezone.matches("[+-]\\d{2}[:]\\d{2}")) {
			boolean flag = timezone.startsWith("-");
			String[] des = timezone.substring(1).split("[:]");
			if (des.length == 2) {
				try {
					int h = Integer.parseInt(des[0]);
					int m = Integer.parseInt(des[1]);
					offset = (h * 60 + m) * 60 * 1000;
					if (flag) {
						offset = -offset;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return offset;
	}
	public static String getTimeZone(int offset) {
		// Integer division truncates toward zero, dropping seconds; -19800000 becomes -330 and
		// prints as "-05:30".
		offset /= 60000;
	    char sign = '+';
	      if (offset < 0) {
	        sign = '-';
	        offset = -offset;
	      }
	    final StringBuilder builder = new StringBuilder(6);
	      builder.append(sign);
	      appendNumber(builder, 2, offset / 60);
	      builder.append(':');
	      appendNumber(builder, 2, offset % 60);
	      return builder.toString();
	}
	
	private static void appendNumber(final StringBuilder builder, final int count, final int value) {
	      final String string = Integer.toString(value);
	      // Pads with zeros up to count digits but never truncates, so 100 hours prints as "100".
	      for (int i = 0; i < count - string.length(); i++) {
	          builder.append('0');
	      }

	         builder.append(string);
	  }
	
	public static String getCurrentTimeZone() {
	    // The raw offset leaves out daylight saving.
	    return getTimeZone(TimeZone.getDefault().getRawOffset());
	}
	public static int getIndexOfTimeZone(String timezone) {
		int offset = getOffset(timezone) / 1000;
		// For repeated values the first equal entry wins; no match or an unparseable string
		// returns 0, the same as a match on the first entry.
		for (int i = 0; i < sOffsetArray.length; i++) {
			if (offset == sOffsetArray[i]) {
				return i;
			}
		}
		return 0;
	}

}
