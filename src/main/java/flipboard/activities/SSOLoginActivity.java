/*
 * Runs a web sign-in for one hard-coded service inside a WebView. onCreate looks up that service's
 * config and finishes if there is none. It then picks a full-window or TV layout, clears cookies
 * and loads a login URL built for the current user, with a LoginWebViewClient that holds the
 * config. In TV mode the page is sized from the config's tablet dimensions, and that sizing runs
 * again on every configuration change.
 */
package flipboard.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.service.DialogHandler;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.util.Log;

public class SSOLoginActivity extends FlipboardActivity {

	private ConfigService serviceConfig;
	private final String serviceName = "facebook";
	public static Log serviceLoginLog = Log.getLogger("servicelogin");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The superclass may already have finished this activity, so no config lookup or WebView
		// setup should run.
		if (isFinishing()) {
			return;
		}

		serviceConfig = flipboardManager.getConfigService(String.valueOf(serviceName));
		// Without a config there is no page to size and no client to build, so the activity logs
		// and closes.
		if (serviceConfig == null) {
			Log.mainLog.error("No service config in LoginActvity for service=%s", serviceName);
			finish();
			return;
		}

		ConfigService config = serviceConfig;
		// TV mode wraps the window to its content and then sizes the page, which needs the layout
		// already set so the content view has a child.
		if (!FlipboardApplication.instance.tvMode) {
			setContentView(R.layout.sso_login);
			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		} else {
			setContentView(R.layout.sso_login_tv);
			getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager
					.LayoutParams.WRAP_CONTENT);
			updateLoginPageSize();

		}
		interceptTouches = false;
		User user = flipboardManager.user;
		final String loginUrl = FlipboardManager.instance.buildUrl("/v1/flipboard/loginWithSSO", user, "service", serviceName);
		Object[] arrayOfObject = new Object[] {
				config.id, loginUrl
		};
		final WebView webView = (WebView) findViewById(R.id.login_webview);

		final WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setSavePassword(false);
		mWebSettings.setCacheMode(2);
		mWebSettings.setAppCacheEnabled(false);
		// The sync manager is created before all cookies are removed, so the sign-in starts
		// without cookies from an earlier session.
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
		webView.setWebViewClient(new SSOLoginActivity$LoginWebViewClient(this, this, config));
		DialogHandler.showLoadingDialog(this, serviceName, "web,");
		webView.loadUrl(loginUrl);
	}

	@Override
	protected final void applyExitTransition() {
		overridePendingTransition(0, R.anim.detail_open_exit);
	}

	private void updateLoginPageSize() {
		DisplayMetrics info = getResources().getDisplayMetrics();
		// Resizing happens only when the config gives a positive tablet portrait width or height;
		// otherwise the layout keeps its own size.
		if (serviceConfig.loginPageTabletPortraitWidth > 0 || serviceConfig.loginPageTabletPortraitHeight > 0) {
			int width = 0;
			int height = 0;
			// An orientation value of 1 takes the portrait pair, and any other value takes the
			// landscape pair.
			if (getResources().getConfiguration().orientation == 1) {
				width = serviceConfig.loginPageTabletPortraitWidth;
				height = serviceConfig.loginPageTabletPortraitHeight;
			} else {
				width = serviceConfig.loginPageTabletLandscapeWidth;
				height = serviceConfig.loginPageTabletLandscapeHeight;
			}
			View loginPage = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
			ViewGroup.LayoutParams params = loginPage.getLayoutParams();
			// Zero means wrap content; any other value is read as dp, so 400 at density 2.0
			// becomes 800 px.
			if (width == 0) {
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else {
				params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, info);
			}
			if (height == 0) {
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else {
				params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, info);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLoginPageSize();
	}

	@Override
	public final String getScreenName() {
		return "login";
	}
}
