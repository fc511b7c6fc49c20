/*
 * Runs a search box whose results fill a list, and swaps between that list and a panel of popular
 * searches. Every edit to the text field ends up in handleInput, a small state machine. It waits
 * 250 ms after the last keystroke, then asks the search manager for local and remote results. It
 * places the incoming items into the adapter in sorted order with headers and "more" rows, and
 * logs usage events. Shared fields such as insertIndex, seenRemoteIds and the collapse maps carry
 * state between callbacks, so clearResults must reset them before each new query. All list and
 * view work is expected on the UI thread, and postInput hands work over to that thread.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigPopularSearches;

import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.service.FLSearchManager;
import flipboard.service.Flap$SearchObserver;
import flipboard.service.Flap$SearchType;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$RootScreenStyle;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;




import flipboard.util.ActivityUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * The view acts as its own Comparator, so the adapter's sortItemsFrom and Collections.sort in
 * addSearchResult both order rows through compare below.
 */
public class FLSearchView extends FLRelativeLayout implements TextWatcher, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, Comparator {
    /**
     * Shared logger instance for this view.
     */
    public static final Log LOG = Log.getLogger("flsearchview");
    /**
     * Bundle key for the query text, written by saveState and read back by restoreState.
     */
    public static String SEARCH_TEXT_KEY = "search_text";
    /**
     * Compared against the list's first visible position when a single result arrives; a post to
     * the list happens only while the user is scrolled above this row.
     */
    int scrollThreshold;
    protected FlipboardActivity activity;
    /**
     * Adapter the list starts with in onFinishInflate; the first non-empty text change swaps in
     * searchAdapter.
     */
    ContentDrawerListItemAdapter contentAdapter;
    /**
     * Results of the last local search, replaced on each LOCAL_SEARCH_COMPLETE and merged into
     * server categories by insertLocalResults.
     */
    List<SearchResultItem> localResults;
    protected FLSearchManager searchManager;
    ListView resultList;
    SearchListAdapter searchAdapter;
    protected ViewFlipper viewFlipper;
    protected View suggestionsView;
    /**
     * One collapse bucket per result category, keyed by the item's category string;
     * addSearchResult creates an entry the first time a category shows up.
     */
    Map<String, FLSearchView$CollapsedItemList> collapsedLists;
    /**
     * Category list names that already have a top header in the adapter, so each list gets only
     * one; its size is reported as the category count after a FULL search.
     */
    HashSet<String> seenCategoryLists;
    /**
     * Remote ids handed over by the local search; remote results whose id is in this set are not
     * added a second time.
     */
    HashSet<String> seenRemoteIds;
    String lastSearchTerm;
    /**
     * Set when the first server category is a top-result category, and reported in the receive
     * event.
     */
    boolean topResultOffered;
    boolean searchSucceeded;
    /**
     * Pending debounce task; at most one is live, because every schedule is preceded by
     * cancelDelayTimer.
     */
    TimerTask delayTimer;
    FLSearchView$FLSearchViewListener searchViewListener;
    /**
     * Only written through setActiveTimeInMills.
     */
    public long activeTimeMillis = 0;
    protected ProgressBar progressBar;
    /**
     * Read once at construction; TOC versus TAB decides the layout, whether the flipper and
     * suggestions are used, and how a section is opened.
     */
    private final FlipboardManager$RootScreenStyle rootScreenStyle = FlipboardManager.instance.getRootScreenStyle();
    /**
     * resultCount, shownItemCount, resultType and navFrom are counters and labels collected for
     * the usage event sent on SEARCH_COMPLETE.
     */
    int resultCount = 0;
    int shownItemCount = 0;
    String resultType = null;
    String navFrom = UsageEvent.SearchNavFrom.main_search.name();

    FLSearchView$State state;
    final int defaultLimit;
    final int lowLimit;
    final int highLimit;
    /**
     * Adapter position where sorting and local inserts start; rows before it (sub header,
     * third-party row, local items, medium items) keep the order they were added in.
     */
    int insertIndex;
    /**
     * Count of "medium" results added for the current query; capped at 4 by the SEARCH_ONE_RESULT
     * branch and reset by clearResults.
     */
    int mediumResultCount;
    /**
     * Footer row added under a full result list; clicks go to the listener set in the constructor.
     */
    View footerView;
    /**
     * Only cleared alongside collapsedLists in clearResults.
     */
    private List<String> collapsedOrder;
    /**
     * Both observers are created once and reused, and handleInput drops any callback whose args[0]
     * is not the same instance.
     */
    protected FLSearchManager.LocalSearchObserver localSearchObserver;
    protected Flap$SearchObserver searchObserver;
    /**
     * Three sentinel rows built once in onFinishInflate and reused for every query: a sub header,
     * a loading row, and a third-party row rewritten with each query.
     */
    protected SearchResultItem subHeaderItem;
    protected SearchResultItem loadingItem;
    protected SearchResultItem thirdPartyItem;
    protected EditText searchEditText;
    private String originSectionId;
    /**
     * True at construction and passed to the search manager then; onFinishInflate may later set it
     * to false, and the branches in handleInput and close read the current value.
     */
    private boolean isSingleColumn;

