/*
 * Robolectric tests for the service record form: each test opens the host activity with a Bundle
 * of record fields through FormTest, presses the hours, minutes and counter pickers or calls the
 * form's methods, then checks picker values, the host's published state and the Service table.
 * They cover loading stored records, a running chronometer and negative minutes, button steps and
 * wrap-around, validation that depends on the month and the group option, hiding counters on the
 * simplified report, and keeping the form across a rotation. Months given to record and pickDate
 * are zero-based, so 9 is October.
 */
package com.service.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.service.common.Dates;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ServiceRecordFragmentTest extends FormTest
{
    static final int HOURS = R.id.hoursPicker;
    static final int MINUTES = R.id.minutesPicker;

    @Test
    public void storedRecordShowsEveryField()
    {
        // This is 14 October 2023; every counter, the group, the notes and the publisher come from
        // the extras.
        Bundle extras = record(2023, 9, 14);
        extras.putLong("_id", 5);
        extras.putInt("Hours", 3);
        extras.putInt("Minutes", 15);
        extras.putLong("idGroup", 2);
        extras.putString("GroupDesc", "Pioneer");
        extras.putInt("Option", 1);
        extras.putInt("Miles", 12);
        extras.putInt("Placements", 4);
        extras.putInt("Video", 2);
        extras.putInt("ReturnVisits", 3);
        extras.putInt("BibleStudies", 1);
        extras.putString("Notes", "Door to door");
        extras.putLong("idPublisher", 9);
        extras.putString("PublisherName", "Ann");
        open(extras);

        int[] pickers = {HOURS, MINUTES, R.id.milesPicker, R.id.placementsPicker, R.id.videoPicker, R.id.returnVisitsPicker, R.id.bibleStudiesPicker};
        int[] values = {3, 15, 12, 4, 2, 3, 1};
        // Each picker shows the value of its extras key, in the same order as the two arrays.
        for (int i = 0; i < pickers.length; i++)
            assertEquals(values[i], value(pickers[i]));
        // Stored miles show although no distance unit is set.
        assertTrue(picker(R.id.milesPicker).isShown());
        assertEquals("Pioneer", caption(R.id.groupPicker));
        // October's monthly target is 50 hours.
        assertEquals("Hours logged, target 50:00", ((TextView) host.findViewById(R.id.txtGroupName)).getText().toString());
        assertEquals("Door to door", ((EditText) host.findViewById(R.id.txtNotes)).getText().toString());
        TextView info = host.findViewById(R.id.lblInfo);
        assertTrue(info.isShown());
        // The publisher's name appears in the info line.
        assertEquals("Ann", info.getText().toString());
        assertEquals(9, host.date.month);
    }

    @Test
    public void argumentsSetTimeFieldsAndMiles()
    {
        // Distance unit 2 shows the miles picker captioned "Miles".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("DistanceUnit", 2).commit();
        Bundle chrono = new Bundle();
        chrono.putBoolean("ChronoStarted2", true);
        // A chronometer started 90 minutes and 5 seconds ago fills in 1 hour 30 minutes; the
        // seconds are dropped.
        chrono.putLong("ChronoStartTime2", System.currentTimeMillis() - (90 * 60 + 5) * 1000);
        chrono.putBoolean("chronoStarted", true);
        open(chrono);
        assertEquals(1, value(HOURS));
        assertEquals(30, value(MINUTES));
        // While the chronometer runs, the hours plus changes nothing.
        plus(HOURS);
        assertEquals(1, value(HOURS));
        assertTrue(picker(R.id.milesPicker).isShown());
        assertEquals("Miles", caption(R.id.milesPicker));

        // A stored record of 3 February 2024 with -20 minutes and no hours.
        long id = insert("Service", "idPublisher", 0, "Date", "2024-02-03", "Minutes", -20);
        Bundle negative = record(2024, 1, 3);
        negative.putLong("_id", id);
        negative.putInt("Minutes", -20);
        open(negative);
        // A negative time turns the hours picker off and shows 0 hours with 20 minutes; saving
        // writes -20 back unchanged.
        assertFalse(picker(HOURS).isEnabled());
        assertEquals(0, value(HOURS));
        assertEquals(20, value(MINUTES));
        assertTrue(form.trySave());
        assertEquals(-20, number("SELECT Minutes FROM Service WHERE _id = ?", id));
    }

    @Test
    public void hoursButtons()
    {
        open(new Bundle());
        // Minus on an empty picker leaves it empty, kept as -1 in host.hours.
        minus(HOURS);
        assertTrue(picker(HOURS).isEmpty());
        assertEquals(-1, host.hours);
        plus(HOURS);
        assertEquals(1, host.hours);
        // A long press adds 10 hours: 1 becomes 11, one minus gives 10, and a long minus from 10
        // empties the picker.
        picker(HOURS).findViewById(R.id.btnPlus).performLongClick();
        assertEquals(11, value(HOURS));
        minus(HOURS);
        assertEquals(10, host.hours);
        picker(HOURS).findViewById(R.id.btnMinus).performLongClick();
        assertTrue(picker(HOURS).isEmpty());
    }

    @Test
    public void minutesButtonsWrap()
    {
        open(new Bundle());
        // Minutes step by 5 and wrap: minus from empty gives 55, and plus from 55 gives 0, not
        // empty.
        minus(MINUTES);
        assertEquals(55, value(MINUTES));
        plus(MINUTES);
        assertEquals(0, value(MINUTES));
        // Long presses step minutes by 1: 0 becomes 1, and a long minus from 1 empties the picker.
        picker(MINUTES).findViewById(R.id.btnPlus).performLongClick();
        assertEquals(1, value(MINUTES));
        picker(MINUTES).findViewById(R.id.btnMinus).performLongClick();
        assertTrue(picker(MINUTES).isEmpty());
    }

    @Test
    public void countersPublishState()
    {
        // Distance unit 1 shows the miles picker so that it can be pressed.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("DistanceUnit", 1).commit();
        open(record(2023, 5, 1));
        int[] pickers = {R.id.milesPicker, R.id.placementsPicker, R.id.videoPicker, R.id.returnVisitsPicker};
        String[] keys = {"Miles", "Placements", "Video", "ReturnVisits"};
        // Each counter publishes its value under its key: two pluses give 2, one minus gives 1.
        for (int i = 0; i < pickers.length; i++) {
            plus(pickers[i]);
            plus(pickers[i]);
            assertEquals(2, host.state.getInt(keys[i]));
            minus(pickers[i]);
            assertEquals(1, host.state.getInt(keys[i]));
        }
    }

    @Test
    public void notesArePublishedAndSaved()
    {
        open(new Bundle());
        EditText notes = host.findViewById(R.id.txtNotes);
        // With the field focused, the typed text reaches host.state under Notes.
        notes.requestFocus();
        notes.setText("Cart witnessing");
        assertEquals("Cart witnessing", host.state.getString("Notes"));
        assertTrue(form.trySave());
        assertEquals(1, number("SELECT COUNT(*) FROM Service WHERE Notes = ?", "Cart witnessing"));
    }

    @Test
    public void trySaveInsertsThenUpdates()
    {
        open(new Bundle());
        plus(HOURS);
        // Saving a new record inserts a row, finishes the host and returns RESULT_OK.
        assertTrue(form.trySave());
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        long id = number("SELECT _id FROM Service WHERE Hours = 1");

        Bundle stored = new Bundle();
        stored.putLong("_id", id);
        stored.putInt("Hours", 1);
        // Reopened with the stored _id, the next save updates that row instead of adding one:
        // still one row, now with 2 hours.
        open(stored);
        plus(HOURS);
        assertTrue(form.trySave());
        assertEquals(1, number("SELECT COUNT(*) FROM Service"));
        assertEquals(2, number("SELECT Hours FROM Service WHERE _id = ?", id));
    }

    @Test
    public void trySaveValidates()
    {
        // Before November 2023 return visits must be at least the bible studies.
        Bundle extras = record(2023, 9, 30);
        extras.putInt("BibleStudies", 2);
        extras.putInt("ReturnVisits", 1);
        open(extras);
        // Two studies against one return visit fail: a toast appears and no row is stored.
        assertFalse(form.trySave());
        assertEquals("Some values are not valid", ShadowToast.getTextOfLatestToast());
        assertEquals(0, number("SELECT COUNT(*) FROM Service"));
        // saveAndFinish stores the record despite the failed check.
        form.saveAndFinish();
        assertEquals(1, number("SELECT COUNT(*) FROM Service"));

        // Month 10 is November 2023, where the counters added here save.
        open(record(2023, 10, 1));
        form.addToCounters(0, 2);
        assertTrue(form.trySave());

        // A group other than option 0 carries no bible studies and clears the other counters.
        Bundle group = record(2023, 5, 1);
        group.putInt("Option", 3);
        group.putInt("BibleStudies", 1);
        open(group);
        // Option 3 with one bible study fails; with none it saves, and the 4 placements are stored
        // as 0.
        assertFalse(form.trySave());
        group.putInt("BibleStudies", 0);
        group.putInt("Placements", 4);
        open(group);
        assertTrue(form.trySave());
        assertEquals(0, number("SELECT Placements FROM Service ORDER BY _id DESC LIMIT 1"));
    }

    @Test
    public void pickDateHidesCountersOfSimplifiedReport()
    {
        open(record(2023, 9, 1));
        // Moving the date to 5 November 2023 updates host.date and the state, and hides
        // placements, video and return visits.
        pickDate(2023, 10, 5);
        assertEquals(10, host.date.month);
        assertEquals(10, new Dates.SimpleDate(host.state).month);
        assertEquals(View.GONE, picker(R.id.placementsPicker).getVisibility());
        assertEquals(View.GONE, picker(R.id.videoPicker).getVisibility());
        assertEquals(View.GONE, picker(R.id.returnVisitsPicker).getVisibility());

        // The LegacyFields preference shows return visits again, even in January 2024.
        PreferenceManager.getDefaultSharedPreferences(host).edit().putBoolean("LegacyFields", true).commit();
        open(record(2024, 0, 1));
        assertTrue(picker(R.id.returnVisitsPicker).isShown());
    }

    @Test
    public void recordCalls()
    {
        long id = insert("Service", "idPublisher", 0, "Date", "2024-02-03", "Hours", 2, "Minutes", 5);
        Bundle extras = record(2024, 1, 3);
        extras.putLong("_id", id);
        extras.putInt("Hours", 2);
        extras.putInt("Minutes", 5);
        open(extras);
        // The title ends with the time as hours and two-digit minutes, so 2 and 5 give 2:05.
        assertTrue(form.getReportTitle().endsWith(" 2:05"));
        // A record that exists in the table finishes the host.
        form.finishIfRecorded();
        assertTrue(host.isFinishing());

        open(extras);
        // After removeRecord deletes the row, finishIfRecorded leaves the host open.
        form.removeRecord();
        form.finishIfRecorded();
        assertFalse(host.isFinishing());
        assertEquals(0, number("SELECT COUNT(*) FROM Service"));
    }

    @Test
    public void lockAndEditTime()
    {
        open(new Bundle());
        // Locking the time shows 0 hours, sets host.hours to 0 and ignores the hours plus and the
        // long minus on minutes.
        form.lockTime(true);
        assertEquals("0", ((TextView) picker(HOURS).findViewById(R.id.value)).getText().toString());
        assertEquals(0, host.hours);
        plus(HOURS);
        picker(MINUTES).findViewById(R.id.btnMinus).performLongClick();
        assertEquals(0, value(HOURS));
        assertFalse(picker(MINUTES).isEmpty());

        // enableEditing lets the buttons change the time again.
        form.enableEditing();
        plus(HOURS);
        assertEquals(1, value(HOURS));
        // A duration of 125 leaves 5 in the minutes picker, and setDurationValues then sets hours
        // and minutes directly.
        form.setDuration(new Dates.Duration(125));
        assertEquals(5, value(MINUTES));
        form.setDurationValues(3, 4);
        assertEquals(3, value(HOURS));
    }

    @Test
    public void applyArgumentsReloads()
    {
        open(new Bundle());
        // Null arguments clear the form, so the hours are empty.
        form.applyArguments(null);
        assertTrue(picker(HOURS).isEmpty());
        Bundle extras = record(2024, 2, 1);
        extras.putInt("Hours", 4);
        extras.putString("Notes", "Letters");
        // New arguments load hours, notes and the date into the open form.
        form.applyArguments(extras);
        assertEquals(4, value(HOURS));
        assertEquals("Letters", ((EditText) host.findViewById(R.id.txtNotes)).getText().toString());
        assertEquals(2, host.date.month);
    }

    @Test
    public void triggersActAsPlus()
    {
        open(record(2023, 5, 1));
        // Both triggers add one as a plus press does; placements is read from host.state.
        form.triggerVideoClick();
        form.triggerPlacementsClick();
        assertEquals(1, value(R.id.videoPicker));
        assertEquals(1, host.state.getInt("Placements"));
    }

    @Test
    public void publicVisitCalls()
    {
        // Return visits are hidden on a simplified report and stay unchanged.
        open(record(2024, 0, 5));
        form.addToCounters(1, 1);
        assertEquals(0, value(R.id.returnVisitsPicker));
        assertEquals(1, value(R.id.bibleStudiesPicker));

        // Starts ReturnVisitDetailSave for result, taking the request code 3 from the last
        // argument and idInterested 12 from the third.
        form.startReturnVisitDetail(1, 0, 12, "Ann", 3);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ReturnVisitDetailSave.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(3, started.requestCode);
        assertEquals(12, started.intent.getLongExtra("idInterested", 0));
    }

    @Test
    public void rotationKeepsTheForm()
    {
        open(record(2023, 5, 1));
        pickDate(2023, 7, 9);
        plus(HOURS);
        plus(R.id.placementsPicker);
        ((EditText) host.findViewById(R.id.txtNotes)).setText("Phone");
        // recreate builds a new activity instance, so host is fetched again before checking that
        // the date, hours, placements and notes survived.
        controller.recreate();
        host = controller.get();
        assertEquals(7, host.date.month);
        assertEquals(1, value(HOURS));
        assertEquals(1, value(R.id.placementsPicker));
        assertEquals("Phone", ((EditText) host.findViewById(R.id.txtNotes)).getText().toString());
    }
}
