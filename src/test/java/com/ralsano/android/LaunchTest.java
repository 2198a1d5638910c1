package com.ralsano.android;

import android.widget.TextView;

import com.ralsano.android.charging.ChargingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void opensFromLauncherWithBoundViewsAndTitle() {
        Host.prepare(42, true);
        ChargingActivity activity = Host.launch().get();
        TextView title = activity.findViewById(R.id.title_tv);
        assertEquals("Charging Screen", title.getText().toString());
        assertNotNull(activity.findViewById(R.id.circular_progress_bar));
    }
}
