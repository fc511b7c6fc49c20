/*
 * Lays out equally sized tiles in a fixed grid of rows and columns chosen from the screen width
 * and orientation, and centres the whole grid. The static bindSection styles one tile as selected
 * or unselected: it sets the check image and the title colour, and for unselected tiles it applies
 * a shared gray filter to the image.
 */
package flipboard.gui.firstrun;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.model.FirstRunSection;

public class SelectCategoriesGrid extends ViewGroup {
    /**
     * Static and rebuilt by every constructor. bindSection reads it, so a grid must be constructed
     * before any tile is bound unselected.
     */
    private static ColorMatrixColorFilter grayFilter;
    private int spacing;
    boolean compact;
    private int rows;
    private int columns;

    public SelectCategoriesGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        ColorMatrix stripColors = new ColorMatrix();
        // Removes all colour, then scales alpha to 0.4, so unselected images appear gray at 40%
        // opacity.
        stripColors.setSaturation(0);
        ColorMatrix scaleDown = new ColorMatrix();
        scaleDown.setScale(1, 1, 1, 0.4F);
        stripColors.postConcat(scaleDown);
        grayFilter = new ColorMatrixColorFilter(stripColors);
        compact = false;

        // Screens under 600dp wide get 6 rows by 3 columns and compact mode. Landscape
        // (orientation 2) gets 3 by 6, and anything else gets 5 by 4. Each layout has at least the
        // 18 cells a page holds.
        if (context.getResources().getConfiguration().smallestScreenWidthDp < 600) {
            rows = 6;
            columns = 3;
            compact = true;
        } else if (context.getResources().getConfiguration().orientation == 2) {
            rows = 3;
            columns = 6;
        } else {
            rows = 5;
            columns = 4;
        }
    }

    @TargetApi(16)
    public static void bindSection(Context context, View layout, FLStaticTextView titleView, FirstRunSection section, boolean selected) {
        Resources res = context.getResources();
        ImageView checkbox = (ImageView) layout.findViewById(R.id.category_image);
        if (selected) {
            checkbox.setImageResource(R.drawable.category_checked);
            titleView.setTextColor(res.getColor(R.color.follow_button_text));
        } else {
            checkbox.setImageDrawable(null);
            titleView.setTextColor(res.getColor(R.color.image_title_text));
        }

        ImageView tileImageView = (ImageView) layout.findViewById(R.id.tile_image);
        String imageResource = null;
        if (section.selectedImageName != null) {
            // Turns the file name into a resource name by mapping hyphens to underscores and
            // dropping the last 4 characters. For example, "food-active.png" becomes
            // "food_active". A name shorter than 4 characters makes substring throw.
            imageResource = section.selectedImageName.replaceAll("-", "_").substring(0, section.selectedImageName.length() - 4);
        }

        if (imageResource != null) {
            View tileColorView = layout.findViewById(R.id.tile_color);
            if (selected) {
                // On API 16 and below, unselected images are drawn on a software layer and
                // selected images with no layer.
                if (Build.VERSION.SDK_INT <= 16) {
                    tileImageView.setLayerType(View.LAYER_TYPE_NONE, null);
                }

                tileImageView.setColorFilter(null);
                tileColorView.setBackgroundResource(R.drawable.category_tile_selected);
            } else {
                if (Build.VERSION.SDK_INT <= 16) {
                    tileImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                tileImageView.setColorFilter(grayFilter);
                tileColorView.setBackgroundResource(R.drawable.category_tile_unselected);
            }

            // Looks the drawable up by name in the app package. getIdentifier returns 0 when no
            // drawable has that name.
            tileImageView.setImageResource(context.getResources().getIdentifier(imageResource, "drawable", context.getPackageName()));
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The grid's own size comes from the superclass. Only the children are sized here.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        spacing = getResources().getDimensionPixelSize(R.dimen.category_grid_spacing);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int count = getChildCount();
        // The gaps are taken out first and the rest is split evenly. For example, a width of 1000
        // with spacing 10 and 4 columns gives (1000 - 30) / 4 = 242.
        int cellWidth = (width - spacing * (columns - 1)) / columns;
        int cellHeight = (height - spacing * (rows - 1)) / rows;
        int cellWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);

        for (int i = 0; i < count; i += 1) {
            View view = getChildAt(i);
            view.measure(cellWidthSpec, cellHeightSpec);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // offsets that center the whole grid
        int xpos = (r - l - columns * getChildAt(0).getMeasuredWidth() - (columns - 1) * spacing) / 2;
        int ypos = (b - t - rows * getChildAt(0).getMeasuredHeight() - (rows - 1) * spacing) / 2;
        for (int i = 0; i < count; i += 1) {
            // Cells fill row by row. With 4 columns, child 5 goes to column 1, row 1. Children
            // past rows * columns land below the centred block.
            int col = i % columns;
            int row = i / columns;
            int left = xpos + col * (getChildAt(i).getMeasuredWidth() + spacing);
            int top = ypos + row * (getChildAt(i).getMeasuredHeight() + spacing);
            int right = left + getChildAt(i).getMeasuredWidth();
            int bottom = top + getChildAt(i).getMeasuredHeight();
            getChildAt(i).layout(left, top, right, bottom);
        }

    }
}
