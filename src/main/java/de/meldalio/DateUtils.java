/*
 * Formats and parses dates with SimpleDateFormat, either in the default time zone or in UTC, and
 * finds the start of today. Every public conversion goes through format or parse, which build a
 * new SimpleDateFormat per call and report null input as a ParseException at offset 0.
 */
package de.meldalio;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date helpers. Every method returns a new object, so callers may change what they get.
 */
public class DateUtils
{
	/**
	 * The Z is a quoted literal, not an offset: epoch 0 formats as "1970-01-01T00:00:00.000Z" only
	 * in UTC, and parsing such a string must use UTC too.
	 */
	public static final String DEFAULT_UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	/**
	 * Today at 00:00:00.000 in the default time zone.
	 */
	public static Calendar getCurrentDay()
	{
		Calendar day = Calendar.getInstance();
		// HOUR_OF_DAY rather than HOUR, so 0 means midnight whatever the AM/PM field holds.
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	public static boolean isToday(Date date)
	{
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar today = Calendar.getInstance();
		// Year and day of year together identify the calendar day in the default zone; day of year
		// alone would also match the same date a year earlier.
		return day.get(Calendar.YEAR) == today.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
	}

	public static String dateTimeToString(Calendar value, String format) throws ParseException
	{
		return format(value, format, TimeZone.getDefault());
	}

	public static String dateTimeToUTCString(Calendar value) throws ParseException
	{
		return format(value, DEFAULT_UTC_FORMAT, UTC);
	}

	public static String dateTimeToUTCString(Calendar value, String format) throws ParseException
	{
		return format(value, format, UTC);
	}

	/**
	 * Parses the value, honouring an offset that the format reads (Z).
	 */
	public static Calendar stringToDateTime(String value, String format) throws ParseException
	{
		return parse(value, format, TimeZone.getDefault());
	}

	public static Calendar stringUTCToDateTime(String value, String format) throws ParseException
	{
		return parse(value, format, UTC);
	}

	private static String format(Calendar value, String format, TimeZone zone) throws ParseException
	{
		if (value == null)
			throw new ParseException("no date to format", 0);
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		// Only the instant of value is used, so its own time zone is ignored and zone alone
		// decides the printed fields.
		dateFormat.setTimeZone(zone);
		return dateFormat.format(value.getTime());
	}

	private static Calendar parse(String value, String format, TimeZone zone) throws ParseException
	{
		if (value == null)
			throw new ParseException("no date to parse", 0);
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		dateFormat.setTimeZone(zone);
		// The result is in the default zone but holds the parsed instant:
		// "2000-01-01T00:00:00.000Z" read in UTC shows as 01:00 under a UTC+1 default.
		Calendar result = Calendar.getInstance();
		result.setTime(dateFormat.parse(value));
		return result;
	}
}
