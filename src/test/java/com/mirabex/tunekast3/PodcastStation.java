/*
 * Fills a temporary station folder for podcast tests. It writes two pages of JSON episodes linked
 * by next_list_url, writes one small audio file per day, makes every media source report a
 * one-minute length, and puts a station profile straight into the app's DataManager. item builds
 * the same episode the JSON describes, with absolute addresses taken from the server's base. get
 * fetches objects from the app's RoboGuice injector, so tests reach the instances the screens use.
 */
package com.mirabex.tunekast3;

import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.models.Episode;
import com.mirabex.tunekast3.parsers.StationProfileParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;

import roboguice.RoboGuice;

/**
 * A test station with a podcast of three episodes on two pages; every audio source plays for a
 * minute.
 */
public class PodcastStation extends TestStation {

    public PodcastStation() throws IOException {
        // The first page holds Monday and Tuesday and names podcast-2.json as its next page, which
        // holds Wednesday: three episodes on two pages.
        write("podcast.json", "{\"name\":\"Talk\",\"podcast_name\":\"Talk\",\"search_url\":\"${base}/search?podcast=podcast&q=\","
                + "\"next_list_url\":\"${base}/podcast-2.json\",\"episodes\":[" + episode("Monday") + "," + episode("Tuesday") + "]}");
        write("podcast-2.json", "{\"name\":\"Talk\",\"podcast_name\":\"Talk\",\"episodes\":[" + episode("Wednesday") + "]}");
        for (String day : new String[]{"Monday", "Tuesday", "Wednesday"}) {
            // Each file's contents are just the day's name; the media-player stub below sets the
            // playback length, not the file.
            write("audio/" + day + ".wav", day);
        }
        // MediaInfo(60000, 0) is a duration of 60000 ms with no preparation delay, for every
        // source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(DataManager.class).setStationProfile(
                new StationProfileParser().parse("{\"display_station_name\":\"Test FM\",\"app_sharing_url\":\"http://app\"}"));
    }

    /**
     * Must stay in step with item(day), which sets the same title, description, duration and audio
     * path.
     */
    private static String episode(String day) {
        return "{\"episode_title\":\"" + day + "\",\"episode_description\":\"About " + day + "\",\"duration\":\"65\","
                + "\"audio_url\":\"${base}/audio/" + day + ".wav\"}";
    }

    /**
     * For example, url("podcast.json") gives the server base followed by "/podcast.json".
     */
    public String url(String path) {
        return server.getBase() + "/" + path;
    }

    /** The item the podcast screen hands to the episode screen. */
    public DownloadItem item(String day) {
        Episode episode = new Episode();
        episode.setEpisodeTitle(day);
        episode.setEpisodeDescription("About " + day);
        episode.setDuration("65");
        episode.setAudioUrl(url("audio/" + day + ".wav"));
        DownloadItem item = new DownloadItem();
        item.setEpisode(episode);
        item.setPodcastName("Talk");
        item.setPodcastUrl(url("podcast.json"));
        return item;
    }

    /**
     * Looks the instance up in the same injector the app's screens use, not a fresh one.
     */
    public static <T> T get(Class<T> cls) {
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(cls);
    }
}
