/*
 * The activity calls initWebView once and then forwards its lifecycle calls here; initWebView must
 * run first, because the other methods use the WebView and float ball manager it creates. A pay
 * result goes from PayBT through the callback held in CallbackUtil. It then becomes a javascript:
 * URL that is loaded into the game WebView on the UI thread.
 */
package sdk.tfun.com.shwebview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import sdk.tfun.com.shwebview.utils.CallbackUtil;
import sdk.tfun.com.shwebview.utils.Constants;
import sdk.tfun.com.shwebview.view.PopWindowManager;

/**
 * Hosts the game page in a WebView that becomes the activity's content, exposes PayBT to the page
 * as "PayBT" and answers it through the page's onPayResult(result). One instance per activity,
 * released by sdkOnDestroy.
 */
public class SHSDK {

	public static final String JS_INTERFACE = "PayBT";
	public static final String JS_PAY_RESULT = "onPayResult";

	private static SHSDK sSHSDK;

	private Activity mActivity;
	private WebView mWebView;
	private PopWindowManager mPopWindowManager;

	private SHSDK(Activity activity) {
		mActivity = activity;
	}

	/**
	 * The instance is tied to one activity. A call from a different activity, such as one
	 * relaunched after the first finished, builds a new instance that replaces the stored one.
	 */
	public static synchronized SHSDK getInstance(Activity activity) {
		if (sSHSDK == null || sSHSDK.mActivity != activity) {
			sSHSDK = new SHSDK(activity);
		}
		return sSHSDK;
	}

	public void initWebView() {
		WebView.setWebContentsDebuggingEnabled(Constants.IS_DEBUG);
		mWebView = new WebView(mActivity);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		// Registered before the first loadUrl, because a JavaScript interface becomes visible to
		// the page only from the next page load.
		mWebView.addJavascriptInterface(PayBT.getInstance(mActivity), JS_INTERFACE);
		CallbackUtil.setPayCallback(new PayCallback() {
			@Override
			public void onPayResult(String result) {
				// JSONObject.quote makes the result a quoted, escaped JavaScript string, so
				// {"code":0} is sent as onPayResult("{\"code\":0}").
				final String js = "javascript:" + JS_PAY_RESULT + "(" + JSONObject.quote(result) + ")";
				// The WebView must be used on the UI thread. The null check drops a result that
				// arrives after sdkOnDestroy.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mWebView != null) {
							mWebView.loadUrl(js);
						}
					}
				});
			}
		});
		mActivity.setContentView(mWebView);
		mWebView.loadUrl(Constants.GAME_URL);
		// 悬浮球
		mPopWindowManager = new PopWindowManager(mActivity);
	}

	public void sdkOnPause() {
		mWebView.onPause();
	}

	public void sdkOnResume() {
		mWebView.onResume();
	}

	public void sdkOnStop() {
	}

	public void sdkOnDestroy() {
		mPopWindowManager.destroy();
		mWebView.destroy();
		mWebView = null;
		// The singleton is cleared only while it is still this instance, so a late destroy of an
		// old activity keeps the newer activity's SDK.
		synchronized (SHSDK.class) {
			if (sSHSDK == this) {
				sSHSDK = null;
			}
		}
	}

	public void sdkOnConfigurationChanged(Configuration newConfig) {
	}

	public void sdkOnNewIntent(Intent intent) {
	}

	public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
	}

	/**
	 * 退出确认：确定结束游戏，取消继续游戏
	 */
	public void exit() {
		new AlertDialog.Builder(mActivity)
				.setMessage("确定退出游戏吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.finish();
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
