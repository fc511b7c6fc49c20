/*
 * Fills the placeholder shown when a section has no items. setLoading chooses the message in this
 * order: no usable network, loading, then the section's feed type sharedWithYou or flipsByFriends,
 * then the section's noItemsText, then a generic message. The subtitle, busy indicator and action
 * button are optional and null-checked, while the main text view is required. setSection must be
 * called before a non-loading call with a usable network, because that path dereferences section.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.service.Section;

public class NoContentView extends LinearLayout {
    private Section section;

    public NoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public void setLoading(boolean loading) {
        TextView textView = (TextView) findViewById(R.id.no_content_view_text);
        TextView subtitleTextView = (TextView) findViewById(R.id.subtitle);
        FLBusyView busyIndicator = (FLBusyView) findViewById(R.id.busy_indicator);
        FLButton actionButton = (FLButton) findViewById(R.id.action_button);
        // The network check wins over the loading flag; in this branch the subtitle and action
        // button are left untouched.
        if (!NetworkManager.sharedInstance.isUsable()) {
            textView.setText(R.string.no_network);
            if (busyIndicator != null) {
                busyIndicator.setVisibility(GONE);
            }
        } else if (loading) {
            textView.setText(R.string.loading);
            if (subtitleTextView != null) {
                subtitleTextView.setVisibility(GONE);
            }
            if (busyIndicator != null) {
                busyIndicator.setVisibility(VISIBLE);
            }
        } else {
            // The shared-with-you case sets body text size in pixels and side margins, and leaves
            // the subtitle as it was.
            if (section.tocSection.feedType != null && section.tocSection.feedType.equals("sharedWithYou")) {
                float textSize = getResources().getDimension(R.dimen.text_size_body);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                textView.setText(R.string.no_content_shared_with_you);
                int sideMargin = getResources().getDimensionPixelSize(R.dimen.spacing_large);
                ((MarginLayoutParams) textView.getLayoutParams()).setMargins(sideMargin, 0, sideMargin, 0);
                if (actionButton != null) {
                    actionButton.setVisibility(GONE);
                }
            } else if (section.tocSection.feedType != null && section.tocSection.feedType.equals("flipsByFriends")) {
                textView.setText(R.string.no_content_flips_by_friends);
                if (subtitleTextView != null) {
                    subtitleTextView.setVisibility(GONE);
                }
                if (actionButton != null) {
                    actionButton.setVisibility(VISIBLE);
                    actionButton.setText(R.string.find_people);
                    // The Find People button gets a NoContentView$OpenProfileClick built with this
                    // view.
                    actionButton.setOnClickListener(new NoContentView$OpenProfileClick(this));
                }
            } else if (section.meta.noItemsText != null) {
                textView.setText(section.meta.noItemsText);
                if (actionButton != null) {
                    actionButton.setVisibility(GONE);
                }
                if (subtitleTextView != null) {
                    subtitleTextView.setVisibility(GONE);
                }
            } else {
                textView.setText(R.string.no_content);
                if (actionButton != null) {
                    actionButton.setVisibility(GONE);
                }
                if (subtitleTextView != null) {
                    subtitleTextView.setVisibility(GONE);
                }
            }
            // The spinner is hidden for every non-loading outcome.
            if (busyIndicator != null) {
                busyIndicator.setVisibility(GONE);
            }
        }
    }
}
