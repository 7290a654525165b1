/*
 * Product kinds from init, each with the code the gateway uses as prd_type; stringToValue maps a
 * code back.
 */
package com.brivovia.payment.sdk.entity;

public enum ProductType {
    /** Type 1: an item at a fixed price. */
    ITEM("1"),
    /** Type 2: game currency bought at a rate, for an amount the player chooses. */
    CURRENCY("2");

    private final String value;

    ProductType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static ProductType stringToValue(String value) {
        for (ProductType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        // Reached for any unmatched code, including null, since equals is called on the constant's
        // value.
        throw new IllegalArgumentException("Unknown product type " + value);
    }
}
