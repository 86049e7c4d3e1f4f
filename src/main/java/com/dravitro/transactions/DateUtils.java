/*
 * Reformats a date string from the MM/dd/yyyy/HH/mm/zz layout to MM-dd-yyyy hh:mm a, turning the
 * 24-hour clock into 12-hour time with a marker, e.g. hour 14, minute 30 becomes 02:30 PM.
 */
package com.dravitro.transactions;

import com.dravitro.util.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class DateUtils {

	private static String TAG = "DateUtils";

	/**
	 * Converts the date format string to system date format.
	 */
	static String convertToSystemDate(String date) {
		DateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy/HH/mm/zz",
				Locale.ENGLISH);
		// The zone in the input fixes the instant, which the formatter then shows in its default
		// time zone.
		DateFormat outputFormat = new SimpleDateFormat("MM-dd-yyyy hh:mm a",
				Locale.ENGLISH);

		Date convertedDate = null;

		try {

			convertedDate = inputFormat.parse(date);

		} catch (ParseException e) {
			Logger.logError(TAG, e.getMessage());
			// On a parse failure the caller gets the original text back.
			return date;
		}

		StringBuilder formattedDate = new StringBuilder(
				outputFormat.format(convertedDate));
		return formattedDate.toString();
	}
}
