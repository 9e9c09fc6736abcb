/*
 * Order record that can pass through Parcels, for example in Intents or Bundles. It holds eight
 * string fields, and each starts as an empty string so a fresh instance prints no nulls. The
 * Parcel constructor and writeToParcel must handle the fields in the same order, and CREATOR ties
 * them together for Android.
 */
package com.lanrenia.sdk.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OrderInfo implements Parcelable{

    /**
     * Android needs this static field to rebuild OrderInfo objects and arrays from a Parcel.
     */
    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel source) {
            return new OrderInfo(source);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };


    private String orderIDFromCP = "";
    private String orderIDFromSDK = "";
    private String productID = "";
    private String productName = "";
    private String amount = "";
    private String priceCurrencyCode = "";
    private String itemTypes = "";
    private String extraData = "";

    /**
     * An annotation with no members and source retention, so it is dropped at compile time. INAPP
     * and SUBS are the string values intended for itemTypes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemType{}
    public static final String INAPP = "inapp";
    public static final String SUBS = "subs";

    public OrderInfo() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them. Adding a field to only one
     * side shifts every later value; for example, productName would be read into productID.
     */
    protected OrderInfo(Parcel in){
        this.orderIDFromCP = in.readString();
        this.orderIDFromSDK = in.readString();
        this.productID = in.readString();
        this.productName = in.readString();
        this.amount = in.readString();
        this.priceCurrencyCode = in.readString();
        this.itemTypes = in.readString();
        this.extraData = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract the Parcel constructor depends on.
        dest.writeString(this.orderIDFromCP);
        dest.writeString(this.orderIDFromSDK);
        dest.writeString(this.productID);
        dest.writeString(this.productName);
        dest.writeString(this.amount);
        dest.writeString(this.priceCurrencyCode);
        dest.writeString(this.itemTypes);
        dest.writeString(this.extraData);
    }

    public String getOrderIDFromCP() {
        return orderIDFromCP;
    }

    public void setOrderIDFromCP(String orderIDFromCP) {
        this.orderIDFromCP = orderIDFromCP;
    }

    public String getOrderIDFromSDK() {
        return orderIDFromSDK;
    }

    public void setOrderIDFromSDK(String orderIDFromSDK) {
        this.orderIDFromSDK = orderIDFromSDK;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getItemTypes() {
        return itemTypes;
    }

    public void setItemTypes(String itemTypes) {
        this.itemTypes = itemTypes;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    @Override
    public String toString() {
        return "OrderInfo{" +
                "orderIDFromCP='" + orderIDFromCP + '\'' +
                ", orderIDFromSDK='" + orderIDFromSDK + '\'' +
                ", productID='" + productID + '\'' +
                ", productName='" + productName + '\'' +
                ", amount='" + amount + '\'' +
                ", priceCurrencyCode='" + priceCurrencyCode + '\'' +
                ", itemTypes='" + itemTypes + '\'' +
                ", extraData='" + extraData + '\'' +
                '}';
    }
}
