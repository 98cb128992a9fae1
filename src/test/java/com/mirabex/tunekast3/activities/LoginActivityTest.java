/*
 * Exercises LoginActivity against a TestStation whose home page has one "delete_account" row
 * guarded by the login check token "account", with a user registered in setUp by a form post.
 * logIn opens the screen for that token, types the credentials and clicks login. Success finishes
 * the activity and stores the token in default shared preferences, a failure shows an alert and
 * stores nothing, and the last test runs the whole path from MainActivity's row through login to
 * DeleteAccountActivity.
 */
package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.TestStation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private TestStation station;

    @Before
    public void setUp() throws Exception {
        station = new TestStation()
                .write("profile.json", "{\"home_page_url\":\"${base}/home.json\"}")
                .write("home.json", "{\"items\":[{\"layout_title\":\"Delete my account\",\"layout_content_type\":\"delete_account\","
                        + "\"login_type\":\"native\",\"login_check_token\":\"account\",\"login_title\":\"Sign in\"}]}");
        // The body is form-encoded, so the email's at sign is sent as %40; logIn's "secret" then
        // matches this user.
        station.post("/user/register", "email=ann%40example.com&password=secret");
    }

    @After
    public void tearDown() {
        station.stop();
    }

    private LoginActivity logIn(String email, String password) {
        // The login_token extra is the same "account" the home row gives as its login_check_token,
        // so the stored keys end in "account".
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("login_token", "account").putExtra("login_title", "Sign in")).setup().get();
        ((EditText) activity.findViewById(R.id.login_email_ed)).setText(email);
        ((EditText) activity.findViewById(R.id.login_pass_ed)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    @Test
    public void registeredUserLogsInAndTheTokenIsStoredForTheCategory() {
        LoginActivity activity = logIn("ann@example.com", "secret");
        TestStation.waitFor(activity::isFinishing);

        assertEquals(10, shadowOf(activity).getResultCode());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The token lives under "stored_login_token_" plus the check token, and the bare prefix
        // key holds the set of check tokens logged in, here only "account".
        assertTrue(preferences.getString("stored_login_token_account", "").length() > 0);
        assertEquals(Collections.singleton("account"), preferences.getStringSet("stored_login_token_", null));
    }

    @Test
    public void wrongCredentialsShowTheLoginError() {
        LoginActivity activity = logIn("ann@example.com", "guess");
        TestStation.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(activity.getString(R.string.login_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());
        // A null default shows that no token was written for the category.
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("stored_login_token_account", null));
    }

    @Test
    public void homeItemBehindTheLoginOpensItAfterSigningIn() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.findViewById(R.id.main_page_list);
        TestStation.waitFor(() -> list.getAdapter().getCount() == 1);
        // The only home row needs the "account" login, so clicking it starts LoginActivity for a
        // result with request code 1501 instead of the row's own screen.
        shadowOf(list).performItemClick(0);

        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1501, login.requestCode);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        ((EditText) activity.findViewById(R.id.login_email_ed)).setText("ann@example.com");
        ((EditText) activity.findViewById(R.id.login_pass_ed)).setText("secret");
        activity.findViewById(R.id.login_button).performClick();
        TestStation.waitFor(activity::isFinishing);

        // The login's result code and intent are handed to main by hand, which then opens
        // DeleteAccountActivity with the token the login stored.
        shadowOf(main).receiveResult(login.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DeleteAccountActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(PreferenceManager.getDefaultSharedPreferences(main).getString("stored_login_token_account", null),
                opened.getStringExtra(DeleteAccountActivity.DELETE_TOKEN));
    }
}
