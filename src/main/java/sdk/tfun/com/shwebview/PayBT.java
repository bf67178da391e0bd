/*
 * Accepts a JSON payment request from the web page, copies its fields into PayParams and starts
 * the BT game SDK payment from the stored Activity. Every outcome, including a request that cannot
 * be parsed, becomes a JSON result passed to the callback held by CallbackUtil. getInstance must
 * be called before the page can reach pay, because pay and its result handlers use the Activity
 * stored there.
 */
package sdk.tfun.com.shwebview;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.zqhy.sdk.callback.PayCallBack;
import com.zqhy.sdk.model.PayParams;
import com.zqhy.sdk.platform.BTGameTWSDKApi;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.tfun.com.shwebview.utils.CallbackUtil;
import sdk.tfun.com.shwebview.utils.Constants;
import sdk.tfun.com.shwebview.utils.LogUtils;
import sdk.tfun.com.shwebview.utils.ToastUtils;

/**
 * Process-wide singleton exposed to JavaScript. Each getInstance call hands it the caller's
 * Activity, so payments start from the latest one and a finished Activity is not kept.
 */
public class PayBT {

	/**
	 * Replaced on every getInstance call, and the payment callbacks read it when they fire, so
	 * they use the latest Activity rather than the one that started the payment.
	 */
	private Activity mActivity;

	private static PayBT sPay;

	private PayBT(Activity activity) {
		mActivity = activity;
	}

	public static PayBT getInstance(Activity activity) {
		// Locking on the class keeps two threads from each creating an instance.
		synchronized (PayBT.class) {
			if (sPay == null) {
				sPay = new PayBT(activity);
			}
			sPay.mActivity = activity;
		}
		return sPay;
	}

	/**
	 * BT支付
	 */
	@JavascriptInterface
	public void pay(String payInfo) {
		try {
			LogUtils.logI("前端调用客户端进行BT支付 : " + payInfo, getClass());
			ToastUtils.showToast(mActivity, "前端调用客户端进行BT支付 : " + payInfo);
			// Bad JSON, a missing key or an amount that is no number is reported to the page as a
			// failure.
			JSONObject jsonObject = new JSONObject(payInfo);
			String amount = jsonObject.getString("order_money"); // 支付金额
			PayParams params = new PayParams();
			// The order number, with a fixed suffix appended, travels to the SDK in extendsinfo.
			params.extendsinfo = jsonObject.getString("order_num")
					+ "_P0000232";
			params.username = Constants.BTSDK.USERNAME;
			params.token = Constants.BTSDK.TOKEN;
			params.serverid = jsonObject.getString("server_id");
			// order_money is divided by 100, so "1999" becomes 19.99f. A value that is not a
			// number throws NumberFormatException, which is caught below.
			params.amount = Float.parseFloat(amount) / 100f;
			params.role_id = jsonObject.getString("role_id");
			params.role_name = jsonObject.getString("role_name");
			params.product_name = jsonObject.getString("product_desc");
			params.servername = jsonObject.getString("server_name");
			// 启动支付SDK
			BTGameTWSDKApi.getInstance().pay(mActivity, params,
					new PayCallBack() {
						// Each SDK outcome maps to one result code: success 0, failure -1, cancel
						// -2.
						@Override
						public void onPaySuccess(String msg) {
							ToastUtils.showToast(mActivity, "pay success : "
									+ msg);
							LogUtils.logE("pay success : " + msg, PayBT.class);
							callback(0);
						}

						@Override
						public void onPayFailure(String msg) {
							ToastUtils.showRToast(mActivity, "pay fail : "
									+ msg);
							LogUtils.logE("pay fail : " + msg, PayBT.class);
							callback(-1);
						}

						@Override
						public void onPayCancel() {
							LogUtils.logI("pay cancle", PayBT.class);
							callback(-2);
						}
					});
		} catch (JSONException | NumberFormatException e) {
			// A request that cannot be parsed is reported as -1, the same code as a failed
			// payment, so the page cannot tell the two apart by code.
			LogUtils.logE("解析支付信息失败 : " + e + ", 支付信息 : "
					+ payInfo, PayBT.class);
			callback(-1);
		}

	}

	/**
	 * Builds {"code":c} and, for 0, adds a "data" object with a msg. For -1 or -2 it adds an
	 * "error" object instead, so -2 gives {"code":-2,"error":{"msg":"pay cancle"}}. Any other code
	 * sends only the code.
	 */
	private void callback(int code) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("code", code);
			if (code == 0) {
				JSONObject msgObject = new JSONObject();
				msgObject.put("msg", "pay success");
				jsonObject.put("data", msgObject);
			}
			if (code == -1) {
				JSONObject msgObject = new JSONObject();
				msgObject.put("msg", "pay fail");
				jsonObject.put("error", msgObject);
			}
			if (code == -2) {
				JSONObject msgObject = new JSONObject();
				msgObject.put("msg", "pay cancle");
				jsonObject.put("error", msgObject);
			}
			// The callback is looked up when the result arrives, not when pay was called.
			CallbackUtil.getPayCallback().onPayResult(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
