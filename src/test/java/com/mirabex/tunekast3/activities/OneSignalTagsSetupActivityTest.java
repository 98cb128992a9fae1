/*
 * Opens the notification topics screen and checks it lists seven topic rows, with Weather second
 * and unchecked. The test then ticks Weather and presses back, expecting the tags on the OneSignal
 * user to read "1" for the ticked topic and "0" for an untouched one such as events.
 */
package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OneSignalTagsSetupActivityTest {

    @Test
    public void showsTheModulesTopicsAndSendsAChangeOnBack() {
        OneSignalTagsSetupActivity activity = Robolectric.setupActivity(OneSignalTagsSetupActivity.class);
        ViewGroup items = activity.findViewById(R.id.one_signal_items_layout);
        assertEquals(7, items.getChildCount());
        ViewGroup weather = (ViewGroup) items.getChildAt(1);
        assertEquals("Weather", ((TextView) weather.findViewById(R.id.one_signal_item_text)).getText().toString());
        CheckBox box = weather.findViewById(R.id.one_signal_item_checkbox);
        assertFalse(box.isChecked());

        box.performClick();
        // The tags are read only after the back press, the point at which the test name expects
        // the change to be sent.
        activity.findViewById(R.id.header_back_button).performClick();

        assertEquals("1", OneSignal.getUser().getTags().get("weather"));
        assertEquals("0", OneSignal.getUser().getTags().get("events"));
    }
}
