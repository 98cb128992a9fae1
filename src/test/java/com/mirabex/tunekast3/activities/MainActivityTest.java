/*
 * Checks that MainActivity loads a station profile from a TestStation, titles itself with
 * display_station_name and lists the home page's rows by layout_title. Clicking the first row, of
 * type opt_out_confirmation, must open OptOutConfirmationActivity with the row's source URL and
 * next-screen title; pointing the tunekast.stationUrl system property at a file the station lacks
 * must end in the connection-error dialog.
 */
package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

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
public class MainActivityTest {

    private TestStation station;

    @Before
    public void setUp() throws Exception {
        station = new TestStation()
                .write("profile.json", "{\"display_station_name\":\"Test FM\",\"home_page_url\":\"${base}/pages/home.json\"}")
                .write("pages/home.json", "{\"items\":["
                        + "{\"layout_title\":\"Morning show\",\"layout_content_type\":\"opt_out_confirmation\","
                        + "\"layout_src_url\":\"${base}/morning.html\",\"layout_nxt_scrn_title\":\"Mornings\"},"
                        + "{\"layout_title\":\"News\"}]}");
    }

    @After
    public void tearDown() {
        station.stop();
    }

    @Test
    public void homeShowsTheRowsOfTheStationsPageAndOpensAnItem() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = activity.findViewById(R.id.main_page_list);
        // The rows arrive after setup returns, so the test waits for both.
        TestStation.waitFor(() -> list.getAdapter().getCount() == 2);

        assertEquals("Test FM", ((TextView) activity.findViewById(R.id.main_title)).getText().toString());
        // The adapter's items are the rows' titles as plain strings; the second row has only a
        // title.
        assertEquals("Morning show", list.getAdapter().getItem(0));
        assertEquals("News", list.getAdapter().getItem(1));

        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(OptOutConfirmationActivity.class.getName(), opened.getComponent().getClassName());
        // ${base} in the page is replaced by the server's base URL, so the extra is the full
        // address of morning.html.
        assertEquals(station.server.getBase() + "/morning.html", opened.getStringExtra("nxt_scrn_url"));
        assertEquals("Mornings", opened.getStringExtra("nxt_scrn_title"));
    }

    @Test
    public void badStationAddressShowsTheConnectionError() {
        // Set before the activity is built, so its profile request goes to a path the station
        // never wrote.
        System.setProperty("tunekast.stationUrl", station.server.getBase() + "/missing.json");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestStation.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.connection_error), shadowOf(dialog).getMessage().toString());
    }
}
