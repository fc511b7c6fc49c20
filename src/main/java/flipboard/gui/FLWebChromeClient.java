/*
 * A WebChromeClient that sends new-window requests to an external viewer and closes custom views
 * as soon as they are shown.
 */
package flipboard.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class FLWebChromeClient extends WebChromeClient {

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
	    WebView.HitTestResult hitTestResult = view.getHitTestResult();
	    if (hitTestResult != null) {
	        // For link hits getExtra holds the URL; when present it opens through an ACTION_VIEW
	        // intent and true is returned without using resultMsg.
	        String newTab = hitTestResult.getExtra();
	        if (newTab != null) {
	            view.getContext().startActivity(
	                    new Intent(Intent.ACTION_VIEW, Uri.parse(newTab)));
	            return true;
	        }
	    }
	    // False tells the WebView no window was created.
	    return false;
	}

    // Custom views requested by the page (e.g. full-screen HTML5 video) are dismissed right away.
	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
	    super.onShowCustomView(view, callback);
	    callback.onCustomViewHidden();
	}
}
