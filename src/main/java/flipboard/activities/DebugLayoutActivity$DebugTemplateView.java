/*
 * Preview view that draws a page template as coloured rectangles, one per area, each labelled with
 * its 1-based index. onMeasure fixes the height from the screen's aspect ratio, and onDraw scales
 * each area's fractional position and size by the view's dimensions.
 */
package flipboard.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import flipboard.model.SectionPageTemplate;
import flipboard.model.SectionPageTemplate$Area;
import flipboard.util.AndroidUtil;

class DebugLayoutActivity$DebugTemplateView extends View {
    final DebugLayoutActivity activity;
    private final boolean portrait;
    Paint paint = new Paint();
    private final SectionPageTemplate template;

    public DebugLayoutActivity$DebugTemplateView(DebugLayoutActivity flipboardActivity, Context context, SectionPageTemplate pageTemplate, boolean portrait) {
        super(context);
        this.activity = flipboardActivity;
        this.template = pageTemplate;
        this.portrait = portrait;
        this.paint.setTextSize(32.0f * getResources().getDisplayMetrics().density);
        this.paint.setTypeface(flipboardActivity.flipboardManager.normalTypeface);
        AndroidUtil.applyTextRenderingFlags(this.paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int screenWidth = AndroidUtil.getScreenWidthPixels();
        int screenHeight = AndroidUtil.getScreenHeightPixels();
        // Long side over short side, so the ratio is at least 1. For a 1080x1920 screen it is
        // about 1.78, so a 540 pixel wide view becomes 960 tall in portrait or 303 tall in
        // landscape.
        float aspectRatio = ((float) Math.max(screenWidth, screenHeight)) / ((float) Math.min(screenWidth, screenHeight));
        if (this.portrait) {
            setMeasuredDimension(width, (int) (((float) width) * aspectRatio));
        } else {
            setMeasuredDimension(width, (int) (((float) width) / aspectRatio));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        this.paint.setColor(-7829368);
        canvas.drawRect(0.0f, 0.0f, (float) width, (float) height, this.paint);
        int i = 0;
        for (SectionPageTemplate$Area area : this.template.getAreas(this.portrait)) {
            float x = area.getX(this.portrait) * ((float) width);
            float y = area.getY(this.portrait) * ((float) height);
            float x1 = x + (area.getWidth(this.portrait) * ((float) width));
            float y1 = y + (area.getHeight(this.portrait) * ((float) height));
            int j = i / 3;
            // Always replaced below, since i % 3 is 0, 1 or 2.
            int color = 65536;
            if (i % 3 == 0) {
                // Areas cycle red, green, blue, and each full cycle lifts the shade by 60 modulo
                // 128: the red channels are 128, 188, 248 and 180 for areas 1, 4, 7 and 10.
                color = Color.rgb(128 + ((j * 60) % 128), 0, 0);
            }
            if (i % 3 == 1) {
                color = Color.rgb(0, 128 + ((j * 60) % 128), 0);
            }
            int blue = Color.rgb(0, 0, 128 + ((j * 60) % 128));
            if (i % 3 == 2) {
                color = blue;
            }
            this.paint.setColor(color);
            // Insetting by 2 pixels on each side leaves the background showing as a border between
            // adjacent areas.
            canvas.drawRect(x + 2.0f, y + 2.0f, x1 - 2.0f, y1 - 2.0f, this.paint);
            this.paint.setColor(-1);
            String areaNumber = String.valueOf(i + 1);
            // Centres the label horizontally by subtracting half its measured width, and offsets
            // the baseline by half the text size to centre it roughly vertically.
            canvas.drawText(areaNumber, (x + ((x1 - x) / 2.0f)) - (this.paint.measureText(areaNumber) / 2.0f), (y + ((y1 - y) / 2.0f)) + (this.paint.getTextSize() / 2.0f), this.paint);
            i++;
        }
        super.onDraw(canvas);
    }
}
