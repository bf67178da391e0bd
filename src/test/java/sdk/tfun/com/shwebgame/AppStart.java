/*
 * Serves three icons for the whole start; try-with-resources closes the server even if start-up
 * throws. The launch intent is taken from the package manager, so the printed class is the
 * activity the manifest marks as launcher. That activity is built with the intent, then the game
 * WebView's last URL, JavaScript switch and PayBT object are printed, and finally the ball popup's
 * first child.
 */
package sdk.tfun.com.shwebgame;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import platform.FloatBallServer;

/**
 * Not a test: the README's start command, `mvn -B test -Dtest=AppStart`. It brings up the
 * platform-server stand-in, starts the launcher activity under Robolectric and prints what it shows.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Map<String, String> icons = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, so the printed key set matches the order the server
        // was given.
        icons.put("icon_usr", "https://sdk.game.example/account");
        icons.put("icon_que", "https://sdk.game.example/help");
        icons.put("icon_cha", "https://sdk.game.example/recharge");
        try (FloatBallServer server = FloatBallServer.start(icons)) {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            System.out.println("launcher: " + launch.getComponent().getClassName());
            // setup() runs create, start, postCreate, resume and visible, so initWebView has
            // already loaded the page here.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            WebView webView = gameView(activity);
            System.out.println("content: " + webView.getClass().getName() + " loading "
                    + shadowOf(webView).getLastLoadedUrl() + ", JavaScript "
                    + webView.getSettings().getJavaScriptEnabled() + ", interface PayBT "
                    + shadowOf(webView).getJavascriptInterface("PayBT"));
            // The ball appears only after the icon request is answered on another thread, so this
            // polls instead of reading the popup at once.
            PopupWindow ball = waitForBall();
            System.out.println("float ball showing: " + ball.isShowing() + ", "
                    + ((android.view.ViewGroup) ball.getContentView()).getChildAt(0)
                    + ", menu items from the server: " + icons.keySet());
        }
    }
}
