/*
 * Serializable record of one font, mapped field by field to JSON through Gson using the
 * @SerializedName keys. Gson reads and writes the fields directly rather than the getters and
 * setters, so the JSON keys are the annotated names such as "isCustom" and "isShow". @Keep stops
 * code shrinking from stripping or renaming these members, which would break that reflective
 * mapping. The accessors only read and write single fields with no checks or conversions.
 */
package com.privevel.postermaker.font.beans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import androidx.annotation.Keep;

@Keep
public class FontBean {

    @Expose
    @SerializedName("dateCreate")
    private long dateCreate;
    @Expose
    @SerializedName("dateModified")
    private long dateModified;
    @Expose
    @SerializedName("displayName")
    private String displayName;
    @Expose
    @SerializedName("fontName")
    private String fontName;
    @Expose
    @SerializedName("fontPath")
    private String fontPath;
    @Expose
    @SerializedName("fontStoreItemId")
    private int fontStoreItemId;
    @Expose
    @SerializedName("id")
    private long id;
    @Expose
    @SerializedName("isCustom")
    private boolean isCustom;
    @Expose
    @SerializedName("order")
    private int order;
    @Expose
    @SerializedName("isShow")
    private boolean isShow;

    /**
     * No-argument constructor that Gson can use to create an empty instance before filling the
     * fields from JSON; all primitives start at 0 or false and strings at null.
     */
    public FontBean() {
    }

    /**
     * The parameter order (id, fontStoreItemId, dates, names, path, flags) differs from the field
     * declaration order, so callers must follow this signature rather than the field layout.
     */
    public FontBean(long id, int fontStoreItemId, long dateCreate, long dateModified, String displayName, String fontName, String fontPath, boolean isCustom, int order, boolean isShow) {
        this.id = id;
        this.fontStoreItemId = fontStoreItemId;
        this.dateCreate = dateCreate;
        this.dateModified = dateModified;
        this.displayName = displayName;
        this.fontName = fontName;
        this.fontPath = fontPath;
        this.isCustom = isCustom;
        this.order = order;
        this.isShow = isShow;
    }

    public long getDateCreate() {
        return dateCreate;
    }

    public long getDateModified() {
        return dateModified;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFontName() {
        return fontName;
    }

    public String getFontPath() {
        return fontPath;
    }

    public int getFontStoreItemId() {
        return fontStoreItemId;
    }

    public long getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Bean-style setter names drop the "is" prefix, but the JSON key stays "isCustom" because Gson
     * serializes the field, not this method.
     */
    public void setCustom(boolean custom) {
        isCustom = custom;
    }

    public void setDateCreate(long dateCreate) {
        this.dateCreate = dateCreate;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void setFontStoreItemId(int fontStoreItemId) {
        this.fontStoreItemId = fontStoreItemId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setShow(boolean show) {
        isShow = show;
    }
}
