/*
 * Shows short messages as toasts or OK dialogs. Exceptions are logged under one tag, with their
 * message shown as a long toast in handleException or a dialog in reportException.
 */
package util;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.service.reports.R;

public class Messages
{
    private static final String TAG = "Messages";

    public static void showToast(Context context, int message)
    {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showNotice(Context context, int message)
    {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showInvalidData(Context context)
    {
        showToast(context, R.string.invalid_data);
    }

    public static void handleException(Exception e, Context context)
    {
        Log.e(TAG, "Handled", e);
        // String.valueOf turns a null message into the text "null", so makeText never receives
        // null.
        Toast.makeText(context, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
    }

    public static void reportException(Exception e, Context context)
    {
        Log.e(TAG, "Reported", e);
        new AlertDialog.Builder(context).setMessage(String.valueOf(e.getMessage())).setPositiveButton(android.R.string.ok, null).show();
    }
}
