/*
 * Edit text that runs a topic search as the user types and reports the result lists to one
 * registered observer. Every text change, search callback and enter event goes through
 * handleInput, which switches on the input kind. Search callbacks come back through one observer
 * object made in initSearch, and results are passed on only when they come from that observer and
 * match the current trimmed text. The search manager and observer are made in the one-argument
 * constructor or, for inflated views, in onFinishInflate.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.service.FLSearchManager;
import flipboard.service.Flap$SearchObserver;
import flipboard.service.Flap$SearchType;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FLSearchBar extends FLEditText {

    public static final Log log = Log.getLogger("flsearchview");

    FLSearchBar$SearchResultObserver resultObserver;

    private FLSearchManager searchManager;
    private Flap$SearchObserver searchObserver;
    /**
     * Latest result list, created lazily on the first handleInput call.
     */
    private ArrayList<SearchResultCategory> results;

    public FLSearchBar(Context context) {
        super(context);
        initSearch();
    }

    public FLSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLSearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initSearch() {
        searchManager = new FLSearchManager(true);
        searchObserver = new Flap$SearchObserver() {
            @Override
            public final void onItemFound(String query, SearchResultItem result) {
                // Passes this observer object itself so that handleInput can check where the
                // results came from.
                handleInput(FLSearchBar$Input.SEARCH_RESULTS, this, query, result);
            }

            @Override
            public final void onCategoriesFound(String query, List<SearchResultCategory> categories, long timestamp) {
                handleInput(FLSearchBar$Input.SEARCH_RESULTS, this, query, categories, timestamp);
            }

            @Override
            public final void onCategoryPage(String query, List<SearchResultCategory> categories, int pageCount, long timestamp) {
                handleInput(FLSearchBar$Input.SEARCH_RESULTS, this, query, categories, pageCount, timestamp);
            }

            @Override
            public final void onSearchStarted(String query, long timestamp) {
                // Nothing to do here
            }

            @Override
            public final void onSearchFailed(Throwable throwable, String query, long timestamp) {
                log.warn("search error: %s", throwable);
                resultObserver.onError(timestamp);
            }
        };
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated instances use the two- and three-argument constructors, which skip initSearch,
        // so the search is set up here.
        initSearch();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int count) {
        super.onTextChanged(text, start, before, count);
        handleInput(FLSearchBar$Input.TEXT_CHANGED);
    }

    final void handleInput(FLSearchBar$Input input, Object... params) {
        if (results == null) {
            results = new ArrayList<SearchResultCategory>();
        }

        switch (input) {
            case TEXT_CHANGED: {
                // Whitespace-only text trims to empty and clears the results; other text starts a
                // search only if isNotBlank accepts it.
                String v = getText().toString().trim();
                if (v.length() > 0) {
                    if (FLSearchManager.isNotBlank(v)) {
                        searchManager.search(v, Flap$SearchType.MORE, searchObserver, "topic", -1);
                    }
                } else {
                    // Empty text reports an empty local list with timestamp 0.
                    results.clear();
                    if (resultObserver != null) {
                        resultObserver.onResults(results, true, 0);
                    }
                }

                break;
            }

            case ENTER_PRESSED: {
                // Hide the keyboard
                Context context = getContext();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard for this view's window.
                imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            }

            // Results are used only when the sender is this view's observer and the query equals
            // the current trimmed text, so a reply to an older query is dropped; params[2] holds
            // the result list.
            case SEARCH_RESULTS: {
                // Search result. Update the UI.
                if (params[0] == searchObserver && params[1].equals(getText().toString().trim())) {
                    results = (ArrayList<SearchResultCategory>) params[2];
                    // The timestamp is the last argument when there are more than three:
                    // onCategoriesFound gives four with it last, and onCategoryPage gives five,
                    // skipping pageCount at index 4.
                    long timestamp = params.length > 3 ? (long) params[params.length - 1] : 0;
                    // The local flag is true only for an empty query.
                    resultObserver.onResults(results, params[1].toString().isEmpty(), timestamp);
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    public void setSearchResultObserver(FLSearchBar$SearchResultObserver observer) {
        this.resultObserver = observer;
    }
}
