/*
 * Splits minute counts into hours and minutes, and formats second counts as readable duration
 * labels.
 */
package com.tellelia.apps.activio.utils;

public class TimeUtils {

	/**
	 * For 135 minutes it returns {2, 15}.
	 */
	public static int[] minToHhMmConversion(int minutes) {
		int[] hhmm = { minutes / 60, minutes % 60 };
		return hhmm;
	}

	/**
	 * Shows at most two units, and seconds are dropped once hours appear: 3725 becomes "1h 2m",
	 * 125 becomes "2m 5s", 45 stays "45s", and 3600 gives "1h".
	 */
	public static String getFormattedDuration(int duration) {
		String durationFormatted = Integer.toString(duration) + "s";
		int hours = duration / 3600;
		if (hours != 0) {
			durationFormatted = Integer.toString(hours) + "h";
			duration = duration % 3600;
		}
		int minutes = duration / 60;
		if (minutes != 0) {
			if (hours != 0) {
				durationFormatted += " " + Integer.toString(minutes) + "m";
			} else {
				durationFormatted = Integer.toString(minutes) + "m";
			}
			duration = duration % 60;
			if (duration != 0 && hours == 0) {
				durationFormatted += " " + Integer.toString(duration) + "s";
			}
		}
		return durationFormatted;
	}
	/**
	 * Always yields H:MM:SS with the hours unpadded, so 3725 gives "1:02:05" and 59 gives
	 * "0:00:59".
	 */
	public static String getFormattedDurationForGraph(int duration) {
		String durationFormatted = Integer.toString(duration) + "s";
		int hours = duration / 3600;
		durationFormatted = Integer.toString(hours) + ":";
		duration = duration % 3600;
		int minutes = duration / 60;
		durationFormatted += String.format("%02d",minutes)+":";
		duration = duration % 60;
		durationFormatted +=  String.format("%02d",duration);
		return durationFormatted;
	}

}
