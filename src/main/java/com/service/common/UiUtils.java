/*
 * Gathers small UI helpers. They inflate views and convert between checkboxes and the 0/1 integers
 * the database stores. They also check that a text field is filled and show standard dialogs under
 * the app's icon. Every method is static and keeps no state. The dialogs pass their
 * DialogInterface.OnClickListener arguments straight to the buttons, so the caller's listener
 * receives the dialog and the button constant.
 */
package com.service.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.service.reports.R;

import util.Options;

public class UiUtils
{
    public static View inflate(Context context, int layout)
    {
        // With a null root the layout's root is returned detached, and its layout_ parameters have
        // no parent to apply to. The caller must add the view somewhere, for example as a dialog's
        // content.
        return LayoutInflater.from(context).inflate(layout, null);
    }

    public static int getAppIcon(Context context)
    {
        // The application's icon resource id, or 0 when the manifest sets none.
        return context.getApplicationInfo().icon;
    }

    public static int toInt(CheckBox checkBox)
    {
        // Gives 1 or 0 to match the INTEGER flag columns, such as Groups.Disabled.
        return checkBox.isChecked() ? 1 : 0;
    }

    public static boolean toBoolean(int value)
    {
        // Any nonzero value counts as true, so 2 and -1 both give true.
        return value != 0;
    }

    /**
     * Marks an empty field and returns false.
     */
    public static boolean checkRequired(EditText field, Context context)
    {
        // Because of the trim, a field holding only spaces also counts as empty and shows the
        // error.
        if (field.getText().toString().trim().isEmpty()) {
            field.setError(context.getString(R.string.field_required));
            return false;
        }
        return true;
    }

    public static void showSoftKeyboard(AlertDialog dialog)
    {
        // Asks the dialog's window to open the soft keyboard once it takes focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public static void confirm(Context context, String title, int message, DialogInterface.OnClickListener onOk)
    {
        // Cancel has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setIcon(getAppIcon(context))
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void showOptions(Context context, String name, Options options, DialogInterface.OnClickListener onDelete, DialogInterface.OnClickListener onEdit)
    {
        // Delete is the positive button and edit is the neutral one. With no negative button, the
        // dialog closes through those two or by cancelling.
        new AlertDialog.Builder(context)
                .setIcon(getAppIcon(context))
                .setTitle(name)
                .setMessage(options.deleteTitle + "\n" + options.deleteHint)
                .setPositiveButton(options.delete, onDelete)
                .setNeutralButton(options.edit, onEdit)
                .show();
    }
}
