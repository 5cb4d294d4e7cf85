/*
 * Holds one sticker pack as Gson maps it: name, sku, sticker count, a paid flag, a status string
 * and a price. Every serialized key ends in a colon, and getJson writes those same colon-suffixed
 * keys by hand. @Keep protects the class and its fields from code shrinking, which Gson's
 * reflection depends on.
 */
package com.privevel.postermaker.sticker;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import androidx.annotation.Keep;

@Keep
public class StickerBean {

    @Expose
    @SerializedName("name:")
    private String name;
    @Expose
    @SerializedName("sku:")
    private String sku;
    /**
     * Stored boxed, and getCount unboxes it. A null count, for example from a missing key, makes
     * getCount throw NullPointerException.
     */
    @Expose
    @SerializedName("count:")
    private Integer count;
    @Expose
    @SerializedName("is_paid:")
    private Integer isPaid;
    @Expose
    @SerializedName("status:")
    private String status;
    @Expose
    @SerializedName("price:")
    private String price;



    /**
     * The purchased argument is stored as isPaid. The int count is boxed into the Integer field.
     */
    public StickerBean(String name, String sku,int count, Integer purchased, String status, String price) {
        this.name = name;
        this.sku = sku;
        this.count = count;
        this.isPaid = purchased;
        this.status = status;
        this.price  = price;
    }

    public int getCount() {
        return count;
    }

    public Integer getIsPaid() {
        return isPaid;
    }

    /**
     * Values are appended as they are, with strings in quotes and numbers bare. For example, name
     * Cats, sku s1, count 12, isPaid 0, status Free and price 0 give
     * {"name:":"Cats","sku:":"s1","count:":12,"is_paid:":0,"status:":"Free","price:":"0"}.
     */
    public String getJson() {
        StringBuilder json = new StringBuilder();
        json.append("{");
        json.append("\"name:\":\"").append(name).append("\",");
        json.append("\"sku:\":\"").append(sku).append("\",");
        json.append("\"count:\":").append(count).append(",");
        json.append("\"is_paid:\":").append(isPaid).append(",");
        json.append("\"status:\":\"").append(status).append("\",");
        json.append("\"price:\":\"").append(price).append("\"");
        json.append("}");
        return json.toString();
    }



    public String getName() {
        return name;
    }

    public String getPrice(){return price;}

    public String getSku() {
        return sku;
    }

    /**
     * StickerActivity branches on "Free", "Purchased", "Downloading", "Facebook" and "Downloaded".
     */
    public String getStatus() {
        return status;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPaid(Integer paid) {
        isPaid = paid;
    }

    public void setPrice(String price) { this.price = price; }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Joins all six fields with " - ", for example "Cats - s1 - 12 - 0 - Free - 0".
        return name + " - " + sku + " - " + count + " - " + isPaid + " - " + status + " - " + price ;
    }
}
