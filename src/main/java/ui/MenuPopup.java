/*
 * Wraps PopupMenu so the menu is inflated, shown with icons and answered through its own listener
 * interface. The wrapper forwards each click and returns the listener's result.
 */
package ui;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * A popup menu inflated from a menu resource, showing its items' icons.
 */
public class MenuPopup extends PopupMenu
{
    public interface OnItemClickListener
    {
        boolean onMenuItemClick(MenuItem item);
    }

    public MenuPopup(Context context, View anchor, int menuRes, int gravity)
    {
        super(context, anchor, gravity);
        inflate(menuRes);
        // PopupMenu hides item icons unless this is set.
        setForceShowIcon(true);
    }

    public void setOnItemClickListener(final OnItemClickListener listener)
    {
        setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // Returning true marks the click as handled.
                return listener.onMenuItemClick(item);
            }
        });
    }
}
