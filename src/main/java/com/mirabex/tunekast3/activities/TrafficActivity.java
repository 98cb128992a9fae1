/*
 * Shows a list of traffic reports loaded from the URL in the intent extra "nxt_scrn_url", with
 * play and stop buttons on each report, a "play all" entry in the list header, drag-to-reorder
 * editing and an ad banner. onCreate wires the header buttons and calls initializeTraffic, which
 * asks TrafficHelper to load the traffic master. On success its callback builds the
 * DragSortListView in initializeListView; on failure it shows a message box that closes the
 * screen. Between onResume and onPause a TrafficHelper listener is registered, and its callbacks
 * post updateList so the play and stop state is redrawn. When the screen finishes, onPause saves
 * the order, stops traffic audio and restores any previous playback state the helper holds.
 */
package com.mirabex.tunekast3.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.AdManager;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.models.TrafficItem;
import com.mirabex.tunekast3.modules.GoogleAnalytics;
import com.mirabex.tunekast3.utils.DialogUtils;
import com.mirabex.tunekast3.utils.TrafficHelper;
import com.mirabex.tunekast3.utils.ads.AdBannerRequestController;
import com.mirabex.tunekast3.utils.calculations.CalculationTypes;
import com.mirabex.tunekast3.verticalui.VerticalViewAdapter;
import com.axhive.cache.atlas.AtlasCache;
import com.axhive.logging.LogFactory;
import com.axhive.utils.CustomToast;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.net.URLEncoder;
import java.util.Random;

import roboguice.inject.InjectView;

/**
 * Uses handlerWrapper, audioServiceController, autoCloseController, uiCalculations, uiManager and
 * adBannerRequestController, which are inherited rather than declared here.
 */
public class TrafficActivity extends BaseAdActivity {

    /**
     * Retry budget stored in each road icon's R.id.left_tries tag by loadImage. With 3, an image
     * that keeps failing is requested 4 times: the first try, then retries that take the budget
     * from 3 to 2, 1 and 0. The next failure finds 0 and stops.
     */
    protected static final int MAX_TRIES_COUNT = 3;
    @InjectView(R.id.traffic_header_title_textview)
    private TextView titleTextView;
    @InjectView(R.id.traffic_header_subtitle_textview)
    private TextView subtitleTextView;
    /**
     * Bound to the same view id as subtitleTextView, so the city text written in
     * initializeListView is shown in the subtitle view.
     */
    @InjectView(R.id.traffic_header_subtitle_textview)
    private TextView cityTextView;
    @InjectView(R.id.indicator_image_layout)
    private View indicatorImageLayout;
    @InjectView(R.id.indicator_image_view)
    private ImageView indicatorImageView;
    @InjectView(R.id.header_back_button)
    private ImageView headerBackButton;
    @InjectView(R.id.header_back_button_area)
    private View buttonArea;
    @InjectView(R.id.header_button_edit)
    private Button editButton;
    @Inject
    private TrafficHelper trafficHelper;
    @InjectView(R.id.traffic_list_layout)
    private RelativeLayout listLayout;
    @InjectView(R.id.ad_banner_container)
    private RelativeLayout adBannerContainer;
    /**
     * Created only in initializeListView, after the master has loaded, so it stays null until then
     * and updateList checks for that.
     */
    private ArrayAdapter<TrafficItem> listAdapter;
    /**
     * Built in code rather than injected, and null until loading succeeds, which is why the edit
     * button handler tests it first.
     */
    private DragSortListView listView;
    private LayoutInflater inflater;

    /**
     * Passed unchanged to loadTrafficMaster and null if the intent carries no such extra.
     */
    private String url;
    /**
     * Header label for play-all. It is null until initializeListView runs, and updatePlayAll does
     * nothing while it is null.
     */
    private TextView playAllView;
    /**
     * Image cache for road icons. onResume activates it and onPause cancels its pending loads.
     */
    @Inject
    @Named("podcasts_playlist")
    private AtlasCache atlasCache;

    /**
     * Created in onCreate. getAdView returns null while it is unset.
     */
    private AdManager.AdBannerPlace adPlace;
    /**
     * Spinner in the list header. It is shown only while a play-all request started from the
     * header is running.
     */
    private View loadingView;

