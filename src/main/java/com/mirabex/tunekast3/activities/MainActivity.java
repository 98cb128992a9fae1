/*
 * Loads a station and lists the items of its home page, one row per item. The station comes from
 * storage under the key of the station chosen last, or else from the config's "stationUrl"; a
 * profile that names a station list is saved and handed to MultistationActivity instead.
 * showStation stores the profile in dataManager and then fetches its home page, and showPage fills
 * the items list and the adapter in the same order. A tap maps the item's content type through
 * SCREENS to a screen, sending items behind a "native" login through LoginActivity first. The
 * results of the login screen and the station picker come back through onActivityResult, which
 * reopens the remembered item or reloads the station.
 */
package com.mirabex.tunekast3.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.PageMaster;
import com.mirabex.tunekast3.models.PageMasterItem;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.utils.Config;
import com.mirabex.tunekast3.utils.DataCallback;
import com.mirabex.tunekast3.utils.DialogUtils;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.StationLoaderHelper;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The launcher: loads the station the config names and shows its home page, one row an item. A
 * tap opens the screen the item's content type names.
 */
public class MainActivity extends BaseActivity {

    /**
     * Content types of page items and the screens they open.
     */
    private static final HashMap<String, Class<?>> SCREENS = new HashMap<>();
    static {
        // Keys are matched exactly against getLayoutContentType in openItem; a type with no entry
        // here is only logged, and nothing opens.
        SCREENS.put("opt_out_confirmation", OptOutConfirmationActivity.class);
        SCREENS.put("multistation", MultistationActivity.class);
        SCREENS.put("schedule", ScheduleActivity.class);
        SCREENS.put("traffic", TrafficActivity.class);
        SCREENS.put("playlist", PlaylistActivity.class);
        SCREENS.put("web_content", WebContentActivity.class);
        SCREENS.put("web_content_timer", WebContentTimerActivity.class);
        SCREENS.put("web_controls", WebControlsActivity.class);
        SCREENS.put("web_info", WebInfoActivity.class);
        SCREENS.put("full_screen_web", FullScreenWebActivity.class);
        SCREENS.put("media", MediaActivity.class);
        SCREENS.put("library", LibraryActivity.class);
        SCREENS.put("new_audio_recorder", NewAudioRecorderActivity.class);
        SCREENS.put("audio_recorder", AudioRecorderActivity.class);
        SCREENS.put("new_text_station", NewTextStationActivity.class);
        SCREENS.put("text_station", TextStationActivity.class);
        SCREENS.put("opt_out", OptOutActivity.class);
        SCREENS.put("push_topics", OneSignalTagsSetupActivity.class);
        SCREENS.put("delete_account", DeleteAccountActivity.class);
        SCREENS.put("registration", RegistrationActivity.class);
        SCREENS.put("downloads", DownloadsActivity.class);
        SCREENS.put("podcast", PodcastEpisodeActivity.class);
    }

    /**
     * Supplies the "stationUrl" that loadStation fetches when no chosen station is stored.
     */
    @Inject
    private Config config;

    /** The item that waits for the login screen's answer. */
    private PageMasterItem loginItem;

    private TextView titleView;
    /**
     * The click listener takes a row's position as an index into this list, so it must stay in
     * step with the adapter's rows; showPage refills both together.
     */
    private final List<PageMasterItem> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        titleView = findViewById(R.id.main_title);
        ListView list = findViewById(R.id.main_page_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        // Position 2 is the third title added in showPage, which is the title of items.get(2).
        list.setOnItemClickListener((parent, view, position, id) -> openItem(items.get(position)));

        loadStation();
    }

    private void loadStation() {
        // A null key means no station was chosen before, so storage is not read and the profile is
        // fetched from the network.
        String chosenKey = StationLoaderHelper.getLastStationProfileKey(this);
        StationProfile chosen = chosenKey == null ? null
                : (StationProfile) storageDAO.restoreDataFromFilesWithParam(StationProfile.class, chosenKey, false);
        // A stored profile is shown as it is, with no request for the station's profile.
        if (chosen != null) {
            showStation(chosen);
            return;
        }
        // The callback is handed handlerWrapper together with a StationCallback, whose failures
        // show the connection error dialog.
        mirabexHttpUtils.getData(config.getProperty("stationUrl"), StationProfile.class, handlerWrapper,
                new StationCallback<StationProfile>() {
                    @Override
                    public void onReady(StationProfile profile) {
                        // A missing profile is reported through the same dialog as a failed
                        // request.
                        if (profile == null) {
                            onError(null);
                        } else if (profile.getStationListUrl() != null) {
                            // A station group: the user chooses the station first.
                            storageDAO.backupDataToFilesWithParam("StationProfile_Master", profile);
                            // The picker is told it is the first run; finish() keeps this screen
                            // off the back stack.
                            startActivity(new Intent(MainActivity.this, MultistationActivity.class).putExtra("is_first", true));
                            finish();
                        } else {
                            showStation(profile);
                        }
                    }
                });
    }

    private void showStation(StationProfile profile) {
        // Stored before the home page loads, because openItem later reads the station's display
        // name from dataManager.
        dataManager.setStationProfile(profile);
        titleView.setText(profile.getDisplayStationName());
        // The home page URL comes from the profile just stored, so it changes when another station
        // is chosen and loadStation runs again.
        mirabexHttpUtils.getData(profile.getHomePageUrl(), PageMaster.class, handlerWrapper,
                new StationCallback<PageMaster>() {
                    @Override
                    public void onReady(PageMaster page) {
                        if (page == null) {
                            onError(null);
                        } else {
                            showPage(page);
                        }
                    }
                });
    }

