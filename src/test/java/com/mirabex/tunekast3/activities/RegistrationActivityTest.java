/*
 * Walks the registration form from the home screen to the local test station. setUp serves a
 * profile that names a home page and a registration URL, plus a home page with one registration
 * item. openForm opens that item as a user would, and fill types values into the form rows in
 * order and presses continue. Tests cover a full upload with a success result, a form whose errors
 * are all listed while nothing is sent, and a missing config that closes at once with an error
 * result.
 */
package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.TestStation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    private TestStation station;

    @Before
    public void setUp() throws Exception {
        station = new TestStation()
                .write("profile.json", "{\"home_page_url\":\"${base}/home.json\",\"registration_url\":\"${base}/registration\"}")
                .write("home.json", "{\"items\":[{\"layout_title\":\"Register\",\"layout_content_type\":\"registration\"}]}");
    }

    @After
    public void tearDown() {
        station.stop();
    }

    /** Opens the form from the home screen, as the app does. */
    private RegistrationActivity openForm() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.findViewById(R.id.main_page_list);
        // The home list loads in the background, so waiting for its one row keeps the click from
        // landing on an empty list.
        TestStation.waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        return Robolectric.buildActivity(RegistrationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Types the values into the form's rows: first and last name, email, phone, gender, year of birth. */
    private static void fill(RegistrationActivity activity, String... values) {
        ViewGroup rows = activity.findViewById(R.id.content_layout);
        // Row i gets values[i], so values must follow row order and may not outnumber the rows;
        // fewer values leave the later rows empty.
        for (int i = 0; i < values.length; i++) {
            ((EditText) rows.getChildAt(i).findViewById(R.id.edit_text)).setText(values[i]);
        }
        // Continue is pressed in every case, so validation also runs on bad input.
        activity.findViewById(R.id.continue_button).performClick();
    }

    private boolean uploaded() {
        // True if any request reached /registration, whatever its body.
        return station.server.getReceived().stream().anyMatch(r -> r.path.equals("/registration"));
    }

    @Test
    public void filledFormIsUploadedAndCloses() {
        RegistrationActivity activity = openForm();
        assertEquals(6, ((ViewGroup) activity.findViewById(R.id.content_layout)).getChildCount());
        fill(activity, "Ann", "Lee", "ann@example.com", "555 123 4567", "Female", "1990");
        // The upload runs in the background, and the activity finishing marks that it is done.
        TestStation.waitFor(activity::isFinishing);

        assertEquals(RegistrationActivity.RESULT_SUCCESS, shadowOf(activity).getResultCode());
        // The body is URL-encoded form data in row order, with "@" sent as %40 and each space as
        // %20.
        assertTrue(station.server.getReceived().stream().anyMatch(r -> r.path.equals("/registration")
                && r.body.equals("first_name=Ann&last_name=Lee&email=ann%40example.com&phone=555%20123%204567&gender=Female&birth_year=1990")));
    }

    @Test
    public void emptyFieldBadEmailAndBadPhoneAreListedAndNothingIsSent() {
        RegistrationActivity activity = openForm();
        fill(activity, "", "Lee", "ann@", "call me", "Female", "1990");
        // Idling lets the validation dialog appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.registration_not_set_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The message has one line per problem in form order, then a closing line. The empty first
        // name, the email without a domain and the phone with letters each add a line.
        assertEquals("Please enter your first name.\nThe email address is not valid.\nThe phone number is not valid.\n"
                        + "All fields are required.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(uploaded());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void missingFormConfigClosesWithTheError() {
        // Pointing the config extra at a file that does not exist makes the form finish during
        // setup with RESULT_ERROR, before any input.
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class,
                new Intent().putExtra(RegistrationActivity.EXTRA_PATH_TO_CONFIG, "missing.json")).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(RegistrationActivity.RESULT_ERROR, shadowOf(activity).getResultCode());
    }
}
