/*
 * Plain data holder for one template record, mapped by Gson field by field to five same-named JSON
 * keys. @Expose keeps each field when Gson is set to include only exposed fields, and @Keep stops
 * code shrinking from removing or renaming the class.
 */
package com.privevel.postermaker.style.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import androidx.annotation.Keep;

@Keep
public class JsonTemplate {
    /**
     * Height and width are boxed, so a key missing from the JSON leaves null here; callers that
     * unbox must check for it first.
     */
    @Expose
    @SerializedName("height")
    private Integer height;
    @Expose
    @SerializedName("slug")
    private String slug;
    @Expose
    @SerializedName("thumb")
    private String thumb;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("width")
    private Integer width;

    public Integer getHeight() {
        return this.height;
    }

    public String getSlug() {
        return this.slug;
    }

    public String getThumb() {
        return this.thumb;
    }

    public String getTitle() {
        return this.title;
    }

    public Integer getWidth() {
        return this.width;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }
}
