/*
 * Keeps a started service alive for now-playing data. SimpleCurrentPlayingManager is started with
 * the station JSON of each start command and stopped on destroy. A local broadcast receiver
 * forwards title, subtitle and image updates to MediaSessionMetadataHelper. Static helpers pass
 * notification updates to NotificationPlayer, and getContext reads the audio context from the
 * injected AudioServiceController.
 */
package com.mirabex.media;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mirabex.media.utils.MediaImageLoader;
import com.mirabex.media.utils.MediaSessionMetadataHelper;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.ui.NotificationPlayer;

import roboguice.RoboGuice;

/**
 * Runs while the radio plays: polls the station's now-playing data and shows it in the media
 * session and the player notification.
 */
public class MediaPlayerService extends Service {

    public static final String UPDATE_MEDIA_SESSION_TEXT_ACTION = "com.mirabex.media.UPDATE_MEDIA_SESSION_TEXT";
    public static final String UPDATE_MEDIA_SESSION_IMAGE_ACTION = "com.mirabex.media.UPDATE_MEDIA_SESSION_IMAGE";
    /** The station's JSON naming get_curr_url and get_curr_poll. */
    public static final String EXTRA_CURRENT_MASTER = "current_master";

    private final MediaSessionMetadataHelper metadataHelper = new MediaSessionMetadataHelper();
    private SimpleCurrentPlayingManager currentPlayingManager;

    /**
     * Only the two actions registered in onCreate arrive here, so anything other than the text
     * action is an image update; both kinds pass the sender's source along.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String source = intent.getStringExtra("media_session_source");
            if (UPDATE_MEDIA_SESSION_TEXT_ACTION.equals(intent.getAction())) {
                metadataHelper.updateMetadata(intent.getStringExtra("media_session_title"),
                        intent.getStringExtra("media_session_subtitle"), source);
            } else {
                metadataHelper.updateMetadataImage(intent.getStringExtra("media_session_image_url"),
                        intent.getStringExtra("media_session_image_md5"), source);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The helper and its image loader are set up before the receiver is registered, so a
        // broadcast never reaches an unready helper.
        metadataHelper.init(this);
        metadataHelper.setImageLoader(new MediaImageLoader(this));
        IntentFilter filter = new IntentFilter(UPDATE_MEDIA_SESSION_TEXT_ACTION);
        filter.addAction(UPDATE_MEDIA_SESSION_IMAGE_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        currentPlayingManager = new SimpleCurrentPlayingManager(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is skipped, leaving the manager as it was.
        if (intent != null) {
            currentPlayingManager.start(intent.getStringExtra(EXTRA_CURRENT_MASTER));
        }
        // The system does not restart the service after killing it; a new start command is needed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Polling stops first and broadcasts next; the helper is released last, so nothing updates
        // it after release.
        currentPlayingManager.stop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        metadataHelper.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    /** The audio context the service plays for; its notification updates carry it. */
    public int getContext() {
        // Looked up through the application injector on every call instead of being held in a
        // field.
        return RoboGuice.getInjector(getApplication()).getInstance(AudioServiceController.class).getRawAudioServiceContext();
    }

    public static void updateNotificationPlayerText(Context context, String text, String id, int kind) {
        NotificationPlayer.updateNotificationText(context, text, id, kind);
    }

    public static void updateNotificationPlayerImage(Context context, String imageUrl, String imageMd5, String id, int kind) {
        NotificationPlayer.updateNotificationImage(context, imageUrl, imageMd5, id, kind);
    }
}
