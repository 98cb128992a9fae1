/*
 * Shared base for the app's activities, acting as a RoboGuice context. It injects fields before
 * super.onCreate and views each time content is set, holds the context-scoped object map, and
 * destroys its injector on destroy. Subclasses supply onLoad or onRestore, chosen by whether a
 * saved state exists, and onSave before state is saved. It also drives a looping busy-indicator
 * animation posted through the injected HandlerWrapper.
 */
package com.mirabex.tunekast3.activities;

import android.content.SharedPreferences;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.inject.Inject;
import com.google.inject.Key;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.ui.UiManager;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.StorageDAO;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.util.RoboContext;

/**
 * Base of the app's screens: injects their members before onCreate returns and their views when
 * the content is set, and hands save, load and restore to the screen.
 */
public abstract class BaseActivity extends AppCompatActivity implements RoboContext {

    /**
     * Objects RoboGuice scopes to this activity, handed out by getScopedObjectMap.
     */
    private final HashMap<Key<?>, Object> scopedObjects = new HashMap<>();

    @Inject
    protected StorageDAO storageDAO;
    @Inject
    protected HandlerWrapper handlerWrapper;
    @Inject
    protected MirabexHttpUtils mirabexHttpUtils;
    @Inject
    protected DataManager dataManager;
    @Inject
    protected UiManager uiManager;
    @Inject
    protected AudioServiceController audioServiceController;
    protected SharedPreferences preferences;

    /**
     * The indicator's layered background and how many of its layers have faded in; both are reset
     * by showIndicator and read by indicatorStep.
     */
    private LayerDrawable indicatorAnimation;
    private int transitionDrawableCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so injected fields and preferences are set by the time
        // onLoad or onRestore runs below.
        RoboGuice.getInjector(this).injectMembersWithoutViews(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);

        // A saved state means the screen is being recreated, so onRestore runs; a fresh start runs
        // onLoad.
        if (savedInstanceState != null) {
            onRestore();
        } else {
            onLoad();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Views exist only once the content is set, so view injection waits for this callback.
        RoboGuice.getInjector(this).injectViewMembers(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The screen's onSave runs before the framework saves its state.
        onSave();
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and frees this activity's injector.
        RoboGuice.destroyInjector(this);
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }

    /**
     * Shows the busy indicator and fades its layers in one by one, then all out, over and over.
     * Callable from any thread.
     */
    public void showIndicator(final View indicator) {
        runOnUiThread(() -> {
            indicator.setVisibility(View.VISIBLE);
            indicator.setBackgroundResource(R.drawable.activity_indicator_animation);
            indicatorAnimation = (LayerDrawable) indicator.getBackground();
            // The count is reset and any pending step removed, so only one step chain runs even
            // when show is called twice; the first layer fades in after 700 ms.
            transitionDrawableCount = 0;
            handlerWrapper.getHandler().removeCallbacks(indicatorStep);
            handlerWrapper.postDelayed(indicatorStep, 700);
        });
    }

    public void hideIndicator(final View indicator) {
        runOnUiThread(() -> {
            // Clearing this makes a step that is already posted return without reposting.
            indicatorAnimation = null;
            handlerWrapper.getHandler().removeCallbacks(indicatorStep);
            indicator.setBackground(null);
            indicator.setVisibility(View.GONE);
        });
    }

    private final Runnable indicatorStep = new Runnable() {
        @Override
        public void run() {
            if (indicatorAnimation == null) {
                return;
            }
            // With 3 layers, steps 700 ms apart fade in layers 0, 1 and 2 (count 1, 2, 3). The
            // next step sees count 3, reverses all of them over 500 ms, sets count 0 and waits
            // 1500 ms before starting again.
            if (transitionDrawableCount == indicatorAnimation.getNumberOfLayers()) {
                for (int index = 0; index < transitionDrawableCount; index++) {
                    ((TransitionDrawable) indicatorAnimation.getDrawable(index)).reverseTransition(500);
                }
                transitionDrawableCount = 0;
            } else {
                // Every layer of the resource is cast to TransitionDrawable, so each layer must be
                // one.
                TransitionDrawable layer = (TransitionDrawable) indicatorAnimation.getDrawable(transitionDrawableCount++);
                layer.setCrossFadeEnabled(true);
                layer.startTransition(500);
            }
            // Only the step that just reversed all layers leaves count at 0, so it alone gets the
            // longer pause.
            handlerWrapper.postDelayed(this, transitionDrawableCount == 0 ? 1500 : 700);
        }
    };

    public UiManager getUiManager() {
        return uiManager;
    }

    public HandlerWrapper getHandlerWrapper() {
        return handlerWrapper;
    }

    protected abstract void onSave();

    protected abstract void onLoad();

    protected abstract void onRestore();
}
