/*
 * Shows a full-screen page with the app background color that wraps an inflated no-content view
 * bound to the activity's section. The inner view is sized and placed to fill the whole page, and
 * showLoading reveals its loading indicator.
 */
package flipboard.activities;

import android.content.Context;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.ContainerView;
import flipboard.gui.NoContentView;

class DetailActivity$LoadingMorePage extends ContainerView {

    NoContentView noContentView;

    final DetailActivity activity;

    DetailActivity$LoadingMorePage(DetailActivity activity, Context context) {
        super(context);
        this.activity = activity;
        setBackgroundColor(getResources().getColor(R.color.app_background));
        inflate(context, R.layout.detail_loading_more, this);
        noContentView = (NoContentView) this.findViewById(R.id.no_content);
        noContentView.setSection(activity.section);
    }

    final void showLoading() {
        noContentView.findViewById(R.id.loading)
                .setVisibility(View.VISIBLE);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(width, height);
        // The width spec passes through unchanged, but the height is forced to EXACTLY the page's
        // own height, so the inner view always fills the page vertically.
        noContentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // Layout coordinates are relative to this view, so the inner view starts at 0,0; for
        // example, left 10 and right 330 give a width of 320.
        noContentView.layout(0, 0, right - left, bottom - top);
    }
}
