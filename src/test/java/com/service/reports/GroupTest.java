/*
 * Robolectric tests for the group picker of the service record form, driven through helpers
 * inherited from FormTest that open the form with a Bundle, press a picker's plus or minus button
 * and fetch the newest dialog or popup menu. Plus opens a quick popup menu whose group items use
 * the negated row id. Minus opens a list dialog of groups, from which the edit, create and options
 * dialogs open and then return to a fresh list. Each test seeds the Groups table with storeGroup,
 * then checks captions, which counters are enabled, the host's published state and the stored
 * rows.
 */
package com.service.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;

public class GroupTest extends FormTest
{
    /**
     * Id of the group picker that the tests here press, caption and look up.
     */
    static final int GROUP = R.id.groupPicker;

    /**
     * Inserts a Groups row and returns its id; a Disabled value of 1 gives a group that the picker
     * list labels "Disabled" and that the quick menu leaves out.
     */
    long storeGroup(String name, int option, int disabled)
    {
        return insert("Groups", "Name", name, "Option", option, "Disabled", disabled);
    }

    /**
     * Builds the adapter's view for one position with no recycled view and no parent, then returns
     * the text of the TextView with the given id, such as text1 for the name or text2 for the
     * detail line.
     */
    static String row(ListAdapter adapter, int position, int text)
    {
        return ((TextView) adapter.getView(position, null, null).findViewById(text)).getText().toString();
    }

    @Test
    public void quickMenuSetsActiveGroup()
    {
        long cart = storeGroup("Cart", 3, 0);
        storeGroup("Old", 0, 1);
        // Months here are zero-based, so this record falls in April 2024.
        open(record(2024, 3, 1));
        plus(GROUP);
        Menu items = menu().getMenu();
        // Four items: the two default groups, Cart and the new-group entry; the disabled Old group
        // is not offered.
        assertEquals(4, items.size());
        // Menu item ids are the negated group ids, so -cart finds the Cart item, which carries an
        // icon.
        assertNotNull(items.findItem((int) -cart).getIcon());

        choose(menu(), (int) -cart);
        assertEquals("Cart", caption(GROUP));
        // Option 3 changes the time label to "Days logged", turns placements off and leaves miles
        // on.
        assertEquals("Days logged", ((TextView) host.findViewById(R.id.txtGroupName)).getText().toString());
        assertFalse(picker(R.id.placementsPicker).isEnabled());
        assertTrue(picker(R.id.milesPicker).isEnabled());
        assertEquals(cart, host.state.getLong("idGroup"));

        // Switching to group 1 through its negated id turns placements back on.
        plus(GROUP);
        choose(menu(), -1);
        assertTrue(picker(R.id.placementsPicker).isEnabled());
    }

    @Test
    public void quickMenuNewGroupBecomesRecordGroup()
    {
        // An empty Bundle opens a new record with no group.
        open(new Bundle());
        plus(GROUP);
        choose(menu(), R.id.itemNewGroup);
        AlertDialog dialog = dialog();
        // The disabled box is greyed out while a group is being created.
        assertFalse(((CheckBox) dialog.findViewById(R.id.disabled)).isEnabled());
        ((EditText) dialog.findViewById(R.id.txtName)).setText("Bus");
        ((RadioGroup) dialog.findViewById(R.id.optGroup)).check(R.id.optAuxPioneer);
        // Saving closes the dialog and makes the new group the record's group, stored with option
        // 2 for the optAuxPioneer button.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals("Bus", caption(GROUP));
        // Option 2's icon is the drawable that the code names by number.
        assertNotNull(((ImageView) picker(GROUP).findViewById(R.id.icon)).getDrawable());
        assertEquals(2, number("SELECT Option FROM Groups WHERE Name = 'Bus'"));
    }

