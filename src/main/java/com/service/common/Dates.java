/*
 * Models a calendar day that moves through Bundles and Intents under the keys "Year", "Month" and
 * "Day", plus a duration split from a count of minutes. SimpleDate also feeds the date picker.
 * Every SimpleDate constructor except the three-int one goes through a Calendar, so its fields are
 * read from that Calendar after it normalises them.
 */
package com.service.common;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Dates
{
    public static void showDatePicker(Context context, DatePickerDialog.OnDateSetListener listener, SimpleDate date)
    {
        // DatePickerDialog takes a zero-based month, the same range as SimpleDate.month, so the
        // fields go in unshifted.
        new DatePickerDialog(context, listener, date.year, date.month, date.day).show();
    }

    /**
     * A calendar day; month runs from 0 to 11 as DatePicker gives it.
     */
    public static class SimpleDate
    {
        public final int year;
        public final int month;
        public final int day;

        public SimpleDate()
        {
            // Today in the default time zone.
            this(Calendar.getInstance());
        }

        private SimpleDate(Calendar today)
        {
            this(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        }

        public SimpleDate(int year, int month, int dayOfMonth)
        {
            this.year = year;
            this.month = month;
            this.day = dayOfMonth;
        }

        /**
         * Today when the bundle holds no date.
         */
        public SimpleDate(Bundle bundle)
        {
            // Bundle.getInt gives 0 for a missing "Month" or "Day". GregorianCalendar is lenient,
            // so day 0 of month 3 comes back as the last day of month 2, and month 12 rolls into
            // month 0 of the next year.
            this(bundle.containsKey("Year") ? new GregorianCalendar(bundle.getInt("Year"), bundle.getInt("Month"), bundle.getInt("Day"))
                    : Calendar.getInstance());
        }

        /**
         * Uses the same three keys the Bundle constructor reads, so writeTo followed by new
         * SimpleDate(bundle) gives the same day back.
         */
        public void writeTo(Bundle bundle)
        {
            bundle.putInt("Year", year);
            bundle.putInt("Month", month);
            bundle.putInt("Day", day);
        }

        public void addToIntent(Intent intent)
        {
            Bundle bundle = new Bundle();
            writeTo(bundle);
            intent.putExtras(bundle);
        }
    }

    public static class Duration
    {
        public int hours;
        public int minutes;
        public int seconds;

        public Duration(int totalMinutes)
        {
            // For 135 minutes this gives hours 2 and minutes 15. Integer division truncates toward
            // zero, so -75 gives -1 and -15. Seconds stay 0 unless the caller sets them.
            hours = totalMinutes / 60;
            minutes = totalMinutes % 60;
        }

        public String format(Context context)
        {
            // Minutes are padded to two digits and hours are not, so 2 hours 5 minutes shows as
            // 2:05 and 125 hours as 125:00. Seconds are never shown.
            return String.format(Locale.getDefault(), "%d:%02d", hours, minutes);
        }
    }
}
