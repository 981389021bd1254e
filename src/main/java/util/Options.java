package util;

import android.content.Context;

/**
 * The texts of an options dialog: its second button, the delete title, its hint and the delete button.
 */
public class Options
{
    public final String edit;
    public final String deleteTitle;
    public final String deleteHint;
    public final String delete;

    private Options(String edit, String deleteTitle, String deleteHint, String delete)
    {
        this.edit = edit;
        this.deleteTitle = deleteTitle;
        this.deleteHint = deleteHint;
        this.delete = delete;
    }

    public static Options createOptions(Context context, int edit, int deleteTitle, int deleteHint, int delete)
    {
        return new Options(context.getString(edit), context.getString(deleteTitle), context.getString(deleteHint), context.getString(delete));
    }
}
