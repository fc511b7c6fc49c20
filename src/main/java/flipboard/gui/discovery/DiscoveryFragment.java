package flipboard.gui.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardFragment;
import flipboard.app.R;
import flipboard.gui.FLSearchView;

/**
 * The search tab of the home screen: a search view over the user's sources, sections and topics.
 */
public class DiscoveryFragment extends FlipboardFragment {
    FLSearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the search view of the tablet search screen, taken out of its frame to fill the tab
        ViewGroup frame = (ViewGroup) inflater.inflate(R.layout.search_tablet, container, false);
        searchView = (FLSearchView) frame.findViewById(R.id.search_view);
        frame.removeView(searchView);
        searchView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (savedInstanceState != null) {
            searchView.restoreState(savedInstanceState);
        }
        return searchView;
    }

    @Override
    public void onResume() {
        super.onResume();
        searchView.setActiveTimeInMills(System.currentTimeMillis());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (searchView != null) {
            searchView.saveState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        searchView.detachListeners();
        super.onDestroyView();
    }

    public final void performSearch(String query) {
        if (searchView != null) {
            searchView.setSearchQuery(query);
        }
    }
}
