// Small working replacement for the image selector library (not served): the builder opens
// ImageSelectorActivity for result. The replacement always picks one image, without crop or camera.
package com.jeuclient.feature.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.jeuclient.feature.imageselector.ImageSelectorActivity;

public final class ImageSelector {
    private ImageSelector() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final Intent options = new Intent();

        public Builder setCrop(boolean crop) {
            options.putExtra("crop", crop);
            return this;
        }

        public Builder setSingle(boolean single) {
            options.putExtra("single", single);
            return this;
        }

        public Builder useCamera(boolean useCamera) {
            options.putExtra("use_camera", useCamera);
            return this;
        }

        public void start(Activity activity, int requestCode) {
            activity.startActivityForResult(new Intent(options).setClass(activity, ImageSelectorActivity.class), requestCode);
        }
    }
}
