/*
 * Tests MultistationActivity, the screen for choosing a station of a group, against a TestStation
 * serving a list with Rock FM, Jazz FM and the podcast Talk Pod, plus station profiles that share
 * one home page. At first start MainActivity finishes into the picker with is_first set;
 * startPicker, shownPicker and homeAfter chain that launch, the list load and the picked station's
 * home. The tests cover the first pick, an ad setup loaded from a picked profile, result codes
 * when changing station later, the podcast entry, load failures, tab contents, a late near-me
 * answer and the indicator callback after closing.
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
import android.os.Handler;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mirabex.stubs.StationServer;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.TestStation;
import com.mirabex.tunekast3.controllers.AdManager;
import com.mirabex.tunekast3.activities.MultistationActivity.ActivityResults;
import com.mirabex.tunekast3.models.MultistationItem;
import com.mirabex.tunekast3.utils.SelectMultistationParameters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import roboguice.RoboGuice;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

/**
 * Choosing a station of the group the station stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
public class MultistationActivityTest {

    private TestStation station;

    /**
     * Every profile built here points at the same stations.json and home.json, so the group's and
     * each station's profile differ only in their display name.
     */
    private static String profile(String name) {
        return "{\"station_list_url\":\"${base}/stations.json\",\"full_multistation_menu\":true,"
                + "\"display_station_name\":\"" + name + "\",\"home_page_url\":\"${base}/home.json\"}";
    }

    /**
     * Its profile lives at ${base}/<id>.json, every entry has the same city, and lat/lon place the
     * station for the near-me tab.
     */
    private static String station(String id, String name, String genre, double lat, double lon) {
        return "{\"station_id\":\"" + id + "\",\"display_station_name\":\"" + name + "\",\"genre\":\"" + genre
                + "\",\"city\":\"Springfield\",\"station_profile_url\":\"${base}/" + id + ".json\",\"lat\":" + lat + ",\"lon\":" + lon + "}";
    }

    /**
     * Rewrites only stations.json, so a test can swap tab names while keeping the three entries;
     * the podcast entry has no profile URL, only its next-screen URL.
     */
    private static TestStation group(TestStation station, String tabs) throws Exception {
        return station.write("stations.json", "{\"tabs\":" + tabs + ",\"stations\":["
                + station("rock", "Rock FM", "Rock", 39.8, -89.6) + ","
                + station("jazz", "Jazz FM", "Jazz", 41.9, -87.6) + ","
                + "{\"station_id\":\"talk\",\"display_station_name\":\"Talk Pod\",\"podcast\":true,"
                + "\"podcast_next_screen_url\":\"${base}/talk.json\"}]}");
    }

    /** The group Rock FM, Jazz FM and a podcast; its stations' home page lists items. */
    static TestStation stationGroup(TestStation station, String items) throws Exception {
        // rock.json and jazz.json are the profiles the entries point at, and home.json carries the
        // given items for every station; the tabs are Stations, Genre and Near me.
        return group(station.write("profile.json", profile("Group FM"))
                .write("rock.json", profile("Rock FM"))
                .write("jazz.json", profile("Jazz FM"))
                .write("home.json", "{\"items\":[" + items + "]}"), "[\"Stations\",\"Genre\",\"Near me\"]");
    }

    @Before
    public void setUp() throws Exception {
        // The one home row is the multistation item, which is how a station's home reopens the
        // picker to change station.
        station = stationGroup(new TestStation(), "{\"layout_title\":\"Change station\",\"layout_content_type\":\"multistation\"}");
    }

    @After
    public void tearDown() {
        station.stop();
    }

    /** The launcher finds a group, so the picker opens first. */
    private static MultistationActivity startPicker() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // At first start main finishes once it has started the picker, so after this wait the
        // picker intent is queued.
        TestStation.waitFor(main::isFinishing);
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertTrue(picker.getBooleanExtra("is_first", false));
        return shownPicker(picker);
    }

    private static MultistationActivity shownPicker(Intent intent) {
        MultistationActivity picker = Robolectric.buildActivity(MultistationActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.multistation_listview);
        // The list loads after setup, so the picker counts as shown only once its adapter is set
        // and a row is laid out.
        TestStation.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return picker;
    }

    private static ListAdapter list(MultistationActivity picker) {
        return ((ListView) picker.findViewById(R.id.multistation_listview)).getAdapter();
    }

    private static String name(ListAdapter adapter, int position) {
        Object item = adapter.getItem(position);
        // Station tabs hold MultistationItem entries and the others plain strings such as genres
        // or cities, so both read as a name.
        return item instanceof MultistationItem ? ((MultistationItem) item).getDisplayStationName() : (String) item;
    }

    private static void pick(MultistationActivity picker, int position) {
        shadowOf((ListView) picker.findViewById(R.id.multistation_listview)).performItemClick(position);
    }

    /** The home of the station at position, picked at the first start. */
    static MainActivity homeOfPicked(int position) {
        MultistationActivity picker = startPicker();
        pick(picker, position);
        return homeAfter(picker);
    }

    private static MainActivity homeAfter(MultistationActivity picker) {
        // Picking finishes the picker, whose started MainActivity intent is built here; the home
        // counts as ready once it lists a row.
        TestStation.waitFor(picker::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        ListView items = main.findViewById(R.id.main_page_list);
        TestStation.waitFor(() -> items.getAdapter().getCount() > 0);
        return main;
    }

    @Test
    public void firstStartLetsTheUserPickAStationThenShowsItsHome() {
        MultistationActivity picker = startPicker();
        ListAdapter stations = list(picker);
        // Only two of the group's three entries appear at first start.
        assertEquals(2, stations.getCount());
        assertEquals("Jazz FM", name(stations, 1));

        pick(picker, 1);

        MainActivity main = homeAfter(picker);
        assertEquals("Jazz FM", ((TextView) main.findViewById(R.id.main_title)).getText().toString());
        assertEquals("Change station", ((ListView) main.findViewById(R.id.main_page_list)).getAdapter().getItem(0));
    }

    @Test
    public void aPickedStationsAdSetupIsLoadedAndItsInterstitialShown() throws Exception {
        // Only Jazz FM's profile gets an ad setup, one interstitial type with one provider, so
        // picking Jazz must load it.
        station.write("jazz.json", "{\"display_station_name\":\"Jazz FM\",\"ad_master_url\":\"${base}/ads.json\",\"interstitial_poll\":60}")
                .write("ads.json", "{\"ad_types\":[{\"name\":\"interstitial\",\"providers\":[{\"name\":\"google\",\"params\":{}}]}]}");
        pick(startPicker(), 1);

        Application app = RuntimeEnvironment.getApplication();
        List<String> started = new ArrayList<>();
        // Activities started during the switch are queued on the application, so each poll drains
        // that queue into started until the interstitial activity appears; MainActivity must be
        // among them.
        TestStation.waitFor(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(next.getComponent().getClassName());
            }
            return started.contains(DoubleClickAdInterstitialActivity.class.getName());
        });
        assertTrue(started.contains(MainActivity.class.getName()));
        // The loaded setup is read from the injector's AdManager, and its interstitial entry must
        // name the provider written above.
        assertTrue(RoboGuice.getInjector(app).getInstance(AdManager.class).getAdMaster()
                .byName("interstitial").getProviders().get(0).nameIs("google"));
    }

    @Test
    public void laterTheChangeOfStationAnswers600_andPickingTheSameStationAnswers201() {
        MainActivity main = homeOfPicked(0);
        shadowOf((ListView) main.findViewById(R.id.main_page_list)).performItemClick(0);
        Intent change = shadowOf(main).getNextStartedActivityForResult().intent;

        MultistationActivity picker = shownPicker(change);
        ListAdapter stations = list(picker);
        // Opened from a home this way the list holds four entries, the podcast at position 3.
        assertEquals(4, stations.getCount());
        assertEquals("Talk Pod", name(stations, 3));
        pick(picker, 0);
        TestStation.waitFor(picker::isFinishing);
        // Position 0 is the station picked at first start, so the picker answers RESULT_BACK.
        assertEquals(ActivityResults.RESULT_BACK, shadowOf(picker).getResultCode());

        // The same change intent opens a fresh picker; picking Jazz FM gives 600, and handing that
        // result to main makes it load Jazz FM's home.
        picker = shownPicker(change);
        pick(picker, 1);
        TestStation.waitFor(picker::isFinishing);
        assertEquals(600, shadowOf(picker).getResultCode());
        shadowOf(main).receiveResult(change, 600, shadowOf(picker).getResultIntent());
        TextView title = main.findViewById(R.id.main_title);
        TestStation.waitFor(() -> title.getText().toString().equals("Jazz FM"));
    }

    @Test
    public void aPodcastOfTheGroupOpensItsEpisodes() {
        startPicker();
        // The first-start picker is left open; a second one from a plain intent, without is_first,
        // shows the full list where position 3 is the podcast.
        MultistationActivity picker = shownPicker(new Intent(RuntimeEnvironment.getApplication(), MultistationActivity.class));
        pick(picker, 3);
        TestStation.waitFor(picker::isFinishing);
        Intent episodes = shadowOf(picker).getNextStartedActivity();
        // A podcast entry names no profile, so picking it opens its episodes at the entry's
        // podcast_next_screen_url.
        assertEquals(PodcastEpisodeActivity.class.getName(), episodes.getComponent().getClassName());
        assertEquals(station.server.getBase() + "/talk.json", episodes.getStringExtra("SHARED_NEXT_SCREEN_URL"));
    }

    @Test
    public void aStationThatCanNotBeLoadedIsTold_andTheListCanBeUsedAgain() {
        // Without jazz.json Jazz FM's profile fetch fails: the picker shows a connection-error
        // toast, closes its progress dialog and stays open for another pick.
        new File(station.folder, "jazz.json").delete();
        MultistationActivity picker = startPicker();
        pick(picker, 1);
        TestStation.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(picker.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void eachTabShowsTheListItsNameStandsFor_andAGenreRowOpensItsStations() throws Exception {
        // Tabs Genre, cities and Shows show that a tab's content follows its name, not its
        // position; labels are upper-cased, so "cities" reads CITIES.
        group(station, "[\"Genre\",\"cities\",\"Shows\"]");
        MultistationActivity picker = startPicker();
        RadioButton genre = picker.findViewById(R.id.multistation_button_first);
        RadioButton cities = picker.findViewById(R.id.multistation_button_left);
        RadioButton shows = picker.findViewById(R.id.multistation_button_right);
        assertEquals("CITIES", cities.getText().toString());
        assertEquals("Jazz", name(list(picker), 1));
        cities.performClick();
        assertEquals("Springfield", name(list(picker), 0));
        shows.performClick();
        assertEquals("Rock FM", name(list(picker), 0));

        genre.performClick();
        ListView rows = picker.findViewById(R.id.multistation_listview);
        TestStation.waitFor(() -> rows.getChildCount() == 2 && rows.getAdapter().getItem(0).equals("Rock"));
        // Jazz's genre row opens a selection screen for a result with the genre's name and the one
        // station of that genre.
        rows.getChildAt(1).performClick();
        Intent select = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals("Jazz", select.getStringExtra("name"));
        SelectMultistationParameters parameters = (SelectMultistationParameters) select.getSerializableExtra("SelectMultistationParameters");
        assertEquals(1, parameters.getItems().size());

        SelectStationActivity selectScreen = Robolectric.buildActivity(SelectStationActivity.class, select).setup().get();
        ListView choices = selectScreen.findViewById(R.id.select_station_listview);
        TestStation.waitFor(() -> choices.getChildCount() == 1);
        shadowOf(choices).performItemClick(0);
        assertEquals(ActivityResults.RESULT_SELECTED, shadowOf(selectScreen).getResultCode());
        // RESULT_SELECTED with the chosen station is handed back to the picker, which then starts
        // Jazz FM's home.
        shadowOf(picker).receiveResult(select, ActivityResults.RESULT_SELECTED, shadowOf(selectScreen).getResultIntent());
        assertEquals("Jazz FM", ((TextView) homeAfter(picker).findViewById(R.id.main_title)).getText().toString());
    }

    @Test
    public void nearMeListsTheStationsServedForTheDevicesPosition_andDropsAnAnswerThatComesAfterAnotherTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and a last known GPS position beside Rock FM's coordinates make the
        // near-me tab query the server with lat=39.78.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.78);
        here.setLongitude(-89.65);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MultistationActivity picker = startPicker();
        RadioButton stations = picker.findViewById(R.id.multistation_button_first);
        RadioButton near = picker.findViewById(R.id.multistation_button_right);

        // The handler is wrapped so the first near-me request waits until answer is released;
        // setHandler's return value, kept in service, gets every request, and the list exists
        // because the lambda can't name a value its own call returns.
        CountDownLatch answer = new CountDownLatch(1);
        List<Function<StationServer.Request, StationServer.Response>> service = new ArrayList<>();
        service.add(station.server.setHandler("/stations.json", request -> {
            // Only a request with a query, made while exactly one near-me request has been
            // received, waits; the second near-me request goes straight through.
            if (request.query != null && nearRequests() == 1) {
                await(answer);
            }
            return service.get(0).apply(request);
        }));
        near.performClick();
        // Near me first shows a dialog whose positive button lets the location request go out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestStation.waitFor(() -> nearRequests() == 1);
        // The near answer comes after the user went back to the first tab.
        stations.performClick();
        answer.countDown();
        // Half a second of wall time lets the late answer arrive; the first tab must still list
        // its two stations.
        long settled = System.currentTimeMillis() + 500;
        TestStation.waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(2, list(picker).getCount());

        near.performClick();
        // Choosing near me again empties the list at once, then the unheld second request fills it
        // with Rock FM alone.
        assertEquals(0, list(picker).getCount());
        TestStation.waitFor(() -> list(picker).getCount() == 1);
        assertEquals("Rock FM", name(list(picker), 0));
        assertTrue(near.isChecked());
    }

    @Test
    public void aGroupThatCanNotBeLoadedIsTold_andTheClosedPickerStopsItsIndicator() throws Exception {
        // With stations.json gone main still finishes into the picker, whose load fails into an
        // alert; confirming it closes the picker.
        new File(station.folder, "stations.json").delete();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TestStation.waitFor(main::isFinishing);
        ActivityController<MultistationActivity> picker = Robolectric.buildActivity(MultistationActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        TestStation.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.get().isFinishing());
        // After the picker is destroyed, its private indicator fields are read by reflection to
        // check that no indicator callback is still queued on the handler.
        picker.pause().stop().destroy();

        Field handler = MultistationActivity.class.getDeclaredField("activityIndicatorHandler");
        Field indicator = MultistationActivity.class.getDeclaredField("activityIndicatorRunnable");
        handler.setAccessible(true);
        indicator.setAccessible(true);
        assertFalse(((Handler) handler.get(picker.get())).hasCallbacks((Runnable) indicator.get(picker.get())));
    }

    /**
     * Wraps the interrupt in an unchecked exception because this runs inside the server handler, a
     * Function that can't throw checked exceptions.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Counts received requests whose query has lat=39.78, the latitude the near-me test sets, so
     * only location requests count.
     */
    private int nearRequests() {
        int count = 0;
        for (StationServer.Request request : station.server.getReceived()) {
            if (request.query != null && request.query.contains("lat=39.78")) {
                count++;
            }
        }
        return count;
    }
}
