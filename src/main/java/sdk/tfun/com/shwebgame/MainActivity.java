/*
 * Sets Constants.IS_DEBUG to false and builds the web view through a single SHSDK instance when
 * the game's Activity is created. From then on, every lifecycle, configuration, new-intent,
 * activity-result and permission callback calls super first and then forwards the same arguments
 * to that instance.
 */
package sdk.tfun.com.shwebgame;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import sdk.tfun.com.shwebview.SHSDK;
import sdk.tfun.com.shwebview.utils.Constants;

public class MainActivity extends Activity {

	private SHSDK mSHSDK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared before SHSDK is obtained, so anything getInstance or initWebView reads from this
		// flag already sees false.
		Constants.IS_DEBUG = false;
		// mSHSDK is only assigned here, so every later callback depends on onCreate having run
		// first.
		mSHSDK = SHSDK.getInstance(this);
		mSHSDK.initWebView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSHSDK.sdkOnPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mSHSDK.sdkOnStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSHSDK.sdkOnResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSHSDK.sdkOnDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mSHSDK.sdkOnConfigurationChanged(newConfig);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mSHSDK.sdkOnNewIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed: SHSDK.exit() decides what happens, and returning true keeps the key
		// from reaching the Activity's default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mSHSDK.exit();
			return true;
		}
		// Keys other than Back keep the normal Activity behavior.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mSHSDK.sdkOnActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		mSHSDK.sdkOnRequestPermissionsResult(requestCode, permissions,
				grantResults);
	}
}
