package flipboard.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigService;
import flipboard.model.UserInfo;
import flipboard.service.DialogHandler;
import flipboard.service.FlipboardManager;
import flipboard.util.HttpUtil;
import flipboard.util.Log;

class SSOLoginActivity$LoginWebViewClient extends WebViewClient {

	SSOLoginActivity$LoginWebViewClient(SSOLoginActivity loginActivity, FlipboardActivity activity, ConfigService serviceConfig) {
		this.loginActivity = loginActivity;
		this.activity = activity;
		this.serviceConfig = serviceConfig;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// While the activity is paused, returning true blocks the navigation entirely.
		if(!loginActivity.resumed) {
			return true;
		}

		Log log = SSOLoginActivity.serviceLoginLog;
		Object[] arrayOfObject = new Object[] {
			url
		};

		DialogHandler.showLoadingDialog(activity, "facebook", "web,");
		// executePendingTransactions adds the loading dialog fragment now, so the dismiss-by-tag
		// calls below can find it.
		activity.getSupportFragmentManager().executePendingTransactions();

		boolean isLoadHandled = false;
		if (url.startsWith("flipboard://yoyo?json=")) {
			isLoadHandled = true;
			String json = HttpUtil.urlDecode(url.substring(22));
			UserInfo userInfo = JsonSerializationWrapper.parseValue(json, UserInfo.class);

			if (userInfo.success) {
				UserInfo loggedInUser = userInfo.get();
				FlipboardManager flipboardManager = FlipboardManager.instance;
				SSOLoginActivity$SwitchUserObserver loginObserver = new SSOLoginActivity$SwitchUserObserver(loginActivity);
				flipboardManager.switchToUser(loggedInUser, loginObserver);
			} else {
				// Error code 1103 finishes the activity without showing a message.
				if (userInfo.errorcode == 1103) {
					Log errorLog = SSOLoginActivity.serviceLoginLog;
					Object[] errorParams = {
						serviceConfig.id, userInfo
					};
					loginActivity.finish();
				} else {
					// Get the error dialog's message
					String errorMsg;
					// Message priority: the server's displaymessage first, then the wrong-password
					// text for code 1102, then a generic error.
					if (userInfo.displaymessage != null) {
						errorMsg = userInfo.displaymessage;
					} else if (userInfo.errorcode == 1102) {
						errorMsg = loginActivity.getResources().getString(R.string.login_wrong_password);
					} else {
						errorMsg = loginActivity.getResources().getString(R.string.login_error_message);
					}

					String title = loginActivity.getString(R.string.login_error_title);
					// The loading dialog is dismissed before the alert is shown, so the two do not
					// stack.
					DialogHandler.dismissDialog(activity, "loading");
					DialogHandler.showAlertDialog(activity, title, errorMsg, true);
				}
			}
		} else if (url.startsWith("market:")) {
			Intent marketIntent = null;
			marketIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
			loginActivity.startActivity(marketIntent);
			DialogHandler.dismissDialog(activity, "loading");
			isLoadHandled = true;
		}
		// Unmatched URLs return false so the WebView loads them, and their loading dialog is
		// closed by onPageFinished.
		return isLoadHandled;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log log = SSOLoginActivity.serviceLoginLog;
		Object[] arrayOfObject = new Object[] {
			url
		};
		if (loginActivity.resumed) {
			NetworkManager.sharedInstance.addEstimatedRequestSize(url);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Log log = SSOLoginActivity.serviceLoginLog;
		Object[] arrayOfObject = new Object[] {
			url
		};
		if (loginActivity.resumed) {
			DialogHandler.dismissDialog(activity, "loading");
		}
	}

	final SSOLoginActivity loginActivity;
	final FlipboardActivity activity;
	final ConfigService serviceConfig;
}
