/*
 * Both methods return at once. The toast appears when the main looper next runs the posted task.
 */
package sdk.tfun.com.shwebview.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * showToast is debug detail, shown only while Constants.IS_DEBUG; showRToast is for the player and
 * always shows. Both may be called from the JavaScript bridge thread, so the toast is posted to the
 * main thread.
 */
public class ToastUtils {

	public static void showToast(Context context, String msg) {
		if (Constants.IS_DEBUG) {
			showRToast(context, msg);
		}
	}

	public static void showRToast(final Context context, final String msg) {
		// A Handler bound to the main looper can be posted to from any thread, including ones
		// without a looper. Toast.makeText then runs on a looper thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
