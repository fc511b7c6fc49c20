/*
 * Draws one square grid tile for a section and tracks that section's refresh state. After
 * inflation the child views are injected and two runnables are built that show or hide the
 * spinner. setSection swaps the observed section and calls updateFromSection, which draws either a
 * sign-in tile for a placeholder section or the title, top item and spinner of a real one. Section
 * messages arrive through notify and are posted to the main thread; the detach callbacks drop or
 * renew the observer registration as the view leaves or rejoins the window.
 */
package flipboard.gui.personal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;
import flipboard.util.ColorFilterUtil;
import flipboard.util.Observer;
import flipboard.service.Section$Message;

public class TocGridTile extends FrameLayout implements Observer {
    /** Title of the Section. */
    public FLTextView title;
    /** Image of the FeedItem belonging to this Section. */
    public FLImageView image;
    /** Use to symbolize loading is happening. */
    public FLBusyView spinner;
    /** Gradient to make the title/message text readable. */
    public View gradient;
    /** The section shown by this tile. */
    private Section section;
    /** Sign-in text, or the title of an item without an image. */
    public FLStaticTextView message;
    /** Color of the tile displayed. */
    public int tileColor;
    /**
     * Built once in onFinishInflate and reused for every message, so notify must not run before
     * inflation has finished.
     */
    private Runnable showSpinnerTask;
    private Runnable hideSpinnerTask;


    @Override // Observer
    public void notify(Object object, Object message, Object arg) {
        Section$Message declaredMessage = (Section$Message) message;
        // END_UPDATE, EXCEPTION and RELOGIN end a refresh and hide the spinner; IN_PROGRESS shows
        // it and redraws the tile; any other message is ignored.
        if (declaredMessage != Section$Message.END_UPDATE && declaredMessage != Section$Message.EXCEPTION
                && declaredMessage != Section$Message.RELOGIN) {
            if (declaredMessage == Section$Message.IN_PROGRESS) {
                FlipboardManager.instance.runOnMainThread(showSpinnerTask);
            }
        } else {
            FlipboardManager.instance.runOnMainThread(hideSpinnerTask);
        }
    }

    public TocGridTile(Context context) {
        super(context);
    }

    public TocGridTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TocGridTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Injection must come first: the runnables and the color filter below use spinner.
        ButterKnife.inject(this);

        this.showSpinnerTask = new Runnable() {
            public void run() {
                TocGridTile.this.spinner.setVisibility(View.VISIBLE);
                TocGridTile.this.updateFromSection();
            }
        };
        this.hideSpinnerTask = new Runnable() {
            public void run() {
                TocGridTile.this.spinner.setVisibility(View.GONE);
            }
        };
        if (Build.VERSION.SDK_INT >= 21) {
            this.spinner.getIndeterminateDrawable().setColorFilter(ColorFilterUtil.getColorFilter(-1));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int makeMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        // The height spec is built from the width with EXACTLY, so the tile is always square.
        super.onMeasure(widthMeasureSpec, makeMeasureSpec);
        if (this.gradient != null) {
            // The gradient spans the full width and is twice the title's height, capped at the
            // width. Example: width 300 and title height 40 give an 80-pixel gradient.
            this.gradient.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Math.min(this.title.getMeasuredHeight() * 2, widthSize), MeasureSpec.EXACTLY));
            this.gradient.setBackgroundDrawable(ItemDisplayUtil.getGradientPlaceholder(getResources().getColor(R.color.toc_grid_tile_gradient)));
        }
    }

    public void setSection(Section section) {
        // Drops the observer on the previous section so a recycled tile stops hearing about the
        // section it used to show.
        if (this.section != null) {
            this.section.removeObserver(this);
        }
        this.section = section;
        section.addObserver(this);
        updateFromSection();
    }

    final void updateFromSection() {
        // Placeholder sections stand for a service sign-in tile; remoteid is used as the service
        // name for the config lookup.
        if (this.section.meta.isPlaceHolder) {
            this.image.setPlaceholder(null);
            String serviceName = String.valueOf(this.section.tocSection.remoteid);
            ConfigService service = FlipboardManager.instance.getConfigService(serviceName);
            // A configured tile color is a hex string without the leading #, which is added before
            // parsing; otherwise the default tile color is used.
            setBackgroundColor(service.tocServiceTileColor != null ? Color.parseColor("#" + service.tocServiceTileColor) : getResources().getColor(R.color.toc_tile_color_default));
            String signInText = service.tocSignInText();
            // Falls back to the generic sign-in string when the service gives no text of its own.
            if (signInText == null) {
                Resources resources = FlipboardApplication.instance.getResources();
                signInText = resources.getString(R.string.sign_in_to_see);
            }
            this.message.setText(signInText);
            this.title.setText(this.section.getDisplayTitle());
        } else {
            // Reset the background from the last section.
            setBackgroundDrawable(null);
            setTag(this.section);

            AndroidUtil.applyFlippingStateAtIndex(this, true, 0);

            this.title.setText(this.section.getDisplayTitle());
            this.message.setText(null);
            // tileColor, set by the adapter before setSection, is shown as the placeholder until
            // an image loads.
            this.image.setPlaceholder(getResources().getDrawable(this.tileColor));

            FeedItem feedItem = this.section.topItem;
            if (feedItem != null) {
                // An item with an image shows that image; otherwise its title goes in the message
                // text instead.
                if (feedItem.hasImage()) {
                    this.image.setImage(feedItem.getImage());
                } else {
                    this.message.setText(ItemDisplayUtil.getDisplayTitle(feedItem));
                }
            }

            // Matches the spinner to the current refresh state, since messages sent before this
            // tile observed the section were missed.
            if (this.section.refreshing.get()) {
                this.spinner.setVisibility(VISIBLE);
            } else {
                this.spinner.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        this.section.removeObserver(this);
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        // Removing before adding keeps the tile from being registered twice when it was still
        // registered.
        this.section.removeObserver(this);
        this.section.addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Not re-added here; the next setSection call registers the tile again.
        this.section.removeObserver(this);
    }
}
