package com.galtedex.fullcolorprogram.text;

import java.util.TimeZone;

/**
 * Formats UTC offsets as a sign followed by hh:mm, for example "+08:00".
 */
public class TimeZoneFormatter {


	// UTC offsets in seconds, GMT-24:00 to GMT+13:00
	private static final int[] ZONE_OFFSETS_SECONDS = new int[] {
		-86400 /* GMT-24:00 */,
		-43200 /* GMT-12:00 */,
		-39600 /* GMT-11:00 */,
		-39600 /* GMT-11:00 */,
		-36000 /* GMT-10:00 */,
		-32400 /* GMT-09:00 */,
		-28800 /* GMT-08:00 */,
		-28800 /* GMT-08:00 */,
		-25200 /* GMT-07:00 */,
		-25200 /* GMT-07:00 */,
		-25200 /* GMT-07:00 */,
		-21600 /* GMT-06:00 */,
		-21600 /* GMT-06:00 */,
		-21600 /* GMT-06:00 */,
		-21600 /* GMT-06:00 */,
		-18000 /* GMT-05:00 */,
		-18000 /* GMT-05:00 */,
		-18000 /* GMT-05:00 */,
		-16200 /* GMT-04:30 */,
		-14400 /* GMT-04:00 */,
		-14400 /* GMT-04:00 */,
		-14400 /* GMT-04:00 */,
		-14400 /* GMT-04:00 */,
		-14400 /* GMT-04:00 */,
		-12600 /* GMT-03:30 */,
		-10800 /* GMT-03:00 */,
		-10800 /* GMT-03:00 */,
		-10800 /* GMT-03:00 */,
		-10800 /* GMT-03:00 */,
		-10800 /* GMT-03:00 */,
		-7200  /* GMT-02:00 */,
		-7200  /* GMT-02:00 */,
		-3600  /* GMT-01:00 */,
		-3600  /* GMT-01:00 */,
		0      /* GMT+00:00 */,
		0      /* GMT+00:00 */,
		0      /* GMT+00:00 */,
		0      /* GMT+00:00 */,
		3600   /* GMT+01:00 */,
		3600   /* GMT+01:00 */,
		3600   /* GMT+01:00 */,
		3600   /* GMT+01:00 */,
		3600   /* GMT+01:00 */,
		3600   /* GMT+01:00 */,
		7200   /* GMT+02:00 */,
		7200   /* GMT+02:00 */,
		7200   /* GMT+02:00 */,
		7200   /* GMT+02:00 */,
		7200   /* GMT+02:00 */,
		7200   /* GMT+02:00 */,
		7200   /* GMT+02:00 */,
		7200   /* GMT+02:00 */,
		7200   /* GMT+02:00 */,
		10800  /* GMT+03:00 */,
		10800  /* GMT+03:00 */,
		10800  /* GMT+03:00 */,
		10800  /* GMT+03:00 */,
		14400  /* GMT+04:00 */,
		14400  /* GMT+04:00 */,
		14400  /* GMT+04:00 */,
		14400  /* GMT+04:00 */,
		14400  /* GMT+04:00 */,
		16200  /* GMT+04:30 */,
		18000  /* GMT+05:00 */,
		18000  /* GMT+05:00 */,
		18000  /* GMT+05:00 */,
		19800, /* GMT+05:30 */
		19800, /* GMT+05:30 */
		20700, /* GMT+05:45 */
		21600, /* GMT+06:00 */
		21600, /* GMT+06:00 */
		21600, /* GMT+06:00 */
		23400, /* GMT+06:30 */
		25200, /* GMT+07:00 */
		25200, /* GMT+07:00 */
		28800, /* GMT+08:00 */
		28800, /* GMT+08:00 */
		28800, /* GMT+08:00 */
		28800, /* GMT+08:00 */
		28800, /* GMT+08:00 */
		28800, /* GMT+08:00 */
		32400, /* GMT+09:00 */
		32400, /* GMT+09:00 */
		32400, /* GMT+09:00 */
		34200, /* GMT+09:30 */
		34200, /* GMT+09:30 */
		36000, /* GMT+10:00 */
		36000, /* GMT+10:00 */
		36000, /* GMT+10:00 */
		36000, /* GMT+10:00 */
		36000, /* GMT+10:00 */
		39600, /* GMT+11:00 */
		39600, /* GMT+11:00 */
		43200, /* GMT+12:00 */
		43200, /* GMT+12:00 */
		43200, /* GMT+12:00 */
		46800, /* GMT+13:00 */

	};

	/**
	 * Formats an offset in milliseconds as a sign followed by hh:mm,
	 * dropping any seconds.
	 */
	public static String formatOffset(int offsetMillis) {

		// Whole minutes, truncated toward zero, so seconds are dropped. For example, 19800000 ms
		// gives 330 minutes, printed as "+05:30", and -16200000 prints as "-04:30". An offset
		// under one minute either way prints as "+00:00".
		int offsetMillisAbs = offsetMillis / 60000;
		char sign = '+';
		if (offsetMillisAbs < 0) {
			sign = '-';
			offsetMillisAbs = -offsetMillisAbs;
		}

		// Sign, two hour digits, colon and two minute digits make six characters.
		final int STRING_ROOM = 6;

		StringBuilder out = new StringBuilder(STRING_ROOM);
		out.append(sign);

		appendPadded(out, 2, offsetMillisAbs / 60);

		out.append(':');

		appendPadded(out, 2, offsetMillisAbs % 60);

		return out.toString();
	}

	// appends n left-padded with zeros to the given width
	private static void appendPadded(StringBuilder out, int width, int n) {

		// Padding only adds leading zeros and never truncates, so width 2 turns 5 into "05" but
		// leaves 100 as "100".
		String digits = Integer.toString(n);
		for (int e = 0; e < width - digits.length(); e++) {
			out.append('0');
		}
		out.append(digits);
	}

	/**
	 * Gets the default timezone offset, as a string
	 *
	 */
	public static String getDefaultOffset() {

		TimeZone def = TimeZone.getDefault();

		// getRawOffset leaves out daylight saving, so this is the zone's standard offset.
		return formatOffset(def.getRawOffset());
	}


}
