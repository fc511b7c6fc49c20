/*
 * Runs the tablet content drawer, which has a category column on the left and a pane on the right.
 * The right pane shows either an editable list of the selected category's children or a fragment.
 * CategoriesAdapter subscribes to the ContentDrawerHandler and keeps its category list up to date
 * from TOPLEVEL_INVALIDATED messages. It then calls setSelectedPosition, which fills the right
 * list, picks what the right pane shows and, for the notifications category, attaches section and
 * user observers before starting a fetch. The selection is saved in and restored from the instance
 * bundle and can be set by intent extras. onDestroy detaches every observer that is still
 * attached.
 */
package flipboard.activities;


import flipboard.service.Section$Message;
import flipboard.service.User$Message;
import flipboard.app.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import flipboard.gui.ContentDrawerListItemAdapter;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.EditableListView;
import flipboard.gui.EditableListView.DragListener;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLButton;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewFlipper;
import flipboard.gui.toc.TocSubTabsFragment;
import flipboard.model.ConfigFolder;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.ContentDrawerHandler;
import flipboard.service.ContentDrawerHandler$ContentDrawerHandlerMessage;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.ActivityUtil;
import flipboard.util.Callback;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.List;

public class ContentDrawerTabletActivity extends ContentDrawerActivity {
    /**
     * Created once per activity and reused each time category 1 is selected.
     */
    final FlipboardFragment defaultFragment = ActivityUtil.createProfileFragment();
    /**
     * Created once per activity and reused each time category 2 is selected.
     */
    final FlipboardFragment subTabsFragment = new TocSubTabsFragment();

    ListView categoryList;
    CategoriesAdapter categoriesAdapter;
    EditableListView drawerList;

    FrameLayout fragmentContainer;
    FLLabelTextView titleView;
    ContentDrawerListItemAdapter listAdapter;
    View emptyView;
    FLBusyView busyView;
    FLTextView emptyMessage;
    View separatorView;

    /**
     * Assigned by the CategoriesAdapter constructor and kept on the activity so onDestroy can
     * remove it from the ContentDrawerHandler.
     */
    Observer<ContentDrawerHandler, ContentDrawerHandler$ContentDrawerHandlerMessage, Object> topLevelObserver;

    /**
     * Serves the left category column and handles its clicks. It also owns the selection logic
     * that decides what the right pane shows, and the notification observers that logic attaches.
     */
    class CategoriesAdapter extends BaseAdapter implements OnItemClickListener {
        final ContentDrawerTabletActivity activity;
        /**
         * Index into items, not an item id. With the default of 1, the first non-empty
         * TOPLEVEL_INVALIDATED selects index 1, which shows defaultFragment.
         */
        int selectedCategory = 1;
        /**
         * Counted from the end of the drawer list. setSelectedPosition never writes it. It is set
         * only when state is restored, and then used by onActivityResult and onSaveInstanceState.
         */
        int selectedRegularCategory;
        List<ContentDrawerListItem> items = new ArrayList<ContentDrawerListItem>();

        public CategoriesAdapter(final ContentDrawerTabletActivity activity) {
            this.activity = activity;
            // The observer is created here and subscribed at the end of the constructor. From that
            // point the handler can push category lists before onCreate has finished.
            this.activity.topLevelObserver = new Observer<ContentDrawerHandler, ContentDrawerHandler$ContentDrawerHandlerMessage, Object>() {

                @Override
                public void notify(ContentDrawerHandler section, ContentDrawerHandler$ContentDrawerHandlerMessage message, Object args) {
                    // The payload is cast to a list of items without a check. The list is only
                    // changed inside the runnable, so the data change and notifyDataSetChanged
                    // happen together in that runnable.
                    if (message == ContentDrawerHandler$ContentDrawerHandlerMessage.TOPLEVEL_INVALIDATED) {
                        @SuppressWarnings("unchecked")
                        final List<ContentDrawerListItem> newItems = (List<ContentDrawerListItem>) args;
                        activity.flipboardManager.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing first means a null payload leaves the column empty
                                // rather than keeping stale categories.
                                items.clear();

                                if (newItems != null) {
                                    items.addAll(newItems);
                                }
                                notifyDataSetChanged();
                                // Reselects the current index so the right list gets the new
                                // children of that category. This is skipped when the list is
                                // empty. If the index is now past the end, setSelectedPosition
                                // updates only the highlight.
                                if (items.size() > 0) {
                                    setSelectedPosition(selectedCategory, 0);
                                }
                            }
                        });
                    } else if (message == ContentDrawerHandler$ContentDrawerHandlerMessage.FLIPBOARD_ACCOUNT_UPDATED) {
                        // Only a redraw is needed here, because getView reads the flipboard
                        // account name for the my-account header each time it draws.
                        activity.flipboardManager.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            };
            activity.flipboardManager.getContentDrawerHandler().subscribe(this.activity.topLevelObserver);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        private ContentDrawerListItem getItemAt(int position) {
            return items.get(position);
        }

