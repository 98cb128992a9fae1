/*
 * Runs the player screen for one podcast episode. onCreate parses a DownloadItem from the
 * launching intent's "DownloadItem" extra and swaps in the downloader's stored copy when one
 * exists. It then builds a PodcastPlayer through uiManager and asks the server for the podcast's
 * episode list, which fills a slide-in playlist overlay. Every list request gets a number from
 * requestCounter, and only the newest request's answer touches the UI. The first answer stores
 * podcastEpisode, and later pages are merged into it. Overlay picks and player episode changes go
 * through changeDownloadItem, while downloader, banner-ad and ad-companion listeners keep the
 * player state and the layout sizes current.
 */
package com.mirabex.tunekast3.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.AdManager;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.data.PodcastListManager;
import com.mirabex.tunekast3.models.AdInterstitialData;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.models.Episode;
import com.mirabex.tunekast3.models.PodcastEpisode;
import com.mirabex.tunekast3.parsers.DownloadItemParser;
import com.mirabex.tunekast3.parsers.ParserFactory;
import com.mirabex.tunekast3.ui.NotificationPlayer;
import com.mirabex.tunekast3.ui.PodcastEpisodePlayer;
import com.mirabex.tunekast3.ui.PodcastPlayer;
import com.mirabex.tunekast3.ui.ShareController;
import com.mirabex.tunekast3.ui.controls.NewRadioCurrentPlayingControl;
import com.mirabex.tunekast3.ui.controls.PodcastPlayerPlayButton;
import com.mirabex.tunekast3.utils.DataCallback;
import com.mirabex.tunekast3.utils.GlideApp;
import com.mirabex.tunekast3.utils.JSONSharedPreferencesStorage;
import com.mirabex.tunekast3.utils.PodcastDownloader;
import com.mirabex.tunekast3.utils.ads.AdBannerRequestController;
import com.mirabex.tunekast3.utils.ads.AdCompanionController;
import com.mirabex.tunekast3.utils.calculations.CalculationTypes;
import com.mirabex.tunekast3.verticalui.VerticalViewAdapter;
import com.mirabex.tunekast3.views.RoundedFrameLayout;
import com.mirabex.tunekast3.views.RoundedImageView;
import com.axhive.apachehttp.client.config.RequestConfig;
import com.axhive.apachehttp.client.methods.CloseableHttpResponse;
import com.axhive.apachehttp.client.methods.HttpGet;
import com.axhive.apachehttp.impl.client.CloseableHttpClient;
import com.axhive.apachehttp.impl.client.HttpClientBuilder;
import com.axhive.apachehttp.impl.client.LaxRedirectStrategy;
import com.axhive.apachehttp.impl.conn.BasicHttpClientConnectionManager;
import com.axhive.cache.atlas.AtlasCache;
import com.axhive.logging.LogFactory;
import com.axhive.utils.CustomToast;
import com.axhive.utils.RunnableWithParams;
import com.axhive.utils.StringUtils;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.inject.InjectView;

/**
 * Uses uiCalculations, uiManager, podcastDownloader, audioServiceController, handlerWrapper,
 * mirabexHttpUtils, dataManager and preferences from its base classes, and overrides the base
 * class's ad hooks (getAdView, createAdBannerProperties and the two ad runnables) to resize this
 * layout around the banner.
 */
public class EpisodeActivity extends BaseAdActivity {
    public static final String EXTRA_USE_DOWNLOADS = "EXTRA_USE_DOWNLOADS";
    /**
     * Boolean extra read once in onCreate and passed only to uiManager.createPodcastPlayer; it
     * defaults to false when absent.
     */
    public static final String EXTRA_DISABLE_NEXT_PREV_EPISODE = "EXTRA_DISABLE_NEXT_PREV_EPISODE";

    private boolean disableNextPrevEpisode = false;
    /**
     * Returns the cached banner height described at adBannerHeight.
     */
    public int getAdBannerHeight() {
        return adBannerHeight;
    }

    /**
     * Starts as the banner container's layout height in onCreate. It becomes the measured height
     * when an ad arrives and 0 when loading fails.
     */
    private int adBannerHeight;

    /**
     * Companion ad panel, shown by adCompanionWindowListener and hidden by it or by its close
     * button. While visible it also swallows the back key in onBackPressed.
     */
    @InjectView(R.id.ad_companion_layout)
    private RelativeLayout adCompanionLayout;

    @InjectView(R.id.ad_companion_view)
    private ImageView adCompanionView;

    @InjectView(R.id.ad_companion_close_button)
    private ImageView adCompanionCloseButton;

    /**
     * Holds adCompanionWindowListener from onCreate until onDestroy.
     */
    @Inject
    private AdCompanionController adCompanionController;

    @Inject
    private ParserFactory parserFactory;

    /**
     * Created in onCreate before changeDownloadItem runs. In onPause it is handed back to
     * uiManager.removePodcastPlayer once the activity is finishing.
     */
    private PodcastPlayer podcastPlayer;

    /**
     * Its only use here is cancelAll in onPause, which drops pending image work when the screen
     * leaves the foreground.
     */
    @Inject
    @Named("current_master")
    private AtlasCache oneImageAtlasCache;

    @InjectView(R.id.ad_banner_container)
    private RelativeLayout adBannerContainer;
    /**
     * Null until onCreate creates it, so getAdView returns null before that point.
     */
    private AdManager.AdBannerPlace adPlace;

    /**
     * The loading indicator is shown by loadPodcastsEpisodes and hidden only by a callback whose
     * request id is still current.
     */
    @InjectView(R.id.indicator_image_view)
    private ImageView indicatorImageView;

    @InjectView(R.id.indicator_image_layout)
    private View indicatorImageLayout;

    /**
     * Header area passed as the parent in expandTouchAreas, so the back button's tap area is
     * measured against it.
     */
    @InjectView(R.id.episode_header_layout)
    private View buttonArea;

