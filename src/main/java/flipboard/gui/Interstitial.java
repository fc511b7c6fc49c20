/*
 * Builds a full-screen metering page for the partner configured by targetId. onFinishInflate binds
 * the child views, loads the background image and status message from that partner's
 * ConfigService, and underlines both links. onMeasure and onLayout then place the children around
 * a vertically centred title, so they depend on onFinishInflate having already filled the view
 * fields. onStateChanged marks the page as shown, and onDetachedFromWindow reports that as a
 * display_page usage event carrying the exit path last passed to setExitPath.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.model.ConfigService;
import flipboard.service.FlipboardManager;
import flipboard.usage.UsageEvent;



import flipboard.util.Format;
import flipboard.util.MeterView;
import flipboard.util.MeteringHelper;



public class Interstitial extends ViewGroup implements FLViewIntf, MeterView {

    public FLStaticTextView titleView;
    public FLStaticTextView subtitleView;
    public FLStaticTextView descriptionView;
    /**
     * Spacing unit used throughout measuring and layout: 1.5 times the interstitial_padding
     * dimension, truncated, so 21px becomes 31.
     */
    private int padding;
    private FLImageView backgroundImage;
    private View bottomView;
    private FLStaticTextView messageView;
    /**
     * Set only by onStateChanged and never cleared, so every detach after the first reveal submits
     * an event.
     */
    private boolean shown;
    /**
     * Reported as the event's method on detach; stays cancel unless setExitPath is called first.
     */
    private MeteringHelper.ExitPath exitPath = MeteringHelper.ExitPath.cancel;
    /**
     * One key used for the config lookup, the read count and the usage event's target_id.
     */
    private String targetId = "nytimes";
    /**
     * Filled only when the config supplies a status message; otherwise it stays 0.
     */
    public int articleCount;
    private FLActionBar actionBar;
    private View sideView;
    private View footerView;
    private View buttonView;
    private View dividerView;

    public Interstitial(Context context) {
        super(context);
    }

    public Interstitial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Interstitial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each findViewById here assumes the inflated layout contains the id; a missing view fails
        // on its first use.
        actionBar = (FLActionBar) findViewById(R.id.interstitial_action_bar);
        actionBar.setInverted(true);
        actionBar.addDefaultHomeButton();
        actionBar.updateBackground();

        ConfigService configService = FlipboardManager.instance.getConfigService(targetId);

        backgroundImage = (FLImageView) findViewById(R.id.background_image);
        backgroundImage.setImage(configService.meteringInterstitialBackgroundUrl);
        
        messageView = (FLStaticTextView) findViewById(R.id.interstitial_message);
        // When there is no status message the message view keeps whatever text the layout gave it.
        String status = MeteringHelper.getStatusMessage(configService);
        if (status != null) {
            articleCount = MeteringHelper.getItemsReadThisPeriod(getContext(), targetId);
            // The status format gets the items read this period, then the per-session maximum.
            messageView.setText(
                    Format.format(status, articleCount, configService.meteringMaxArticleCountPerSession));
        }

        // underline links since they're like links
        FLTextView linkTextView = (FLTextView) findViewById(R.id.link_primary);
        linkTextView.setPaintFlags(linkTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Each link carries this view as its tag.
        linkTextView.setTag(this);
        // From here linkTextView refers to the secondary link, so the alternate-build text below
        // changes only that one.
        linkTextView = (FLTextView) findViewById(R.id.link_secondary);
        linkTextView.setPaintFlags(linkTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        linkTextView.setTag(this);

        if (FlipboardManager.isAlternateBuild) {
            linkTextView.setText(R.string.interstitial_sign_in_link);
        }

        subtitleView = (FLStaticTextView) findViewById(R.id.interstitial_subtitle);
        titleView = (FLStaticTextView) findViewById(R.id.title);
        descriptionView = (FLStaticTextView) findViewById(R.id.interstitial_description);
        sideView = findViewById(R.id.side);
        footerView = findViewById(R.id.footer);
        bottomView = findViewById(R.id.bottom);
        // Same view as link_secondary, laid out as the button above bottomView.
        buttonView = findViewById(R.id.link_secondary);

        padding = (int) (getResources().getDimensionPixelSize(R.dimen.interstitial_padding) * 1.5);
        dividerView = findViewById(R.id.divider);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Most children share this spec: at most the full width less one padding on each side.
        int sideWidthSpec = MeasureSpec.makeMeasureSpec(width - padding * 2, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        sideView.measure(sideWidthSpec, heightSpec);

        // The title gets the width left after the side view and three paddings; for example, width
        // 1000, padding 30 and side 400 give at most 510.
        int titleWidthSpec = MeasureSpec.makeMeasureSpec(width - padding * 3 - sideView.getMeasuredWidth(), MeasureSpec.AT_MOST);
        // The title may take at most half the height, which keeps its centred position inside the
        // view.
        int titleHeightSpec = MeasureSpec.makeMeasureSpec(height / 2, MeasureSpec.AT_MOST);
        titleView.measure(titleWidthSpec, titleHeightSpec);

        boolean shouldShowSubtitleView = getResources().getBoolean(R.bool.show_interstitial_subtitle);
        // When the flag is false the subtitle is not measured, so its measured height stays at its
        // previous value.
        if (shouldShowSubtitleView) {
            subtitleView.measure(sideWidthSpec, heightSpec);
        }
        descriptionView.measure(sideWidthSpec, heightSpec);
        footerView.measure(sideWidthSpec, heightSpec);

        actionBar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);

        bottomView.measure(sideWidthSpec, heightSpec);
        buttonView.measure(sideWidthSpec, heightSpec);
        messageView.measure(sideWidthSpec, heightSpec);
        // The divider is as wide as the measured message and exactly its layout-param height, so
        // messageView must be measured first.
        dividerView.measure(MeasureSpec.makeMeasureSpec(messageView.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(dividerView.getLayoutParams().height, MeasureSpec.EXACTLY));
        backgroundImage.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // Takes the full spec sizes whatever the spec modes are.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;

        backgroundImage.layout(0, 0, width, height);
        actionBar.layout(0, 0, actionBar.getMeasuredWidth(), actionBar.getMeasuredHeight());
        // The side view is centred vertically and sits flush against the right edge.
        int sideTop = height / 2 - sideView.getMeasuredHeight() / 2;
        sideView.layout(width - sideView.getMeasuredWidth(), sideTop, width, sideTop + sideView.getMeasuredHeight());

        int titleViewTop = height / 2 - titleView.getMeasuredHeight() / 2;
        int titleViewBottom = titleViewTop + titleView.getMeasuredHeight();
        titleView.layout(padding, titleViewTop, padding + titleView.getMeasuredWidth(), titleViewBottom);
        // From the title's top, y walks upward and places subtitle, footer, divider and message in
        // that order, each separated by padding.
        int y = titleViewTop - padding;
        y -= subtitleView.getMeasuredHeight();
        boolean shouldShowSubtitleView = getResources().getBoolean(R.bool.show_interstitial_subtitle);
        if (shouldShowSubtitleView) {
            // The subtitle's bottom is one padding above the title.
            subtitleView.layout(padding, y, padding + subtitleView.getMeasuredWidth(), titleViewTop - padding);
            y -= padding;
        }
        // For example, with title top 400, padding 30, a subtitle measured 0 and footer 60, y
        // becomes 370 then 310, so the footer spans 310 to 370.
        y -= footerView.getMeasuredHeight();
        footerView.layout(padding, y, padding + footerView.getMeasuredWidth(), y + footerView.getMeasuredHeight());
        y -= padding;

        y -= dividerView.getMeasuredHeight();
        dividerView.layout(padding, y, padding + dividerView.getMeasuredWidth(), y + dividerView.getMeasuredHeight());
        y -= padding;
        y -= messageView.getMeasuredHeight();
        messageView.layout(padding, y, padding + messageView.getMeasuredWidth(), y + messageView.getMeasuredHeight());

        // The description starts one padding below the title.
        y = titleViewBottom + padding;
        descriptionView.layout(padding, y, padding + descriptionView.getMeasuredWidth(), y + descriptionView.getMeasuredHeight());

        // bottomView is centred horizontally, with its bottom one padding above this view's
        // bottom.
        int itemLeft = (width - bottomView.getMeasuredWidth()) / 2;
        int yBottom = height - padding;
        int yTop = yBottom - bottomView.getMeasuredHeight();
        bottomView.layout(itemLeft, yTop, itemLeft + bottomView.getMeasuredWidth(), yBottom);

        itemLeft = (width - buttonView.getMeasuredWidth()) / 2;
        // The button is stacked one padding above bottomView and is also centred horizontally.
        yBottom = yTop - padding;
        yTop = yBottom - buttonView.getMeasuredHeight();
        buttonView.layout(itemLeft, yTop, itemLeft + buttonView.getMeasuredWidth(), yBottom);
    }

    @Override
    public void setExitPath(MeteringHelper.ExitPath exitPath) {
        this.exitPath = exitPath;
    }

    @Override
    public MeteringHelper.MeteringViewUsageType getViewType() {
        return MeteringHelper.MeteringViewUsageType.interstitialPage;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (shown) {
            UsageEvent eventDisplayInterstitial =
                    new UsageEvent(UsageEvent.EventAction.display_page, UsageEvent.EventCategory.partner);
            eventDisplayInterstitial.set(UsageEvent.CommonEventData.target_id, targetId);
            eventDisplayInterstitial.set(UsageEvent.CommonEventData.display_style,
                    MeteringHelper.MeteringViewUsageType.interstitialPage);
            eventDisplayInterstitial.set(UsageEvent.CommonEventData.method, exitPath);
            eventDisplayInterstitial.submit();
        }
    }

    @Override
    public final void onStateChanged(boolean revealed, int reason) {
        // Only a reveal with reason 0 counts as shown; any other reason is ignored.
        if (revealed && reason == 0) {
            shown = true;
        }
    }
}
