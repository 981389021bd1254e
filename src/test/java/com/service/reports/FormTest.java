/*
 * A Robolectric base for form tests. It starts a recording subclass of the record host with the
 * given extras, then finds the form fragment the host put in android.R.id.content. It also reads
 * and presses counters by view id and drives the latest dialog or popup menu through shadows.
 * After each click that goes through a dialog or menu, it idles the main looper so posted work
 * finishes. It opens its own handle on the app database lazily and closes it after each test.
 */
package com.service.reports;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.service.common.Dates;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Opens the form in its host, as the launcher does, and reads what it shows and stores.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FormTest
{
    /**
     * The host, recording what the form tells it.
     */
    public static class RecordingHost extends ServiceDetailSave
    {
        /**
         * Null until the form first calls onStateChanged.
         */
        Bundle state;
        /**
         * -1 tells a test that onDurationChanged never ran, as distinct from a call with 0 hours.
         */
        int hours = -1;
        Dates.SimpleDate date;

        @Override
        public void onStateChanged(Bundle bundle)
        {
            state = bundle;
        }

        @Override
        public void onDurationChanged(int hh, int mm)
        {
            hours = hh;
        }

        @Override
        public void onDateChanged(Dates.SimpleDate date)
        {
            this.date = date;
        }
    }

    ActivityController<RecordingHost> controller;
    RecordingHost host;
    ServiceRecordFragment form;

    void open(Bundle extras)
    {
        // setup moves the activity through create, start and resume, and with no saved state the
        // host adds a fresh form.
        controller = Robolectric.buildActivity(RecordingHost.class, new Intent().putExtras(extras)).setup();
        host = controller.get();
        form = (ServiceRecordFragment) host.getFragmentManager().findFragmentById(android.R.id.content);
    }

    static Bundle record(int year, int month, int day)
    {
        Bundle extras = new Bundle();
        // Writes the Year, Month and Day keys that SimpleDate's Bundle constructor reads; the
        // month is zero-based.
        new Dates.SimpleDate(year, month, day).writeTo(extras);
        return extras;
    }

    EditPlacement picker(int id)
    {
        return host.findViewById(id);
    }

    int value(int id)
    {
        return picker(id).getValue();
    }

    String caption(int id)
    {
        return ((TextView) picker(id).findViewById(R.id.caption)).getText().toString();
    }

    void plus(int id)
    {
        // Clicks the inner button so its own listener runs, rather than
        // EditPlacement.performClick.
        picker(id).findViewById(R.id.btnPlus).performClick();
    }

    void minus(int id)
    {
        picker(id).findViewById(R.id.btnMinus).performClick();
    }

    static void idle()
    {
        // Runs every task posted to the main looper so far.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog()
    {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        idle();
    }

    void pickDate(int year, int month, int day)
    {
        // The latest dialog must be the one pickDate shows, or the cast throws. updateDate takes a
        // zero-based month.
        form.pickDate();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(year, month, day);
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    static PopupMenu menu()
    {
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    static void choose(PopupMenu menu, int itemId)
    {
        // Calls the stored listener directly instead of simulating a tap on the item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        idle();
    }

    private SQLiteDatabase db;

    @After
    public void closeDb()
    {
        if (db != null)
            db.close();
    }

    SQLiteDatabase db()
    {
        // Uses the same "reports.db" helper as the app, so on first use onCreate seeds the two
        // groups.
        if (db == null)
            db = new ReportDatabase(RuntimeEnvironment.getApplication(), false).getWritableDatabase();
        return db;
    }

    long insert(String table, Object... columnsAndValues)
    {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2)
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        return db().insert(table, null, values);
    }

    long number(String query, Object... args)
    {
        String[] texts = new String[args.length];
        for (int i = 0; i < args.length; i++)
            texts[i] = String.valueOf(args[i]);
        // Returns the first column of the first row, and throws SQLiteDoneException when the query
        // yields no rows.
        return DatabaseUtils.longForQuery(db(), query, texts);
    }
}