    @InjectView(R.id.header_back_button)
    private ImageView headerBackButton;

    @InjectView(R.id.episode_imageview)
    private RoundedImageView episodeImageView;

    @InjectView(R.id.header_title_textview)
    private TextView titleTextView;

    @InjectView(R.id.episode_playlist_show)
    private ImageView episodePlaylistShow;

    @InjectView(R.id.episode_playlist_overlay_close)
    private ImageView episodePlaylistClose;

    @InjectView(R.id.episode_playlist_overlay_title)
    private TextView episodePlaylistTitle;

    /**
     * Playlist overlay: the show button makes it visible with a slide-in, and the close button, a
     * row tap or a play tap hides it.
     */
    @InjectView(R.id.episode_playlist_overlay_root)
    private RelativeLayout episodePlaylistOverlayRoot;

    @InjectView(R.id.episode_playlist_overlay_list)
    private ListView overlayList;

    @InjectView(R.id.episode_layout)
    private ViewGroup episodeLayout;

    @InjectView(R.id.episode_player_relative_layout)
    private ViewGroup episodePlayerLayout;

    /**
     * Frame around the episode image. setSizeForImage keeps it square.
     */
    @InjectView(R.id.episode_image_frame_layout)
    RoundedFrameLayout frameLayout;

    private PodcastEpisodePlayer podcastEpisodePlayer;

    /**
     * The item this screen shows. It is replaced by onCreate's stored copy, by changeDownloadItem,
     * and by the downloader's item on completion or error. Listeners match other items against it
     * by id.
     */
    private DownloadItem downloadItem;
    /**
     * Null until firstRequestRunnable runs. EpisodeToDownloadItem reads it, so converting an
     * overlay episode needs the first list answer first. Writes happen under the activity's
     * monitor.
     */
    private PodcastEpisode podcastEpisode;
    /**
     * Taken from the first item whose podcast URL is not null and kept after that. Items built by
     * EpisodeToDownloadItem carry the same URL back, so an episode change reloads the same
     * podcast's list.
     */
    private String podcastUrl;
    /**
     * Saved from the first page. It is written back onto podcastEpisode after every later page's
     * copyFrom, so the stored episode keeps the first page's value.
     */
    private String searchUrl;

    private PodcastEpisodeListAdapter listAdapter;
    /**
     * Source of request ids. Each loadPodcastsEpisodes call increments it, and callbacks act only
     * when their id equals its current value. For example, if request 3 is still pending when
     * request 4 starts, request 3's answer sees 4 and is ignored apart from logging.
     */
    private AtomicInteger requestCounter = new AtomicInteger();

    // ad companion parameters
    private String adCompanionClickUrl = null;
    private String adCompanionClickTrackingUrl = null;

