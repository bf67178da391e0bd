/*
 * Plain mutable statics that are read at the moment of use, so a value the host or a test assigns
 * takes effect on the next read.
 */
package sdk.tfun.com.shwebview.utils;

/**
 * SDK settings and the player's fields. Nothing in the app signs in, so the user fields stay
 * empty unless the host sets them.
 */
public class Constants {

	/**
	 * Also switches WebView remote debugging and the debug-only toasts.
	 */
	public static boolean IS_DEBUG = false;

	/**
	 * 游戏页面地址
	 */
	public static String GAME_URL = "https://sdk.game.example/game/index.html";

	public static String UNAME = "";
	public static String UID = "";
	public static String TIMESTAMP = "";

	public static class BTSDK {
		public static String USERNAME = "";
		public static String TOKEN = "";
	}
}
