/*
 * Hosts the main tabbed screen: a ViewPager filled by TabPagerAdapter and driven by a
 * SlidingTabLayout strip. Tab positions are fixed, as getScreenName shows: 0 home, 1 toc, 2
 * search, 3 notifications, 4 profile. Several methods cast fragment 0 to SectionFragment and
 * fragment 2 to DiscoveryFragment, so they depend on the adapter keeping that order. onCreate
 * either hands off to first-run setup or builds the pager and a page listener. That listener logs
 * tab usage, opens and closes home-feed sessions, and runs one welcome flow the first time the
 * pager settles on home. Back presses and incoming intents also steer which tab is current.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.abtest.testcase.BundledHomeFeedDialogExperiment;

import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.abtest.testcase.BundledHomeFeedToastExperiment;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.HomeFeedFirstLaunchWelcomeDialogFragment;
import flipboard.gui.HomeFeedFirstLaunchWelcomeDialogFragmentPersonalizeClick;
import flipboard.gui.HomeFeedFirstLaunchWelcomeDialogFragmentCancelClick;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.discovery.DiscoveryFragment;
import flipboard.gui.personal.TabPagerAdapter;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.tabs.SlidingTabLayout;
import flipboard.gui.tabs.SlidingTabLayout$OnPageChangeListener;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.FeedItem;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.usage.UsageEvent;



import flipboard.usage.UsageTracker;
import flipboard.util.ActivityUtil;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.MeteringHelper;

import flipboard.widget.FlipboardWidgetManager;

import java.util.List;

public class MainActivity extends FlipboardActivity {

    /**
     * Created in onCreate; getFragment(index) is null-checked in some callers and cast directly in
     * others.
     */
    TabPagerAdapter pagerAdapter;
    ViewPager pager;
    SlidingTabLayout slidingTabLayout;
    /**
     * Set after the first home-tab welcome branch runs, so that flow happens at most once per
     * activity instance; it is not saved, so a recreated activity starts false again.
     */
    boolean welcomeDialogShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Widget launches are logged before any first-run redirect, so they are recorded even when
        // the activity finishes right away.
        String launchFrom = getIntent().getStringExtra("launch_from");
        if (launchFrom != null && launchFrom.equals("widget")) {
            FlipboardWidgetManager.logWidgetTap(getIntent(), null, null, null);
        }
        // The preference defaults to true, so an install without the key goes to FirstRunActivity;
        // returning here skips setContentView and injection, leaving pager and slidingTabLayout
        // null.
        if (FlipboardManager.instance.preferences.getBoolean("do_first_launch", true)) {
            Intent intent = new Intent(this, FirstRunActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.main_activity);
        // Must follow setContentView, since the injector looks up pager and sliding_tabs in the
        // inflated layout.
        ButterKnife.inject(this);
        this.pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        this.pager.setAdapter(this.pagerAdapter);
        // A limit of five pages on each side keeps every one of the five tabs alive once created,
        // instead of being destroyed when off screen.
        this.pager.setOffscreenPageLimit(5);
        this.slidingTabLayout.setOnPageChangeListener(new SlidingTabLayout$OnPageChangeListener() {

            @Override
            public final void onPageSelected(int position) {
                super.onPageSelected(position);
                // Re-selecting or arriving at the home tab scrolls the home feed back to its top.
                if (position == 0) {
                    ((SectionFragment) pagerAdapter.getFragment(0)).onBackToTopClicked(null);
                }
                if (position == 2) {
                    HintManager.instance.recordAction("searchTabShown");
                    new UsageEvent(UsageEvent.EventAction.enter, UsageEvent.EventCategory.search).submit();
                } else if (position == 1) {
                    new UsageEvent(UsageEvent.EventAction.enter, UsageEvent.EventCategory.toc).submit();
                }
                // lastSelectedPosition comes from the listener base class and holds the previous
                // tab; leaving home ends its session, and completes first launch only if the feed
                // is still at index 0.
                if (this.lastSelectedPosition == 0 && position != this.lastSelectedPosition) {
                    SectionFragment f = (SectionFragment) pagerAdapter.getFragment(0);
                    if (f != null) {
                        if (f.getCurrentIndex() == 0) {
                            BundledHomeFeedOnboarding.completeFirstLaunch();
                        }
                        f.endSession(UsageEvent.SectionNavFrom.tab);
                    }
                }
                // Updated last so the comparison above sees the previously selected tab.
                this.lastSelectedPosition = position;
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of 0 at position 0 means the pager has settled exactly on home; this
                // fires on every such settle, so beginSession and the hint action can run many
                // times.
                if (positionOffset == 0.0f && position == 0) {
                    HintManager.instance.recordAction("homeFeedTabShown");
                    ((SectionFragment) pagerAdapter.getFragment(position)).beginSession();
                    // The three branches are tried in order: the welcome dialog, then a delayed
                    // toast, then tab hints; welcomeDialogShown is set after whichever ran.
                    if (!welcomeDialogShown) {
                        if (BundledHomeFeedDialogExperiment.isNewUserInHomeFeed()) {
                            HomeFeedFirstLaunchWelcomeDialogFragment dialog = new HomeFeedFirstLaunchWelcomeDialogFragment();
                            MainActivity context = MainActivity.this;
                            dialog.setCancelable(true);
                            dialog.canceledOnTouchOutside = true;
                            View view = View.inflate(context, R.layout.home_welcome_dialog, null);
                            TextView termsView = (TextView) view.findViewById(R.id.homeWelcomeTerms);
                            String termsUrl = FlipboardManager.instance.getSettings().TermsOfUseURLString;
                            String privacyUrl = FlipboardManager.instance.getSettings().PrivacyPolicyURLString;
                            AndroidUtil.setHtmlText(termsView, Format.format(context.getString(R.string.terms_and_privacy), termsUrl, privacyUrl));
                            // When the group is null, neither button gets a listener, yet the
                            // dialog is still shown.
                            BundledHomeFeedDialogExperiment.TestGroup group = BundledHomeFeedDialogExperiment.getTestGroup();
                            if (group != null) {
                                View button;
                                // PERSONALIZE_DIALOG keeps both buttons, relabels personalize as
                                // see_my_home and wires the dismiss button to cancel; any other
                                // group hides dismiss and turns the personalize button into the
                                // cancel button.
                                switch (group) {
                                    case PERSONALIZE_DIALOG:
                                        button = view.findViewById(R.id.homeFirstLaunchDismissButton);
                                        FLButton see_my_home = (FLButton) view.findViewById(R.id.homeFirstLaunchPersonalizeButton);
                                        see_my_home.setText(context.getString(R.string.see_my_home));
                                        see_my_home.setOnClickListener(new HomeFeedFirstLaunchWelcomeDialogFragmentPersonalizeClick(dialog));
                                        break;
                                    default:
                                        button = view.findViewById(R.id.homeFirstLaunchPersonalizeButton);
                                        view.findViewById(R.id.homeFirstLaunchDismissButton).setVisibility(View.GONE);
                                        break;
                                }
                                button.setOnClickListener(new HomeFeedFirstLaunchWelcomeDialogFragmentCancelClick(dialog));
                            }
                            dialog.customView = view;
                            // The same tag is looked up in onCreate to remove a copy restored by
                            // the fragment manager.
                            dialog.showIfActive(context, "welcomeDialogFragment");
                        } else if (BundledHomeFeedOnboarding.shouldTakeNewUserIntoHomeFeed()) {
                            // The toast waits 1000 ms and re-checks shouldTakeNewUserIntoHomeFeed
                            // when it runs, since the state may change during the delay.
                            FlipboardManager.instance.postDelayedOnMainThread(1000L, new Runnable() {
                                @Override
                                public void run() {
                                    String message;
                                    if (BundledHomeFeedOnboarding.shouldTakeNewUserIntoHomeFeed()) {
                                        if (BundledHomeFeedToastExperiment.shouldShowAlternateToast()) {
                                            message = BundledHomeFeedToastExperiment.getToastText(MainActivity.this, BundledHomeFeedToastExperiment.assignToastGroup());
                                        } else {
                                            message = MainActivity.this.getString(R.string.home_welcome_toast);
                                        }
                                        MainActivity.this.getToast().show(0, message);
                                    }
                                }
                            });
                        } else {
                            // Tabs 0 and 2 are home and search; onDestroy unregisters the same two
                            // keys.
                            HintManager.instance.registerView(slidingTabLayout.getTabView(0), "homeTabHint");
                            HintManager.instance.registerView(slidingTabLayout.getTabView(2), "searchTabHint");
                            HintManager.instance.showTabHints();
                        }
                        welcomeDialogShown = true;
                    }
                }
            }

            @Override
            public final void onPageUnselected(int position) {
            }
        });
        // Starts the strip and pager on tab 0, with the listener above already attached.
        this.slidingTabLayout.setViewPager(0, this.pager, this.pagerAdapter);
        // A null observer means the fetched user info is not handled here.
        FlipboardManager.instance.user.fetchUserInfo((Flap$TypedResultObserver) null);
        FlipboardManager manager = FlipboardManager.instance;
        // The flag defaults to true and is cleared before the request, so this runs once per
        // install even if the request then fails.
        if (manager.preferences.getBoolean("need_to_fetch_meta_data_for_sections", true)) {
            manager.preferences.edit().putBoolean("need_to_fetch_meta_data_for_sections", false).apply();
            manager.requestSectionMetadata(FlipboardManager.instance.user.sections);
        }
        // A restored welcome dialog is dropped, so it only appears through the listener flow
        // above.
        HomeFeedFirstLaunchWelcomeDialogFragment welcomeDialog = (HomeFeedFirstLaunchWelcomeDialogFragment) getSupportFragmentManager().findFragmentByTag("welcomeDialogFragment");
        if (welcomeDialog != null) {
            getSupportFragmentManager().beginTransaction().remove(welcomeDialog).commit();
        }
    }

    @Override
    public void onBackPressed() {
        int position = this.pager.getCurrentItem();
        if (position == 3) {
            this.pagerAdapter.getFragment(position);
        }
        // Back from any other tab animates to home; only back on home itself reaches the default
        // handling.
        if (position == 0) {
            super.onBackPressed();
        } else {
            this.pager.setCurrentItem(0, true);
        }
    }

    @Override
    public final boolean handleBackPress() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is not stored with setIntent, so the later handleStartTab in onResume
        // still reads the original launch intent.
        super.onNewIntent(intent);
        handleStartTab(intent);
        if (intent.hasExtra("key_search_text")) {
            DiscoveryFragment searchFragment = (DiscoveryFragment) this.pagerAdapter.getFragment(2);
            String query = intent.getStringExtra("key_search_text");
            // The search runs in the search tab's fragment without switching tabs, unless
            // key_start_tab also asked for tab 2; the extra is then removed so it is not replayed.
            searchFragment.performSearch(query);
            intent.removeExtra("key_search_text");
        }
    }

    /**
     * For example, key_start_tab=2 jumps to search without animation, while -1 or a missing key
     * leaves the tab alone; the extra is always removed so later onResume calls don't pull the
     * user back.
     */
    private void handleStartTab(Intent intent) {
        if (intent.hasExtra("key_start_tab")) {
            int tab = intent.getIntExtra("key_start_tab", -1);
            if (tab != -1) {
                this.pager.setCurrentItem(tab, false);
            }
        }
        intent.removeExtra("key_start_tab");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the hint views registered when the pager first settled on home.
        HintManager.instance.unregisterView("homeTabHint");
        HintManager.instance.unregisterView("searchTabHint");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Matches the search-entry event that onPageSelected sends for position 2, so resuming on
        // that tab counts as entering search.
        if (this.pager.getCurrentItem() == 2) {
            new UsageEvent(UsageEvent.EventAction.enter, UsageEvent.EventCategory.search).submit();
        }
        // Off the main thread, pending sections are cleared, then only sections flagged
        // needsUpdate are fetched.
        this.flipboardManager.runInBackground("MainActivity:onResume", new Runnable() {
            @Override
            public void run() {
                User user = flipboardManager.user;
                user.clearPendingSections();
                for (Section section : user.sections) {
                    if (section.needsUpdate) {
                        section.fetchUpdate(false, null, null);
                    }
                }
            }
        });
        this.flipboardManager.maybeShowPrompts((Activity) this);
        // Runs after prompts so that a start tab in the launch intent is applied on each resume
        // until removed.
        handleStartTab(getIntent());
    }

    @Override
    public final FLActionBar getFLActionBar() {
        // Null means this screen shows no FLActionBar.
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The current tab's fragment handles the item first; the activity's default runs only when
        // the fragment returns false.
        return this.pagerAdapter.getFragment(this.pager.getCurrentItem()).onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * The brick's tag must be a ContentDrawerListItem. The synthetic full content guide opens
     * ContentDrawerPhoneActivity flagged as opened from discovery; any other section opens with
     * simple_content_guide as its navigation source.
     */
    public void onBrickClicked(View brick) {
        Section section = Section.fromListItem((ContentDrawerListItem) brick.getTag());
        String fromStr = UsageEvent.SectionNavFrom.simple_content_guide.toString();
        if (section.tocSection.remoteid.startsWith("synthetic/fullContentGuide")) {
            Intent intent = new Intent(this, ContentDrawerPhoneActivity.class);
            intent.putExtra("opened_from_discovery", true);
            startActivity(intent);
            return;
        }
        ActivityUtil.openSection(this, section, fromStr);
    }

    public void onPageboxMoreClicked(View v) {
    }

    public void onPageboxClick(View v) {
        // Taps during a touch scroll are ignored; otherwise the pagebox tap goes to the home
        // fragment.
        if (!FlipboardManager.instance.isTouchScrolling() && v != null) {
            ((SectionFragment) this.pagerAdapter.getFragment(0)).onPageboxClick(v);
        }
    }

    public void onPriceTagButtonClicked(View v) {
        FeedItem item = (FeedItem) v.getTag();
        if (item != null) {
            UsageTracker.onItemClickOpenDetailView(item);
            MeteringHelper.AccessType accessType = MeteringHelper.getAccessType(this, item);
            // For example, an item with a source magazine URL but access NONE, or with no URL at
            // all, opens DetailActivityStayOnRotation; otherwise DetailActivity opens.
            boolean noAccess = item.sourceMagazineURL == null || accessType == MeteringHelper.AccessType.NONE;
            String itemId = item.getIdString();
            Intent intent = new Intent(this, noAccess ? DetailActivityStayOnRotation.class : DetailActivity.class);
            intent.putExtra("sid", "auth/flipboard/coverstories");
            intent.putExtra("extra_current_item", itemId);
            // Request code 101 is not one of the two onActivityResult intercepts, so its result
            // goes to the superclass.
            startActivityForResult(intent, 101);
        }
    }

    public void onBackToTopClicked(View v) {
        FlipboardFragment f = this.pagerAdapter.getFragment(0);
        // Unlike the page listener, this checks the type before casting fragment 0.
        if (f instanceof SectionFragment) {
            ((SectionFragment) f).onBackToTopClicked(null);
        }
    }

    @Override
    public final Section getSection() {
        // getFeedId reads the remoteid of this same cover section.
        return FlipboardManager.instance.user.coverSection;
    }

    @Override
    protected final String getFeedId() {
        return FlipboardManager.instance.user.coverSection.tocSection.remoteid;
    }

    @Override
    public final List<FeedItem> getFeedItems() {
        // The home tab supplies its current group's items; any other tab falls back to the
        // superclass list.
        FlipboardFragment item = this.pagerAdapter.getFragment(this.pager.getCurrentItem());
        if (item instanceof SectionFragment) {
            return ((SectionFragment) item).getCurrentGroupItems();
        }
        return super.getFeedItems();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        int index = this.pager.getCurrentItem();
        // Resuming fragments while home is current restarts its session, pairing with the
        // endSession call made when leaving the tab.
        if (index == 0) {
            SectionFragment f = (SectionFragment) this.pagerAdapter.getFragment(index);
            if (f != null) {
                f.beginSession();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 20034 and 7747 go to the home fragment only when home is current; on any other
        // tab, or with no fragment, they are consumed without reaching the superclass.
        if (requestCode == 20034 || requestCode == 7747) {
            int index = this.pager.getCurrentItem();
            if (index == 0) {
                SectionFragment f = (SectionFragment) this.pagerAdapter.getFragment(index);
                if (f != null) {
                    f.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                return;
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final String getScreenName() {
        // pager is null before injection or after the first-run redirect, so the result is then
        // tab_unnamed, as it is for any position outside 0 to 4.
        if (this.pager != null) {
            switch (this.pager.getCurrentItem()) {
                case 0:
                    return "tab_home";
                case 1:
                    return "tab_toc";

                case 2:
                    return "tab_search";

                case 3:
                    return "tab_notifications";

                case 4:
                    return "tab_profile";

                default:
                    break;
            }
        }
        return "tab_unnamed";
    }
}
