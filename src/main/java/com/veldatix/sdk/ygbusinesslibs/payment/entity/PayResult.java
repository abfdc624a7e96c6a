/*
 * Holds one finished payment as mutable fields; @Keep stops the class from being removed or
 * renamed when the app is shrunk, so code that reads it by name keeps working.
 */
package com.veldatix.sdk.ygbusinesslibs.payment.entity;

import android.support.annotation.Keep;

/**
 * A finished payment, handed to the game by PaymentCallback.onSuccess.
 */
@Keep
public class PayResult {
    private String uid;
    /**
     * Kept as text, so "0.99" stays a string; nothing here parses it.
     */
    private String price;
    private String productId;
    private String orderId;
    /**
     * payType and currencyType are free strings; no set of values is enforced here.
     */
    private String payType;
    private String currencyType;
    private String extension;
    /**
     * False until setSend is called, so an unset result reads as not yet delivered.
     */
    private boolean send;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Whether the server has already delivered the item.
     */
    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }
}
