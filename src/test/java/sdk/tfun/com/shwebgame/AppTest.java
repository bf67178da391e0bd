/*
 * Every test starts MainActivity through startMain and inspects it through Robolectric shadows.
 * They check the WebView's settings, last URL and registered interface, the lifecycle calls it
 * received, and the dialog raised by the back key.
 */
package sdk.tfun.com.shwebgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import sdk.tfun.com.shwebview.PayBT;
import sdk.tfun.com.shwebview.SHApplication;
import sdk.tfun.com.shwebview.utils.Constants;

/** Start-up, game screen, lifecycle, back key. */
public class AppTest extends AppTestBase {

    @Test
    public void startUpInitsCrashReportAndFacebook() {
        // Robolectric created the manifest's application before this test; sdkInitialize would have
        // thrown without the id.
        assertTrue(RuntimeEnvironment.getApplication() instanceof SHApplication);
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
    }

    @Test
    public void gameScreenLoadsThePageWithPayBridge() {
        MainActivity activity = startMain().get();
        WebView webView = gameView(activity);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(Constants.GAME_URL, shadow.getLastLoadedUrl());
        // The object registered under SHSDK.JS_INTERFACE must be a PayBT, since the page calls
        // that name.
        assertTrue(shadow.getJavascriptInterface("PayBT") instanceof PayBT);
    }

    @Test
    public void lifecycleReachesWebViewAndDestroyFreesSdk() {
        ActivityController<MainActivity> controller = startMain();
        ShadowWebView shadow = shadowOf(gameView(controller.get()));
        // The shadow flags show that the activity's pause and resume reach the WebView through
        // sdkOnPause and sdkOnResume.
        controller.pause();
        assertTrue(shadow.wasOnPauseCalled());
        controller.resume();
        assertTrue(shadow.wasOnResumeCalled());
        // Destroy frees the WebView. The next startMain is a different activity, so getInstance
        // builds a new SDK for it.
        controller.pause().stop().destroy();
        assertTrue(shadow.wasDestroyCalled());

        // A new activity gets a fresh SDK, whose WebView becomes its content.
        MainActivity next = startMain().get();
        // The new activity's own content WebView has loaded the game page, which shows the new SDK
        // made a new WebView.
        assertEquals(Constants.GAME_URL, shadowOf(gameView(next)).getLastLoadedUrl());
    }

    @Test
    public void backKeyAsksAndConfirmFinishes() {
        MainActivity activity = startMain().get();
        // onKeyDown returns true, so the back key is consumed and only the exit dialog appears.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog hands the button click to the listener through a message on the main looper,
        // so the looper is idled before isFinishing is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyCancelKeepsGame() {
        MainActivity activity = startMain().get();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The negative button has no listener, so it only dismisses the dialog and the game keeps
        // running.
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
