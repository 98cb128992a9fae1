/*
 * Checks that NotificationPlayer takes episode text only for the podcast id most recently set with
 * setCurrentPodcastIdForNotificationPlayer, while radio text is taken without an id.
 */
package com.mirabex.tunekast3.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.mirabex.tunekast3.controllers.AudioServiceController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationPlayerTest {

    private static String title(Application app) {
        // Reads the first notification held by Robolectric's NotificationManager shadow. If none
        // was posted, get(0) throws.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        return shown.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void episodeTextsCountOnlyForThePodcastSetLast() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationPlayer.setCurrentPodcastIdForNotificationPlayer(app, "monday");
        NotificationPlayer.updateNotificationText(app, "Monday", "monday", AudioServiceController.CONTEXT_EPISODE);
        assertEquals("Monday", title(app));

        NotificationPlayer.updateNotificationText(app, "Sunday", "sunday", AudioServiceController.CONTEXT_EPISODE);
        // The sunday id differs from the current one, so the title stays Monday.
        assertEquals("Monday", title(app));

        NotificationPlayer.updateNotificationText(app, "Blue Morning", null, AudioServiceController.CONTEXT_RADIO);
        // Radio context with a null id still replaces the title.
        assertEquals("Blue Morning", title(app));
    }
}
