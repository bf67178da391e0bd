/*
 * Billing stand-in for the payment SDK (no billing service can be reached here). A payment is
 * never paid: it answers onPayFailure, unless a test's own call to setNextResult chose success or
 * cancel for the next payment. The last order and its Activity are kept for tests to read.
 */
package com.zqhy.sdk.platform;

import android.app.Activity;

import com.zqhy.sdk.callback.PayCallBack;
import com.zqhy.sdk.model.PayParams;

public class BTGameTWSDKApi {

    public enum Result { FAILURE, SUCCESS, CANCEL }

    private static final BTGameTWSDKApi INSTANCE = new BTGameTWSDKApi();

    private Result mNextResult = Result.FAILURE;
    private PayParams mLastParams;
    private Activity mLastActivity;

    public static BTGameTWSDKApi getInstance() {
        return INSTANCE;
    }

    /** For tests only: the answer to the next payment; it falls back to failure afterwards. */
    public synchronized void setNextResult(Result result) {
        mNextResult = result;
    }

    public synchronized PayParams getLastParams() {
        return mLastParams;
    }

    public synchronized Activity getLastActivity() {
        return mLastActivity;
    }

    public void pay(Activity activity, PayParams params, PayCallBack callBack) {
        Result result;
        synchronized (this) {
            mLastParams = params;
            mLastActivity = activity;
            result = mNextResult;
            mNextResult = Result.FAILURE;
        }
        switch (result) {
            case SUCCESS:
                callBack.onPaySuccess("paid " + params.amount);
                break;
            case CANCEL:
                callBack.onPayCancel();
                break;
            default:
                callBack.onPayFailure("no billing service");
                break;
        }
    }
}
