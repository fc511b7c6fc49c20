/*
 * Builds intents for the app's screens and starts them through start. The home, search and profile
 * openers share one main-screen intent whose extra picks the tab. Section openers pass a Bundle of
 * source extras to SocialHelper. A settings request sent from a running settings screen goes to it
 * by broadcast instead of starting a new one.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.MainActivity;
import flipboard.activities.ServiceListActivity;
import flipboard.activities.SettingsActivity;
import flipboard.gui.section.ProfileFragmentScrolling;
import flipboard.model.ConfigService;
import flipboard.service.Flap$FollowListType;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.usage.UsageEvent;

/**
 * Opens the app's screens: the main screen and its tabs, sections, settings pages and the
 * fragments that GenericFragmentActivity hosts.
 */
public class ActivityUtil {
    /**
     * Tab indexes put in the key_start_tab extra; other indexes are not opened from here.
     */
    static final int TAB_HOME = 0;
    static final int TAB_SEARCH = 2;
    static final int TAB_PROFILE = 4;

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
     * not an Activity, such as the application.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP finishes the activities above an existing MainActivity and hands
     * it this intent, so no second main screen is created.
     */
    private static Intent mainIntent(Context context, int tab) {
        return new Intent(context, MainActivity.class).putExtra("key_start_tab", tab)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    public static void openMainActivity(Context context) {
        // Unlike mainIntent, this carries no tab extra and no flags.
        start(context, new Intent(context, MainActivity.class));
    }

    public static void openHomeScreen(Activity activity) {
        start(activity, mainIntent(activity, TAB_HOME));
    }

    public static void openSearch(Activity activity, String query) {
        start(activity, mainIntent(activity, TAB_SEARCH).putExtra("key_search_text", query));
    }

    /** The profile tab of the main screen shows the signed-in user's own profile. */
    public static void openProfileFragment(Context context, String uid, UsageEvent.FollowFrom from) {
        start(context, mainIntent(context, TAB_PROFILE));
    }

    public static FlipboardFragment createProfileFragment() {
        return ProfileFragmentScrolling.newInstance();
    }

    /** @param navFrom where the user came from, kept in the section's source extras */
    public static void openSection(FlipboardActivity activity, Section section, String navFrom) {
        Bundle source = new Bundle();
        source.putString("source", navFrom);
        SocialHelper.openSectionFromContext(section, activity, source);
    }

    public static void openSectionById(FlipboardActivity activity, String remoteId, String title, String service, String imageUrl, String originSectionId) {
        // The user's own section with this remote id is reused when there is one; otherwise a new
        // Section is built from the given fields.
        Section section = FlipboardManager.instance.user.getSectionByRemoteId(remoteId);
        if (section == null) {
            section = new Section(remoteId, title, service, imageUrl, false);
        }
        Bundle source = new Bundle();
        // Unlike openSection, the extras carry the origin section id, not a source.
        source.putString("originSectionIdentifier", originSectionId);
        SocialHelper.openSectionFromContext(section, activity, source);
    }

    /** The user's own Flipboard profile, with the articles that they flipped. */
    public static void openFlipboardSection(FlipboardActivity activity) {
        User user = FlipboardManager.instance.user;
        // Without a flipboard account nothing opens.
        if (user.getAccount("flipboard") != null) {
            openSection(activity, new Section(user.getAccount("flipboard")), "profile");
        }
    }

    public static void openServiceList(Context context, ConfigService service, String pageKey, String title) {
        start(context, new Intent(context, ServiceListActivity.class).putExtra("key_account_id", service.id)
                .putExtra("key_pagekey", pageKey).putExtra("key_title", title));
    }

    public static void openFollowersList(FlipboardActivity activity, String uid, String name, int count) {
        // The follower list is a GenericFragmentActivity page; listType carries the enum's name,
        // FOLLOWERS, and the count goes in totalFollowersCount.
        start(activity, GenericFragmentActivity.createFragmentIntent(activity, name, GenericFragmentActivity.FOLLOWERS_FRAGMENT)
                .putExtra("uid", uid).putExtra("listType", Flap$FollowListType.FOLLOWERS.name()).putExtra("totalFollowersCount", count));
    }

    /** A magazine that has no items yet. */
    public static void openFragmentWithTitle(Context context, String title) {
        start(context, GenericFragmentActivity.createFragmentIntent(context, title, 12));
    }

    public static void openTokenUriFragment(Context context, Uri tokenUri) {
        start(context, GenericFragmentActivity.createFragmentIntent(context, null, 13).putExtra("extra_token_uri", tokenUri));
    }

    /**
     * @param sectionKey the settings page (0 the main page)
     * @param dialogKey a preference whose dialog opens at once, or null
     */
    public static Intent createSettingsIntent(Context context, int sectionKey, String dialogKey) {
        // pref_section_key is always set, but pref_dialog only when a dialog key is given.
        Intent intent = new Intent(context, SettingsActivity.class).putExtra("pref_section_key", sectionKey);
        if (dialogKey != null) {
            intent.putExtra("pref_dialog", dialogKey);
        }
        return intent;
    }

    public static void openSettingsSection(Context context, int sectionKey) {
        showSettingsSection(context, sectionKey, null);
    }

    public static void showSettingsSection(Context context, int sectionKey, String dialogKey) {
        Intent intent = createSettingsIntent(context, sectionKey, dialogKey);
        if (context instanceof SettingsActivity) {
            // a running settings screen shows the section in place (its fl_settings_change receiver)
            context.sendBroadcast(intent.setComponent(null).setAction("fl_settings_change").setPackage(context.getPackageName()));
        } else {
            // Any other context starts SettingsActivity, with NEW_TASK added when the context is
            // not an Activity.
            start(context, intent);
        }
    }
}
