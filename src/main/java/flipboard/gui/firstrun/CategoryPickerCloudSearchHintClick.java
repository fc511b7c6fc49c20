/*
 * Handles a tap on the search hint button. If a search bar is present, it hides the keyboard and
 * empties the bar. It then reloads the cloud, keeping the current selection, hides the tapped
 * button and shows the cloud's clear button and status text again.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import flipboard.gui.FLSearchBar;

/**
 * Clears the search bar and shows the topic cloud again
 */
public class CategoryPickerCloudSearchHintClick implements View.OnClickListener {
    final CategoryPickerCloud cloud;
    final FLSearchBar bar;

    public CategoryPickerCloudSearchHintClick(CategoryPickerCloud cloud, FLSearchBar bar) {
        this.cloud = cloud;
        this.bar = bar;
    }

    @Override
    public void onClick(View button) {
        Context context = button.getContext();
        if (bar != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(bar.getWindowToken(), 0);
            bar.setText("");
        }
        // Passing the selected topics keeps choices made before the search.
        cloud.loadTopics(cloud.getSelectedTopics());
        button.setVisibility(View.GONE);
        cloud.clearButton.setVisibility(View.VISIBLE);
        cloud.statusText.setVisibility(View.VISIBLE);
    }
}
