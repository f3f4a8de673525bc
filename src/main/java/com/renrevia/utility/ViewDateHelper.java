/*
 * Formats a Unix timestamp in seconds as a relative age label, or as month-day hour-minute text
 * once a day has passed.
 */
package com.renrevia.utility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ViewDateHelper {

	public static String timestampToString(int timestamp) {
		int now = (int) (System.currentTimeMillis() / 1000);
		int margin = now - timestamp;
		// Margin 125 gives (125-5)/60 = 2 minutes; a future timestamp gives a negative margin and
		// takes the first branch.
		if (margin < 10)
			return "刚刚";
		else if (margin < 60)
			return "1分钟前";
		else if (margin < 3600)
			return (margin - margin % 60) / 60 + "分钟前";
		else if (margin < 86400)
			return (margin - margin % 3600) / 3600 + "小时前";
		else
			return timestampToFormatString(timestamp);
	}

	public static String timestampToFormatString(int timestamp) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		return simpleDateFormat.format(new Date(((long) timestamp) * 1000));
	}
}
