/*
 * Handles a broadcast carrying login state (user id, session id, service name, an optional OAuth
 * token and news categories) and brings the app's user in line with it. With a token, a conversion
 * request runs and its result goes to an observer built with the user, service name and
 * categories. With both ids but no token, syncUser runs at once, and with neither an error is
 * logged. syncUser either broadcasts the app's own id back when it already has a different one,
 * follows the service for a matching user, or adopts the new ids and follows matching first-run
 * categories.
 */
package flipboard.sstream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import flipboard.app.FlipboardApplication;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FirstRunSection;
import flipboard.service.Flap$ConvertTokenRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.usage.UsageEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;


import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SstreamBroadcastReceiver extends BroadcastReceiver {
    public static final Log LOG = Log.getLogger("sstream");
    /**
     * Set on every broadcast before any syncing. A non-null value marks the token path, and
     * syncUser then skips clearing first-launch state.
     */
    private String oauthToken = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String uid = intent.getStringExtra("uid");
        String tuuid = intent.getStringExtra("tuuid");
        String serviceName = intent.getStringExtra("logged_in_to_service");
        this.oauthToken = intent.getStringExtra("oauth_token");
        // Filled only when sync_categories is true, otherwise it stays empty. Names are
        // lower-cased with the US locale to match section titles lower-cased the same way in
        // syncUser, so "Tech" and "TECH" both become "tech".
        List categoriesToFollow = new ArrayList();
        if (intent.getBooleanExtra("sync_categories", false)) {
            ArrayList<String> categories = intent.getStringArrayListExtra("news_stream_categories");
            if (categories != null) {
                for (String category : categories) {
                    categoriesToFollow.add(category.toLowerCase(Locale.US));
                }
            }
        }
        Log.logApi(Log.Level.DEBUG, "api broadcast received, uid: %s, tuuid %s, serviceName %s, oauthToken %s", uid, Log.maskSuffix(6, tuuid), serviceName, Log.maskSuffix(6, this.oauthToken));
        User user = FlipboardManager.instance.user;
        if (this.oauthToken != null) {
            Log.logApi(Log.Level.DEBUG, "Converting token to userid, session id tuple ...", new Object[0]);
            new Flap$ConvertTokenRequest(FlipboardManager.instance, user).submit(this.oauthToken, new SstreamBroadcastReceiver$ConvertTokenObserver(this, user, serviceName, categoriesToFollow));
        } else if (uid == null || tuuid == null) {
            Log.logApi(Log.Level.ERROR, "no user info found to sync user state", new Object[0]);
        } else {
            Log.logApi(Log.Level.DEBUG, "Received userid without authtoken, session id tuple, now sync user ...", new Object[0]);
            syncUser(user, uid, FlipboardManager.instance.udid, tuuid, serviceName, categoriesToFollow);
        }
    }

    final void syncUser(User user, String newUserID, String newUdid, String newSessionID, String serviceName, List<String> categories) {
        if (user.isLoggedIn()) {
            // A logged-in user keeps its own id. A null or different incoming id makes the app
            // broadcast its current uid and session instead, while a matching id only adds the
            // named service.
            if (newUserID == null || !user.uid.equals(newUserID)) {
                Log.logApi(Log.Level.DEBUG, "Userid synced from api is %s, but app already has userid %s, fire SStream intent to sync app userid %s", Log.maskSuffix(3, newUserID), user.uid, user.uid);
                AndroidUtil.broadcastUserSync(user.uid, FlipboardManager.instance.tuuid, null);
            } else {
                followService(user, serviceName, UsageEvent.FollowFrom.sstream_default);
                Log.logApi(Log.Level.DEBUG, "Userid synced from api is the same as app userid. Add new service %s", serviceName);
            }
        } else {
            Log.logApi(Log.Level.DEBUG, "App does not have userid yet. Setting it up ...", new Object[0]);
            if (this.oauthToken == null) {
                // First-launch state is cleared only on the plain-id path, not after a token
                // conversion.
                FlipboardManager.instance.clearFirstLaunch();
            }
            // An id of "0" is treated like a missing one: no user switch and no ids stored, but
            // the categories below are still followed.
            if (newUserID != null && !newUserID.equals("0")) {
                FlipboardManager.instance.switchUser(user);
                SharedPreferences uidPrefs = FlipboardApplication.instance.getSharedPreferences("uid-prefs", 0);
                // The two ids go in separate edits, each committed synchronously before the
                // manager's in-memory fields change.
                uidPrefs.edit().putString("tuuid", newSessionID).commit();
                uidPrefs.edit().putString("udid", newUdid).commit();
                if ("Sstream".equalsIgnoreCase("Sstream")) {
                    FlipboardManager.instance.tuuid = newSessionID;
                }
                if ("Sstream".equalsIgnoreCase("Sstream")) {
                    FlipboardManager.instance.udid = newUdid;
                }
                user.setUid(newUserID);
                // Following the service is deferred to an observer on the user, registered only
                // after the new uid is set.
                user.addObserver(new SstreamBroadcastReceiver$FollowServiceAfterSync(this, user, serviceName));
            }
            if (categories != null && categories.size() > 0) {
                try {
                    ConfigFirstLaunch firstLaunchConfig = FlipboardManager.instance.loadFirstLaunchConfig();
                    int numAdded = 0;
                    if (!categories.isEmpty()) {
                        // Each first-run section whose lower-cased title appears among the
                        // categories is followed and flagged as followed from sstream, and
                        // numAdded counts these.
                        for (FirstRunSection section : firstLaunchConfig.SectionsToChooseFrom) {
                            if (categories.contains(section.title.toLowerCase(Locale.US))) {
                                Section sectionToFollow = new Section(section, section.title);
                                user.addSection(sectionToFollow, true, true, UsageEvent.FollowFrom.sstream_default);
                                sectionToFollow.followedFromSstream = true;
                                numAdded++;
                            }
                        }
                        // Three or more matches end the work here. With fewer, for example one
                        // match, the count is passed to addFirstRunSections along with the config.
                        if (numAdded >= 3) {
                            return;
                        }
                    }
                    user.addFirstRunSections(firstLaunchConfig, numAdded, UsageEvent.FollowFrom.sstream_default);
                } catch (IOException e) {
                    // the categories are then left unfollowed
                }
            }
        }
    }

    /**
     * A null service name does nothing. Otherwise the user info is fetched and handed to a
     * follower built with the service name and the follow source.
     */
    final void followService(User user, String serviceName, UsageEvent.FollowFrom followFrom) {
        if (serviceName != null) {
            user.fetchUserInfo(new SstreamBroadcastReceiver$ServiceSectionFollower(this, user, serviceName, followFrom));
        }
    }
}
