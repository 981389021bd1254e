/*
 * Edits one service report record. onCreateView wires counter pickers for time, distance,
 * placements, videos, return visits, bible studies and group, and restoreFromArguments fills them
 * from the args bundle. User changes are pushed to the host activity as a freshly built bundle
 * through Callbacks.onStateChanged. The args bundle is the store of state: onSaveInstanceState
 * writes the same keys out, and onViewStateRestored adopts the saved bundle as args. Saving runs
 * validateFields and saveRecord against a lazily opened ReportDatabase that onDestroy closes. The
 * group menu, the group picker, the group dialog and the helper listener classes all read and
 * change groupId, groupDesc and groupOption.
 */
package com.service.reports;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.service.reports.preferences.GeneralPreference;

import timing.TimeUtils;
import ui.MenuPopup;
import util.Messages;

public class ServiceRecordFragment extends ui.BaseFragment implements EditPlacement.OnButtonClickListener
{
    /**
     * Do-nothing implementation installed before onAttach and again in onDetach. Code that fires
     * callbacks while the fragment is detached calls these empty methods instead of dereferencing
     * null.
     */
    private static Callbacks noOpCallbacks = new Callbacks()
    {
        @Override
        public void onDateChanged(com.service.common.Dates.SimpleDate date)
        {
        }

        @Override
        public void onDurationChanged(int hh, int mm)
        {
        }

        @Override
        public void onLoadingChanged(boolean loading)
        {
        }

        @Override
        public void onStateChanged(Bundle bundle)
        {
        }

        @Override
        public void onRecordSaved()
        {
        }
    };
    /**
     * Callback interface through which the fragment reports changes
     * back to the Activity.
     */
    public interface Callbacks
    {
        void onDateChanged(com.service.common.Dates.SimpleDate date);
        /**
         * Receives the complete state bundle built by saveState each time publishState runs.
         */
        void onStateChanged(Bundle bundle);
        void onDurationChanged(int hh, int mm);
        /**
         * Called with true after a visit is linked or inserted from this fragment, and with false
         * at the end of toggleBibleStudy and undoLastVisit.
         */
        void onLoadingChanged(boolean loading);
        void onRecordSaved();
    }

    /**
     * Replaced by the host activity in onAttach and reset to noOpCallbacks in onDetach.
     */
    private Callbacks callbacks = noOpCallbacks;
    /**
     * Created and opened on first use by getDatabase and closed in onDestroy. It stays null if
     * nothing needed the database.
     */
    private ReportDatabase database;

    /**
     * Pairs onSaveInstanceState with onViewStateRestored. It is cleared after each save and set
     * again when a non-null bundle is restored. A second save with no restore in between logs an
     * error.
     */
    boolean stateRestored = true;

    /**
     * Built from args in initHelpers and rebuilt whenever args is replaced. It supplies the extras
     * for every intent launched from here and the context for getDatabase.
     */
    private ReportUtils.ReportArgs serviceRef;
    private com.service.common.Dates.SimpleDate reportDate;
    private EditPlacement milesPicker;
    private TextView infoLabel;

    private EditPlacement hoursPicker;
    private EditPlacement minutesPicker;
    /**
     * True when the stored minutes were negative. The minutes picker then holds the absolute
     * value, getMinutesValue restores the sign, and restoreFromArguments disables the hours
     * picker.
     */
    private boolean negativeMinutes;

    private EditPlacement placementsPicker;
    private EditPlacement videoPicker;
    private EditPlacement returnVisitsPicker;
    private EditPlacement bibleStudiesPicker;
    private EditPlacement groupPicker;
    private TextView groupLabel;
    private EditText notesField;
    /**
     * The attached activity cast to ServiceDetailSave. It is null after onDetach, so activity
     * launches check it first.
     */
    ServiceDetailSave hostActivity;
    /**
     * Id of the selected group, 0 when args carry none. Menu items built by buildGroupMenu store
     * it negated as their item id.
     */
    private long groupId;
    private String groupDesc;
    /**
     * Option of the selected group. With 0 the placement, video, return-visit and bible-study
     * counters stay enabled. Any other value disables them, and validateFields then forbids bible
     * studies.
     */
    private int groupOption;

