/*
 * Backs one pane of the content drawer: it holds the pane's items, draws separator rows and
 * regular rows, and reacts to taps and scrolling. A tap on a non-folder item with an id returns
 * that id to the calling activity and closes it. A tap on any other enabled item pushes a new
 * pane, with its own adapter, onto the activity's ViewFlipper, and loads the children if there are
 * none yet. Scrolling to the end of a pane that has a next page key appends a loading row and
 * requests that page. Changes to the item list through appendItems are checked to run on the UI
 * thread.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLImageView.Align;
import flipboard.gui.FLTextIntf;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.FeedItem;
import flipboard.model.SectionListItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("null")
class SubsectionActivity$ListItemAdapter extends BaseAdapter implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private LayoutInflater inflater;
    /**
     * Kept by reference, not copied, so the caller's list is the one shown; a null list becomes an
     * empty one so the other methods never see null.
     */
    List<ContentDrawerListItem> items;
    /**
     * Key of the next page to request on scroll; while it is null, scrolling requests nothing, and
     * it is cleared while a request is in flight.
     */
    String nextPageKey;
    /**
     * Placeholder row appended while a page loads; it is created once and reused, and isEnabled
     * makes it untappable.
     */
    SectionListItem loadingItem;
    final SubsectionActivity activity;

    public SubsectionActivity$ListItemAdapter(SubsectionActivity activity, List<ContentDrawerListItem> itemList) {
        this.activity = activity;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = itemList;
        if (items == null) {
            items = new ArrayList<ContentDrawerListItem>();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    private ContentDrawerListItem getItemAt(int position) {
        return items.get(position);
    }

    /**
     * The id is just the position, which matches hasStableIds reporting false: ids shift when rows
     * are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Adds to the shared list without notifying the list view, so the new rows appear only once
     * notifyDataSetChanged is called.
     */
    public final void appendItems(List<ContentDrawerListItem> newItemList) {
        assertOnUiThread();
        items.addAll(newItemList);
    }

    /**
     * Compares the main looper's thread with the current thread and throws on any other thread.
     */
    static void assertOnUiThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread())
            throw new RuntimeException("Only the UI thread is allowed to do this");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Skips separators, the loading row and out-of-range positions.
        if (!isEnabled(position)) {
            return;
        }

        ContentDrawerListItem item = getItemAt(position);

        // FeedItem supplies a section id, page key and group id; any other item is cast to
        // SectionListItem, which supplies no group id.
        String sid = null;
        String pageKey = null;
        String groupid = null;
        if (item instanceof FeedItem) {
            FeedItem feedItem = (FeedItem)item;
            sid = feedItem.remoteid;
            pageKey = feedItem.pageKey;
            groupid = feedItem.groupId;
        } else {
            SectionListItem listItem = (SectionListItem) item;
            sid = listItem.remoteid != null ? listItem.remoteid.toString() : null;
            pageKey = listItem.pageKey;
        }

        // A disabled item never opens; it only shows the limited access alert, and only when it
        // names a service.
        if (item.isDisabled()) {
            if (item.getService() != null) {
                FlipboardManager.instance.tryShowLimitedAccessAlert(activity, item.getService(), true, null);
            }
            return;
        }

        // A non-folder with an id is a pick: the id, plus the group id if any, goes back as the
        // result and the activity closes with a slide-down. If the user has no section with that
        // id, a pending one is added from the item's title and icon and the activity's service
        // name.
        if (!item.isFolder() && sid != null) {
            Intent intent = new Intent();
            intent.putExtra("sid", sid);
            if (groupid != null) {
                intent.putExtra("extra_section_group_id", groupid);
            }
            Section existingSection = activity.flipboardManager.user.getSectionByRemoteId(sid);
            if (existingSection == null) {
                activity.flipboardManager.user.addPendingSection(
                        new Section(sid, item.getTitle(), activity.serviceName, item.getIcon(), false)
                );
            }
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            activity.overridePendingTransition(0, R.anim.activity_slide_out_down_std_duration);
            return;
        }

        // A folder, or an item without an id, opens as a new pane whose adapter shows the item's
        // children; the new list also gets this scroll listener so it can page further.
        View contentdrawer = View.inflate(activity, R.layout.contentdrawer_listpane, null);

        SubsectionActivity$ListItemAdapter adapter = new SubsectionActivity$ListItemAdapter(activity, item.getChildren());
        ListView listView = (ListView) contentdrawer.findViewById(R.id.contentdrawer_listview);
        listView.setAdapter(adapter);
        listView.setEmptyView(contentdrawer.findViewById(R.id.contentdrawer_empty_layout));
        listView.setOnItemClickListener(adapter);
        listView.setOnScrollListener(adapter);

        List<ContentDrawerListItem> subitems = item.getChildren();
        // With no children yet, the pane starts empty and the first page is fetched with the
        // item's page key.
        if (subitems == null || subitems.isEmpty()) {
            activity.loadSection(adapter, pageKey, contentdrawer.findViewById(R.id.contentdrawer_empty_layout));
        }

        // The forward animations are set before showNext so this push slides in; onBackPressed
        // sets the reverse ones before popping.
        activity.viewFlipper.addView(contentdrawer);
        activity.viewFlipper.setInAnimation(activity, R.anim.contentdrawer_pane_in);
        activity.viewFlipper.setOutAnimation(activity, R.anim.contentdrawer_pane_out);
        activity.viewFlipper.showNext();
    }

    @Override
    public boolean isEnabled(int position) {
        // Example: with 3 items, position 3 fails the size test and is disabled. Type 1 rows are
        // separators and the loading row is a placeholder, so neither is tappable.
        if (position < items.size() && !items.isEmpty()) {
            ContentDrawerListItem item = items.get(position);
            return (item != loadingItem && item.getItemType() != 1);
        }
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 1 rows map to view type 0 and the rest to 1, so the ListView only recycles a separator
     * view for a separator and a regular row for the rest, and the tag casts in getView match the
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        ContentDrawerListItem item = getItemAt(position);
        return item.getItemType() == 1 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An out-of-range position returns the recycled view unchanged, which may be null.
        if (position >= items.size() || items.isEmpty()) {
            return convertView;
        }
        ContentDrawerListItem item = items.get(position);

        // Separator rows keep their label view as the tag instead of a ViewHolder.
        if (item.getItemType() == 1) {
            FLTextIntf label;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contentdrawer_separator, null);
                label = (FLTextIntf) convertView.findViewById(R.id.contentdrawer_separator_label);
                convertView.setTag(label);
            } else {
                label = (FLTextIntf) convertView.getTag();
            }
            label.setText(item.getName());
            return convertView;
        }

        SubsectionActivity$ListItemAdapter$ViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (SubsectionActivity$ListItemAdapter$ViewHolder) convertView.getTag();
            // Clears the image left from the row's previous item before this item's icon is set.
            viewHolder.image.reset();
        } else {
            convertView = inflater.inflate(R.layout.contentdrawer_listitem, null);
            viewHolder = new SubsectionActivity$ListItemAdapter$ViewHolder(this);
            convertView.setTag(viewHolder);
            viewHolder.title = (FLTextIntf) convertView.findViewById(R.id.contentdrawer_list_item_title);
            viewHolder.titleSuffix = (FLTextIntf) convertView.findViewById(R.id.contentdrawer_list_item_title_suffix);
            viewHolder.description = (FLTextIntf) convertView.findViewById(R.id.contentdrawer_list_item_description);
            viewHolder.image = (FLImageView) convertView.findViewById(R.id.contentdrawer_list_item_image);
            viewHolder.badge = (FLTextIntf) convertView.findViewById(R.id.contentdrawer_list_item_badge);
        }

        String sid = null;
        if (item instanceof FeedItem) {
            sid = ((FeedItem)item).remoteid;
        } else {
            SectionListItem listItem = (SectionListItem) item;
            sid = listItem.remoteid != null ? listItem.remoteid.toString() : null;
        }

        // The row for the section the activity was opened with is highlighted; other rows drop any
        // background left over from reuse.
        if (sid != null && sid.equals(activity.sectionId)) {
            convertView.setBackgroundResource(R.drawable.list_item_selected_bg);
        } else {
            convertView.setBackgroundDrawable(null);
        }

        FLTextIntf title = viewHolder.title;
        FLTextIntf description = viewHolder.description;
        FLImageView image = viewHolder.image;
        image.setAlign(FLImageView.Align.FILL);

        if (title != null) {
            title.setText(item.getName());
            title.setTextColor(activity.getResources().getColor(item.isDisabled() ? R.color.gray_e : R.color.dark_gray));
        }

        if (description != null) {
            // A null or empty description hides the view so the row keeps no blank space.
            if (item.getDescription() == null || item.getDescription().equals("")) {
                AndroidUtil.setTextIntfVisibility(description, View.GONE);
            } else {
                AndroidUtil.setTextIntfVisibility(description, View.VISIBLE);
                description.setText(item.getDescription());
            }
        }
        // With no icon, or a hidden image URL, the image is hidden; otherwise it is shown at a
        // square size taken from resources.
        if (image == null || item.getIcon() == null || item.hideImageURL()) {
            AndroidUtil.setVisibilityIfChanged(image, View.GONE);
        } else {
            AndroidUtil.setVisibilityIfChanged(image, View.VISIBLE);
            image.setImage(item.getIcon());
            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
            layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.content_drawer_list_item_image_size);
            layoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.content_drawer_list_item_image_size);
        }
        FLTextIntf titleSuffix = viewHolder.titleSuffix;
        if (titleSuffix != null) {
            // A null suffix is still set so the text from the row's previous item is cleared.
            String titleSuffixText = item.getTitleSuffix();
            if (titleSuffixText != null) {
                titleSuffix.setText(titleSuffixText);
            } else {
                titleSuffix.setText(null);
            }
        }
        // Folders leave the badge as it was; other items show it only for item type 8 with unread
        // items. A count of exactly 1000 reads 999+, while 42 reads 42.
        if (!item.isFolder()) {
            FLTextIntf badge = viewHolder.badge;
            if (item.getItemType() == 8 && item.getUnreadCount() > 0) {
                badge.setText(item.getUnreadCount() == 1000 ? "999+" : Integer.toString(item.getUnreadCount()));
                AndroidUtil.setTextIntfVisibility(badge, View.VISIBLE);
            } else {
                AndroidUtil.setTextIntfVisibility(badge, View.GONE);
            }
        }

        return convertView;
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 10, 5 visible, 15 total gives 15 >= 15, so the last row is on
        // screen; an empty list never counts.
        boolean lastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
        if (activity.configService != null && this.nextPageKey != null && lastItemVisible) {
            // The key is cleared before the request so later scroll events do not ask for the same
            // page again; the observer gets the previous key.
            String previousPageKey = this.nextPageKey;
            this.nextPageKey = null;
            if (loadingItem == null) {
                loadingItem = new SectionListItem();
                loadingItem.setTitle(activity.getString(R.string.loading));
            }
            // The loading row is appended and shown at once, so the list shows it while the page
            // loads.
            items.add(loadingItem);
            this.notifyDataSetChanged();
            FlipboardManager.instance.getFlap().requestSubsections(FlipboardManager.instance.user, activity.configService, previousPageKey, new SubsectionActivity$ListItemAdapter$NextPageObserver(this, previousPageKey) );
        }
    }
}
