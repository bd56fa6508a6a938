/*
 * Turns a server timestamp string into a display label: a stamp on the current day becomes "Today"
 * plus the time, one on the previous calendar day "Yesterday" plus the time, and any other the
 * caller's date pattern followed by the time.
 */
package com.tellelia.apps.activio.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	public static final String SERVER_DATE_FORMAT  = "yyyy-MM-dd'T'HH:mm:ss";
	public static final String DISPLAY_DATE_FORMAT = "dd-MM-yyyy";

	public static final String TIME_FORMAT = "HH:mm";

	public static String getFormattedDate(Context context, String date,
			String dateFormat) {
		SimpleDateFormat df = new SimpleDateFormat(SERVER_DATE_FORMAT,
				Locale.getDefault());
		SimpleDateFormat ts = new SimpleDateFormat(TIME_FORMAT,
				Locale.getDefault());
		// A null or unparseable date leaves dt null, and the input string is then returned
		// unchanged.
		Date dt = null;
		if (date != null)
			try {
				dt = df.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		if (dt != null) {
			Calendar now = Calendar.getInstance();
			int dayNow = now.get(Calendar.DAY_OF_MONTH);
			int monthNow = now.get(Calendar.MONTH);
			int yearNow = now.get(Calendar.YEAR);
			// Yesterday is found by stepping a calendar back one day, so month and year boundaries
			// roll over: on the first day of a month it yields the last day of the previous month.
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DAY_OF_MONTH, -1);
			Calendar cal = Calendar.getInstance(); // creates calendar
			cal.setTime(dt);
			int dayCal = cal.get(Calendar.DAY_OF_MONTH);
			int monthCal = cal.get(Calendar.MONTH);
			int yearCal = cal.get(Calendar.YEAR);
			if (yearCal == yearNow && monthCal == monthNow
					&& dayCal == dayNow) {
				date = "Today  " + ts.format(dt);
			} else if (yearCal == yesterday.get(Calendar.YEAR)
					&& monthCal == yesterday.get(Calendar.MONTH)
					&& dayCal == yesterday.get(Calendar.DAY_OF_MONTH)) {
				date = "Yesterday " + ts.format(dt);
			} else {
				SimpleDateFormat df1 = new SimpleDateFormat(dateFormat,
						Locale.getDefault());
				date = df1.format(dt) + " " + ts.format(dt);
			}
		}
		return date;
	}
}
