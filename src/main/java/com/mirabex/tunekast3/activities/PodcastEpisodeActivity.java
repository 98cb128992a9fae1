/*
 * Shows one podcast: its picture, name and description, and its episodes loaded page by page.
 * loadEpisodes fetches a page and passes it to PodcastListManager, whose episode list is the same
 * list the adapter shows; requestCounter makes only the newest request update the screen. The
 * first accepted page also fills the header through showPodcast. The adapter asks for the next
 * page when it draws the last row. A search replaces the list with the results, and cancel reloads
 * the first page. A tap packs the episode and podcast data into a serialized DownloadItem for
 * EpisodeActivity.
 */
package com.mirabex.tunekast3.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.axhive.utils.CustomToast;
import com.google.inject.Inject;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.data.PodcastListManager;
import com.mirabex.tunekast3.databinding.PodcastEpisodeActivityBinding;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.models.Episode;
import com.mirabex.tunekast3.models.PodcastEpisode;
import com.mirabex.tunekast3.parsers.DownloadItemParser;
import com.mirabex.tunekast3.parsers.ParserFactory;
import com.mirabex.tunekast3.ui.ShareController;
import com.mirabex.tunekast3.utils.DataCallback;
import com.mirabex.tunekast3.utils.GlideApp;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.calculations.CalculationTypes;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A podcast's page: its picture, name and description and its episodes, page by page, with a
 * search over them and a share menu. A tap on an episode opens it in EpisodeActivity.
 */
public class PodcastEpisodeActivity extends BaseAdActivity {

    /**
     * Provides the DownloadItem parser that openEpisode uses to turn the item into a string extra.
     */
    @Inject
    private ParserFactory parserFactory;

    private PodcastEpisodeActivityBinding binding;
    /**
     * Its episode list is the adapter's backing list, so setPodcastEpisode changes what the
     * adapter shows, and notifyDataSetChanged then redraws it.
     */
    private final PodcastListManager listManager = new PodcastListManager();
    /**
     * Each call to loadEpisodes takes the next number, and a reply is used only if its number is
     * still the latest. For example, if a page request takes 2 and a search then takes 3, the
     * reply for 2 is dropped.
     */
    private final AtomicInteger requestCounter = new AtomicInteger();
    private EpisodeListAdapter listAdapter;
    /**
     * Stays null until a page arrives; search, sharing and openEpisode read the podcast's data
     * from it.
     */
    private PodcastEpisode podcastEpisode;
    private String podcastUrl;
    /**
     * Built from the intent's extras, or taken from the podcast's own description when those are
     * empty; it is also passed on to the episode screen.
     */
    private String description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PodcastEpisodeActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        uiCalculations.calculateAndSetup(R.dimen.p_new_top_bar_height, CalculationTypes.Height, binding.podcastEpisodeHeaderLayout);

        podcastUrl = getIntent().getStringExtra("SHARED_NEXT_SCREEN_URL");
        description = getIntent().getStringExtra("EXTRA_PODCAST_DESCRIPTION");
        String additional = getIntent().getStringExtra("EXTRA_PODCAST_ADDITONAL_DESCRIPTION");
        if (!TextUtils.isEmpty(additional)) {
            // With "A" and "B" the result is "A\nB"; with an empty description it is just "B".
            description = TextUtils.isEmpty(description) ? additional : description + "\n" + additional;
        }
        binding.podcastDescTextview.setText(description);

