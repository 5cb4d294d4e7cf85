package com.privevel.postermaker.style.models;

import R3.a_2;
import R3.c_2;

import androidx.annotation.Keep;

@Keep
public class JsonTemplate {
    /**
     * height and width are boxed and default to null, so unboxing a getter's result without a null
     * check can throw.
     */
    @a_2
    @c_2("height")
    private Integer height;
    @a_2
    @c_2("slug")
    private String slug;
    @a_2
    @c_2("thumb")
    private String thumb;
    @a_2
    @c_2("title")
    private String title;
    @a_2
    @c_2("width")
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
