/*
 * Stand-in for the support library's ExifInterface (com.android.support:exifinterface), which
 * Picasso names but no registry here serves. Only what Picasso calls, handed on to the
 * framework's android.media.ExifInterface.
 */
package android.support.media;

import java.io.IOException;

public class ExifInterface {
    public static final String TAG_ORIENTATION = android.media.ExifInterface.TAG_ORIENTATION;

    private final android.media.ExifInterface exif;

    public ExifInterface(String filename) throws IOException {
        exif = new android.media.ExifInterface(filename);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
