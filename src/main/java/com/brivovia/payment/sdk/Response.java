/*
 * Mutable set of fields that the SDK fills before a callback and the game may change.
 * PaymentSDK.init sets only type, to 100, so status stays 0 and data, tradeId and message stay
 * null. The status argument of onSuccessful is separate from this status field.
 */
package com.brivovia.payment.sdk;

/**
 * What the SDK hands the game. The game answers a pay result by calling setMessage("00") or
 * setMessage("01") inside onSuccessful.
 */
public class Response {
    private int status;
    private int type;
    private String data;
    private String tradeId;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