    // Orders by category list weight, then top headers, category weight, sub headers, category name and item kind.
    @Override
    public int compare(Object first, Object second) {
        // Weights are compared in descending order: with categoryListWeight 2.0 for the first and
        // 1.0 for the second, 1.0 - 2.0 is negative, so -1 is returned and the heavier item comes
        // first.
        SearchResultItem firstItem = (SearchResultItem) first;
        SearchResultItem secondItem = (SearchResultItem) second;
        float firstWeight = firstItem.categoryListWeight;
        float secondWeight = secondItem.categoryListWeight;
        if (secondWeight != firstWeight) {
            return secondWeight - firstWeight > 0.0F ? 1 : -1;
        } else if (firstItem.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_TOP)) {
            return -1;
        } else if (secondItem.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_TOP)) {
            return 1;
        } else {
            firstWeight = firstItem.categoryWeight;
            secondWeight = secondItem.categoryWeight;
            if (secondWeight != firstWeight) {
                return secondWeight - firstWeight > 0.0F ? 1 : -1;
            } else if (firstItem.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_SUB)) {
                return -1;
            } else if (secondItem.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_SUB)) {
                return 1;
            } else {
                String firstCategory = firstItem.category;
                String secondCategory = secondItem.category;
                // Category names sort in ascending string order; a null first category skips this
                // step and drops to the kind weight.
                if (firstCategory != null && !firstCategory.equals(secondCategory)) {
                    return firstCategory.compareTo(secondCategory);
                } else {
                    // Final tie-break by row kind: headers get Float.MAX_VALUE, plain items 0 and
                    // the collapsed-list row -1, so within one category the collapsed row always
                    // sorts last. Equal rows return 0, and stable sorts then keep their insertion
                    // order.
                    float firstSortWeight = sortWeight(firstItem);
                    float secondSortWeight = sortWeight(secondItem);
                    if (firstSortWeight != secondSortWeight) {
                        return secondSortWeight - firstSortWeight > 0.0F ? 1 : -1;
                    }
                    return 0;
                }
            }
        }
    }

    public FLSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Starts idle, with nothing inserted and no medium results counted.
        this.state = FLSearchView$State.IDLE;
        this.defaultLimit = 3;
        this.lowLimit = 3;
        this.highLimit = 4;
        this.insertIndex = 0;
        this.mediumResultCount = 0;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout depends on the root screen style; showResults and showSuggestions
        // only use the view flipper for the TOC style.
        inflater.inflate(this.rootScreenStyle == FlipboardManager$RootScreenStyle.TAB ? R.layout.search_view_tab : R.layout.search_view, this, true);
        this.footerView = inflater.inflate(R.layout.search_footer, null);
        this.footerView.setOnClickListener(new FLSearchView$LoadMoreClick(this));
        isSingleColumn = true;
        // The manager gets the single-column flag as it stands here, which is always true; a later
        // change in onFinishInflate does not reach it.
        this.searchManager = new FLSearchManager(isSingleColumn);
        this.searchObserver = new FLSearchView$SearchResultsObserver(this);
        this.localSearchObserver = new FLSearchView$LocalResultsObserver(this);
    }

    public FLSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FLSearchView(Context context) {
        this(context, (AttributeSet) null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Once a footer view is attached, ListView wraps its adapter in a HeaderViewListAdapter,
        // so it is unwrapped here before the type check.
        Adapter adapter = parent.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof SearchListAdapter) {
            SearchResultItem item = (SearchResultItem) this.resultList.getItemAtPosition(position);
            String query = this.searchEditText.getText().toString();
            // A "more" row starts a MORE search for that category, using the row's remoteid and
            // its list position, and puts the view back into SEARCHING.
            if (item.feedType.contains(SearchResultItem.FEED_TYPE_MORE)) {
                this.state = FLSearchView$State.SEARCHING;
                this.shownItemCount = 0;
                this.searchManager.search(query, Flap$SearchType.MORE, this.searchObserver, (String) item.remoteid, position);
            } else if (item.feedType.contains(SearchResultItem.FEED_TYPE_COLLAPSED)) {
                ((FLSearchView$CollapsedItemList) item).expand();
            } else if (!item.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_SUB) && !item.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_TOP)) {
                Bundle extras = new Bundle();
                extras.putString("source", "search");
                extras.putString("originSectionIdentifier", this.originSectionId);
                Section section = new Section(item);
                UsageEvent event = new UsageEvent(UsageEvent.EventAction.navigate, UsageEvent.EventCategory.search);
                event.set(UsageEvent.CommonEventData.search_term, query);
                event.set(UsageEvent.CommonEventData.section_id, item.remoteid);
                event.set("category", item.feedType);
                boolean topResultSelected;
                // The top result counts as selected only when the tapped row is at position 1 and
                // row 0 is a top-result category header. Example: header at 0, first item at 1,
                // tap on 1 gives 1; a tap on 2 gives 0.
                if (position == 1) {
                    SearchResultItem firstItem = (SearchResultItem) this.resultList.getItemAtPosition(0);
                    if (firstItem != null && firstItem.category != null && firstItem.category.contains(SearchResultItem.FEED_TYPE_TOP_RESULT)) {
                        topResultSelected = true;
                    } else {
                        topResultSelected = false;
                    }
                } else {
                    topResultSelected = false;
                }
                event.set("top_result_selected", Integer.valueOf(topResultSelected ? 1 : 0));
                event.set(UsageEvent.CommonEventData.nav_from, "main_search");
                event.submit();
                // Opening depends on the root style: TOC needs the hosting activity to be a
                // ContentDrawerActivity, and TAB goes through ActivityUtil. With any other style
                // the event is still sent but nothing opens.
                if (this.rootScreenStyle == FlipboardManager$RootScreenStyle.TOC) {
                    ContentDrawerActivity drawerActivity = (ContentDrawerActivity) this.activity;
                    drawerActivity.openSection(section, extras);
                } else if (this.rootScreenStyle == FlipboardManager$RootScreenStyle.TAB) {
                    ActivityUtil.openSection(this.activity, section, "search");
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The view assumes its context is a FlipboardActivity; any other host fails on this cast.
        this.activity = (FlipboardActivity) this.getContext();
        FlipboardActivity context = (FlipboardActivity) this.getContext();
        this.contentAdapter = new ContentDrawerListItemAdapter(context);
        this.searchAdapter = new SearchListAdapter(context);
        this.resultList = (ListView) this.findViewById(R.id.search_result_list);
        this.resultList.setAdapter(this.contentAdapter);
        this.resultList.setOnItemClickListener(this);
        // China builds switch to the multi-column paths in handleInput and close.
        if (FlipboardManager.isChinaBuild) {
            isSingleColumn = false;
        }
        this.resultList.setOnScrollListener(new FLSearchView$HideKeyboardOnScroll(this));
        this.viewFlipper = (ViewFlipper) this.findViewById(R.id.search_view_flipper);
        this.collapsedLists = new HashMap<>();
        this.collapsedOrder = new ArrayList<>();
        this.seenCategoryLists = new HashSet<>();
        this.subHeaderItem = new SearchResultItem();
        // Sub header and loading rows are built once here; handleInput adds these same instances
        // to the adapter for each query.
        this.subHeaderItem.title = this.getContext().getResources().getString(R.string.search_more_results);
        this.subHeaderItem.feedType = SearchResultItem.FEED_TYPE_HEADER_SUB;
        this.loadingItem = new SearchResultItem();
        this.loadingItem.feedType = SearchResultItem.FEED_TYPE_LOADING;
        this.thirdPartyItem = new SearchResultItem();
        // The third-party row keeps a fixed description, icon and service; its title, feed type
        // and remoteid are filled with the query in handleInput.
        this.thirdPartyItem.description = this.getResources().getString(R.string.search_the_web);
        this.thirdPartyItem.imageURL = "search_result_fl_icon";
        this.thirdPartyItem.service = "flipsearch";
        this.progressBar = (ProgressBar) this.findViewById(R.id.progress);
        this.searchEditText = (EditText) this.findViewById(R.id.search_view_edit_text);
        // Listeners are attached after the field is cleared, so the initial state does not fire a
        // text change.
        this.searchEditText.clearFocus();
        this.searchEditText.setOnFocusChangeListener(new FLSearchView$ActivateOnFocus(this));
        this.searchEditText.setOnEditorActionListener(this);
        this.searchEditText.addTextChangedListener(this);
        // The popular-searches panel exists only in the TOC layout.
        if (this.rootScreenStyle == FlipboardManager$RootScreenStyle.TOC) {
            this.suggestionsView = this.viewFlipper.findViewById(R.id.popularsearches_categories_outer);
            FlipboardManager manager = FlipboardManager.instance;
            ConfigPopularSearches popularSearches = manager.popularSearches;
            // A missing config is replaced by an empty one and stored on the manager, so later
            // readers share the same object.
            if (popularSearches == null) {
                popularSearches = new ConfigPopularSearches();
                manager.popularSearches = popularSearches;
            }

            if (popularSearches.title != null) {
                ((FLTextIntf) this.suggestionsView.findViewById(R.id.popularsearches_header)).setText(popularSearches.title);
            }

            LinearLayout categoriesLayout = (LinearLayout) this.suggestionsView.findViewById(R.id.popularsearches_categories);
            // Both containers are emptied first so a second inflate does not duplicate rows. Each
            // category then adds one label to categoriesLayout and one examples column to
            // listsLayout, which keeps the two containers index-aligned.
            categoriesLayout.removeAllViews();
            LinearLayout listsLayout = (LinearLayout) this.suggestionsView.findViewById(R.id.popularsearches_lists);
            listsLayout.removeAllViews();
            if (popularSearches.categories != null) {
                Resources resources = this.getResources();
                for (ConfigPopularSearches.Category category : popularSearches.categories) {
                    FLLabelTextView categoryView = (FLLabelTextView) View.inflate(this.getContext(), R.layout.search_example_category, null);
                    if (category.title != null) {
                        categoryView.setText(category.title);
                    }

                    categoryView.setTextColor(resources.getColor(R.color.search_example_category_text));
                    categoriesLayout.addView(categoryView);

                    LinearLayout examplesLayout = (LinearLayout) View.inflate(this.getContext(), R.layout.search_examples, null);
                    if (category.examples != null) {
                        for (String example : category.examples) {
                            FLLabelTextView exampleView = (FLLabelTextView) View.inflate(this.getContext(), R.layout.search_example_category, null);
                            // A null example still adds an empty label to keep the layout, but it
                            // gets no text and no click listener.
                            if (example != null) {
                                exampleView.setText(example);
                                exampleView.setTextColor(resources.getColor(R.drawable.search_example_text));
                                exampleView.setOnClickListener(new FLSearchView$ExampleClick(this));
                            }

                            examplesLayout.addView(exampleView);
                        }
                    }

                    listsLayout.addView(examplesLayout);
                }
            }
        }

    }

    public final boolean close() {
        // While a search is active, back handling clears it. setText("") fires afterTextChanged,
        // which runs an empty TEXT_CHANGED and so clearResults; after that the state is forced to
        // IDLE. Returns true when the event was consumed.
        if (this.state != FLSearchView$State.IDLE && this.searchEditText != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.searchEditText.getWindowToken(), 0);
            this.searchEditText.setText("");
            this.searchEditText.clearFocus();
            this.showSuggestions();
            this.state = FLSearchView$State.IDLE;
            return true;
        } else {
            // Child 1 of the flipper is the suggestions panel, so a missing flipper or any other
            // child counts as hidden.
            boolean suggestionsHidden = this.viewFlipper == null || this.viewFlipper.getDisplayedChild() != 1;
            // Only multi-column mode handles the idle case: first it brings the suggestions back,
            // then it hides them and notifies the listener. Single column returns false and leaves
            // back handling to the caller.
            if (!this.isSingleColumn && suggestionsHidden) {
                this.showSuggestions();
                return true;
            } else if (!this.isSingleColumn && this.searchViewListener != null) {
                this.suggestionsView.setVisibility(INVISIBLE);
                this.searchViewListener.onSearchViewEvent();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Removes only the editor and text listeners; the focus listener set in onFinishInflate stays
     * attached.
     */
    public final void detachListeners() {
        if (this.searchEditText != null) {
            this.searchEditText.setOnEditorActionListener(null);
            this.searchEditText.removeTextChangedListener(this);
        }
    }

    public void setActiveTimeInMills(long activeTimeMillis) {
        this.activeTimeMillis = activeTimeMillis;
    }

    /**
     * Does nothing unless idle; it shows suggestions and focuses the field so typing can start.
     */
    public final void activateSearch() {
        FlipboardManager.checkUIThread("FLSearchView:onSearchClicked");
        if (this.state == FLSearchView$State.IDLE) {
            this.showSuggestions();
            if (this.searchEditText != null) {
                this.searchEditText.requestFocus();
            }
        }

    }

    public void setSearchQuery(String query) {
        FlipboardManager.checkUIThread("FLSearchView:onSearchClicked");
        // Setting text fires afterTextChanged, so a non-blank query schedules a search through the
        // normal 250 ms delay.
        if (this.searchEditText != null) {
            this.searchEditText.setText(query);
        }

    }

    public void setSearchViewListener(FLSearchView$FLSearchViewListener listener) {
        this.searchViewListener = listener;
    }

    private void showResults() {
        // Child 0 is the result list; only the TOC layout switches.
        if (this.rootScreenStyle == FlipboardManager$RootScreenStyle.TOC && this.viewFlipper.getDisplayedChild() != 0) {
            this.viewFlipper.setDisplayedChild(0);
        }
    }

    private void showSuggestions() {
        if (this.rootScreenStyle == FlipboardManager$RootScreenStyle.TOC) {
            if (this.viewFlipper.getDisplayedChild() != 1) {
                this.viewFlipper.setDisplayedChild(1);
            }

            // 0 is View.VISIBLE, so this only changes the view when it is hidden.
            if (this.suggestionsView.getVisibility() != 0) {
                this.suggestionsView.setVisibility(VISIBLE);
            }

        }
    }

    public final void fillSearchFromView(View view) {
        FLTextIntf textView = (FLTextIntf) view;
        // Clearing and then appending each fire a text change. The last one restarts the delay
        // timer, so only the full example text is searched.
        this.searchEditText.setText("");
        this.searchEditText.append(textView.getText());
        InputMethodManager inputManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(this.searchEditText.getWindowToken(), 0);
    }

    /**
     * handleInput touches views and checks for the UI thread, so callers on other threads must
     * enter through here.
     */
    final void postInput(FLSearchView$Input input, Object... args) {
        FlipboardManager.instance.runOnMainThread(new FLSearchView$PostedInput(this, input, args));
    }

    // State machine driving the search: typing, the delay timer, results and completion.
    final void handleInput(FLSearchView$Input input, Object... args) {
        // Kept so that a state change after the switch can toggle between suggestions and results.
        FLSearchView$State previousState = this.state;
        String query;
        switch (input) {
            case TEXT_CHANGED:
                // Each edit cancels the pending delay, which debounces typing: keys typed 100 ms
                // apart, for example, schedule only one timer fire, 250 ms after the last key.
                this.cancelDelayTimer();
                query = this.searchEditText.getText().toString().trim();
                int queryLength = query.length();
                if (queryLength > 0) {
                    // A non-empty but blank query goes back to IDLE without touching the results.
                    if (!FLSearchManager.isNotBlank(query)) {
                        this.state = FLSearchView$State.IDLE;
                        break;
                    }

                    // Multi-column mode rebuilds the list at once. The sub header and third-party
                    // row (skipped on China builds) take the first two positions and move
                    // insertIndex past them. The local search then starts, and the loading row
                    // goes at the end.
                    if (!isSingleColumn) {
                        this.clearResults();
                        this.thirdPartyItem.title = query;
                        this.thirdPartyItem.feedType = SearchResultItem.FEED_TYPE_3RD_PARTY_RESULT;
                        this.thirdPartyItem.remoteid = "flipsearch/article/" + query;
                        if (!FlipboardManager.isChinaBuild) {
                            this.searchAdapter.addItem(this.subHeaderItem);
                            this.searchAdapter.addItem(this.thirdPartyItem);
                            this.insertIndex += 2;
                        }
                        this.showResults();
                        this.searchManager.searchLocal(query, this.localSearchObserver);
                        this.searchAdapter.addItem(this.loadingItem);
                    }

                    // Both modes switch the list to the search adapter and enter DELAYING; the
                    // timer later delivers DELAY_TIMER_FIRED.
                    this.resultList.setAdapter(this.searchAdapter);
                    this.searchAdapter.notifyDataSetChanged();

                    this.state = FLSearchView$State.DELAYING;
                    this.cancelDelayTimer();
                    this.delayTimer = new FLSearchView$DelayTimerTask(this);
                    FlipboardManager.instance.sharedTimer.schedule(this.delayTimer, 250L);
                    break;
                } else {
                    // An empty query clears results and shows suggestions but leaves the state as
                    // it was.
                    this.clearResults();
                    break;
                }
            case DELAY_TIMER_FIRED:
                // Acts only while still DELAYING, so a fire that arrives after ENTER_PRESSED has
                // moved to SEARCHING is ignored.
                if (this.state == FLSearchView$State.DELAYING) {
                    query = this.searchEditText.getText().toString().trim();
                    if (!FLSearchManager.isNotBlank(query)) {
                        this.state = FLSearchView$State.IDLE;
                        break;
                    }

                    this.state = FLSearchView$State.SEARCHING;
                    if (this.progressBar != null) {
                        this.progressBar.setVisibility(VISIBLE);
                    }

                    this.shownItemCount = 0;
                    // Multi-column already started the local search on the text change, so only
                    // MEDIUM is requested here. Single column starts the local search and MEDIUM2
                    // together.
                    if (!isSingleColumn) {
                        this.searchManager.search(query, Flap$SearchType.MEDIUM, this.searchObserver, (String) null, -1);
                    } else {
                        this.searchManager.searchLocal(query, this.localSearchObserver);
                        this.searchManager.search(query, Flap$SearchType.MEDIUM2, this.searchObserver, (String) null, -1);
                    }
                }
                break;
            case ENTER_PRESSED:
                InputMethodManager inputManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(this.searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                this.cancelDelayTimer();
                // Enter skips the remaining delay, but only from DELAYING. With no usable network
                // a toast is shown and the state stays DELAYING with the timer cancelled, so no
                // search runs until the next edit.
                if (this.state == FLSearchView$State.DELAYING) {
                    query = this.searchEditText.getText().toString().trim();
                    if (!FLSearchManager.isNotBlank(query)) {
                        this.state = FLSearchView$State.IDLE;
                        break;
                    }

                    if (!NetworkManager.sharedInstance.isUsable()) {
                        FLToast.showError((FlipboardActivity) this.getContext(), this.getContext().getString(R.string.no_network));
                        break;
                    }

                    this.clearResults();
                    this.state = FLSearchView$State.SEARCHING;
                    if (!isSingleColumn) {
                        this.searchManager.search(query, Flap$SearchType.MEDIUM, this.searchObserver, (String) null, -1);
                    } else {
                        this.searchManager.search(query, Flap$SearchType.MEDIUM2, this.searchObserver, (String) null, -1);
                    }
                }
                break;
            case SEARCH_ONE_RESULT:
                // A single result is used only if it came from this view's observer and the
                // manager's query still equals the trimmed field text, so results for an older
                // query are dropped. args[2] carries the item.
                if (args[0] == this.searchObserver && this.searchManager.query.equals(this.searchEditText.getText().toString().trim())) {
                    SearchResultItem result = (SearchResultItem) args[2];
                    if (!isSingleColumn) {
                        if (result.category.startsWith("medium")) {
                            FlipboardManager.checkUIThread("FLSearchView:addMediumSearchResult");
                            // Medium results are deduplicated by remote id and capped at 4; each
                            // one is sorted into place from insertIndex so the rows before it keep
                            // their order.
                            if ((result.remoteid == null || !this.seenRemoteIds.contains(result.remoteid)) && this.mediumResultCount < 4) {
                                result.feedType = SearchResultItem.FEED_TYPE_3RD_PARTY_RESULT;
                                this.searchAdapter.addItem(result);
                                String remoteId = result.remoteid instanceof String ? (String) result.remoteid
                                        : String.valueOf(result.remoteid);
                                this.seenRemoteIds.add(remoteId);
                                this.searchAdapter.sortItemsFrom(this, this.insertIndex);
                                ++this.mediumResultCount;
                            }
                        } else {
                            this.addSearchResult(result);
                        }
                    } else {
                        // Single-column results go through the header and collapse logic; only
                        // items that were actually added count toward shownItemCount.
                        if (this.addSearchResult(result)) {
                            ++this.shownItemCount;
                        }
                        if (this.resultList.getFirstVisiblePosition() < this.scrollThreshold) {
                            this.resultList.post(new FLSearchView$ScrollToThreshold(this));
                        }
                    }
                }
                break;
            case SEARCH_RESULTS:
                // Batch results carry the query in args[1] and a list of categories in args[2]. A
                // fourth argument marks the answer to a "more" tap, with the tapped row's position
                // in args[3].
                if (args[0] == this.searchObserver && args[1].equals(this.searchEditText.getText().toString().trim())) {
                    ArrayList<SearchResultCategory> categories = (ArrayList<SearchResultCategory>) args[2];
                    this.searchSucceeded = true;
                    this.resultCount = categories != null ? categories.size() : 0;
                    this.shownItemCount = 0;
                    this.topResultOffered = false;
                    if (args.length > 3) {
                        this.resultType = FLSearchView$ResultType.more_results.name();
                        int morePosition = (Integer) args[3];
                        if (categories != null && categories.size() > 0) {
                            SearchResultCategory category = categories.get(0);
                            String feedType = category.category;
                            if (category.searchResultItems != null) {
                                if (feedType == null && category.searchResultItems.size() > 0) {
                                    feedType = category.searchResultItems.get(0).feedType;
                                }

                                // New items are spliced in right after the last row of the same
                                // feed type, taken from the category or else from its first item;
                                // only a positive index does this. The old "more" row with the
                                // same title is removed before splicing.
                                int insertAt = this.searchAdapter.lastIndexOfFeedType(feedType);
                                if (insertAt > 0) {
                                    this.searchAdapter.removeMoreItemsByTitle(category.categoryTitle);
                                    insertAt++;
                                    this.searchAdapter.items.addAll(insertAt, category.searchResultItems);
                                    this.searchAdapter.notifyDataSetChanged();
                                    this.shownItemCount = category.searchResultItems.size();
                                }

                                if (category.moreResult != null) {
                                    SearchResultItem moreItem = new SearchResultItem();
                                    moreItem.feedType = SearchResultItem.FEED_TYPE_MORE;
                                    moreItem.remoteid = category.moreResult;
                                    moreItem.title = category.categoryTitle;
                                    // The new "more" row goes after the spliced items: with
                                    // insertAt 6 and 3 new items it lands at 9.
                                    this.searchAdapter.insertItem(category.searchResultItems.size() + insertAt, moreItem);
                                }
                            }
                        } else {
                            // An empty answer removes the row at the tapped position, i.e. the
                            // "more" row itself.
                            this.searchAdapter.items.remove(morePosition);
                        }

                        this.searchAdapter.notifyDataSetChanged();
                        break;
                    }

                    // An initial answer replaces the whole adapter. Each category is flattened
                    // into a header, its items and an optional "more" row. Example: A with two
                    // items and a more link, then B with one item, gives headerA, a1, a2, moreA,
                    // headerB, b1, with shownItemCount 3.
                    this.searchAdapter.clearItems();
                    this.resultType = FLSearchView$ResultType.initial_search.name();
                    if (categories != null && !categories.isEmpty()) {
                        ArrayList<SearchResultItem> newItems = new ArrayList<>();
                        this.topResultOffered = categories.get(0).category.contains(SearchResultItem.FEED_TYPE_TOP_RESULT);
                        // Local results are merged in as their own category before flattening.
                        if (this.localResults != null && this.localResults.size() > 0) {
                            this.insertLocalResults(categories);
                        }

                        for (SearchResultCategory category : categories) {
                            SearchResultItem headerItem = new SearchResultItem();
                            headerItem.title = category.categoryTitle;
                            headerItem.feedType = SearchResultItem.FEED_TYPE_HEADER_SUB;
                            headerItem.category = category.category;
                            newItems.add(headerItem);
                            if (category.searchResultItems != null) {
                                newItems.addAll(category.searchResultItems);
                                this.shownItemCount += category.searchResultItems.size();
                            }

                            if (category.moreResult != null) {
                                SearchResultItem moreItem = new SearchResultItem();
                                moreItem.feedType = SearchResultItem.FEED_TYPE_MORE;
                                moreItem.remoteid = category.moreResult;
                                moreItem.title = category.categoryTitle;
                                newItems.add(moreItem);
                            }
                        }

                        this.searchAdapter.items.addAll(newItems);
                        this.searchAdapter.notifyDataSetChanged();
                        // The footer is added only once per result list; clearResults removes it.
                        if (this.resultList.getFooterViewsCount() == 0) {
                            this.resultList.addFooterView(this.footerView);
                        }
                    }

                    this.resultList.setAdapter(this.searchAdapter);
                }
                break;

            case SEARCH_COMPLETE:
                // Completion uses the same guard as the batch results. args[2] is the start time
                // in milliseconds, used for time_spent, and a Throwable in args[3] marks the
                // search as failed.
                if (args[0] == this.searchObserver && args[1].equals(this.searchEditText.getText().toString().trim())) {
                    this.state = FLSearchView$State.DONE;
                    long timeSpent = System.currentTimeMillis() - (Long) args[2];
                    this.lastSearchTerm = this.searchEditText.getText().toString().trim();
                    if (args.length > 3 && args[3] instanceof Throwable) {
                        this.searchSucceeded = false;
                    }

                    this.hideProgress();
                    this.searchAdapter.notifyDataSetChanged();
                    // After MEDIUM, insertIndex moves past the medium rows. Since
                    // mediumResultCount never exceeds 4, the check against 15 always holds, and a
                    // FULL search always follows.
                    if (this.searchManager.searchType == Flap$SearchType.MEDIUM) {
                        this.insertIndex += this.mediumResultCount;
                        if (this.mediumResultCount < 15) {
                            this.state = FLSearchView$State.SEARCHING;
                            query = this.searchManager.query;
                            this.searchManager.search(query, Flap$SearchType.FULL, this.searchObserver, (String) null, -1);
                        }
                    } else if (this.searchManager.searchType == Flap$SearchType.MEDIUM2 && this.searchAdapter.getCount() <= 0) {
                        this.resultList.removeFooterView(this.footerView);
                        this.searchManager.search(this.searchEditText.getText().toString().trim(), Flap$SearchType.FULL, this.searchObserver, (String) null, -1);
                    } else if (this.searchManager.searchType == Flap$SearchType.FULL) {
                        this.resultType = FLSearchView$ResultType.third_party_search.name();
                        this.topResultOffered = false;
                        // After FULL, the reported category count is the number of distinct
                        // category lists seen.
                        this.resultCount = this.seenCategoryLists.size();
                    }

                    // The fields are copied into locals and then sent as one receive event.
                    String searchTerm = this.lastSearchTerm;
                    int itemCount = this.shownItemCount;
                    boolean offeredTopResult = this.topResultOffered;
                    int categoryCount = this.resultCount;
                    String itemType = this.resultType;
                    String navigatedFrom = this.navFrom;
                    boolean succeeded = this.searchSucceeded;
                    UsageEvent event = new UsageEvent(UsageEvent.EventAction.receive, UsageEvent.EventCategory.search);
                    event.set(UsageEvent.CommonEventData.number_items, Integer.valueOf(itemCount));
                    event.set(UsageEvent.CommonEventData.item_type, itemType);
                    event.set(UsageEvent.CommonEventData.nav_from, navigatedFrom);
                    event.set(UsageEvent.CommonEventData.success, Integer.valueOf(succeeded ? 1 : 0));
                    event.set(UsageEvent.CommonEventData.time_spent, Long.valueOf(timeSpent));
                    event.set(UsageEvent.CommonEventData.search_term, searchTerm);
                    event.set("top_result_offered", Integer.valueOf(offeredTopResult ? 1 : 0));
                    event.set("number_categories", Integer.valueOf(categoryCount));
                    event.submit();
                }
                break;
            case LOCAL_SEARCH_COMPLETE:
                if (args[0] == this.localSearchObserver) {
                    // The local search hands over its result list in args[1] and its set of seen
                    // remote ids in args[2]. The set replaces seenRemoteIds, which later remote
                    // results are checked against.
                    this.localResults = (List<SearchResultItem>) args[1];
                    this.seenRemoteIds = (HashSet<String>) args[2];
                    if (!isSingleColumn) {
                        // Multi-column inserts local items one by one at insertIndex, moving it
                        // each time. This keeps their order and places them after the header and
                        // third-party rows.
                        for (SearchResultItem localItem : this.localResults) {
                            this.searchAdapter.items.add(this.insertIndex, localItem);
                            this.searchAdapter.notifyDataSetChanged();
                            this.insertIndex++;
                        }

                        this.searchAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }

        // Any state change updates the screen: IDLE brings back suggestions, and every other state
        // shows results.
        if (previousState != this.state) {
            Object[] transition = new Object[]{previousState, this.state, input};
            new StringBuilder("Search query is: ").append(this.searchManager.query);
            if (this.state == FLSearchView$State.IDLE) {
                this.restoreSuggestions();
            } else {
                this.showResults();
            }
        }
    }

    // Drops local results already returned by the server and inserts the rest as their own category.
    private void insertLocalResults(List<SearchResultCategory> results) {
        int localCategoryIndex;
        // The local category goes after a leading top-result or promoted category, and after a
        // second promoted one as well. Examples: [top_result, promoted, X] gives index 2;
        // [top_result, X] gives 1; [X, ...] gives 0.
        if (results.get(0).category.contains(SearchResultItem.FEED_TYPE_TOP_RESULT) ||
                results.get(0).category.contains(SearchResultItem.FEED_TYPE_PROMOTED)) {
            localCategoryIndex = 1;
            if (results.size() > 1) {
                if (results.get(1).category.equals(SearchResultItem.FEED_TYPE_PROMOTED)) {
                    localCategoryIndex = 2;
                }
            }
        } else {
            localCategoryIndex = 0;
        }


        List<SearchResultItem> dupes = null;

        // Every local item is compared with every server item by remote id. A local item that
        // matches in several categories is collected once per match; the later removals of it do
        // nothing.
        for (SearchResultItem localItem : localResults) {
            for (SearchResultCategory category : results) {
                if (category.searchResultItems == null) {
                    continue;
                }
                for (SearchResultItem searchResult : category.searchResultItems) {
                    if (localItem.remoteid.equals(searchResult.remoteid)) {
                        if (dupes == null) {
                            dupes = new ArrayList<>();
                        }
                        dupes.add(localItem);
                    }
                }
            }
        }
        if (dupes != null) {
            for (SearchResultItem existing : dupes) {
                // This mutates the localResults field itself, and the same list then becomes the
                // new category's items.
                localResults.remove(existing);
            }
        }

        // The local category gets only a title, so its flattened header has a null category.
        if (!localResults.isEmpty()) {
            SearchResultCategory localCategory = new SearchResultCategory();
            localCategory.searchResultItems = localResults;
            localCategory.categoryTitle = getContext().getString(R.string.search_on_this_device);
            results.add(localCategoryIndex, localCategory);
        }
    }

    private void hideProgress() {
        // Without a progress bar, the loading row in the list is the indicator, so it is removed
        // instead.
        if (this.progressBar != null) {
            this.progressBar.clearAnimation();
            this.progressBar.setVisibility(GONE);
        } else {
            this.searchAdapter.removeItem(this.loadingItem);
        }

    }

    private void restoreSuggestions() {
        if (this.rootScreenStyle == FlipboardManager$RootScreenStyle.TOC) {
            this.showSuggestions();
        }

    }

    private void cancelDelayTimer() {
        if (this.delayTimer != null) {
            this.delayTimer.cancel();
            this.delayTimer = null;
        }

    }

    private void clearResults() {
        // Resets all per-query bookkeeping: collapse buckets, seen category lists, adapter rows,
        // insertIndex, the medium count and the footer. Any of these left over would place the
        // next query's rows wrongly.
        FlipboardManager.checkUIThread("FLSearchView:clearSearchResults");
        this.collapsedLists.clear();
        this.collapsedOrder.clear();
        this.seenCategoryLists.clear();
        this.hideProgress();
        this.searchAdapter.clearItems();
        this.restoreSuggestions();
        this.insertIndex = 0;
        this.mediumResultCount = 0;
        if (this.resultList.getFooterViewsCount() > 0) {
            this.resultList.removeFooterView(this.footerView);
        }

    }

    /**
     * Example: a collapsed-list row gets -1 and a plain item 0. Sorted in descending order, the
     * collapsed row ends after every item in its category, and a header gets Float.MAX_VALUE and
     * comes before them.
     */
    private static float sortWeight(SearchResultItem item) {
        float weight;
        if (!item.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_TOP) && !item.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_SUB)) {
            if (item.feedType.contains(SearchResultItem.FEED_TYPE_COLLAPSED)) {
                weight = -1.0F;
            } else {
                weight = 0.0F;
            }
        } else {
            weight = Float.MAX_VALUE;
        }

        return weight;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // The search key restarts the normal TEXT_CHANGED path, which schedules the 250 ms delay
        // rather than searching at once. Returning true consumes the action; other actions go on
        // to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager inputManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            this.handleInput(FLSearchView$Input.TEXT_CHANGED);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Fires for user typing and for programmatic setText alike, so every text change goes
        // through the state machine.
        this.handleInput(FLSearchView$Input.TEXT_CHANGED);
    }


    // Adds a result under its category headers, collapsing overflow items of long categories.
    private boolean addSearchResult(SearchResultItem item) {
        FlipboardManager.checkUIThread("FLSearchView:addSearchResult");
        // Returns false without adding anything for remote ids already reported by the local
        // search, and, in single column, for categories starting with "flipboard". A true result
        // lets the caller count the item.
        if (item.remoteid != null && this.seenRemoteIds != null && this.seenRemoteIds.contains(item.remoteid)) {
            return false;
        } else if (isSingleColumn && item.category != null && item.category.startsWith("flipboard")) {
            return false;
        } else {
            FLSearchView$CollapsedItemList collapsedList = this.collapsedLists.get(item.category);
            // The first item of a category creates its collapse bucket and a sub header carrying
            // the category's weights, so compare sorts the header ahead of its items. A top header
            // is added only once per category list.
            if (collapsedList == null) {
                collapsedList = new FLSearchView$CollapsedItemList(this, item.category, item.categoryWeight, item.categoryListWeight);
                this.collapsedLists.put(item.category, collapsedList);
                SearchResultItem subHeader = new SearchResultItem();
                subHeader.title = item.categoryTitle;
                subHeader.feedType = SearchResultItem.FEED_TYPE_HEADER_SUB;
                subHeader.category = item.category;
                subHeader.categoryTitle = item.categoryTitle;
                subHeader.service = item.service;
                subHeader.categoryList = item.categoryList;
                subHeader.categoryWeight = item.categoryWeight;
                subHeader.categoryListWeight = item.categoryListWeight;
                if (item.categoryList != null && !this.seenCategoryLists.contains(item.categoryList)) {
                    this.seenCategoryLists.add(item.categoryList);
                    SearchResultItem topHeader = new SearchResultItem();
                    topHeader.title = item.categoryList;
                    topHeader.feedType = SearchResultItem.FEED_TYPE_HEADER_TOP;
                    topHeader.category = item.category;
                    topHeader.categoryTitle = item.categoryTitle;
                    topHeader.service = item.service;
                    topHeader.categoryList = item.categoryList;
                    topHeader.categoryWeight = item.categoryWeight;
                    topHeader.categoryListWeight = item.categoryListWeight;
                    topHeader.bannerColor = item.bannerColor;
                    this.searchAdapter.addItem(topHeader);
                }
                this.searchAdapter.addItem(subHeader);
            }
            // Each item is added to the adapter and to its bucket, and both are re-sorted. Within
            // one category items compare equal, so the stable sort keeps arrival order and the
            // collapsed row stays last.
            item.feedType = SearchResultItem.FEED_TYPE_3RD_PARTY_RESULT;
            this.searchAdapter.addItem(item);
            collapsedList.items.add(item);
            this.searchAdapter.sortItemsFrom(this, this.insertIndex);
            Collections.sort(collapsedList.items, this);
            // Collapsing begins once a bucket holds more than four items. Trace: the fifth item
            // moves the last two into collapsedItems and adds the bucket itself as a row, leaving
            // 3 items plus the row. From then on each new item pushes out the entry before the
            // row, which keeps the count at 3 plus the row.
            if (collapsedList.collapsed && collapsedList.items.size() > 3) {
                if (collapsedList.collapsedItems.isEmpty()) {
                    if (collapsedList.items.size() > 4) {
                        for (int count = 0; count < 2; ++count) {
                            SearchResultItem removed = collapsedList.items.remove(collapsedList.items.size() - 1);
                            collapsedList.collapsedItems.add(removed);
                            this.searchAdapter.removeItem(removed);
                        }

                        collapsedList.items.add(collapsedList);
                        this.searchAdapter.addItem(collapsedList);
                    }
                } else {
                    SearchResultItem removed = collapsedList.items.remove(collapsedList.items.size() - 2);
                    collapsedList.collapsedItems.add(removed);
                    this.searchAdapter.removeItem(removed);
                }
            }

            return true;
        }
    }

    public final void saveState(Bundle bundle) {
        // Stores the state by enum name and the raw query text.
        bundle.putString("state_state", this.state.name());
        bundle.putString(SEARCH_TEXT_KEY, this.searchEditText.getText().toString());
    }

    public final void restoreState(Bundle bundle) {
        if (bundle.getString("state_state") != null) {
            // valueOf throws IllegalArgumentException for a name that matches no State constant.
            this.state = FLSearchView$State.valueOf(bundle.getString("state_state"));
        }

        String searchText = bundle.getString(SEARCH_TEXT_KEY);
        // Restoring non-empty text fires afterTextChanged, which moves the state to DELAYING and
        // schedules a fresh search whatever state was just restored.
        if (searchText != null && searchText.length() != 0) {
            this.searchEditText.setText(searchText);
        }

    }

    public void setOriginSectionId(String sectionId) {
        // Sent as originSectionIdentifier in the extras when a result section is opened.
        originSectionId = sectionId;
    }

    public SearchListAdapter getNewSearchAdapter() {
        // Returns the adapter instance built in onFinishInflate, the same one handleInput fills.
        return searchAdapter;
    }
}
