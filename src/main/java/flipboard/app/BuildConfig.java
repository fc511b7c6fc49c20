package flipboard.app;

import flipboard.gcm.GCMPushServiceManager;
import flipboard.service.PushServiceManager;
import flipboard.service.WeChatServiceManager;

/**
 * Build constants of the app (the values a build system would generate), and the push and WeChat
 * managers that this build uses.
 */
public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "flipboard.app";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "play-beta";
	public static final int VERSION_CODE = 1;
	public static final String VERSION_NAME = "1.0";
	/** Build time in milliseconds since the epoch; a device clock before it is wrong. */
	public static final long BUILD_TIME = 1420070400000L;
	public static final PushServiceManager pushServiceManager = new GCMPushServiceManager();
	/** No WeChat sharing in this build. */
	public static final WeChatServiceManager weChatServiceManager = null;
}
