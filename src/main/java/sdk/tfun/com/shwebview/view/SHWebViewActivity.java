/*
 * Each launch builds a new JavaScript-enabled WebView as the whole content and loads the url extra
 * once.
 */
package sdk.tfun.com.shwebview.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of a float menu item, named by the intent's extra "url"; links open inside.
 */
public class SHWebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		// getStringExtra returns null when the intent carries no "url" extra.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
