/*
 * A ListView that, while editing, lets the user drag a row by touching its right edge and drop it
 * on another row. A touch-down on the handle copies the row's drawing cache into a
 * half-transparent ImageView added through the WindowManager. Each move event repositions that
 * floating image, and a 20 ms timer auto-scrolls while the finger is past the top or bottom limit.
 * Release removes the image, finds the drop row, and reports both positions to the DragListener.
 * setEditing clears all drag state, so toggling edit mode mid-drag discards the drag.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import flipboard.model.ContentDrawerListItem;
import flipboard.service.FlipboardManager;

import java.util.TimerTask;

public class EditableListView extends ListView {
	/**
	 * onDragStarted fires when the floating image is created and onDragEnded when cleanupDrag
	 * removes it. onItemMoved fires only on ACTION_UP when both positions are valid.
	 */
	public interface DragListener {
		public void onItemMoved(int fromPosition, int toPosition);
		public void onDragStarted(Object obj);
		public void onDragEnded(Object obj);
	}

	/**
	 * While false, every touch goes straight to the ListView.
	 */
	public boolean editing;

	DragListener dragListener;
	ImageView dragView;
	View draggedChild;
	// position in list where the drag started
	int dragPosition;
	// position in list that the item was dropped on
	int dropPosition;
	// distance from the top of the view to where the user originally touched
	int dragTouchOffset;
	// offset between the raw (screen) Y of the touch and its Y within the list
	int dragRawOffset;
	/**
	 * Gravity of the floating window; its y is measured from the top edge.
	 */
	public int dragGravity = Gravity.RIGHT | Gravity.TOP;

	public EditableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setVerticalFadingEdgeEnabled(false);
	}

	public EditableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalFadingEdgeEnabled(false);
	}

	public EditableListView(Context context) {
		super(context);
		setVerticalFadingEdgeEnabled(false);
	}

	/**
	 * The adapter must be an EditableAdapter, because it is cast and told about the new mode.
	 */
	public void setEditing(boolean editing) {
		if (editing != this.editing) {
			this.editing = editing;
			((EditableAdapter) getAdapter()).setEditing(editing);
			cleanupDrag();
			cancelScroll();
			dragView = null;
			touchingHandle = false;
			dragPosition = 0;
			dropPosition = 0;
			dragTouchOffset = 0;
			dragRawOffset = 0;
			invalidateViews();
		}
	}

	public void setDragListener(DragListener listener) {
		this.dragListener = listener;
	}

	/**
	 * Set on a down in the rightmost tenth of the width and kept until the gesture ends, so later
	 * moves reach the drag code even after the finger leaves that strip.
	 */
	boolean touchingHandle;
	TimerTask scrollTask;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!editing) {
			return super.onTouchEvent(ev);
		}

		int action = ev.getAction();
		int eventX = (int) ev.getX();
		int eventY = (int) ev.getY();

		// Example: with a width of 400, only a down at x > 360 counts as the handle.
		if (action == MotionEvent.ACTION_DOWN && eventX > getWidth() * 0.9) {
			// on button down, we only care if we touched the drag handle
			// which is the far right side
			touchingHandle = true;
		}
		if (!touchingHandle) {
			// forward the event up to the listview for default behavior
			// such as scrolling
			return super.onTouchEvent(ev);
		}

		// follow along with the touch
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				cancelScroll();
				dragPosition = pointToPosition(eventX, eventY);
				if (dragPosition != INVALID_POSITION) {
					Object item = getAdapter().getItem(dragPosition);
					if (item instanceof ContentDrawerListItem) {
						ContentDrawerListItem cdItem = (ContentDrawerListItem) item;
						if (!cdItem.canEdit()) {
							touchingHandle = false;
							break;
						}
					}
					// getChildAt indexes only the visible children, so the list position is
					// shifted by the first visible position.
					View itemView = getChildAt(dragPosition - getFirstVisiblePosition());
					dragTouchOffset = eventY - itemView.getTop();
					// calculate the distance between where they touched the view vs
					// where they touched on the screen
					int rawY = (int) ev.getRawY();
					// Example: eventY 150 and rawY 350 give an offset of 200, which turns list Y
					// into screen Y.
					dragRawOffset = rawY - eventY;

					// cache the item view
					int position = dragPosition;
					// Removes any earlier floating image and drawing cache before a new one is
					// made.
					cleanupDrag();
					draggedChild = getChildAt(position - getFirstVisiblePosition());
					if (draggedChild != null) {
						draggedChild.setDrawingCacheEnabled(true);

						// with a listener set, no drag image is shown for a position outside the adapter
						if (dragListener == null || position < getAdapter().getCount()) {
							if (dragListener != null) {
								dragListener.onDragStarted(getAdapter().getItem(position));
							}

							Bitmap dragBitmap = draggedChild.getDrawingCache();
							WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
							mWindowParams.gravity = dragGravity;
							mWindowParams.alpha = 0.5f;
							mWindowParams.x = 0;
							// Example: eventY 150, touch offset 30 and raw offset 200 give 320,
							// the row's top on screen.
							mWindowParams.y = eventY - dragTouchOffset + dragRawOffset;
							mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
							mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
							// The image takes no focus or touches, so the rest of the gesture
							// keeps arriving at this list.
							mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
									| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
									| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
									| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
									| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
							mWindowParams.format = PixelFormat.TRANSLUCENT;
							mWindowParams.windowAnimations = 0;

							Context context = getContext();
							ImageView v = new ImageView(context);
							v.setImageBitmap(dragBitmap);

							WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
							mWindowManager.addView(v, mWindowParams);
							dragView = v;
						}
					}
					// Does nothing when no floating image was created.
					moveDragView(eventY);
				}
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				if (dragView == null) {
					break;
				}
				int minMiddleY = getMinTopY();
				int maxMiddleY = getMaxTopY();
				// The image is clamped to the limit. Past it, upward auto-scroll starts if the
				// list can still scroll up.
				if (minMiddleY + dragTouchOffset > eventY) {
					moveDragView(minMiddleY + dragTouchOffset);
					if (scrollTask == null && canScrollUp()) {
						// The timer runs off the main thread, so the view work is posted to the
						// main thread. It checks dragView again because the drag may have ended
						// between ticks.
						scrollTask = new TimerTask() {
							@Override
							public void run() {
								FlipboardManager.instance.runOnMainThread(new Runnable() {
									@Override
									public void run() {
										if (dragView == null) {
											return;
										}
										moveDragView(getMinTopY() + dragTouchOffset);
										if (!canScrollUp()) {
											cancelScroll();
										} else {
											smoothScrollBy(-30, 20);
										}
									}
								});
							}
						};
						// Runs at once and then every 20 ms. The null check keeps at most one
						// scroll task alive.
						FlipboardManager.instance.sharedTimer.schedule(scrollTask, 0, 20);
					}
					break;
				} else if (maxMiddleY + dragTouchOffset < eventY) {
					moveDragView(maxMiddleY + dragTouchOffset);
					if (scrollTask == null && canScrollDown()) {
						scrollTask = new TimerTask() {
							@Override
							public void run() {
								FlipboardManager.instance.runOnMainThread(new Runnable() {
									@Override
									public void run() {
										if (dragView == null) {
											return;
										}
										moveDragView(getMaxTopY() + dragTouchOffset);
										if (!canScrollDown()) {
											cancelScroll();
										} else {
											smoothScrollBy(30, 20);
										}
									}
								});
							}
						};
						FlipboardManager.instance.sharedTimer.schedule(scrollTask, 0, 20);
					}
					break;
				}
				// Back inside the limits: auto-scroll stops and the image follows the finger.
				cancelScroll();
				moveDragView(eventY);
				break;
			}

			case MotionEvent.ACTION_UP:
			// Cancel and any other action also end the drag, but only ACTION_UP reports a move.
			default: {
				cancelScroll();
				touchingHandle = false;
				cleanupDrag();
				// x is 0 so the hit test depends only on the row under the finger.
				int position = pointToPosition(0, eventY);
				if (position == INVALID_POSITION) {
					// A drop above the first row maps to the first visible position and one below
					// the last row to the last visible. Any other miss stays invalid and no move
					// is reported.
					if (eventY <= Math.max(getVisibleTop(), getChildAt(0).getTop())) {
						position = getFirstVisiblePosition();
					} else if (eventY >= Math.min(getVisibleBottom(), getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom())) {
						position = getLastVisiblePosition();
					}
				}
				dropPosition = position;
				if (action == MotionEvent.ACTION_UP && dragListener != null && dragPosition != INVALID_POSITION && dropPosition != INVALID_POSITION) {
					dragListener.onItemMoved(dragPosition, dropPosition);
				}
				break;
			}
		}
		return true;
	}

	final void moveDragView(int eventY) {
		if (dragView != null) {
			WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) dragView.getLayoutParams();
			// Uses the same formula as at creation, so the image keeps the original grip point
			// under the finger.
			layoutParams.y = eventY - dragTouchOffset + dragRawOffset;
			((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(dragView, layoutParams);
		}
	}

	private void cleanupDrag() {
		if (dragView != null) {
			// onDragEnded is reported only for a position inside the adapter.
			if (dragListener != null && dragPosition < getAdapter().getCount()) {
				dragListener.onDragEnded(getAdapter().getItem(dragPosition));
			}
			// Hidden, then removed from the WindowManager, then its bitmap reference is dropped.
			dragView.setVisibility(GONE);
			((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(dragView);
			dragView.setImageDrawable(null);
			dragView = null;
		}
		if (draggedChild != null) {
			// Frees the row's cached bitmap and turns caching back off.
			draggedChild.destroyDrawingCache();
			draggedChild.setDrawingCacheEnabled(false);
			draggedChild = null;
		}
	}

	final void cancelScroll() {
		if (scrollTask != null) {
			scrollTask.cancel();
			scrollTask = null;
		}
	}

	final boolean canScrollUp() {
		// True when a row above is off screen or the first row is partly hidden above the top
		// edge.
		return getFirstVisiblePosition() != 0 || getVisibleTop() > getChildAt(0).getTop();
	}

	final boolean canScrollDown() {
		return getLastVisiblePosition() != getCount() - 1 || getVisibleBottom() < getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom();
	}

	/**
	 * The visible region is the view's own 0 to height.
	 */
	private int getVisibleTop() {
		return 0;
	}

	private int getVisibleBottom() {
		return getHeight();
	}

	/**
	 * Needs a non-null dragView. Half the image may rise above the list, but not above the first
	 * row's top when that row is visible. Example: image height 80 gives -40, and a visible first
	 * row at top 0 raises it to 0.
	 */
	final int getMinTopY() {
		int minMiddleY = getVisibleTop() - dragView.getHeight() / 2;
		if (getFirstVisiblePosition() == 0) {
			minMiddleY = Math.max(minMiddleY, getChildAt(0).getTop());
		}
		return minMiddleY;
	}

	final int getMaxTopY() {
		// Example: view height 800 and image height 80 give 760. If the last row is visible with
		// its top at 700, the result drops to 700.
		int maxMiddleY = getVisibleBottom() - dragView.getHeight() / 2;
		if (getLastVisiblePosition() == getCount() - 1) {
			maxMiddleY = Math.min(maxMiddleY, getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getTop());
		}
		return maxMiddleY;
	}
}
