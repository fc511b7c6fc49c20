/*
 * Shows an education card inside a section's pagebox, chosen by the pagebox's render-hint type
 * string. setPagebox stores the sidebar group and its hints and hands the type to setContent,
 * which becomes the inherited content value. refreshContent reads that stored group and those
 * hints, so it depends on setPagebox having run first. bind only records the section's remote id.
 * A tap on the background image or the button logs a pagebox tap event and starts the screen that
 * matches the type.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.activities.CreateAccountActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.UpdateAccountActivity;
import flipboard.app.R;
import flipboard.gui.GenericEducationView;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;




public class EducationModuleView extends GenericEducationView<String> implements View.OnClickListener, PageboxView {
    /**
     * Hints from the current pagebox: their type picks the content, pageIndex goes into the tap
     * event, and backgroundImage is drawn.
     */
    private SidebarGroup$RenderHints renderHints;
    private SidebarGroup sidebarGroup;
    /**
     * Stays null until bind gets a non-null section; a tap before that logs a null section id.
     */
    private String sectionId;
    
    public EducationModuleView(Context context) {
        super(context);
    }
    
    public EducationModuleView(Context context, android.util.AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public EducationModuleView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Injection comes first because the listeners below are attached to the injected image and
        // button views.
        ButterKnife.inject(this);
        this.backgroundImageView.setOnClickListener(this);
        this.buttonView.setOnClickListener(this);
    }
    
    @Override
    public void setPagebox(SidebarGroup pagebox) {
        this.sidebarGroup = pagebox;
        this.renderHints = pagebox.getPageboxHints();
        // For example, the type "pageboxFindFriends" becomes the content and later selects the
        // find-friends label and the find-people screen.
        this.setContent(this.renderHints.type);
    }
    
    @Override
    public final void bind(Section section, FeedItem item) {
        // A null section leaves any earlier section id in place.
        if (section != null) {
            this.sectionId = section.tocSection.remoteid;
        }
    }
    
    @Override
    public FeedItem getItem() {
        // No feed item backs this view, so it reports none.
        return null;
    }
    
    @Override
    public void onClick(View v) {
        // Without content, a tap neither logs nor navigates.
        if (this.content != null) {
            UsageEvent event = new UsageEvent(UsageEvent.EventAction.pagebox_tap, UsageEvent.EventCategory.section);
            event.set(UsageEvent.CommonEventData.section_id, this.sectionId);
            event.set(UsageEvent.CommonEventData.display_style, this.renderHints.type);
            event.set(UsageEvent.CommonEventData.type, this.sidebarGroup.usageType);
            event.set(UsageEvent.CommonEventData.page_num, Integer.valueOf(this.renderHints.pageIndex));
            event.submit();
            Intent intent = null;
            // The add-service and find-friends cases open a generic fragment screen with a
            // localized title and the codes 2 and 5; the account cases start their activities
            // directly.
            switch(this.content) {
                case "pageboxAddService": {
                    String title = this.getResources().getString(R.string.education_add_service_title);
                    intent = GenericFragmentActivity.createFragmentIntent(this.getContext(), title, 2);
                    break;
                }
                case "pageboxFindFriends": {
                    String title = this.getResources().getString(R.string.find_people);
                    intent = GenericFragmentActivity.createFragmentIntent(this.getContext(), title, 5);
                    break;
                }
                case "pageboxCreateAccount": {
                    intent = new Intent(this.getContext(), CreateAccountActivity.class);
                    break;
                }
                case "pageboxCompleteProfile": {
                    intent = new Intent(this.getContext(), UpdateAccountActivity.class);
                    break;
                }
            }
            
            // A type that matches no case leaves intent null, so the tap only records the usage
            // event.
            if(intent != null) {
                this.getContext().startActivity(intent);
            }
        }
    }
    
    @Override
    protected final void refreshContent() {
        // Button label string resource for the pagebox type
        int res = 0;
        // Matches the same four type strings as onClick, here to pick the button label.
        switch(this.content) {
            case "pageboxAddService": {
                res = R.string.education_add_service_button;
                break;
            }
            case "pageboxFindFriends": {
                res = R.string.education_find_friends_button;
                break;
            }
            case "pageboxCreateAccount": {
                res = R.string.education_create_account_button;
                break;
            }
            case "pageboxCompleteProfile": {
                res = R.string.education_complete_profile_button;
                break;
            }
        }
        
        // Title and body come from the sidebar group itself, while the background image comes from
        // its render hints.
        this.titleTextView.setText(this.sidebarGroup.title);
        this.bodyTextView.setText(this.sidebarGroup.description);
        this.buttonView.setText(res);
        this.backgroundImageView.setImage(this.renderHints.backgroundImage);
        this.headerIconView.setImageResource(R.drawable.education_header_icon);
    }
}
