package com.xiaomi.miplay.ui;

import android.app.Activity;
import android.os.Bundle;

import com.xiaomi.miplay.R;

/**
 * The launcher: shows DeviceListFragment.
 */
public class DeviceListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new DeviceListFragment())
                    .commit();
        }
    }
}
