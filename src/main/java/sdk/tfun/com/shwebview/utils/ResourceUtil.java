/*
 * Every lookup goes through Resources.getIdentifier with the app's package name. A name that has
 * no resource of that type gives 0 rather than an exception.
 */
package sdk.tfun.com.shwebview.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package, so the SDK needs no R class.
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getStyleId(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	private static int getIdentifier(Context context, String name, String type) {
		// type must match a resource type folder such as "layout" or "drawable", and name is given
		// without a file extension.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
