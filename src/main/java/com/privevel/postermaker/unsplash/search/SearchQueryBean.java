/*
 * Holds one page of a photo search reply as Gson maps it from JSON: the total hit count, the page
 * count and the photo entries under "results". Getters and setters expose the three fields without
 * any checks.
 */
package com.privevel.postermaker.unsplash.search;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchQueryBean {
    @SerializedName("total")
    private int total;
    @SerializedName("total_pages")
    private int total_pages;
    /**
     * If the reply has no "results" key, Gson leaves this list null.
     */
    @SerializedName("results")
    private List<SearchQueryResponse> searchList;

    public List<SearchQueryResponse> getSearchList() {
        return searchList;
    }

    public int getTotal() {
        return total;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    public void setSearchList(List<SearchQueryResponse> searchList) {
        this.searchList = searchList;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotal_pages(int total_pages) {
        this.total_pages = total_pages;
    }
}
