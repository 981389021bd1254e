package com.service.reports;

import android.app.Activity;
import android.os.Bundle;

import com.service.common.Dates;

/**
 * Hosts the service record form; its intent's extras are the form's arguments.
 */
public class ServiceDetailSave extends Activity implements ServiceRecordFragment.Callbacks
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // After a rotation the fragment manager brings the form back itself.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            ServiceRecordFragment fragment = new ServiceRecordFragment();
            fragment.setArguments(extras != null ? extras : new Bundle());
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void onRecordSaved()
    {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDateChanged(Dates.SimpleDate date)
    {
    }

    @Override
    public void onStateChanged(Bundle bundle)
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
}
