/*
 * Builds a RecyclerView with TimeOutItemAdapter over three labels, lays it out by hand, then
 * checks each row's text and the positions passed to the tap callback. The tapped row's radio
 * button should be checked at once and cleared only after the main looper runs 450 ms of pending
 * work.
 */
package com.ralsano.android.charging.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralsano.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimeOutItemAdapterTest {

    @Test
    public void listsTheLabelsAndReportsTheTappedRow() {
        Context context = RuntimeEnvironment.getApplication();
        List<Integer> picked = new ArrayList<>();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new TimeOutItemAdapter(context, Arrays.asList("15 Seconds", "30 Seconds", "1 Minute"), picked::add));
        // Measuring and laying out by hand at 480x800 makes the list bind its rows without a
        // window; all three rows must fit, as the next assert requires.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(Arrays.asList("15 Seconds", "30 Seconds", "1 Minute").get(i),
                    ((TextView) list.getChildAt(i).findViewById(R.id.time_tv)).getText().toString());
        }
        RadioButton radio = list.getChildAt(2).findViewById(R.id.radio_button);
        list.getChildAt(2).findViewById(R.id.time_tv).performClick();
        // Clicking the row root as well as the label covers both tap targets, so picked must hold
        // 2 then 1.
        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList(2, 1), picked);
        assertTrue(radio.isChecked());
        // The radio still reads checked before this idle; the unchecking runs only as delayed
        // main-looper work.
        ShadowLooper.idleMainLooper(450, TimeUnit.MILLISECONDS);
        assertFalse(radio.isChecked());
    }
}
