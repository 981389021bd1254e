/*
 * Helpers for the report screens. ReportArgs carries a publisher's id and name through intents and
 * bundles and into ReportDatabase. Other methods build the title from a day and a duration, read
 * the distance unit preference and decide by month whether a report uses the simplified form.
 */
package com.service.reports;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.service.common.Dates;

import java.util.GregorianCalendar;

public class ReportUtils
{
    /**
     * Whose report this is: publisher 0 is the phone's owner.
     */
    public static class ReportArgs
    {
        final long publisherId;
        final String publisherName;

        public ReportArgs(Bundle bundle)
        {
            // A missing key gives id 0, the owner, and a null name.
            publisherId = bundle.getLong("idPublisher", 0);
            publisherName = bundle.getString("PublisherName");
        }

        public void putExtras(Intent intent)
        {
            // Written under the same keys the Bundle constructor reads, so a started screen can
            // rebuild these args from its extras.
            intent.putExtra("idPublisher", publisherId);
            intent.putExtra("PublisherName", publisherName);
        }

        public void saveTo(Bundle bundle)
        {
            bundle.putLong("idPublisher", publisherId);
            bundle.putString("PublisherName", publisherName);
        }

        public String getInfo()
        {
            return publisherName;
        }

        public boolean isInfoVisible(Context context)
        {
            // Depends only on the id, so a nonzero publisher with a null name still counts as
            // visible.
            return publisherId != 0;
        }
    }

    public static Intent createContactsIntent(ReportArgs report, Context context)
    {
        Intent intent = new Intent(context, InterestedList.class);
        // The contacts list receives the publisher extras under the keys ReportArgs reads.
        report.putExtras(intent);
        return intent;
    }

    public static String formatTitle(Dates.SimpleDate date, int hours, int minutes, Context context)
    {
        GregorianCalendar day = new GregorianCalendar(date.year, date.month, date.day);
        // The duration is rebuilt from total minutes, so excess minutes carry over: 3 hours 75
        // minutes is 255 minutes and shows as 4:15.
        return DateFormat.getMediumDateFormat(context).format(day.getTime()) + " " + new Dates.Duration(hours * 60 + minutes).format(context);
    }

    /**
     * 0 hides the miles picker, 1 is kilometres, 2 miles.
     */
    public static int getDistanceUnit(SharedPreferences preferences)
    {
        return preferences.getInt("DistanceUnit", 0);
    }

    public static String getDistanceCaption(int unit)
    {
        // Any unit other than 1, including 0, gives "Miles".
        return unit == 1 ? "Kilometres" : "Miles";
    }

    /**
     * Since November 2023 the monthly report holds no placements, videos or return visits.
     */
    public static boolean isSimplifiedReport(Dates.SimpleDate date)
    {
        // Year times 12 plus the zero-based month counts months in one sequence, so the comparison
        // works across year boundaries.
        return date.year * 12 + date.month >= 2023 * 12 + 10;
    }
}
