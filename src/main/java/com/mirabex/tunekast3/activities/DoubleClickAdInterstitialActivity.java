/*
 * Shows a single Google Ad Manager ad full-screen as an interstitial and reports how it ended to
 * the rest of the app. onCreate picks the first provider named "google" from the "interstitial" ad
 * type and builds a banner wrapper and a request from that provider's parameters. It then starts a
 * loading indicator and a timeout timer. Failure, the close button, back and the timer each finish
 * the activity; the first three broadcast BROADCAST_ACTION with METHOD_TYPE set to a fail or close
 * value, and a loaded ad broadcasts the receive value but stays open. The request start time is
 * kept in preferences, so one timeout window carries across activity instances.
 */
package com.mirabex.tunekast3.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.AdManager;
import com.mirabex.tunekast3.models.AdMaster;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.Pair;
import com.mirabex.tunekast3.utils.ads.AdBannerRequestController;
import com.mirabex.tunekast3.utils.ads.DoubleClickBannerRequest;
import com.mirabex.tunekast3.utils.ads.DoubleClickUtils;
import com.axhive.logging.LogFactory;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

public class DoubleClickAdInterstitialActivity extends BaseAdActivity implements View.OnClickListener {

    /**
     * Supplies the ad place and the banner wrapper, and submits the request built in onCreate.
     */
    @Inject
    protected AdBannerRequestController adBannerRequestController;

    private Button closeButton;

    private RelativeLayout view;
    private RelativeLayout layout;
    @InjectView(R.id.indicator_image_view)
    private ImageView indicatorImageView;
    /**
     * Background of the indicator view, read in showIndicator; the animation runnable casts every
     * layer to TransitionDrawable.
     */
    private LayerDrawable indicatorAnimation;

    /**
     * Gates the indicator loop. showIndicator sets it, hideIndicator and onDestroy clear it, and
     * each tick checks it before rescheduling itself.
     */
    private boolean needContinueIndicatorAnimation = false;

    /**
     * Action of every outcome broadcast; receivers read METHOD_TYPE to get one of the three ON_
     * values below.
     */
    public final static String BROADCAST_ACTION = "doubleClickBroadcastAction";
    public final static String METHOD_TYPE = "doubleClickBroadcastMethodType";
    public final static String ON_RECEIVE_AD = "doubleClickOnReceiveAd";
    public final static String ON_FAIL_TO_RECEIVE_AD = "doubleClickOnFailToReceiveAd";
    public final static String ON_CLOSE_AD = "doubleClickOnCloseAd";
    public DoubleClickBannerRequest request;

    AdManager.AdBannerPlace adPlace = null;

    /**
     * Created at most once, in startTimer; cancelled when the ad loads or the activity is
     * destroyed.
     */
    private Timer adRequestTimer = null;
    private final Handler activityIndicatorHandler = new Handler();
    /**
     * Number of layers that have started fading in the current cycle, from 0 up to the layer
     * count, where the cycle reverses and the count returns to 0.
     */
    private int transitionDrawableCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        LogFactory.get().i("testInterstitialCrash", "onCreate DCAdInterstitialActivity");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Sticky immersive mode exists only from KitKat; older releases just hide the navigation
        // bar, which comes back on the next touch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        setContentView(R.layout.activity_double_click_ad_interstitial);

        layout = findViewById(R.id.double_click_interstitial_layout);
        view = findViewById(R.id.double_click_interstitial_view);
        closeButton = findViewById(R.id.double_click_interstitial_close);
        // The ad container fills the screen and stays transparent until the ad loads and the
        // layout behind it turns white.
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(Color.TRANSPARENT);

        closeButton.setOnClickListener(this);
        // Keeps the close button drawn above the ad container so it can still be tapped.
        closeButton.bringToFront();

