/*
 * Gson-mapped description of one font category: name, cover image, folder, pro and purchase flags,
 * item count, order id and the list of FontItem entries. The constructor fills everything except
 * items, which stays null until setItems is called or Gson fills it from an "items" array.
 */
package com.privevel.postermaker.font.beans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class FontStore {
    @Expose
    @SerializedName("coverImage")
    private String coverImage;
    /**
     * count, isPro and isPurchased are boxed Integers, so they are null when absent from the JSON.
     * Unboxing a getter's result into an int would then throw a NullPointerException.
     */
    @Expose
    @SerializedName("count")
    private Integer count;
    @Expose
    @SerializedName("folderName")
    private String folderName;
    @Expose
    @SerializedName("font_category_id")
    private long fontCategoryId;
    @Expose
    @SerializedName("isPro")
    private Integer isPro;
    @Expose
    @SerializedName("isPurchased")
    private Integer isPurchased;
    /**
     * Starts null rather than empty, so callers of getItems must handle null.
     */
    @Expose
    @SerializedName("items")
    private List<FontItem> items = null;
    @Expose
    @SerializedName("order_id")
    private String orderId;
    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Parameter names differ from the fields they fill: desc goes to name, icon to coverImage,
     * folder to folderName, isProPurchase to isPro and totalItem to count. The int arguments are
     * autoboxed into the Integer fields.
     */
    public FontStore(long fontCategoryId, String desc, String icon, String folder, int isProPurchase, int isPurchased, int totalItem, String orderId) {
        this.fontCategoryId = fontCategoryId;
        this.name = desc;
        this.coverImage = icon;
        this.folderName = folder;
        this.isPro = isProPurchase;
        this.isPurchased = isPurchased;
        this.count = totalItem;
        this.orderId = orderId;
    }

    public Integer getCount() {
        return this.count;
    }

    public String getCoverImage() {
        return this.coverImage;
    }

    public String getFolderName() {
        return this.folderName;
    }

    public long getFontCategoryId() {
        return this.fontCategoryId;
    }

    public Integer getIsPro() {
        return this.isPro;
    }

    public Integer getIsPurchased() {
        return this.isPurchased;
    }

    public List<FontItem> getItems() {
        return this.items;
    }

    public String getName() {
        return this.name;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public void setCount(Integer num) {
        this.count = num;
    }

    public void setCoverImage(String str) {
        this.coverImage = str;
    }

    public void setFolderName(String str) {
        this.folderName = str;
    }

    public void setFontCategoryId(long j) {
        this.fontCategoryId = j;
    }

    public void setIsPro(Integer num) {
        this.isPro = num;
    }

    public void setIsPurchased(Integer num) {
        this.isPurchased = num;
    }

    public void setItems(List<FontItem> list) {
        this.items = list;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setOrderId(String str) {
        this.orderId = str;
    }
}
