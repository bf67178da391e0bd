/*
 * Each test serves a chosen icon map, starts MainActivity and waits for the ball popup. It then
 * drives the ball by clicks and synthetic touches and reads the resulting popups through
 * latestPopup. The menu order does not follow the server's order: icon_cha sent first still shows
 * Recharge last. Looper time is advanced with idleFor, so delays and animations run without real
 * waiting. The After hook closes each test's server so the next test starts without it.
 */
package sdk.tfun.com.shwebgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import platform.FloatBallServer;
import sdk.tfun.com.shwebview.utils.CommonUtils;
import sdk.tfun.com.shwebview.utils.Constants;
import sdk.tfun.com.shwebview.utils.ResourceUtil;
import sdk.tfun.com.shwebview.view.SHWebViewActivity;

/** The float ball from the platform's icons, its menu and an item's page. */
public class FloatBallTest extends AppTestBase {

    /**
     * Set by startWithIcons; null in a test that never started one, which is why stopServer checks
     * it.
     */
    private FloatBallServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.close();
        }
    }

    /**
     * Arguments must come in key, url pairs. LinkedHashMap keeps them in the given order, so a
     * test can show that the menu reorders them.
     */
    private ActivityController<MainActivity> startWithIcons(String... keysAndUrls) throws Exception {
        Map<String, String> icons = new LinkedHashMap<>();
        for (int i = 0; i < keysAndUrls.length; i += 2) {
            icons.put(keysAndUrls[i], keysAndUrls[i + 1]);
        }
        // The server must be up before startMain, because the activity asks for the icons during
        // start-up.
        server = FloatBallServer.start(icons);
        return startMain();
    }

    private static int id(String name) {
        return ResourceUtil.getId(RuntimeEnvironment.getApplication(), name);
    }

    /**
     * Casts each child to Button, so every child of the menu layout, btn_big included, must be a
     * Button.
     */
    private static List<String> titles(View menu) {
        List<String> titles = new ArrayList<>();
        LinearLayout layout = (LinearLayout) menu;
        for (int i = 0; i < layout.getChildCount(); i++) {
            titles.add(((Button) layout.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /**
     * Moves the paused looper's clock forward, running posted delays and animation frames that
     * fall due within that time.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void ballOpensMenuInCodeOrderClosesAndHides() throws Exception {
        startWithIcons("icon_cha", "https://pay.example/", "icon_usr", "https://usr.example/",
                "icon_que", "https://help.example/");
        PopupWindow ball = waitForBall();
        Button small = ball.getContentView().findViewById(id("btn_small"));

        // Clicking the small ball hides it and shows the menu in a new popup.
        small.performClick();
        PopupWindow menu = latestPopup();
        assertNotSame(ball, menu);
        assertTrue(menu.isShowing());
        assertFalse(ball.isShowing());
        // Hide is btn_big. The items follow as Account, Help, Recharge, although the server listed
        // icon_cha first.
        assertEquals(Arrays.asList("Hide", "Account", "Help", "Recharge"), titles(menu.getContentView()));

        menu.getContentView().findViewById(id("btn_big")).performClick();
        // 300 ms of looper time lets the menu close and the ball come back before the check.
        idleFor(300);
        assertFalse(menu.isShowing());
        assertTrue(ball.isShowing());

        // 2 s after the ball is back it slides half away and shows tf_hide.
        idleFor(2500);
        // Half the button's width off the left edge: a 100 px button leaves its parent at x −50,
        // within a 1 px tolerance.
        assertEquals(-small.getWidth() / 2f, ((View) small.getParent()).getX(), 1f);
        assertEquals(ResourceUtil.getDrawableId(RuntimeEnvironment.getApplication(), "tf_hide"), shadowOf(small.getBackground()).getCreatedFromResId());
    }

    @Test
    public void allFiveIconsGiveAFullMenu() throws Exception {
        // Five icons give six buttons, btn_big plus one per item.
        MainActivity activity = startWithIcons("icon_usr", "https://usr.example/", "icon_que", "https://help.example/",
                "icon_fb", "https://fb.example/", "icon_msg", "https://news.example/", "icon_cha", "https://pay.example/").get();
        waitForBall().getContentView().findViewById(id("btn_small")).performClick();
        PopupWindow menu = latestPopup();
        // dip2px applies the same rounding as the app, so the 230 dp width compares exactly.
        assertEquals(CommonUtils.dip2px(activity, 230), menu.getWidth());
        LinearLayout items = (LinearLayout) menu.getContentView();
        assertEquals(Arrays.asList("Hide", "Account", "Help", "FB fans", "News", "Recharge"), titles(items));
        // Layout runs on the looper, so child heights stay zero until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        View recharge = items.getChildAt(5);
        // The last button has a positive height and ends inside the popup, so the equal weights
        // from BigViewFactory fit all six.
        assertTrue(recharge.getHeight() > 0 && recharge.getBottom() <= menu.getHeight());
    }

    @Test
    public void oneItemUsesTheStrip() throws Exception {
        startWithIcons("icon_fb", "https://fb.example/");
        PopupWindow ball = waitForBall();
        ball.getContentView().findViewById(id("btn_small")).performClick();
        // No new popup is created. The ball's own popup now holds the horizontal strip of btn_big
        // and the one item.
        assertSame(ball, latestPopup());
        assertTrue(ball.isShowing());
        LinearLayout strip = (LinearLayout) ball.getContentView();
        assertEquals(LinearLayout.HORIZONTAL, strip.getOrientation());
        assertEquals(Arrays.asList("Hide", "FB fans"), titles(strip));
    }

    @Test
    public void badSignShowsNoBall() throws Exception {
        // The sign then covers "null" while the form sends the name empty, so the server refuses it.
        Constants.UNAME = null;
        startWithIcons("icon_usr", "https://usr.example/");
        // Waits for the single request, then sleeps in real time so the refusal can come back
        // before the looper runs.
        waitFor(() -> server.requestCount() == 1);
        Thread.sleep(300);
        idleFor(100);
        // Not even a ball popup exists, so a refused answer shows nothing.
        assertNull(latestPopup());
    }

    @Test
    public void dropOnCloseRemovesBall() throws Exception {
        MainActivity activity = startWithIcons("icon_usr", "https://usr.example/", "icon_que", "https://help.example/").get();
        PopupWindow ball = waitForBall();
        Button small = ball.getContentView().findViewById(id("btn_small"));
        int height = activity.getResources().getDisplayMetrics().heightPixels;

        // Down, long click and move start a drag, which shows the close target popup.
        touch(small, MotionEvent.ACTION_DOWN, 5, 5);
        small.performLongClick();
        touch(small, MotionEvent.ACTION_MOVE, 5, 5);
        PopupWindow close = latestPopup();
        assertTrue(close.isShowing());
        // Idling lays out the close popup so btn_close has coordinates to aim at.
        shadowOf(Looper.getMainLooper()).idle();
        Button btnClose = close.getContentView().findViewById(id("btn_close"));
        // The point aims 5 px inside btn_close, treating the close popup as ending at the bottom
        // of a screen that is height pixels tall.
        float x = btnClose.getX() + 5;
        float y = height - btnClose.getBottom() + 5;
        touch(small, MotionEvent.ACTION_MOVE, x, y);
        touch(small, MotionEvent.ACTION_UP, x, y);

        // Releasing over the close target takes down both the ball and the close popup.
        assertFalse(ball.isShowing());
        assertFalse(close.isShowing());
    }

    @Test
    public void exitTakesDownTheBall() throws Exception {
        ActivityController<MainActivity> controller = startWithIcons("icon_usr", "https://usr.example/");
        PopupWindow ball = waitForBall();
        // finish before destroy, as the exit dialog does. sdkOnDestroy then destroys the
        // PopWindowManager.
        controller.get().finish();
        controller.pause().stop().destroy();
        assertFalse(ball.isShowing());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event goes straight to dispatchTouchEvent, so x and y are in the view's own
        // coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void menuItemOpensItsPage() throws Exception {
        MainActivity activity = startWithIcons("icon_usr", "https://usr.example/", "icon_que", "https://help.example/").get();
        waitForBall().getContentView().findViewById(id("btn_small")).performClick();
        LinearLayout menu = (LinearLayout) latestPopup().getContentView();
        // Finds Help by its title, so the test does not depend on where it sits in the menu.
        menu.getChildAt(titles(menu).indexOf("Help")).performClick();

        // The item click starts SHWebViewActivity instead of loading into the game WebView; its
        // intent is then used to build that activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SHWebViewActivity.class.getName(), started.getComponent().getClassName());
        SHWebViewActivity page = Robolectric.buildActivity(SHWebViewActivity.class, started).setup().get();
        // The url extra reaches the item page's WebView, found by the same content lookup as the
        // game screen.
        assertEquals("https://help.example/", shadowOf(gameView(page)).getLastLoadedUrl());
    }
}
