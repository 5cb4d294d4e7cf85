/*
 * Carries one photo's fields as Gson maps them from the JSON keys, plus two unannotated fields:
 * itemType picks the adapter row layout and isRetry switches a footer row's look. The setters let
 * the adapter build footer and no-result rows by hand.
 */
package com.privevel.postermaker.unsplash.recent;

import com.google.gson.annotations.SerializedName;
import com.privevel.postermaker.unsplash.general.LinksBean;
import com.privevel.postermaker.unsplash.general.UrlsBean;
import com.privevel.postermaker.unsplash.general.UserBean;

/**
 * Gson model for one photo from the recent endpoint. The adapter also uses it for its footer and
 * no-result rows.
 */
public class RecentQueryResponse {

    /**
     * Timestamps stay as the JSON strings; nothing here parses them.
     */
    @SerializedName("created_at")
    private String created_at;

    @SerializedName("id")
    private String id;

    @SerializedName("updated_at")
    private String updated_at;

    /**
     * Width and height stay 0 when the JSON lacks them.
     */
    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    @SerializedName("color")
    private String color;

    /**
     * Nested objects stay null when their keys are absent, so rows built in code carry none unless
     * set.
     */
    @SerializedName("links")
    private LinksBean linksBean;

    @SerializedName("urls")
    private UrlsBean urlsBean;

    @SerializedName("user")
    private UserBean userBean;


    /**
     * Adapter view type. Gson builds instances through the default constructor, so parsed photos
     * keep this 2, which matches UnsplashRecentPhotoAdapter.ITEM. Footer rows need 1 and no-result
     * rows need 3.
     */
    private int itemType=2;

    /**
     * Read only for footer rows: when true, the retry text and button show instead of the progress
     * bar.
     */
    private boolean isRetry=false;

    public String getCreated_at() {
        return created_at;
    }

    public boolean isRetry() {
        return isRetry;
    }

    public void setRetry(boolean retry) {
        isRetry = retry;
    }

    public LinksBean getLinksBean() {
        return linksBean;
    }

    /**
     * With these setters a row can be filled without Gson.
     */
    public void setLinksBean(LinksBean linksBean) {
        this.linksBean = linksBean;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getId() {
        return id;
    }

    public UrlsBean getUrlsBean() {
        return urlsBean;
    }

    public void setUrlsBean(UrlsBean urlsBean) {
        this.urlsBean = urlsBean;
    }

    public int getHeight() {
        return height;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public int getWidth() {
        return width;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // Joins five fields with spaces; a missing string prints as "null", so a bare hand-built
        // row gives "null null 0 0 null".
        return id +" "+ created_at+" "+width+ " "+height+ " "+color;
    }
}
