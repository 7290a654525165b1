/*
 * Decodes Base64 text with the platform's DEFAULT flags; malformed input makes Base64.decode throw
 * IllegalArgumentException.
 */
package com.brivovia.payment.lib.utils;

import android.util.Base64;

public class CodecUtils {
    /** The legacy preference values are Base64 text. */
    public static byte[] decode(String value) {
        return Base64.decode(value, Base64.DEFAULT);
    }
}
