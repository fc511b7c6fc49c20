/*
 * Shows ad call-to-action buttons in a centred row over an optional full-size gradient.
 * bindButtons rebuilds the buttons from ad data. Each button gets text in its colour, an optional
 * icon, a translucent pressed fill, and a click handler that reports the click, then plays the ad
 * video or opens the ad link. Measuring splits the padded width equally, then remeasures every
 * button at the largest size any of them asked for so they match. dispatchDraw draws a rounded
 * outline in each button's colour beneath the children.
 */
package flipboard.gui.item;


import flipboard.app.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.model.Ad;
import flipboard.service.FLAdManager;
import flipboard.service.Section;
import flipboard.util.VideoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of buttons that has a gradient background.
 */
public class AdButtonGroup extends ViewGroup {

    /**
     * buttonViews and buttonColors are parallel lists; bindButtons keeps index i of both pointing
     * at the same button.
     */
    private final List<View> buttonViews = new ArrayList<View>(2);
    private final List<Integer> buttonColors = new ArrayList<Integer>(2);
    private final Paint strokePaint = new Paint();
    /**
     * Reused for each outline so drawing allocates nothing.
     */
    private final RectF bounds = new RectF();
    private final int cornerRadius;
    /**
     * Created once in the constructor and never removed; being added first, it is drawn behind
     * every button.
     */
    private final View gradientView;
    private final int buttonSpacing;

    /**
     * Read when a button is clicked, not when it is bound, so setting it after bindButtons still
     * takes effect.
     */
    Ad.VideoInfo videoInfo;

    public AdButtonGroup(Context context) {
        this(context, null, 0);
    }

