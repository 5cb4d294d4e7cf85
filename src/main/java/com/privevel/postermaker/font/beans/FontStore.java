package com.privevel.postermaker.font.beans;

import R3.a_2;
import R3.c_2;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Keys for the font category and order id use snake_case; the others use camelCase.
 */
@Keep
public class FontStore {
    @a_2
    @c_2("coverImage")
    private String coverImage;
    @a_2
    @c_2("count")
    private Integer count;
    @a_2
    @c_2("folderName")
    private String folderName;
    @a_2
    @c_2("font_category_id")
    private long fontCategoryId;
    @a_2
    @c_2("isPro")
    private Integer isPro;
    @a_2
    @c_2("isPurchased")
    private Integer isPurchased;
    /**
     * Stays null until setItems is called, because the constructor never assigns it.
     */
    @a_2
    @c_2("items")
    private List<FontItem> items = null;
    @a_2
    @c_2("order_id")
    private String orderId;
    @a_2
    @c_2("name")
    private String name;

    /**
     * Parameter names differ from the fields they fill: desc→name, icon→coverImage,
     * folder→folderName, isProPurchase→isPro, totalItem→count. The int arguments are boxed, so
     * these Integer fields are non-null after construction.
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

    /**
     * Boxed values: unboxing to int after a setter was given null throws NullPointerException.
     */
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
