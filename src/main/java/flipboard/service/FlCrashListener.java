/*
 * Feeds the HockeyApp crash manager a user id and a plain-text crash description, and logs each
 * crash-report lifecycle callback as a warning. getUserID uses the Flipboard account's screen name
 * and falls back to the user's uid. getDescription reads app, device, crash and user state from
 * the FlipboardApplication and FlipboardManager singletons, so both must exist when a crash is
 * reported.
 */
package flipboard.service;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import flipboard.app.FlipboardApplication;
import flipboard.util.Format;
import flipboard.util.Log;

import net.hockeyapp.android.CrashManagerListener;

public class FlCrashListener extends CrashManagerListener {

    @Override
    public final String getUserID() {
        User user = FlipboardManager.instance.user;
        Account account = user.getAccount("flipboard");
        return account != null ? account.userService.screenname : user.uid;
    }

    @Override
    public String getDescription() {
        FlipboardApplication app = FlipboardApplication.instance;
        // The platform line separator joins the top-level fields, while the user block uses
        // literal "\n" inside it.
        String NEWLINE = System.getProperty("line.separator");
        String apiKeyString = app.getPackageName();
        String name;
        try {
            PackageInfo packageInfo = app.getPackageManager().getPackageInfo(apiKeyString, 0);
            name = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the exception message is reported in the
            // build-version slot.
            name = e.getMessage();
        }
        String flapVersion = FlipboardManager.instance.getVersionWithBuild();
        String hardwareSummary = app.getHardwareSummary();
        String screenInfo = app.getScreenInfo();
        String crashInfo = FlipboardManager.instance.crashInfo.toString();
        User user = FlipboardManager.instance.user;
        // Produces text such as "User[uid=abc: 3 sections, 2 accounts]" followed by the accounts
        // list; sections and accounts must be non-null.
        String userInfo = Format.format("User[uid=%s: %d sections, %d accounts]\n\naccounts=%s\n", user.uid,
                user.sections.size(), user.accounts.size(), user.accounts);
        // Fields appear in fixed order: flap version, build version, hardware, screen, crash info,
        // user block.
        String log = Format.format("flap ver: %s%sbuild ver: %s%ssystem: %s%sscreen: %s%sinfo: %s%suser: %s",
                flapVersion, NEWLINE, name, NEWLINE, hardwareSummary, NEWLINE, screenInfo, NEWLINE, crashInfo, NEWLINE, userInfo);
        return log;
    }

    @Override
    public final boolean onCrashesFound() {
        Log.mainLog.warn("hockeyapp, crashes found");
        return true;
    }

    @Override
    public final void onCrashesSent() {
        Log.mainLog.warn("hockeyapp, crashes sent");
    }

    @Override
    public final void onCrashesNotSent() {
        Log.mainLog.warn("hockeyapp, crashes not sent");
    }
}
