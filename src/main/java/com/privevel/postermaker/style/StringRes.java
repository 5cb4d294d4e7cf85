/*
 * Gathers the string ids the style helpers show, from the app name to permission and error texts,
 * under one class. Field names keep their mixed camel and underscore forms, so callers must use
 * them as written, and the private constructor keeps the class from being instantiated.
 */
package com.privevel.postermaker.style;

/** String resource ids that the style helpers name. */
public final class StringRes {
    public static final int appName = R.string.app_name;
    public static final int cacheFileName = R.string.cache_file_name;
    public static final int fileNotSupported = R.string.file_not_supported;
    public static final int fontImportFailed = R.string.font_import_failed;
    public static final int internalStorage = R.string.internal_storage;
    public static final int noFilePicker = R.string.no_file_picker;
    public static final int noInternetMessage = R.string.no_internet_message;
    public static final int share_chooser_title = R.string.share_chooser_title;
    public static final int storagePermissionRationale = R.string.storage_permission_rationale;
    public static final int watermark_text = R.string.watermark_text;

    private StringRes() {
    }
}
