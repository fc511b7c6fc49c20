/*
 * Shows a compact attribution line for a feed item: a subtitle and an optional flip button, with
 * colors and background switched between a normal and an inverted look. Views are injected when
 * inflation finishes, so bind, setInverted and setFlipButtonColor need that to have happened
 * first. bind fills the title and may reveal the flip button. hideFlipButton sets a flag that
 * stops later binds from showing it again.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.abtest.TopicTreatment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLCameleonImageView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;
import flipboard.util.JavaUtil;

public class AttributionSmall extends FLRelativeLayout implements Attribution {
    public FLTextView titleTextView;
    FLImageView serviceIconImageView;
    public FLCameleonImageView flipButton;

    public boolean inverted;
    /**
     * Set only by hideFlipButton and never cleared here, so it stays set across rebinding.
     */
    private boolean flipButtonHidden;

    public AttributionSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    @Override public final void bind(Section section, FeedItem item) {
        setTag(item);

        FeedItem primaryItem = item.getPrimaryItem();

        FeedSectionLink authorSectionLink = item.getPrimaryItem().getAuthorSectionLink();
        // An author section link's title is used even when it is blank. The derived subtitle is
        // used only when there is no link at all.
        String subtitle = authorSectionLink != null ? authorSectionLink.title : ItemDisplayUtil.getSubtitle(primaryItem);
        if (!JavaUtil.isBlank(subtitle)) {
            titleTextView.setVisibility(VISIBLE);
            titleTextView.setText(subtitle);
        } else {
            titleTextView.setVisibility(GONE);
        }

        // All four conditions must hold. Otherwise the visibility is left as it already was, so a
        // button shown by an earlier bind stays visible.
        if (!flipButtonHidden && item.canShareLink && FlipboardApplication.instance.isPhone() && !FlipboardManager.isMagazineDisabled()) {
            flipButton.setVisibility(View.VISIBLE);
            updateFlipButton();
        }
    }

    @Override public void setInverted(boolean inverted) {
        this.inverted = inverted;
        // Refreshes the icon first, so its styling matches the new inversion state.
        updateFlipButton();
        int color = getResources().getColor(inverted ? R.color.attribution_dark : R.color.attribution_small_title);
        titleTextView.setTextColor(color);
        setBackgroundResource(inverted ? R.drawable.section_label_background : R.drawable.section_label_background_rounded);
    }

    private void updateFlipButton() {
        // The topic variant sets the gradient icon with no styling, while the other path restyles
        // the pulsing icon for the current inverted value.
        if (TopicTreatment.isUseTopicVariant()) {
            flipButton.setImageResource(R.drawable.flipboard_icon_gradient);
        } else {
            flipButton.setImageResource(R.drawable.pulsing_magazine_flip_icon);
            AndroidUtil.styleCameleonImageView(flipButton, inverted, false);
        }
    }

    public void setFlipButtonColor(int color) {
        // mutate gives this view its own drawable state, so recoloring the oval layer does not
        // change other uses of the same resource.
        Drawable drawable = getResources().getDrawable(R.drawable.flipboard_icon_gradient).mutate();
        LayerDrawable layerDrawable = (LayerDrawable) drawable;
        GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.flipboard_icon_gradient_flip_oval);
        gradientDrawable.setColor(color);
        flipButton.setImageDrawable(layerDrawable);
    }

    public final void hideFlipButton() {
        flipButtonHidden = true;
        // Covers a call made before injection has filled the field. The flag still takes effect at
        // the next bind.
        if (flipButton != null) {
            flipButton.setVisibility(View.GONE);
        }
    }
}