        adPlace = adBannerRequestController.createPlace("block", "interstitial", this, view);
        AdMaster.AdType adType = adManager.getAdMaster().byName("interstitial");
        if (adType != null) {
            ArrayList<AdMaster.AdProvider> providers = adType.getProviders();
            if (providers != null) {
                AdMaster.AdProvider provider = null;
                for (AdMaster.AdProvider apr : providers) {
                    // The rename happens before the name test and changes the provider object
                    // itself.
                    if (config.isEnabled("nimbusTestModeEnabled")) {
                        apr.setName("nimbus");
                    }
                    // The first provider named google wins; any later ones are ignored.
                    if (apr.nameIs("google")) {
                        provider = apr;
                        break;
                    }
                }
                // No Google provider (in Nimbus test mode all are renamed "nimbus"): no
                // interstitial to request, which counts as a failed one.
                if (provider == null) {
                    sendMessage(ON_FAIL_TO_RECEIVE_AD);
                    finish();
                    return;
                }

                // Records the chosen provider on the place, both by its position in the list and
                // as the object.
                adPlace.setProviderIndex(providers.indexOf(provider));
                adPlace.setCurrentProvider(provider);

                // Sizes arrive as "WxH" strings: "320x480" becomes the pair 320, 480, while
                // "320x480x2" splits into three parts and is skipped. A null or empty list leaves
                // no sizes.
                ArrayList<String> stringSizes = DoubleClickUtils.getInterstitialSizes(provider.getParams());
                ArrayList<Pair<Integer, Integer>> sizes = new ArrayList<>();

                if (stringSizes != null && stringSizes.size() > 0) {
                    for (String stringSize : stringSizes) {
                        String[] size = stringSize.split("x");
                        if (size.length == 2) {
                            sizes.add(new Pair<>(Integer.valueOf(size[0]), Integer.valueOf(size[1])));
                        }
                    }
                }

                // The banner is created inside the place's parent view, which is the full-screen
                // container, and the place and wrapper are then linked both ways.
                AdBannerRequestController.AdBannerWrapper wrapper = adBannerRequestController
                        .createDoubleClickBannerForInterstitial(adPlace.getParentView(), adPlace.getActivity(), sizes.toArray(new Pair[sizes.size()]), null);
                adPlace.setWrapper(wrapper);
                wrapper.setPlace(adPlace);


                // interstitial_id names the ad unit and is filtered out of the parameters sent
                // with the request; target_params becomes the custom targeting map.
                String adUnitPath = provider.getParams().optString("interstitial_id");

                HashMap<String, Object> customTargeting = MirabexAppUtils.createMapFromAdParameters(provider.getParams().optString("target_params"));
                // The result comes back through the listener below, which holds the success and
                // failure paths.
                DoubleClickBannerRequest request = new DoubleClickBannerRequest(adPlace.getKey(), customTargeting, DoubleClickUtils.filterOutParams(provider.getParams(), "interstitial_id"), adUnitPath, this, createDoubleClickInterstitialListener("DoubleClickInterstitial"), (AdManagerAdView) adPlace.getWrapper().getAdView());
                adBannerRequestController.createDoubleClickRequest(request);
                // The indicator and timer start only after the request is submitted. If the ad
                // type or its provider list is missing, neither starts and the activity stays open
                // with nothing loading.
                showIndicator(indicatorImageView);
                startTimer();
            }
        }
    }

    @Override
    protected AdBannerRequestController.AdBannerWrapper getAdView() {
        if (adPlace != null) {
            return adPlace.getWrapper();
        } else {
            return null;
        }
    }

    /**
     * The tag only labels log lines.
     */
    public AdListener createDoubleClickInterstitialListener(final String tag) {
        logger.i("createAdViewListener For:" + tag);
        return new AdListener() {

            @Override
            public void onAdClosed() {
                logger.i("createAdViewListener->onClose For: " + tag);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                logger.e("createAdViewListener->onFailedToReceiveAd: Ad has not received, tag=" + tag
                        + ", error=" + error);

                sendMessage(ON_FAIL_TO_RECEIVE_AD);
                finish();
            }

            @Override
            public void onAdOpened() {
                logger.i("createAdViewListener->onAdOpened For: " + tag);
                layout.setBackground(new ColorDrawable(getResources().getColor(R.color.color_white)));
            }

            @Override
            public void onAdLoaded() {
                hideIndicator(indicatorImageView);

                adRequestTimer.cancel();
                logger.i("createAdViewListener->onAdLoaded: Ad has recieved For: " + tag);
                setTheme(R.style.Theme_AppCompat_Light_NoActionBar_FullScreen);
                layout.setBackground(new ColorDrawable(getResources().getColor(R.color.color_white)));
                closeButton.setVisibility(View.VISIBLE);
                sendMessage(ON_RECEIVE_AD);
            }
        };
    }

    @Override
    public void onClick(View view) {
        sendMessage(ON_CLOSE_AD);
        finish();
    }

    @Override
    public void onBackPressed() {
        LogFactory.get().i("testInterstitialCrash", "onBackPressed DCAdInterstitialActivity");

        sendMessage(ON_CLOSE_AD);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Once closed, the request can no longer time out and the indicator stops.
        if (adRequestTimer != null) {
            adRequestTimer.cancel();
        }
        needContinueIndicatorAnimation = false;
        super.onDestroy();
    }

    /**
     * Sends the outcome through Context.sendBroadcast with BROADCAST_ACTION and the value in
     * METHOD_TYPE.
     */
    private void sendMessage(String methodType) {

        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra(METHOD_TYPE, methodType);
        sendBroadcast(intent);
    }


    /**
     * Schedules the timeout that finishes the activity if no ad arrives. The stored start time
     * shares one window across instances. With a 10 s station timeout and a start stored 3000 ms
     * ago, the timer gets 7000 ms. With no stored start, or one older than 10000 ms, the current
     * time is stored and the full 10000 ms is used.
     */
    private void startTimer() {

        // The station profile gives seconds; zero or a negative value falls back to 5000 ms.
        int adRequestTimeoutMillis = dataManager.getStationProfile().getStaticInterstitialTimeout() * 1000;
        if (adRequestTimeoutMillis <= 0) {
            adRequestTimeoutMillis = 5000;
        }

        long time = preferences.getLong("ad_request_start_in_millis", -1);
        long currentTime = System.currentTimeMillis();
        if (time != -1) {
            long differeTime = currentTime - time;
            if (differeTime <= adRequestTimeoutMillis) {
                adRequestTimeoutMillis = (int) (adRequestTimeoutMillis - differeTime);
                LogFactory.get().i("TIMEOUTTEST", "currentTime = " + currentTime);
                LogFactory.get().i("TIMEOUTTEST", "startedTime = " + time);
                LogFactory.get().i("TIMEOUTTEST", "differeTime = " + differeTime);
            } else {

                long startedTime = System.currentTimeMillis();
                preferences.edit().putLong("ad_request_start_in_millis", startedTime).apply();
            }
        } else {

            long startedTime = System.currentTimeMillis();
            preferences.edit().putLong("ad_request_start_in_millis", startedTime).apply();
        }

        // The null check keeps a second call from scheduling another timer.
        if (adRequestTimer == null) {
            adRequestTimer = new Timer("AdRequestTimer");
            LogFactory.get().i("TIMEOUTTEST", "adRequestTimeoutMillis = " + adRequestTimeoutMillis);
            adRequestTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own background thread. Only this path resets the stored
                    // start to -1; a load, failure or close leaves it, so an activity opened again
                    // inside the window gets only the remaining time.
                    finish();
                    preferences.edit().putLong("ad_request_start_in_millis", -1).apply();
                    onAdRequestStatusChanged(4);
                }
            }, adRequestTimeoutMillis);
        }
    }

    @Override
    public void showIndicator(View indicator) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                indicator.setVisibility(View.VISIBLE);

                // The resource must be a layer list whose layers are transitions, since the
                // runnable casts each one.
                indicator.setBackgroundResource(R.drawable.activity_indicator_animation);
                indicatorAnimation = (LayerDrawable) indicator.getBackground();

                needContinueIndicatorAnimation = true;
                // The animation loop begins one second after the indicator appears, posted through
                // activityIndicatorHandler.
                indicator.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (indicatorAnimation != null) {
                            activityIndicatorHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    runOnUiThread(activityIndicatorRunnable);
                                }
                            }, 0);
                        }
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void hideIndicator(View indicator) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                needContinueIndicatorAnimation = false;
                indicator.setBackgroundDrawable(null);
                indicator.setVisibility(View.GONE);
            }
        });

    }

    // Fades the indicator layers in one by one, then reverses them all and starts over
    private Runnable activityIndicatorRunnable = new Runnable() {
        @Override
        public void run() {
            if (needContinueIndicatorAnimation) {
                final int LAST_INITIAL_TRANSITION_INDEX = 1;
                // Once every layer has started, all of them reverse: the last layer, at index
                // count minus one, fades back over 1000 ms and the others snap back at once.
                if (transitionDrawableCount == indicatorAnimation.getNumberOfLayers()) {
                    for (int index = 0; index < indicatorAnimation.getNumberOfLayers(); index++) {
                        ((TransitionDrawable) indicatorAnimation.getDrawable(index)).reverseTransition(index == indicatorAnimation.getNumberOfLayers() - LAST_INITIAL_TRANSITION_INDEX ? 1000 : 0);
                    }
                    transitionDrawableCount = 0;
                } else {
                    ((TransitionDrawable) indicatorAnimation.getDrawable(transitionDrawableCount)).setCrossFadeEnabled(true);
                    ((TransitionDrawable) indicatorAnimation.getDrawable(transitionDrawableCount)).startTransition(500);
                    // Each step starts one layer's 500 ms cross-fade.
                    transitionDrawableCount++;
                }
                // Steps are 700 ms apart, and a new cycle waits 1500 ms after the reverse. With
                // three layers, they start at 0, 700 and 1400 ms, all reverse at 2100 ms, and the
                // next cycle begins at 3600 ms.
                activityIndicatorHandler.postDelayed(activityIndicatorRunnable, transitionDrawableCount == 0 ? 1500 : 700);
            }
        }
    };

}
