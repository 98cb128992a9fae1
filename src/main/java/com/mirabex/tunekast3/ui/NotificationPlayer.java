/*
 * Keeps one player notification on screen and rebuilds it whenever its text or artwork changes.
 * All state is static and shared: the podcast id set last, the latest text and the latest bitmap.
 * Every rebuild uses both text and image, so one kind of update never drops the other. Images are
 * loaded and decoded on a background thread, and the podcast check is repeated before they are
 * shown.
 */
package com.mirabex.tunekast3.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import com.axhive.cache.atlas.ImageDecoder;
import com.axhive.cache.atlas.ImageLoader;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.models.DownloadItem;

import roboguice.RoboGuice;

/**
 * The player's notification: the text and artwork of what plays. kind is the audio context the
 * update is for (AudioServiceController.CONTEXT_*); episode updates count only for the podcast id
 * set last.
 */
public class NotificationPlayer {

    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "player";

    /**
     * While this is null, no episode-kind update passes isCurrent.
     */
    private static String currentPodcastId;
    private static String text;
    /**
     * show reuses the last text and bitmap together, so a text update keeps the current artwork
     * and an image update keeps the text.
     */
    private static Bitmap image;

    public static synchronized void setCurrentPodcastIdForNotificationPlayer(Context context, String id) {
        currentPodcastId = id;
    }

    /**
     * Non-episode kinds always pass. An episode update passes only with a non-null id equal to
     * currentPodcastId; for example, id "a" while "b" is set is dropped.
     */
    private static boolean isCurrent(String id, int kind) {
        return kind != AudioServiceController.CONTEXT_EPISODE || id != null && id.equals(currentPodcastId);
    }

    public static synchronized void updateNotificationText(Context context, String text, String id, int kind) {
        if (isCurrent(id, kind)) {
            NotificationPlayer.text = text;
            show(context);
        }
    }

    /** Loads the image off the UI thread, then shows it if the update still counts. */
    public static void updateNotificationImage(final Context context, final String imgUrl, final String md5, final String id, final int kind) {
        if (imgUrl == null || !isCurrent(id, kind)) {
            return;
        }
        // The id check is repeated under the class lock because the current podcast may change
        // while the image loads.
        new Thread(() -> {
            ImageLoader.ImageLoaderResult result = RoboGuice.getInjector(context.getApplicationContext()).getInstance(ImageLoader.class).loadImage(imgUrl, null, md5, true);
            // A null load result or a null decode leaves the previous artwork in place.
            Bitmap bitmap = result == null ? null : new ImageDecoder().decode(result.getRawImage(), false, false, Bitmap.Config.ARGB_8888);
            synchronized (NotificationPlayer.class) {
                if (bitmap != null && isCurrent(id, kind)) {
                    image = bitmap;
                    show(context);
                }
            }
        }, "notification-image").start();
    }

    /** The episode in the player if it is the notification's podcast, else null. */
    public static synchronized DownloadItem getLastPlayerPodcast(Context context) {
        DownloadItem item = RoboGuice.getInjector(context.getApplicationContext()).getInstance(AudioServiceController.class).getCurrentEpisode();
        // Null when the service has no current episode or its id differs from the one set last.
        return item != null && item.getId().equals(currentPodcastId) ? item : null;
    }

    private static void show(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Re-creating a channel with an existing id does not add a second one, so it can run
        // before each notify; low importance keeps it quiet.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.notification_player_channel), NotificationManager.IMPORTANCE_LOW));
        // The fixed NOTIFICATION_ID makes each notify replace the previous notification, and
        // setOnlyAlertOnce stops the replacements from alerting again.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_player_icon)
                .setContentTitle(text)
                .setLargeIcon(image)
                .setOnlyAlertOnce(true)
                .build());
    }
}
