/*
 * Formats dates relative to one Calendar captured when the instance is created, shifted by a fixed
 * offset. Each offset getter adds offset to that shared calendar before formatting, so shifts
 * accumulate: with offset 1, two calls to getDateOffsetDays return tomorrow and then the day
 * after. Methods that only read the calendar see whatever earlier calls left in it. getDateTime
 * and getFileStamp use the current time and ignore the calendar.
 */
package com.alrira.ch.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper
{
	/**
	 * Its unit depends on the method: days, weeks (getWeekDates), months or years.
	 */
	private int offset;

	/**
	 * Initialised to the time of construction, not the time of each call.
	 */
	private Calendar calendar = Calendar.getInstance();

	private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.TAIWAN);
	private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.TAIWAN);
	private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
	/**
	 * Underscores separate the time parts, which is what getHourMinute slices.
	 */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss", Locale.TAIWAN);
	private SimpleDateFormat fileStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.TAIWAN);

	public String getDateTime()
	{
		return dateTimeFormat.format(new Date());
	}

	public String getFileStamp()
	{
		return fileStampFormat.format(new Date());
	}

	public DateHelper(int offset)
	{
		this.offset = offset;
	}

	/**
	 * Characters 11 to 15 of the yyyy-MM-dd HH_mm_ss text are HH_mm, so the result uses an
	 * underscore, not a colon. No offset is applied.
	 */
	public String getHourMinute()
	{
		return dateTimeFormat.format(calendar.getTime()).substring(11, 16);
	}

	/**
	 * After shifting by offset days, characters 8 and 9 of yyyy-MM-dd give the two-digit day.
	 */
	public String getDayOfMonth()
	{
		calendar.add(Calendar.DATE, offset);
		return dayFormat.format(calendar.getTime()).substring(8, 10);
	}

	public String getDateOffsetDays()
	{
		calendar.add(Calendar.DATE, offset);
		return dayFormat.format(calendar.getTime());
	}

	/**
	 * After shifting by offset months, characters 5 and 6 of yyyy-MM give the two-digit month.
	 */
	public String getMonthOfOffset()
	{
		calendar.add(Calendar.MONTH, offset);
		return monthFormat.format(calendar.getTime()).substring(5, 7);
	}

	public String getYearMonthOffset()
	{
		calendar.add(Calendar.MONTH, offset);
		return monthFormat.format(calendar.getTime());
	}

	public String getYearOffset()
	{
		calendar.add(Calendar.YEAR, offset);
		return yearFormat.format(calendar.getTime());
	}

	public String[] getWeekDates()
	{
		String[] dates = new String[7];
		// 星期日～星期六
		// 0~6
		int indexOfWeek = 0;
		// Subtracting the day index lands on Sunday, and offset * 7 moves by whole weeks. On a
		// Wednesday (index 3) with offset -1, diffDays = -7 - 3 = -10, which is the Sunday of the
		// previous week.
		int diffDays = offset * 7 - getDayOfWeekIndex();
		calendar.add(Calendar.DATE, diffDays);
		dates[indexOfWeek] = dayFormat.format(calendar.getTime());

		// Each step adds one day, which leaves the calendar on that week's Saturday for later
		// calls.
		for (int i = 1; i < 7; i++)
		{
			indexOfWeek++;
			calendar.add(Calendar.DATE, 1);
			dates[indexOfWeek] = dayFormat.format(calendar.getTime());
		}
		return dates;
	}

	/**
	 * Maps Sunday to 0 through Saturday to 6, reading the calendar as earlier calls left it.
	 */
	public int getDayOfWeekIndex()
	{
		int result = 0;
		switch (calendar.get(Calendar.DAY_OF_WEEK))
		{
		case Calendar.MONDAY:
			result = 1;
			break;
		case Calendar.TUESDAY:
			result = 2;
			break;
		case Calendar.WEDNESDAY:
			result = 3;
			break;
		case Calendar.THURSDAY:
			result = 4;
			break;
		case Calendar.FRIDAY:
			result = 5;
			break;
		case Calendar.SATURDAY:
			result = 6;
			break;
		case Calendar.SUNDAY:
			result = 0;
			break;
		default:
			break;
		}
		return result;
	}

	public String getDayAbbreviation()
	{
		String dayOfWeekString = "";
		switch (calendar.get(Calendar.DAY_OF_WEEK))
		{
		case Calendar.MONDAY:
			dayOfWeekString = "MON";
			break;
		case Calendar.TUESDAY:
			dayOfWeekString = "TUE";
			break;
		case Calendar.WEDNESDAY:
			dayOfWeekString = "WED";
			break;
		case Calendar.THURSDAY:
			dayOfWeekString = "THU";
			break;
		case Calendar.FRIDAY:
			dayOfWeekString = "FRI";
			break;
		case Calendar.SATURDAY:
			dayOfWeekString = "SAT";
			break;
		case Calendar.SUNDAY:
			dayOfWeekString = "SUN";
			break;
		default:
			break;
		}
		return dayOfWeekString;
	}

	/**
	 * Reads the month number from the calendar without shifting it and returns its name followed
	 * by " - ". For example, month 03 gives "MAR - ".
	 */
	public String getMonthAbbreviation()
	{
		StringBuilder sb = new StringBuilder();
		switch (Integer.valueOf(monthFormat.format(calendar.getTime()).substring(5, 7)))
		{
		case 1:
			sb.append("JAN - ");
			break;
		case 2:
			sb.append("FEB - ");
			break;
		case 3:
			sb.append("MAR - ");
			break;
		case 4:
			sb.append("APR - ");
			break;
		case 5:
			sb.append("MAY - ");
			break;
		case 6:
			sb.append("JUN - ");
			break;
		case 7:
			sb.append("JUL - ");
			break;
		case 8:
			sb.append("AUG - ");
			break;
		case 9:
			sb.append("SEP - ");
			break;
		case 10:
			sb.append("OCT - ");
			break;
		case 11:
			sb.append("NOV - ");
			break;
		case 12:
			sb.append("DEC - ");
			break;
		default:
			break;
		}
		return sb.toString();
	}
}
