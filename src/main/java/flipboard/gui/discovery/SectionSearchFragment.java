/*
 * newInstance stores only the section's remote id, and onCreateView resolves it back to a Section
 * through the current user and builds the search field and result list in code. Every edit reruns
 * search, which refills results and the adapter in step. A tapped row position therefore names the
 * matching FeedItem, which is then opened in the detail activity.
 */
package flipboard.gui.discovery;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the loaded items of one section by their title and text; a result opens the item.
 */
public class SectionSearchFragment extends FlipboardFragment {
    Section section;
    /**
     * Kept in the same order as the adapter's strings; the click handler relies on this to map a
     * row position to its item.
     */
    final List<FeedItem> results = new ArrayList<>();
    ArrayAdapter<String> adapter;

    public static SectionSearchFragment newInstance(Section section) {
        SectionSearchFragment fragment = new SectionSearchFragment();
        Bundle args = new Bundle();
        args.putString("sid", section.tocSection.remoteid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The section is null if the user has no section with this id. Search then finds nothing,
        // and the hint names no section.
        section = FlipboardManager.instance.user.getSectionByRemoteId(getArguments().getString("sid"));
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setClickable(true);
        EditText field = new EditText(getActivity());
        field.setSingleLine(true);
        field.setHint("Search " + (section != null ? section.getDisplayTitle() : ""));
        root.addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        // Height 0 with weight 1 gives the list all the space left below the field.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The search runs on the main thread on every edit, scanning all loaded items.
                search(s.toString());
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("sid", section.tocSection.remoteid);
                // The detail activity gets the section id plus the tapped item's id string to
                // choose its starting item.
                intent.putExtra("extra_current_item", results.get(position).getIdString());
                startActivity(intent);
            }
        });
        return root;
    }

    final void search(String query) {
        results.clear();
        adapter.clear();
        // Example: "  Mars " becomes "mars" and matches "Life on Mars" regardless of case. A blank
        // query trims to empty and leaves the list empty.
        String q = query.trim().toLowerCase(Locale.getDefault());
        if (section != null && q.length() > 0) {
            for (FeedItem item : section.getItems()) {
                String title = item.getStrippedTitle();
                String text = item.getStrippedExcerptText();
                // An item matches on its stripped title or excerpt; a null field is skipped rather
                // than failing.
                if ((title != null && title.toLowerCase(Locale.getDefault()).contains(q)) || (text != null && text.toLowerCase(Locale.getDefault()).contains(q))) {
                    results.add(item);
                    // The row shows the title, or the excerpt when the title is null.
                    adapter.add(title != null ? title : text);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
