/*
 * Pressing the confirmation screen's button must finish the activity, so the screen closes with no
 * further input.
 */
package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertTrue;

import com.mirabex.tunekast3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptOutConfirmationActivityTest {

    @Test
    public void buttonClosesTheScreen() {
        OptOutConfirmationActivity activity = Robolectric.setupActivity(OptOutConfirmationActivity.class);
        activity.findViewById(R.id.opt_out_confirmation_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
