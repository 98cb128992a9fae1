/*
 * Chains the station start through Runnable fields that the owner installs, while the helper
 * itself only keeps state between the steps. selectedStation, set by useSelectedMultiStation, is
 * read later by loadMultiStations and continueLoadSelectedStationProfile, so neither of them may
 * run before a choice has been made. Every collaborator arrives through a setter, and a step whose
 * collaborator or runnable was never set throws a NullPointerException. The last choice is kept in
 * the default shared preferences, which the static getters and restoreOrLoadMultistations read.
 */
package com.mirabex.tunekast3.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.axhive.cache.atlas.AtlasCache;
import com.axhive.cache.atlas.ImageDecoder;
import com.axhive.cache.atlas.ImageLoader;
import com.axhive.logging.LogFactory;
import com.axhive.utils.RunnableWithParams;
import com.mirabex.tunekast3.activities.MultistationActivity;
import com.mirabex.tunekast3.controllers.AdManager;
import com.mirabex.tunekast3.controllers.AdSyncController;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.models.AdMaster;
import com.mirabex.tunekast3.models.MultistationItem;
import com.mirabex.tunekast3.models.MultistationMaster;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.modules.AnalyticsHelper;
import com.mirabex.tunekast3.modules.OmnitureHelper;
import com.mirabex.tunekast3.ui.UiManager;
import com.mirabex.tunekast3.utils.ads.AdIdProviderHelper;
import com.mirabex.tunekast3.utils.ads.InterstitialController;

import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;

/**
 * Loads the station list of a group and, once the user chose a station, its profile: the
 * profile is kept as the last station's, made the current one, its ad setup is loaded, and the
 * main screen is opened.
 * Steps: useSelectedMultiStation, continueStartMultistation (loadMultiStations),
 * continueStartMaster (continueLoadSelectedStationProfile), openMainActivity; a failed load runs
 * onShowErrorMessage instead.
 */
public class StationLoaderHelper {

    /**
     * The two preference keys, the profile's storage name and the station id, are always written
     * together in continueLoadSelectedStationProfile.
     */
    private static final String SHARED_LAST_STATION_PROFILE_KEY = "SHARED_LAST_STATION_PROFILE_KEY";
    private static final String SHARED_LAST_STATION_ID = "SHARED_LAST_STATION_ID";

    public interface LoadImageComplete {
        void onComplete(Object view, String fullFileName);
    }

    private final MultistationActivity activity;
    /**
     * setContext can replace this, and the preference write in continueLoadSelectedStationProfile
     * uses whichever context is current when it runs.
     */
    private Context context;
    /**
     * Set by a successful loadMultiStations or by setStationProfile, and read back through
     * getStationProfile.
     */
    private StationProfile stationProfile;
    private MirabexHttpUtils mirabexHttpUtils;
    private ImageLoader imageLoader;
    private AtlasCache currentMasterAtlasCache;
    private ImageDecoder imageDecoder;
    private Config config;
    private StorageDAO storageDAO;
    private DataManager dataManager;
    private UiManager uiManager;
    private AnalyticsHelper analyticsHelper;
    private OmnitureHelper omnitureHelper;
    private TrafficHelper trafficHelper;
    private TestingHelper testingHelper;
    private InterstitialController interstitialController;
    private AdManager adManager;
    private AdSyncController adSyncController;
    private AdIdProviderHelper adIdProviderHelper;
    /**
     * Runs the file and preference writes; after dispose shuts it down,
     * continueLoadSelectedStationProfile can no longer hand it work.
     */
    private ExecutorService executor;
    /**
     * Its last played id is updated when a profile is applied, so it has to be set before that
     * step runs.
     */
    private MultistationMaster multistationMaster;
    private Runnable continueStartMultistation;
    private Runnable continueStartMaster;
    private RunnableWithParams<Object[]> onSliderMasterLoaded;
    private Runnable openMainActivity;
    private Runnable onShowErrorMessage;
    private LoadImageComplete stationProfileImageLoaded;

    /**
     * Replaced by each new choice; the error log of a profile load still in flight names whichever
     * station is chosen when the failure arrives.
     */
    private MultistationItem selectedStation;

