/*
 * Gives the app the device's position in two ways: getLastLocation checks a remembered consent
 * preference, may show a consent dialog, then reports the newest last-known fix with a result
 * code, while getCurrentLocationOrWaitLastKnown listens on every enabled provider and settles on
 * the first fix or, after a time-out, the last known one. Both paths share one main-looper
 * Handler, so the callbacks and the time-out run on the UI thread, and consent is kept in the
 * default SharedPreferences under pref_location_service.
 */
package com.mirabex.tunekast3.location;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.preference.PreferenceManager;

import com.axhive.utils.RunnableWithParams;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mirabex.tunekast3.R;

/**
 * The device's position, used only after the user agreed; the answer (pref_location_service)
 * is remembered. Callbacks run on the UI thread, after the call returns.
 */
@Singleton
public class LocationProvider {

    /** What getLastLocation found. */
    public static class RequestResult {
        /**
         * OBTAINED can still come with a null location when no enabled provider has a last fix.
         */
        public static final int OBTAINED = 0;
        public static final int DECLINED = 1;
        public static final int NO_PERMISSION = 2;
        public static final int LOCATION_OFF = 3;

        public int result;
        /** The last known position; null when the device knows none. */
        public LocationPair location;

        RequestResult(int result, LocationPair location) {
            this.result = result;
            this.location = location;
        }
    }

    /**
     * hasPermission reads index 0 and 1 by position, so the order fine, coarse matters to it;
     * either grant is enough.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final long FIX_TIMEOUT_MS = 5000;

    private final Context context;
    private final LocationManager locationManager;
    /**
     * Bound to the main looper, so the posted answers and the FixRequest time-out run on the UI
     * thread, the same thread the location updates are delivered on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Inject
    public LocationProvider(Context context) {
        // The application context is kept, so the singleton holds no reference to an Activity.
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the user with message whether the app may use the position (unless they agreed before
     * and askAgain is false; never when askUser is false), then answers with the last known
     * position. Without the system permission it asks for it and answers NO_PERMISSION.
     */
    public void getLastLocation(final Activity activity, String title, String message, boolean askUser,
                                final RunnableWithParams<RequestResult> callback, boolean askAgain) {
        final String key = context.getString(R.string.pref_location_service);
        // Example: with the preference true and askAgain false the dialog is skipped whatever
        // askUser is; with askAgain true and askUser false the answer is DECLINED without asking.
        if (preferences().getBoolean(key, false) && !askAgain) {
            answerWithLastLocation(activity, callback);
        } else if (!askUser) {
            answer(callback, new RequestResult(RequestResult.DECLINED, null));
        } else {
            // The dialog cannot be cancelled by back or an outside touch, so it closes through one
            // of its two buttons, each of which stores the choice before answering.
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok_button, (dialog, which) -> {
                        preferences().edit().putBoolean(key, true).apply();
                        answerWithLastLocation(activity, callback);
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        preferences().edit().putBoolean(key, false).apply();
                        answer(callback, new RequestResult(RequestResult.DECLINED, null));
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    private void answerWithLastLocation(Activity activity, RunnableWithParams<RequestResult> callback) {
        if (!hasPermission()) {
            // The permission request goes out with request code 0 and the callback gets
            // NO_PERMISSION at once, without waiting for the user's reply to the system dialog; a
            // later call sees any new grant.
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 0);
            answer(callback, new RequestResult(RequestResult.NO_PERMISSION, null));
        } else if (!LocationManagerCompat.isLocationEnabled(locationManager)) {
            answer(callback, new RequestResult(RequestResult.LOCATION_OFF, null));
        } else {
            Location last = lastKnown();
            answer(callback, new RequestResult(RequestResult.OBTAINED, last == null ? null : pair(last)));
        }
    }

    /**
     * Answers with a fresh fix, or after FIX_TIMEOUT_MS with the last known position; with an
     * empty pair (null lat) when there is neither or no permission.
     */
    public void getCurrentLocationOrWaitLastKnown(final RunnableWithParams<LocationPair> callback) {
        // With no enabled provider nothing could deliver a fix, so the empty pair is posted
        // straight away.
        if (!hasPermission() || locationManager.getProviders(true).isEmpty()) {
            answer(callback, new LocationPair(null, null));
            return;
        }
        FixRequest request = new FixRequest(callback);
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 0, 0, request, Looper.getMainLooper());
        }
        // One FixRequest serves as listener for every provider and as the time-out, so the first
        // fix or the 5-second timer, whichever comes first, decides the answer.
        handler.postDelayed(request, FIX_TIMEOUT_MS);
    }

    /** Waits for the first fix; run() is the time-out. */
    private class FixRequest implements LocationListener, Runnable {

        private final RunnableWithParams<LocationPair> callback;
        private boolean done;

        FixRequest(RunnableWithParams<LocationPair> callback) {
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            finish(location);
        }

        @Override
        public void run() {
            finish(lastKnown());
        }

        private void finish(Location location) {
            // done lets only the first arrival through; later fixes or a time-out already queued
            // are dropped.
            if (done) {
                return;
            }
            done = true;
            // Both the listener and the pending time-out are removed, so neither keeps running
            // after the answer.
            locationManager.removeUpdates(this);
            handler.removeCallbacks(this);
            callback.setAndRun(location == null ? new LocationPair(null, null) : pair(location));
        }
    }

    private Location lastKnown() {
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the fix with the greatest time; for example a gps fix at 1000 and a network
            // fix at 2000 gives the network one, and providers without a fix are skipped.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private static LocationPair pair(Location location) {
        return new LocationPair(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
    }

    private <T> void answer(final RunnableWithParams<T> callback, final T result) {
        // Posting instead of calling directly makes the callback run after the caller returns,
        // even when the caller is on the UI thread.
        handler.post(() -> callback.setAndRun(result));
    }
}
