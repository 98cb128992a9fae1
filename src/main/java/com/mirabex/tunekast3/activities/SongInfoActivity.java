/*
 * Fetches a SongInfo from the "nxt_scrn_url" extra and shows its title, artist and album, then
 * loads the cover art through the "current_master" cache. A loading indicator shows until the
 * reply arrives; a failure, a timeout or an empty reply hides it and shows a connection error
 * toast.
 */
package com.mirabex.tunekast3.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.axhive.cache.atlas.AtlasCache;
import com.axhive.utils.CustomToast;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.SongInfo;
import com.mirabex.tunekast3.utils.DataCallback;

import java.net.SocketTimeoutException;

import roboguice.inject.InjectView;

/**
 * A played song's details: cover, title, artist and album, from "nxt_scrn_url".
 */
public class SongInfoActivity extends BaseActivity {

    /**
     * The named cache loads the cover art, and its callback runs on handlerWrapper's handler.
     */
    @Inject
    @Named("current_master")
    private AtlasCache atlasCache;

    @InjectView(R.id.header_title_textview)
    private TextView titleTextView;
    @InjectView(R.id.header_back_button)
    private ImageView backButton;
    @InjectView(R.id.song_info_image)
    private ImageView imageView;
    @InjectView(R.id.song_info_title)
    private TextView songTitleView;
    @InjectView(R.id.song_info_artist)
    private TextView artistView;
    @InjectView(R.id.song_info_album)
    private TextView albumView;
    @InjectView(R.id.indicator_image_view)
    private ImageView indicatorImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_info);

        titleTextView.setText(getIntent().getStringExtra("nxt_scrn_title"));
        backButton.setOnClickListener(view -> finish());
        // Kept visible until onReady or onError hides it.
        showIndicator(indicatorImageView);

        mirabexHttpUtils.getData(getIntent().getStringExtra("nxt_scrn_url"), SongInfo.class, handlerWrapper,
                new DataCallback<SongInfo>() {
                    @Override
                    public void onReady(SongInfo info) {
                        // An empty reply goes through onError, which hides the indicator and shows
                        // the toast.
                        if (info == null) {
                            onError(null);
                            return;
                        }
                        hideIndicator(indicatorImageView);
                        songTitleView.setText(info.getTitle());
                        artistView.setText(info.getArtist());
                        albumView.setText(info.getAlbum());
                        // The texts are set first and the cover arrives later; if no drawable
                        // comes back, the image view keeps its layout default.
                        atlasCache.loadOrGetDrawable(info.getCoverArt(), null, null, null, null, true, null,
                                (drawable, data) -> {
                                    if (drawable != null) {
                                        imageView.setImageDrawable(drawable);
                                    }
                                }, handlerWrapper.getHandler());
                    }

                    @Override
                    public void onError(Exception e) {
                        hideIndicator(indicatorImageView);
                        CustomToast.showToast(SongInfoActivity.this, R.string.connection_error);
                    }

                    @Override
                    public void onTimeout(SocketTimeoutException e) {
                        // A timeout is handled as any other error.
                        onError(e);
                    }
                });
    }

    /**
     * The save, load and restore hooks of BaseActivity do nothing on this screen.
     */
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
