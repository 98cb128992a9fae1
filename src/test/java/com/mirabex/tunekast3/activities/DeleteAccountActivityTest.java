/*
 * Tests account deletion against the account endpoints of the local station server. setUp
 * registers an account and logs in with form posts, then keeps the token found at data.token in
 * the reply. deleteWith opens the screen with that token as an extra, types a password and taps
 * delete. A later login attempt shows whether the account still exists: the reply holds "error"
 * after a deletion and "token" when the account is kept.
 */
package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.TestStation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeleteAccountActivityTest {

    private TestStation station;
    private String token;

    @Before
    public void setUp() throws Exception {
        station = new TestStation();
        station.post("/user/register", "email=ann%40example.com&password=secret");
        // getJSONObject and getString throw if data or token is absent, which fails setUp before
        // any test runs.
        token = new JSONObject(station.post("/appconnect/api/v1/authorization", "email=ann%40example.com&password=secret"))
                .getJSONObject("data").getString("token");
    }

    @After
    public void tearDown() {
        station.stop();
    }

    private DeleteAccountActivity deleteWith(String password) {
        // setup() runs the activity through resume, so its views exist before the password is
        // typed.
        DeleteAccountActivity activity = Robolectric.buildActivity(DeleteAccountActivity.class,
                new Intent().putExtra(DeleteAccountActivity.DELETE_TOKEN, token)).setup().get();
        ((EditText) activity.findViewById(R.id.delete_password)).setText(password);
        activity.findViewById(R.id.delete_button).performClick();
        return activity;
    }

    @Test
    public void rightPasswordDeletesTheAccountAtTheServiceAndCloses() throws Exception {
        DeleteAccountActivity activity = deleteWith("secret");
        TestStation.waitFor(activity::isFinishing);

        assertTrue(station.server.getReceived().stream().anyMatch(r -> r.path.equals("/appconnect/api/v1/delete_account")
                && r.headers.get("Host").get(0).startsWith("www.radio-host.example")));
        // After a deletion, the same login is answered with an error.
        assertTrue(station.post("/appconnect/api/v1/authorization", "email=ann%40example.com&password=secret").contains("error"));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndKeepsTheAccount() throws Exception {
        DeleteAccountActivity activity = deleteWith("guess");
        TestStation.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(activity.getString(R.string.delete_account_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());
        // The wrong password left the account in place, so the login still yields a token.
        assertTrue(station.post("/appconnect/api/v1/authorization", "email=ann%40example.com&password=secret").contains("token"));
    }
}
