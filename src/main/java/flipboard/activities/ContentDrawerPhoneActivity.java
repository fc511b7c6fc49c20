/*
 * Runs the phone version of the content drawer. It shows a top-level section list, a search panel
 * that slides in over it, and optional favorites or profile fragments that replace the flipper
 * pages. onCreate sets up the views, restores any saved drawer page, applies the intent's mode
 * flags and subscribes to the shared ContentDrawerHandler, whose messages refill the list on the
 * main thread. Search and drawer modes switch on whether searchHeader is visible. Back presses
 * step out of search, then editing, then stacked drawer pages, and only then finish.
 */
package flipboard.activities;


import flipboard.app.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;

import flipboard.gui.ContentDrawerView;
import flipboard.gui.EditableListView;
import flipboard.gui.FLButton;
import flipboard.gui.FLEditText;
import flipboard.gui.FLSearchView;
import flipboard.gui.FLSearchView$FLSearchViewListener;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.personal.TocGridFragment;
import flipboard.model.ConfigFolder;
import flipboard.model.ConfigSection;
import flipboard.model.ConfigServices;
import flipboard.model.ContentDrawerListItem;
import flipboard.service.Account;
import flipboard.service.ContentDrawerHandler;
import flipboard.service.ContentDrawerHandler$ContentDrawerHandlerMessage;
import flipboard.service.FlipboardManager;
import flipboard.util.ActivityUtil;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class ContentDrawerPhoneActivity extends ContentDrawerActivity {

    /**
     * Bundle keys that onSaveInstanceState writes and onRestoreInstanceState reads, so a drawer
     * page opened past the first flipper child can be rebuilt after recreation.
     */
    private final String stateTitleKey = "state_title";
    private final String stateDescriptionKey = "state_description";
    private final String stateEditKey = "state_edit";
    private final String stateLogoutKey = "state_logout";
    private final String stateServiceKey = "state_service";
    private final String stateHasContentKey = "state_has_content";
    private final String stateNoContentTextKey = "state_no_content_text";
    private final String statePageKeyName = "state_pagekey";

    private View fragmentContainer;

    private ContentDrawerView contentDrawerView;
    protected FLSearchView searchView;
    protected FLEditText searchEditText;
    View searchHeader;
    View listHeader;
    protected View searchContainer;

    /**
     * Kept in a field so onDestroy can remove the same observer instance from the handler.
     */
    private Observer<ContentDrawerHandler, ContentDrawerHandler$ContentDrawerHandlerMessage, Object> drawerObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.content_drawer_phone_activity);
        super.onCreate(savedInstanceState);

        // If finish() has already been called, the activity skips all view wiring and the handler
        // subscription, so onDestroy finds drawerObserver still null.
        if (isFinishing()) {
            return;
        }

        fragmentContainer = findViewById(R.id.fragment_container);
        contentDrawerView = (ContentDrawerView) findViewById(R.id.content_drawer_top_level);
        searchHeader = findViewById(R.id.search_header);
        FLActionBar actionBar = (FLActionBar) searchHeader.findViewById(R.id.topbar);
        actionBar.addHomeButton(true, false);
        listHeader = findViewById(R.id.list_header);
        searchView = (FLSearchView) findViewById(R.id.content_drawer_search_view);

        Intent intent = getIntent();
        if (intent != null) {
            // An optional origin section id is passed to the search view only when the intent
            // carries it.
            String originSectionId = intent.getStringExtra("extra_origin_section_id");
            if (originSectionId != null) {
                searchView.setOriginSectionId(originSectionId);
            }
        }

        searchView.setSearchViewListener(new FLSearchView$FLSearchViewListener() {
            @Override
            public void onSearchViewEvent() {
                showDrawer();
            }
        });

        searchContainer = findViewById(R.id.content_drawer_search);

        searchEditText = (FLEditText) findViewById(R.id.drawer_search_edit_text);
        searchEditText.clearFocus();
        // Tapping the search field enters search mode with a null query, which makes
        // hideDrawerForSearch call activateSearch instead of filling in text.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDrawerForSearch(null);
            }
        });

        // Saved state is restored before the intent is applied, so intent modes that call
        // removeAllViews act on the restored pages.
        restoreSavedState(savedInstanceState);

        handleIntent(getIntent());

        // The handler calls notify with a message type and a payload. Every branch that touches
        // views posts its work through runOnMainThread.
        flipboardManager.getContentDrawerHandler().subscribe(drawerObserver = new Observer<ContentDrawerHandler, ContentDrawerHandler$ContentDrawerHandlerMessage, Object>() {

            @Override
            public void notify(ContentDrawerHandler object, final ContentDrawerHandler$ContentDrawerHandlerMessage message, final Object data) {
                switch (message) {
                    case TOPLEVEL_INVALIDATED:
                        flipboardManager.runOnMainThread(new Runnable() {
                            public void run() {
                                // A top-level reset drops every flipper child after the first and
                                // keeps only the root page. With three children, removeViews(1, 2)
                                // leaves one. The root list is then given the new items.
                                if (viewFlipper.getChildCount() > 1) {
                                    viewFlipper.removeViews(1, viewFlipper.getChildCount() - 1);
                                    viewFlipper.invalidate();
                                }
                                setDrawerItems((List) data);
                            }
                        });
                        break;

                    case SECTIONS_INVALIDATED: {
                        // Section updates replace the root list's items without popping stacked
                        // pages. They are ignored when the flipper is empty or there is no
                        // payload.
                        if (viewFlipper.getChildCount() > 0 && data != null) {
                            flipboardManager.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    setDrawerItems((List) data);
                                }

                            });
                        }
                        break;
                    }
                    case SECTIONS_RESET:
                        // A reset only asks the handler to load again, and any refreshed items
                        // arrive through later messages.
                        flipboardManager.getContentDrawerHandler().load();
                        break;
                    case FLIPBOARD_ACCOUNT_LOGGED_IN: {
                        Log log = ContentDrawerHandler.log;
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        searchView.setActiveTimeInMills(System.currentTimeMillis());
    }

    /**
     * Always updates the root contentDrawerView, not the flipper's current page. It also sets this
     * activity as the item click listener again.
     */
    final void setDrawerItems(List<ContentDrawerListItem> list) {
        Account account = flipboardManager.user.getAccount("flipboard");
        ContentDrawerView newHomeScreen = contentDrawerView;
        Object[] args = new Object[1];
        args[0] = account;
        newHomeScreen.adapter.setItems(list);
        newHomeScreen.listView.setOnItemClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // With no extras nothing changes. Otherwise only the first flag found true applies,
        // checked in this order: discovery, favorites, notifications, account, then search.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Discovery mode hides the list header, the search view and the action button (if the
            // layout has one), and tells the adapter to filter out folders.
            if (extras.getBoolean("opened_from_discovery", false)) {
                listHeader.setVisibility(View.GONE);
                searchView.setVisibility(View.GONE);
                contentDrawerView.adapter.filterFolders = true;
                ImageButton imageButton = (ImageButton) findViewById(R.id.action_button);
                if (imageButton != null) {
                    imageButton.setVisibility(View.GONE);
                }

            } else if (extras.getBoolean("open_in_favorites", false)) {
                viewFlipper.removeAllViews();
                // The fragment is added only when no fragment tagged FOLLOWING exists yet. A
                // repeated intent or a recreated activity then reuses the existing fragment
                // instead of stacking a second one.
                if (getSupportFragmentManager().findFragmentByTag("FOLLOWING") == null) {
                    getSupportFragmentManager().beginTransaction().add(fragmentContainer.getId(), new TocGridFragment(), "FOLLOWING").commit();
                }
                fragmentContainer.setVisibility(View.VISIBLE);
            } else if (extras.getBoolean("open_in_notifications", false)) {
                viewFlipper.removeAllViews();
                ContentDrawerHandler drawerHandler = FlipboardManager.instance.getContentDrawerHandler();
                // The notifications folder is created on the handler if needed before it is pushed
                // as a drawer page.
                drawerHandler.ensureNotificationsFolder();
                addDrawerView(drawerHandler.notificationsFolder, false);
            } else if (extras.getBoolean("open_in_account", false)) {
                viewFlipper.removeAllViews();
                // Uses the same rule as favorites: the tag PROFILE keeps at most one profile
                // fragment in the container.
                if (getSupportFragmentManager().findFragmentByTag("PROFILE") == null) {
                    getSupportFragmentManager().beginTransaction().add(fragmentContainer.getId(), ActivityUtil.createProfileFragment(), "PROFILE").commit();
                }
                fragmentContainer.setVisibility(View.VISIBLE);
            } else if (extras.getBoolean("search_requested")) {
                String query = extras.getString("search_term");
                if (query != null) {
                    hideDrawerForSearch(query);
                }
            }
        }
    }

    /**
     * Opens ComposeActivity. The view argument is not read.
     */
    public void compose(View view) {
        Intent intent = new Intent(this, ComposeActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved only while a ContentDrawerView beyond the first flipper child is showing.
        // The root page is rebuilt from the handler instead.
        if (!this.viewFlipper.isAtFirst() && this.viewFlipper.getCurrentView() instanceof ContentDrawerView) {
            ContentDrawerView v = (ContentDrawerView) this.viewFlipper.getCurrentView();
            outState.putString(this.stateTitleKey, v.title);
            outState.putString(this.stateDescriptionKey, v.subtitle);
            outState.putBoolean(this.stateEditKey, v.signInShown);
            outState.putBoolean(this.stateLogoutKey, v.signOutShown);
            outState.putBoolean(this.stateHasContentKey, v.hasContent);
            // The placeholder text is saved only for a page without content, because only then is
            // the warning view shown.
            if (!v.hasContent) {
                outState.putString(this.stateNoContentTextKey, ((FLStaticTextView) v.findViewById(R.id.last_section_warning_text)).getText().toString());
            }
            outState.putString(this.stateServiceKey, v.serviceId);
            if (v.pageKey != null) {
                outState.putString(this.statePageKeyName, v.pageKey);
            }

            // The list items go to FlipboardManager.instance rather than the bundle. A restore
            // relies on that field still holding them.
            FlipboardManager.instance.contentDrawerItems = v.adapter.getItems();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle inState) {
        // The title key acts as the marker that a page was saved. Without it, restoring falls
        // straight through to the superclass.
        if (inState.containsKey(this.stateTitleKey)) {
            ContentDrawerView contentDrawer = (ContentDrawerView) View.inflate(this, R.layout.content_drawer_view, null);
            FLActionBar actionBar = (FLActionBar) contentDrawer.findViewById(R.id.content_drawer_action_bar);
            actionBar.addHomeButton(true, false);
            contentDrawer.setHeader(inState.getString(this.stateTitleKey), inState.getString(this.stateDescriptionKey));
            contentDrawer.listView.setOnItemClickListener(this);
            contentDrawer.setItems(FlipboardManager.instance.contentDrawerItems);
            contentDrawer.setServiceId(inState.getString(this.stateServiceKey));
            contentDrawer.setPageKey(inState.getString(this.statePageKeyName));
            // If both flags were saved as true, the sign-in button wins and the sign-out button is
            // not shown.
            if (inState.containsKey(this.stateEditKey) && inState.getBoolean(this.stateEditKey)) {
                contentDrawer.showSignInButton();
            } else if (inState.containsKey(this.stateLogoutKey) && inState.getBoolean(this.stateLogoutKey)) {
                contentDrawer.showSignOutButton();
            }
            contentDrawer.setHasContent(inState.getBoolean(this.stateHasContentKey));
            // An empty page shows the saved warning text and hides the main list layout, which
            // mirrors how the page looked when it was saved.
            if (!contentDrawer.hasContent) {
                ((FLStaticTextView) contentDrawer.findViewById(R.id.last_section_warning_text)).setText(inState.getString(this.stateNoContentTextKey));
                contentDrawer.findViewById(R.id.last_section_view).setVisibility(View.VISIBLE);
                contentDrawer.findViewById(R.id.list_main_layout).setVisibility(View.GONE);
            }
            this.viewFlipper.removeAllViews();
            this.viewFlipper.addView(contentDrawer);
            // The flipper animations are cleared so the rebuilt page appears at once instead of
            // sliding in.
            this.viewFlipper.setInAnimation(null);
            this.viewFlipper.setOutAnimation(null);
            this.viewFlipper.showNext();
        }
        super.onRestoreInstanceState(inState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 3 with result code 1, the page at flipper index 1 gets the children of
        // the first folder item (type 3) whose group id is "featured". That page must exist and be
        // a ContentDrawerView.
        if (requestCode == 3 && resultCode == 1) {
            ContentDrawerView drawerView = (ContentDrawerView) this.viewFlipper.getChildAt(1);
            for (ContentDrawerListItem item : FlipboardManager.instance.getContentDrawerHandler().items) {
                if (item.getItemType() == 3) {
                    ConfigFolder folder = (ConfigFolder) item;
                    if (folder.groupid != null && folder.groupid.equals("featured")) {
                        drawerView.adapter.setItems(item.getChildren());
                        drawerView.setHeader(item.getTitle(), item.getTitleSuffix());
                        return;
                    }
                }
            }
        }
    }

    /**
     * A transition request simply closes the activity.
     */
    @Override
    public final void prepareTransition() {
        finish();
    }

    /**
     * Toggles editing on the current page's list. The button label names the next action: Done
     * while editing, Edit otherwise.
     */
    public void onEditClicked(View view) {
        FLButton editButton = (FLButton) view;
        ContentDrawerView v = (ContentDrawerView) this.viewFlipper.getCurrentView();
        EditableListView gv = v.listView;
        if (gv.editing) {
            gv.setEditing(false);
            editButton.setText(R.string.edit);
            return;
        }
        gv.setEditing(true);
        editButton.setText(R.string.done);
    }

    @Override
    public void onRemoveButtonClicked(View view) {
        super.onRemoveButtonClicked(view);
        // The tag is cast to ConfigSection, so it must be one. The item is removed from the
        // current page's adapter only when it has no magazineTarget, after the superclass has
        // handled the click.
        if (view != null && view.getTag() != null && ((ConfigSection) view.getTag()).magazineTarget == null) {
            ContentDrawerListItem sectionToRemove = (ContentDrawerListItem) view.getTag();
            ContentDrawerView homeScreen = (ContentDrawerView) this.viewFlipper.getCurrentView();
            homeScreen.adapter.removeItem(sectionToRemove);
        }
    }

    /**
     * Enters search mode only while searchHeader is visible, which also stops a second tap from
     * running the animation again. Both headers slide up by the header height over 300 ms while
     * the search container slides in from below. With a 120 px header, the headers move from 0 to
     * -120 and the container moves from 120 to 0.
     */
    public final void hideDrawerForSearch(final String searchQuery) {
        if (searchHeader.getVisibility() == View.VISIBLE) {
            // The list is hidden at once so it does not show through while the headers slide away.
            contentDrawerView.listView.setVisibility(View.GONE);
            AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
            TranslateAnimation searchSlideOut = new TranslateAnimation(0, 0, 0, -searchHeader.getHeight());
            searchSlideOut.setDuration(300L);
            searchSlideOut.setInterpolator(interpolator);
            searchSlideOut.setFillBefore(true);
            searchHeader.startAnimation(searchSlideOut);
            TranslateAnimation listSlideOut = new TranslateAnimation(0, 0, 0, -searchHeader.getHeight());
            listSlideOut.setDuration(300L);
            listSlideOut.setInterpolator(interpolator);
            listHeader.startAnimation(listSlideOut);
            searchEditText.clearFocus();

            // The listener is attached after startAnimation. It still receives the end callback
            // because the animation only begins on a later draw pass.
            searchSlideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility changes wait for the slide to finish. A null query opens an empty
                    // search; otherwise the given term is filled in.
                    searchHeader.setVisibility(View.GONE);
                    listHeader.setVisibility(View.GONE);
                    searchContainer.setVisibility(View.VISIBLE);
                    if (searchQuery == null) {
                        searchView.activateSearch();
                    } else {
                        searchView.setSearchQuery(searchQuery);
                    }
                }
            });

            TranslateAnimation slideIn = new TranslateAnimation(0, 0, searchHeader.getHeight(), 0);
            slideIn.setDuration(300L);
            slideIn.setInterpolator(interpolator);
            slideIn.setFillBefore(true);

            searchContainer.startAnimation(slideIn);
        }
    }

    public final void showDrawer() {
        // Runs the reverse slide only when search mode hid the header. The headers and the list
        // are made visible right away while their slide-in animations start.
        if (searchHeader.getVisibility() == View.GONE) {
            AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
            TranslateAnimation searchSlideIn = new TranslateAnimation(0, 0, -searchHeader.getHeight(), 0);
            searchSlideIn.setDuration(300L);
            searchSlideIn.setInterpolator(interpolator);
            searchHeader.startAnimation(searchSlideIn);
            searchHeader.setVisibility(View.VISIBLE);
            TranslateAnimation listSlideIn = new TranslateAnimation(0, 0, -searchHeader.getHeight(), 0);
            listSlideIn.setDuration(300L);
            listSlideIn.setInterpolator(interpolator);
            listHeader.startAnimation(listSlideIn);
            listHeader.setVisibility(View.VISIBLE);
            searchEditText.clearFocus();
            searchContainer.setVisibility(View.GONE);

            TranslateAnimation slideOut = new TranslateAnimation(0, 0, -searchHeader.getHeight(), 0);
            slideOut.setDuration(300L);
            slideOut.setInterpolator(interpolator);
            contentDrawerView.listView.startAnimation(slideOut);
            contentDrawerView.listView.setVisibility(View.VISIBLE);
            searchContainer.setVisibility(View.GONE);
        }

        final ContentDrawerView drawerView = contentDrawerView;
        // This check runs even when the animation branch is skipped. It puts the drawer adapter
        // back on the list if the list holds a different one.
        if (drawerView.listView.getAdapter() != drawerView.adapter) {
            drawerView.listView.setAdapter(drawerView.adapter);
        }
    }

    /**
     * The err argument is not read. The current page gets the service config's children, or an
     * empty list when no config is loaded.
     */
    public final void refreshDrawer(String err) {
        final ContentDrawerView homeScreen = (ContentDrawerView) this.viewFlipper.getCurrentView();
        ConfigServices cs = FlipboardManager.instance.getContentDrawerHandler().servicesConfig;
        List listItems = cs != null ? cs.getChildren() : new ArrayList<ContentDrawerListItem>();
        if (homeScreen != null && homeScreen.adapter != null) {
            homeScreen.adapter.setItems(listItems);
            // Posting the scroll lets it run after the list has processed the new items, so it
            // lands at the top of the refreshed content.
            homeScreen.listView.post(new Runnable() {
                public void run() {
                    homeScreen.listView.scrollTo(0, 0);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        boolean backPressHandled = false;
        // In search mode the search view may handle back itself, for example to close its own
        // state. If it does not, back leaves search and shows the drawer.
        boolean isSearchVisible = searchContainer.getVisibility() == View.VISIBLE;
        if (isSearchVisible) {
            backPressHandled = searchView.close();
            if (!backPressHandled) {
                showDrawer();
                backPressHandled = true;
            }
        } else {
            final View currentView = viewFlipper.getChildAt(viewFlipper.getDisplayedChild());
            // A page in edit mode leaves editing through its action button, which also resets the
            // label. A page without that button pops back to the previous page instead.
            if (currentView instanceof ContentDrawerView && ((ContentDrawerView) currentView).listView != null && ((ContentDrawerView) currentView).listView.editing) {
                if (((ContentDrawerView) currentView).actionButton != null) {
                    onEditClicked(((ContentDrawerView) currentView).actionButton);
                    backPressHandled = true;
                } else {
                    viewFlipper.showPreviousAndRemoveRest();
                    backPressHandled = true;
                }
            } else {
                // Otherwise back pops one stacked page. On the first page nothing is handled.
                if (!viewFlipper.isAtFirst() && viewFlipper.getChildCount() > 0) {
                    viewFlipper.showPreviousAndRemoveRest();
                    backPressHandled = true;
                }
            }
        }

        // Only an unhandled back press closes the activity.
        if (!backPressHandled) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Both checks cover an activity that finished during onCreate before subscribing, and a
        // handler that may be gone.
        if (drawerObserver != null && flipboardManager.getContentDrawerHandler() != null) {
            flipboardManager.getContentDrawerHandler().removeObserver(drawerObserver);
        }

        super.onDestroy();
    }
}
