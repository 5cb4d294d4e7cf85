package com.privevel.postermaker.style.extensions;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;

/**
 * Plain holder filled only by the constructor and never changed afterwards. Note the constructor
 * order: uri, file, code, status.
 */
public class ImageSaveResult implements Serializable {
    private File file;
    private int status;
    private Uri uri;
    private int code;

    public ImageSaveResult(Uri uri, File file, int code, int status) {
        this.uri = uri;
        this.file = file;
        this.code = code;
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public File getFile() {
        return file;
    }

    public Uri getUri() {
        return uri;
    }
}
