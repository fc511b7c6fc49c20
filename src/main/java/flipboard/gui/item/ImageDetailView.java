/*
 * Shows one image full screen under an inverted action bar and lets touch gestures pan and zoom it
 * by rewriting an image matrix. onTouch runs a small mode state machine: a quick tap schedules a
 * delayed back press, and a second tap within 250 ms cancels it and animates between 1x and 4x. A
 * touch that is held or dragged pans the image, and two fingers pinch-zoom it. After each gesture,
 * applyBounds keeps the scale within 1 to 5 and uses clampX/clampY against the image rect to limit
 * translation, snapping or animating through animateMatrix. Moves rebuild matrix from savedMatrix
 * plus the offset since touchStart, so these fields are shared across calls.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.io.BitmapManager;
import flipboard.io.BitmapManager$Handle;
import flipboard.io.Download;
import flipboard.io.Download$Status;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.util.JavaUtil;
import flipboard.util.Log;

import java.util.TimerTask;

public class ImageDetailView extends InflateableDetailView implements View.OnTouchListener {
	public static final Log log = Log.getLogger("imagedetail");
	FLActionBar actionBar;
	FLImageView imageView;
	/**
	 * matrix is the transform on screen; savedMatrix is the snapshot taken when a drag or pinch
	 * starts, so each move applies the total offset once instead of accumulating.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	/**
	 * Holds one of the MODE_ constants, or 0 when idle.
	 */
	int touchMode = 0;
	PointF touchStart = new PointF(), pinchStartMid = new PointF(), pinchCurrentMid = new PointF();
	/**
	 * The pinch scale is the current finger distance divided by this; it is only used after a
	 * value above 10 px was stored.
	 */
	float pinchStartDistance = 1;
	long touchDownTime;
	/**
	 * Milliseconds a finger must stay down before the touch counts as a drag; compared with
	 * MotionEvent times, which are in milliseconds.
	 */
	private final float holdThreshold = 200;

	/**
	 * Both fields are set before inflateLayout because initViews reads imageUrl and title.
	 */
	public ImageDetailView(Context context, FeedItem item) {
		super(context, item);
		imageUrl = item.getLargestUrl();
		title = item != null && item.title != null ? item.title : null;
		inflateLayout();
	}

	public ImageDetailView(Context context, String imageUrl) {
		super(context, null);
		this.imageUrl = imageUrl;
		this.title = null;
		inflateLayout();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.image_detail;
	}

	@Override
	protected final void initViews() {
		actionBar = (FLActionBar) findViewById(R.id.action_bar);
		actionBar.setInverted(true);
		actionBar.addDefaultHomeButton();
		actionBar.resetOverflowButtonStyle();

		imageView = (FLImageView) findViewById(R.id.image);
		imageView.setListener(new FLImageView.Listener() {
			@Override
			public final void onStatus(Download$Status status) {
			}

			@Override
			public final void onCleared() {
			}

			// Images with alpha get a gray background behind them; the change is posted to the
			// main thread because it touches the view.
			@Override
			public final void onHandle(BitmapManager$Handle handle) {
				if (handle != null && handle.hasAlpha()) {
					FlipboardManager.instance.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							imageView.setBackgroundColor(getContext().getResources().getColor(R.color.gray_background));
						}
					});
				}
			}
		});
		imageView.setFade(true);
		imageView.setScaling(false);
		imageView.setImage(imageUrl);
		imageView.setOnTouchListener(this);
		imageView.setAlign(FLImageView.Align.FIT);
		// A non-empty title fills the label, an empty one hides it, and a null title leaves the
		// label as the layout defines it.
		if (title != null) {
			FLTextIntf pageLabel = (FLTextIntf) findViewById(R.id.label);
			if (title != null && title.length() > 0) {
				pageLabel.setText(title);
			} else {
				pageLabel.setVisibility(View.GONE);
			}
		}
	}

	private RectF cachedImageRect;

	/**
	 * The fallback rect is not cached, so later calls ask the image view again until it can report
	 * a rect.
	 */
	private RectF getImageRect() {
		if (cachedImageRect == null) {
			cachedImageRect = imageView.getImageRect();
			if (cachedImageRect == null) {
				// image not available--give it one screen of room to wander around
				return new RectF(0, 0, getWidth(), getHeight());
			}
		}
		return cachedImageRect;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Only the first two pointers are handled; events for any further finger are not consumed.
		if (event.getActionIndex() > 1) {
			return false;
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			touchStart.set(event.getX(), event.getY());
			touchDownTime = event.getEventTime();

			// A new finger after a zoom-related mode continues as a drag; otherwise the touch
			// starts undecided.
			touchMode = touchMode == MODE_ZOOM_SLIDE || touchMode == MODE_ZOOM_UNBOUNDED || touchMode == MODE_ZOOM_RUBBERBAND ? MODE_ZOOM_RUBBERBAND
					: MODE_PAN_OR_PAGETURN;
			break;

		case MotionEvent.ACTION_UP:
			// Lifting ends a drag or pinch and snaps to bounds with animation, except an undecided
			// touch or a drag under 200 ms and 50 px, which fall through as a tap.
			if (touchMode != MODE_PAN_OR_PAGETURN
					&& (touchMode != MODE_ZOOM_RUBBERBAND || elapsedSinceTouchDown(event) >= holdThreshold || dragDistance(event) >= dragHysteresis)) {
				// Drag modes stay set so the next down continues dragging; other modes go idle.
				if (touchMode == MODE_ZOOM_RUBBERBAND || touchMode == MODE_ZOOM_SLIDE) {
				} else {
					touchMode = 0;
				}
				imageView.setImageMatrix(matrix);
				applyBounds(true);

				break;
			}

			touchMode = 0;

			// A tap within 250 ms of the last recorded tap counts as a double tap.
			if (System.currentTimeMillis() - lastTapTime < tapTimeout) {
				// we're close enough to a double tap to call it one

				// if zoomed, zoom out to 1. Otherwise, zoom in to 4, centered at doubletap point
				float currentScaleFactor;
				// Android matrix values: index 0 is the x scale, 2 the x translation, 5 the y
				// translation.
				float[] values = new float[9];
				matrix.getValues(values);
				currentScaleFactor = values[0];
				float oldTranslateX = values[2];
				float oldTranslateY = values[5];
				float newScaleFactor, newTranslateX, newTranslateY;

				if (currentScaleFactor == 1) {
					newScaleFactor = 4F;

					float focusX = event.getX();
					// Example: at scale 1, a tap at x=100 in a 400 px wide view gives 200 - 100*4
					// = -200, putting the tapped point at the center before clamping.
					newTranslateX = clampX(getWidth()/2 - (focusX / currentScaleFactor) * newScaleFactor, newScaleFactor);
					float focusY = event.getY();
					newTranslateY = clampY(getHeight()/2 - (focusY / currentScaleFactor) * newScaleFactor, newScaleFactor);
				} else {
					newScaleFactor = 1;
					newTranslateX = 0;
					newTranslateY = 0;
				}

				animateMatrix(currentScaleFactor, oldTranslateX, oldTranslateY, newScaleFactor, newTranslateX, newTranslateY);

				// Stops the back press scheduled by the first tap.
				singleTapTask.cancel();
			} else {
				// A first tap schedules a back press after 250 ms, run on the main thread only
				// while the activity is resumed.
				lastTapTime = System.currentTimeMillis();
				singleTapTask = new TimerTask() {
					public void run() {
						FlipboardManager.instance.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								FlipboardActivity activity = (FlipboardActivity) getContext();
								if (activity.resumed) {
									activity.handleBackPress();
								}
							}
						});
					}
				};
				FlipboardManager.instance.sharedTimer.schedule(singleTapTask, tapTimeout);
			}
			return true;

		case MotionEvent.ACTION_POINTER_DOWN:
			pinchStartDistance = pointerDistance(event);
			// Fingers within 10 px of each other are treated as a drag, not a pinch.
			if (pinchStartDistance > 10f) {
				savedMatrix.set(matrix);
				computeMidpoint(pinchStartMid, event);

				// also save these touch points
				touchStart.set(event.getX(), event.getY());
				touchDownTime = event.getEventTime();

				touchMode = MODE_ZOOM_UNBOUNDED;
			} else {
				touchMode = MODE_ZOOM_RUBBERBAND;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// An undecided touch becomes a drag after 200 ms or 50 px; before that, moves leave
			// the image in place.
			if (touchMode == MODE_PAN_OR_PAGETURN && (elapsedSinceTouchDown(event) >= holdThreshold || dragDistance(event) >= dragHysteresis)) {
				touchMode = MODE_ZOOM_RUBBERBAND;
			}

			if (touchMode == MODE_ZOOM_RUBBERBAND || touchMode == MODE_ZOOM_SLIDE) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX(0) - touchStart.x, event.getY(0) - touchStart.y);
			} else if (touchMode == MODE_ZOOM_UNBOUNDED) {
				// Pinch: shift by the midpoint movement, then scale about the current midpoint;
				// fingers starting 100 px apart and now 250 px apart give 2.5x on top of
				// savedMatrix.
				float newDist = pointerDistance(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					computeMidpoint(pinchCurrentMid, event);
					matrix.postTranslate(pinchCurrentMid.x - pinchStartMid.x, pinchCurrentMid.y - pinchStartMid.y);
					float scale = newDist / pinchStartDistance;
					matrix.postScale(scale, scale, pinchCurrentMid.x, pinchCurrentMid.y);
				}
			} else {
				break;
			}
			// Bounds apply immediately during moves, so the scale never drops below 1 or rises
			// above 5.
			applyBounds(false);
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one pinch finger turns the gesture into a drag anchored at the remaining
			// finger, starting from the current view.
			if (touchMode == MODE_ZOOM_UNBOUNDED) {
				touchMode = MODE_ZOOM_SLIDE;
				savedMatrix.set(matrix);

				int stillDownIndex;
				if (event.getActionIndex() == 0) {
					stillDownIndex = 1;
				} else {
					stillDownIndex = 0;
				}

				touchStart.set(event.getX(stillDownIndex), event.getY(stillDownIndex));
				touchDownTime = event.getEventTime();
			}

			break;
		}

		imageView.setImageMatrix(matrix);
		return true;
	}

	/**
	 * Treats MSCALE_X as the single scale because this class only builds the matrix from equal x/y
	 * scale plus translation. Example cap: scale 6, tx -1000, width 400 gives focusX 1200, content
	 * point 200, and new tx 200 - 200*5 = -800 before clamping.
	 */
	private void applyBounds(boolean animate) {
		float oldScaleFactor, oldTranslateX, oldTranslateY;
		float newScaleFactor, newTranslateX, newTranslateY;

		{
			// read scale and translation out of the matrix
			float[] values = new float[9];
			matrix.getValues(values);
			oldScaleFactor = values[Matrix.MSCALE_X];
			oldTranslateX = values[Matrix.MTRANS_X];
			oldTranslateY = values[Matrix.MTRANS_Y];
		}

		if (oldScaleFactor <= 1) {
			newScaleFactor = 1;
			newTranslateX = 0;
			newTranslateY = 0;
		} else if (oldScaleFactor > maxZoomFactor) {
			newScaleFactor = maxZoomFactor;
			float focusX = getWidth()/2 - oldTranslateX;
			newTranslateX = clampX(getWidth()/2 - (focusX / oldScaleFactor) * newScaleFactor, newScaleFactor);
			float focusY = getHeight()/2 - oldTranslateY;
			newTranslateY = clampY(getHeight()/2 - (focusY / oldScaleFactor) * newScaleFactor, newScaleFactor);
		} else {
			newScaleFactor = oldScaleFactor;
			newTranslateX = clampX(oldTranslateX, oldScaleFactor);
			newTranslateY = clampY(oldTranslateY, oldScaleFactor);
		}

		if (animate) {
			animateMatrix(oldScaleFactor, oldTranslateX, oldTranslateY, newScaleFactor, newTranslateX, newTranslateY);
		} else {
			// Scale is applied first, so the translation that follows is in screen pixels.
			matrix.reset();
			matrix.postScale(newScaleFactor, newScaleFactor);
			matrix.postTranslate(newTranslateX, newTranslateY);
			imageView.setImageMatrix(matrix);
		}
	}

	/**
	 * The two bounds are the translations that put the scaled image's left edge at the view's left
	 * and its right edge at the view's right; with a rect at 0 and 400 wide in a 400 px view at
	 * 2x, they are 0 and -400.
	 */
	private float clampX(float x, float scaleFactor) {
		RectF imageRect = getImageRect();

		float unusedLeft = (-imageRect.left) * scaleFactor;
		float right = getWidth() - (imageRect.left + imageRect.width()) * scaleFactor;
		return JavaUtil.clamp(x, unusedLeft, right);
	}

	private float clampY(float y, float scaleFactor) {
		RectF imageRect = getImageRect();

		float top = (-imageRect.top) * scaleFactor;
		float unusedBottom = getHeight() - (imageRect.top + imageRect.height()) * scaleFactor;
		return JavaUtil.clamp(y, top, unusedBottom);
	}

	/**
	 * Does nothing when the target equals the current state; otherwise it re-posts itself to the
	 * main thread, moving scale and translation along an accelerate-decelerate curve over 200 ms.
	 * dt is capped at 1 so the last frame lands exactly on the target.
	 */
	private void animateMatrix(final float oldScaleFactor, final float oldTranslateX, final float oldTranslateY,
	                           final float newScaleFactor, final float newTranslateX, final float newTranslateY) {
		if (newScaleFactor != oldScaleFactor || newTranslateX != oldTranslateX || newTranslateY != oldTranslateY) {
			final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
			FlipboardManager.instance.postToMainThread(new Runnable() {
				final float duration = 200;
				long startTime = System.currentTimeMillis();

				@Override
				public void run() {
					float dt = Math.min(1, (System.currentTimeMillis() - startTime) / duration);
					float transitionProgress = interpolator.getInterpolation(dt);
					float transitionScale = (newScaleFactor - oldScaleFactor) * transitionProgress;
					float transitionTranslateX = transitionProgress * (newTranslateX - oldTranslateX);
					float transitionTranslateY = transitionProgress * (newTranslateY - oldTranslateY);

					matrix.reset();
					matrix.postScale(oldScaleFactor + transitionScale, oldScaleFactor + transitionScale);
					matrix.postTranslate(oldTranslateX + transitionTranslateX, oldTranslateY + transitionTranslateY);
					imageView.setImageMatrix(matrix);

					if (dt < 1) {
						FlipboardManager.instance.postToMainThread(this);
					}
				}
			});
		}

	}

	/**
	 * Needs two pointers; it is only called in the pinch paths.
	 */
	private static float pointerDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private static void computeMidpoint(PointF point, MotionEvent event) {
		point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
	}

	private float dragDistance(MotionEvent event) {
		float x = event.getX(0) - touchStart.x;
		float y = event.getY(0) - touchStart.y;
		return FloatMath.sqrt(x * x + y * y);
	}

	private long elapsedSinceTouchDown(MotionEvent event) {
		return event.getEventTime() - touchDownTime;
	}

	/**
	 * singleTapTask is the pending back press; lastTapTime is wall-clock milliseconds, compared
	 * with System.currentTimeMillis.
	 */
	TimerTask singleTapTask;
	long lastTapTime;
	/**
	 * Used both as the double-tap window and as the single-tap delay, in milliseconds.
	 */
	static final long tapTimeout = 250;
	String imageUrl, title;
	private static final int MODE_ZOOM_UNBOUNDED = 3, MODE_ZOOM_SLIDE = 4, MODE_ZOOM_RUBBERBAND = 2, MODE_PAN_OR_PAGETURN = 1;
	/**
	 * dragHysteresis is in pixels; maxZoomFactor caps the scale in applyBounds.
	 */
	private static final float dragHysteresis = 50, maxZoomFactor = 5;
}
