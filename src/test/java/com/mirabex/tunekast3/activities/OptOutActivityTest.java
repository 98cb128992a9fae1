/*
 * Covers the opt-out page. Accepting saves the choice under two preference keys and shows a dialog
 * naming the partner from the intent extras. Pressing OK opens a second opt-out page for the
 * partner's URL and finishes the first page; the partner page hides its opt-out buttons. A second
 * test feeds a mailto link to the page's WebViewClient and expects an email chooser addressed to
 * the bare address.
 */
package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;

import com.mirabex.tunekast3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OptOutActivityTest {

    /**
     * Builds the activity from the given intent, so each test controls content_url and the
     * optional partner extras.
     */
    private static OptOutActivity start(Intent intent) {
        return Robolectric.buildActivity(OptOutActivity.class, intent).setup().get();
    }

    @Test
    public void acceptStoresTheChoiceAndContinuesToThePartnersPage() {
        OptOutActivity activity = start(new Intent().putExtra("content_url", "https://www.radioshow.example/opt-out")
                .putExtra("external_name", "Partner Media").putExtra("external_url", "https://partner.example/opt-out"));
        activity.findViewById(R.id.opt_out_accept_button).performClick();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Both keys must read 1; the default of 0 stands for not opted out.
        assertEquals(1, preferences.getInt("tk_opt_out", 0));
        assertEquals(1, preferences.getInt("opt_out", 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have opted out of data sharing. Your choice is also passed on to Partner Media",
                shadowOf(dialog).getMessage().toString());

        // Clicking the dialog's positive button and then idling the main looper runs the queued
        // work that starts the partner page.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent partner = shadowOf(activity).getNextStartedActivity();
        assertEquals(OptOutActivity.class.getName(), partner.getComponent().getClassName());
        assertEquals("https://partner.example/opt-out", partner.getStringExtra("content_url"));
        assertTrue(activity.isFinishing());

        OptOutActivity partnerPage = start(partner);
        // The page opened from the partner intent shows no opt-out buttons, only the partner's
        // content.
        assertEquals(View.GONE, partnerPage.findViewById(R.id.opt_out_button_layout).getVisibility());
    }

    @Test
    public void mailtoLinkOpensAnEmailToTheAddressAlone() {
        OptOutActivity activity = start(new Intent().putExtra("content_url", "https://www.radioshow.example/opt-out"));
        WebView page = activity.findViewById(R.id.opt_out_content);
        // A true result means the WebView does not load the mailto link itself; the activity
        // handles it by starting a chooser.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:privacy@station.example?subject=Opt%20out"));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the email intent in EXTRA_INTENT. Its EXTRA_EMAIL must hold only the
        // address, with the subject query dropped.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"privacy@station.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
