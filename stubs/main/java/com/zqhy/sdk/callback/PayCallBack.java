/*
 * Stand-in for the payment SDK's result callback (the real billing SDK is not available here).
 */
package com.zqhy.sdk.callback;

public interface PayCallBack {

    void onPaySuccess(String msg);

    void onPayFailure(String msg);

    void onPayCancel();
}
