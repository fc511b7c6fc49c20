/*
 * Opens one of several fragments full screen, chosen by the "fragment_type" intent extra and built
 * from other extras, in a layout with or without a toolbar. The createFragmentIntent and
 * createSocialCardIntent helpers fill those extras. Each fragment is added under the tag
 * "fragment_type" plus its type number; onBackPressed uses that tag to find the category picker
 * and let it close its search first. Activity results are passed on to the hosted fragments, and
 * an Otto event toggles interceptTouches.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.squareup.otto.Subscribe;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.debug.NetworkRequestListFragment;
import flipboard.gui.personal.NotificationsFragment;
import flipboard.gui.personal.SocialNetworksFragment;
import flipboard.gui.section.EmptyMagazineFragment;
import flipboard.gui.section.MagazineConversationThreadsFragment;
import flipboard.gui.section.MagazineGridFragment;
import flipboard.gui.section.SuggestedUsersFragment;
import flipboard.gui.section.UserListFragment;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlCrashListener;
import flipboard.service.Flap$FollowListType;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import net.hockeyapp.android.ExceptionHandler;

public class GenericFragmentActivity extends FlipboardActivity {
    /**
     * Type numbers read from "fragment_type". Types 7, 9, 10, 12 and 13 are handled by literal
     * value in onCreate.
     */
    public static final int NOTIFICATIONS_FRAGMENT = 1;
    public static final int SOCIAL_NETWORK_FRAGMENT = 2;
    public static final int NETWORK_REQUEST_LIST_FRAGMENT = 3;
    public static final int FOLLOWERS_FRAGMENT = 4;
    public static final int SUGGESTED_USERS_FRAGMENT = 5;
    public static final int COMMENTS_DIALOG_FRAGMENT = 6;
    public static final int CATEGORY_PICKER_FRAGMENT = 11;
    public static final int SOCIAL_CARD_FRAGMENT = 14;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Defaults to 0, which matches no case. No fragment is added, though a toolbar title is
        // still applied.
        int fragmentType = getIntent().getIntExtra("fragment_type", 0);
        // The theme is set before super.onCreate and setContentView, so views are created with it.
        // Only type 6 in TV mode gets Theme_Video.
        if (fragmentType == 6 && FlipboardApplication.instance.tvMode) {
            setTheme(R.style.Theme_Video);
        }

        super.onCreate(savedInstanceState);

        FLToolbar toolbar;
        // Types 7, 9 and 11 use the layout without a toolbar. That leaves toolbar null, so any
        // title is skipped.
        if (fragmentType == 9 || fragmentType == GenericFragmentActivity.CATEGORY_PICKER_FRAGMENT || fragmentType == 7) {
            toolbar = null;
            setContentView(R.layout.generic_fragment_activity_no_toolbar);
        } else {
            setContentView(R.layout.generic_fragment_activity);
            toolbar = (FLToolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (fragmentType == 12) {
                toolbar.setDividerEnabled(true);
            }
        }

        // Default title from the intent; the followers and suggested-users cases replace it.
        String title = getIntent().getStringExtra("fragment_title");
        Fragment fragment = null;
        switch (fragmentType) {
            case NOTIFICATIONS_FRAGMENT:
                fragment = new NotificationsFragment();
                break;
            case SOCIAL_NETWORK_FRAGMENT:
                fragment = new SocialNetworksFragment();
                (fragment).setArguments(getIntent().getExtras());
                break;
            case NETWORK_REQUEST_LIST_FRAGMENT:
                fragment = new NetworkRequestListFragment();
                break;
            case FOLLOWERS_FRAGMENT:
                fragment = new UserListFragment();
                (fragment).setArguments(getIntent().getExtras());
                Bundle fragArgs = getIntent().getExtras();
                // The listType extra must name a Flap$FollowListType constant, or valueOf throws.
                // The title is built from that type and totalFollowersCount, which is 0 when
                // absent.
                title = UserListFragment.getListTitle(Flap$FollowListType.valueOf(fragArgs.getString("listType")),
                        getIntent().getIntExtra("totalFollowersCount", 0));
                break;
            case SUGGESTED_USERS_FRAGMENT:
                fragment = new SuggestedUsersFragment();
                (fragment).setArguments(getIntent().getExtras());
                title = getString(R.string.suggested_users_title);
                interceptTouches = false;
                break;
            case COMMENTS_DIALOG_FRAGMENT:
                fragment = new MagazineConversationThreadsFragment();
                String itemId = getIntent().getStringExtra("feedItemId");
                Bundle args = new Bundle();
                // Only the feedItemId extra is passed on, not the whole extras bundle.
                args.putString("feedItemId", itemId);
                (fragment).setArguments(args);
                break;
            case 10:
                fragment = MagazineGridFragment.newInstance(
                        getIntent().getStringExtra("extra_section_id"),
                        getIntent().getStringExtra("extra_nav_from"));
                break;
            case CATEGORY_PICKER_FRAGMENT:
                fragment = CategoryPickerFragment.newInAppInstance();
                break;
            case 12:
                fragment = new EmptyMagazineFragment();
                break;
            case 13:
                fragment = FlipboardAuthenticatorFragment.newInstance((Uri) getIntent().getParcelableExtra("extra_token_uri"));
                break;
            case SOCIAL_CARD_FRAGMENT:
                String itemId2 = getIntent().getStringExtra("item_id");
                // The item is looked up by the item_id extra in the current user's notifications
                // section.
                FeedItem item = FlipboardManager.instance.user.getNotificationsSection().findItem(itemId2);
                if (item == null) {
                    // A missing item is reported through the HockeyApp handler, and the activity
                    // finishes at once, skipping the fragment transaction.
                    ExceptionHandler.saveException(new IllegalStateException("Unwanted: null item opening social card for notification"), new FlCrashListener());
                    finish();
                    return;
                }
                // Uses the first section link and the first referring item, so both lists must
                // hold at least one entry. A section is built from the link, and the referring
                // item becomes the card's item.
                FeedSectionLink link = item.sectionLinks.get(0);
                FeedItem commentItem = item.referredByItems.get(0);
                Section fakeSection = new Section(link);
                SocialCardFragment socialCardFragment = new SocialCardFragment();
                socialCardFragment.setItem(commentItem);
                socialCardFragment.section = fakeSection;
                socialCardFragment.showMainItem = true;
                socialCardFragment.showActionBar = false;
                fragment = socialCardFragment;
                break;
        }

        if (title != null && toolbar != null) {
            toolbar.setTitle(title);
        }
        if (fragment != null) {
            // The tag is "fragment_type" plus the number, for example "fragment_type11" for the
            // category picker, which onBackPressed looks up.
            getSupportFragmentManager().beginTransaction().add(R.id.generic_fragment_content, fragment, "fragment_type" + fragmentType).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to each fragment the support manager holds, so a hosted fragment
        // sees results for requests started through this activity.
        for (android.support.v4.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static Intent createFragmentIntent(Context context, String title, int fragmentType) {
        Intent intent = new Intent(context, GenericFragmentActivity.class);
        intent.putExtra("fragment_title", title);
        intent.putExtra("fragment_type", fragmentType);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Finds the picker by the tag set in onCreate; the cast holds because only type 11 uses
        // that tag.
        CategoryPickerFragment fragment = (CategoryPickerFragment) getSupportFragmentManager().findFragmentByTag("fragment_type" + GenericFragmentActivity.CATEGORY_PICKER_FRAGMENT);

        boolean shouldFinish;
        if (fragment != null) {
            // A true result from closeSearch keeps the activity open; false, or no picker at all,
            // lets the default back handling run.
            shouldFinish = !fragment.closeSearch();
        } else {
            shouldFinish = true;
        }

        if (shouldFinish) {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void onDisableSwipeBack(FlipboardActivity$ToggleSwipeBackGestureEvent event) {
        // interceptTouches is the inverse of the event's swipeBackEnabled, so enabling swipe back
        // sets it to false.
        interceptTouches = !event.swipeBackEnabled;
    }

    public static Intent createSocialCardIntent(FlipboardActivity context, String itemId) {
        // No title is set, so the toolbar on the social card screen gets no title from the intent.
        Intent intent = new Intent(context, GenericFragmentActivity.class);
        intent.putExtra("fragment_type", SOCIAL_CARD_FRAGMENT);
        intent.putExtra("item_id", itemId);
        return intent;
    }
}
