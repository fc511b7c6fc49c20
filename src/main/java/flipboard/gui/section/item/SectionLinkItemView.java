/*
 * Shows a feed item that links to a section: cover image, title, optional author line, the linked
 * section's description, a follow button and an inverted action bar. Child views are injected once
 * inflation finishes, so bind may only be called after that. bind stores the item for getItem and
 * fills every child from it. When the topic variant is on, an image listener derives a color from
 * the loaded cover and tints the action bar asynchronously. setIsFullBleed only adjusts the
 * content container's top padding.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import flipboard.abtest.TopicTreatment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.ItemActionBar;
import flipboard.io.BitmapManager;
import flipboard.io.BitmapManager$Handle;
import flipboard.io.Download;
import flipboard.io.Download$Status;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;
import flipboard.util.Format;

public class SectionLinkItemView extends FrameLayout implements ItemView {
    /**
     * These public fields are filled by the generated injector in onFinishInflate and stay null
     * until then.
     */
    public FLImageView image;
    public FLTextView title;
    public FLTextView author;
    public FLTextView description;
    public FollowButton followButton;
    public ItemActionBar itemActionBar;
    public AttributionServiceInfo attributionService;
    public FrameLayout contentContainer;

    /**
     * Last item passed to bind, returned by getItem.
     */
    private FeedItem item;

    public SectionLinkItemView(Context context) {
        super(context);
    }

    public SectionLinkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionLinkItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Injection must follow super.onFinishInflate so that all child views already exist.
        ButterKnife.inject(this);
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        this.item = item;

        // The listener is installed before setImage is called below; when the variant is off no
        // listener is set here.
        if (TopicTreatment.isUseTopicVariant()) {
            // tint the action bar with a vibrant color taken from the cover image
            image.setListener(new FLImageView.Listener() {

                @Override
                public final void onStatus(Download$Status status) {

                }

                @Override
                public final void onHandle(BitmapManager$Handle h) {
                    // A null handle or a bitmap that fails to load skips tinting and leaves the
                    // action bar's current color.
                    if (h != null) {
                        Bitmap bitmap = h.loadBitmap();
                        if (bitmap != null) {
                            // The palette is built off the calling thread; onGenerated later
                            // touches itemActionBar, which must still be the bound view at that
                            // point.
                            Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                    // only use a swatch that is not too light
                                    Palette.Swatch vibrantColor = palette.getVibrantSwatch();
                                    // Index 2 of the HSL array is lightness from 0 to 1.
                                    if (vibrantColor != null && vibrantColor.getHsl()[2] < 0.7f) {
                                        itemActionBar.applyTopicColor(vibrantColor.getRgb());
                                    } else {
                                        // Fallback to the light vibrant swatch under the same 0.7
                                        // cap. For example, vibrant lightness 0.82 is rejected,
                                        // then light vibrant 0.65 is applied; if neither passes,
                                        // no color is applied.
                                        vibrantColor = palette.getLightVibrantSwatch();
                                        if (vibrantColor != null && vibrantColor.getHsl()[2] < 0.7f) {
                                            itemActionBar.applyTopicColor(vibrantColor.getRgb());
                                        }
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public final void onCleared() {

                }
            });
        }
        image.setImage(item.getCoverImage());
        // The attribution is bound first and then switched to its inverted style.
        attributionService.bind(section, item);
        attributionService.setInverted(true);

        title.setText(item.title);

        if (item.authorDisplayName != null) {
            // The name is inserted into the localized by_author format string; with no author name
            // the whole line is removed from layout instead of shown empty.
            author.setText(Format.format(getResources().getString(R.string.by_author), item.authorDisplayName));
            author.setVisibility(VISIBLE);
        } else {
            author.setVisibility(GONE);
        }

        FeedSectionLink sectionLink = item.getDetailSectionLink();
        // A missing section on the item is treated like a missing description, so the description
        // view is hidden.
        String sectionDescription = item.section == null ? null : item.section.description;
        if (sectionDescription != null) {
            description.setText(sectionDescription);
            description.setVisibility(VISIBLE);
        } else {
            description.setVisibility(GONE);
        }

        // The follow button is styled before it gets its section link.
        followButton.centerIcon();
        followButton.setInverted(true);
        followButton.setSectionLink(sectionLink);
        itemActionBar.setInverted(true);
        itemActionBar.bind(section, item);
    }

    @Override
    public FeedItem getItem() {
        return this.item;
    }

    public void setIsFullBleed(boolean isFullBleed) {
        // Only a full-bleed item on a phone gets the extra top padding; on a tablet or when not
        // full bleed it is 0. Left, right and bottom padding are always reset to 0.
        int top = isFullBleed && (FlipboardApplication.instance.isPhone())
                ? getResources().getDimensionPixelSize(R.dimen.full_bleed_top_padding)
                : 0;
        contentContainer.setPadding(0, top, 0, 0);
    }
}
