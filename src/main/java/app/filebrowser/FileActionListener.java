/*
 * Callbacks a file list raises when the user taps a directory, zip, font, other file or the
 * go-back button.
 */
package app.filebrowser;

import android.os.Parcelable;

import java.io.File;

public interface FileActionListener {
    void onZipClick(File file);
    void onDirectoryClick(File file, Parcelable parcelable);
    void onFontClick(File file);
    void onFileClick(File file);
    void onBackClick();
}