    public StationLoaderHelper(Context context, MultistationActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The storage name of the profile of the station chosen last; null before the first choice. */
    public static String getLastStationProfileKey(Context context) {
        return preferences(context).getString(SHARED_LAST_STATION_PROFILE_KEY, null);
    }

    /** The id of the group's station chosen last; null before the first choice. */
    public static String getLastStationId(Context context) {
        return preferences(context).getString(SHARED_LAST_STATION_ID, null);
    }

    /**
     * Loads the group's station list at url and keeps a copy; when loading fails after a first
     * start the kept copy is used. The list's last played station is the one chosen last.
     */
    public static void restoreOrLoadMultistations(final Activity activity, String url, final boolean isFirst,
                                                  MirabexHttpUtils mirabexHttpUtils, final StorageDAO storageDAO,
                                                  HandlerWrapper handler, final DataCallback<MultistationMaster> callback) {
        // Each outcome of getData reaches callback once: onReady with fresh data or with the
        // stored copy, or onError or onTimeout only when no stored copy can be used.
        mirabexHttpUtils.getData(url, MultistationMaster.class, handler, new DataCallback<MultistationMaster>() {
            @Override
            public void onReady(MultistationMaster data) {
                // A null result is passed on as it is, with no backup and no fallback to the
                // stored copy.
                if (data != null) {
                    storageDAO.backupData(MultistationMaster.class, data);
                    // Fresh server data carries no local choice, so the stored last id is set on
                    // it; e.g. after the user picked station "42", the reloaded list reports "42"
                    // as last played.
                    data.setLastPlayedStationId(getLastStationId(activity));
                }
                callback.onReady(data);
            }

            @Override
            public void onError(Exception e) {
                MultistationMaster stored = restore();
                if (stored != null) {
                    // The stored copy goes through onReady, so it is written back once more and
                    // also gets the last chosen station id.
                    onReady(stored);
                } else {
                    callback.onError(e);
                }
            }

            @Override
            public void onTimeout(SocketTimeoutException e) {
                MultistationMaster stored = restore();
                if (stored != null) {
                    onReady(stored);
                } else {
                    callback.onTimeout(e);
                }
            }

            private MultistationMaster restore() {
                // On a first start any stored list is ignored, so a failure goes straight to
                // callback's error or timeout method.
                return isFirst ? null : storageDAO.restoreData(MultistationMaster.class);
            }
        });
    }

    /** Starts loading the station the user chose. */
    public void useSelectedMultiStation(MultistationItem item) {
        selectedStation = item;
        // Whatever this runnable does decides the next step; if it was never set, this throws.
        continueStartMultistation.run();
    }

    /** Loads the profile of the chosen station. */
    public void loadMultiStations() {
        // A null selectedStation, meaning no choice was made yet, throws here.
        mirabexHttpUtils.getData(selectedStation.getStationProfileUrl(), StationProfile.class, activity.getHandlerWrapper(),
                new DataCallback<StationProfile>() {
                    @Override
                    public void onReady(StationProfile profile) {
                        // A null profile is treated as an error, with a null exception passed to
                        // the log, so onShowErrorMessage runs and continueStartMaster does not.
                        if (profile == null) {
                            onError(null);
                            return;
                        }
                        // Stored before continueStartMaster runs, so the profile is already
                        // available through getStationProfile during that step.
                        stationProfile = profile;
                        continueStartMaster.run();
                    }

                    @Override
                    public void onError(Exception e) {
                        LogFactory.get().e(StationLoaderHelper.class, "Can`t load station " + selectedStation.getStationId(), e);
                        onShowErrorMessage.run();
                    }

                    @Override
                    public void onTimeout(SocketTimeoutException e) {
                        // A timeout takes the same path as any other error.
                        onError(e);
                    }
                });
    }

    /** Keeps profile as the last chosen station's, makes it the current station and opens the main screen. */
    public void continueLoadSelectedStationProfile(final StationProfile profile) {
        // Read now on the caller's thread, so a choice made while the write is queued doesn't
        // change which station this profile is stored for.
        final String stationId = selectedStation.getStationId();
        // A storage name per station, e.g. station "42" gives "StationProfile_42", which
        // StorageDAO writes as StationProfile_42.json; the same name is then saved as the last
        // profile key.
        final String key = "StationProfile_" + stationId;
        executor.execute(() -> {
            storageDAO.backupDataToFilesWithParam(key, profile);
            // commit() writes synchronously on the executor thread and finishes before the model
            // and screen updates are posted.
            preferences(context).edit()
                    .putString(SHARED_LAST_STATION_PROFILE_KEY, key)
                    .putString(SHARED_LAST_STATION_ID, stationId)
                    .commit();
            // Back on the handler thread, the profile is made current on dataManager and its ad
            // setup is requested before the slider callback and openMainActivity run.
            activity.getHandlerWrapper().post(() -> {
                multistationMaster.setLastPlayedStationId(stationId);
                dataManager.setStationProfile(profile);
                loadAdMaster(profile);
                // The slider callback receives a three-element array with the profile first and
                // two null slots.
                onSliderMasterLoaded.setAndRun(new Object[]{profile, null, null});
                openMainActivity.run();
            });
        });
    }

    /**
     * Loads the station's ad setup into the AdManager, then shows its interstitial every
     * interstitial_poll seconds (none when 0).
     */
    private void loadAdMaster(final StationProfile profile) {
        mirabexHttpUtils.getData(profile.getAdMasterUrl(), AdMaster.class, activity.getHandlerWrapper(),
                new DataCallback<AdMaster>() {
                    @Override
                    public void onReady(AdMaster adMaster) {
                        adManager.setAdMaster(adMaster);
                        // Seconds become milliseconds through a long multiply, e.g. 90 gives
                        // 90000; a negative value starts no timer either.
                        if (profile.getInterstitialPoll() > 0) {
                            interstitialController.startPollTimer(profile.getInterstitialPoll() * 1000L);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A failed ad load is only logged, no interstitial timer starts, and the
                        // rest of the start has already gone ahead.
                        LogFactory.get().e(StationLoaderHelper.class, "Can`t load the ad setup of " + profile.getDisplayStationName(), e);
                    }

                    @Override
                    public void onTimeout(SocketTimeoutException e) {
                        onError(e);
                    }
                });
    }

    public StationProfile getStationProfile() {
        return stationProfile;
    }

    /**
     * shutdown still runs the writes that are already queued but accepts no new ones, so
     * continueLoadSelectedStationProfile may not be called after this.
     */
    public void dispose() {
        if (executor != null) {
            executor.shutdown();
        }
    }

    public void setStationProfile(StationProfile stationProfile) {
        this.stationProfile = stationProfile;
    }

    public void setMirabexHttpUtils(MirabexHttpUtils mirabexHttpUtils) {
        this.mirabexHttpUtils = mirabexHttpUtils;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setCurrentMasterAtlasCache(AtlasCache currentMasterAtlasCache) {
        this.currentMasterAtlasCache = currentMasterAtlasCache;
    }

    public void setImageDecoder(ImageDecoder imageDecoder) {
        this.imageDecoder = imageDecoder;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    /**
     * Replaces the constructor's context for the later preference write.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setStorageDAO(StorageDAO storageDAO) {
        this.storageDAO = storageDAO;
    }

    public void setDataManager(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void setUiManager(UiManager uiManager) {
        this.uiManager = uiManager;
    }

    public void setAnalyticsHelper(AnalyticsHelper analyticsHelper) {
        this.analyticsHelper = analyticsHelper;
    }

    public void setOmnitureHelper(OmnitureHelper omnitureHelper) {
        this.omnitureHelper = omnitureHelper;
    }

    public void setTrafficHelper(TrafficHelper trafficHelper) {
        this.trafficHelper = trafficHelper;
    }

    public void setTestingHelper(TestingHelper testingHelper) {
        this.testingHelper = testingHelper;
    }

    public void setInterstitialController(InterstitialController interstitialController) {
        this.interstitialController = interstitialController;
    }

    public void setAdManager(AdManager adManager) {
        this.adManager = adManager;
    }

    public void setAdSyncController(AdSyncController adSyncController) {
        this.adSyncController = adSyncController;
    }

    public void setAdIdProviderHelper(AdIdProviderHelper adIdProviderHelper) {
        this.adIdProviderHelper = adIdProviderHelper;
    }

    /**
     * Must be set before continueLoadSelectedStationProfile runs; dispose shuts down the executor
     * given here.
     */
    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public void setMultistationMaster(MultistationMaster multistationMaster) {
        this.multistationMaster = multistationMaster;
    }

    /**
     * The step that useSelectedMultiStation runs after storing the choice.
     */
    public void setContinueStartMultistation(Runnable continueStartMultistation) {
        this.continueStartMultistation = continueStartMultistation;
    }

    /**
     * The step that runs once the chosen station's profile has loaded.
     */
    public void setContinueStartMaster(Runnable continueStartMaster) {
        this.continueStartMaster = continueStartMaster;
    }

    public void setOnSliderMasterLoaded(RunnableWithParams<Object[]> onSliderMasterLoaded) {
        this.onSliderMasterLoaded = onSliderMasterLoaded;
    }

    public void setOpenMainActivity(Runnable openMainActivity) {
        this.openMainActivity = openMainActivity;
    }

    /**
     * Runs when the chosen station's profile can't be loaded or comes back null.
     */
    public void setOnShowErrorMessage(Runnable onShowErrorMessage) {
        this.onShowErrorMessage = onShowErrorMessage;
    }

    public void setStationProfileImageLoaded(LoadImageComplete stationProfileImageLoaded) {
        this.stationProfileImageLoaded = stationProfileImageLoaded;
    }
}
