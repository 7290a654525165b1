/*
 * Builds a form body from alternating keys and values, posts it to the gateway path and returns
 * the whole reply as UTF-8 text. Every failure, from encoding to network to an error status, is
 * logged and turned into null, so callers check only for null.
 */
package com.brivovia.payment.sdk.request;

import com.brivovia.payment.lib.config.AppConstants;
import com.brivovia.payment.lib.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A form-encoded POST to the payment gateway at AppConstants.GATEWAY_URL.
 */
public class GatewayRequest {

    /** The reply's text, or null when the gateway could not be reached. */
    public static String post(String path, String... keysAndValues) {
        try {
            StringBuilder form = new StringBuilder();
            // Pairs are read two at a time, and a trailing key with no value is dropped. Example:
            // ("a", "1", "b", null) gives "a=1&b=". Keys are not encoded.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(AppConstants.GATEWAY_URL + path).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // HttpURLConnection throws here for an error status such as 404, which the catch turns
            // into null.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            Logger.logError("GatewayRequest", path + " failed: " + e);
            return null;
        }
    }
}