    private void showPage(PageMaster page) {
        // The page's ad keys are the banner properties the other screens read.
        preferences.edit().putString("SHARED_PAGE_MASTER_AD_PROPERTIES", page.getJsonData(this)).apply();
        // Cleared first, so a reload after a change of station replaces the rows instead of adding
        // to them.
        items.clear();
        items.addAll(page.getPageItems());
        adapter.clear();
        for (PageMasterItem item : items) {
            adapter.add(item.getLayoutTitle());
        }
    }

    private void openItem(PageMasterItem item) {
        // Items whose content type has no screen cannot be opened; the warning names the type.
        Class<?> screen = SCREENS.get(item.getLayoutContentType());
        if (screen == null) {
            LogFactory.get().w(MainActivity.class, "No screen for " + item.getLayoutContentType());
            return;
        }
        // The intent has no target yet; it is set later by setClass or by
        // MirabexAppUtils.openActivity. The same URL and title go under several keys because
        // different screens read different names.
        Intent intent = new Intent()
                .putExtra("content_url", item.getLayoutSrcUrl())
                .putExtra("nxt_scrn_url", item.getLayoutSrcUrl())
                .putExtra("content_title", item.getLayoutNxtScrnTitle())
                .putExtra("nxt_scrn_title", item.getLayoutNxtScrnTitle())
                .putExtra("SHARED_NEXT_SCREEN_URL", item.getLayoutSrcUrl())
                .putExtra(BaseWebActivity.LOGIN_TOKEN, item.getLoginCheckToken());
        // An item behind the app's own login opens the login screen first, until a token for the
        // item's category (its login_check_token) is stored; the login's result opens the item.
        String token = preferences.getString(BaseWebActivity.LOGIN_SAVE_NAME + item.getLoginCheckToken(), null);
        // Only the "native" login type is checked here; items with any other login type open
        // directly.
        if ("native".equals(item.getLoginType()) && token == null) {
            // Remembered so that onActivityResult can run openItem again for this item when the
            // login screen answers LOGIN_RESULT_OK.
            loginItem = item;
            startActivityForResult(intent.setClass(this, LoginActivity.class)
                    .putExtra("login_title", item.getLoginTitle()), BaseWebActivity.PAGE_MASTER_LOGIN_REQUEST);
            return;
        }
        // The delete screen receives the stored token, which is null for an item with no saved
        // login.
        if (screen == DeleteAccountActivity.class) {
            intent.putExtra(DeleteAccountActivity.DELETE_TOKEN, token);
        } else if (screen == RegistrationActivity.class) {
            intent.putExtra(RegistrationActivity.EXTRA_PATH_TO_CONFIG, "registration.json");
        }
        // The sending screens send to the item's address and name the station; what they store is
        // filed under the id of the group's station chosen last (none for a station of no group).
        String stationId = StationLoaderHelper.getLastStationId(this);
        intent.putExtra(NewTextStationActivity.CONTENT_URL_PARAMETER, item.getLayoutSrcUrl())
                .putExtra(NewTextStationActivity.STATION_NAME_PARAMETER, dataManager.getStationProfile().getDisplayStationName())
                .putExtra(NewAudioRecorderActivity.UPLOAD_MESSAGE_URL, item.getLayoutSrcUrl())
                .putExtra(MediaActivity.IMAGE_UPLOAD_URL, item.getLayoutSrcUrl())
                .putExtra(MediaActivity.VIDEO_UPLOAD_URL, item.getLayoutSrcUrl())
                .putExtra(SendActivity.IMAGE_UPLOAD_URL, item.getLayoutSrcUrl())
                .putExtra(SendActivity.VIDEO_UPLOAD_URL, item.getLayoutSrcUrl())
                .putExtra(MediaActivity.STATION_ID, stationId)
                .putExtra(NewAudioRecorderActivity.STATION_ID, stationId)
                .putExtra(SendActivity.STATION_ID, stationId);
        // The picker is opened for a result so that a change of station can reload this screen.
        if (screen == MultistationActivity.class) {
            startActivityForResult(intent.setClass(this, screen), MultistationActivity.ActivityResults.REQUEST);
            return;
        }
        MirabexAppUtils.openActivity(this, screen, intent);
    }

    /**
     * The station picker answers 600 when another station was chosen, 201 when nothing changed;
     * the login screen answers LOGIN_RESULT_OK for an item behind the login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 600 reloads; any other answer from the picker, such as 201, leaves the current page
        // as it is.
        if (requestCode == MultistationActivity.ActivityResults.REQUEST && resultCode == 600) {
            loadStation();
        } else if (requestCode == BaseWebActivity.PAGE_MASTER_LOGIN_REQUEST && resultCode == BaseWebActivity.LOGIN_RESULT_OK
                && loginItem != null) {
            openItem(loginItem);
        }
    }

    /**
     * A failed or unreadable answer shows the connection error.
     */
    private abstract class StationCallback<T> implements DataCallback<T> {

        @Override
        public void onError(Exception e) {
            // Every failure shows the same message, and the exception is not used, so a null from
            // onReady is handled as well.
            DialogUtils.showMessageBox(MainActivity.this, getString(R.string.connection_error));
        }

        @Override
        public void onTimeout(SocketTimeoutException e) {
            // A timeout is handled as any other error.
            onError(e);
        }
    }

    /**
     * The save, load and restore hooks of BaseActivity do nothing on this screen.
     */
    @Override
    protected void onSave() {
    }

    @Override
    protected void onLoad() {
    }

    @Override
    protected void onRestore() {
    }
}
