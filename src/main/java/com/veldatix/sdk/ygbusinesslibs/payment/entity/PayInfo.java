/*
 * Carries the mutable state of one payment: identifiers, amount, currency, pay type, the callback
 * JSON, the pay URL, a consumed flag and a resend counter. Each field except the counter changes
 * through a plain setter, and the counter only grows through addResendTimes. toString renders most
 * of the fields as a JSON-style object.
 */
package com.veldatix.sdk.ygbusinesslibs.payment.entity;

import android.support.annotation.Keep;

import org.json.JSONObject;

@Keep
public class PayInfo {

    /**
     * String fields start non-null with these defaults, so an unset price reads "0" and an unset
     * pay type reads "1". callbackInfo and payUrl start as null.
     */
    private String uid = "";//user_id
    private String price = "0";//支付金额
    private String gameOrderId = "";//游戏订单号
    private String orderId = "";//yoogame平台订单号
    private String productId = "";//游戏内部商品订单号
    private String currencyType = "";//币种标识
    private String payType = "1";//支付方式，默认为1
    private JSONObject callbackInfo;//支付成功后客户端的回调信息
    private String extension="";//用户自定义参数
    /**
     * consumed starts false. resendTimes starts at zero and has no setter, so it can only grow, by
     * one per addResendTimes call.
     */
    private boolean consumed;
    private int resendTimes;
    private String payUrl;

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public int getResendTimes() {
        return resendTimes;
    }

    /**
     * Adds one on each call; the count is read back only through getResendTimes.
     */
    public void addResendTimes() {
        resendTimes ++;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean hasConsumed) {
        this.consumed = hasConsumed;
    }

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

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public JSONObject getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(JSONObject callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencytype) {
        this.currencyType = currencytype;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String paytype) {
        this.payType = paytype;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Builds a JSON-like text from nine fields and leaves out payUrl, consumed and resendTimes.
     * callbackInfo is written through its own toString inside quotes, and a null value appears as
     * the text null, for example "callbackInfo":"null".
     */
    public String toString(){
        StringBuffer arg = new StringBuffer();
        arg.append("{");
        arg.append("\"uid\":\"").append(uid).append("\",");
        arg.append("\"price\":\"").append(price).append("\",");
        arg.append("\"gameOrderId\":\"").append(gameOrderId).append("\",");
        arg.append("\"orderId\":\"").append(orderId).append("\",");
        arg.append("\"productId\":\"").append(productId).append("\",");
        arg.append("\"payType\":\"").append(payType).append("\",");
        arg.append("\"currencyType\":\"").append(currencyType).append("\",");
        arg.append("\"callbackInfo\":\"").append(callbackInfo).append("\",");
        arg.append("\"extension\":\"").append(extension).append("\"");
        arg.append("}");
        return arg.toString();
    }

}