        private String getTitleAt(int position) {
            return getItemAt(position).getTitle();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Type 1 (header) maps to view type 1 and every other type maps to 0, matching the two
            // branches of getView. A recycled convertView therefore always carries the matching
            // holder class.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            int itemType = 0;
            // A position out of range is treated as item type 0. Types 3 and 6 are mapped
            // explicitly to the same value as the default.
            if (position < items.size() && !items.isEmpty()) {
                itemType = items.get(position).getItemType();
            }

            if (itemType == 3) {
                return 0;
            }
            if (itemType == 6) {
                return 0;
            }
            if (itemType == 1) {
                return 1;
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContentDrawerListItem currentItem = items.get(position);

            // Header rows are cast to ContentDrawerListItemHeader. getItemViewType keeps these
            // rows on views that hold a HeaderHolder.
            if (currentItem.getItemType() == 1) {
                HeaderHolder holder;
                if (convertView == null) {
                    convertView = View.inflate(activity, R.layout.list_item_category_sections_header, null);
                    holder = new HeaderHolder();
                    holder.titleView = (FLTextIntf) convertView.findViewById(R.id.category_sections_header_title);
                    convertView.setTag(holder);
                }
                else {
                    holder = (HeaderHolder) convertView.getTag();
                }
                // Visibility is reset because a recycled header may have been hidden by the
                // my-account case below.
                holder.titleView.setVisibility(View.VISIBLE);
                // A header whose category matches the my_account string, ignoring case, shows the
                // flipboard account name in upper case. It falls back to the screen name when the
                // name is null or empty, and is hidden when the user has no flipboard account.
                if (((ContentDrawerListItemHeader)currentItem).category != null && ((ContentDrawerListItemHeader)currentItem).category.equalsIgnoreCase(activity.getResources().getString(R.string.my_account))) {
                    User user = FlipboardManager.instance.user;
                    if (user.hasAccount("flipboard")) {
                        Account account = user.getAccount("flipboard");
                        String name = account.getName();
                        if (name == null || name.length() == 0) {
                            name = account.userService.screenname;
                        }
                        holder.titleView.setText(name.toUpperCase());
                    }
                    else {
                        holder.titleView.setVisibility(View.GONE);
                    }
                }
                else {
                    holder.titleView.setText(((ContentDrawerListItemHeader)currentItem).title.toUpperCase());
                }
            }
            else {
                CatHolder holder;
                if (convertView == null) {
                    convertView = View.inflate(activity, R.layout.list_item_category_section, null);

                    holder = new CatHolder();
                    holder.titleView = (FLTextView) convertView.findViewById(R.id.category_section_title);
                    holder.highlightView = convertView.findViewById(R.id.category_section_highlight);
                    holder.leftDivider = convertView.findViewById(R.id.category_section_divider_left);
                    holder.rightDivider = convertView.findViewById(R.id.category_section_divider_right);
                    convertView.setTag(holder);
                }
                else {
                    holder = (CatHolder) convertView.getTag();
                }
                holder.titleView.setText(getTitleAt(position));

                // The selected row drops its highlight and dividers and takes the section
                // background. The row just above it also hides its dividers. For example, with
                // selectedCategory 4, rows 3 and 4 show no dividers and every other row shows
                // them.
                boolean isSelected = (position == selectedCategory);
                if (isSelected) {
                    holder.highlightView.setVisibility(View.GONE);
                    holder.leftDivider.setVisibility(View.INVISIBLE);
                    holder.rightDivider.setVisibility(View.INVISIBLE);
                    convertView.setBackgroundResource(R.drawable.category_section_background);
                    holder.titleView.setTextColor(0xffffffff);
                    holder.titleView.setShadowLayer(0.01f, 0, -2, 0x66000000);
                }
                else {
                    holder.highlightView.setVisibility(View.VISIBLE);
                    if (position == selectedCategory - 1) {
                        holder.leftDivider.setVisibility(View.INVISIBLE);
                        holder.rightDivider.setVisibility(View.INVISIBLE);
                    }
                    else {
                        holder.leftDivider.setVisibility(View.VISIBLE);
                        holder.rightDivider.setVisibility(View.VISIBLE);
                    }
                    // Clearing the background stops a recycled view that was once the selected row
                    // from keeping the selected look.
                    convertView.setBackgroundDrawable(null);
                    holder.titleView.setTextColor(getResources().getColor(R.color.gray_medium));
                    holder.titleView.setShadowLayer(0.01f, 0, 2, 0x66ffffff);
                }
            }
            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows cannot be clicked, so onItemClick never receives a header position.
            return getItemAt(position).getItemType() != 1;
        }


        /**
         * These are non-null only while the notifications category is set up. They are detached on
         * the next selection and in onDestroy.
         */
        Observer<Section, Section$Message, Object> sectionObserver;
        Observer<User, User$Message, Object> userObserver;
        /**
         * Sets the selectedCategory and shows the view within the right
         * fragment listview.
         * Special sections cause custom views like Profile and Table of Contents
         * to be shown.
         * In cases where the selected category is a user defined section, set the
         * second parameter to be greater than zero.
         *
         * @param selectedCategory set the selected category within the left listview
         * @param selectedRegularCategory set the selected user defined section
         * within the right listview from the end of the list
         */
        public final void setSelectedPosition(int selectedCategory, final int selectedRegularCategory) {
            // Must run on the UI thread. Callers off that thread, such as the top-level observer,
            // go through runOnMainThread first.
            FlipboardManager.instance.checkUIThread("ContentDrawerTabletActivity:setSelectedPosition");

            User user = FlipboardManager.instance.user;
            // The previous selection's observers are detached before new ones are made. Without
            // this, selecting notifications again would stack duplicate observers on the same
            // section and user.
            final Section section = user.getNotificationsSection();
            if (section != null && sectionObserver != null) {
                section.removeObserver(sectionObserver);
                sectionObserver = null;
            }
            if (userObserver != null) {
                user.removeObserver(userObserver);
                userObserver = null;
            }

            this.selectedCategory = selectedCategory;
            notifyDataSetChanged();
            // When the index is past the end of items, only the highlight and the posted scroll
            // run, and the right pane keeps its current content.
            if (items.size() > selectedCategory) {
                ContentDrawerListItem item = items.get(selectedCategory);
                // The right list always receives the category's children before the code decides
                // which pane is visible.
                listAdapter.setItems(item.getChildren());
                // The notifications category is recognised by its title. The busy view and the
                // loading text show in the empty view until the fetch reports that it has ended.
                if (item.getTitle().equals(getString(R.string.notifications)) && section != null) {
                    busyView.setVisibility(View.VISIBLE);
                    emptyMessage.setText(R.string.loading);

                    sectionObserver = new Observer<Section, Section$Message, Object>() {
                        @Override
                        public void notify(Section section, Section$Message message, Object arg1) {
                            List<FeedItem> items = section.getItems();
                            // END_UPDATE, EXCEPTION and RELOGIN all count as the end of a fetch,
                            // so a failed fetch also clears the loading state.
                            boolean end = (message == Section$Message.END_UPDATE ||
                                    message == Section$Message.EXCEPTION || message == Section$Message.RELOGIN);

                            new StringBuilder("Notifications status: ").append(message).append("end message: ").append(end);

                            if (end) {
                                // The list is filled only if index 4 is still selected when the
                                // fetch ends. A result that arrives after the user moved to
                                // another category is therefore not drawn over it.
                                if (CategoriesAdapter.this.selectedCategory == 4) {
                                    ContentDrawerView.populateListItems(getResources(), section, listAdapter, items);
                                    if (items != null && !items.isEmpty()) {
                                        // When items are present they are marked as read. When
                                        // there are none, the busy view is hidden and
                                        // no_new_updates is shown instead of the loading text.
                                        FlipboardManager.markItemsRead(section, items);
                                    }
                                    else {
                                        FlipboardManager.instance.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                busyView.setVisibility(View.GONE);
                                                emptyMessage.setText(R.string.no_new_updates);
                                            }
                                        });
                                    }
                                }
                                // The observer removes itself only when section.refreshing reports
                                // true at this point. Otherwise it stays attached until the next
                                // selection or onDestroy.
                                if (section.refreshing.get()) {
                                    section.removeObserver(this);
                                    sectionObserver = null;
                                }
                            }
                        }

                    };
                    section.addObserver(sectionObserver);

                    userObserver = new Observer<User, User$Message, Object>() {
                        @Override
                        public void notify(User object, User$Message userMessage, Object cookie) {
                            switch (userMessage) {
                                // When muted authors change, the list is redrawn from the
                                // section's current items without fetching again.
                                case MUTED_AUTHORS_CHANGED:
                                    ContentDrawerView.populateListItems(getResources(), section, listAdapter, section.items);
                                    break;
                                default:
                            }
                        }

                    };
                    user.addSyncObserver(userObserver);


                    // The observers are attached before the fetch starts, so its end message
                    // cannot be missed. No callback is passed, and results arrive only through
                    // sectionObserver.
                    section.fetchUpdate(true, (Callback) null, (Bundle) null);
                }

