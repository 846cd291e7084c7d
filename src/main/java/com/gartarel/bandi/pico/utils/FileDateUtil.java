/*
 * Formats a millisecond timestamp as a date-time string. On API 18 and above it uses the locale's
 * preferred pattern for month, day, year, hours, minutes, seconds and AM/PM. On older versions it
 * falls back to one fixed pattern.
 */
package com.gartarel.bandi.pico.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileDateUtil {

	/**
	 * Uses the device's default locale to choose the pattern.
	 */
	public static String getModifiedDate(final long milliseconds){
		return getModifiedDate(Locale.getDefault(), milliseconds);
	}

	public static String getModifiedDate(final Locale localeLoc, final long milliseconds){
		final SimpleDateFormat sdf = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
				? new SimpleDateFormat(getDateFormat(localeLoc))
				: new SimpleDateFormat("MMM/dd/yyyy hh:mm:ss aa");
		final Date dt = new Date(milliseconds);
		return sdf.format(dt);          
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static String getDateFormat(Locale localeLoc){
		// The skeleton only names the fields to include. getBestDateTimePattern picks their order
		// and separators for the locale, so the result can differ from the skeleton text.
		return DateFormat.getBestDateTimePattern(localeLoc, "MM/dd/yyyy hh:mm:ss aa");
	}
}