    public AdButtonGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdButtonGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.ad_call_to_action_stroke_width));
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.ad_call_to_action_corner_radius);
        buttonSpacing = getResources().getDimensionPixelSize(R.dimen.ad_call_to_action_spacing);

        gradientView = new View(context);
        gradientView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gradientView.setBackgroundResource(R.drawable.ad_gradient);
        addView(gradientView);
    }

    public void setVideoInfo(Ad.VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        if (gradientView.getVisibility() != GONE) {
            gradientView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }

        final int buttonViewCount = buttonViews.size();
        if (buttonViewCount > 0) {
            int usableWidth = width - getPaddingLeft() - getPaddingRight();
            // Example: width 1000, padding 20 each side, spacing 16, 2 buttons gives (960-16)/2 =
            // 472 as each button's width limit. With no buttons this block is skipped, so there is
            // no division by zero.
            int w = (usableWidth - (buttonSpacing * (buttonViewCount - 1))) / buttonViewCount;
            // AT_MOST lets each button choose its own wrap size within its equal share.
            int buttonWidth = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
            int buttonHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

            // get the maximum size each button wants to be
            int maxWidth = 0, maxHeight = 0;
            for (View buttonView : buttonViews) {
                buttonView.measure(buttonWidth, buttonHeight);
                maxWidth = Math.max(maxWidth, buttonView.getMeasuredWidth());
                maxHeight = Math.max(maxHeight, buttonView.getMeasuredHeight());
            }

            // lock in a size for all the buttons so they match each other
            buttonWidth = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
            buttonHeight = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
            for (View buttonView : buttonViews) {
                buttonView.measure(buttonWidth, buttonHeight);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (gradientView.getVisibility() != GONE) {
            gradientView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }

        final int buttonViewCount = buttonViews.size();
        if (buttonViewCount > 0) {
            int gh = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            int gw = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

            int buttonWidth = 0;
            for (View buttonView : buttonViews) {
                buttonWidth += buttonView.getMeasuredWidth();
            }
            // Left margin that centres the row. Example: gw 960, two 300-wide buttons, spacing 16
            // gives (960-16-600)/2 = 172; with padding 20 the buttons start at x 192 and 508.
            int padding = (gw - (buttonSpacing * (buttonViewCount - 1)) - buttonWidth) / 2;
            int leftPos = padding + getPaddingLeft();
            for (View buttonView : buttonViews) {
                int left = leftPos;
                int h = buttonView.getMeasuredHeight();
                // Each button is centred vertically within the padded height.
                int gy = getPaddingTop() + (gh - h) / 2;
                buttonView.layout(left, gy, left + buttonView.getMeasuredWidth(), gy + h);
                leftPos += buttonView.getMeasuredWidth() + buttonSpacing;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Outlines are drawn before super.dispatchDraw, so they sit beneath the children; the
        // colour at index i belongs to the button at index i.
        int numButtons = buttonViews.size();
        for (int i = 0; i < numButtons; i++) {
            View buttonView = buttonViews.get(i);
            int color = buttonColors.get(i);
            strokePaint.setColor(color);
            // setAlpha after setColor overrides the colour's own alpha: full while pressed, half
            // otherwise.
            strokePaint.setAlpha(buttonView.isPressed() ? 255 : 128);
            bounds.set(buttonView.getLeft(), buttonView.getTop(), buttonView.getRight(), buttonView.getBottom());
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);
        }
        super.dispatchDraw(canvas);
    }

    public final synchronized void bindButtons(final Section section, Ad.ButtonInfo buttonInfo, final List<String> clickTrackingUrls) {
        // Only the previous buttons are removed; the gradient view stays as child 0.
        for (View buttonView : buttonViews) {
            removeView(buttonView);
        }
        buttonViews.clear();
        buttonColors.clear();

        // With no button data the gradient is hidden; otherwise the ad's disable_gradient flag
        // decides.
        boolean disableGradient = true;
        // if ad has button data, add layouts
        if (buttonInfo != null && buttonInfo.buttons != null) {
            for (final Ad.Button button : buttonInfo.buttons) {
                View buttonView = inflate(getContext(), R.layout.ad_call_to_action_item, null);
                FLImageView iconView = (FLImageView) buttonView.findViewById(R.id.image);
                FLLabelTextView labelView = (FLLabelTextView) buttonView.findViewById(R.id.button_text);
                if (button.icon_url != null) {
                    iconView.setImage(button.icon_url);
                } else {
                    iconView.setVisibility(View.GONE);
                }
                int buttonColor = button.getColor();
                // The label always uses the button colour at full opacity, whatever alpha getColor
                // returns.
                labelView.setTextColor(Color.argb(255, Color.red(buttonColor), Color.green(buttonColor), Color.blue(buttonColor)));
                labelView.setText(button.text);

                buttonView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Post tracking data
                        FLAdManager.sendClick(button.click_value, clickTrackingUrls);

                        if (button.video_supported && videoInfo != null && videoInfo.url != null) {
                            // Show in app playback
                            if (videoInfo.url != null) {
                                VideoUtil.openVideoAd(getContext(), videoInfo);
                            }
                        } else {
                            // Open url
                            FLAdManager.openAdLink(getContext(), section, button.click_url);
                        }
                    }
                });
                StateListDrawable background = new StateListDrawable();
                // Eight radii give an x and y radius for each of the four corners.
                float[] corners = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
                ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(corners, null, null));
                // The pressed fill is the button colour at alpha 50, so the content shows through.
                shapeDrawable.getPaint().setColor(Color.argb(50, Color.red(buttonColor), Color.green(buttonColor), Color.blue(buttonColor)));
                shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
                // Only the pressed state is given a drawable, so a button has no background when
                // not pressed.
                int[] states = {android.R.attr.state_pressed};
                background.addState(states, shapeDrawable);
                buttonView.setBackgroundDrawable(background);

                buttonViews.add(buttonView);
                buttonColors.add(button.getColor());
                addView(buttonView);
            }
            disableGradient = buttonInfo.disable_gradient;
        }

        gradientView.setVisibility(disableGradient ? GONE : VISIBLE);
    }
}
