/*
 * Shows first-run topic tags as a scrolling list whose rows each hold a few tags sized to fit the
 * screen width. fetchTopics loads the launch topic data, loadTopics builds the displayed list from
 * its tranches and a shuffled pool of hierarchy topics, and showTopics measures each title, packs
 * the widths into rows and installs a fresh adapter. As the user nears the end of the list, the
 * adapter moves topics from the pool, and children of selected topics, into pendingTopics and
 * posts a ReloadTopicsRunnable that appends them as new rows. Selection lives in selectedTopics,
 * which the tag click listener updates.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLSearchBar;
import flipboard.gui.FLTextView;
import flipboard.gui.section.ListSingleThreadWrapper;
import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.TopicInfo;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;

/**
 * Group layout for showing category topic selection for first use 
 *
 */
public class CategoryPickerCloud extends ListView {
    /**
     * Topics for the first page: the first tranche then the shuffled second tranche, or the
     * previous list with earlier selections put in front; rebuilt by loadTopics.
     */
    List<TopicInfo> displayTopics = new ArrayList<TopicInfo>();
    public CategoryPickerListAdapter adapter;
    /**
     * Number of selections needed before the done button takes its enabled style; read from
     * settings in onFinishInflate.
     */
    public int minimumCount;
    public FLTextView statusText;
    public FLTextView continueText;
    public FLTextView clearButton;
    /**
     * Selections passed to loadTopics that were not in the displayed list. It is created only in
     * onFinishInflate, and while it is non-empty, measureTopics with showAll false hides topics
     * whose ids it holds.
     */
    private Map<String, TopicInfo> previouslySelected;
    // map from topic ids to the topic objects that are actively selected
    Map<String, TopicInfo> selectedTopics = new HashMap<>();
    /**
     * Scratch map from remoteid to title, used only by checkDuplicates during loadTopics and
     * cleared once all lists are checked.
     */
    private Map<String, String> topicTitles;
    /**
     * Remote ids of the user's existing sections; measureTopics drops these topics so they are not
     * offered again. Ids are only ever added.
     */
    private HashSet<String> subscribedIds = new HashSet<String>();
    private View.OnTouchListener touchListener;
    FirstLaunchTopicInfo launchInfo;
    /**
     * Shuffled pool of hierarchy topics and their direct children; the adapter takes topics from
     * its head to page in more rows.
     */
    List<TopicInfo> shuffledTopics;
    /**
     * Topics queued for the next appended page: it starts with the third tranche, the adapter adds
     * to it, and ReloadTopicsRunnable empties it.
     */
    List<TopicInfo> pendingTopics;
    /**
     * Distinct ids bound by any adapter of this view, so the count survives showTopics replacing
     * the adapter.
     */
    HashSet<String> shownIds = new HashSet<>();

