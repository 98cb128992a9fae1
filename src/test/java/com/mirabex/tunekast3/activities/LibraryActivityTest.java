package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.TestStation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    /** The device's media library: photos 1 and 3, video 2, oldest first; an item's file is photo. */
    public static class Library extends ContentProvider {
        /**
         * Static because Robolectric creates the provider, not the test. setUp sets it before any
         * test registers the provider.
         */
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (projection == null) {
                // the file of one item, as the send form asks for it
                MatrixCursor file = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
                file.addRow(new Object[]{photo.getPath()});
                return file;
            }
            // MatrixCursor.addRow throws unless a row has exactly as many values as columns. So
            // this serves only a projection of two columns: id first, then media type.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE});
            cursor.addRow(new Object[]{2, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO});
            cursor.addRow(new Object[]{3, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A library of one video, whose length can't be read. */
    public static class OneVideo extends Library {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Same rule as the parent: a two-column projection, id then media type.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{2, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO});
            return cursor;
        }
    }

    private TestStation station;

    @Before
    public void setUp() throws Exception {
        // One home item opens the library, which uploads to /media/image.
        station = MultistationActivityTest.stationGroup(new TestStation(), "{\"layout_title\":\"Library\","
                + "\"layout_content_type\":\"library\",\"layout_src_url\":\"${base}/media/image\"}");
        Library.photo = new File(station.folder, "photo.jpg");
        // A few bytes are enough, since the test checks the upload's key, not the picture.
        Files.write(Library.photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
    }

    @After
    public void tearDown() {
        station.stop();
    }

    @Test
    public void newestPhotoIsPreviewedSelectedAndSentUnderTheChosenStation() {
        // Registered under MediaStore's authority before the activity queries the library.
        Robolectric.setupContentProvider(Library.class, MediaStore.AUTHORITY);
        MainActivity main = MultistationActivityTest.homeOfPicked(0);
        shadowOf((ListView) main.findViewById(R.id.main_page_list)).performItemClick(0);
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grid = activity.findViewById(R.id.media_recycler_view);
        assertEquals(3, grid.getAdapter().getItemCount());
        // Id 3 is the last row and so the newest, and it is preselected.
        Uri newest = MediaStore.Files.getContentUri("external", 3);
        assertEquals(newest, activity.fileUri);

        activity.findViewById(R.id.media_select_button).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(newest.toString(), send.getStringExtra("MEDIA_URI"));
        assertEquals(LibraryActivity.TYPE_IMAGE, send.getStringExtra("MEDiA_TYPE"));
        assertEquals(station.server.getBase() + "/media/image", send.getStringExtra("IMAGE_UPLOAD_URL"));

        SendActivity form = Robolectric.buildActivity(SendActivity.class, send).setup().get();
        SendActivityTest.fill(form, "Ann", "Lee", "ann@example.com", "555");
        form.findViewById(R.id.send_button).performClick();
        // The send runs in the background. Waiting for the popup means the server has the request
        // before it is read.
        TestStation.waitFor(() -> SendActivityTest.popupImage(form) != 0);
        // A leading "?" lets Uri.parse read the raw query as parameters.
        String key = Uri.parse("?" + SendActivityTest.received(station, "/media/image").query).getQueryParameter("filename");
        // The key holds the station picked at position 0, rock, and a hex name ending in .jpg.
        assertTrue(key, key.matches("stgrp-sample-group/st-rock/images/[0-9a-f]+\\.jpg"));
    }

    @Test
    public void selectWaitsForAChoiceAndRefusesAVideoOfUnknownLength() {
        Robolectric.setupContentProvider(OneVideo.class, MediaStore.AUTHORITY);
        LibraryActivity activity = Robolectric.setupActivity(LibraryActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // With no file chosen yet, select starts nothing.
        activity.findViewById(R.id.media_select_button).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // This video's length can't be read, so select shows the error dialog instead of opening
        // the send form.
        activity.changeVideoView(MediaStore.Files.getContentUri("external", 2));
        activity.findViewById(R.id.media_select_button).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.errorDialog.isShowing());
    }
}