                boolean isFolder = item.getItemType() == 1;
                // Indices above 2 are treated as regular sections. Indices 1 and 2 are fixed to
                // the profile fragment and the sub-tabs fragment.
                boolean muzeRegularSection = (selectedCategory > 2);
                boolean localItem = getString(R.string.local).equals(item.getTitle());
                if (selectedCategory == 1) {
                    titleView.setText(getTitleAt(selectedCategory));
                    showFragment(defaultFragment);
                }
                else if (selectedCategory == 2) {
                    titleView.setText(getTitleAt(selectedCategory));
                    showFragment(subTabsFragment);
                }
                else if (muzeRegularSection && !isFolder && !localItem) {
                    fragmentContainer.setVisibility(View.GONE);
                    String categoryTitle = null;
                    // For a ConfigFolder (type 3), its categoryTitle is used as the title.
                    // Otherwise, or when that is null, the title falls back to the category's own
                    // title.
                    if (item.getItemType() == 3) {
                        categoryTitle = ((ConfigFolder)item).categoryTitle;
                    }
                    if (categoryTitle == null) {
                        categoryTitle = categoriesAdapter.getTitleAt(selectedCategory);
                    }

                    titleView.setText(categoryTitle);
                    separatorView.setVisibility(View.GONE);
                    drawerList.setVisibility(View.VISIBLE);
                    drawerList.setClickable(true);
                }
            }
            // Posted so the lists have laid out their new data before visible positions are read.
            // The category list scrolls only when the selected row is off screen. A positive
            // selectedRegularCategory counts back from the end: with 10 rows and a value of 3, row
            // 7 is selected.
            flipboardManager.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (ContentDrawerTabletActivity.this.categoriesAdapter.selectedCategory < categoryList.getFirstVisiblePosition() ||
                            ContentDrawerTabletActivity.this.categoriesAdapter.selectedCategory > categoryList.getLastVisiblePosition()) {
                        categoryList.setSelection(ContentDrawerTabletActivity.this.categoriesAdapter.selectedCategory);
                    }
                    if (selectedRegularCategory > 0) {
                        drawerList.setSelection(drawerList.getCount() - selectedRegularCategory);
                    }
                }
            });
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicking the category that is already selected does nothing. Otherwise edit mode is
            // turned off, the drawer list is scrolled back to the top after it updates, and then
            // the new category is selected.
            if (position != selectedCategory) {
                drawerList.setEditing(false);
                drawerList.post(new Runnable() {

                    @Override
                    public void run() {
                        drawerList.setSelection(0);
                    }

                });

                setSelectedPosition(position, 0);
            }
        }

        private void showFragment(FlipboardFragment fragment) {
            drawerList.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            // commitAllowingStateLoss lets the fragment swap go ahead even when it happens after
            // state has been saved. Paths such as onRestoreInstanceState and onActivityResult can
            // reach this point.
            getSupportFragmentManager().beginTransaction().replace(fragmentContainer.getId(), fragment).commitAllowingStateLoss();
            fragmentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * View holder for category rows, stored in the row's tag and reused by getView.
     */
    public static class CatHolder {
        public FLTextView titleView;
        public View highlightView;
        public View leftDivider;
        public View rightDivider;
    }

    /**
     * View holder for header rows, stored in the row's tag.
     */
    public static class HeaderHolder {
        FLTextIntf titleView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the layout's views already exist while
        // the superclass's onCreate runs.
        setContentView(R.layout.content_drawer_body_tablet);

        super.onCreate(savedInstanceState);

        titleView = (FLLabelTextView) findViewById(R.id.content_drawer_title);
        separatorView = findViewById(R.id.category_sections_separator);

        drawerList = (EditableListView) findViewById(R.id.content_drawer_list);
        listAdapter = new ContentDrawerListItemAdapter(this);
        drawerList.setAdapter(listAdapter);
        // Clicks on the right list go to the activity itself, not to an adapter.
        drawerList.setOnItemClickListener(this);

        emptyView = findViewById(R.id.content_drawer_empty_view);
        drawerList.setEmptyView(emptyView);

        busyView = (FLBusyView) emptyView.findViewById(R.id.busy_view);
        emptyMessage = (FLTextView) emptyView.findViewById(R.id.empty_message);

        fragmentContainer = (FrameLayout) findViewById(R.id.content_drawer_fragment_container);

        categoryList = (ListView) findViewById(R.id.content_drawer_sections_list);
        // The adapter is built after the right-pane views are found, because its selection code
        // uses listAdapter, busyView, emptyMessage, titleView and drawerList.
        categoriesAdapter = new CategoriesAdapter(this);
        categoryList.setAdapter(categoriesAdapter);
        categoryList.setOnItemClickListener(categoriesAdapter);

        viewFlipper = (FLViewFlipper) findViewById(R.id.content_drawer_view_flipper);

        // A dragged row is hidden while it is dragged. A move is ignored when from and to are
        // equal or either is out of range. Otherwise the adapter item is moved and the user's
        // section order is changed to match. For example, a move from 2 to 5 with 6 rows removes
        // index 2 and inserts it at 5.
        drawerList.setDragListener(new DragListener() {
            @Override
            public void onDragStarted(Object object) {
                ((ContentDrawerListItem) object).setIsInvisible(true);
                drawerList.invalidateViews();
            }
            @Override
            public void onDragEnded(Object object) {
                ((ContentDrawerListItem) object).setIsInvisible(false);
                drawerList.invalidateViews();
            }
            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
                if (fromPosition != toPosition &&
                        fromPosition < listAdapter.getCount() && toPosition < listAdapter.getCount()) {
                    ContentDrawerListItem listItem = listAdapter.getListItem(fromPosition);
                    listAdapter.removeItem(listItem);
                    listAdapter.insertItem(toPosition, listItem);
                    FlipboardManager.instance.user.moveSection(fromPosition, toPosition, true);
                }
            }
        });
        // If a social_card fragment survived recreation, its page is added and shown without
        // animation. The flipper is then past its first view, which is what onBackPressed checks
        // for.
        if (getSupportFragmentManager().findFragmentByTag("social_card") != null) {
            ViewGroup pageView = (ViewGroup) View.inflate(this, R.layout.profile_social_card_page, null);
            viewFlipper.setInAnimation(null);
            viewFlipper.setOutAnimation(null);
            viewFlipper.addView(pageView);
            viewFlipper.showNext();
        }

        // The intent is handled after saved state, so intent extras decide the final selection.
        restoreSavedState(savedInstanceState);
        openFromIntent(getIntent());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three keys are read back in onRestoreInstanceState.
        outState.putInt("state_selected_category", categoriesAdapter.selectedCategory);
        outState.putInt("state_selected_category_regular", categoriesAdapter.selectedRegularCategory);
        outState.putBoolean("state_editing", drawerList.editing);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // selectedRegularCategory is restored, but the selection below passes 0, so no scroll from
        // the end happens here. The stored value is used later by onActivityResult.
        categoriesAdapter.selectedRegularCategory = savedInstanceState.getInt("state_selected_category_regular");
        drawerList.setEditing(savedInstanceState.getBoolean("state_editing"));
        categoriesAdapter.setSelectedPosition(savedInstanceState.getInt("state_selected_category"), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    // When request 3 returns RESULT_OK, the current category is reselected and the
                    // drawer list scrolls to the saved offset from its end.
                    categoriesAdapter.setSelectedPosition(categoriesAdapter.selectedCategory, categoriesAdapter.selectedRegularCategory);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected final void applyCloseTransition() {
        overridePendingTransition(R.anim.do_nothing, R.anim.content_drawer_exit);
    }

    /**
     * A tap outside the drawer closes it with the same exit animation as back.
     */
    public void onClickOutside(View v) {
        prepareTransition();
    }

    /**
     * Toggles edit mode on both the drawer list and the list of the flipper's current page. The
     * cast assumes the current page is a ContentDrawerView.
     */
    public void onEditClicked(View v) {
        FLButton editDone = (FLButton) v;
        toggleEditing(drawerList, editDone);

        ContentDrawerView contentDrawerView = (ContentDrawerView) viewFlipper.getCurrentView();
        toggleEditing(contentDrawerView.listView, editDone);
    }

    /**
     * Lists that are not visible are left alone. The button label shows the next action: Done
     * while editing, Edit otherwise.
     */
    private static void toggleEditing(EditableListView listView, FLButton editDone) {
        if (listView.getVisibility() == View.VISIBLE) {
            if (listView.editing) {
                listView.setEditing(false);
                editDone.setText(R.string.edit);
            } else {
                listView.setEditing(true);
                editDone.setText(R.string.done);
            }
        }
    }

    @Override
    public void onRemoveButtonClicked(View v) {
        // The removed row comes from the button's tag and is taken out of the right list after the
        // superclass has handled the click.
        super.onRemoveButtonClicked(v);
        ContentDrawerListItem listItem = (ContentDrawerListItem) v.getTag();
        listAdapter.removeItem(listItem);
    }

    @Override
    public final void prepareTransition() {
        // The activity is finished first, then the exit animation is set, matching
        // applyCloseTransition.
        finish();
        overridePendingTransition(R.anim.do_nothing, R.anim.content_drawer_exit);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openFromIntent(intent);
    }

    /**
     * Extras are checked in order: account, then favorites, then notifications, and the first flag
     * that is set wins. Account and favorites both select index 1, and notifications selects index
     * 4. favorites_position is used as an offset from the end of the list, and its default of 1
     * never applies because containsKey is checked first.
     */
    private void openFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.getBoolean("open_in_account", false)) {
                categoriesAdapter.setSelectedPosition(1, 0);
            }
            else if (extras.getBoolean("open_in_favorites")) {
                if (extras.containsKey("favorites_position")) {
                    categoriesAdapter.setSelectedPosition(1, extras.getInt("favorites_position", 1));
                }
                else {
                    categoriesAdapter.setSelectedPosition(1, 0);
                }
            }
            else if (extras.getBoolean("open_in_notifications")) {
                categoriesAdapter.setSelectedPosition(4, 0);
            }
        }
    }

    public final void onSectionChanged(String sectionId) {

        // The right list is replaced with the services config children whichever category is
        // selected. The reset to the top is posted so it runs after the list has updated.
        listAdapter.setItems(FlipboardManager.instance.getContentDrawerHandler().servicesConfig.getChildren());
        drawerList.post(new Runnable() {
            @Override
            public void run() {
                drawerList.scrollTo(0, 0);
            }
        });
    }

    /*
     * If we have advanced beyond the first view in the view flipper,
     * then show the previous view when the user hits back.
     */
    @Override
    public void onBackPressed() {
        // At the first flipper page, back first leaves edit mode and closes the drawer only on a
        // later press. On a deeper page, it removes any social_card fragment and returns to the
        // previous page.
        boolean closeDrawer = false;

        if ((viewFlipper).isAtFirst()) {
            if (drawerList.editing) {
                drawerList.setEditing(false);
            } else {
                closeDrawer = true;
            }
        } else {
            Fragment socialCardFragment = getSupportFragmentManager().findFragmentByTag("social_card");
            if (socialCardFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(socialCardFragment).commit();
            }
            (viewFlipper).showPreviousAndRemoveRest();
        }

        if (closeDrawer) {
            prepareTransition();
        }
    }


    @Override
    protected void onDestroy() {
        // The top-level, section and user observers are detached and cleared here, so none of them
        // outlives the activity. The handler and the notifications section may be null at this
        // point and are checked first.
        if (topLevelObserver != null) {
            if (flipboardManager.getContentDrawerHandler() != null) {
                flipboardManager.getContentDrawerHandler().removeObserver(topLevelObserver);
            }
        }
        if (categoriesAdapter != null) {
            if (categoriesAdapter.sectionObserver != null) {
                Section section = FlipboardManager.instance.user.getNotificationsSection();
                if (section != null) {
                    section.removeObserver(categoriesAdapter.sectionObserver);
                }
                categoriesAdapter.sectionObserver = null;
            }
            if (categoriesAdapter.userObserver != null) {
                FlipboardManager.instance.user.removeObserver(categoriesAdapter.userObserver);
                categoriesAdapter.userObserver = null;
            }
        }
        super.onDestroy();
    }
}
