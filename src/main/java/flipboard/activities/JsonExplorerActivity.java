/*
 * Lets a user browse sections and feed items and see their JSON, one screen per launch. onCreate
 * reads sectionId, feedItemId and displayType from the intent and resolves the section and the
 * item. It then either lists choices through one of the adapters or renders JSON. Picking a row
 * starts a new instance of this activity for a narrower display type. JSON is serialized on a
 * background thread and posted back to the main thread. An empty section is fetched first, with an
 * observer that onDestroy detaches.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.util.Callback;
import flipboard.util.JavaUtil;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * A rudimentary explorer that shows the JSON of sections and feed items.
 */
public class JsonExplorerActivity extends FlipboardActivity {

    @InjectView(R.id.activity_json_explorer_list) ListView listView;
    @InjectView(R.id.json_view) TextView json;
    @InjectView(R.id.activity_json_explorer_loading_indicator) ProgressBar loadingIndicator;
    @InjectView(R.id.toolbar) FLToolbar toolbar;

    /**
     * The screen this launch shows; it is TOP when the intent carries none.
     */
    JsonExplorerActivity$DisplayType displayType;
    String sectionId;
    String feedItemId;
    /**
     * Looked up from sectionId, and null when no section matches, which only ALL_SECTIONS
     * tolerates.
     */
    Section section;
    /**
     * The item with feedItemId inside section, or null.
     */
    FeedItem exploredItem;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup is skipped when the base class has already begun finishing this activity.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_json_explorer);
        ButterKnife.inject(this);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        sectionId = intent.getStringExtra("sectionId");
        feedItemId = intent.getStringExtra("feedItemId");
        // Resolved before the display type is checked, because the ITEM, SECTION and TOP paths all
        // dereference it.
        section = FlipboardManager.instance.user.getSectionByRemoteId(sectionId);
        displayType = (JsonExplorerActivity$DisplayType) intent.getSerializableExtra("displayType");
        if (displayType == null) {
            displayType = JsonExplorerActivity$DisplayType.TOP;
        }
        if (section == null && displayType != JsonExplorerActivity$DisplayType.ALL_SECTIONS) {
            // we can't really do anything if we're passed in an invalid section ID, so just
            // bail out
            finish();
            return;
        }
        // findItem runs only when a section exists; with no section, the item stays null.
        exploredItem = section != null ? section.findItem(feedItemId) : null;

        switch (displayType) {
            case ITEM:
                if (exploredItem != null) {
                    // A group item has child items, so it is listed like a section instead of
                    // being shown as JSON.
                    if (exploredItem.isGroup()) {
                        showFeedItems(exploredItem.items, exploredItem.getTitle());
                    }
                    else {
                        // JSON screens hide the list and show the spinner until showJson posts its
                        // text.
                        listView.setVisibility(View.GONE);
                        interceptTouches = false;
                        loadingIndicator.setVisibility(View.VISIBLE);
                        showJson(exploredItem);
                        if (exploredItem.title == null || exploredItem.title.length() == 0) {
                            toolbar.setTitle("~ No Title Found ~");
                        }
                        else {
                            toolbar.setTitle(exploredItem.title);
                        }
                    }
                }
                else {
                    // When no item matches, including when feedItemId is null, the screen falls
                    // back to the JSON of the section's tocSection; the "Section JSON" header
                    // button relies on this.
                    listView.setVisibility(View.GONE);
                    interceptTouches = false;
                    loadingIndicator.setVisibility(View.VISIBLE);
                    showJson(section.tocSection);
                    toolbar.setTitle(section.getDisplayTitle());
                }
                break;
            case SECTION:
                // show feed items first
                Button showSectionJsonButton = new Button(this);
                showSectionJsonButton.setText("Section JSON");
                showSectionJsonButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        startActivity(createIntent(JsonExplorerActivity$DisplayType.ITEM, sectionId, null));
                    }
                });
                // The header takes row position 0, which is why showFeedItems' click handler reads
                // rows through getItemAtPosition and not by indexing the adapter.
                listView.addHeaderView(showSectionJsonButton);

                List<FeedItem> feedItems = section.getItems();
                // An empty section is fetched first, and its items are listed once the section
                // reports END_UPDATE.
                if (feedItems.size() == 0) {
                    loadingIndicator.setVisibility(View.VISIBLE);
                    sectionObserver = new Observer<Section, Section$Message, Object>() {
                        @Override public void notify(Section sender, Section$Message message, Object arg) {
                            if (message == Section$Message.END_UPDATE) {
                                // The list is built on the main thread whatever thread the
                                // notification comes on.
                                FlipboardManager.instance.runOnMainThread(new Runnable() {
                                    @Override public void run() {
                                        loadingIndicator.setVisibility(View.GONE);
                                        showFeedItems(section.getItems(), section.getDisplayTitle());
                                    }
                                });
                            }
                        }
                    };
                    section.addObserver(sectionObserver);
                    // fetchUpdate runs after addObserver, so the END_UPDATE of this fetch is not
                    // missed.
                    section.fetchUpdate(false, (Callback) null, null);
                } else {
                    showFeedItems(feedItems, section.getDisplayTitle());
                }
                break;
            case ALL_SECTIONS:
                toolbar.setTitle("JSON Explorer");
                List<Section> sections = FlipboardManager.instance.user.sections;
                // The adapter holds the user's section list itself, and onResume redraws it.
                adapter = new JsonExplorerActivity$SectionListAdapter(this, sections);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(JsonExplorerActivity.this, JsonExplorerActivity.class);
                        // Each row opens a SECTION screen keyed by the tapped section's remote id,
                        // with no feed item.
                        intent.putExtra("sectionId", ((Section) parent.getItemAtPosition(position)).tocSection.remoteid);
                        intent.putExtra("displayType", JsonExplorerActivity$DisplayType.SECTION);
                        startActivity(intent);
                    }
                });
                break;
            default:
                // The menu is built from what resolved. With both a section and an item it holds
                // ITEM, SECTION, ALL_SECTIONS; with only a section it holds SECTION, ALL_SECTIONS.
                if (exploredItem != null || section != null) {
                    toolbar.setTitle("JSON Explorer");
                    List<JsonExplorerActivity$DisplayType> types = new ArrayList<JsonExplorerActivity$DisplayType>();
                    if (exploredItem != null) {
                        types.add(JsonExplorerActivity$DisplayType.ITEM);
                    }
                    if (section != null) {
                        types.add(JsonExplorerActivity$DisplayType.SECTION);
                    }
                    types.add(JsonExplorerActivity$DisplayType.ALL_SECTIONS);
                    final JsonExplorerActivity$TopLevelAdapter adapter = new JsonExplorerActivity$TopLevelAdapter(this, types);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            JsonExplorerActivity$DisplayType type = adapter.getItem(position);
                            // Both ids are passed on, so the chosen screen resolves the same
                            // section and item.
                            startActivity(createIntent(type, sectionId, feedItemId));
                        }
                    });
                }
                else {
                    startActivity(createIntent(JsonExplorerActivity$DisplayType.ALL_SECTIONS, null, null));
                }
                break;
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // The all-sections list is redrawn on return, so item counts loaded by a SECTION screen
        // opened from it are shown.
        if (displayType == JsonExplorerActivity$DisplayType.ALL_SECTIONS && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Detaches the observer set up in the SECTION path; every other path leaves it null.
        if (sectionObserver != null && section != null) {
            section.removeObserver(sectionObserver);
        }
    }

    /**
     * Null ids are stored as null extras, which read back as null and so resolve to no section or
     * item.
     */
    public final Intent createIntent(JsonExplorerActivity$DisplayType type, String sectionId, String feedItemId) {
        Intent intent = new Intent(this, JsonExplorerActivity.class);
        intent.putExtra("sectionId", sectionId);
        intent.putExtra("feedItemId", feedItemId);
        intent.putExtra("displayType", type);
        return intent;
    }

    /**
     * Lets the explorer follow the user's rotation setting.
     */
    @Override protected final void updateRequestedOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /**
     * The current list adapter, which onResume refreshes and showFeedItems replaces.
     */
    JsonExplorerActivity$GenericListAdapter adapter;
    Observer<Section, Section$Message, Object> sectionObserver;

    /**
     * Serializes off the main thread, then sets the text and hides the spinner on the main thread;
     * a null result shows a fallback message.
     */
    private void showJson(final Object item) {
        FlipboardManager.instance.runInBackground("JsonExplorer", new Runnable() {
            @Override public void run() {
                final String json = JavaUtil.toJson(item);
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override public void run() {
                        JsonExplorerActivity.this.json.setText(json == null ? "Could not load JSON" : json);
                        loadingIndicator.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    private void showFeedItems(List<FeedItem> feedItems, String boardTitle) {
        toolbar.setTitle(boardTitle);
        // Replacing the adapter resets the list, and a null list shows no rows.
        adapter = new JsonExplorerActivity$FeedItemListAdapter(this, feedItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(JsonExplorerActivity.this, JsonExplorerActivity.class);
                intent.putExtra("sectionId", sectionId);
                // A tapped item reopens as ITEM under this section, and a group item lists its own
                // children in turn.
                intent.putExtra("feedItemId", ((FeedItem) parent.getItemAtPosition(position)).id);
                intent.putExtra("displayType", JsonExplorerActivity$DisplayType.ITEM);
                startActivity(intent);
            }
        });
    }
}
