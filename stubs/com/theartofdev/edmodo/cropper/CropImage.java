// Stand-in for Android Image Cropper's CropImage: starts CropImageActivity (which hands the
// source image back uncropped) under CROP_IMAGE_ACTIVITY_REQUEST_CODE and reads its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.fragment.app.Fragment;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() { }

    public static ActivityBuilder activity(Uri uri) { return new ActivityBuilder(uri); }

    /** The result in a crop activity's result intent, or null when there is none. */
    public static ActivityResult getActivityResult(Intent data) {
        Uri uri = data != null ? (Uri) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT) : null;
        return uri != null ? new ActivityResult(uri) : null;
    }

    public static final class ActivityBuilder {
        private final Uri source;

        private ActivityBuilder(Uri source) { this.source = source; }

        public Intent getIntent(Context context) {
            return new Intent(context, CropImageActivity.class).putExtra(CROP_IMAGE_EXTRA_SOURCE, source);
        }

        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(getIntent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) { this.uri = uri; }

        public Uri getUri() { return uri; }
    }
}
