/*
 * Lays out up to four images as child FLImageViews, each placed by a fractional ImageLayout (left,
 * top, width, height) produced by ImageGroup.createLayouts. setImages chooses the images and
 * rebuilds the child views, and loadImages later hands each image to its view, so it must run
 * after setImages. onMeasure scales each fraction by the group's size and gives each child an
 * exact size, and onLayout places the children at the same scaled origins. Both methods apply one
 * spacing rule: a tile not on the left or top edge loses spacing pixels from its size and is
 * shifted by the same amount, which leaves a gap between tiles.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.model.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Special class for viewing a collection of images in an irregular layout.
 */
public class FLImageViewGroup extends ViewGroup {

    /**
     * Gap in pixels between neighbouring tiles; subtracted from a tile's size in onMeasure and
     * added to its origin in onLayout.
     */
    private final int spacing;
    private final Drawable placeholder;
    /**
     * Holds the chosen images and their layouts; its size() bounds every loop here, and each loop
     * indexes imageViews with the same index.
     */
    private final ImageGroup imageGroup = new ImageGroup();
    private final List<FLImageView> imageViews = new ArrayList<>();

    private View.OnClickListener clickListener;

    private View.OnLongClickListener longClickListener;

    public FLImageViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        spacing = res.getDimensionPixelSize(R.dimen.image_view_group_spacing);
        placeholder = res.getDrawable(R.drawable.empty_gray);
    }

    /**
     * Copies the source's spacing and placeholder, then builds fresh child views from the source's
     * chosen images and listeners.
     */
    public FLImageViewGroup(Context context, FLImageViewGroup source) {
        super(context);
        spacing = source.spacing;
        placeholder = source.placeholder;
        setImages(source.imageGroup.images, source.clickListener, source.longClickListener);
    }

    /**
     * Rebuilds all child views; null or empty input leaves the image list empty and adds no
     * layouts.
     */
    public final void setImages(List<Image> imgs, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        imageViews.clear();
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        // Old children are removed first so that addView below starts from an empty group and
        // child i matches image i.
        removeAllViews();
        ImageGroup imageGroup = this.imageGroup;
        imageGroup.images.clear();
        if (imgs != null && !imgs.isEmpty()) {
            // Two images keep only the first, more than four keep the first four, and otherwise
            // all are kept; for example, 6 images become 4 tiles and 3 stay 3.
            if (imgs.size() == 2) {
                imageGroup.images.add(imgs.get(0));
            } else if (imgs.size() > 4) {
                imageGroup.images.addAll(imgs.subList(0, 4));
            } else {
                imageGroup.images.addAll(imgs);
            }
            // get(0) is reached only with non-empty input, and every branch above adds at least
            // one image; the layouts depend on the count and on whether the first image is
            // landscape.
            ImageGroup.ImageLayout[] layouts = ImageGroup.createLayouts(imageGroup.images.size(), imageGroup.images.get(0).isLandscape());
            imageGroup.layouts = layouts;
        }
        int count = imageGroup.size();
        for (int i = 0; i < count; i++) {
            FLImageView imageView = new FLImageView(getContext());
            imageView.setFade(true);
            imageView.setRecycle(true);
            imageView.setPlaceholder(placeholder);
            imageView.setForeground(getResources().getDrawable(R.drawable.image_view_selector));
            imageView.setOnClickListener(clickListener);
            imageView.setOnLongClickListener(longClickListener);
            addView(imageView);
            imageViews.add(imageView);
            Image image = imageGroup.getImage(i);
            // Images flagged noCrop are fitted inside their tile instead of using the view's
            // default alignment.
            if (image.noCrop()) {
                imageView.setAlign(FLImageView.Align.FIT);
            }
            // Passes the image's source pixel size on to the view.
            imageView.setSize(image.original_width, image.original_height);
        }
    }

    /**
     * Hands each image to its view; the first view also gets the listener.
     */
    public final void loadImages(FLImageView.Listener listener) {
        int count = imageGroup.size();
        for (int i = 0; i < count; i++) {
            FLImageView imageView = imageViews.get(i);
            if (i == 0 && listener != null) {
                imageView.setListener(listener);
            }
            imageView.setImage(imageGroup.getImage(i));
        }
    }

    /**
     * Shows the image in every view of the group; null releases their images.
     */
    public final void setImage(Image image) {
        for (FLImageView imageView : imageViews) {
            imageView.setImage(image);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int count = imageGroup.size();
        // A single tile is measured with the group's own sizes and modes, and the group takes the
        // child's measured size.
        if (count == 1) {
            View view = imageViews.get(0);
            view.measure(MeasureSpec.makeMeasureSpec(width, widthMode), MeasureSpec.makeMeasureSpec(height, heightMode));
            setMeasuredDimension(view.getMeasuredWidth(), view.getMeasuredHeight());
        } else {
            for (int i = 0; i < count; i++) {
                ImageGroup.ImageLayout imageLayout = imageGroup.getLayout(i);
                // Example with width 1000, height 600, spacing 4 and a layout of left 0.5, top 0,
                // width 0.5, height 1: left is 500, width is min(1000 - 500, 500) = 500, minus 4 =
                // 496, and height is 600.
                int viewMeasuredWidth = (int) (imageLayout.width * width);
                int viewMeasuredHeight = (int) (imageLayout.height * height);
                int viewLeft = (int) (imageLayout.left * width);
                int viewTop = (int) (imageLayout.top * height);
                // Clamping keeps a tile from extending past the right or bottom edge of the
                // offered size.
                viewMeasuredWidth = Math.min(width - viewLeft, viewMeasuredWidth);
                viewMeasuredHeight = Math.min(height - viewTop, viewMeasuredHeight);
                // Only tiles off the left or top edge shrink; onLayout adds the same spacing to
                // their origin, so their far edge stays where the fraction puts it.
                if (imageLayout.left > 0.0F) {
                    viewMeasuredWidth -= spacing;
                }
                if (imageLayout.top > 0.0F) {
                    viewMeasuredHeight -= spacing;
                }
                ((View) imageViews.get(i)).measure(MeasureSpec.makeMeasureSpec(viewMeasuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewMeasuredHeight, MeasureSpec.EXACTLY));
            }
            // With several tiles the group takes the offered size whatever the spec mode.
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Scales by the actual bounds, using the same fractions as onMeasure.
        int width = r - l;
        int height = b - t;
        int count = imageGroup.size();
        for (int i = 0; i < count; i++) {
            View view = imageViews.get(i);
            ImageGroup.ImageLayout layout = imageGroup.getLayout(i);
            int viewLeft = (int) (layout.left * width);
            // Mirrors the shrink in onMeasure; in the example there, the tile starts at 504 and
            // ends at 504 + 496 = 1000.
            if (layout.left > 0.0F) {
                viewLeft += spacing;
            }
            int viewTop = (int) (layout.top * height);
            if (layout.top > 0.0F) {
                viewTop += spacing;
            }
            // Right and bottom come from the measured sizes, so the children must have been
            // measured first.
            int viewRight = viewLeft + view.getMeasuredWidth();
            int viewBottom = viewTop + view.getMeasuredHeight();
            view.layout(viewLeft, viewTop, viewRight, viewBottom);
        }
    }
}
