/*
 * Shows a service's subsections as a stack of list panes in a ViewFlipper, for the section whose
 * id and service name arrive as extras. The root pane is filled from the section's sidebar groups,
 * fetching the section first when its sidebar is not loaded yet. Deeper panes are pushed by the
 * adapter on folder taps and popped by Back. When the user's subscription level for the service
 * changes between visits, the root list is cleared and loaded again from the first page.
 */
package flipboard.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import flipboard.app.R;
import flipboard.gui.ServicePromptView;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.service.User;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressWarnings("null")
public class SubsectionActivity extends FlipboardActivity {
    public static String EXTRA_SERVICE_NAME = "service_name";
    public static String EXTRA_SECTION_ID = "section_id";
    private User user;
    ServicePromptView servicePromptView;
    ViewFlipper viewFlipper;
    SubsectionActivity$ListItemAdapter listAdapter;
    ConfigService configService;
    /**
     * Id of the section the activity was opened for; the adapter highlights rows whose id matches
     * it.
     */
    String sectionId = "";
    String serviceName = null;
    /**
     * Level seen at the last onCreate or onResume, compared on resume to detect a change.
     */
    private String subscriptionLevel = null;
    /**
     * Kept with sidebarObserver so onDestroy can detach the observer if the sidebar data never
     * arrives.
     */
    private Section sidebarSection;
    private Observer<Section, Section$Message, Object> sidebarObserver;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras or a service name there is nothing to show, so the activity closes.
        if (extras == null) {
            finish();
            return;
        }

        serviceName = extras.getString(EXTRA_SERVICE_NAME);
        if (serviceName == null) {
            finish();
            return;
        }

        sectionId = extras.getString(EXTRA_SECTION_ID);

        setContentView(View.inflate(this, R.layout.contentdrawer_activity, null));
        servicePromptView = (ServicePromptView) findViewById(R.id.section_prompt_view);
        servicePromptView.setService(serviceName, true);
        
        Account account = FlipboardManager.instance.user.getAccount(serviceName);
        if (account != null) {
            subscriptionLevel = account.userService.subscriptionLevel;
        }

        viewFlipper = (ViewFlipper) findViewById(R.id.contentdrawer_viewflipper);

        FlipboardManager fm = FlipboardManager.instance;
        View contentdrawer = View.inflate(this, R.layout.contentdrawer_listpane, null);
        // Root pane: onResume clears and reloads this adapter; unlike panes pushed by the adapter,
        // it gets no scroll listener.
        listAdapter = new SubsectionActivity$ListItemAdapter(this, new ArrayList<ContentDrawerListItem>(20));
        ListView listView = (ListView) contentdrawer.findViewById(R.id.contentdrawer_listview);
        listView.setAdapter(listAdapter);
        listView.setEmptyView(contentdrawer.findViewById(R.id.contentdrawer_empty_layout));
        listView.setOnItemClickListener(listAdapter);
        viewFlipper.addView(contentdrawer);

        user = fm.user;
        Section section = this.user.getSectionByRemoteId(this.sectionId);
        // Closes when the user has no section with the given id.
        if (section == null) {
            finish();
            return;
        }
        configService = fm.getConfigService(String.valueOf(this.serviceName));
        if (!section.sidebarLoaded) {
            // the sidebar comes with the section's feed: read it first, then list its groups
            sidebarSection = section;
            sidebarObserver = new Observer<Section, Section$Message, Object>() {
                @Override
                public void notify(Section s, Section$Message message, Object arg) {
                    if (message == Section$Message.NEW_SIDEBAR_DATA) {
                        // The observer removes itself on the first sidebar message, so listSidebar
                        // runs once per fetch.
                        s.removeObserver(this);
                        listSidebar(s);
                    }
                }
            };
            section.addObserver(sidebarObserver);
            section.fetchUpdate(true, null, null);
        } else {
            listSidebar(section);
        }
    }

    void listSidebar(Section section) {
        // Groups are turned into items on a computation thread, then delivered on the main thread,
        // the only thread on which appendItems lets the adapter's list change.
        section.observeSidebarGroups().observeOn(Schedulers.computation()).map(new SubsectionActivity$SidebarGroupsToItems(this)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubsectionActivity$AppendSidebarItems(this));
    }

    void loadSection(final SubsectionActivity$ListItemAdapter adapter, final String pageKey, View emptyView) {
        // A null pageKey asks for the first page; the observer gets the adapter to fill and its
        // pane's empty view.
        FlipboardManager.instance.getFlap().requestSubsections(user, configService, pageKey, new SubsectionActivity$SubsectionsObserver(this, emptyView, adapter));
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        Account account = FlipboardManager.instance.user.getAccount(serviceName);
        String level = this.subscriptionLevel;
        if (account != null) {
            level = account.userService.subscriptionLevel;
        }
        // Null-safe comparison: a stored free and a current premium differ and trigger a reload;
        // if the account is gone, level keeps the stored value and nothing reloads.
        if (this.subscriptionLevel != null ? !this.subscriptionLevel.equals(level) : level != null) {
            servicePromptView.setService(serviceName, true);
            this.listAdapter.assertOnUiThread();
            // The root list is emptied and fetched again from the first page so its items match
            // the new level.
            this.listAdapter.items.clear();
            View contentdrawer = viewFlipper.getChildAt(0);
            loadSection(this.listAdapter, null, contentdrawer.findViewById(R.id.contentdrawer_empty_layout));
        }
        
        // Stored every time, so the next resume compares against the latest level.
        this.subscriptionLevel = level;
    }

    @Override
    protected void onDestroy() {
        if (sidebarSection != null && sidebarObserver != null) {
            sidebarSection.removeObserver(sidebarObserver);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // On the root pane Back leaves the activity; otherwise it slides back one pane and removes
        // the top one, so the flipper holds only the open path.
        if (viewFlipper.getCurrentView() == viewFlipper.getChildAt(0)) {
            super.onBackPressed();
        } else {
            View oldView = viewFlipper.getCurrentView();
            viewFlipper.setInAnimation(this, R.anim.contentdrawer_pane_back_in);
            viewFlipper.setOutAnimation(this, R.anim.contentdrawer_pane_back_out);
            viewFlipper.showPrevious();
            viewFlipper.removeView(oldView);
        }
    }

    public void clickedOutside(View view) {
        finish();
        overridePendingTransition(0, R.anim.activity_slide_out_down_std_duration);
    }

    /**
     * When the default path handles Back, the exit still uses the same slide-down animation as the
     * other exits.
     */
    @Override
    protected final void onBackPressedNotHandled() {
        overridePendingTransition(0, R.anim.activity_slide_out_down_std_duration);
    }
    
    /**
     * Returns true as soon as a group with at least one item has a render hint of type sidebar; a
     * null list, or one where no such group exists, gives false.
     */
    public static boolean hasSidebarRenderHints(List<SidebarGroup> sidebarGroups) {
        Iterator groupIterator;
        if (sidebarGroups != null) {
            groupIterator = sidebarGroups.iterator();
            while (groupIterator.hasNext()) {
                SidebarGroup sidebarGroup = (SidebarGroup) groupIterator.next();
                if (sidebarGroup.items != null && !sidebarGroup.items.isEmpty()) {
                    Iterator hintsIterator = sidebarGroup.renderHints.iterator();
                    while (hintsIterator.hasNext()) {
                        SidebarGroup$RenderHints sidebarRenderHints = (SidebarGroup$RenderHints) hintsIterator.next();
                        if (sidebarRenderHints != null && sidebarRenderHints.type != null && sidebarRenderHints.type.equals("sidebar")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
