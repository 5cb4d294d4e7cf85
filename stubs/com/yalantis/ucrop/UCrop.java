// Stand-in for uCrop's UCrop builder (no AndroidX uCrop is served): packs the crop settings into the intent of the crop screen.
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    private static final String EXTRA_PREFIX = "com.yalantis.ucrop";
    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_PREFIX + ".InputUri", source);
        extras.putParcelable(EXTRA_PREFIX + ".OutputUri", destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withMaxResultSize(int width, int height) {
        extras.putInt(EXTRA_PREFIX + ".MaxSizeX", width);
        extras.putInt(EXTRA_PREFIX + ".MaxSizeY", height);
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.bundle);
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, UCropActivity2.class).putExtras(extras);
    }

    public static class Options {
        private final Bundle bundle = new Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            bundle.putString(EXTRA_PREFIX + ".CompressionFormatName", format.name());
        }

        public void setCompressionQuality(int quality) {
            bundle.putInt(EXTRA_PREFIX + ".CompressionQuality", quality);
        }

        public void setHideBottomControls(boolean hide) {
            bundle.putBoolean(EXTRA_PREFIX + ".HideBottomControls", hide);
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
            bundle.putBoolean(EXTRA_PREFIX + ".FreeStyleCrop", enabled);
        }

        public void setOutputFilePath(String path) {
            bundle.putString(EXTRA_PREFIX + ".FileOutput", path);
        }

        public void setInputFilePath(String path) {
            bundle.putString(EXTRA_PREFIX + ".FileInput", path);
        }

        public void setInputFileDeletable(boolean deletable) {
            bundle.putBoolean(EXTRA_PREFIX + ".FileInputIsDelete", deletable);
        }

        public void setExtraIsBackgroundOrSticker(boolean isBackgroundOrSticker) {
            bundle.putBoolean(EXTRA_PREFIX + ".IsBackgroundOrSticker", isBackgroundOrSticker);
        }
    }
}
