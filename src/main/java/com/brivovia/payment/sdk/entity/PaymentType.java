/*
 * Payment channels; OrderService sends the constant's name as the pay_type field.
 */
package com.brivovia.payment.sdk.entity;

public enum PaymentType {
    PAYMENTWALL, GOOGLEWALLET, NINEGAMETEST, SMS
}
