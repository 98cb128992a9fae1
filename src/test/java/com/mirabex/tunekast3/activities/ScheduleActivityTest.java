/*
 * Robolectric tests that drive ScheduleActivity against a TestStation whose schedule.json holds a
 * week of shows, then read back what its ScheduleLineView lists. setUp gives each test a fresh
 * station with fine location already granted, and tearDown stops it. The helpers open the screen
 * at the served file, turn items into "times name" strings, feed a GPS position, answer the
 * location consent dialog, and can hold the station's answer behind a latch so a test can act
 * while a request is still pending. The last two tests use that hold to check that clicks made
 * during a pending load are not lost or undone by a late answer.
 */
package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.RadioButton;

import com.mirabex.stubs.StationServer;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.TestStation;
import com.mirabex.tunekast3.views.ScheduleLineView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

/**
 * The week of programmes the station stand-in serves, in station and in local time.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

    private TestStation station;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // utc_offset is 0 and there are seven day arrays. The first has two shows, the second and
        // third have one each, and the last four are empty. The tests read them as Monday to
        // Sunday, so Monday opens with two rows and Sunday with none.
        station = new TestStation().write("schedule.json", "{\"utc_offset\":0,\"days\":["
                + "[{\"start_time\":\"06:00\",\"end_time\":\"10:00\",\"show_name\":\"Morning\"},"
                + "{\"start_time\":\"23:00\",\"end_time\":\"23:30\",\"show_name\":\"Late\"}],"
                + "[{\"start_time\":\"09:00\",\"end_time\":\"11:00\",\"show_name\":\"Talk\"}],"
                + "[{\"start_time\":\"12:00\",\"end_time\":\"13:00\",\"show_name\":\"Lunch\"}],[],[],[],[]]}");
        app = RuntimeEnvironment.getApplication();
        // Fine location is granted before each test so the local-time switch runs with the
        // permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        station.stop();
    }

    /**
     * The nxt_scrn_url extra points the screen at the station's file. setup() takes the activity
     * through create, start and resume, and the tests then wait for the week to load in the
     * background.
     */
    private ScheduleActivity open() {
        Intent intent = new Intent(app, ScheduleActivity.class)
                .putExtra("nxt_scrn_title", "Schedule")
                .putExtra("nxt_scrn_url", station.server.getBase() + "/schedule.json");
        return Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
    }

    private static List<ScheduleLineView.ScheduleItem> shown(ScheduleActivity activity) {
        return ((ScheduleLineView) activity.findViewById(R.id.schedule_line_view)).getSchedule();
    }

    /**
     * Joins getTimes and getShowName with a space, giving strings such as "06:00 - 10:00 Morning".
     */
    private static String line(ScheduleActivity activity, int index) {
        ScheduleLineView.ScheduleItem item = shown(activity).get(index);
        return item.getTimes() + " " + item.getShowName();
    }

    /**
     * Hands a GPS position at latitude 50.45, longitude 30.52 to the shadow LocationManager. With
     * it the tests expect local times two hours ahead of the station's.
     */
    private void simulatePosition() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.45);
        here.setLongitude(30.52);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
    }

    /** The station answers /schedule.json only once the latch is released. */
    private void holdSchedule(CountDownLatch latch) {
        // The one-element array lets the lambda call the handler that setHandler returns, which it
        // could not name as a local while that local is still being assigned. That returned
        // handler produces the real answer once the latch opens.
        Function<StationServer.Request, StationServer.Response>[] file = new Function[1];
        file[0] = station.server.setHandler("/schedule.json", request -> {
            try {
                // Blocks the server's request thread, not the test thread, so the test keeps
                // running and decides when to release the answer with countDown.
                latch.await();
            } catch (InterruptedException e) {
                // Function.apply cannot throw checked exceptions, so an interrupt is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
            return file[0].apply(request);
        });
    }

    private void agreeToUseLocation() {
        // Presses the positive button of the most recent dialog, then idles the main looper so
        // work posted by the click has run before the test goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheServedWeekByDay_andSwitchesToTheUsersLocalTime() {
        ScheduleActivity activity = open();
        // The week loads off the main thread, so the test polls until Monday's two rows are bound.
        TestStation.waitFor(() -> shown(activity).size() == 2);
        assertEquals("06:00 - 10:00 Morning", line(activity, 0));
        activity.findViewById(R.id.schedule_day_sunday).performClick();
        // An empty day still shows one row, whose show name is the not-available message.
        assertEquals(activity.getString(R.string.schedule_message_not_available), shown(activity).get(0).getShowName());

        // Tuesday is picked first so the local-time result is read on Tuesday.
        activity.findViewById(R.id.schedule_day_tuesday).performClick();
        activity.findViewById(R.id.schedule_local_time).performClick();
        agreeToUseLocation();
        simulatePosition();
        TestStation.waitFor(() -> shown(activity).size() == 2);
        // With a two-hour shift, Monday's 23:00-23:30 show moves into Tuesday as 01:00-01:30. It
        // sits ahead of Tuesday's 09:00-11:00 show, which becomes 11:00-13:00.
        assertEquals("01:00 - 01:30 Late", line(activity, 0));
        assertEquals("11:00 - 13:00 Talk", line(activity, 1));
        assertTrue(((RadioButton) activity.findViewById(R.id.schedule_local_time)).isChecked());
    }

    @Test
    public void withoutAPositionTheStationTimeComesBackWithAMessage() {
        ScheduleActivity activity = open();
        TestStation.waitFor(() -> shown(activity).size() == 2);
        activity.findViewById(R.id.schedule_local_time).performClick();
        agreeToUseLocation();
        // Six seconds of looper time pass with no position simulated. The assertions that follow
        // expect the screen to have given up, shown why, and gone back to station time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertEquals(activity.getString(R.string.gps_get_location_problems),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(((RadioButton) activity.findViewById(R.id.schedule_station_time)).isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.schedule_local_time)).isChecked());
        assertEquals("06:00 - 10:00 Morning", line(activity, 0));
    }

    @Test
    public void aDayPickedWhileTheWeekLoadsIsShownWhenItArrives() {
        CountDownLatch served = new CountDownLatch(1);
        // The hold is set before open, so the first request for the week stays unanswered while
        // Wednesday is clicked.
        holdSchedule(served);
        ScheduleActivity activity = open();
        activity.findViewById(R.id.schedule_day_wednesday).performClick();
        served.countDown();
        // After the release, Wednesday's single 12:00-13:00 show must be displayed and its button
        // must stay checked, rather than the screen falling back to Monday.
        TestStation.waitFor(() -> shown(activity).size() == 1);
        assertEquals("12:00 - 13:00 Lunch", line(activity, 0));
        assertTrue(((RadioButton) activity.findViewById(R.id.schedule_day_wednesday)).isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.schedule_day_monday)).isChecked());
    }

    @Test
    public void aLocalTimeAnswerThatComesAfterTheSwitchBackLeavesTheStationWeek() {
        ScheduleActivity activity = open();
        TestStation.waitFor(() -> shown(activity).size() == 2);
        CountDownLatch switchedBack = new CountDownLatch(1);
        // Set after the first week has loaded, this hold catches the next request, which is the
        // one the local-time switch makes.
        holdSchedule(switchedBack);
        activity.findViewById(R.id.schedule_local_time).performClick();
        agreeToUseLocation();
        simulatePosition();
        // Waits until a request with a query string has reached the station. In this flow only the
        // local-time request carries one, so it is now in flight.
        TestStation.waitFor(() -> station.server.getReceived().stream().anyMatch(request -> request.query != null));
        activity.findViewById(R.id.schedule_station_time).performClick();
        switchedBack.countDown();
        // One second of wall time gives the released local-time answer a chance to arrive and be
        // applied before the check.
        long settled = System.currentTimeMillis() + 1000;
        TestStation.waitFor(() -> System.currentTimeMillis() > settled);

        activity.findViewById(R.id.schedule_day_tuesday).performClick();
        assertEquals(1, shown(activity).size());
        // Tuesday still shows the station's 09:00-11:00 time, not the shifted 11:00-13:00, so the
        // late answer was dropped.
        assertEquals("09:00 - 11:00 Talk", line(activity, 0));
    }
}
