package com.privevel.postermaker.style.extensions;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;

/**
 * Plain holder filled only by the constructor and never changed afterwards. Note the constructor
 * order: uri, file, width, height.
 */
public class ImageSaveResult implements Serializable {
    private File file;
    private int height;
    private Uri uri;
    private int width;

    public ImageSaveResult(Uri uri, File file, int width, int height) {
        this.uri = uri;
        this.file = file;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public File getFile() {
        return file;
    }

    public Uri getUri() {
        return uri;
    }
}
