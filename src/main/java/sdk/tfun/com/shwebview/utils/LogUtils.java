/*
 * Writes info and error lines tagged with the class's simple name; String.valueOf turns a null
 * message into the text "null".
 */
package sdk.tfun.com.shwebview.utils;

import android.util.Log;

/**
 * Logs tagged with the caller's class name.
 */
public class LogUtils {

	public static void logI(String msg, Class<?> cls) {
		Log.i(cls.getSimpleName(), String.valueOf(msg));
	}

	public static void logE(String msg, Class<?> cls) {
		Log.e(cls.getSimpleName(), String.valueOf(msg));
	}
}