    /**
     * Each time-changing listener first reports the new duration, then publishes the full state,
     * in that order.
     */
    private final View.OnClickListener hoursPlusListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            hoursPicker.increment();
            notifyTimeChanged();
            publishState();
        }
    };

    private final View.OnLongClickListener hoursPlusLongListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View view)
        {
            // A long press on plus adds ten hours in one step.
            hoursPicker.incrementBy(10);
            notifyTimeChanged();
            publishState();
            return true;
        }
    };

    private final View.OnClickListener hoursMinusListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Notifications go out only when decrement reports a change, so presses at the lower
            // limit stay silent.
            if (hoursPicker.decrement()) {
                notifyTimeChanged();
                publishState();
            }
        }
    };

    private final View.OnLongClickListener hoursMinusLongListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View view)
        {
            hoursPicker.clear();
            notifyTimeChanged();
            publishState();
            return true;
        }
    };

    private final View.OnLongClickListener minutesPlusLongListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View view)
        {
            // A long press on minutes plus steps by 1, while a short press steps by 5.
            incrementMinutes(1);
            return true;
        }
    };

    private final View.OnLongClickListener minutesMinusLongListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View view)
        {
            minutesPicker.clear();
            notifyTimeChanged();
            publishState();
            return true;
        }
    };

    private final View.OnClickListener minutesPlusListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            incrementMinutes(5);
        }
    };

    private final View.OnClickListener minutesMinusListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            decrementMinutes(5);
        }
    };

    /**
     * Snapshots all fields through buildStateBundle and hands the bundle to the host. It is called
     * after each user-visible change so the host holds the current state.
     */
    private void publishState()
    {
        callbacks.onStateChanged(buildStateBundle());
    }

    /**
     * Moves this record's linked visits between return-visit and bible-study counting. With true,
     * the count of visits matching true is added to return visits and bible studies are cleared;
     * with false it works the other way round. The database then converts the visits. Example: 3
     * matching visits and value true raise return visits by 3 and empty bible studies.
     */
    private void toggleBibleStudy(boolean value)
    {
        try {
            if (value) {
                returnVisitsPicker.addValue(getDatabase().countVisits(recordId, value));
                bibleStudiesPicker.clear();
            } else {
                bibleStudiesPicker.addValue(getDatabase().countVisits(recordId, !value));
                returnVisitsPicker.clear();
            }
            getDatabase().convertVisits(recordId, value);
            publishState();
        } catch (Exception e) {
            Messages.handleException(e, context);
        }

        // This sits outside the try, so the loading indicator is switched off whether the
        // conversion worked or threw.
        callbacks.onLoadingChanged(false);
    }

    /**
     * Returns false when the lookup throws, after showing the error.
     */
    private boolean hasRecord()
    {
        try {
            return getDatabase().hasService(recordId);
        } catch (Exception e) {
            Messages.handleException(e, context);
        }
        return false;
    }

    /**
     * Maps group options 0, 1 and 2 to their own icons; 3 and any other value get the school icon.
     * The option order is the same as in labelForOption and optionFromRadioId.
     */
    private int iconForOption(int option)
    {
        switch (option) {
            case 0:
                return R.drawable.ic_south_black_24dp;

            case 1:
                return R.drawable.ic_watch_later_black_24dp;

            case 2:
                return 2131230966;
        }

        return R.drawable.ic_school_black_24dp;
    }

    /**
     * Reverses the radio selection made in showGroupDialog: publisher gives 0, duration 1 and aux
     * pioneer 2. Anything else, including the FS group button or no selection (-1 from
     * getCheckedRadioButtonId), gives 3.
     */
    final int optionFromRadioId(int id)
    {
        switch (id) {
            case R.id.optPublisher:
                return 0;

            case R.id.optDuration:
                return 1;

            case R.id.optAuxPioneer:
                return 2;
        }
        return 3;
    }

    /**
     * Builds the caption for option 1 from the monthly target of the report's year and month, so
     * it changes when the report date moves to another month.
     */
    private String formatDuration()
    {
        com.service.common.Dates.Duration duration = new com.service.common.Dates.Duration(goals.Goals.getMonthlyTarget(reportDate.year, reportDate.month));
        return context.getString(R.string.logged_hours, duration.format(context));
    }

    private int getHoursValue()
    {
        return hoursPicker.getValue();
    }

    /**
     * Example: stored minutes of -15 are shown as 15 with negativeMinutes set, and this returns
     * -15 again for saving and state.
     */
    private int getMinutesValue()
    {
        return negativeMinutes ? -minutesPicker.getValue() : minutesPicker.getValue();
    }

    /**
     * Uses the same option order as iconForOption. Only the duration label depends on reportDate.
     */
    private String labelForOption(int option)
    {
        switch (option) {
            case 0:
                return context.getString(R.string.logged_preaching_days);
            case 1:
                return formatDuration();
            case 2:
                return context.getString(R.string.logged_monthly_hours);
        }

        return context.getString(R.string.logged_days);
    }

    private void decrementMinutes(int amount)
    {
        try {
            // Wraps below zero within the hour and never borrows from hours. For example, 3 minus
            // 5 gives -2, which becomes 58.
            int mm = minutesPicker.getValue() - amount;
            if (mm < 0)
                mm += 60;

            minutesPicker.setValue(mm);
            notifyTimeChanged();
            publishState();

        } catch (Exception e) {
            Messages.handleException(e, context);
        }
    }

    /**
     * Shows a popup of active groups. Each item carries the negated group id as its item id and
     * the option as its menu group id, so a click restores groupId, groupDesc and groupOption
     * without a database query.
     */
    private void showGroupMenu(View anchorView)
    {
        try {
            MenuPopup popup = buildGroupMenu(anchorView);
            popup.setOnItemClickListener(new MenuPopup.OnItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    // The new-group entry opens the dialog with reshow false, so a successful
                    // insert selects the new group instead of reopening the picker.
                    if (item.getItemId() != R.id.itemNewGroup) {
                        // Undoes the negation from buildGroupMenu: item id -7 gives groupId 7.
                        groupId = -item.getItemId();
                        groupDesc = (String) item.getTitle();
                        groupOption = item.getGroupId();
                        refreshGroupView();
                        publishState();
                    } else {
                        showNewGroupDialog(false);
                    }

                    return true;
                }
            });
            popup.show();
        } catch (Exception e) {
            Messages.handleException(e, context);
        }
    }

    /**
     * bibleStudy is 0 for the return-visit flow and 1 for bible studies. buildVisitMenu returns no
     * popup only when creating it threw. In that case the visit detail screen opens directly with
     * request code 1.
     */
    private void showVisitMenu(final View anchorView, final int bibleStudy)
    {
        try {
            MenuPopup popup = buildVisitMenu(anchorView, bibleStudy);
            if (popup == null) {
                startVisitAction(bibleStudy, bibleStudy, 1);
                return;
            }
            popup.setOnItemClickListener(new MenuPopup.OnItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(final MenuItem item)
                {
                    switch (item.getItemId()) {
                        // Opens the interested-person editor, with request code 7 from the
                        // bible-study menu and 6 otherwise.
                        case R.id.itemNewGroup:
                            Intent intent = new Intent(context, InterestedDetailSave.class);
                            serviceRef.putExtras(intent);
                            intent.putExtra("Student", bibleStudy);
                            if (hostActivity != null)
                                hostActivity.startActivityForResult(intent, bibleStudy == 1 ? 7 : 6);
                            return true;
                        case R.id.itemReturnVisit:
                            // From the return-visit menu this entry opens a blank return-visit
                            // detail. From the bible-study menu it opens the contact list with the
                            // ReturnVisits flag instead, using request code 8.
                            if (bibleStudy == 0) { //Return visit
                                startVisitAction(bibleStudy, bibleStudy, 1);
                                return true;
                            }
                            intent = ReportUtils.createContactsIntent(serviceRef, context);
                            if (bibleStudy == 1) //Bible study
                                intent.putExtra("BibleStudy", true);

                            intent.putExtra("ReturnVisits", true);
                            reportDate.addToIntent(intent);
                            if (hostActivity != null)
                                hostActivity.startActivityForResult(intent, 8);

                            return true;
                        default:
                            // Contacts with no existing return visit carry no intent. In
                            // return-visit mode they open the detail screen preselected with that
                            // contact, and in bible-study mode a visit is saved at once. Contacts
                            // that have one carry its id in the intent and are linked to this
                            // record directly.
                            intent = item.getIntent();
                            if (intent == null) {
                                if (bibleStudy == 0)
                                    startReturnVisitDetail(bibleStudy, bibleStudy, -item.getItemId(), item.getTitle().toString(), 1);
                                else
                                    saveNewVisit(-item.getItemId());
                            } else {
                                getDatabase().linkVisit(intent.getExtras().getLong("ReturnVisit"), recordId, 1, bibleStudy);
                                // The linked visit counts as a return visit, and as a bible
                                // study too from the bible-study menu.
                                addToCounters(1, bibleStudy);
                                Messages.showToast(context, bibleStudy == 0 ? R.string.return_visit_added : R.string.bible_study_added);
                                callbacks.onLoadingChanged(true);
                            }

                            break;
                    }
                    return true;
                }
            });

            popup.show();

        } catch (Exception e) {
            Messages.handleException(e, context);
        }
    }

    /**
     * Shows the create/edit dialog for a group, where id -2 means a new group. Groups with ids up
     * to 2 keep their option fixed, and only ids above 2 get the neutral button that leads to
     * delete. With reshow, the cancel and OK paths return to the group picker. The OK button is
     * rewired after show so a failed name check leaves the dialog open.
     */
    final void showGroupDialog(long id, String groupName, int option, int disabled, final boolean reshow)
    {
        final boolean newGroup = id == -2;

        View view = com.service.common.UiUtils.inflate(context, R.layout.group_dialog);
        final EditText txtName = view.findViewById(R.id.txtName);
        txtName.setText(groupName);
        final RadioGroup optGroup = view.findViewById(R.id.optGroup);
        switch (option) {
            case 0:
                optGroup.check(R.id.optPublisher);
                break;
            case 1:
                optGroup.check(R.id.optDuration);
                break;
            case 2:
                optGroup.check(R.id.optAuxPioneer);
                break;
            default:
                optGroup.check(R.id.optFSGroup);
                break;
        }

        // Existing groups with id 2 or lower cannot change option, so each radio button is
        // disabled. New groups (-2) are excluded by the first test.
        if (!newGroup && id <= 2)
        {
            for (int i = 0; i < optGroup.getChildCount(); i++)
                optGroup.getChildAt(i).setEnabled(false);
        }

        ((RadioButton)view.findViewById(R.id.optDuration)).setText(formatDuration());
        final CheckBox chkDisabled = view.findViewById(R.id.disabled);
        chkDisabled.setChecked(com.service.common.UiUtils.toBoolean(disabled));
        // A new group cannot be created already disabled.
        if (newGroup)
            chkDisabled.setEnabled(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(com.service.common.UiUtils.getAppIcon(context))
                .setTitle(R.string.choose_group)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    // This handler only makes the positive button exist. Its real click listener
                    // is replaced after show.
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        //Do nothing, this will be handled later.
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (reshow)
                            showGroupPicker();
                    }
                });

        // New groups and ids 2 and below get no neutral button, so they cannot reach delete from
        // here.
        if (id > 2) {
            builder.setNeutralButton(context.getResources().getString(R.string.see_assignments, ""), new GroupOptionsListener(this, groupName, id, reshow,
                    txtName, optGroup, chkDisabled));
        }

        final AlertDialog alert = builder.create();
        // New groups start with the keyboard up and focus on the empty name field.
        if (newGroup) {
            com.service.common.UiUtils.showSoftKeyboard(alert);
            txtName.requestFocus();
        }
        alert.show();
        // The button is fetched after show and given its own click listener. The default
        // positive-button handling would dismiss the dialog even when the required-name check
        // fails.
        Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (com.service.common.UiUtils.checkRequired(txtName, context)) {
                    // A separate short-lived database instance, closed in finally and independent
                    // of the fragment's own connection.
                    final ReportDatabase db = new ReportDatabase(hostActivity, false);
                    try {
                        db.openDb();
                        String name = txtName.getText().toString();
                        int option = optionFromRadioId(optGroup.getCheckedRadioButtonId());
                        boolean disabled = chkDisabled.isChecked();
                        if (newGroup) {
                            long id = db.insertGroup(name, option, disabled);
                            // An id of -1 is treated as a failed insert. Only when not returning
                            // to the picker does the new group become the current selection.
                            if (id != -1 && !reshow) {
                                groupId = id;
                                groupDesc = name;
                                groupOption = option;
                                refreshGroupView();
                            }
                        } else if (db.updateGroup(id, name, option, disabled)) {
                            // The fragment's selection is refreshed only when the edited group is
                            // the one currently selected.
                            if (groupId == id) {
                                groupDesc = name;
                                groupOption = option;
                                refreshGroupView();
                            }
                        }

                    } catch (Exception e) {
                        Messages.reportException(e, hostActivity);
                    } finally {
                        db.closeDb();
                        // The picker reopens even when saving threw, because this runs in finally.
                        if (reshow)
                            showGroupPicker();
                    }
                    // Dismissal follows the finally block, so it also happens after a reported
                    // exception. Only a failed name check keeps the dialog open.
                    alert.dismiss();
                }
            }
        });
    }

    private void showNewGroupDialog(boolean reshow)
    {
        showGroupDialog(-2, "", 0, 0, reshow);
    }

    /**
     * Lists the groups from getGroups. Tapping one opens its edit dialog with reshow true, so the
     * picker returns after cancel, OK or delete. The neutral button starts a new group the same
     * way.
     */
    final void showGroupPicker()
    {
        final ReportDatabase db = new ReportDatabase(hostActivity, true);
        try {
            db.openDb();
            final Cursor groups = db.getGroups();
            new AlertDialog.Builder(hostActivity)
                    .setTitle(R.string.choose_group)
                    .setIcon(com.service.common.UiUtils.getAppIcon(hostActivity))
                    .setAdapter(createGroupAdapter(groups), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which)
                        {
                            // The row position in the list matches the cursor row, so the cursor
                            // is moved there before its columns are read.
                            groups.moveToPosition(which);

                            showGroupDialog(groups.getLong(groups.getColumnIndex("_id")), groups.getString(groups.getColumnIndex("Name")),
                                    groups.getInt(groups.getColumnIndex("Option")), groups.getInt(groups.getColumnIndex("Disabled")), true);
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface)
                        {
                            // Row clicks read the cursor before the dialog is dismissed.
                            groups.close();
                        }
                    })
                    .setNegativeButton(R.string.rotate_cancel, null)
                    .setNeutralButton(R.string.import_new_item, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which)
                        {
                            showNewGroupDialog(true);
                        }
                    })
                    .show();

        } catch (Exception e) {
            Messages.reportException(e, hostActivity);
        } finally {
            // The database is closed right after show, while the groups cursor stays with the
            // adapter until the dismiss listener closes it.
            db.closeDb();
        }
    }

    /**
     * Binds Name to text1 and Disabled to text2. The binder replaces the Disabled value with a
     * caption: the disabled text when it is 1, otherwise the option label, mapped as in
     * labelForOption. Returning false for other columns leaves them to the default binding.
     */
    private SimpleCursorAdapter createGroupAdapter(Cursor groups)
    {
        final String[] from = {"Name", "Disabled"};
        final int[] to = {android.R.id.text1, android.R.id.text2};

        final SimpleCursorAdapter adapter = new SimpleCursorAdapter(hostActivity, R.layout.activity_select_group_item, groups, from,
                to, 0);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder()
        {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex)
            {
                if (columnIndex == cursor.getColumnIndex("Disabled")) {
                    String caption;
                    if (cursor.getInt(columnIndex) == 1) {
                        caption = context.getString(R.string.disabled);
                    } else {
                        switch (cursor.getInt(cursor.getColumnIndexOrThrow("Option"))) {
                            case 0:
                                caption = context.getString(R.string.logged_preaching_days);
                                break;
                            case 1:
                                caption = formatDuration();
                                break;
                            case 2:
                                caption = context.getString(R.string.logged_monthly_hours);
                                break;
                            default:
                                caption = context.getString(R.string.logged_days);
                                break;
                        }
                    }
                    ((TextView)view).setText(caption);
                    return true;
                }
                return false;
            }
        });
        return adapter;
    }

    private void incrementMinutes(int amount)
    {
        try {
            int mm = minutesPicker.getValue() + amount;

            // Rolls over at 60 without carrying into hours. For example, 55 plus 5 gives 60, which
            // is stored as 0.
            minutesPicker.setValue(mm % 60);
            notifyTimeChanged();
            publishState();

        } catch (Exception e) {
            Messages.handleException(e, context);
        }
    }

    /**
     * Clears earlier errors, then checks two rules. Outside simplified reports, bible studies may
     * not exceed return visits. For groups with a non-zero option, bible studies must be zero;
     * when they are, the placement, video and return-visit counters are cleared here, which
     * changes what saveRecord will store.
     */
    private boolean validateFields()
    {
        bibleStudiesPicker.setError(null);
        groupPicker.setError(null);

        boolean valid = true;
        if (bibleStudiesPicker.getValue() > returnVisitsPicker.getValue() && !ReportUtils.isSimplifiedReport(reportDate)) {
            returnVisitsPicker.setError(context.getString(R.string.rv_before_bible_study));
            valid = false;
        } else {
            returnVisitsPicker.setError(null);
        }
        // The group rule is checked only if the first rule passed, so just one error set is shown
        // at a time.
        if (valid && groupOption != 0) { //Disable controls for groups
            if (bibleStudiesPicker.getValue() > 0) {
                bibleStudiesPicker.setError(context.getString(R.string.rv_before_bible_study));
                groupPicker.setError(context.getString(R.string.rv_before_bible_study));
                valid = false;
            } else {
                placementsPicker.clear();
                videoPicker.clear();
                returnVisitsPicker.clear();
            }
        }
        return valid;
    }

    /**
     * A new record is inserted and recordId takes the returned id. Success means isNewRecord has
     * turned false; otherwise the update's result is returned. Minutes keep the sign from
     * getMinutesValue. Exceptions are shown and yield false.
     */
    private boolean saveRecord()
    {
        try {
            if (isNewRecord()) {
                recordId = getDatabase().insertService(reportDate, getHoursValue(), getMinutesValue(), groupId, milesPicker.getValue(),
                        placementsPicker.getValue(), videoPicker.getValue(), returnVisitsPicker.getValue(), bibleStudiesPicker.getValue(), notesField.getText().toString());

                return !isNewRecord();
            }

            return getDatabase().updateService(recordId, reportDate, getHoursValue(), getMinutesValue(), groupId, milesPicker.getValue(),
                    placementsPicker.getValue(), videoPicker.getValue(), returnVisitsPicker.getValue(), bibleStudiesPicker.getValue(), notesField.getText().toString());

        } catch (Exception e) {
            Messages.handleException(e, context);
        }
        return false;
    }

    /**
     * Opens the database on first use with serviceRef, so it needs initHelpers to have run. Later
     * calls reuse the same instance until onDestroy.
     */
    private ReportDatabase getDatabase()
    {
        if (database == null) {
            this.database = new ReportDatabase(context, false, serviceRef);
            this.database.openDb();
        }
        return database;
    }

    /**
     * Starts from the group_options menu resource and appends one item per active group in cursor
     * order. Each item's menu group id is the option, its item id is the negated group id cast to
     * int, and its order is a running index. On error the popup holds only the resource items.
     */
    private MenuPopup buildGroupMenu(View anchorView)
    {
        MenuPopup popup = new MenuPopup(context, anchorView, R.menu.group_options, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        Cursor cursor = null;
        try {
            cursor = getDatabase().getActiveGroups();
            if (cursor != null && cursor.moveToFirst()) {
                final int colId = cursor.getColumnIndex("_id");
                final int colName = cursor.getColumnIndex("Name");
                final int colOption = cursor.getColumnIndex("Option");

                int index = 0;
                do {
                    popup.getMenu().add(cursor.getInt(colOption), (int)-cursor.getLong(colId), index++, cursor.getString(colName))
                            .setIcon(iconForOption(cursor.getInt(colOption)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Messages.handleException(e, context);
        } finally {
            if (cursor != null) cursor.close();
        }
        return popup;
    }

    /**
     * Lists contacts from getContacts for bible studies or return visits on the report date.
     * Contacts whose ReturnVisit column is null get the voice icon and no intent. The others carry
     * that ReturnVisit id in an intent, which showVisitMenu uses to tell the two cases apart.
     */
    private MenuPopup buildVisitMenu(View anchorView, int bibleStudy)
    {
        Cursor cursor = null;
        MenuPopup popup = null;
        try {
            popup = new MenuPopup(context, anchorView, R.menu.return_visits_options, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            cursor = getDatabase().getContacts(bibleStudy == 1, reportDate);
            if (cursor!= null && cursor.getCount() > 0) {
                final int colId = cursor.getColumnIndex("_id");
                final int colName = cursor.getColumnIndex("FullName");
                final int colReturnVisit = cursor.getColumnIndex("ReturnVisit");
                int index = 0;
                do {
                    MenuItem item = popup.getMenu().add(0, (int) -cursor.getLong(colId), index++, cursor.getString(colName));
                    if (cursor.isNull(colReturnVisit)) {
                        item.setIcon(R.drawable.ic_record_voice_over_black_24dp);
                    } else {
                        item.setIcon(R.drawable.ic_person_outline_black_24dp);

                        Intent intent = new Intent();
                        intent.putExtra("ReturnVisit", cursor.getLong(colReturnVisit));
                        item.setIntent(intent);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Messages.handleException(e, context);
        } finally {
            if (cursor != null) cursor.close();
        }
        return popup;
    }

    private void updateInfoLabel()
    {
        // Visibility is decided by serviceRef and the text comes from it, so both follow a change
        // of args.
        infoLabel.setVisibility(serviceRef.isInfoVisible(context) ? View.VISIBLE : View.GONE);
        infoLabel.setText(serviceRef.getInfo());
    }

    private Bundle buildStateBundle()
    {
        Bundle b = new Bundle();
        saveState(b);
        return b;
    }

    /**
     * Passes the picker values as they are, not through getMinutesValue.
     */
    private void notifyTimeChanged()
    {
        callbacks.onDurationChanged(hoursPicker.getValue(), minutesPicker.getValue());
    }

    /**
     * Brings the group picker, its label and the four counters in line with groupDesc and
     * groupOption, with the counters editable only for option 0. It must run after each change to
     * those fields.
     */
    private void refreshGroupView()
    {
        groupPicker.setCaption(groupDesc);
        groupPicker.setIconView(iconForOption(groupOption));
        groupLabel.setText(labelForOption(groupOption));
        placementsPicker.setEnabled(groupOption == 0);
        videoPicker.setEnabled(groupOption == 0);
        returnVisitsPicker.setEnabled(groupOption == 0);
        bibleStudiesPicker.setEnabled(groupOption == 0);
    }

    /**
     * Derives serviceRef and reportDate from args. It runs again each time args is replaced, in
     * onCreate, onViewStateRestored and applyArguments.
     */
    private void initHelpers()
    {
        serviceRef = new ReportUtils.ReportArgs(args);
        reportDate = new com.service.common.Dates.SimpleDate(args);
    }

    /**
     * The host hears about the date before the preference check, so it is told even when legacy
     * fields are forced on.
     */
    private void updateLegacyFieldsVisibility()
    {
        //Notify the parent activity.
        callbacks.onDateChanged(reportDate);

        // With legacy fields enabled, visibility is left as it is.
        if (GeneralPreference.IsLegacyFieldsEnabled(context))
            return;

        // Simplified reports hide placements, videos and return visits; other dates show them
        // again.
        if (ReportUtils.isSimplifiedReport(reportDate)) {
            placementsPicker.setVisibility(View.GONE);
            videoPicker.setVisibility(View.GONE);
            returnVisitsPicker.setVisibility(View.GONE);
        } else {
            placementsPicker.setVisibility(View.VISIBLE);
            videoPicker.setVisibility(View.VISIBLE);
            returnVisitsPicker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads each field from args into the views. A running timer (ChronoStarted2) replaces the
     * stored hours and minutes with the time elapsed since ChronoStartTime2 and writes the
     * leftover seconds back into args.
     */
    private void restoreFromArguments()
    {
        updateLegacyFieldsVisibility();

        int hh;
        int mm;
        boolean showZeroHours = true;
        if (args.getBoolean("ChronoStarted2", false)) {
            long time = args.getLong("ChronoStartTime2", 0);
            com.service.common.Dates.Duration duration = TimeUtils.toDuration(System.currentTimeMillis() - time);
            hh = duration.hours;
            mm = duration.minutes;
            args.putInt("Seconds", duration.seconds);
        } else {
            hh = args.getInt("Hours");
            mm = args.getInt("Minutes");
            showZeroHours = !isNewRecord();
        }

        // Without a timer, a new record with 0 hours leaves the hours picker empty, while an
        // existing record shows 0.
        if (hh > 0 || showZeroHours) {
            hoursPicker.setValue(hh);
        } else {
            hoursPicker.clear();
        }

        // The picker holds the size of negative minutes; getMinutesValue gives back the sign.
        minutesPicker.setValue(Math.abs(mm));
        // Negative minutes lock the hours picker.
        negativeMinutes = mm < 0;
        hoursPicker.setEnabled(!negativeMinutes);

        groupId = args.getLong("idGroup", 0);
        groupDesc = args.getString("GroupDesc", getString(R.string.report_activity_group_picker));
        groupOption = args.getInt("Option", 0);
        refreshGroupView();

        int miles = args.getInt("Miles");
        milesPicker.setValue(miles);
        // Distance is made visible when a value exists, even if onCreateView hid it for distance
        // unit 0.
        if (miles > 0) {
            milesPicker.setVisibility(View.VISIBLE);
        }

        placementsPicker.setValue(args.getInt("Placements"));
        videoPicker.setValue(args.getInt("Video"));
        returnVisitsPicker.setValue(args.getInt("ReturnVisits"));
        bibleStudiesPicker.setValue(args.getInt("BibleStudies"));
    }

    /**
     * Writes each key that restoreFromArguments reads, plus _id and Notes.
     */
    private void saveState(Bundle bundle)
    {
        serviceRef.saveTo(bundle);
        bundle.putLong("_id", recordId);
        reportDate.writeTo(bundle);
        // Hours are left out while the picker is empty, so a later restore reads the Bundle
        // default of 0 through getInt.
        if (!hoursPicker.isEmpty())
            bundle.putInt("Hours", getHoursValue());

        bundle.putInt("Minutes", getMinutesValue());
        bundle.putLong("idGroup", groupId);
        bundle.putString("GroupDesc", groupDesc);
        bundle.putInt("Option", groupOption);
        bundle.putInt("Miles", milesPicker.getValue());
        bundle.putInt("Placements", placementsPicker.getValue());
        bundle.putInt("Video", videoPicker.getValue());
        bundle.putInt("ReturnVisits", returnVisitsPicker.getValue());
        bundle.putInt("BibleStudies", bibleStudiesPicker.getValue());
        bundle.putString("Notes", notesField.getText().toString());
    }

    /**
     * Looks up the most recent visit of the given kind for this record. A row flagged IsNew
     * removes the whole contact, otherwise only the visit row. After a successful delete, counters
     * drop according to that row's ReturnVisit and BibleStudy flags. Loading is switched off in
     * every outcome.
     */
    private void undoLastVisit(boolean bibleStudy)
    {
        Cursor cursor = null;
        try {
            cursor = getDatabase().getLastVisit(recordId, bibleStudy);
            if (cursor.getCount() == 0) {
                Messages.showNotice(context, R.string.return_visit_cant_undo);
            } else {
                boolean delete = cursor.getInt(cursor.getColumnIndexOrThrow("IsNew")) == 1;
                boolean deleted = delete ? getDatabase().deleteContact(cursor.getLong(cursor.getColumnIndexOrThrow("idInterested"))) :
                        getDatabase().deleteVisit(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                if (deleted) {
                    if (cursor.getInt(cursor.getColumnIndexOrThrow("ReturnVisit")) == 1)
                        returnVisitsPicker.decrement();

                    if (cursor.getInt(cursor.getColumnIndexOrThrow("BibleStudy")) == 1)
                        bibleStudiesPicker.decrement();

                    publishState();
                    Messages.showNotice(context, bibleStudy ? R.string.bible_study_was_removed : R.string.interested_was_deleted);
                }
            }

        } catch (Exception e) {
            Messages.handleException(e, context);
        } finally {
            if (cursor != null) cursor.close();
        }

        callbacks.onLoadingChanged(false);
    }

    private void restoreNotes()
    {
        // Waits until both the view and args exist; it also triggers the full
        // restoreFromArguments.
        if (notesField != null && args != null) {
            notesField.setText(args.getString("Notes"));
            restoreFromArguments();
        }
    }

    private void startVisitAction(int visitType, int bibleStudy, int requestCode)
    {
        // Opens the visit detail with no preselected contact.
        startReturnVisitDetail(visitType, bibleStudy, 0, null, requestCode);
    }

    //--Public methods

    public void finishIfRecorded()
    {
        // Tells the host the record is saved only when the database already has it.
        if (hasRecord())
            callbacks.onRecordSaved();
    }

    public void pickDate()
    {
        com.service.common.Dates.showDatePicker(context, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
            {
                // A new date may move into or out of the simplified report period, so visibility
                // is recomputed before publishing.
                reportDate = new com.service.common.Dates.SimpleDate(year, month, dayOfMonth);
                updateLegacyFieldsVisibility();
                publishState();
            }
        }, reportDate);
    }

    public String getReportTitle()
    {
        // Uses the raw picker values, so negative minutes appear by their size.
        return ReportUtils.formatTitle(reportDate, hoursPicker.getValue(), minutesPicker.getValue(), context);
    }

    public void removeRecord()
    {
        getDatabase().removeService(recordId);
    }

    public void saveAndFinish()
    {
        // Saves without validation; trySave is the path that validates.
        if (saveRecord())
            callbacks.onRecordSaved();

        else
            Messages.showInvalidData(context);
    }

    /**
     * true means validation passed and a save was attempted. The save's own result is reported by
     * saveAndFinish and not returned here.
     */
    public boolean trySave()
    {
        try {
            if (validateFields()) {
                saveAndFinish();
                return true;
            } else
                Messages.showInvalidData(context);
        } catch (Exception e) {
            Messages.handleException(e, context);
        }
        return false;
    }

    public void triggerVideoClick()
    {
        if (videoPicker != null)
            videoPicker.performClick();
    }

    public void triggerPlacementsClick()
    {
        if (placementsPicker != null)
            placementsPicker.performClick();
    }

    public void onVisitAddClick(View v)
    {
        // Public entry point for the return-visit flow (bibleStudy 0).
        showVisitMenu(v, 0);
    }

    //Implementation of EditPlacement.OnButtonClickListener interface
    @Override
    public void onButtonClick(android.view.View view)
    {
        //This is triggered from EditPlacements of Miles, Placements, Videos, and Return Visits.
        publishState();
    }

    /**
     * Return visits count only while their picker is visible; bible studies always count. For
     * example, addToCounters(1, 0) on a simplified report with legacy fields off changes no
     * counter but still publishes state.
     */
    public void addToCounters(int returnVisits, int bibleStudies)
    {
        if (returnVisitsPicker.getVisibility() == View.VISIBLE)
            returnVisitsPicker.incrementBy(returnVisits);

        bibleStudiesPicker.incrementBy(bibleStudies);
        publishState();
    }

    public void setDuration(com.service.common.Dates.Duration duration)
    {
        // Sets both pickers without notifying the host or publishing state.
        hoursPicker.setValue(duration.hours);
        minutesPicker.setValue(duration.minutes);
    }

    /**
     * Reverses the locking done by lockTime and by the chronoStarted flag in onCreateView.
     */
    public void enableEditing() {
        hoursPicker.setTextReadonly(false);
        hoursPicker.locked = false;
        minutesPicker.setTextReadonly(false);
        minutesPicker.locked = false;
    }

    /**
     * Makes both time pickers read-only and locked, and fills empty pickers with 0 so the reported
     * duration has numbers. It notifies the host only when asked.
     */
    public void lockTime(boolean notify)
    {
        hoursPicker.setTextReadonly(true);
        hoursPicker.locked = true;
        minutesPicker.setTextReadonly(true);
        minutesPicker.locked = true;

        if (hoursPicker.isEmpty())
            hoursPicker.setValue(0);

        if (minutesPicker.isEmpty())
            minutesPicker.setValue(0);

        if (notify) {
            callbacks.onDurationChanged(hoursPicker.getValue(), minutesPicker.getValue());
            publishState();
        }
    }

    /**
     * Like setDuration but with plain ints; it also sends no notifications.
     */
    public void setDurationValues(int hh, int mm)
    {
        hoursPicker.setValue(hh);
        minutesPicker.setValue(mm);
    }

    //--Lifecycle methods

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Make sure that we are currently attached to an activity that
        // implements this fragment's callbacks. If this isn't the case
        // then we should throw an exception, as the program is in an
        // invalid state.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        callbacks = (Callbacks) activity;
        // The cast also requires the activity to be a ServiceDetailSave, so a Callbacks activity
        // of another type fails here with ClassCastException.
        hostActivity = (ServiceDetailSave) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // args must already be set here, since serviceRef and reportDate are built from it before
        // any view exists.
        initHelpers();
    }

    /**
     * Looks up the views and attaches listeners, then fills values from args only on a fresh
     * start. With a saved bundle, onViewStateRestored does the filling afterwards.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.service_record_fragment, container, false);
        hoursPicker = v.findViewById(R.id.hoursPicker);
        minutesPicker = v.findViewById(R.id.minutesPicker);
        milesPicker = v.findViewById(R.id.milesPicker);
        placementsPicker = v.findViewById(R.id.placementsPicker);
        videoPicker = v.findViewById(R.id.videoPicker);
        returnVisitsPicker = v.findViewById(R.id.returnVisitsPicker);
        bibleStudiesPicker = v.findViewById(R.id.bibleStudiesPicker);
        groupPicker = v.findViewById(R.id.groupPicker);
        groupLabel = v.findViewById(R.id.txtGroupName);
        infoLabel = v.findViewById(R.id.lblInfo);
        notesField = v.findViewById(R.id.txtNotes);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int distance = ReportUtils.getDistanceUnit(sp);
        // Distance unit 0 hides the distance picker and leaves it without a listener or caption.
        boolean writeMiles = distance != 0;

        minutesPicker.setOnBtnPlusClickListener(minutesPlusListener);
        minutesPicker.setOnBtnPlusLongClickListener(minutesPlusLongListener);
        minutesPicker.setOnBtnMinusClickListener(minutesMinusListener);
        bibleStudiesPicker.setOnBtnPlusClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Bible study plus opens the visit menu in bible-study mode, anchored to the plus
                // button.
                showVisitMenu(bibleStudiesPicker.getButtonPlus(), 1);
            }
        });
        bibleStudiesPicker.setOnBtnMinusClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Undo runs only when there is something to undo.
                if (bibleStudiesPicker.getValue() > 0)
                    undoLastVisit(true);
            }
        });
        bibleStudiesPicker.setOnBtnPlusLongClickListener(null);
        bibleStudiesPicker.setOnBtnMinusLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                if (bibleStudiesPicker.getValue() > 0) {
                    // A long press asks for confirmation before running toggleBibleStudy(true).
                    com.service.common.UiUtils.confirm(context, getReportTitle(), R.string.bible_study_remove_confirm, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            toggleBibleStudy(true);
                        }
                    });
                }
                return true;
            }
        });
        groupPicker.setOnBtnPlusClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Group plus shows the quick menu of active groups. Group minus opens the full
                // picker from getGroups.
                showGroupMenu(groupPicker.getButtonPlus());
            }
        });
        groupPicker.setOnBtnMinusClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showGroupPicker();
            }
        });
        groupPicker.setOnBtnPlusLongClickListener(null);
        groupPicker.setOnBtnMinusLongClickListener(null);
        groupPicker.setIconPlus(R.drawable.ic_person_add_black_24dp);
        groupPicker.setIconMinus(R.drawable.ic_reorder_black_24dp);

        if (!writeMiles) {
            milesPicker.setVisibility(View.GONE);
        } else {
            milesPicker.setVisibility(View.VISIBLE);
            milesPicker.setOnButtonClickListener(this);
            milesPicker.setCaption(ReportUtils.getDistanceCaption(distance));
        }

        // These pickers report their changes through onButtonClick, which only publishes state.
        placementsPicker.setOnButtonClickListener(this);
        videoPicker.setOnButtonClickListener(this);
        returnVisitsPicker.setOnButtonClickListener(this);

        hoursPicker.setOnBtnPlusClickListener(hoursPlusListener);
        hoursPicker.setOnBtnPlusLongClickListener(hoursPlusLongListener);
        hoursPicker.setOnBtnMinusClickListener(hoursMinusListener);
        hoursPicker.setOnBtnMinusLongClickListener(hoursMinusLongListener);
        minutesPicker.setOnBtnMinusLongClickListener(minutesMinusLongListener);

        // A running timer flagged in args locks both time pickers the same way lockTime does, but
        // without filling or notifying.
        if (args.getBoolean("chronoStarted", false)) {
            hoursPicker.setTextReadonly(true);
            hoursPicker.locked = true;
            minutesPicker.setTextReadonly(true);
            minutesPicker.locked = true;
        }

        notesField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Publishes only while the field has focus, so text set by restoreNotes on an
                // unfocused field triggers no publish.
                if (notesField.isFocused())
                    publishState();
            }
        });

        // With a saved bundle, filling is left to onViewStateRestored.
        if (savedInstanceState == null)
            restoreNotes();

        updateInfoLabel();
        return v;
    }

    @Override
    protected void persistState()
    {
        // Nothing to do: the state lives in the arguments bundle.
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Because the state is saved in the arguments (args),
        // only non null bundles correspond to a restore operation
        if (!stateRestored) {
            Log.e("TAG", "Used onSaveInstanceState without restore!");
        }

        // Writes the same keys as publishState into outState, then clears stateRestored until the
        // next restore.
        saveState(outState);
        stateRestored = false;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        // Because the state is saved in the arguments (args),
        // only non null bundles correspond to a restore operation
        if (savedInstanceState != null) {
            // The saved bundle replaces args entirely, so the helpers are rebuilt from it before
            // the views are refilled.
            args = savedInstanceState;
            initHelpers();
            stateRestored = true;
            restoreFromArguments();
        }
    }

    @Override
    public void onDestroy()
    {
        // Releases the lazily opened connection; a later getDatabase call would open a new one.
        if (database != null) {
            database.closeDb();
            database = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Detached code paths now hit the do-nothing callbacks, and activity launches are skipped.
        callbacks = noOpCallbacks;
        hostActivity = null;
    }

    /**
     * An idInterested of 0 means no contact is preselected.
     */
    public void startReturnVisitDetail(int visitType, int bibleStudy, long idInterested, String fullName, int requestCode)
    {
        // Passes the record id, visit type and study flag with the report extras and date. The
        // contact name is sent only together with a non-zero contact id.
        Intent intentRV = new Intent(context, ReturnVisitDetailSave.class);
        serviceRef.putExtras(intentRV);
        intentRV.putExtra("idService", recordId);
        intentRV.putExtra("RecordService", true);
        intentRV.putExtra("ReturnVisit", visitType);
        intentRV.putExtra("BibleStudy", bibleStudy);
        if (idInterested != 0) {
            intentRV.putExtra("idInterested", idInterested);
            intentRV.putExtra("FullName", fullName);
        }
        reportDate.addToIntent(intentRV);
        // Nothing is launched without an attached activity.
        if (hostActivity != null)
            hostActivity.startActivityForResult(intentRV, requestCode);
    }

    public void applyArguments(Bundle bundle)
    {
        // Lets the host push a new state bundle. It becomes args, and the views are refilled once
        // they exist; null is ignored.
        if (bundle != null) {
            args = bundle;
            initHelpers();
            restoreNotes();
        }
    }

    public void saveNewVisit(long contactId)
    {
        // Saves a visit for the contact linked to this record and counts it as both a return visit
        // and a bible study. The toast is shown before the insert runs.
        Messages.showToast(context, R.string.bible_study_added);
        ContentValues visit = getDatabase().buildVisitValues(contactId, reportDate, null, null, 1, 1, new com.service.common.Dates.SimpleDate(), null, null, 0, null);
        getDatabase().insertVisit(contactId, recordId, true, visit);
        addToCounters(1, 1);
        callbacks.onLoadingChanged(true);
    }
}
