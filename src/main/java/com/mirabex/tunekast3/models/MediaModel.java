package com.mirabex.tunekast3.models;

import android.net.Uri;

/**
 * One photo or video of the device's library: its address and MediaStore media type.
 */
public class MediaModel {

    /**
     * Not Serializable like the other models, as Uri is Parcelable rather than Serializable.
     */
    private final Uri uri;
    /**
     * A MediaStore media type, e.g. MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO.
     */
    private final int type;

    public MediaModel(Uri uri, int type) {
        this.uri = uri;
        this.type = type;
    }

    public Uri getUri() {
        return uri;
    }

    public int getType() {
        return type;
    }
}
