/*
 * Gson model for one photo in the API's JSON, also reused as the row object for non-photo list
 * entries. Gson reads only the annotated fields. type and loading are transient, so Gson neither
 * reads nor writes them, and every parsed photo starts as type 0. Adapters build bare rows with
 * new Photo() and setType, and in those rows urls, links and user stay null.
 */
package photos;

import com.google.gson.annotations.SerializedName;

/**
 * A photo of the Unsplash API, or a row of the list that is not a photo: type 0 is a photo, type 1
 * the footer (loading true shows the spinner, false the retry button).
 */
public class Photo {
    /**
     * Pixel size as given in the JSON. A missing key leaves 0, and bindPhoto then leaves the
     * thumbnail's size alone.
     */
    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;
    @SerializedName("urls")
    private Urls urls;
    @SerializedName("links")
    private Links links;
    @SerializedName("user")
    private User user;
    private transient int type;
    private transient boolean loading;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Urls getUrls() {
        return urls;
    }

    public Links getLinks() {
        return links;
    }

    public User getUser() {
        return user;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public static class Urls {
        @SerializedName("thumb")
        private String thumb;

        public String getThumb() {
            return thumb;
        }
    }

    public static class Links {
        @SerializedName("download_location")
        private String downloadLocation;

        public String getDownloadLocation() {
            return downloadLocation;
        }
    }

    public static class User {
        @SerializedName("name")
        private String name;

        public String getName() {
            return name;
        }
    }
}
