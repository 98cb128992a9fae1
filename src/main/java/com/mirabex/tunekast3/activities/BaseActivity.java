package com.mirabex.tunekast3.activities;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.inject.Inject;
import com.google.inject.Key;
import com.mirabex.tunekast3.data.DataManager;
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

    private final HashMap<Key<?>, Object> scopedObjects = new HashMap<>();

    @Inject
    protected StorageDAO storageDAO;
    @Inject
    protected HandlerWrapper handlerWrapper;
    @Inject
    protected MirabexHttpUtils mirabexHttpUtils;
    @Inject
    protected DataManager dataManager;
    protected SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RoboGuice.getInjector(this).injectMembersWithoutViews(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            onRestore();
        } else {
            onLoad();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        RoboGuice.getInjector(this).injectViewMembers(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        onSave();
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RoboGuice.destroyInjector(this);
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }

    public HandlerWrapper getHandlerWrapper() {
        return handlerWrapper;
    }

    protected abstract void onSave();

    protected abstract void onLoad();

    protected abstract void onRestore();
}
