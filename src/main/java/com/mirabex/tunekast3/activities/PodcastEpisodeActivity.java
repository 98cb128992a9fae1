package com.mirabex.tunekast3.activities;

/**
 * Placeholder for the podcast's episode list, which the podcast screens' issue writes; it stands
 * here only so that MultistationActivity's podcast rows compile. Shows nothing.
 */
public class PodcastEpisodeActivity extends BaseActivity {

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
