/*
 * Checks that a PrerollAudio saved with StorageDAO.backupData comes back from restoreData with
 * each field it was given. The StorageDAO is taken from the RoboGuice injector of the Robolectric
 * application.
 */
package com.mirabex.tunekast3.models;

import static org.junit.Assert.assertEquals;

import com.mirabex.tunekast3.utils.StorageDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class PrerollAudioTest {

    @Test
    public void storesAndRestoresItselfAsJson() {
        PrerollAudio audio = new PrerollAudio();
        audio.setAudioId("7");
        audio.setAudioUrl("http://ads/pre.mp3");
        audio.setAudioInterval(600000L);
        audio.setCompanionBannerClickUrl("http://ads/click");
        audio.setAdServiceName(PrerollAudio.AD_SERVICE_ADWIZZ);
        audio.addTrackingUrl("http://ads/t1");
        audio.addTrackingUrl("http://ads/t2");

        StorageDAO storage = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(StorageDAO.class);
        // Both calls name only PrerollAudio.class, so the restore finds the saved object by that
        // class alone.
        storage.backupData(PrerollAudio.class, audio);
        PrerollAudio restored = storage.restoreData(PrerollAudio.class);

        assertEquals("7", restored.getAudioId());
        assertEquals("http://ads/pre.mp3", restored.getAudioUrl());
        assertEquals(600000L, restored.getAudioInterval());
        assertEquals("http://ads/click", restored.getCompanionBannerClickUrl());
        assertEquals(PrerollAudio.AD_SERVICE_ADWIZZ, restored.getAdServiceName());
        // This is list equality, so the two tracking URLs must also keep the order in which
        // addTrackingUrl added them.
        assertEquals(Arrays.asList("http://ads/t1", "http://ads/t2"), restored.getAudioTrackingUrls());
    }
}
