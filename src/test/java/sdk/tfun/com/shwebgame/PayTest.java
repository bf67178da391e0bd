/*
 * Each test takes the PayBT object that the game WebView registered, calls pay as the page would,
 * and decodes the javascript: URL that SHSDK then loads. BTGameTWSDKApi keeps the last parameters
 * and activity it received, and it answers with the result given to setNextResult. Without one,
 * the test expects failure. The checks cover the mapping from the page's order to PayParams, the
 * code and message for each outcome, bad input, and a relaunched activity.
 */
package sdk.tfun.com.shwebgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zqhy.sdk.model.PayParams;
import com.zqhy.sdk.platform.BTGameTWSDKApi;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import sdk.tfun.com.shwebview.PayBT;

/** The page pays through the PayBT interface and gets the result back. */
public class PayTest extends AppTestBase {

    private static final String PAY_INFO = "{\"order_money\":\"650\",\"order_num\":\"A1\",\"server_id\":\"s1\","
            + "\"role_id\":\"r1\",\"role_name\":\"hero\",\"product_desc\":\"60 gems\",\"server_name\":\"S1\"}";

    /** Pays as the page would and returns the JSON that the page's onPayResult received. */
    private static JSONObject payFromPage(WebView webView, String payInfo) throws Exception {
        ((PayBT) shadowOf(webView).getJavascriptInterface("PayBT")).pay(payInfo);
        // The test runs on the main thread, where runOnUiThread in SHSDK runs at once, so the URL
        // is already loaded when pay returns.
        String js = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:onPayResult(";
        assertEquals(prefix, js.substring(0, prefix.length()));
        // The argument is the JavaScript string literal made by JSONObject.quote. JSONTokener
        // reads it back to the raw result, so "{\"code\":0}" becomes {"code":0}.
        String arg = (String) new JSONTokener(js.substring(prefix.length(), js.length() - 1)).nextValue();
        return new JSONObject(arg);
    }

    @Test
    public void unpaidOrderReachesSdkAndPageGetsFailure() throws Exception {
        WebView webView = gameView(startMain().get());
        JSONObject result = payFromPage(webView, PAY_INFO);

        PayParams params = BTGameTWSDKApi.getInstance().getLastParams();
        // order_money 650 in the page's order arrives here as the amount 6.5.
        assertEquals(6.5f, params.amount, 0f);
        // extendsinfo begins with order_num A1 and an underscore.
        assertEquals("A1_P0000232", params.extendsinfo);
        assertEquals("s1", params.serverid);
        assertEquals("60 gems", params.product_name);
        // With no result set, the page receives code −1 and its message under error.
        assertEquals(-1, result.getInt("code"));
        assertEquals("pay fail", result.getJSONObject("error").getString("msg"));
    }

    @Test
    public void successAndCancelReachThePage() throws Exception {
        WebView webView = gameView(startMain().get());
        // Only the next pay call answers with this result, so it is set again before the cancel
        // case.
        BTGameTWSDKApi.getInstance().setNextResult(BTGameTWSDKApi.Result.SUCCESS);
        JSONObject paid = payFromPage(webView, PAY_INFO);
        assertEquals(0, paid.getInt("code"));
        assertEquals("pay success", paid.getJSONObject("data").getString("msg"));

        BTGameTWSDKApi.getInstance().setNextResult(BTGameTWSDKApi.Result.CANCEL);
        JSONObject cancelled = payFromPage(webView, PAY_INFO);
        // Cancel gets its own code, −2, separate from failure's −1.
        assertEquals(-2, cancelled.getInt("code"));
        assertEquals("pay cancle", cancelled.getJSONObject("error").getString("msg"));
    }

    @Test
    public void badPayInfoReportsFailureToThePage() throws Exception {
        WebView webView = gameView(startMain().get());
        // A missing field and a non-numeric amount both end in code −1 reported to the page.
        assertEquals(-1, payFromPage(webView, "{\"order_money\":\"650\"}").getInt("code"));
        assertEquals(-1, payFromPage(webView, PAY_INFO.replace("650", "six")).getInt("code"));
    }

    @Test
    public void paymentStartsFromTheRelaunchedActivity() throws Exception {
        ActivityController<MainActivity> first = startMain();
        // finish, then destroy, as the exit dialog does; the next startMain is a different
        // activity.
        first.get().finish();
        first.pause().stop().destroy();
        MainActivity second = startMain().get();
        payFromPage(gameView(second), PAY_INFO);
        // The payment runs with the second activity, so neither SHSDK nor PayBT keeps the
        // destroyed first one.
        assertSame(second, BTGameTWSDKApi.getInstance().getLastActivity());
    }
}
