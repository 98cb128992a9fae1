/*
 * Robolectric tests open each web screen the way the home screen does and check what its WebView
 * loads and how links, closing and timers behave. setUp writes a station profile, the page itself,
 * and a home.json whose first five items each point at page.html under login token category
 * "club", plus a sixth item, Members, that uses native login. tap() builds MainActivity, waits for
 * the six rows, clicks the row whose adapter item equals the title, and returns the intent that
 * click started. open() checks that this intent names the expected class and builds that screen
 * from it. The other helpers reach the activity's WebView shadow to read loads and to fire client
 * callbacks as the WebView would.
 */
package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.TestStation;
import com.mirabex.tunekast3.controllers.AdManager;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.models.AdMaster;
import com.mirabex.tunekast3.parsers.AdMasterParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Set;

import roboguice.RoboGuice;

/**
 * The web screens as the home screen opens them, with the page the station stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * The banner entry lists an "other" provider before "google". The tests expect the google
     * banner_id and targeting, with "shows=a,b" turned into the list [a, b]. The interstitial
     * entry is set but not checked here.
     */
    static final String ADS = "{\"ad_types\":["
            + "{\"name\":\"banner\",\"providers\":[{\"name\":\"other\"},{\"name\":\"google\",\"params\":"
            + "{\"banner_id\":\"/1/station/banner\",\"target_params\":\"genre=rock&shows=a,b\"}}]},"
            + "{\"name\":\"interstitial\",\"providers\":[{\"name\":\"google\",\"params\":"
            + "{\"interstitial_id\":\"/1/station/interstitial\",\"interstitial_sizes\":\"320x480,bad,768x1024\","
            + "\"target_params\":\"genre=rock\"}}]}]}";

    private TestStation station;
    private String page;

    @Before
    public void setUp() throws Exception {
        // Each write returns the station, and ${base} becomes its address, so each item's URL
        // equals page below.
        station = new TestStation()
                .write("profile.json", "{\"display_station_name\":\"Test FM\",\"home_page_url\":\"${base}/home.json\","
                        + "\"stream_url\":\"${base}/stream.mp3\",\"wo_sync_state\":1,\"wo_sync_timeout\":3}")
                .write("home.json", "{\"ad_parameters\":\"page=home\",\"ad_poll\":30,\"items\":["
                        + item("web_content") + "," + item("web_controls") + "," + item("web_info") + ","
                        + item("web_content_timer") + "," + item("full_screen_web") + ","
                        + "{\"layout_title\":\"Members\",\"layout_content_type\":\"opt_out_confirmation\","
                        + "\"login_type\":\"native\",\"login_check_token\":\"club\"}]}")
                .write("page.html", "<html><body><a href=\"tel:123\">Call</a></body></html>");
        page = station.server.getBase() + "/page.html";
    }

    private static String item(String type) {
        // layout_title equals the type, so tap(type) finds the row. layout_nxt_scrn_title gives
        // titles such as "Page of web_content".
        return "{\"layout_title\":\"" + type + "\",\"layout_content_type\":\"" + type + "\","
                + "\"layout_src_url\":\"${base}/page.html\",\"layout_nxt_scrn_title\":\"Page of " + type + "\","
                + "\"login_check_token\":\"club\"}";
    }

    @After
    public void tearDown() {
        station.stop();
    }

    /** Opens the home screen, taps the row of title and answers what that starts. */
    private static Intent tap(String title) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.findViewById(R.id.main_page_list);
        // The rows come from the home file loaded in the background, so the helper polls until all
        // six are listed.
        TestStation.waitFor(() -> list.getAdapter().getCount() == 6);
        for (int i = 0; i < 6; i++) {
            // A title that matches no row clicks nothing, so getNextStartedActivity returns null
            // and open() fails on getComponent.
            if (title.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the row of type and starts the screen it opens. */
    private <T extends BaseWebActivity> ActivityController<T> open(String type, Class<T> cls) {
        Intent intent = tap(type);
        // Asserting the class before building catches a row routed to the wrong screen.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static ShadowWebView web(BaseWebActivity activity) {
        return shadowOf(activity.webView);
    }

    private static boolean click(BaseWebActivity activity, String url) {
        // Calls the client the way a tapped link would. A result of true means the screen handled
        // the URL itself rather than leaving it to the WebView.
        return web(activity).getWebViewClient().shouldOverrideUrlLoading(activity.webView, url);
    }

    private static String blankPage(BaseWebActivity activity) {
        // The screens load this HTML string with loadData when closing or pausing, and the tests
        // compare it against the last loaded data.
        return activity.getString(R.string.default_html_page);
    }

    @Test
    public void webInfoLoadsThePageAndClosesThroughTheBlankPage() {
        WebInfoActivity activity = open("web_info", WebInfoActivity.class).get();
        assertEquals(page, web(activity).getLastLoadedUrl());

        activity.findViewById(R.id.web_info_close).performClick();
        // Closing loads the blank page first and does not finish until the WebView reports that
        // the page has finished.
        assertEquals(blankPage(activity), web(activity).getLastLoadData().data);
        assertFalse(activity.isFinishing());
        web(activity).getWebViewClient().onPageFinished(activity.webView, "about:blank");
        shadowOf(Looper.getMainLooper()).idle();
        // After onPageFinished and an idle looper, the screen finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webContentShowsItsTitleAndItsCloseWalksBackFirst() {
        WebContentActivity activity = open("web_content", WebContentActivity.class).get();
        assertEquals(page, web(activity).getLastLoadedUrl());
        assertEquals("Page of web_content", ((TextView) activity.findViewById(R.id.header_title_textview)).getText().toString());

        // With history available, header back calls goBack once and loads no blank page, so the
        // screen stays open.
        web(activity).setCanGoBack(true);
        activity.findViewById(R.id.header_back_button).performClick();
        assertEquals(1, web(activity).getGoBackInvocations());
        assertNull(web(activity).getLastLoadData());
    }

    @Test
    public void webContentTakesTheTitleTheLoginScreenSends() {
        // Started directly with content_url and nxt_scrn_title rather than through the home list,
        // the header shows the passed title.
        Intent intent = new Intent().putExtra("content_url", page).putExtra("nxt_scrn_title", "Register");
        WebContentActivity activity = Robolectric.buildActivity(WebContentActivity.class, intent).setup().get();
        assertEquals("Register", ((TextView) activity.findViewById(R.id.header_title_textview)).getText().toString());
    }

    @Test
    public void webContentRequestsItsBannerWithTheStationsAndThePagesTargeting() {
        AdMaster adMaster = new AdMasterParser().parse(ADS);
        // The parsed ads are handed to the injected AdManager before the screen opens, so its
        // banner request uses them.
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(AdManager.class).setAdMaster(adMaster);

        WebContentActivity activity = open("web_content", WebContentActivity.class).get();
        shadowOf(Looper.getMainLooper()).idle();
        View container = activity.findViewById(R.id.ad_banner_container);
        AdManagerAdView banner = (AdManagerAdView) activity.getAdView().getAdView();
        // The banner sits inside ad_banner_container and uses the google banner_id.
        assertEquals(container, banner.getParent());
        assertEquals("/1/station/banner", banner.getAdUnitId());
        Bundle targeting = banner.getLastRequest().getCustomTargeting();
        assertEquals("rock", targeting.getString("genre"));
        assertEquals("[a, b]", targeting.getStringArrayList("shows").toString());
        // "page=home" comes from home.json's ad_parameters and is added to the station's own
        // targeting.
        assertEquals("home", targeting.getString("page"));

        Object first = banner.getLastRequest();
        // home.json's ad_poll is 30, and 30 seconds of looper time produce a new request object.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNotSame(first, banner.getLastRequest());

        banner.getAdListener().onAdFailedToLoad(new LoadAdError(3, "No fill", "test"));
        shadowOf(Looper.getMainLooper()).idle();
        // A failed load hides the container, and a later successful one shows it again.
        assertEquals(View.GONE, container.getVisibility());
        banner.getAdListener().onAdLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, container.getVisibility());
    }

    @Test
    public void timerPageCountsDownAndClosesItself() {
        WebContentTimerActivity activity = open("web_content_timer", WebContentTimerActivity.class).get();
        assertEquals(page, web(activity).getLastLoadedUrl());
        // After 1.1 seconds the timer reads "1" and the screen is still open; by 3.1 seconds it
        // has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("1", ((TextView) activity.findViewById(R.id.wv_timer_timer)).getText().toString());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webControlsShowTheTitleAndWalkTheHistory() {
        WebControlsActivity activity = open("web_controls", WebControlsActivity.class).get();
        assertEquals(page, web(activity).getLastLoadedUrl());
        assertEquals("Page of web_controls", ((TextView) activity.findViewById(R.id.web_controls_title)).getText().toString());

        activity.findViewById(R.id.web_controls_back).performClick();
        // Without history, the back button does not call goBack.
        assertEquals(0, web(activity).getGoBackInvocations());
        web(activity).setCanGoBack(true);
        activity.findViewById(R.id.web_controls_back).performClick();
        assertEquals(1, web(activity).getGoBackInvocations());
    }

    @Test
    public void fullScreenPageLoadsPagesAndPlaysYoutubeLinksEmbedded() {
        FullScreenWebActivity activity = open("full_screen_web", FullScreenWebActivity.class).get();
        assertEquals(page, web(activity).getLastLoadedUrl());

        // A YouTube watch link is not loaded as given. The client returns true and loads HTML
        // embedding the video id from v, here abc123, with autoplay=1.
        assertTrue(click(activity, "https://www.youtube.com/watch?v=abc123"));
        assertTrue(web(activity).getLastLoadData().data.contains("http://www.youtube.com/embed/abc123?autoplay=1"));
        // Other URLs, such as about:blank, load in the WebView.
        assertTrue(click(activity, "about:blank"));
        assertEquals("about:blank", web(activity).getLastLoadedUrl());
    }

    @Test
    public void linksPlayAndPauseTheRadioGoToOtherAppsOrLoadInThePage() {
        // The stream file from profile.json gets one second of media so the radio link can start
        // playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station.server.getBase() + "/stream.mp3"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        WebInfoActivity activity = open("web_info", WebInfoActivity.class).get();
        AudioServiceController audio = activity.audioServiceController;

        assertTrue(click(activity, "mirabex://radio/play"));
        assertTrue(audio.isRadioPlaying());
        assertTrue(click(activity, "mirabex://radio/pause"));
        assertFalse(audio.isRadioPlaying());

        // tel, sms and mailto links start dial, send-to and mailto intents, and the WebView keeps
        // the page it had.
        assertTrue(click(activity, "tel:123"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(click(activity, "sms:123"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(click(activity, "mailto:studio@radio.example"));
        assertEquals("mailto:studio@radio.example", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(page, web(activity).getLastLoadedUrl());

        // A plain web link loads in the same WebView and starts no other activity.
        assertTrue(click(activity, page + "?next"));
        assertEquals(page + "?next", web(activity).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void timerPageOpensWebLinksInTheBrowserAndPhoneLinksInTheDialer() {
        WebContentTimerActivity activity = open("web_content_timer", WebContentTimerActivity.class).get();
        // The timer page, by contrast, sends web links to an ACTION_VIEW intent and keeps showing
        // its page.
        assertTrue(click(activity, page + "?next"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(page + "?next", browser.getDataString());
        assertTrue(click(activity, "tel:123"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(page, web(activity).getLastLoadedUrl());
    }

    @Test
    public void windowOpenGoesToTheBrowserOncePerResume() {
        ActivityController<WebInfoActivity> controller = open("web_info", WebInfoActivity.class);
        WebInfoActivity activity = controller.get();
        // The hit-test result supplies the anchor URL that onCreateWindow reads when the page asks
        // for a new window.
        web(activity).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, page));

        web(activity).getWebChromeClient().onCreateWindow(activity.webView, false, true, null);
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
        // A second new-window request before a pause starts nothing.
        web(activity).getWebChromeClient().onCreateWindow(activity.webView, false, true, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Pausing loads the blank page. After resume, the next new-window request opens the
        // browser again.
        controller.pause();
        assertEquals(blankPage(activity), web(activity).getLastLoadData().data);
        controller.resume();
        web(activity).getWebChromeClient().onCreateWindow(activity.webView, false, true, null);
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void pageLoginTokenIsStoredForItsItemsCategoryAndOpensThatCategorysItems() throws Exception {
        // With no token stored yet, the Members row opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), tap("Members").getComponent().getClassName());
        WebContentActivity activity = open("web_content", WebContentActivity.class).get();
        // The page's JSBridge interface is fetched from the shadow, and its showMessageInNative is
        // called by reflection, as page script would call it. setAccessible lets invoke reach the
        // method whatever the visibility of the bridge class.
        Object bridge = web(activity).getJavascriptInterface("JSBridge");
        Method show = bridge.getClass().getMethod("showMessageInNative", String.class);
        show.setAccessible(true);

        // Text that is not JSON and an empty token store nothing and leave the screen open.
        show.invoke(bridge, "not json");
        show.invoke(bridge, "{\"token\":\"\"}");
        assertFalse(activity.isFinishing());
        // A page of another site that a link led to cannot store one.
        assertTrue(click(activity, "https://elsewhere.example/login"));
        // onPageStarted marks the WebView as showing the other site, and a token sent while it is
        // there is not stored.
        web(activity).getWebViewClient().onPageStarted(activity.webView, "https://elsewhere.example/login", null);
        show.invoke(bridge, "{\"token\":\"club-7\"}");
        assertNull(activity.preferences.getString("stored_login_token_club", null));
        assertFalse(activity.isFinishing());
        // Back on the station's page, the same token is accepted.
        web(activity).getWebViewClient().onPageStarted(activity.webView, page, null);

        show.invoke(bridge, "{\"token\":\"club-7\"}");
        // The token is stored under stored_login_token_ plus the category, and the category is
        // added to the set stored under stored_login_token_.
        assertEquals("club-7", activity.preferences.getString("stored_login_token_club", null));
        Set<String> categories = activity.preferences.getStringSet("stored_login_token_", null);
        assertTrue(categories.contains("club"));
        // The screen returns LOGIN_RESULT_OK and finishes, and Members now opens
        // OptOutConfirmationActivity.
        assertEquals(BaseWebActivity.LOGIN_RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(OptOutConfirmationActivity.class.getName(), tap("Members").getComponent().getClassName());
    }

    @Test
    public void screenThatStartedAutoCloseClosesAfterFiveIdleMinutesOnly() {
        WebInfoActivity activity = open("web_info", WebInfoActivity.class).get();
        activity.autoCloseController.startTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        long now = SystemClock.uptimeMillis();
        // The touch restarts the count. Four minutes after it the screen is still open; six
        // minutes after it the screen has finished.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(activity.isFinishing());
    }
}
