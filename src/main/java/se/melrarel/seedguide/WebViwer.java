/*
 * Displays one web page: onCreate inflates the webviwer layout and loads the address held in the
 * launching intent's "URL" extra into its WebView.
 */
package se.melrarel.seedguide;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the web page whose address TabMore passes under the key "URL".
 */
public class WebViwer extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviwer);

		WebView webView = (WebView) findViewById(R.id.webViewer);
		webView.loadUrl(getIntent().getExtras().getString("URL"));
	}
}
