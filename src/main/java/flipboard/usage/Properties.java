/*
 * Holds a snapshot of user, session, device, locale, experiment and network values attached to
 * each usage event. The constructor reads them once from the given UsageManager and
 * android.os.Build, so they describe the moment the event was created rather than when it is sent.
 */
package flipboard.usage;

import android.os.Build;

import java.util.Locale;

public class Properties {
    public String unique_id;
    public String session_id;
    public int uid;
    public long time;

    public int time_offset;

    public String app_version;
    public String os;
    public String os_version;
    public String device_model;
    public String device_version;
    public String appmode;
    public String locale;
    public String lang;

    public String oem_preload;

    public String ab_tests;
    public String variant;
    public String user_content_guide;

    public String carrier;
    public String network;

    public Properties(UsageManager usageManager) {

        unique_id = usageManager.getUDID();
        session_id = usageManager.getSessionId();

        uid = usageManager.getUserId();

        time = System.currentTimeMillis();

        time_offset = usageManager.getUtcOffsetMinutes();

        app_version = usageManager.getVersion();

        os = "android";
        // For example, release "8.1.0" with SDK 27 gives "8.1.0/27".
        os_version = Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT;
        // device_model holds the manufacturer and device_version holds the model name.
        device_model = Build.MANUFACTURER;
        device_version = Build.MODEL;
        appmode = usageManager.getAppMode();

        Locale currentLocale = Locale.getDefault();
        locale = currentLocale.toString();
        lang = currentLocale.getLanguage();

        oem_preload = usageManager.getActivatedVersion();

        ab_tests = usageManager.getRunningExperiments();
        // variant stays null unless the manager reports a China build.
        if (usageManager.isChina()) {
            variant = "china";
        }
        user_content_guide = usageManager.getContentGuideEdition();

        carrier = usageManager.getNetworkOperatorName();
        network = usageManager.getNetwork();
    }

}
