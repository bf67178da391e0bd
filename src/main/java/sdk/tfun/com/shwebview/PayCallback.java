/*
 * Receives the JSON result string that PayBT builds for each payment outcome.
 */
package sdk.tfun.com.shwebview;

public interface PayCallback {
	void onPayResult(String result);
}