    /**
     * Lets ReloadTopicsRunnable call measureTopics with showAll false, so ids left in
     * previouslySelected stay hidden in appended rows.
     */
    static List<ItemInfo> measureTopicsKeepingSelection(CategoryPickerCloud cloud, List<TopicInfo> list) {
        return cloud.measureTopics(list, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setDivider(null);

        previouslySelected = new HashMap<String, TopicInfo>();
        minimumCount = FlipboardManager.instance.getSettings().MinimumTopicPickerCount;
        // 1.8 times the platform scroll friction makes flings stop sooner.
        setFriction(ViewConfiguration.getScrollFriction() * 1.8f);

        Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        // Each row starts fading in half of one animation's duration after the row before it.
        LayoutAnimationController controller = new LayoutAnimationController(fadeIn, 0.5f);
        setLayoutAnimation(controller);
    }

    public CategoryPickerCloud(Context context) {
        super(context);
    }

    public CategoryPickerCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryPickerCloud(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * On IOException launchInfo stays null, so loadTopics returns at once and the list keeps what
     * it showed before.
     */
    public final void fetchTopics() {
        launchInfo = null;
        try {
            launchInfo = FlipboardManager.instance.loadFirstLaunchTopicInfo();
        } catch (IOException e) {
            e.printStackTrace();
        }
        loadTopics(null);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener touchListener) {
        // Stored instead of registered with View, so the listener only sees events through
        // dispatchTouchEvent.
        this.touchListener = touchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            // The listener's return value is ignored and normal dispatch always follows, so it
            // sees every event without consuming any.
            touchListener.onTouch(this, event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Caches a picker_row's four tag views in the row's tag, so recycled rows skip findViewById.
     */
    static class Holder {
        FLTextView firstView;
        FLTextView secondView;
        FLTextView thirdView;
        FLTextView fourthView;
    }

    /**
     * Rebuilds every topic list from launchInfo and shows the first page with measureAll true, so
     * previouslySelected does not filter it. A null or empty map starts fresh from the tranches; a
     * non-empty map keeps the current list and restores those selections.
     */
    public final void loadTopics(Map<String, TopicInfo> selected) {
        List<TopicInfo> shuffledSecondTranche;

        if (launchInfo == null)
            return;

        shuffledTopics = new ListSingleThreadWrapper<>(new ArrayList<TopicInfo>());
        pendingTopics = new ArrayList<>();
        topicTitles = new HashMap<String, String>();

        // topicTitles is shared across these calls, so a remoteid or title repeated between any
        // two lists, or their children, is caught and not only within one list.
        checkDuplicates(launchInfo.alwaysFirstTrancheTopics);
        checkDuplicates(launchInfo.secondTrancheTopics);
        checkDuplicates(launchInfo.thirdTrancheTopics);
        checkDuplicates(launchInfo.topicHierarchy);
        topicTitles.clear();

        if (selected != null && !selected.isEmpty()) {
            shuffledSecondTranche = new ArrayList<TopicInfo>(displayTopics);
            displayTopics.clear();
            previouslySelected.putAll(selected);
            // Displayed topics that are also in the selection take its isSelected and leave
            // previouslySelected; what remains was not on screen and goes in front. Example:
            // displayed [A,B,C] and selected {B,D} give [D,A,B,C], with previouslySelected holding
            // only D.
            for (TopicInfo topic : shuffledSecondTranche) {
                if (previouslySelected.containsKey(topic.remoteid)) {
                    TopicInfo selectedTopic = previouslySelected.get(topic.remoteid);
                    topic.isSelected = selectedTopic.isSelected;
                    previouslySelected.remove(topic.remoteid);
                }
            }
            shuffledSecondTranche.addAll(0, previouslySelected.values());
        } else {
            displayTopics.clear();
            displayTopics.addAll(launchInfo.alwaysFirstTrancheTopics);
            shuffledSecondTranche = launchInfo.secondTrancheTopics;
            // Shuffles launchInfo's own list in place, so the new order carries over to later
            // calls.
            Collections.shuffle(shuffledSecondTranche, new Random());
        }

        displayTopics.addAll(shuffledSecondTranche);
        pendingTopics.addAll(launchInfo.thirdTrancheTopics);
        // Flattens the hierarchy one level deep: each parent followed by its direct children;
        // grandchildren are not added.
        for (TopicInfo topic : launchInfo.topicHierarchy) {
            shuffledTopics.add(topic);
            if (topic.children != null) {
                shuffledTopics.addAll(topic.children);
            }
        }

        if (!FlipboardManager.instance.user.sections.isEmpty()) {
            for (Section section : FlipboardManager.instance.user.sections) {
                subscribedIds.add(section.tocSection.remoteid);
            }
        }

        Collections.shuffle(shuffledTopics, new Random());

        showTopics(displayTopics, true, false);
    }

    // Check for duplicate remoteids and titles
    private void checkDuplicates(List<TopicInfo> topicInfos) {
        // Runs only when useTrackedTasks is set; otherwise nothing is checked or recorded. A
        // repeated remoteid or title throws IllegalStateException out of loadTopics.
        if (FlipboardManager.instance.useTrackedTasks) {
            for (TopicInfo info: topicInfos) {
                if (topicTitles.containsKey(info.remoteid) || topicTitles.containsValue(info.title)) {
                    Log log = Log.mainLog;
                    Object[] logArgs = {info.title, info.remoteid};
                    throw new IllegalStateException("Duplicate topic");
                } else {
                    topicTitles.put(info.remoteid, info.title);
                }
                if (info.children != null && ! info.children.isEmpty()) {
                    checkDuplicates(info.children);
                }
            }
        }
    }

    /**
     * A topic with its measured width in pixels, spacing on both sides included, as made by
     * measureTopics for buildRows.
     */
    static class ItemInfo {
        TopicInfo topic;
        int width;
        final CategoryPickerCloud cloud;

        ItemInfo(CategoryPickerCloud cloud) {
            this.cloud = cloud;
        }
    }

    static class TopicRow {
        final CategoryPickerCloud cloud;
        ArrayList<TopicInfo> topics;

        /**
         * The list is copied because buildRows clears and reuses the buffer it passes in.
         */
        TopicRow(CategoryPickerCloud cloud, ArrayList<TopicInfo> topics) {
            this.cloud = cloud;
            this.topics = new ArrayList<>(topics);
        }

    }
    /**
     * Packs items greedily in order into the screen width minus spacing on each side; a row closes
     * when the next item leaves no width or the row already holds three topics. Example with 1000
     * px and widths 400, 400, 300: after two items 200 remains, the third drives it to -100, so
     * the rows are [400,400] and [300] with 700 left. An item wider than the whole width gets a
     * row to itself.
     */
    final List<TopicRow> buildRows(List<ItemInfo> topics) {
        List<TopicRow> rows = new ArrayList<>();

        Resources r = getResources();
        int spacing = r.getDimensionPixelSize(R.dimen.detail_card_spacing);
        int max = AndroidUtil.getScreenWidthPixels();
        max -= spacing * 2; // account for margins
        int remaining = max;


        ArrayList<TopicInfo> topicsInRow = new ArrayList<>();
        for (ItemInfo item : topics) {
            remaining -= item.width;

            if (remaining <= 0 || topicsInRow.size() >= 3) {
                if (!topicsInRow.isEmpty()) {
                    rows.add(new TopicRow(this, topicsInRow));
                }
                topicsInRow.clear();
                remaining = max - item.width;
                topicsInRow.add(item.topic);
            } else {
                topicsInRow.add(item.topic);
            }
        }
        if (! topicsInRow.isEmpty()) {
            rows.add(new TopicRow(this, topicsInRow));
        }
        return rows;
    }

    /**
     * Replaces the adapter outright, so the adapter's pending stack and its own shownIds start
     * empty again.
     */
    public final void showTopics(List<TopicInfo> withInfos, boolean measureAll, boolean disableLoadMore) {
        List<ItemInfo> items = measureTopics(withInfos, measureAll);
        List<TopicRow> rows = buildRows(items);
        adapter = new CategoryPickerListAdapter(this, getContext(), rows, disableLoadMore);
        setAdapter(adapter);
    }

    public Map<String, TopicInfo> getSelectedTopics() {
        return selectedTopics;
    }

    /**
     * Measures each title with one unattached picker_tag view at unconstrained size. Skips topics
     * without a title, subscribed ones, and, when showAll is false, any id still in
     * previouslySelected.
     */
    final List<ItemInfo> measureTopics(List<TopicInfo> withInfos, boolean showAll) {
        FLTextView measureInfo = (FLTextView) LayoutInflater.from(getContext()).inflate(R.layout.picker_tag, this, false);
        List<ItemInfo> items = new ArrayList<>();
        Resources r = getResources();
        int spacing = r.getDimensionPixelSize(R.dimen.detail_card_spacing);

        for (TopicInfo info : withInfos) {
            ItemInfo item = new ItemInfo(this);
            TopicInfo selectedInfo = null;
            if (!showAll && previouslySelected != null && !previouslySelected.isEmpty()) {
                selectedInfo = previouslySelected.get(info.remoteid);
            }

            if (info == null || info.title == null || subscribedIds.contains(info.remoteid) || selectedInfo != null) {
                continue;
            }
            measureInfo.setText(info.title);
            measureInfo.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            item.width = measureInfo.getMeasuredWidth() + spacing * 2;
            item.topic = info;
            items.add(item);
        }
        return items;
    }

    FLTextView searchHintView;

    // The picker screen's selection count (statusText) and done button (continueText, clearButton)
    public final void setClearButtonAndStatusText(FLTextView status, FLTextView doneButton) {
        statusText = status;
        continueText = doneButton;
        clearButton = doneButton;
    }

    // The hint shown while searching; tapping it clears the search and shows the topics again
    public final void setSearchHintView(FLTextView hint, FLSearchBar bar) {
        searchHintView = hint;
        hint.setOnClickListener(new CategoryPickerCloudSearchHintClick(this, bar));
    }

    public final boolean isSearchHintVisible() {
        return searchHintView != null && searchHintView.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows an empty list with paging disabled, so no rows are appended to it.
     */
    public final void clearTopics() {
        showTopics(new ArrayList<TopicInfo>(), false, true);
    }

    public int getShownItemsCount() {
        return shownIds.size();
    }

    public static class CategoryPickerListAdapter extends ArrayAdapter<TopicRow> {
        final CategoryPickerCloud cloud;
        List<TopicRow> rows;
        /**
         * Ids bound by this adapter only, used to avoid queuing a topic that is already shown.
         */
        HashSet<String> shownIds = new HashSet<String>();
        /**
         * Highest position animated so far; a row fades in only when first reached while scrolling
         * down.
         */
        int lastPosition = -1;
        /**
         * Topics the user selected, pushed and removed by TopicTagClickListener; paging pops them
         * to load their children.
         */
        Stack<TopicInfo> pendingTopics = new Stack<TopicInfo>();
        /**
         * Holds the disableLoadMore argument: when true, getView never queues more topics.
         */
        boolean loadMore;

        public CategoryPickerListAdapter(CategoryPickerCloud cloud, Context context, List<TopicRow> objects, boolean disableLoadMore) {
            super(context, R.layout.picker_row, objects);
            this.cloud = cloud;
            // Same list the ArrayAdapter holds, so rows added through addAll are seen by getView.
            rows = objects;
            loadMore = disableLoadMore;
        }

        View.OnClickListener clickListener = new TopicTagClickListener(CategoryPickerCloud.CategoryPickerListAdapter.this);

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            final Holder holder;
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                holder = new Holder();
                convertView = View.inflate(FlipboardApplication.instance, R.layout.picker_row, null);

                holder.firstView = (FLTextView) convertView.findViewById(R.id.first);
                holder.secondView = (FLTextView) convertView.findViewById(R.id.second);
                holder.thirdView = (FLTextView) convertView.findViewById(R.id.third);
                holder.fourthView = (FLTextView) convertView.findViewById(R.id.fourth);
                holder.firstView.setOnClickListener(clickListener);
                holder.secondView.setOnClickListener(clickListener);
                holder.thirdView.setOnClickListener(clickListener);
                holder.fourthView.setOnClickListener(clickListener);
                convertView.setTag(holder);
            }

            // A recycled row may still show earlier tags, so all four are hidden and only this
            // row's topics are made visible.
            holder.firstView.setVisibility(View.GONE);
            holder.secondView.setVisibility(View.GONE);
            holder.thirdView.setVisibility(View.GONE);
            holder.fourthView.setVisibility(View.GONE);

            TopicRow row = rows.get(position);
            final ArrayList<TopicInfo> topics = row.topics;
            Resources r = cloud.getResources();
            final int padding = r.getDimensionPixelSize(R.dimen.detail_card_spacing);
            // buildRows puts at most three topics in a row; a fourth would be bound but get no
            // enlarged touch area.
            for (int i = 0; i < topics.size(); i++) {
                TopicInfo topic = topics.get(i);
                shownIds.add(topic.remoteid);
                cloud.shownIds.add(topic.remoteid);
                if (i == 0) {
                    bindTopic(holder.firstView, topic);
                    addTouchArea(holder.firstView, padding);
                } else if (i == 1) {
                    bindTopic(holder.secondView, topic);
                    addTouchArea(holder.secondView, padding);
                } else if (i == 2) {
                    bindTopic(holder.thirdView, topic);
                    addTouchArea(holder.thirdView, padding);
                } else if (i == 3) {
                    bindTopic(holder.fourthView, topic);
                }
            }

            if (lastPosition < position) {
                Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                fadeIn.setStartOffset(0L);
                fadeIn.setDuration(250L);
                convertView.startAnimation(fadeIn);
                lastPosition = position;
            }

            // Paging runs whenever the fifth-from-last or the last row is bound, each time it is
            // bound. Example: with 12 rows, binding positions 7 and 11.
            if (!loadMore && ((position == getCount() - 5) || (position == getCount() - 1))) {
                int addedCount = 0;
                // Pops selected topics and queues their children not yet shown, taking them out of
                // the pool so it cannot queue them again. The cap of ten is checked only before
                // each pop, so one parent's children can push the count past ten.
                for (int i = 0; i < pendingTopics.size(); i++) {
                    if (addedCount >= 10) {
                        break;
                    }
                    if (!pendingTopics.isEmpty()) {
                        TopicInfo pendingChild = pendingTopics.pop();

                        List<TopicInfo> children = pendingChild.children;
                        if (children != null && !children.isEmpty()) {
                            for (TopicInfo subTopic : children) {
                                if (!shownIds.contains(subTopic.remoteid)) {
                                    cloud.pendingTopics.add(subTopic);
                                    cloud.shuffledTopics.remove(subTopic);
                                    addedCount++;
                                }
                            }
                        }
                    }
                }
                // Tops the queue up to 22 from the head of the pool. Example: 8 queued and 40 in
                // the pool takes 14; any already shown are skipped but still removed from the
                // pool.
                if (cloud.pendingTopics.size() < 22) {
                    int numToLoad = Math.min(22 - cloud.pendingTopics.size(), cloud.shuffledTopics.size());
                    List<TopicInfo> subList = new ArrayList<TopicInfo>(cloud.shuffledTopics.subList(0, numToLoad));
                    for (TopicInfo info: subList) {
                        if (!shownIds.contains(info.remoteid)) {
                            cloud.pendingTopics.add(info);
                        }
                    }
                    cloud.shuffledTopics.removeAll(subList);
                }
                if (!cloud.pendingTopics.isEmpty()) {
                    Collections.shuffle(cloud.pendingTopics, new Random());
                    // Rows are appended from a posted runnable, not during this getView call.
                    FlipboardManager.instance.runOnMainThread(new ReloadTopicsRunnable(CategoryPickerCloud.CategoryPickerListAdapter.this));
                }
            }
            convertView.setOnClickListener(null);
            return convertView;
        }

        private void addTouchArea(final View view, final int padding) {
            final View parent = (View) view.getParent();
            // Posted to the parent so the hit rectangle is read after layout has placed the tag.
            parent.post(new TouchAreaRunnable(CategoryPickerCloud.CategoryPickerListAdapter.this, view, padding, parent));
        }

        /**
         * The TopicInfo stored as the view's tag is what TopicTagClickListener reads; the
         * background follows isSelected so recycled views show the current state.
         */
        private static void bindTopic(FLTextView tagView, TopicInfo topic) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(topic.title.toUpperCase());
            tagView.setTag(topic);
            if (topic.isSelected) {
                tagView.setBackgroundResource(R.drawable.nux_blue_tag_selector);
            } else {
                tagView.setBackgroundResource(R.drawable.nux_picker_tag_selector);
            }
        }
    }
}
