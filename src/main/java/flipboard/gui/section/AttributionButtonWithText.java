/*
 * Icon-plus-count button used for like, comment, share and flip actions. After inflation it looks
 * up its icon and label children. updateButton chooses the icon for the action from the service
 * config, tints it, and colours the label from the selected and inverted flags. setNumber shows
 * the count or hides the label.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLCameleonImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.model.ConfigService;
import flipboard.util.AndroidUtil;

public class AttributionButtonWithText extends LinearLayout {

    public FLCameleonImageView iconView;
    public FLLabelTextView labelView;

    private int number;

    public enum Type {
        comment,
        like,
        share,
        flip
    }

    public AttributionButtonWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups run only after inflation, so updateButton and setNumber need an inflated
        // view or these fields are still null.
        iconView = (FLCameleonImageView) findViewById(R.id.icon);
        labelView = (FLLabelTextView) findViewById(R.id.label);
    }

    public final void updateButton(ConfigService configService, Type itemType, boolean selected,
            boolean inverted) {
        switch (itemType) {
            case like:
                iconView.setImageResource(AndroidUtil.getLikeIconResource(configService));
                break;
            case comment:
                iconView.setImageResource(AndroidUtil.getCommentIconResource(configService));
                break;
            case flip:
                iconView.setImageResource(AndroidUtil.getFlipIconResource());
                break;
            case share:
                iconView.setImageResource(AndroidUtil.getShareIconResource(configService));
                break;
            default:
                break;
        }

        // Tinting follows both flags, so the icon matches the label colours chosen below.
        AndroidUtil.styleCameleonImageView(iconView, inverted, selected);

        // The selected colour wins over inversion; inversion only picks between the two unselected
        // colours.
        if (selected) {
            labelView.setTextColor(getResources().getColor(R.color.icon_active));
        } else {
            if (inverted) {
                labelView.setTextColor(getResources().getColor(R.color.text_white));
            } else {
                labelView.setTextColor(getResources().getColor(R.color.icon_default_light));
            }
        }
    }

    /**
     * Counts of zero or less hide the label entirely: 0 likes gives GONE, 3 shows "3".
     */
    public void setNumber(int number) {
        this.number = number;
        if (number > 0) {
            labelView.setVisibility(VISIBLE);
            labelView.setText(String.valueOf(number));
        } else {
            labelView.setVisibility(GONE);
        }
    }

}
