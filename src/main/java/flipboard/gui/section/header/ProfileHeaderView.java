/*
 * Lays out its children from top to bottom in code: a fixed-size avatar, a 20sp name, a
 * description and a metric bar. The metric bar is driven by a MetricBarComponent. Its click
 * listener is set from outside, and its commentary observer receives the metrics that setAccount
 * fetches.
 */
package flipboard.gui.section.header;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.MetricBar;
import flipboard.gui.section.component.MetricBarComponent;
import flipboard.gui.section.component.OnMetricClickListener;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;

import java.util.Collections;

/**
 * Header of the user's profile: avatar, name, description and the profile's metrics.
 */
public class ProfileHeaderView extends LinearLayout {
    private final FLImageView avatarView;
    private final FLTextView nameView;
    private final FLTextView descriptionView;
    private final MetricBarComponent metrics;

    public ProfileHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 64dp is converted to pixels and rounded, so a density of 1.5 gives 96 and 2.0 gives 128;
        // the value is used for both width and height.
        int avatarSize = Math.round(64 * getResources().getDisplayMetrics().density);
        avatarView = new FLImageView(context);
        addView(avatarView, new LayoutParams(avatarSize, avatarSize));
        nameView = new FLTextView(context);
        nameView.setTextSize(20);
        addView(nameView);
        descriptionView = new FLTextView(context);
        addView(descriptionView);
        MetricBar metricBar = new MetricBar(context);
        addView(metricBar);
        metrics = new MetricBarComponent(metricBar);
    }

    public void setOnMetricClickListener(OnMetricClickListener listener) {
        metrics.metricClickListener = listener;
    }

    /**
     * The profile is shown inside the fragment's own bar, so the header shows no avatar bar then.
     */
    public void setShowActionBar(boolean show) {
        avatarView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * @param account the user's Flipboard account, or null when logged out
     */
    public void setAccount(Account account, String userId) {
        // When logged out, only the texts are cleared; the avatar and metrics keep whatever they
        // showed before.
        if (account == null) {
            nameView.setText(null);
            descriptionView.setText(null);
            return;
        }
        nameView.setText(account.getName());
        descriptionView.setText(account.getDescription());
        // Without an icon, the previous avatar stays in place.
        if (account.getIcon() != null) {
            avatarView.setImage(account.getIcon());
        }
        // Metrics are fetched for just this user id and delivered to the component's commentary
        // observer.
        FlipboardManager.instance.fetchCommentary(Collections.singletonList(userId), metrics.commentaryObserver);
    }
}