    @Test
    public void pickerListsEveryGroupAndComesBack()
    {
        storeGroup("Old", 0, 1);
        open(record(2024, 2, 1));
        // Minus opens the list of all groups instead of the quick menu.
        minus(GROUP);
        AlertDialog picker = dialog();
        ListAdapter rows = picker.getListView().getAdapter();
        // Three rows: the default Publisher and Pioneer, then the disabled Old.
        assertEquals(3, rows.getCount());
        assertEquals("Pioneer", row(rows, 1, android.R.id.text1));
        // March's monthly target is 30 hours.
        assertEquals("Hours logged, target 30:00", row(rows, 1, android.R.id.text2));
        assertEquals("Disabled", row(rows, 2, android.R.id.text2));

        // Tapping Publisher opens its edit dialog; idle runs the queued work first so that
        // dialog() finds the new dialog.
        shadowOf(picker).clickOnItem(0);
        idle();
        AlertDialog group = dialog();
        assertEquals("Publisher", ((EditText) group.findViewById(R.id.txtName)).getText().toString());
        // The duration option can't be changed for this group and shows the same detail text as
        // its list row.
        assertFalse(group.findViewById(R.id.optDuration).isEnabled());
        assertEquals("Hours logged, target 30:00", ((TextView) group.findViewById(R.id.optDuration)).getText().toString());
        // Cancelling the edit brings back a new picker dialog rather than the old one.
        press(group, DialogInterface.BUTTON_NEGATIVE);
        picker = dialog();
        assertNotSame(group, picker);

        // The picker's neutral button opens an empty dialog for a new group.
        press(picker, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog created = dialog();
        assertEquals("", ((EditText) created.findViewById(R.id.txtName)).getText().toString());
        // Cancelling the new group returns to the picker, and cancelling the picker leaves nothing
        // open.
        press(created, DialogInterface.BUTTON_NEGATIVE);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void groupDialogRequiresNameAndStores()
    {
        open(new Bundle());
        minus(GROUP);
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        AlertDialog created = dialog();
        EditText name = created.findViewById(R.id.txtName);
        // With the name empty, OK keeps the dialog open and marks the field as required.
        press(created, DialogInterface.BUTTON_POSITIVE);
        assertTrue(created.isShowing());
        assertEquals("Required", name.getError().toString());

        name.setText("Letters");
        press(created, DialogInterface.BUTTON_POSITIVE);
        assertFalse(created.isShowing());
        // The new group is stored enabled.
        assertEquals(1, number("SELECT COUNT(*) FROM Groups WHERE Name = 'Letters' AND Disabled = 0"));
        // Saved from the picker: the picker is back, listing it, and the record keeps its group.
        assertEquals(3, dialog().getListView().getAdapter().getCount());
        assertEquals("Choose a group", caption(GROUP));
    }

    @Test
    public void editingShownGroupRefreshesForm()
    {
        long cart = storeGroup("Cart", 3, 0);
        Bundle extras = new Bundle();
        extras.putLong("idGroup", cart);
        extras.putString("GroupDesc", "Cart");
        extras.putInt("Option", 3);
        open(extras);
        minus(GROUP);
        // Row 2 is Cart, after the two default groups.
        shadowOf(dialog()).clickOnItem(2);
        idle();
        AlertDialog group = dialog();
        ((EditText) group.findViewById(R.id.txtName)).setText("Carts");
        ((RadioGroup) group.findViewById(R.id.optGroup)).check(R.id.optPublisher);
        ((CheckBox) group.findViewById(R.id.disabled)).setChecked(true);
        // Saving the group the record shows updates the caption at once, and option 0 turns
        // placements back on.
        press(group, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Carts", caption(GROUP));
        assertTrue(picker(R.id.placementsPicker).isEnabled());
        assertEquals(1, number("SELECT COUNT(*) FROM Groups WHERE Name = 'Carts' AND Option = 0 AND Disabled = 1"));
    }

    @Test
    public void optionsDialogEditsOrDeletes()
    {
        long cart = storeGroup("Cart", 3, 0);
        open(new Bundle());
        minus(GROUP);
        // Row 2 is Cart, after the two default groups.
        shadowOf(dialog()).clickOnItem(2);
        idle();
        AlertDialog group = dialog();
        ((EditText) group.findViewById(R.id.txtName)).setText("Cart 2");
        // The neutral button opens an options dialog offering Edit and Delete.
        press(group, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog options = dialog();
        assertEquals("Edit", options.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // Edit returns to the group dialog and keeps the name typed before, which was not saved.
        press(options, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Cart 2", ((EditText) dialog().findViewById(R.id.txtName)).getText().toString());

        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        options = dialog();
        assertEquals("Delete", options.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Delete removes the row and returns to the picker, now down to the two default groups.
        press(options, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, number("SELECT COUNT(*) FROM Groups WHERE _id = ?", cart));
        assertEquals(2, dialog().getListView().getAdapter().getCount());
    }
}
