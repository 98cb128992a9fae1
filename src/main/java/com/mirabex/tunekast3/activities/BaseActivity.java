package com.mirabex.tunekast3.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.inject.Key;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RoboGuice.getInjector(this).injectMembersWithoutViews(this);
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

    protected abstract void onSave();

    protected abstract void onLoad();

    protected abstract void onRestore();
}
