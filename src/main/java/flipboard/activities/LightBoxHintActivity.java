/*
 * Shows a web page under a title bar, taking the title and URL from the intent extras, and slides
 * out downward when back is not otherwise handled.
 */
package flipboard.activities;

import android.os.Bundle;
import android.webkit.WebView;

import flipboard.app.R;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FLWebView;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.util.FLWebViewClient;

public class LightBoxHintActivity extends FlipboardActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		interceptTouches = false;

		setContentView(R.layout.decoder_webview_activity);

		FLActionBar actionBar = getFLActionBar();
		actionBar.addDefaultHomeButton();

		Bundle extras = getIntent().getExtras();
		// The title is optional; without it, the bar keeps the text from its layout.
		if (extras != null && extras.containsKey("extra_title")) {
			String mTitle = extras.getString("extra_title");
			FLTextIntf textView = (FLTextIntf)actionBar.findViewById(R.id.decoder_webview_title);
			textView.setText(mTitle);
		}

		String mUrl = extras.getString("extra_url");
		FLWebView mWebView = (FLWebView) findViewById(R.id.decoder_webview);
		mWebView.setWebViewClient(new FLWebViewClient(this) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// mailto links go to the base client. All other links load in this same view, and
            	// the method returns true for them.
            	if (url.startsWith("mailto:")) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                	view.loadUrl(url);
                    return true;
                }
            }
		});

		mWebView.loadUrl(mUrl);
	}

	@Override protected final void onBackPressedNotHandled() {
		// Uses no enter animation and a slide-out toward the bottom on exit.
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}

}
