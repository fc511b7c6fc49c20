/*
 * Builds a full-screen metering roadblock inside a FrameLayout for the partner named by targetId.
 * onFinishInflate loads the background, a status message and an explanation from that partner's
 * ConfigService, underlines the links, and changes link text and sizes in the alternate build.
 * onStateChanged marks the page as shown, and onDetachedFromWindow then submits a display_page
 * usage event with display style roadblockPage and the exit path last set.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.model.ConfigService;
import flipboard.service.FlipboardManager;
import flipboard.usage.UsageEvent;



import flipboard.util.Format;
import flipboard.util.MeterView;
import flipboard.util.MeteringHelper;



public class RoadBlock extends FrameLayout implements FLViewIntf, MeterView {
    /**
     * Set only by onStateChanged and never cleared, so every detach after a reveal submits an
     * event.
     */
    private boolean shown;
    /**
     * One key used for the config lookup and the usage event's target_id.
     */
    private String targetId = "nytimes";
    /**
     * Stays cancel unless setExitPath is called before detach.
     */
    private MeteringHelper.ExitPath exitPath = MeteringHelper.ExitPath.cancel;

    public RoadBlock(Context context) {
        super(context);
    }

    public RoadBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoadBlock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        FLActionBar actionBar = (FLActionBar) findViewById(R.id.interstitial_action_bar);
        actionBar.addDefaultHomeButton();

        ConfigService configService = FlipboardManager.instance.getConfigService(targetId);
        ((FLImageView) findViewById(R.id.background_image)).setImage(configService.meteringRoadblockBackgroundUrl);

        FLStaticTextView messageTextView = (FLStaticTextView) findViewById(R.id.interstitial_message);
        String status = MeteringHelper.getStatusMessage(configService);
        if (status != null) {
            // The per-session maximum fills both format arguments, where Interstitial passes the
            // read count first.
            messageTextView.setText(Format.format(status, configService.meteringMaxArticleCountPerSession, configService.meteringMaxArticleCountPerSession));
        }

        FLStaticTextView explanationTextView = (FLStaticTextView) findViewById(R.id.explanation);
        String explanation = MeteringHelper.getExplanation(configService);
        if (explanation != null) {
            // The explanation format gets only the per-session maximum; without an explanation the
            // layout text stays.
            explanationTextView.setText(Format.format(explanation, configService.meteringMaxArticleCountPerSession));
        }

        // underline links since they're like links
        FLTextView linkTextView = (FLTextView) findViewById(R.id.link_primary);
        linkTextView.setPaintFlags(linkTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Each link carries this view as its tag.
        linkTextView.setTag(this);
        // From here linkTextView is the secondary link, so the alternate-build changes below
        // affect it rather than the primary link.
        linkTextView = (FLTextView) findViewById(R.id.link_secondary);
        linkTextView.setPaintFlags(linkTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        linkTextView.setTag(this);

        if (FlipboardManager.isAlternateBuild) {
            linkTextView.setText(R.string.roadblock_sign_in_link);
            // setTextSize with a bare float is in scaled pixels.
            linkTextView.setTextSize(26.0F);

            // link_tertiary is looked up only in the alternate build, so other layouts need not
            // contain it.
            FLTextView linkTextView3 = (FLTextView) findViewById(R.id.link_tertiary);
            linkTextView3.setText(R.string.roadblock_subscribe_link);
            linkTextView3.setTextSize(24.0F);
        }
    }

    @Override
    public void setExitPath(MeteringHelper.ExitPath exitPath) {
        this.exitPath = exitPath;
    }

    @Override
    public MeteringHelper.MeteringViewUsageType getViewType() {
        return MeteringHelper.MeteringViewUsageType.roadblockPage;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (shown) {
            UsageEvent eventDisplayInterstitial =
                    new UsageEvent(UsageEvent.EventAction.display_page, UsageEvent.EventCategory.partner);
            eventDisplayInterstitial.set(UsageEvent.CommonEventData.target_id, targetId);
            eventDisplayInterstitial.set(UsageEvent.CommonEventData.display_style,
                    MeteringHelper.MeteringViewUsageType.roadblockPage);
            eventDisplayInterstitial.set(UsageEvent.CommonEventData.method, exitPath);
            eventDisplayInterstitial.submit();
        }
    }

    @Override
    public final void onStateChanged(boolean revealed, int reason) {
        // Only a reveal with reason 0 marks the roadblock as shown.
        if (revealed && reason == 0) {
            shown = true;
        }
    }
}
