/*
 * Serializable description of one downloadable font: its ids, display name, preview image, folder
 * and typeface path, mapped to JSON keys through Gson annotations. Because it implements
 * Serializable it can be written with Java serialization, for example into an Intent or Bundle.
 * getZipPath builds a remote location from a string resource, a caller-supplied typeface path and
 * this item's folder.
 */
package com.privevel.postermaker.font.beans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.content.Context;

import com.privevel.postermaker.R;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class FontItem implements Serializable {
    @Expose
    @SerializedName("font_folder")
    private String fontFolder;
    @Expose
    @SerializedName("font_id")
    private long fontId;
    @Expose
    @SerializedName("font_image")
    private String fontImage;
    @Expose
    @SerializedName("font_typeface")
    private String fontTypeface;
    @Expose
    @SerializedName("fontname")
    private String fontname;
    /**
     * Stored as long, although both constructors take an int and widen it on assignment.
     */
    @Expose
    @SerializedName("id_downloaded")
    private long idDownloaded;

    /**
     * Leaves fontTypeface null, and toString will then print it as 'null'.
     */
    public FontItem(long fontId, String fontname, String fontImage, String fontFolder, int idDownloaded) {
        this.fontId = fontId;
        this.fontname = fontname;
        this.fontImage = fontImage;
        this.fontFolder = fontFolder;
        this.idDownloaded = idDownloaded;
    }

    public FontItem(long fontId, String fontname, String fontImage, String fontFolder, String fontTypeface, int idDownloaded) {
        this.fontId = fontId;
        this.fontname = fontname;
        this.fontImage = fontImage;
        this.fontFolder = fontFolder;
        this.idDownloaded = idDownloaded;
        this.fontTypeface = fontTypeface;
    }

    public String getFontFolder() {
        return this.fontFolder;
    }

    public long getFontId() {
        return this.fontId;
    }

    public String getFontImage() {
        return this.fontImage;
    }

    public String getFontTypeface() {
        return this.fontTypeface;
    }

    public String getFontname() {
        return this.fontname;
    }

    public long getIdDownloaded() {
        return this.idDownloaded;
    }

    /**
     * Joins three parts with a separator only before the folder. For example, base "B",
     * pathTypeFace "p" and folder "f" give "Bp/f", so any separator after the base URL must
     * already be in the resource or in pathTypeFace. The stored fontTypeface field is not used
     * here.
     */
    public String getZipPath(Context context, String pathTypeFace) {
        return context.getResources().getString(R.string.font_base_url) + pathTypeFace + "/" + getFontFolder();
    }

    public void setFontFolder(String str) {
        this.fontFolder = str;
    }

    public void setFontId(long j) {
        this.fontId = j;
    }

    public void setFontImage(String str) {
        this.fontImage = str;
    }

    public void setFontTypeface(String str) {
        this.fontTypeface = str;
    }

    public void setFontname(String str) {
        this.fontname = str;
    }

    public void setIdDownloaded(long j) {
        this.idDownloaded = j;
    }

    /**
     * Debug text listing every field. Null strings appear inside quotes as 'null'.
     */
    @Override
    public String toString() {
        return "FontItem{fontId=" + this.fontId + ", idDownloaded=" + this.idDownloaded + ", fontname='" + this.fontname + "', fontImage='" + this.fontImage + "', fontFolder='" + this.fontFolder + "', fontTypeface='" + this.fontTypeface + "'}";
    }
}
