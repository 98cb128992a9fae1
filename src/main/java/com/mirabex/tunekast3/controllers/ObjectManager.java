package com.mirabex.tunekast3.controllers;

import android.app.Activity;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.models.AdMaster;
import com.mirabex.tunekast3.models.SliderMaster;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.utils.StorageDAO;

import java.util.Collections;
import java.util.List;

/**
 * The app-wide players; the audio controller is the first.
 */
@Singleton
public class ObjectManager {

    private final AudioServiceController audioServiceController;
    private final DataManager dataManager;

    @Inject
    public ObjectManager(AudioServiceController audioServiceController, DataManager dataManager) {
        this.audioServiceController = audioServiceController;
        this.dataManager = dataManager;
    }

    public List<?> manager() {
        // A one-element list that cannot be changed.
        return Collections.singletonList(audioServiceController);
    }

    /**
     * Sets the audio controller up for the station of profile (its stream), and starts it when
     * autoPlay is set.
     */
    public void prepareAudioServiceController(Activity activity, int mode, boolean autoPlay, StorageDAO storageDAO,
                                              AdMaster adMaster, StationProfile profile, SliderMaster sliderMaster) {
        // Must come before playRadio, which reads the stream url from the station set here.
        dataManager.setStationProfile(profile);
        // If the radio is already playing or loading, playRadio leaves it running, so the new
        // station's stream does not start. With autoPlay off, nothing starts.
        if (autoPlay) {
            audioServiceController.playRadio();
        }
    }
}
