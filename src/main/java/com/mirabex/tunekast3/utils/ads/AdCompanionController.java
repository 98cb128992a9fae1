package com.mirabex.tunekast3.utils.ads;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mirabex.tunekast3.utils.HandlerWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The companion banner of an audio ad: screens that show it listen here. A screen that starts
 * listening while a companion is open is told at once. Listeners are called on the UI thread.
 */
@Singleton
public class AdCompanionController {

    public interface WindowListener {
        void onOpen(String imageUrl, String clickUrl, String clickTrackingUrl);

        void onClose();
    }

    private final HandlerWrapper handlerWrapper;
    /**
     * Copy-on-write lets a listener unregister while being called, and lets registration from
     * another thread happen without disturbing a running loop.
     */
    private final List<WindowListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The image, click and click-tracking URLs, in that order, or null when no companion is open.
     */
    private volatile String[] openCompanion;

    @Inject
    public AdCompanionController(HandlerWrapper handlerWrapper) {
        this.handlerWrapper = handlerWrapper;
    }

    public void registerWindowListener(final WindowListener listener) {
        listeners.add(listener);
        // Read once, so the check and the posted call see the same three values.
        final String[] companion = openCompanion;
        if (companion != null) {
            handlerWrapper.post(() -> listener.onOpen(companion[0], companion[1], companion[2]));
        }
    }

    public void unregisterWindowListener(WindowListener listener) {
        listeners.remove(listener);
    }

    /** Shows the companion of the ad that starts playing. */
    public void open(final String imageUrl, final String clickUrl, final String clickTrackingUrl) {
        // Set before posting, so a screen that registers meanwhile is told too. An open while one
        // is open replaces it and calls onOpen again, with no onClose in between.
        openCompanion = new String[]{imageUrl, clickUrl, clickTrackingUrl};
        handlerWrapper.post(() -> {
            for (WindowListener listener : listeners) {
                listener.onOpen(imageUrl, clickUrl, clickTrackingUrl);
            }
        });
    }

    /** Hides the companion, when its ad ends. */
    public void close() {
        // A second close, or a close with nothing open, posts nothing.
        if (openCompanion != null) {
            openCompanion = null;
            handlerWrapper.post(() -> {
                for (WindowListener listener : listeners) {
                    listener.onClose();
                }
            });
        }
    }

    /** The user closed the companion: it stays closed on every screen. */
    public void onCloseClick() {
        // Stays closed until the next open.
        close();
    }
}
