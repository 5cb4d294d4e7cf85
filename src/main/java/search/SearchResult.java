/*
 * Gson fills both fields from the JSON keys named in the annotations. A missing key leaves
 * totalPages at 0 and results null.
 */
package search;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import photos.Photo;

/** One page of /search/photos. */
public class SearchResult {
    @SerializedName("total_pages")
    private int totalPages;
    @SerializedName("results")
    private List<Photo> results;

    public int getTotalPages() {
        return totalPages;
    }

    public List<Photo> getResults() {
        return results;
    }
}
