/*
 * Serializable value for one product, built by SDKInitializer from the gateway's init reply. Price
 * and rate stay as the gateway's text, so callers parse them. Only price can change after
 * construction. Being Serializable lets a Product travel in an Intent or Bundle, and the fixed
 * serialVersionUID keeps serialized forms readable while the fields are unchanged.
 */
package com.brivovia.payment.sdk;

import java.io.Serializable;

/**
 * A product the game sells: type 1 at a fixed price, type 2 a currency bought at a rate.
 */
public class Product implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String price;
    private String currencyId;
    private String rate;
    private int type;
    private String extInfo;

    public Product(String id, String name, String price, String currencyId, String rate, int type, String extInfo) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.currencyId = currencyId;
        this.rate = rate;
        this.type = type;
        this.extInfo = extInfo;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public String getRate() {
        return rate;
    }

    public int getType() {
        return type;
    }

    public String getExtInfo() {
        return extInfo;
    }
}
