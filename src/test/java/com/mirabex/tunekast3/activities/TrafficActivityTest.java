/*
 * Robolectric tests open TrafficActivity on a TestStation traffic.json with three reports, a, b
 * and c, each with audio at <base>/<id>.wav. setUp registers one-second media with
 * ShadowMediaPlayer for those files and for stream.wav, so playback can prepare and complete. It
 * also takes the AudioServiceController from the RoboGuice injector, and the tests query it after
 * acting on the screen. list() waits for the loaded list, and road() reads a report's first line,
 * skipping the list's first position. The tests cover listing, playing one report, a reorder that
 * survives reopening, play-all stepping through reports and handing back to the radio, and a
 * missing file.
 */
package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.TestStation;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.models.TrafficItem;
import com.mirabex.tunekast3.utils.TrafficHelper;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import roboguice.RoboGuice;

/**
 * The traffic reports the station stand-in serves: listed, played, reordered.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficActivityTest {

    private TestStation station;
    private AudioServiceController audio;

    private static String report(String id, String road) {
        // The ${base} placeholder becomes the station address when the file is written. Every
        // report shares line2 "Slow", road condition 2 and one image.
        return "{\"id\":\"" + id + "\",\"line1\":\"" + road + "\",\"line2\":\"Slow\",\"road_condition\":2,"
                + "\"audio_url\":\"${base}/" + id + ".wav\",\"image_url\":\"${base}/road.png\"}";
    }

    @Before
    public void setUp() throws Exception {
        station = new TestStation().write("traffic.json", "{\"page_title\":\"Traffic\",\"city\":\"Springfield\",\"items\":["
                + report("a", "I-55") + "," + report("b", "Route 66") + "," + report("c", "Monroe Street") + "]}");
        for (String audio : new String[]{"a", "b", "c", "stream"}) {
            // MediaInfo(1000, 0) gives each file a 1000 ms duration and no preparation delay,
            // which is what sets the 1100 ms wait in the play-all test.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station.server.getBase() + "/" + audio + ".wav"),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        audio = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(AudioServiceController.class);
    }

    @After
    public void tearDown() {
        station.stop();
    }

    private ActivityController<TrafficActivity> open(String file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrafficActivity.class)
                .putExtra("nxt_scrn_url", station.server.getBase() + "/" + file);
        return Robolectric.buildActivity(TrafficActivity.class, intent).setup();
    }

    private static DragSortListView list(TrafficActivity activity) {
        ViewGroup layout = activity.findViewById(R.id.traffic_list_layout);
        // The list is added to traffic_list_layout once the file loads. This polls until there is
        // one child holding more than three rows: the three reports and at least one more.
        TestStation.waitFor(() -> layout.getChildCount() == 1 && ((ViewGroup) layout.getChildAt(0)).getChildCount() > 3);
        return (DragSortListView) layout.getChildAt(0);
    }

    private static String road(DragSortListView list, int position) {
        // Positions are offset by one because the list's first position holds no report. For
        // example, road(list, 1) reads position 2, report b.
        return ((TrafficItem) list.getItemAtPosition(position + 1)).getLine1();
    }

    @Test
    public void listsTheServedReports_playsOne_andKeepsANewOrder() {
        ActivityController<TrafficActivity> controller = open("traffic.json");
        TrafficActivity activity = controller.get();
        DragSortListView list = list(activity);
        assertEquals("Springfield", ((TextView) activity.findViewById(R.id.traffic_header_subtitle_textview)).getText().toString());
        assertEquals("Route 66", road(list, 1));

        // An item click at position 2 is report b, Route 66. After idling, that row's pause
        // control is visible.
        shadowOf(list).performItemClick(2);
        assertTrue(audio.isPlayTrafficWithId("b"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.traffic_player_pause).getVisibility());

        activity.findViewById(R.id.header_button_edit).performClick();
        // In edit mode, moveItem(2, 0) moves c to the front, turning a, b, c into c, a, b. The
        // second edit click leaves edit mode.
        list.moveItem(2, 0);
        activity.findViewById(R.id.header_button_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first screen is fully taken down before a second one loads the same file, and that
        // second screen must show c and then a, as saved.
        controller.pause().stop().destroy();

        DragSortListView reopened = list(open("traffic.json").get());
        assertEquals("Monroe Street", road(reopened, 0));
        assertEquals("I-55", road(reopened, 1));
    }

    @Test
    public void playAllPlaysEachReportInTurn_andLeavingPlaysTheRadioAgain() {
        // A profile with a stream URL lets playRadio start before the screen opens, so leaving can
        // be checked for a return to the radio.
        StationProfile profile = new StationProfile();
        profile.setStreamUrl(station.server.getBase() + "/stream.wav");
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(DataManager.class).setStationProfile(profile);
        audio.playRadio();
        ActivityController<TrafficActivity> controller = open("traffic.json");
        DragSortListView list = list(controller.get());
        TrafficHelper helper = audio.getTrafficHelper();

        list.findViewById(R.id.traffic_play_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a", helper.getCurrentPlayAllPlaying().getId());
        assertEquals(controller.get().getString(R.string.traffic_stop_play_all_label),
                ((TextView) list.findViewById(R.id.traffic_play_all)).getText().toString());
        // 1100 ms passes the 1000 ms length of a, so play-all has moved on to b.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(audio.isPlayTrafficWithId("b"));
        assertEquals("b", helper.getCurrentPlayAllPlaying().getId());

        // Finishing and then pausing must stop traffic, resume the radio and clear the helper's
        // service state.
        controller.get().finish();
        controller.pause();
        assertFalse(audio.isPlayTraffic());
        assertTrue(audio.isRadio());
        assertTrue(audio.isPlaying());
        assertNull(helper.getServiceState());
    }

    @Test
    public void anUnavailableServiceIsToldAndTheScreenCloses() {
        // missing.json was never written, so loading fails and the unavailable dialog appears.
        TrafficActivity activity = open("missing.json").get();
        TestStation.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.traffic_service_unavalable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // without reports there is nothing to edit
        activity.findViewById(R.id.header_button_edit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the dialog closes the screen.
        assertTrue(activity.isFinishing());
    }
}
