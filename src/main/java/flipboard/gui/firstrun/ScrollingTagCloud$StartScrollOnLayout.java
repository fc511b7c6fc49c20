/*
 * Starts the tag cloud's endless scroll once the scrolling layout has been measured. On the first
 * global layout, it fills the layout with tag rows for its viewport height and animates the
 * layout's y linearly, repeating forever. It then sets the container group's height to the
 * viewport and gives the group a fade gradient sized to the viewport.
 */
package flipboard.gui.firstrun;

import android.animation.ObjectAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import flipboard.app.R;

class ScrollingTagCloud$StartScrollOnLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    final ScrollingTagCloud cloud;
    final ScrollingLinearLayout layout;
    final ViewGroup group;

    ScrollingTagCloud$StartScrollOnLayout(ScrollingTagCloud cloud, ScrollingLinearLayout layout, ViewGroup group) {
        super();
        this.cloud = cloud;
        this.layout = layout;
        this.group = group;
    }

    @Override
    public void onGlobalLayout() {
        // Removing the listener first makes this one-shot; later layouts would otherwise add rows
        // again and restart the animator.
        layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        ScrollingTagCloud.addTagRows(this.cloud, this.layout, LayoutInflater.from(this.cloud.getContext()), layout.viewportHeight);

        // Example: with a row height of 40, each 15-second cycle moves the layout from its top
        // offset to -240, which is six rows up.
        this.cloud.scrollDistance = cloud.rowHeight * 6;
        this.cloud.scrollAnimator = ObjectAnimator.ofFloat(this.layout, "y", new float[] {0.0f + ((float) this.layout.getTop()), ((float) (cloud.scrollDistance * -1))});
        this.cloud.scrollAnimator.setInterpolator(new LinearInterpolator());
        this.cloud.scrollAnimator.setRepeatCount(-1);
        this.cloud.scrollAnimator.setDuration(15000);
        this.cloud.scrollAnimator.setStartDelay(500);
        // setFrameDelay is static, so it changes the frame delay for every ObjectAnimator in the
        // process, not just this one.
        ObjectAnimator.setFrameDelay(0);
        this.cloud.scrollAnimator.start();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.group.getLayoutParams();
        params.height = this.layout.viewportHeight;
        this.group.requestLayout();
        GradientDrawable gDrawable = (GradientDrawable) this.cloud.getResources().getDrawable(R.drawable.tag_cloud_fade);
        gDrawable.setGradientCenter(0.5f, 0.2f);
        gDrawable.setGradientRadius((this.layout.viewportWidth / 2) + 50);
        gDrawable.setSize(this.layout.viewportWidth, this.layout.viewportHeight);
        this.group.setBackgroundDrawable(gDrawable);
    }
}
