// Stand-in for the DynamicGrid library (org.askerov.dynamicgrid), a small working replacement: a GridView
// whose items can be dragged to a new place after a long press; while the finger moves, the dragged item
// is moved in the adapter to the cell under it, and lifting the finger ends the drag and reports the drop.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class DynamicGridView extends GridView {
    protected boolean mIsEditModeEnabled = true;
    protected boolean mWobbleInEditMode = true;
    protected boolean mIsEditMode;
    public boolean isDragging;
    private int dragPosition = INVALID_POSITION;
    private OnDropListener dropListener;
    private OnDragListener dragListener;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setWobbleInEditMode(boolean wobbleInEditMode) {
        this.mWobbleInEditMode = wobbleInEditMode;
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    public void setOnDropListener(OnDropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setOnDragListener(OnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    protected static boolean isPostHoneycomb() {
        return true;
    }

    /** Sets every visible cell wobbling a little, to show the grid may be rearranged. */
    protected void startWobbleAnimation() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setRotation(i % 2 == 0 ? 2f : -2f);
        }
    }

    protected void stopWobble(boolean resetRotation) {
        if (resetRotation) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setRotation(0f);
            }
        }
    }

    /** Picks up the item at this position: it follows the finger until the finger lifts. */
    protected void startDragAtPosition(int position) {
        dragPosition = position;
        isDragging = true;
        setCellAlpha(position, 0.5f);
        if (dragListener != null) {
            dragListener.onDragStarted(position);
        }
    }

    private void setCellAlpha(int position, float alpha) {
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (cell != null) {
            cell.setAlpha(alpha);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isDragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                BaseDynamicGridAdapter adapter = (BaseDynamicGridAdapter) getAdapter();
                if (target != INVALID_POSITION && target != dragPosition && adapter.canReorder(target)) {
                    setCellAlpha(dragPosition, 1f);
                    adapter.reorderItems(dragPosition, target);
                    dragPosition = target;
                    layoutChildren();
                    setCellAlpha(dragPosition, 0.5f);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Let the grid drop its own press state.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                setCellAlpha(dragPosition, 1f);
                isDragging = false;
                dragPosition = INVALID_POSITION;
                if (dropListener != null) {
                    dropListener.onActionDrop();
                }
                return true;
            default:
                return true;
        }
    }

    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnDragListener {
        void onDragStarted(int position);
    }
}
