package com.service.reports;

import android.app.Activity;

/**
 * Stand-in for the return visit screen, which the service record form starts for a result.
 * Its content is not part of this code.
 */
public class ReturnVisitDetailSave extends Activity
{
}
