/*
 * Hosts an FLSearchView in a tablet activity that slides out to the right when it closes. An
 * intent can pass the origin section and ask for a search, either with a term or with an empty
 * search. This happens on creation and again through onNewIntent. The search view's state follows
 * the activity's saved-state bundle, and its listeners are detached on destroy.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.FLSearchView;

public class SearchTabletActivity extends ContentDrawerActivity {

    /* Views */
    protected FLSearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.search_tablet);
        super.onCreate(savedInstanceState);

        searchView = (FLSearchView)findViewById(R.id.search_view);

        Intent intent = getIntent();
        // The origin section is set before any search is handled, so a search started below
        // already knows where it came from.
        if (intent != null) {
            String sectionId = intent.getStringExtra("extra_origin_section_id");
            if (sectionId != null) {
                searchView.setOriginSectionId(sectionId);
            }
        }

        restoreSavedState(savedInstanceState);

        handleSearchIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the activity resumes, the search view is stamped with the current time in
        // milliseconds.
        searchView.setActiveTimeInMills(System.currentTimeMillis());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleSearchIntent(intent);
    }

    @Override
    protected final void applyExitTransition() {
        overridePendingTransition(R.anim.hold, R.anim.push_right_out);
    }

    @Override
    public void onBackPressed() {
        // close() returns true when the search view consumed the back press itself; only on false
        // does the activity finish.
        if (!searchView.close()) {
            prepareTransition();
        }
    }

    public void onClickOutside(View view) {
        prepareTransition();
    }

    @Override
    public final void prepareTransition() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.push_right_out);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        searchView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        searchView.restoreState(savedInstanceState);
    }

    private void handleSearchIntent(Intent intent) {
        //handle a triggered serach
        Bundle bundle = intent.getExtras();
        // The extras act only when "search_requested" is true. A given "search_term" fills the
        // query, and a missing one opens the search with no query.
        if (bundle != null && bundle.getBoolean("search_requested")) {
            String term = bundle.getString("search_term");
            if (term != null) {
            	this.searchView.setSearchQuery(term);
            } else {
                this.searchView.activateSearch();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        searchView.detachListeners();
    }
}
