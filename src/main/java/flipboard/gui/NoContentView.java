package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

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
        TextView textView = (TextView) findViewById(2131493507);
        TextView subtitleTextView = (TextView) findViewById(2131493508);
        FLBusyView busyIndicator = (FLBusyView) findViewById(2131493506);
        FLButton actionButton = (FLButton) findViewById(2131493509);
        if (!NetworkManager.sharedInstance.isUsable()) {
            textView.setText(2131690004);
            if (busyIndicator != null) {
                busyIndicator.setVisibility(GONE);
            }
        } else if (loading) {
            textView.setText(2131689955);
            if (subtitleTextView != null) {
                subtitleTextView.setVisibility(GONE);
            }
            if (busyIndicator != null) {
                busyIndicator.setVisibility(VISIBLE);
            }
        } else {
            if (section.tocSection.feedType != null && section.tocSection.feedType.equals("sharedWithYou")) {
                float textSize = getResources().getDimension(2131427693);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                textView.setText(2131690016);
                int sideMargin = getResources().getDimensionPixelSize(2131427497);
                ((MarginLayoutParams) textView.getLayoutParams()).setMargins(sideMargin, 0, sideMargin, 0);
                if (actionButton != null) {
                    actionButton.setVisibility(GONE);
                }
            } else if (section.tocSection.feedType != null && section.tocSection.feedType.equals("flipsByFriends")) {
                textView.setText(2131689781);
                if (subtitleTextView != null) {
                    subtitleTextView.setVisibility(GONE);
                }
                if (actionButton != null) {
                    actionButton.setVisibility(VISIBLE);
                    actionButton.setText(2131689722);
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
                textView.setText(2131690336);
                if (actionButton != null) {
                    actionButton.setVisibility(GONE);
                }
                if (subtitleTextView != null) {
                    subtitleTextView.setVisibility(GONE);
                }
            }
            if (busyIndicator != null) {
                busyIndicator.setVisibility(GONE);
            }
        }
    }
}
