/*
 * Runs the app from launch to a chosen station against a local server and prints what it shows; it
 * asserts nothing. It serves the stubs/station folder and points the app's station address at that
 * server's profile.json. It then starts the main screen, which finishes and starts a station
 * picker, and builds that picker from the intent the first screen recorded. After it taps the
 * first row, it builds the next main screen from the picker's recorded intent and prints the
 * visible texts of both screens. Every wait idles the main looper through TestStation.waitFor, so
 * a stuck screen fails after ten seconds.
 */
package com.mirabex.tunekast3;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mirabex.stubs.StationServer;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.activities.MultistationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The README's start command: serves the sample station (stubs/station) on this machine, opens
 * the launcher in Robolectric, chooses the group's first station and prints what the screens
 * show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StationServer server = new StationServer(new File("stubs/station"));
        // The property is set before any activity exists, so the first screen already fetches its
        // profile from this server.
        System.setProperty("tunekast.stationUrl", server.getBase() + "/profile.json");
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        // The sample station is a group: the first start lets the user choose a station.
        TestStation.waitFor(first::isFinishing);
        // Robolectric only records started activities, so each following screen is built here from
        // the intent the previous one started.
        MultistationActivity picker = Robolectric.buildActivity(MultistationActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        ListView stations = picker.findViewById(R.id.multistation_listview);
        // The rows arrive asynchronously; requiring an adapter and at least one child means a row
        // is laid out before it is printed or clicked.
        TestStation.waitFor(() -> stations.getAdapter() != null && stations.getChildCount() > 0);
        print(picker.getWindow().getDecorView());
        System.out.println("(choosing the first station)");
        shadowOf(stations).performItemClick(0);
        TestStation.waitFor(picker::isFinishing);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        ListView list = activity.findViewById(R.id.main_page_list);
        TestStation.waitFor(() -> list.getAdapter().getCount() > 0);
        print(activity.getWindow().getDecorView());
        server.stop();
    }

    /**
     * Walks the view tree depth first in child order and prints each TextView that isShown, which
     * also skips text hidden by an ancestor.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("| " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
