package com.mirabex.tunekast3.activities;

import android.os.Bundle;

import com.mirabex.tunekast3.R;

/**
 * The launcher: the station's home screen.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onSave() {
    }

    @Override
    protected void onLoad() {
    }

    @Override
    protected void onRestore() {
    }
}
