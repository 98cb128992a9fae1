/*
 * Shows the device's images and videos in a three-column grid and lets the user pick one to pass
 * on to SendActivity. fillMediaData queries the media store for the chosen filter and parks the
 * cursor on its last row. getNextUris then walks backwards from there, adding up to 30 items per
 * call to the list the adapter shows, and previews the first image it meets. The preview methods
 * record the picked item in fileUri and mediaType. The select button checks that a video is at
 * most 30 seconds long before setStateToSend forwards the item together with the station and
 * upload extras this screen was started with.
 */
package com.mirabex.tunekast3.activities;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.MediaModel;
import com.mirabex.tunekast3.ui.MediaLibraryAdapter;
import com.axhive.logging.LogFactory;
import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;

public class LibraryActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private MediaLibraryAdapter adapter;
    private ArrayList<MediaModel> uris;
    /**
     * Stays open between paging calls and rests on the next row getNextUris will read; it is
     * closed when fillMediaData replaces it and in onDestroy.
     */
    private Cursor mediaCursor;
    private VideoView videoView;
    private ImageView mediaImageView;
    private ImageButton mediaLibraryClose;
    /**
     * Set once the first image has been previewed; fillMediaData never resets it, so changing the
     * filter keeps the current preview.
     */
    private boolean libraryImageSeted = false;
    /**
     * The item now in the preview; null until changeMainImage or changeVideoView runs, and the
     * select button ignores taps while it is null.
     */
    public Uri fileUri;
    /**
     * Always TYPE_IMAGE or TYPE_VIDEO, matching fileUri; it decides the video length check and is
     * forwarded as the media type extra.
     */
    private String mediaType = TYPE_IMAGE;
    private TextView selectView;
    public static String TYPE_VIDEO = "/videos";
    public static String TYPE_IMAGE = "/images";
    private RelativeLayout contentTypeTitleLayout;
    private TextView contentTypeTitleText;
    public static int CONTENT_TYPE_VIDEOS = 1;
    public static int CONTENT_TYPE_PHOTOS = 0;
    public static int CONTENT_TYPE_IMAGES = 2;
    /**
     * The default CONTENT_TYPE_IMAGES (2) has no branch of its own in fillMediaData, so it falls
     * through to the else and lists images and videos together.
     */
    private int contentTypeToShow = CONTENT_TYPE_IMAGES;
    AlertDialog errorDialog;
    private RelativeLayout mediaHeaderLayout;
    private String imageUploadUrl, videoUploadUrl;
    private String stationId;
    /**
     * Set while getNextUris is reading the cursor, so a second posted call returns at once instead
     * of reading the same rows twice.
     */
    private boolean isGetingUri;

    @Override
    protected void onSave() {

    }

    @Override
    protected void onLoad() {

    }

    @Override
    protected void onRestore() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        // Passing 0 for both animations opens this screen with no transition; close and cancel use
        // the same call.
        overridePendingTransition(0, 0);
        recyclerView = findViewById(R.id.media_recycler_view);
        gridLayoutManager = new GridLayoutManager(this, 3);
        uris = new ArrayList<>();
        adapter = new MediaLibraryAdapter(uris, this);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        videoView = findViewById(R.id.media_video_view);
        mediaImageView = findViewById(R.id.media_image_view);
        selectView = findViewById(R.id.media_select_button);
        mediaLibraryClose = findViewById(R.id.media_library_close);
        mediaHeaderLayout = findViewById(R.id.media_header_layout);
        imageUploadUrl = getIntent().getStringExtra("IMAGE_UPLOAD_URL");
        videoUploadUrl = getIntent().getStringExtra("VIDEO_UPLOAD_URL");
        stationId = getIntent().getStringExtra("STATION_ID");
        contentTypeTitleLayout = findViewById(R.id.media_library_title_view);
        contentTypeTitleText = findViewById(R.id.media_library_content_type_group);
        // The visibility of the photos option decides the toggle, so all three options always open
        // and close together.
        contentTypeTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.media_library_allphotos).getVisibility() == View.GONE) {
                    findViewById(R.id.media_library_allphotos).setVisibility(View.VISIBLE);
                    findViewById(R.id.media_library_allvideos).setVisibility(View.VISIBLE);
                    findViewById(R.id.media_library_allimages).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.media_library_allphotos).setVisibility(View.GONE);
                    findViewById(R.id.media_library_allvideos).setVisibility(View.GONE);
                    findViewById(R.id.media_library_allimages).setVisibility(View.GONE);
                }
            }
        });
        // Each option hides the menu, stores its filter and queries again. The notify right after
        // fillMediaData shows the emptied list, and the posted getNextUris notifies again once
        // rows are added.
        findViewById(R.id.media_library_allphotos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentTypeTitleText.setText("All photos");
                findViewById(R.id.media_library_allphotos).setVisibility(View.GONE);
                findViewById(R.id.media_library_allvideos).setVisibility(View.GONE);
                findViewById(R.id.media_library_allimages).setVisibility(View.GONE);
                contentTypeToShow = CONTENT_TYPE_PHOTOS;
                fillMediaData();
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.media_library_allvideos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentTypeTitleText.setText("All videos");
                findViewById(R.id.media_library_allphotos).setVisibility(View.GONE);
                findViewById(R.id.media_library_allvideos).setVisibility(View.GONE);
                findViewById(R.id.media_library_allimages).setVisibility(View.GONE);
                contentTypeToShow = CONTENT_TYPE_VIDEOS;
                fillMediaData();
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.media_library_allimages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentTypeTitleText.setText("All images");
                findViewById(R.id.media_library_allphotos).setVisibility(View.GONE);
                findViewById(R.id.media_library_allvideos).setVisibility(View.GONE);
                findViewById(R.id.media_library_allimages).setVisibility(View.GONE);
                contentTypeToShow = CONTENT_TYPE_IMAGES;
                fillMediaData();
                adapter.notifyDataSetChanged();
            }
        });
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogFactory.get().i("MediaActivity", "in select fileUri = " + fileUri);
                // Nothing is chosen until an item is shown in the preview.
                if (fileUri == null) {
                    return;
                }
                // The file is opened only to read its duration, in milliseconds, as a string.
                if (mediaType.equals(TYPE_VIDEO)) {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(LibraryActivity.this, fileUri);
                    String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    try {
                        mediaMetadataRetriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A video whose duration can't be read is refused like a long one.
                    long length = duration == null ? Long.MAX_VALUE : Long.parseLong(duration);
                    // The limit is 30000 ms, or 30 s. For example, "45000" shows the long-video
                    // dialog and nothing is sent, while "29000" goes on to setStateToSend.
                    if (length > 30000) {
                        showAlertDialog(getString(R.string.media_longvideo_error_title), getString(R.string.media_longvideo_error_message));
                        return;
                    }
                }
                setStateToSend();
            }
        });
        // Tints the select button's background with the theme colour, painted over its existing
        // pixels.
        selectView.getBackground().setColorFilter(uiManager.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
        mediaLibraryClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing hands result code 1 back to the caller before finishing.
                setResult(1);
                finish();
                overridePendingTransition(0, 0);

            }
        });
        fillMediaData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaCursor != null) {
            mediaCursor.close();
            mediaCursor = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code isn't checked: any cancelled result closes this screen too and passes
        // RESULT_CANCELED back to its own caller, and other results leave it open.
        if (resultCode == Activity.RESULT_CANCELED) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            this.overridePendingTransition(0, 0);

        }
    }

    /**
     * Makes uri the selected image: it hides the video view and loads the image centre-cropped
     * with Glide. The adapter is refreshed so the grid can redraw.
     */
    public void changeMainImage(Uri uri) {
        fileUri = uri;
        mediaType = TYPE_IMAGE;
        LogFactory.get().i("MediaActivity", "in changemain fileUri = " + fileUri);
        videoView.setVisibility(View.GONE);
        mediaImageView.setVisibility(View.VISIBLE);
        Glide.with(mediaImageView).load(uri).centerCrop().into(mediaImageView);
        adapter.notifyDataSetChanged();
    }

    public void changeVideoView(Uri uri) {
        // Logs fileUri before it is overwritten, so the log shows the previous selection.
        LogFactory.get().i("MediaActivity", "in changevideo fileUri = " + fileUri);
        fileUri = uri;
        mediaType = TYPE_VIDEO;
        videoView.setVisibility(View.VISIBLE);
        mediaImageView.setVisibility(View.GONE);
        // Playback starts as soon as a video is picked; fileUri and mediaType are set first so the
        // select button acts on this video.
        videoView.setVideoURI(uri);
        videoView.start();
        adapter.notifyDataSetChanged();
    }

    /**
     * Answers by stepping the cursor back one row, so each call also moves the position that
     * getNextUris will read from next. It returns false once the cursor is before the first row.
     */
    public boolean nextUrisExist() {
        return mediaCursor.moveToPrevious();
    }

    public void getNextUris() {
        // The work is posted to the handler, so it runs later: fillMediaData returns before any
        // rows are in the list.
        getHandlerWrapper().post(new Runnable() {
            @Override
            public void run() {
                if (mediaCursor == null || isGetingUri == true) {
                    return;
                }
                isGetingUri = true;
                int idColumn = mediaCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
                int typeColumn = mediaCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE);
                int i = 0;
                // Walk the cursor backwards (newest first), loading at most 30 items per call
                do {
                    // An empty query leaves the cursor at position -1 after moveToLast. The
                    // continue then jumps to the loop test, moveToPrevious fails and the loop ends
                    // with nothing added.
                    if (mediaCursor.getPosition() < 0 || mediaCursor.isNull(idColumn)) {
                        continue;
                    }
                    long id = mediaCursor.getLong(idColumn);
                    int type = mediaCursor.getInt(typeColumn);
                    // Each row's _ID is appended to the external files collection to build the URI
                    // the grid and preview load.
                    Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
                    // Only the first image found becomes the preview; the flag stops later pages
                    // from replacing it.
                    if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE && libraryImageSeted == false) {
                        changeMainImage(uri);
                        libraryImageSeted = true;
                    }
                    uris.add(new MediaModel(uri, type));
                    i++;

                } while (mediaCursor.moveToPrevious() && i < 30);
                isGetingUri = false;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void fillMediaData() {
        // Clearing first means a new filter never mixes with rows from the previous query.
        uris.clear();
        String[] fileColumns = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE};
        String selectionImages = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        String selectionVideos = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        // Rows are sorted by ascending _ID, and the reading starts at the last row, so items with
        // the largest IDs come first.
        String sortOrder = MediaStore.Files.FileColumns._ID;
        Cursor allCursor;
        Uri extUri = MediaStore.Files.getContentUri("external");
        String selection = "";
        if (contentTypeToShow == CONTENT_TYPE_PHOTOS) {
            selection = selectionImages;
        } else if (contentTypeToShow == CONTENT_TYPE_VIDEOS) {
            selection = selectionVideos;
        } else {
            selection = selectionImages + " OR " + selectionVideos;
        }
        allCursor = getContentResolver().query(
                extUri,
                fileColumns,
                selection,
                null,
                sortOrder
        );
        // The old cursor is closed only after the new query has been made; mediaCursor is then
        // replaced.
        if (mediaCursor != null) {
            mediaCursor.close();
        }
        mediaCursor = allCursor;
        // Puts the cursor on the row with the largest ID, which is where getNextUris begins.
        mediaCursor.moveToLast();
        getNextUris();
    }

    /**
     * Only reached after the select button has checked that fileUri is not null, which toString
     * here relies on.
     */
    void setStateToSend() {
        Intent intent = new Intent();
        intent.setClass(this, SendActivity.class);
        intent.setPackage(this.getPackageName());
        intent.putExtra("STATION_ID", stationId);
        intent.putExtra("MEDIA_URI", fileUri.toString());
        // The extra keys, including the "MEDiA_TYPE" spelling, must match what SendActivity reads.
        intent.putExtra("MEDiA_TYPE", mediaType);
        intent.putExtra("IMAGE_UPLOAD_URL", getIntent().getStringExtra("IMAGE_UPLOAD_URL"));
        intent.putExtra("VIDEO_UPLOAD_URL", getIntent().getStringExtra("VIDEO_UPLOAD_URL"));
        // Request code 12; the result comes back through onActivityResult.
        startActivityForResult(intent, 12);
    }

    private void showAlertDialog(String title, String message) {
        // The dialog is kept in errorDialog so both listeners can dismiss it; tapping OK closes
        // it.
        errorDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        errorDialog.dismiss();
                    }
                })
                .create();
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                errorDialog.dismiss();
            }
        });
        errorDialog.show();
    }
}