    private AdCompanionController.WindowListener adCompanionWindowListener =
            new AdCompanionController.WindowListener() {
        @Override
        public void onOpen(final String url, final String clickUrl, String clickTrackingUrl) {
            try {
                LogFactory.get().i("AdCompanion: updating state - opened");
                adCompanionLayout.setVisibility(View.VISIBLE);
                // an ad without click URLs keeps none of the last one's
                adCompanionClickUrl = null;
                adCompanionClickTrackingUrl = null;
                // The click URL is kept only when there is an image, and the tracking URL only
                // when there is a click URL. With a null url the panel still becomes visible but
                // loads no image.
                if (url != null) {
                    GlideApp.with(adCompanionView)
                            .load(url)
                            .fitCenter()
                            .into(adCompanionView);
                    if (clickUrl != null) {
                        adCompanionClickUrl = clickUrl;
                        if (clickTrackingUrl != null) {
                            adCompanionClickTrackingUrl = clickTrackingUrl;
                        }
                    }
                }
            } catch (Exception e) {
                LogFactory.get().e(
                        "AdCompanion: unable to open and load image: ", e);
            }
        }

        @Override
        public void onClose() {
            try {
                LogFactory.get().i("AdCompanion: updating state - closed");
                adCompanionLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                LogFactory.get().e("AdCompanion: unable to close: ", e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view lookup and injected view use below needs this layout in place.
        this.setContentView(R.layout.episode_activity);
        // Registered before the episode check, so the early finish below still pairs with the
        // unregister in onDestroy.
        adCompanionController.registerWindowListener(adCompanionWindowListener);
        RelativeLayout topBar = findViewById(R.id.header_layout);
        if (topBar != null) {
            // Sets the top bar's height from a dimension resource; nothing is resized when the
            // layout has no such bar.
            uiCalculations.calculateAndSetup(R.dimen.p_new_top_bar_height, CalculationTypes.Height,
                    topBar);
        }
        // Built before changeDownloadItem, because the list request it starts posts runnables that
        // call listAdapter.updateList.
        listAdapter = new PodcastEpisodeListAdapter();

        String downloadItemExtra = getIntent().getStringExtra("DownloadItem");
        DownloadItemParser parser = (DownloadItemParser) parserFactory.getParser(DownloadItem.class);
        // The cast assumes the factory returns a DownloadItemParser for DownloadItem.class. A
        // missing or unparsable extra is caught by the null check below.
        downloadItem = parser.parse(downloadItemExtra);
        disableNextPrevEpisode = getIntent().getBooleanExtra(EXTRA_DISABLE_NEXT_PREV_EPISODE, false);

        if (downloadItem == null || downloadItem.getEpisode() == null) {
            LogFactory.get().e(EpisodeActivity.class, "Start Episode activity, start episode is null -> close activity");
            CustomToast.showToast(this, "Fail to get Episode");
            // Finishing here, not through a posted call, keeps onResume (which reads the episode)
            // from running. The early return skips all setup below, which would otherwise
            // dereference the missing episode.
            finish();
            return;
        }
        // the player shows the episode's download state and progress
        podcastDownloader.registerStatusListener(statusListener);
        podcastDownloader.registerProgressListeer(progressListener);
        //check for episode is loaded
        DownloadItem di = podcastDownloader.findItemInDownloads(downloadItem.getId());
        if (di != null) {
            downloadItem = di;
        }

        adPlace = adBannerRequestController.createPlace("episode_activity", "banner",
                this, getAdBannerContainer());
        adBannerRequestController.createBannerForPlace(adPlace);
        initializeAdBanner();
        // Initial height until an ad callback measures the banner or sets it to 0.
        adBannerHeight = getAdBannerContainer().getLayoutParams().height;

        // The player must exist before changeDownloadItem runs, because setSizeForImage calls
        // podcastPlayer.getView().
        podcastPlayer = uiManager.createPodcastPlayer(this, downloadItem, this.disableNextPrevEpisode);
        changeDownloadItem(downloadItem);
        setupListeners();

        initializeAdCompanionUi();


        // A true "need_pause" extra pauses playback and starts nothing. Otherwise either the last
        // notification podcast is started, or this episode is started when playback is stopped or
        // a different episode is current. When this same episode is already playing, nothing is
        // restarted.
        if (!getIntent().getBooleanExtra("need_pause", false)) {
            boolean playEpisode = getIntent().getBooleanExtra("SHARED_PLAYER_PLAY_EPISODE_AFTER_START", false);
            // Compares ids only. For example, opening id "e1" while "e1" is playing and not
            // stopped gives true, so neither branch below starts anything.
            boolean equalsDownloadItem = downloadItem != null && audioServiceController.getCurrentEpisode() != null && downloadItem.getId().equals(audioServiceController.getCurrentEpisode().getId());
            if (playEpisode) {
                openEpisodeActivityAndStartEpisode();
            } else if (audioServiceController.isEpisodeStopped() || !equalsDownloadItem) {
                LogFactory.get().i("KALABUNGA", "start episodeid = " + downloadItem.getId());
                // Points the notification at this episode, and sets its text and image, before
                // playback starts.
                NotificationPlayer.setCurrentPodcastIdForNotificationPlayer(this, downloadItem.getId());
                String title = NewRadioCurrentPlayingControl.concatTitleAndSubtitle(downloadItem.getEpisode().getEpisodeTitle(), downloadItem.getEpisode().getEpisodeDescription());
                NotificationPlayer.updateNotificationText(this, title, downloadItem.getId(), AudioServiceController.CONTEXT_EPISODE);
                NotificationPlayer.updateNotificationImage(this, downloadItem.getPodcastImgUrl(), downloadItem.getPodcastImgMd5(), downloadItem.getId(), AudioServiceController.CONTEXT_EPISODE);
                PodcastPlayerPlayButton playButton = (PodcastPlayerPlayButton) podcastPlayer.getControl(PodcastPlayer.CONTROL_PLAY);
                // Starting through the play control lets it decide whether a pre-roll audio or
                // video plays first.
                playButton.checkNeedPlayPreRollAudioVideoAndStartEpisode();
            }
        } else {
            audioServiceController.pauseEpisode();
        }
    }

    private void initializeAdCompanionUi() {
        // Clips the panel's content to its outline.
        adCompanionLayout.setClipToOutline(true);
        adCompanionCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the controller about the close and also hides the panel directly, without
                // waiting for onClose.
                adCompanionController.onCloseClick();
                adCompanionLayout.setVisibility(View.GONE);
            }
        });
        adCompanionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // we won't fire click tracking if it's null or empty
                if ((adCompanionClickTrackingUrl != null) && (StringUtils.isNotEmpty(adCompanionClickTrackingUrl))) {
                    /* fire and forget */
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Uses a 20 s connect timeout and a 30 s socket timeout and follows
                            // redirects through LaxRedirectStrategy. The try-with-resources block
                            // closes the response and then the client.
                            try (CloseableHttpClient client = HttpClientBuilder.create()
                                        .setConnectionManager(new BasicHttpClientConnectionManager())
                                        .setDefaultRequestConfig(RequestConfig.custom()
                                                .setSocketTimeout(30000)
                                                .setConnectTimeout(20000)
                                                .setRedirectsEnabled(true)
                                                .build())
                                        .setRedirectStrategy(new LaxRedirectStrategy())
                                        .build();
                                 CloseableHttpResponse httpResponse = client.execute(new HttpGet(adCompanionClickTrackingUrl))) {
                                if (httpResponse.getStatusLine() == null || httpResponse.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
                                    LogFactory.get().e("AdCompanion tracking error: status != 200");
                                }
                            } catch (Exception e) {
                                LogFactory.get().e("AdCompanion tracking error", e);
                            }
                        }
                    }).start();
                }
                // simulate click to default web browser
                if (adCompanionClickUrl != null && StringUtils.isNotEmpty(adCompanionClickUrl)) {
                    // Opens the click URL with ACTION_VIEW, which hands it to whatever app handles
                    // that URL.
                    Intent adCompanionClickIntent = new Intent(Intent.CATEGORY_BROWSABLE, Uri.parse(adCompanionClickUrl));
                    adCompanionClickIntent.setAction(Intent.ACTION_VIEW);
                    startActivity(adCompanionClickIntent);
                }
            }
        });
    }

    protected Runnable getOnReceiveAdRunnable() {
        // Wraps the base class's success runnable and runs it first. The extra steps depend on the
        // banner's real size, so they come after it.
        final Runnable superRunnable = super.getOnReceiveAdRunnable();
        return new Runnable() {
            @Override
            public void run() {
                superRunnable.run();
                // Measuring with UNSPECIFIED gives the banner's natural height. That height is
                // cached before setupPlayerSizes, and it also makes calculateImageSize take its
                // banner branch.
                getAdBannerContainer().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                EpisodeActivity.this.adBannerHeight = getAdBannerContainer().getMeasuredHeight();
                EpisodeActivity.this.podcastPlayer.setupPlayerSizes();
                getAdBannerContainer().setVisibility(View.VISIBLE);
                setSizeForImage(calculateImageSize());
            }
        };
    }

    protected Runnable getOnFailReceiveAdRunnable() {
        // Wraps the base class's failure runnable. It zeroes the cached height and hides the
        // container before the player and image are resized.
        final Runnable superRunnable = super.getOnFailReceiveAdRunnable();
        return new Runnable() {
            @Override
            public void run() {
                superRunnable.run();
                EpisodeActivity.this.adBannerHeight = 0;
                EpisodeActivity.this.podcastPlayer.setupPlayerSizes();
                getAdBannerContainer().setVisibility(View.GONE);
                setSizeForImage(calculateImageSize());
            }
        };
    }

    /**
     * Makes di the current item and redraws the header and image. It always requests the first
     * list page again, so firstRequestRunnable resets podcastEpisode and the playlist for each
     * episode change.
     */
    private void changeDownloadItem(DownloadItem di) {
        downloadItem = di;
        if (podcastUrl == null) {
            podcastUrl = di.getPodcastUrl();
        }

        // Without a podcast URL there is no list to show, so the playlist button is hidden;
        // nothing here makes it visible again.
        if (podcastUrl == null || podcastUrl.isEmpty()) {
            episodePlaylistShow.setVisibility(View.GONE);
        }
        titleTextView.setText(getResources().getText(R.string.podcast_title));
        titleTextView.setTypeface(getUiManager().getDefaultTypeface(), Typeface.NORMAL);
        episodeImageView.setCornersEnabled(true, true, true, true);
        episodeImageView.setRadius(uiCalculations.dimen(R.dimen.n_vertical_cell_image_radius));
        episodeImageView.setClipToOutline(true);
        // podcastUrl may still be null here; the error callback then shows no toast because of its
        // podcastUrl check.
        loadPodcastsEpisodes(podcastUrl, firstRequestRunnable);
        setSizeForImage(calculateImageSize());
        LogFactory.get().i("EpisodeActivity", "podcast image url = " + downloadItem.getEpisode().getImageUrl());
        // Refreshes the notification image with the podcast image of the new item.
        NotificationPlayer.updateNotificationImage(getApplicationContext(), downloadItem.getPodcastImgUrl(),downloadItem.getPodcastImgMd5(), downloadItem.getId(), AudioServiceController.CONTEXT_EPISODE);
    }

    /**
     * Keeps the image frame square: width and height both get size.
     */
    void setSizeForImage(int size) {
        // The cast requires frameLayout to sit in a RelativeLayout. podcastPlayer must already
        // exist, because its view is invalidated afterwards.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        params.width = size;
        params.height = size;
        frameLayout.setLayoutParams(params);
        podcastPlayer.getView().invalidate();
    }

    /**
     * Returns the side length of the square image. The largest value is the screen width minus two
     * margins; it shrinks when the space left below the header, player and optional banner is
     * smaller. Example: screen 1080x1920, margin 16, header 150, player 600, banner 150 and
     * measured: max = 1080-32 = 1048, space = 1920-150-150-600-60 = 960, so 960 is returned.
     * Without a banner the space is 1920-150-600-56 = 1114, so 1048 is returned.
     */
    int calculateImageSize() {
        View imageFrame = findViewById(R.id.episode_image_frame_layout);
        int size = uiCalculations.getScreenWidth() - (int) getResources().getDimension(R.dimen.default_margin)*2;
        int headerH = findViewById(R.id.episode_header_layout).getMeasuredHeight();
        int bannerY = (int) adBannerContainer.getY();
        float playerY = findViewById(R.id.episode_player_container).getY();
        int playerS = findViewById(R.id.episode_player_container).getMeasuredHeight();
        // The banner case subtracts this fixed dimension, not the banner's measured height. The
        // measured height only picks the branch.
        int adHeight = uiCalculations.dimenInPixels(R.dimen.podcast_ad_banner_height);
        float margin = getResources().getDimension(R.dimen.default_margin);
        LogFactory.get().i("EpisodeActivity", "pha headerH = " + headerH + " bannerY = " + bannerY + " bannerH = " + adBannerContainer.getMeasuredHeight() + " playerY = " + podcastPlayer.getView().getY() + " playerS = " + playerS);

        int upS;
        if (adBannerContainer.getMeasuredHeight() > 0) {
            upS = uiCalculations.getScreenHeight() - headerH - adHeight - playerS - (int)(margin*3.75);
        } else {
            upS = uiCalculations.getScreenHeight() - headerH - playerS - (int)(margin*3.5);
        }
        LogFactory.get().i("EpisodeActivity", "pha calcImageSize = " + upS + " max = " + size);
        // When the space is zero or negative the full width is used instead. Heights that are not
        // yet measured read 0, which makes the space large, so the width is used too.
        if (upS < size) {
            LogFactory.get().i("EpisodeActivity", "returned size = " + (upS > 0 ? upS : size));
            return upS > 0 ? upS : size;
        }
        return size;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sized once with current measurements and again after the image setup below.
        setSizeForImage(calculateImageSize());
        String url;
        // Uses the episode's own image and falls back to the podcast image when the episode has
        // none.
        if (downloadItem.getEpisode().getImageUrl() != null && !downloadItem.getEpisode().getImageUrl().isEmpty()) {
            url = downloadItem.getEpisode().getImageUrl();
        } else {
            url = downloadItem.getPodcastImgUrl();
        }
        LogFactory.get().i("EpisodeActivity","start loading image");
        frameLayout.setVisibility(View.VISIBLE);
        GlideApp.with(episodeImageView)
                .load(url)
                .into(episodeImageView);

        float radius = uiCalculations.dimen(R.dimen.n_vertical_cell_image_radius);
        episodeImageView.setRadius(radius);
        episodeImageView.setCornersEnabled(true, true, true, true);
        episodeImageView.setClipToOutline(true);

        frameLayout.setCornersEnabled(true, true, true, true);
        frameLayout.setRadius(radius);
        setSizeForImage(calculateImageSize());
        updateAudio();
        podcastPlayer.registerEpisodeChangedListener(episodeChangedListener);
    }

    /**
     * Maps the downloader's status for the current item onto the player display; queued shows as
     * loading at 0. Nothing happens until the downloader is ready, and statusListener.onReady
     * calls this again at that point.
     */
    public void updateAudio() {
        if (podcastDownloader.isReady()) {
            PodcastDownloader.DownloadStatus status = podcastDownloader.getItemStatus(downloadItem.getId());
            switch (status.state) {
                case PodcastDownloader.STATE_LOADING:
                    podcastPlayer.displayPodcastInLoad(status.progress);
                    break;
                case PodcastDownloader.STATE_NOT_DOWNLOADED:
                    podcastPlayer.displayPodcastNotDownloaded();
                    break;
                case PodcastDownloader.STATE_DOWNLOADED:
                    podcastPlayer.displayPodcastDownloaded();
                    break;
                case PodcastDownloader.STATE_QUEUED:
                    podcastPlayer.displayPodcastInLoad(0);
                    break;
                case 4:
                    podcastPlayer.displayPodcastDownloaded();
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        // Unsubscribes before super.onPause, so episode changes while paused do not touch this
        // screen.
        podcastPlayer.unregisterEpisodeChangedListener(episodeChangedListener);
        super.onPause();
        oneImageAtlasCache.cancelAll();
        if (isFinishing()) {
            uiManager.removePodcastPlayer(podcastPlayer);
        }
    }

    /**
     * While resumed, a player episode change updates the notification and this screen, then starts
     * the new item through the play control's pre-roll check.
     */
    PodcastPlayer.EpisodeChangedListener episodeChangedListener = new PodcastPlayer.EpisodeChangedListener() {
        @Override
        public void onEpisodeChanged(DownloadItem oldItem, DownloadItem newItem) {
            if (podcastPlayer != null) {
                NotificationPlayer.setCurrentPodcastIdForNotificationPlayer(EpisodeActivity.this, newItem.getId());
                String title = NewRadioCurrentPlayingControl.concatTitleAndSubtitle(newItem.getEpisode().getEpisodeTitle(), newItem.getEpisode().getEpisodeDescription());
                NotificationPlayer.updateNotificationText(EpisodeActivity.this, title, newItem.getId(), AudioServiceController.CONTEXT_EPISODE);
                NotificationPlayer.updateNotificationImage(EpisodeActivity.this, newItem.getPodcastImgUrl(), newItem.getPodcastImgMd5(), newItem.getId(), AudioServiceController.CONTEXT_EPISODE);
                changeDownloadItem(newItem);
                PodcastPlayerPlayButton playButton = (PodcastPlayerPlayButton) podcastPlayer.getControl(PodcastPlayer.CONTROL_PLAY);
                playButton.checkNeedPlayPreRollAudioVideoAndStartEpisode();
            }
        }
    };


    private void setupListeners() {
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the share menu before finishing, so the menu does not stay open without
                // this screen.
                uiManager.removeShareMenu();
                finish();
            }
        });
        episodePlaylistShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Made visible before the slide-in starts so the animation is shown.
                episodePlaylistOverlayRoot.setVisibility(View.VISIBLE);
                Animation slideIn = AnimationUtils.loadAnimation(EpisodeActivity.this,R.anim.slide_in);
                episodePlaylistOverlayRoot.startAnimation(slideIn);
            }
        });
        episodePlaylistClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                episodePlaylistOverlayRoot.setVisibility(View.GONE);
                Animation slideOut = AnimationUtils.loadAnimation(EpisodeActivity.this, R.anim.slide_out);
                episodePlaylistOverlayRoot.startAnimation(slideOut);
            }
        });
    }

    /**
     * Runs on every accepted list answer. It reattaches the adapter before the posted runnable
     * fills it.
     */
    private void setupList() {
        overlayList.setScrollingCacheEnabled(false);
        overlayList.setAdapter(listAdapter);
        episodePlaylistTitle.setTypeface(Typeface.DEFAULT_BOLD);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Holds the fetched episodes, the chosen episode, the next page URL and the end-of-list flag
     * that the adapter reads.
     */
    private PodcastListManager listManager = new PodcastListManager();

    /**
     * Row adapter for the overlay. Its rows are read from the ArrayAdapter's own list, which
     * updateList replaces.
     */
    private class PodcastEpisodeListAdapter extends ArrayAdapter<Episode> {
        private List<Episode> episodeList = new ArrayList<Episode>();

        public PodcastEpisodeListAdapter() {
            super(EpisodeActivity.this, R.layout.podcast_episode, new ArrayList<Episode>());
        }

        private String nextListUrl;
        private boolean isItemsListEnd = true;
        private int listeningPosition = 0;

        /**
         * Keeps only the episodes after the chosen one, found with Episode.equals. Example: [A, B,
         * C, D] with B chosen leaves C and D. With no chosen episode, or one not in the list, the
         * adapter ends up empty.
         */
        public void updateList(ArrayList<Episode> episodeList) {
            clear();
            boolean isNext = false;
            for( Episode episode : episodeList ) {
                if(isNext)
                {
                    add(episode);
                }
                else {
                    if(listManager.getChoosenEpisode() != null)
                    if( listManager.getChoosenEpisode().equals(episode)) {
                        isNext = true;
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            int count = super.getCount();
            // Adds one placeholder row while more pages exist. Example: 10 episodes with more to
            // come gives 11 rows, and row 10 is the placeholder.
            return listManager.isItemsListEnd() ? count : count + 1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ListViewHolder holder;

            // Inflates a row only when there is no view to recycle; the holder stored in the tag
            // saves repeated findViewById calls.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.podcast_episode_item, null);
                uiManager.setDefaultFontForView(view);
                holder = new ListViewHolder(view);
                view.setTag(holder);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                VerticalViewAdapter.disableDrawingCaches(view);
            } else {
                holder = (ListViewHolder) view.getTag();
            }
            // The placeholder row is hidden and asks for the next page each time it is drawn. Only
            // the newest of those requests is applied, because of requestCounter.
            if (position == getCount() - 1 && !listManager.isItemsListEnd()) {
                view.setVisibility(View.GONE);
                loadPodcastsEpisodes(listManager.getNextListUrl(), loadNextRequestRunnable);
            }
            else {
                view.setVisibility(View.VISIBLE);

                final Episode item = getItem(position);

                // Empty text fields hide their views. The title and description getters are
                // assumed to return non-null strings.
                if (!item.getEpisodeTitle().isEmpty()) {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(item.getEpisodeTitle());
                    holder.title.setTypeface( getUiManager().getCustomFont(1).getTypeface(), Typeface.BOLD);
                } else {
                    holder.title.setVisibility(View.GONE);
                }
                if (!item.getEpisodeDescription().isEmpty()) {
                    holder.description.setVisibility(View.VISIBLE);
                    holder.description.setText(item.getEpisodeDescription());
                } else {
                    holder.description.setVisibility(View.GONE);
                }
                if (!item.getDuration().isEmpty()) {
                    // The duration is whole seconds in a string. Example: "3725" gives 1 h, 2 min,
                    // 5 s, shown as 1:02:05. A non-numeric value makes parseInt throw
                    // NumberFormatException.
                    int seconds = Integer.parseInt(item.getDuration());

                    int secs = seconds % 60;
                    int mins = (seconds / 60) % 60;
                    int hours = seconds / 3600;
                    holder.songLength.setVisibility(View.VISIBLE);
                    holder.songLength.setText(String.format("%d:%02d:%02d", hours, mins, secs));
                } else {
                    holder.songLength.setVisibility(View.GONE);
                }
                int padding = uiCalculations.dimenInPixels(R.dimen.episode_overlay_playpause_button_padding);
                holder.textLayout.setPadding(padding, 0, 0, 0);
                // A text tap stops playback, closes the overlay, loads the episode into the player
                // and reports the change with the old downloadItem. It then updates this screen
                // directly. Each EpisodeToDownloadItem call builds a new item.
                holder.textLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        podcastPlayer.getAudioController().stopEpisode();
                        episodePlaylistOverlayRoot.setVisibility(View.GONE);
                        podcastPlayer.setPodcast(EpisodeToDownloadItem(item));
                        podcastPlayer.fireEpisodeChanged(downloadItem, EpisodeToDownloadItem(item));
                        changeDownloadItem(EpisodeToDownloadItem(item));
                    }
                });
                //Show PlayButton tint
                holder.more.setVisibility(View.INVISIBLE);

                // Tints the control's play, stop and load images with the theme color.
                int tint = uiManager.getThemeColor();
                ((ImageView)holder.playPauseControl.findViewById(R.id.player_play_image_view)).setColorFilter(tint);
                ((ImageView)holder.playPauseControl.findViewById(R.id.player_stop_image_view)).setColorFilter(tint);
                ((ImageView)holder.playPauseControl.findViewById(R.id.player_load_image_view)).setColorFilter(tint);

                // Same as a text tap but without the direct changeDownloadItem. The screen update
                // is left to whatever listens for the episode change, such as
                // episodeChangedListener while resumed.
                holder.playPauseControl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        podcastPlayer.getAudioController().stopEpisode();
                        episodePlaylistOverlayRoot.setVisibility(View.GONE);
                        podcastPlayer.setPodcast(EpisodeToDownloadItem(item));
                        podcastPlayer.fireEpisodeChanged(downloadItem, EpisodeToDownloadItem(item));
                    }
                });

                holder.playPauseControl.setPadding(padding, padding, padding, padding);
            }


            return view;
        }
    }

    /**
     * Posted after the first page for a podcast arrives. It stores the page, keeps its search URL,
     * makes the page the audio service's only playlist candidate and fills the overlay with
     * episodes after the current one.
     */
    private RunnableWithParams<PodcastEpisode> firstRequestRunnable =
            new RunnableWithParams<PodcastEpisode>() {
                @Override
                public void run() {
                    // Written under the activity's monitor, the same lock loadNextRequestRunnable
                    // takes to update the object.
                    synchronized (EpisodeActivity.this) {
                        podcastEpisode = getParam();
                    }
                    searchUrl = podcastEpisode.getSearchUrl();

                    audioServiceController.clearEpisodesPlaylistCandidate();
                    audioServiceController.addEpisodesPlaylistCandidate(podcastEpisode, podcastEpisode.getName());

                    listManager.setPodcastEpisode(true,getParam());
                    listManager.setChoosenEpisode(downloadItem.getEpisode());
                    listAdapter.updateList(listManager.getEpisodeList());
                }
            };

    /**
     * Posted after a later page arrives. It merges the page into podcastEpisode and rebuilds the
     * overlay. podcastEpisode must already be set by firstRequestRunnable, or copyFrom throws
     * NullPointerException.
     */
    private RunnableWithParams<PodcastEpisode> loadNextRequestRunnable =
            new RunnableWithParams<PodcastEpisode>() {
        @Override
        public void run() {
            synchronized(EpisodeActivity.this) {
                podcastEpisode.copyFrom(getParam());
                podcastEpisode.setSearchUrl(searchUrl);
            }

            // The false flag, set against the true used for the first page, tells the list manager
            // this page continues the list.
            listManager.setPodcastEpisode(false,getParam());
            listManager.setChoosenEpisode(downloadItem.getEpisode());
            listAdapter.updateList(listManager.getEpisodeList());
        }
    };




    /**
     * Shows the indicator and sends the request with a fresh id. onSuccess runs on the handler
     * only when this is still the newest request.
     */
    private void loadPodcastsEpisodes(String url, RunnableWithParams<PodcastEpisode> onSuccess) {
        indicatorImageLayout.setVisibility(View.VISIBLE);
        int requestId = requestCounter.incrementAndGet();
        mirabexHttpUtils.getPodcastEpisodes(url, handlerWrapper, new PodcastEpisodeListItemProviderDataCallback( requestId, onSuccess ) );
    }


    /**
     * Ties a server answer to its request id and success runnable. Stale answers are only logged.
     * Every current answer hides the indicator.
     */
    private class PodcastEpisodeListItemProviderDataCallback implements DataCallback<PodcastEpisode> {
        private RunnableWithParams<PodcastEpisode> onSuccess;
        private int startRequestId;
        public PodcastEpisodeListItemProviderDataCallback( int startRequestId, RunnableWithParams<PodcastEpisode> onSuccess ) {
            this.startRequestId = startRequestId;
            this.onSuccess = onSuccess;
        }

        @Override
        public void onTimeout(SocketTimeoutException e) {
            Log.e("PodcastEpisodeActivity", "getPodcast - timeout exception, url:" + podcastUrl, e);
            if (startRequestId == requestCounter.get()) {
                hideIndicator(indicatorImageView);
                indicatorImageLayout.setVisibility(View.GONE);
                CustomToast.showToast(EpisodeActivity.this, R.string.connection_error);
            }
        }

        @Override
        public void onReady(PodcastEpisode data) {
            // The adapter is set up and the runnable gets its data here, and the data is applied
            // later in the posted run.
            if (startRequestId == requestCounter.get()) {
                setupList();
                hideIndicator(indicatorImageView);
                indicatorImageLayout.setVisibility(View.GONE);
                onSuccess.setParam(data);
                handlerWrapper.post(onSuccess);
            }
        }

        @Override
        public void onError(Exception e) {
            Log.e("PodcastEpisodeActivity", "getPodcast - error, url:" + podcastUrl, e);
            if (startRequestId == requestCounter.get()) {
                hideIndicator(indicatorImageView);
                indicatorImageLayout.setVisibility(View.GONE);
                if (podcastUrl != null && !podcastUrl.isEmpty()) {
                    CustomToast.showToast(EpisodeActivity.this, R.string.connection_error);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (episodeImageView != null) {
            episodeImageView.setImageDrawable(null);
        }
        adCompanionController.unregisterWindowListener(adCompanionWindowListener);
        podcastDownloader.unregisterStatusListener(statusListener);
        podcastDownloader.unregisterProgressListener(progressListener);
        super.onDestroy();
    }

    private void expandTouchAreas() {
        expandTouchArea(buttonArea, headerBackButton);
    }

    @Override
    protected AdBannerRequestController.AdBannerWrapper getAdView() {
        return adPlace != null ? adPlace.getWrapper() : null;
    }

    public ViewGroup getAdBannerContainer() {
        return adBannerContainer;
    }

    /**
     * Banner request settings come from JSON stored in preferences under this key.
     */
    @Override
    protected AdRequestProperties createAdBannerProperties() {
        return (AdRequestProperties) JSONSharedPreferencesStorage.get("SHARED_PAGE_MASTER_AD_PROPERTIES", AdRequestProperties.class, preferences);
    }

    //--------- Share Controller

    public void openShareMenu() {
        ShareController menu = (ShareController) uiManager.playerOfClass(Gravity.BOTTOM, ShareController.class);
        if (menu != null && menu.isOpen()) {
            LogFactory.get().w(EpisodeActivity.class, "Share menu is open!");
        } else {
            RelativeLayout layout = findViewById(R.id.episode_share_layout);
            String trackName = podcastPlayer.getDownloadItem().getTrackName();
            String appSharingUrl = dataManager.getStationProfile().getAppSharingUrl();
            String displayStationName = dataManager.getStationProfile().getDisplayStationName();
            String podcastImgUrl = podcastPlayer.getDownloadItem().getPodcastImgUrl();
            String podcastName = podcastPlayer.getDownloadItem().getPodcastName();
            String episodeTitle = podcastPlayer.getDownloadItem().getEpisode().getEpisodeTitle();
            uiManager.createShareMenu(EpisodeActivity.this, handlerWrapper, layout, 2, trackName, podcastImgUrl, appSharingUrl, null, displayStationName, podcastName, episodeTitle);
        }
    }


    @Override
    public void onBackPressed() {
        // uiManager gets the key first. A visible companion panel blocks the default back action
        // even when uiManager did not handle the key.
        boolean handled = uiManager.handleBackPressed(this);
        boolean isCompanionOpen = adCompanionLayout.getVisibility() == View.VISIBLE;
        if (!handled && !isCompanionOpen) {
            super.onBackPressed();
        }
    }

    @Override
    public void openEpisodeActivityAndStartEpisode() {
        DownloadItem downloadItem = NotificationPlayer.getLastPlayerPodcast(this);
        if (downloadItem != null) {
            podcastPlayer.setPodcast(downloadItem);
            podcastPlayer.setPrerollUrl(downloadItem.getPodcastPreRollAudioUrl());
            podcastPlayer.setPreRollAudioVideoState(downloadItem.getPodcastPreRollAudioVideoState());
            podcastPlayer.setPreRollVideoInterval(downloadItem.getPodcastPreRollVideoPeriod());
            podcastPlayer.setPreRollVideoParameters(downloadItem.getAdInterstitialData());
            PodcastPlayerPlayButton playButton = (PodcastPlayerPlayButton) podcastPlayer.getControl(PodcastPlayer.CONTROL_PLAY);
            playButton.checkNeedPlayPreRollAudioVideoAndStartEpisode();

            NotificationPlayer.setCurrentPodcastIdForNotificationPlayer(this, downloadItem.getId());
            String title = NewRadioCurrentPlayingControl.concatTitleAndSubtitle(downloadItem.getEpisode().getEpisodeTitle(), downloadItem.getEpisode().getEpisodeDescription());
            NotificationPlayer.updateNotificationText(this, title, downloadItem.getId(), AudioServiceController.CONTEXT_EPISODE);
            NotificationPlayer.updateNotificationImage(this, downloadItem.getPodcastImgUrl(), downloadItem.getPodcastImgMd5(), downloadItem.getId(), AudioServiceController.CONTEXT_EPISODE);
        } else {
            audioServiceController.runNextPlay();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareController shareController = (ShareController) uiManager.playerOfClass(Gravity.BOTTOM, ShareController.class);
        if (shareController != null) {
            shareController.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Caches one overlay row's views so that recycled rows skip findViewById.
     */
    private static class ListViewHolder {
        public TextView title;
        public TextView description;
        public TextView songLength;
        public RelativeLayout playPauseControl;
        public ImageView more;
        public LinearLayout textLayout;

        public ListViewHolder(View view) {
            this.title = view.findViewById(R.id.podcast_episode_item_title);
            this.description = view
                    .findViewById(R.id.podcast_episode_item_description);
            this.songLength = view
                    .findViewById(R.id.podcast_episode_item_length);
            this.playPauseControl = view
                    .findViewById(R.id.player_play_button_layout);
            this.more = view
                    .findViewById(R.id.podcast_episode_item_more);
            this.textLayout = view
                    .findViewById(R.id.podcast_episode_text_layout);

        }
    }

    /**
     * Wraps an overlay episode with podcast data from podcastEpisode, which must be set, so the
     * player can play it. A null episode gives an empty item. The description falls back from the
     * podcast's own text to the intent's "EXTRA_PODCAST_DESCRIPTION" and then to "".
     */
    public DownloadItem EpisodeToDownloadItem(Episode episode) {
        DownloadItem item = new DownloadItem();
        if (episode != null) {
            item.setEpisode(episode);
            item.setPodcastImgUrl(podcastEpisode.getImgUrl());
            item.setPodcastId(podcastEpisode.getPodcastId());
            item.setPodcastImgMd5(podcastEpisode.getImgUrlMd5());
            item.setPodcastImgHeight(podcastEpisode.getImgHeight());
            item.setPodcastImgWidth(podcastEpisode.getImgWidth());
            item.setPodcastName(podcastEpisode.getPodcastName());
            AdInterstitialData data = podcastEpisode.extractPreRollVideoData();
            if (data != null) {
                item.setAdInterstitialData(data);
            }
            item.setPodcastPreRollAudioUrl(podcastEpisode.getPreRollAudioUrl());
            item.setPodcastPreRollAudioVideoState(podcastEpisode.getPreRollVideoPreRollAudio());
            item.setPodcastPreRollVideoPeriod(podcastEpisode.getPreRollVideoRestartTimeout());

            String description = podcastEpisode.getPodcastDescription();
            if (TextUtils.isEmpty(description)) {
                description = getIntent().getStringExtra("EXTRA_PODCAST_DESCRIPTION");
                if (TextUtils.isEmpty(description)) description = "";
            }
            item.setPodcastDescription(description);

            if (podcastPlayer != null) {
                // The track name is copied from the item the player currently holds.
                item.setTrackName(podcastPlayer.getDownloadItem().getTrackName());
            }
            item.setPodcastUrl(podcastUrl);

        }
        return item;
    }

    /**
     * Shows download progress only for the current item; ids are compared ignoring case.
     */
    private PodcastDownloader.ProgressListener progressListener = new PodcastDownloader.ProgressListener() {
        @Override
        public void onProgress(DownloadItem item, float progress) {
            if (downloadItem.getId().equalsIgnoreCase(item.getId())) {
                podcastPlayer.displayPodcastInLoad(progress);
            }
        }

        @Override
        public void onUpdated(DownloadItem item, int state) {

        }

    };

    /**
     * Keeps the player display in line with download events for the current item. All other items
     * are ignored.
     */
    private PodcastDownloader.StatusListener statusListener = new PodcastDownloader.StatusListener() {
        @Override
        public void onReady() {
            // Syncs the display once the downloader reports ready, covering the case where
            // updateAudio skipped it earlier.
            updateAudio();
        }

        // On error, the player shows the not-downloaded state and the stored item replaces the
        // current one.
        @Override
        public void onItemError(DownloadItem item, Object error) {
            if (downloadItem.getId().equalsIgnoreCase(item.getId())) {
                downloadItem = item;
                podcastPlayer.displayPodcastNotDownloaded();
                CustomToast.showToast(EpisodeActivity.this, getString(R.string.downloads_load_error));
            }
        }

        @Override
        public void onItemComplete(DownloadItem item) {
            if (downloadItem.getId().equalsIgnoreCase(item.getId())) {
                downloadItem = item;
                podcastPlayer.setPodcast(downloadItem);
                podcastPlayer.displayPodcastDownloaded();
                CustomToast.showToast(EpisodeActivity.this, getString(R.string.downloads_load_complete));
                podcastPlayer.changeEpisodeToPlayersEpisode();
            }
        }

        @Override
        public void onItemCanceled(DownloadItem item) {
            if (downloadItem.getId().equalsIgnoreCase(item.getId())) {
                podcastPlayer.displayPodcastNotDownloaded();
            }
        }

        @Override
        public void onItemAdded(DownloadItem item) {
            if (downloadItem.getId().equalsIgnoreCase(item.getId())) {
                podcastPlayer.displayPodcastInLoad(0);
            }
        }
    };
}
