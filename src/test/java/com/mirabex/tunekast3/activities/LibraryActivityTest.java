package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.tunekast3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    /** The device's media library: photos 1 and 3, video 2, oldest first. */
    public static class Library extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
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

    @Test
    public void newestPhotoIsPreviewedAndSelectedForSending() {
        Robolectric.setupContentProvider(Library.class, MediaStore.AUTHORITY);
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class, new Intent()
                .putExtra("STATION_ID", "7")
                .putExtra("IMAGE_UPLOAD_URL", "http://station.example/media/image")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grid = activity.findViewById(R.id.media_recycler_view);
        assertEquals(3, grid.getAdapter().getItemCount());
        Uri newest = MediaStore.Files.getContentUri("external", 3);
        assertEquals(newest, activity.fileUri);

        activity.findViewById(R.id.media_select_button).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(newest.toString(), send.getStringExtra("MEDIA_URI"));
        assertEquals(LibraryActivity.TYPE_IMAGE, send.getStringExtra("MEDiA_TYPE"));
        assertEquals("http://station.example/media/image", send.getStringExtra("IMAGE_UPLOAD_URL"));
    }
}
