/*
 * Full-screen popup window that shows a content view and an arrow pointing at an anchor view, and
 * that also closes on the back key. The constructor builds the root view, which measures and
 * places both children from the anchor's screen position. Every dismissal clears the manager's
 * popoverShowing flag and must happen on the UI thread.
 */
package flipboard.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardActivity$OnBackPressedListener;
import flipboard.app.R;
import flipboard.service.FlipboardManager;

public class FLPopoverWindow extends PopupWindow implements FlipboardActivity$OnBackPressedListener {

    /**
     * Arrow size in pixels; the root view reads these in its constructor, so they are set before
     * it is built.
     */
    int arrowWidth = 40;
    int arrowHeight = 20;

    View contentView;
    View anchorView;
    /**
     * Arrow fill colours chosen by the root view's layout for the above and below placements.
     */
    int aboveColor;
    int belowColor;

    FLPopoverWindow$RootView rootView;

    public FLPopoverWindow(View anchorView) {
        super(anchorView.getContext());
        this.setAnimationStyle(R.style.FLPopoverWindowAnimation);
        this.anchorView = anchorView;
        // anchorView is assigned first because the root view's measure and layout passes read it.
        this.rootView = new FLPopoverWindow$RootView(this, anchorView.getContext());
        this.contentView = this.rootView.popover.contentView;
        this.setBackgroundDrawable(anchorView.getResources().getDrawable(R.drawable.dark_stack_transparent_background));
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setContentView(rootView);
    }


    @Override
    public void dismiss() {
        dismissWindow(true);
    }

    /**
     * Dismisses the popover; when unregisterBackListener is set, also removes it
     * from the activity's back-press listeners.
     */
    private void dismissWindow(boolean unregisterBackListener) {
        FlipboardManager.checkUIThread("FLPopoverWindow:dismiss");
        FlipboardManager.instance.popoverShowing = false;
        setFocusable(false);
        super.dismiss();
        // The back-press path passes false, so the listener stays registered; dismiss passes true.
        if (unregisterBackListener) {
            Context context = anchorView.getContext();
            if (context instanceof FlipboardActivity) {
                ((FlipboardActivity)context).unregisterOnBackPressedListener(this);
            }
        }
    }

    @Override
    public String toString() {
        String s = getClass().getName();
        // Keeps only the text after the last dot, e.g. flipboard.gui.FLPopoverWindow becomes
        // FLPopoverWindow.
        return s.substring(s.lastIndexOf('.')+1);
    }


    @Override
    public final boolean onBackPressed() {
        // Returns true only when the popover was showing, meaning the back press was handled by
        // closing it.
        boolean superResult = isShowing();
        if (superResult) {
            dismissWindow(false);
        }
        return superResult;
    }

}
