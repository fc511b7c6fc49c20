package flipboard.service;

import android.content.Context;

import flipboard.app.BuildConfig;

public abstract class WeChatServiceManager {

    public static int FLAG_SESSION = 65536;
    public static int FLAG_TIMELINE = 131072;

    private Context context;

    public static WeChatServiceManager getInstance(Context context) {
        WeChatServiceManager manager = BuildConfig.weChatServiceManager;
        if (manager != null) {
            manager.context = context;
        }
        return manager;
    }

}
