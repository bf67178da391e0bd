/*
 * One static slot: each setPayCallback replaces the previous callback, and getPayCallback gives
 * null until one is set.
 */
package sdk.tfun.com.shwebview.utils;

import sdk.tfun.com.shwebview.PayCallback;

/**
 * Holds the pay callback that SHSDK registers and PayBT reports to.
 */
public class CallbackUtil {

	private static PayCallback sPayCallback;

	public static void setPayCallback(PayCallback payCallback) {
		sPayCallback = payCallback;
	}

	public static PayCallback getPayCallback() {
		return sPayCallback;
	}
}
