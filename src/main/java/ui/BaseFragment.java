package ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the record screens: the host context, the arguments and the id of the record they edit.
 */
public abstract class BaseFragment extends Fragment
{
    public Context context;
    protected Bundle args;
    protected long recordId;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments applied before onCreate are kept.
        if (args == null)
            args = getArguments() != null ? getArguments() : new Bundle();
        recordId = args.getLong("_id", 0);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        persistState();
    }

    /**
     * A failed insert leaves -1, so that counts as new too.
     */
    protected boolean isNewRecord()
    {
        return recordId <= 0;
    }

    protected abstract void persistState();
}
