/*
 * Describes one photo from the search reply as Gson fills it: id, timestamps, pixel size, color,
 * and nested links, urls and user objects. It also serves as the adapter's row model. Two
 * unannotated fields, itemType and retry, let the adapter mark a row as a photo or as a footer,
 * no-result or error marker. Marker rows reuse the color field to carry their message text.
 */
package com.privevel.postermaker.unsplash.search;

import com.google.gson.annotations.SerializedName;
import com.privevel.postermaker.unsplash.general.LinksBean;
import com.privevel.postermaker.unsplash.general.UrlsBean;
import com.privevel.postermaker.unsplash.general.UserBean;

public class SearchQueryResponse {
    @SerializedName("id")
    private String id = "";
    @SerializedName("created_at")
    private String created_at = "";
    @SerializedName("updated_at")
    private String updated_at = "";
    @SerializedName("width")
    private int width = 0;
    @SerializedName("height")
    private int height = 0;
    @SerializedName("color")
    private String color = "";
    @SerializedName("links")
    private LinksBean linksBean;
    @SerializedName("urls")
    private UrlsBean urlsBean;
    @SerializedName("user")
    private UserBean userBean;
    /**
     * Starts at 2, the adapter's ITEM view type, because Gson builds objects through the no-arg
     * constructor, so every parsed photo binds as a photo cell. addFooter, setNoResultFound and
     * showErrorResultItem overwrite it with their marker types.
     */
    private int itemType = 2;
    /**
     * Read only by the adapter's footer binding, through the package-private isRetry. When true,
     * the binding swaps the progress bar for the message text and the retry button.
     */
    private boolean retry = false;

    public String getColor() {
        return color;
    }

    public String getCreated_at() {
        return created_at;
    }

    /**
     * The primitive field is boxed to Integer here, so the result is never null; getWidth works
     * the same way.
     */
    public Integer getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public int getItemType() {
        return itemType;
    }

    public LinksBean getLinksBean() {
        return linksBean;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public UrlsBean getUrlsBean() {
        return urlsBean;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public Integer getWidth() {
        return width;
    }

    boolean isRetry() {
        return retry;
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

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setLinksBean(LinksBean linksBean) {
        this.linksBean = linksBean;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setUrlsBean(UrlsBean urlsBean) {
        this.urlsBean = urlsBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
