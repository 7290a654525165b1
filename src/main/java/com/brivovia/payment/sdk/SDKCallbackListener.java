/*
 * Result callback: onSuccessful carries a status and a Response, and onErrorResponse carries an
 * SDKError.
 */
package com.brivovia.payment.sdk;

public interface SDKCallbackListener {
    void onSuccessful(int status, Response response);

    void onErrorResponse(SDKError error);
}
