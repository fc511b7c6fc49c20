package flipboard.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FlipboardFragmentActivity;

import flipboard.usage.UsageEvent;
import flipboard.util.HttpUtil;
import flipboard.util.Log;

/**
 * Facebook Deep Linking delegates to an activity with a URI parameter. This activity handles this URI. The activity does not
 * have a view and instantly removes itself from the activity stack. The URI is wrapped into a resolve section intent which is started.
 */
public class FacebookDeepLinkHandler extends FlipboardFragmentActivity {
    private static Log log = Log.getLogger("facebookdeeplinkhandler");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = new Bundle();
            extras.putString("source", "facebook_app");
            FlipboardManager.instance.appEnterNavFrom = UsageEvent.AppEnterNavFrom.facebook_app;
            Uri uri = intent.getData();
            if(uri != null) {
                String uriString = uri.toString();
                StringBuilder builder = new StringBuilder();
                builder.append("resolve/").append("flipboard").append("/").append(HttpUtil.urlEncode("url/" + HttpUtil.urlEncode(uriString)));
                Intent resolveIntent = Section.getIntent(this, builder.toString(), extras);
                startActivity(resolveIntent);
            }
        }
        finish();
    }
}
