package com.mirabex.tunekast3.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.mirabex.tunekast3.activities.TrafficActivity;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.models.TrafficItem;
import com.mirabex.tunekast3.models.TrafficMaster;

import org.json.JSONArray;
import org.json.JSONException;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The traffic reports: loads them in the order the user saved, plays them all one after the
 * other, and tells the traffic screen when the playing report changes.
 */
@Singleton
public class TrafficHelper {

    /** Told when the rows must show another playing state. */
    public interface AudioCompleteListener {
        void onNeedUpdate();

        void onAudioStopped(String url, boolean interrupted);
    }

    private static final String SHARED_TRAFFIC_ORDER = "SHARED_TRAFFIC_ORDER";

    private final MirabexHttpUtils mirabexHttpUtils;
    private final Provider<AudioServiceController> audioServiceController;
    private final SharedPreferences preferences;
    /**
     * Copy-on-write lets a listener unregister while the listeners are being told, without a
     * ConcurrentModificationException.
     */
    private final List<AudioCompleteListener> listeners = new CopyOnWriteArrayList<>();

    private TrafficMaster trafficMaster;
    private TrafficActivity.ErrorRunnable errorHandler;
    private boolean trafficScreen;
    /**
     * Each play-all run takes a new number. A run goes on only while playAllRequest still equals
     * requestGenerator.
     */
    private int requestGenerator;
    private int playAllRequest;
    private boolean playAll;
    private TrafficItem currentPlayAllPlaying;
    private Object serviceState;

    @Inject
    public TrafficHelper(Context context, MirabexHttpUtils mirabexHttpUtils, Provider<AudioServiceController> audioServiceController) {
        this.mirabexHttpUtils = mirabexHttpUtils;
        this.audioServiceController = audioServiceController;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Loads the reports at url, then runs onDone on the UI thread; getTrafficMaster() is null when that failed. */
    public void loadTrafficMaster(HandlerWrapper handler, String url, final Runnable onDone) {
        mirabexHttpUtils.getData(url, TrafficMaster.class, handler, new DataCallback<TrafficMaster>() {
            @Override
            public void onReady(TrafficMaster data) {
                trafficMaster = data;
                if (data != null) {
                    applySavedOrder(data.getItems());
                }
                onDone.run();
            }

            @Override
            public void onError(Exception e) {
                trafficMaster = null;
                onDone.run();
            }

            @Override
            public void onTimeout(SocketTimeoutException e) {
                onError(e);
            }
        });
    }

    /** Reports the user moved come in the saved order; new ones follow in the server's order. */
    private void applySavedOrder(List<TrafficItem> items) {
        final List<String> order = new ArrayList<>();
        try {
            // "[]" stands for no saved order, so on the first load every report keeps the server's
            // order.
            JSONArray ids = new JSONArray(preferences.getString(SHARED_TRAFFIC_ORDER, "[]"));
            for (int i = 0; i < ids.length(); i++) {
                order.add(ids.getString(i));
            }
        } catch (JSONException e) {
            // An unreadable saved order is reported. The ids read before the failure are still
            // applied.
            reportError(e, "Saved order unreadable");
        }
        // Saved ["b","a"] with server order a, c, b, d gives b, a, c, d. Unsaved ids all get
        // MAX_VALUE, and List.sort is stable, so they keep the server's order.
        items.sort(Comparator.comparingInt(item -> order.contains(item.getId()) ? order.indexOf(item.getId()) : Integer.MAX_VALUE));
    }

    public TrafficMaster getTrafficMaster() {
        return trafficMaster;
    }

    /** Keeps the reports' present order; onDone (may be null) then runs on the UI thread. */
    public void saveData(HandlerWrapper handler, Runnable onDone) {
        if (trafficMaster != null) {
            JSONArray ids = new JSONArray();
            for (TrafficItem item : trafficMaster.getItems()) {
                ids.put(item.getId());
            }
            // apply writes in the background; the order is in memory at once.
            preferences.edit().putString(SHARED_TRAFFIC_ORDER, ids.toString()).apply();
        }
        if (onDone != null) {
            // onDone is posted even when there is nothing to save.
            handler.post(onDone);
        }
    }

    /** The ad keys of the traffic feed; null when it has none. */
    public AdRequestProperties getAdProperties() {
        return trafficMaster == null ? null : trafficMaster.getAdProperties();
    }

    public void setErrorHandler(TrafficActivity.ErrorRunnable errorHandler) {
        this.errorHandler = errorHandler;
    }

    public void reportError(Throwable t, String message) {
        if (errorHandler != null) {
            errorHandler.onError(t, message);
        }
    }

    public void registerListener(AudioCompleteListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(AudioCompleteListener listener) {
        listeners.remove(listener);
    }

    /** Whether the traffic screen is in front; a report that ends while it is not gives the audio back. */
    public void setTrafficScreen(boolean trafficScreen) {
        this.trafficScreen = trafficScreen;
    }

    /** Makes the play-all run that is going on stop after the report that plays now. */
    public void updateRequestGenerator() {
        requestGenerator++;
    }

    /** What played before the traffic reports (for AudioServiceController.restoreCurrent); null for nothing. */
    public Object getServiceState() {
        return serviceState;
    }

    public void setServiceState(Object serviceState) {
        this.serviceState = serviceState;
    }

    public boolean isPlayAll() {
        return playAll;
    }

    public TrafficItem getCurrentPlayAllPlaying() {
        // null whenever no play-all run is going on, even if an older item is still stored.
        return playAll ? currentPlayAllPlaying : null;
    }

    /** Plays every report from the first; onStarted runs on the UI thread once the first is asked for. */
    public void startPlayAll(HandlerWrapper handler, Runnable onStarted) {
        if (trafficMaster != null && !trafficMaster.getItems().isEmpty()) {
            // The new number makes the callbacks of any older run stop matching.
            playAllRequest = ++requestGenerator;
            playAllItem(trafficMaster.getItems().get(0));
        }
        // onStarted runs even when there is no report to play.
        handler.post(onStarted);
    }

    private void playAllItem(TrafficItem item) {
        currentPlayAllPlaying = item;
        audioServiceController.get().playTraffic(true, item.getId(), item.getAudioUrl());
    }

    /** AudioServiceController: a report began; a single one ends a play-all run. */
    public void onTrafficStarted(boolean playAll) {
        this.playAll = playAll;
        for (AudioCompleteListener listener : listeners) {
            listener.onNeedUpdate();
        }
    }

    /**
     * AudioServiceController: the report at url ended (interrupted: stopped before its end). A
     * play-all run that is still current goes on with the next report.
     */
    public void onTrafficStopped(String url, boolean interrupted) {
        if (!interrupted && playAll && playAllRequest == requestGenerator && trafficMaster != null) {
            // indexOf gives -1 when the report is no longer in the list, so next is 0 and the run
            // ends. After the last report, next equals size and it ends too.
            int next = trafficMaster.getItems().indexOf(currentPlayAllPlaying) + 1;
            if (next > 0 && next < trafficMaster.getItems().size()) {
                playAllItem(trafficMaster.getItems().get(next));
                return;
            }
        }
        // Reached when the run ends, was superseded or interrupted, or a single report stopped.
        playAll = false;
        for (AudioCompleteListener listener : listeners) {
            listener.onAudioStopped(url, interrupted);
        }
        // Only a report that ran to its end gives the audio back, and only while the traffic
        // screen is not in front.
        if (!interrupted && !trafficScreen) {
            audioServiceController.get().restoreCurrent(serviceState);
        }
    }
}
