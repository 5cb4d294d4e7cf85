/*
 * Gson fills url from the JSON key by reflection; with no setter, the rest of the code can only
 * read it.
 */
package com.privevel.postermaker.unsplash.download;

import com.google.gson.annotations.SerializedName;

/** The body of a photo's download_location request: the URL of the image file. */
public class DownloadBean {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
