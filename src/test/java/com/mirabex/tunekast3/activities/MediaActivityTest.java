/*
 * Checks that MediaActivity passes a picked clip on to SendActivity with the type its content
 * provider reports. PickedMedia is registered under the "picked.media" authority and answers only
 * getType; the test clicks the library button, returns a content URI ending in .mp4 as the
 * picker's result, and reads the extras of the SendActivity intent that follows.
 */
package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.mirabex.tunekast3.R;

@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {

    /** What the system picker hands back: a clip whose type its provider tells. */
    public static class PickedMedia extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The type comes from the path's ending alone: clip.mp4 gives video/mp4, any other
            // path image/jpeg.
            return uri.getPath().endsWith(".mp4") ? "video/mp4" : "image/jpeg";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The test needs only the type, so queries and writes answer null or 0.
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
    public void pickedVideoGoesToSendActivityAsAVideo() {
        // The provider must be registered before the result arrives so a lookup of the clip's type
        // reaches it.
        Robolectric.setupContentProvider(PickedMedia.class, "picked.media");
        MediaActivity activity = Robolectric.buildActivity(MediaActivity.class, new Intent()
                .putExtra(MediaActivity.STATION_ID, "7")
                .putExtra(MediaActivity.IMAGE_UPLOAD_URL, "http://station.example/media/image")
                .putExtra(MediaActivity.VIDEO_UPLOAD_URL, "http://station.example/media/video"))
                .setup().get();

        activity.findViewById(R.id.media_library_button).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri clip = Uri.parse("content://picked.media/clip.mp4");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(clip));

        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(clip.toString(), send.getStringExtra("MEDIA_URI"));
        // TYPE_VIDEO follows from the provider's video/mp4, and with it the video upload URL is
        // passed on.
        assertEquals(MediaActivity.TYPE_VIDEO, send.getStringExtra("MEDiA_TYPE"));
        assertEquals("7", send.getStringExtra("STATION_ID"));
        assertEquals("http://station.example/media/video", send.getStringExtra("VIDEO_UPLOAD_URL"));
    }
}
