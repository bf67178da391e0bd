/*
 * Starts Bugly crash reporting with debug output off, then sets the Facebook application id before
 * sdkInitialize so initialization uses that id.
 */
package sdk.tfun.com.shwebview;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.tencent.bugly.crashreport.CrashReport;

public class SHApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
		FacebookSdk.sdkInitialize(getApplicationContext());
	}
}
