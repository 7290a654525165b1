/*
 * The two outcomes of notifying the game about a paid order, each carrying the two-character code
 * sent to the gateway.
 */
package com.brivovia.payment.sdk.entity;

/**
 * What the game answered about a paid order, as the gateway is told it.
 */
public enum NotifyStatus {
    SUCCESSFUL("00"), FAILURE("01");

    private final String name;

    NotifyStatus(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** "00" is SUCCESSFUL; any other stored result is FAILURE. */
    public static NotifyStatus stringToValue(String value) {
        // A null value also yields FAILURE, since equals is called on the constant's code.
        return SUCCESSFUL.name.equals(value) ? SUCCESSFUL : FAILURE;
    }
}
