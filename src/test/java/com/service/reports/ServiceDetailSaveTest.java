/*
 * Starts ServiceDetailSave from a launcher intent and checks that it opens as a form for a new
 * record: an empty hours picker, a visible bible studies picker and a group picker with no group
 * chosen.
 */
package com.service.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceDetailSaveTest
{
    @Test
    public void launcherOpensNewRecordForm()
    {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup drives the activity through create, start and resume, so its views are laid out
        // and shown.
        Activity host = Robolectric.buildActivity(ServiceDetailSave.class, launch).setup().get();

        EditPlacement hours = host.findViewById(R.id.hoursPicker);
        assertTrue(hours.isShown() && hours.isEmpty());
        assertTrue(host.findViewById(R.id.bibleStudiesPicker).isShown());
        TextView caption = host.findViewById(R.id.groupPicker).findViewById(R.id.caption);
        assertEquals("Choose a group", caption.getText().toString());
    }
}
