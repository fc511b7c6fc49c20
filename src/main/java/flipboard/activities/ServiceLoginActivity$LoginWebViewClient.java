/*
 * Intercepts navigations in the service login WebView and decides for each URL whether the app
 * handles it. Checks run in a fixed order: the yoyo JSON result, openUrl redirects, the "nytimes"
 * service hook, market: links, then mailto: links. The first match wins, and anything else loads
 * in the WebView. A loading dialog is shown before every check; some branches dismiss it
 * themselves, and onPageFinished dismisses it otherwise.
 */
package flipboard.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.UserInfo;
import flipboard.service.DialogHandler;
import flipboard.service.User;
import flipboard.util.AndroidUtil;
import flipboard.util.HttpUtil;

/*
* login from web mode
* */
class ServiceLoginActivity$LoginWebViewClient extends WebViewClient {
    final ServiceLoginActivity loginActivity;
    final FlipboardActivity baseActivity;
    final User user;

    ServiceLoginActivity$LoginWebViewClient(ServiceLoginActivity activity, FlipboardActivity baseActivity, User user) {
        super();
        loginActivity = activity;
        this.baseActivity = baseActivity;
        this.user = user;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!loginActivity.resumed) {
            return true;
        }
        // Shown before the URL is classified, so even URLs that return false show the dialog until
        // onPageFinished.
        DialogHandler.showLoadingDialog(baseActivity, loginActivity.service, "web");
        baseActivity.getSupportFragmentManager().executePendingTransactions();
        if (url.startsWith("flipboard://yoyo?json=")) {
            String decodedUrl = HttpUtil.urlDecode(url.substring(22));
            UserInfo userInfo = JsonSerializationWrapper.parseValue(decodedUrl, UserInfo.class);

            if (userInfo.success) {
                loginActivity.onLoginSuccess(userInfo.get());
            } else if (userInfo.errorcode == 1103) {
                loginActivity.finish();
            } else {
                String message;
                if (userInfo.displaymessage != null) {
                    message = userInfo.displaymessage;
                } else {
                    message = loginActivity.getResources().getString(R.string.login_error_message);
                }
                DialogHandler.dismissDialog(baseActivity, "loading");
                DialogHandler.showAlertDialog(baseActivity, loginActivity.getString(R.string.login_error_title), message, true);
            }

            return true;
        } else if (url.startsWith("flipboard://openUrl?url=")) {
            // getQueryParameter returns the decoded url parameter, which is then opened with
            // ACTION_VIEW outside the WebView.
            Uri uri = Uri.parse(url);
            String redirectUrl = uri.getQueryParameter("url");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
            DialogHandler.dismissDialog(baseActivity, "loading");
            loginActivity.startActivity(intent);
            return true;
        } else if ("nytimes".equals(loginActivity.service)) {
            return loginActivity.handleNytimesUrl(url, user);
        } else if (url.startsWith("market:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            DialogHandler.dismissDialog(baseActivity, "loading");
            loginActivity.startActivity(intent);
            return true;
        } else if (url.startsWith("mailto:")) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/html");
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            // The mail intent is used only if some app can handle it; otherwise false lets the
            // WebView try the URL. finish runs before startActivity, so the login screen closes as
            // the mail app opens.
            if (AndroidUtil.isIntentResolvable(loginActivity, intent)) {
                loginActivity.finish();
                loginActivity.startActivity(intent);
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (loginActivity.resumed) {
            // get request size by url
            NetworkManager.sharedInstance.addEstimatedRequestSize(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (loginActivity.resumed) {
            DialogHandler.dismissDialog(baseActivity, "loading");
        }
    }
}