    /**
     * Registered only while the screen is resumed. Both callbacks post updateList through
     * handlerWrapper, so the list is refreshed on that handler's thread rather than on the
     * caller's.
     */
    private TrafficHelper.AudioCompleteListener audioCompleteListener = new TrafficHelper.AudioCompleteListener() {
        @Override
        public void onNeedUpdate() {
            handlerWrapper.post(new Runnable() {
                @Override
                public void run() {
                    updateList();
                }
            });
        }

        @Override
        public void onAudioStopped(String url, boolean interrupted) {
            handlerWrapper.post(new Runnable() {
                @Override
                public void run() {
                    updateList();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The injected views are only usable after the content view is set, so this must come
        // before any use of them.
        setContentView(R.layout.traffic_layout);

        inflater = getLayoutInflater();

        this.url = getIntent().getStringExtra("nxt_scrn_url");

        // Title and city stay empty until initializeListView fills them from the loaded master.
        titleTextView.setText("");
        cityTextView.setText("");

        // The load indicator stays visible until the loadTrafficMaster callback hides it, on
        // success or on failure.
        showIndicator(indicatorImageView);
        indicatorImageLayout.setVisibility(View.VISIBLE);

        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        expandTouchArea(buttonArea, headerBackButton);

        // First tap turns on drag mode and shows the handles. Second tap saves the order and
        // leaves drag mode only when the save callback runs.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no list to edit before the reports have loaded.
                if (listView == null) {
                    return;
                }
                // Drag mode stays on, and the label unchanged, until saveData invokes this
                // runnable.
                if (listView.isDragEnabled()) {
                    // Save the edited order
                    trafficHelper.saveData(handlerWrapper, new Runnable() {
                        @Override
                        public void run() {
                            editButton.setText(R.string.traffic_edit_label);
                            listView.setDragEnabled(false);
                            // Rebinding is needed because getView reads listView.isDragEnabled to
                            // choose between the drag handle and the play and stop buttons.
                            listAdapter.notifyDataSetChanged();
                        }
                    });

                } else {
                    editButton.setText(R.string.traffic_edit_done_label);
                    listView.setDragEnabled(true);
                    listAdapter.notifyDataSetChanged();
                }
            }
        });

        // Loading starts before the ad place exists. initializeAdBanner is called again from the
        // success callback once data has arrived.
        initializeTraffic();

        // getAdView returns this place's wrapper, so the banner is only reachable after this line.
        adPlace = adBannerRequestController.createPlace("traffic", "banner",
                this, this.adBannerContainer);
        adBannerRequestController.createBannerForPlace(adPlace);

        initializeAdBanner();
    }

    /**
     * Spins the view around its centre, one turn every 2000 ms, repeating until
     * stopLoadingAnimation clears it. loadingView is assigned in initializeListView, and this is
     * called only from the play-all handler created there.
     */
    private void startLoadingAnimation() {
        Animation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(animation);
    }

    private void stopLoadingAnimation() {
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected AdBannerRequestController.AdBannerWrapper getAdView() {
        return adPlace != null
                ? adPlace.getWrapper()
                : null;
    }

    @Override
    public ViewGroup getAdBannerContainer() {
        return this.adBannerContainer;
    }

    /**
     * Uses ad properties from the traffic helper when it has them, and otherwise falls back to the
     * base activity's properties.
     */
    @Override
    protected AdRequestProperties createAdBannerProperties() {
        AdRequestProperties adProperties = trafficHelper.getAdProperties();
        return adProperties != null
                ? adProperties
                : super.createAdBannerProperties();
    }

    @Override
    protected void onPause() {
        // Outstanding image loads are cancelled while the screen is hidden. onResume reactivates
        // the cache.
        atlasCache.cancelAll();

        super.onPause();
        trafficHelper.unregisterListener(audioCompleteListener);
        trafficHelper.setTrafficScreen(false);
        // Only when the screen is closing: the order is saved with no UI callback, traffic
        // playback is stopped, and then any saved service state is restored. restoreCurrent runs
        // after stopTraffic, so the restored state is applied once traffic has stopped.
        if (isFinishing()) {
            trafficHelper.saveData(handlerWrapper, null);
            trafficHelper.updateRequestGenerator();
            audioServiceController.stopTraffic(true);

            Object state = trafficHelper.getServiceState();
            if (state != null) {
                audioServiceController.restoreCurrent(state);
            }
        }
    }

    /**
     * Can be called before the list exists, since updatePlayAll and the adapter step each skip a
     * null view or adapter.
     */
    private void updateList() {
        updatePlayAll();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        atlasCache.activate();
        trafficHelper.setTrafficScreen(true);
        // Pairs with unregisterListener in onPause. The updateList that follows picks up playback
        // changes made while the screen was paused.
        trafficHelper.registerListener(audioCompleteListener);
        updateList();
        // Starts the auto-close timer that the key and touch dispatchers reset on every input
        // event.
        autoCloseController.startTimer();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event resets the auto-close timer, even one a child view then consumes.
        autoCloseController.reset();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        autoCloseController.reset();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The error handler is installed before loading so that failures during loadTrafficMaster
     * reach it. Errors are logged with the throwable when one is given, and a connection-error
     * toast is shown on the handler's thread.
     */
    private void initializeTraffic() {
        trafficHelper.setErrorHandler(new ErrorRunnable() {
            @Override
            public void onError(final Throwable t, final String message) {
                handlerWrapper.post(new Runnable() {
                    @Override
                    public void run() {
                        if (t != null) {
                            LogFactory.get().e(TrafficHelper.class, "TrafficHelper: " + message, t);
                        } else {
                            LogFactory.get().e(TrafficHelper.class, "TrafficHelper: " + message);
                        }
                        CustomToast.showToast(TrafficActivity.this, R.string.connection_error);
                    }
                });
            }
        });

        trafficHelper.loadTrafficMaster(handlerWrapper, url,
                new Runnable() {
                    @Override
                    public void run() {
                        hideIndicator(indicatorImageView);
                        indicatorImageLayout.setVisibility(View.GONE);
                        // A null master after loading means no data arrived. The dialog then
                        // closes the screen when its runnable is invoked.
                        if (trafficHelper.getTrafficMaster() != null) {
                            initializeAdBanner();
                            startAdBannerTimer(0);
                            initializeListView();
                            GoogleAnalytics.sendScreenName(TrafficActivity.this, trafficHelper.getTrafficMaster().getPageName());
                        } else {
                            DialogUtils.showMessageBox(
                                    TrafficActivity.this,
                                    getString(R.string.traffic_title),
                                    getString(R.string.traffic_service_unavalable),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            TrafficActivity.this.finish();
                                        }
                                    });
                        }
                    }
                }
        );
    }

    /**
     * Shows the red stop label only when the service is playing traffic and the helper is in
     * play-all mode. Playing a single report still shows the play label.
     */
    private void updatePlayAll() {
        if (playAllView != null) {
            if (audioServiceController.isPlayTraffic() && trafficHelper.isPlayAll()) {
                playAllView.setText(R.string.traffic_stop_play_all_label);
                playAllView.setTextColor(getResources().getColorStateList(R.drawable.red_text_selector));
            } else {
                playAllView.setText(R.string.traffic_play_my_report_label);
                playAllView.setTextColor(getResources().getColorStateList(R.drawable.transparent_button_text_selector));
            }
        }
    }

    /**
     * Expects a non-null traffic master; the only caller checks that first. Builds the header, an
     * adapter over the master's items and a DragSortListView added to listLayout in code.
     */
    private void initializeListView() {
        titleTextView.setText(trafficHelper.getTrafficMaster().getPageTitle());
        cityTextView.setText(trafficHelper.getTrafficMaster().getCity());
        // Preferred width for road icons. The height is passed as null to the image cache.
        final int imageWidth = (int) getResources().getDimension(R.dimen.podcast_image_width);

        RelativeLayout header_layout = findViewById(R.id.header_layout);
        if (header_layout != null) {
            uiCalculations.calculateAndSetup(
                    R.dimen.p_new_top_bar_height,
                    CalculationTypes.Height,
                    header_layout);
        }

        // Inflated with no parent and added as a list header. Because of this, onItemClick
        // positions are shifted by one: tapping the first report gives position 1, and
        // parent.getItemAtPosition(1) returns adapter item 0.
        final View header = getLayoutInflater().inflate(R.layout.traffic_list_header, null);
        uiManager.setDefaultFontForView(header);

        // The four legend dots in the header are sized with the same rule as the condition icon in
        // each row.
        uiCalculations.setup(R.id.traffic_image_condition, header.findViewById(R.id.image_green));
        uiCalculations.setup(R.id.traffic_image_condition, header.findViewById(R.id.image_red));
        uiCalculations.setup(R.id.traffic_image_condition, header.findViewById(R.id.image_yellow));
        uiCalculations.setup(R.id.traffic_image_condition, header.findViewById(R.id.image_black));

        playAllView = header.findViewById(R.id.traffic_play_all);
        loadingView = header.findViewById(R.id.traffic_play_all_progress);
        playAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap stops play-all. Otherwise the spinner is shown, any single report
                // is stopped, and play-all starts; its callback refreshes the list and hides the
                // spinner.
                if (audioServiceController.isPlayTraffic() && trafficHelper.isPlayAll()) {
                    trafficHelper.updateRequestGenerator();
                    audioServiceController.stopTraffic(false);

                    updateList();
                } else {
                    startLoadingAnimation();
                    if (audioServiceController.isPlayTraffic()) {
                        audioServiceController.stopTraffic(false);
                    }

                    trafficHelper.startPlayAll(handlerWrapper, new Runnable() {
                        @Override
                        public void run() {
                            updateList();
                            stopLoadingAnimation();
                        }
                    });
                }
            }
        });

        updatePlayAll();

        // The text-view id 0 is never used, because getView is overridden and inflates each row
        // itself.
        listAdapter = new ArrayAdapter<TrafficItem>(this,
                R.layout.traffic_item_layout, 0, trafficHelper.getTrafficMaster().getItems()) {

            // Seeded with the current time. Each loadImage draws a token from it so that image
            // callbacks can be matched to the latest binding of a recycled row.
            private Random random = new Random(System.currentTimeMillis());

            // The row position comes from the Integer tag set in getView. A running play-all is
            // stopped first, so the tapped report replaces it.
            private View.OnClickListener onClickPlay = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trafficHelper.updateRequestGenerator();
                    if (trafficHelper.isPlayAll()) {
                        audioServiceController.stopTraffic(false);
                    }

                    if (trafficHelper.getTrafficMaster() != null) {
                        if (view.getTag() != null && view.getTag() instanceof Integer) {
                            int position = (Integer) view.getTag();
                            TrafficItem item = trafficHelper.getTrafficMaster().getTrafficItem(position);
                            if (item != null) {
                                audioServiceController.playTraffic(false, item.getId(), item.getAudioUrl());
                            }
                        }
                    }

                    updateList();
                }
            };
            // Uses the same position tag as the play button. Playback is stopped only when that
            // position resolves to an item.
            private View.OnClickListener onClickStop = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trafficHelper.updateRequestGenerator();
                    if (trafficHelper.isPlayAll()) {
                        audioServiceController.stopTraffic(false);
                    }

                    if (trafficHelper.getTrafficMaster() != null) {
                        if (view.getTag() != null && view.getTag() instanceof Integer) {
                            int position = (Integer) view.getTag();
                            TrafficItem item = trafficHelper.getTrafficMaster().getTrafficItem(position);
                            if (item != null) {
                                audioServiceController.stopTraffic(false);
                            }
                        }
                    }

                    updateList();
                }
            };

            // Each bind stores a new token and resets the retry budget, so a callback still
            // arriving for the row's previous binding is ignored.
            private void loadImage(final TrafficItem item, final ImageView imageView,
                                   final Integer prefWidth, final Integer prefHeight) {
                final long rand = random.nextLong();
                imageView.setTag(R.id.random_number, rand);
                imageView.setTag(R.id.left_tries, MAX_TRIES_COUNT);
                internalLoadImage(item, imageView, prefWidth, prefHeight, rand);
            }

            // Retries reuse the same token, so they still match the view as long as it has not
            // been rebound. Callbacks are delivered on handlerWrapper's handler.
            private void internalLoadImage(
                    final TrafficItem item,
                    final ImageView imageView,
                    final Integer prefWidth,
                    final Integer prefHeight,
                    final long rand) {
                atlasCache.loadOrGetDrawable(
                        item.getImageUrl(),
                        URLEncoder.encode(item.getImageUrl()),
                        item.getImageMd5(),
                        prefWidth,
                        prefHeight,
                        true,
                        null,
                        new AtlasCache.LoadDrawableCallback() {
                            @Override
                            public void loaded(Drawable drawable, Object requestData) {
                                // Ignore results for a view that has been rebound to another request
                                if (imageView.getTag(R.id.random_number) instanceof Long
                                        &&
                                        ((Long) imageView.getTag(R.id.random_number)) == rand) {
                                    if (drawable != null) {
                                        imageView.setImageDrawable(drawable);
                                    } else {
                                        LogFactory.get().i(TrafficActivity.class, "Bitmap is not loaded");
                                        boolean needTryAgain = false;
                                        // When the budget tag is missing, it is set to 0 and one
                                        // retry is made. The next failure finds 0 and gives up.
                                        if (!(imageView.getTag(R.id.left_tries) instanceof Integer)) {
                                            LogFactory.get().w(TrafficActivity.class, "Left tries not found. Trying only once");
                                            imageView.setTag(R.id.left_tries, 0);
                                            needTryAgain = true;
                                        } else {
                                            int leftTries = (Integer) imageView.getTag(R.id.left_tries);
                                            if (leftTries <= 0) {
                                                LogFactory.get().i(TrafficActivity.class, "Can't load image. Skipping.");
                                                needTryAgain = false;
                                            } else {
                                                // The budget is decremented before the retry is
                                                // scheduled. A budget of 1 becomes 0, so this is the
                                                // last retry.
                                                imageView.setTag(R.id.left_tries, --leftTries);
                                                LogFactory.get().i(TrafficActivity.class, "Left " + leftTries + " tries. Retrying");
                                                needTryAgain = true;
                                            }
                                        }

                                        if (needTryAgain) {
                                            // Each retry waits 500 ms after the failed attempt.
                                            handlerWrapper.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    internalLoadImage(item, imageView, prefWidth, prefHeight, rand);
                                                }
                                            }, 500);
                                        }
                                    }
                                }
                            }
                        },
                        handlerWrapper.getHandler()
                );
            }

            private void clearImage(ImageView roadIconImgView) {
                roadIconImgView.setImageDrawable(null);
            }

            // Codes 1 to 4 select the green, yellow, red and black dots, and -1 clears the image.
            // Any other value leaves the current image as it is.
            private void setCondition(ImageView imageCondition, int condition) {
                switch (condition) {
                    case 1:
                        imageCondition.setImageResource(R.drawable.traffic_dot_green);
                        break;
                    case 2:
                        imageCondition.setImageResource(R.drawable.traffic_dot_yellow);
                        break;
                    case 3:
                        imageCondition.setImageResource(R.drawable.traffic_dot_red);
                        break;
                    case 4:
                        imageCondition.setImageResource(R.drawable.traffic_dot_black);
                        break;
                    case -1:
                        imageCondition.setImageDrawable(null);
                        break;
                    default:
                        break;
                }
            }

            // convertView is reused when available. Fonts and drawing-cache settings are applied
            // only when a row is first inflated.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                if (row == null) {
                    row = inflater.inflate(R.layout.traffic_item_layout, null);
                    uiManager.setDefaultFontForView(row);
                    VerticalViewAdapter.disableDrawingCaches(row);
                }
                row.setVisibility(View.VISIBLE);
                TrafficItem item = trafficHelper.getTrafficMaster().getTrafficItem(position);

                ImageView condition = row.findViewById(R.id.traffic_image_condition);
                setCondition(condition, item.getRoadCondition());

                ImageView roadIconImgView = row.findViewById(R.id.traffic_road_icon);
                // The old icon is cleared before the asynchronous load, so a recycled row does not
                // show the previous report's picture while the new one loads.
                clearImage(roadIconImgView);

                TextView roadTitleView = row.findViewById(R.id.traffic_road_title);
                TextView descriptionView = row.findViewById(R.id.traffic_road_description);

                loadImage(item, roadIconImgView, imageWidth, null);
                roadTitleView.setText(item.getLine1());
                descriptionView.setText(item.getLine2());

                RelativeLayout playerLayout = row.findViewById(R.id.traffic_player_layout);
                View play = row.findViewById(R.id.traffic_player_play);
                View stop = row.findViewById(R.id.traffic_player_pause);
                View edit = row.findViewById(R.id.traffic_player_edit);
                // These position tags are read back by onClickPlay and onClickStop.
                play.setTag(Integer.valueOf(position));
                stop.setTag(Integer.valueOf(position));

                play.setOnClickListener(onClickPlay);
                stop.setOnClickListener(onClickStop);

                // In edit mode only the drag handle is shown. Its id is the one set as the drag
                // handle on the DragSortController below.
                if (listView.isDragEnabled()) {
                    edit.setVisibility(View.VISIBLE);
                    play.setVisibility(View.GONE);
                    stop.setVisibility(View.GONE);
                } else {
                    edit.setVisibility(View.GONE);

                    // If the helper reports a current play-all item, only the row with the same id
                    // shows stop. Otherwise stop is shown for the row whose id the service is
                    // playing.
                    if (audioServiceController.isPlayTraffic()) {
                        TrafficItem trafficItem = audioServiceController.getTrafficHelper().getCurrentPlayAllPlaying();
                        if (trafficItem != null) {
                            if (item.hasSameId(trafficItem)) {
                                play.setVisibility(View.GONE);
                                stop.setVisibility(View.VISIBLE);
                            } else {
                                play.setVisibility(View.VISIBLE);
                                stop.setVisibility(View.GONE);
                            }
                        } else {
                            if (audioServiceController.isPlayTrafficWithId(item.getId())) {
                                play.setVisibility(View.GONE);
                                stop.setVisibility(View.VISIBLE);
                            } else {
                                play.setVisibility(View.VISIBLE);
                                stop.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        play.setVisibility(View.VISIBLE);
                        stop.setVisibility(View.GONE);
                    }
                }

                // Sizes are applied on every bind, not only on first inflate.
                setupSizes(row, condition, roadIconImgView, playerLayout);

                return row;
            }

            private void setupSizes(View row, ImageView condition, ImageView roadIconImgView, RelativeLayout playerLayout) {
                uiCalculations.setup(R.id.traffic_item_root, row);
                uiCalculations.setup(R.id.traffic_image_condition, condition);
                uiCalculations.setup(R.id.traffic_road_icon, roadIconImgView);
                uiCalculations.setup(R.id.traffic_player_layout, playerLayout);
            }
        };

        listView = new DragSortListView(TrafficActivity.this, null);
        listLayout.addView(listView);

        // Layout params exist here only because addView has just attached the list to listLayout.
        listView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        listView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(header);

        // from and to are adapter positions. Moving 0 to 2 in [A,B,C,D] removes A to give [B,C,D],
        // then inserts it at 2 to give [B,C,A,D]. The order is kept only when saveData runs.
        listView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                if (from != to) {
                    TrafficItem item = listAdapter.getItem(from);
                    listAdapter.remove(item);
                    listAdapter.insert(item, to);
                    listAdapter.notifyDataSetChanged();
                }
            }
        });

        // Drags can start only from the edit handle. The controller is also the touch listener, so
        // it sees the touches that begin a drag.
        DragSortController dragSortController = new DragSortController(listView);
        dragSortController.setDragHandleId(R.id.traffic_player_edit);
        dragSortController.setSortEnabled(true);

        listView.setFloatViewManager(dragSortController);
        listView.setOnTouchListener(dragSortController);

        // The list starts out of edit mode; the edit button toggles drag mode.
        listView.setDragEnabled(false);

        listView.setScrollingCacheEnabled(false);
        listView.setAdapter(listAdapter);
        // Tapping a row toggles playback of that report. The header yields no TrafficItem and is
        // ignored.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object targetObject = parent.getItemAtPosition(position);
                if (targetObject == null || !(targetObject instanceof TrafficItem)) {
                    return;
                }

                TrafficItem item = (TrafficItem) targetObject;
                if (item != null) {
                    if (audioServiceController.isPlayTrafficWithId(item.getId())) {
                        audioServiceController.stopTraffic(false);
                    } else {
                        audioServiceController.playTraffic(false, item.getId(), item.getAudioUrl());
                    }
                    updateList();
                }
            }
        });

        listAdapter.notifyDataSetChanged();
    }

    /**
     * Handed to TrafficHelper as its error handler. t may be null, in which case only the message
     * is logged.
     */
    public interface ErrorRunnable {
        void onError(Throwable t, String message);
    }
}
