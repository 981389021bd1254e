package A;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;

/**
 * Cursor adapter whose view binder is given as b_2.
 */
public class d_2 extends SimpleCursorAdapter
{
    public interface b_2
    {
        boolean a(View view, Cursor cursor, int columnIndex);
    }

    public d_2(Context context, int layout, Cursor c, String[] from, int[] to, int flags)
    {
        super(context, layout, c, from, to, flags);
    }

    public void o(final b_2 binder)
    {
        setViewBinder(new ViewBinder()
        {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex)
            {
                return binder.a(view, cursor, columnIndex);
            }
        });
    }
}