        listAdapter = new EpisodeListAdapter();
        binding.podcastEpisodeListview.setAdapter(listAdapter);
        binding.podcastEpisodeListview.setOnItemClickListener((parent, view, position, id) -> {
            // Positions beyond the loaded episodes are ignored.
            if (position < listManager.getEpisodeList().size()) {
                openEpisode(listManager.getEpisodeList().get(position));
            }
        });
        binding.headerBackButtonArea.setOnClickListener(v -> finish());
        binding.moreFrame.setOnClickListener(v -> openShareMenu());
        setupSearch();
        loadEpisodes(podcastUrl, true);
    }

    private void setupSearch() {
        binding.podcastSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing hides the search icon and shows the clear button; an empty field reverses
                // both.
                binding.podcastSearchIconLayout.setVisibility(s.length() > 0 ? View.GONE : View.VISIBLE);
                binding.podcastSearchClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                // A width of 0 hides the cancel button while the field is empty.
                binding.podcastSearchCancel.getLayoutParams().width = s.length() > 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
                binding.podcastSearchCancel.requestLayout();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The podcast's search url takes the typed text at its end.
        binding.podcastSearchEdit.setOnEditorActionListener((v, actionId, event) -> {
            // Returning false lets the keyboard handle any other action, and a search with no
            // podcast or no search URL does nothing.
            if (actionId != EditorInfo.IME_ACTION_SEARCH || podcastEpisode == null || TextUtils.isEmpty(podcastEpisode.getSearchUrl())) {
                return false;
            }
            // The text is URL-encoded in UTF-8, so a search URL ending in "q=" plus the text "a b"
            // becomes "q=a+b"; reset replaces the list with the results.
            loadEpisodes(podcastEpisode.getSearchUrl() + URLEncoder.encode(v.getText().toString(), StandardCharsets.UTF_8), true);
            return true;
        });
        binding.podcastSearchClear.setOnClickListener(v -> binding.podcastSearchEdit.getText().clear());
        binding.podcastSearchCancel.setOnClickListener(v -> {
            // The field is cleared and the first page is reloaded; taking a new request number
            // makes any pending search reply stale.
            binding.podcastSearchEdit.getText().clear();
            loadEpisodes(podcastUrl, true);
        });
    }

    /**
     * Loads a page of episodes: reset starts the list with it, else it is appended. Only the
     * newest request updates the screen.
     */
    private void loadEpisodes(String url, final boolean reset) {
        final int requestId = requestCounter.incrementAndGet();
        binding.indicatorImageLayout.setVisibility(View.VISIBLE);
        showIndicator(binding.indicatorImageView);
        mirabexHttpUtils.getPodcastEpisodes(url, handlerWrapper, new DataCallback<PodcastEpisode>() {
            @Override
            public void onReady(PodcastEpisode page) {
                // A stale reply changes nothing, and the indicator is left for the newer request
                // to hide.
                if (requestId != requestCounter.get()) {
                    return;
                }
                hideIndicator(binding.indicatorImageView);
                binding.indicatorImageLayout.setVisibility(View.GONE);
                // A null page stands for a failed, timed out or empty reply; the toast is shown
                // and the loaded list is kept.
                if (page == null) {
                    CustomToast.showToast(PodcastEpisodeActivity.this, R.string.connection_error);
                    return;
                }
                // Only the first accepted page sets the header; later pages and search results
                // leave it as it is.
                if (podcastEpisode == null) {
                    showPodcast(page);
                }
                // reset true starts the list with this page; false appends it and updates the
                // next-page state that the adapter checks.
                listManager.setPodcastEpisode(reset, page);
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e) {
                // Errors and timeouts go through onReady(null), so they pass the same staleness
                // check and show the same toast.
                onReady(null);
            }

            @Override
            public void onTimeout(SocketTimeoutException e) {
                onReady(null);
            }
        });
    }

    private void showPodcast(PodcastEpisode page) {
        podcastEpisode = page;
        binding.podcastNameTextview.setText(page.getPodcastName());
        if (TextUtils.isEmpty(description)) {
            description = page.getPodcastDescription();
            binding.podcastDescTextview.setText(description);
        }
        // The frame and the image use the same corner radius, so the picture's corners match its
        // frame.
        float radius = uiCalculations.dimen(R.dimen.n_vertical_cell_image_radius);
        binding.podcastEpisodeImageFrameLayout.setRadius(radius);
        binding.podcastEpisodeImageview.setRadius(radius);
        GlideApp.with(binding.podcastEpisodeImageview).load(page.getImgUrl()).into(binding.podcastEpisodeImageview);
    }

    private void openEpisode(Episode episode) {
        // The episode is combined with the podcast's name, picture, pre-roll and interstitial
        // data, so the episode screen needs no other source.
        DownloadItem item = new DownloadItem();
        item.setEpisode(episode);
        item.setPodcastId(podcastEpisode.getPodcastId());
        item.setPodcastName(podcastEpisode.getPodcastName());
        item.setPodcastDescription(description);
        item.setPodcastUrl(podcastUrl);
        item.setPodcastImgUrl(podcastEpisode.getImgUrl());
        item.setPodcastImgMd5(podcastEpisode.getImgUrlMd5());
        item.setPodcastImgHeight(podcastEpisode.getImgHeight());
        item.setPodcastImgWidth(podcastEpisode.getImgWidth());
        item.setPodcastPreRollAudioUrl(podcastEpisode.getPreRollAudioUrl());
        item.setPodcastPreRollAudioVideoState(podcastEpisode.getPreRollVideoPreRollAudio());
        item.setPodcastPreRollVideoPeriod(podcastEpisode.getPreRollVideoRestartTimeout());
        item.setAdInterstitialData(podcastEpisode.extractPreRollVideoData());
        // The parser serializes the item with a null second argument, and the result is sent as a
        // string under "DownloadItem".
        Intent intent = new Intent()
                .putExtra("DownloadItem", ((DownloadItemParser) parserFactory.getParser(DownloadItem.class)).serialize(item, null).toString())
                .putExtra("EXTRA_PODCAST_DESCRIPTION", description);
        MirabexAppUtils.openActivity(this, EpisodeActivity.class, intent);
    }

    private void openShareMenu() {
        // Before the first page arrives there is no picture or name to share, so the tap does
        // nothing.
        if (podcastEpisode != null) {
            uiManager.createShareMenu(this, handlerWrapper, binding.episodeShareLayout, 1, null, podcastEpisode.getImgUrl(),
                    dataManager.getStationProfile().getAppSharingUrl(), null,
                    dataManager.getStationProfile().getDisplayStationName(), podcastEpisode.getPodcastName(), null);
        }
    }

    @Override
    public void onBackPressed() {
        // uiManager gets back presses first; the screen closes only when it reports that it did
        // not handle the press.
        if (!uiManager.handleBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the ShareController at the bottom of the screen, if there is
        // one.
        ShareController shareController = (ShareController) uiManager.playerOfClass(Gravity.BOTTOM, ShareController.class);
        if (shareController != null) {
            shareController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The share menu is removed before the activity is torn down.
        uiManager.removeShareMenu();
        super.onDestroy();
    }

    /**
     * The episodes loaded so far; showing the last one loads the next page while there is one.
     */
    private class EpisodeListAdapter extends ArrayAdapter<Episode> {

        EpisodeListAdapter() {
            // Given the manager's own list, not a copy, so updates made through listManager reach
            // the adapter.
            super(PodcastEpisodeActivity.this, R.layout.podcast_episode, listManager.getEpisodeList());
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // New rows are inflated once and reused after that; the font and the hidden "more"
                // button are set up only at inflation.
                view = getLayoutInflater().inflate(R.layout.podcast_episode_item, parent, false);
                uiManager.setDefaultFontForView(view);
                view.findViewById(R.id.podcast_episode_item_more).setVisibility(View.INVISIBLE);
            }
            Episode episode = getItem(position);
            TextView title = view.findViewById(R.id.podcast_episode_item_title);
            title.setText(episode.getEpisodeTitle());
            title.setTypeface(uiManager.getCustomFont(1).getTypeface(), Typeface.BOLD);
            ((TextView) view.findViewById(R.id.podcast_episode_item_description)).setText(episode.getEpisodeDescription());
            TextView length = view.findViewById(R.id.podcast_episode_item_length);
            // The duration is a number of seconds. 3725 shows as "1:02:05": 3725/3600 = 1 hour,
            // (3725/60)%60 = 2 minutes, and 3725%60 = 5 seconds. An empty duration hides the
            // field.
            length.setVisibility(episode.getDuration().isEmpty() ? View.GONE : View.VISIBLE);
            if (!episode.getDuration().isEmpty()) {
                int seconds = Integer.parseInt(episode.getDuration());
                length.setText(String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60));
            }
            ((ImageView) view.findViewById(R.id.player_play_image_view)).setColorFilter(uiManager.getThemeColor());
            // Drawing the last row requests the next page unless the manager reports the end of
            // the list. If the row is drawn again before the page arrives, a new request starts
            // and replaces the earlier one.
            if (position == getCount() - 1 && !listManager.isItemsListEnd()) {
                loadEpisodes(listManager.getNextListUrl(), false);
            }
            return view;
        }
    }
}
