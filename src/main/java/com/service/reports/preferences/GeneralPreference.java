package com.service.reports.preferences;

import android.content.Context;
import android.preference.PreferenceManager;

public class GeneralPreference
{
    /**
     * When on, placements, videos and return visits stay visible on simplified reports.
     */
    public static boolean IsLegacyFieldsEnabled(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LegacyFields", false);
    }
}
