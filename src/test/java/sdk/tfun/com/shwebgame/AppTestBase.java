/*
 * The test classes share one setup and a few lookups. resetProcess runs before each test,
 * startMain builds MainActivity through its full start sequence, and gameView and latestPopup find
 * the views that SHSDK and the float ball create. waitFor drives the main looper while work on
 * other threads finishes.
 */
package sdk.tfun.com.shwebgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sdk.tfun.com.shwebview.utils.Constants;

/** MainActivity started as the launcher starts it; Bugly's exiting crash handler taken off. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetProcess() {
        // Runs after Robolectric has created the application for this test, so any default handler
        // set at start-up is gone before the activity starts.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // These fields are static and would carry over between tests, so each test starts from the
        // same values; badSignShowsNoBall later sets UNAME to null.
        Constants.UNAME = "player";
        Constants.TIMESTAMP = "1700000000";
    }

    static ActivityController<MainActivity> startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The WebView that an activity shows as its content. */
    static WebView gameView(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // SHSDK sets the WebView as the activity's content, so it is the first child of the
        // content frame.
        return (WebView) content.getChildAt(0);
    }

    static PopupWindow latestPopup() {
        // This is whichever popup was created last: the ball, the menu or the close target,
        // depending on the preceding action.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Waits until the float ball's popup is showing and returns it. */
    static PopupWindow waitForBall() throws Exception {
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        return latestPopup();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds of real time. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 tries with a 50 ms sleep give the ten seconds. The real sleep lets HTTP threads
        // progress between idles of the paused looper.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in time");
    }
}
