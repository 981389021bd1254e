package com.service.reports;

import android.app.Activity;

/**
 * Stand-in for the contacts list, which the service record form starts for a result.
 * Its content is not part of this code.
 */
public class InterestedList extends Activity
{
}
