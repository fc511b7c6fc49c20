/*
 * Turns finger drags and programmatic page requests into page-flip animations that an OpenGL
 * renderer draws on a translucent GLSurfaceView layered over the window. handleTouch waits until a
 * drag along the flip axis passes the touch slop, then startFlipWithPage sets up the page being
 * turned and clears touchEnabled. After that, onTouchEvent sends each event to dispatchTouch,
 * which turns the finger position into a page angle and, on release, hands the page to
 * SinglePage.startFlip. flipToPage, flipNext and flipPrevious take the same path through
 * startAutoFlip, one page per step. Renderer state is shared with the GL side under renderer.lock,
 * and runningFlips counts the pages that are animating. Subclasses supply the page count, the
 * views, the bitmaps and the completion hooks.
 */
package flipboard.gui.flipping;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Region;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.gui.ContainerView;
import flipboard.service.FlipboardManager;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageEvent;
import flipboard.util.Format;
import flipboard.util.HappyUser;
import flipboard.util.JavaUtil;
import flipboard.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Listens for preference changes while attached so that a change of flip orientation is applied to
 * pages that already exist.
 */
public abstract class FlipTransitionBase extends ContainerView implements
	SharedPreferences.OnSharedPreferenceChangeListener {

	public static final Log log = Log.getLogger("flipper");

	/**
	 * Length in milliseconds of each automatic flip: 550 when portrait flipping is allowed,
	 * otherwise 350. It is fixed at construction.
	 */
	private final int animationDuration;

	public enum Direction { NEXT, PREVIOUS }

	public int width;
	public int height;
	public final int touchSlop;
	public OpenGLTransitionRenderer renderer;
	/**
	 * Stays true while no flip is running. startFlipWithPage clears it, so onTouchEvent then
	 * routes events to dispatchTouch instead of handleTouch, and enableTouch restores it.
	 */
	protected boolean touchEnabled = true;
	protected boolean paused;
	protected long lastEventTime;
	protected long lastResumeTime;
	/**
	 * Copied into each page's cachedIndex when a flip starts.
	 */
	protected int pageState;
	public boolean flipToRefresh = true;

	/**
	 * Current page index.
	 */
	public int currentIndex;

	/**
	 * Index we start with.
	 */
	public int initialIndex;

	/**
	 * Counts pages marked animated. It is incremented only the first time a page is marked and
	 * decremented on the main thread in onPageFlipped.
	 */
	protected AtomicInteger runningFlips = new AtomicInteger();
	public Log flashLog = Log.getLogger("flashing");
	/**
	 * Set when a gesture drifts along the cross axis. Every later event of that gesture is refused
	 * until the next ACTION_DOWN.
	 */
	protected boolean flipCancelled;
	protected GLSurfaceView glSurfaceView;

	/**
	 * Together these split the finger's starting offset from the centre (see startFlipWithPage).
	 * dispatchTouch uses them to map the finger position to an angle.
	 */
	public float dragOffset;
	public float dragRemainder;
	protected long flipStartTime;

	public int pendingCount;
	protected Direction direction;
	protected float touchStartY;
	protected float touchStartX;
	public boolean verticalOrientation;
	/**
	 * Page angle in radians. A NEXT flip starts at 3.1415927 and a PREVIOUS flip starts at 0.
	 */
	protected float angle;
	protected float previousAngle;
	/**
	 * Step added to angle on each move, smoothed against earlier steps.
	 */
	protected float angularVelocity;
	/**
	 * True when the flip tries to go past the last page (NEXT) or before the first page
	 * (PREVIOUS).
	 */
	protected boolean atEnd;

	public FlipTransitionBase(Context context) {
		super(context);
		FlipUtil.clearRunningAnimations();

		// The surface reports itself as non-opaque so the translucent GL pages composite over the
		// views. Each requestRender also asks the renderer for a frame.
		glSurfaceView = new GLSurfaceView(context) {
			@Override
			public boolean isOpaque() {
				return false;
			}

			@Override
			public void requestRender() {
				super.requestRender();
				if (renderer != null) {
					renderer.requestFrame();
				}
			}
		};
		addView(glSurfaceView);
		// Asks for 8 bits per RGBA channel, a 16-bit depth buffer and no stencil. Together with
		// the translucent format and on-top ordering, this lets flipping pages draw over the
		// window.
		glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		glSurfaceView.setZOrderOnTop(true);

		renderer = new OpenGLTransitionRenderer(this);
		glSurfaceView.setRenderer(renderer);
		renderer.desiredTextureCount = getDesiredNumberOfTextures();
		// Frames are drawn only after requestRender, which is why every flip start ends with a
		// requestRender call.
		glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		currentIndex = 0;
		initialIndex = 1;

		if (FlipboardApplication.instance.isPortraitFlipAllowed()) {
			animationDuration = 550;
		} else {
			animationDuration = 350;
		}

		// The context must be a FlipboardActivity, or this cast throws. The activity keeps one
		// transition, and the previous one is paused before this one replaces it.
		FlipboardActivity activity = (FlipboardActivity) context;
		if (activity.flipTransition != null) {
			activity.flipTransition.onPause();
		}
		activity.flipTransition = this;
	}

	@Override
	public boolean gatherTransparentRegion(Region region) {
		return true;
	}

	/**
	 * @return currently selected view index.
	 */
	public int getCurrentViewIndex() {
		return currentIndex;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting lets the container take the gesture away from its children as soon as
		// handleTouch starts a flip.
		return handleTouch(ev);
	}

	public int getDesiredNumberOfTextures() {
		return 4;
	}

	public boolean isFlipAllowed() {
		return true;
	}

	/**
	 * Returns true only when a move passes the touch slop and a flip starts. Every other path
	 * returns false, so the children keep the events.
	 */
	private boolean handleTouch(MotionEvent event) {
		// Remembered for the flip start timing metric.
		lastEventTime = SystemClock.elapsedRealtime();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			flipCancelled = false;
		}
		if (flipCancelled) {
			return false;
		}
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		// Without a page or an initialized screenshot creator there is nothing to draw.
		// updateSurfaceSize creates the screenshot creator during layout.
		if (renderer.getPage(currentIndex) == null || ViewScreenshotCreator.instance == null) {
			// Nothing to flip yet
			return false;
		}
		// Multi-touch gestures never start a flip.
		if (event.getPointerCount() > 1) {
			return false;
		}
		switch (action) {
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_DOWN:
			touchStartY = event.getY();
			touchStartX = event.getX();
			lastTouchOffset = getTouchOffset(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isFlipAllowed() && runningFlips.get() > 0) {
				return false;
			}
			float delta;
			float crossDelta;
			// Delta is positive when the finger moves up (vertical) or left (horizontal), which
			// flips to the next page.
			if (verticalOrientation) {
				delta = touchStartY - event.getY();
				crossDelta = touchStartX - event.getX();
			} else {
				delta = touchStartX - event.getX();
				crossDelta = touchStartY - event.getY();
			}
			// Cancel when the gesture moves mostly along the other axis
			float absCrossDelta = Math.abs(crossDelta);
			// Example with touchSlop 8, giving a cancel distance of 24: a move of 30 px across and
			// 10 px along cancels the gesture. A move of 20 px across does not, because it stays
			// under 24.
			if (absCrossDelta > getCancelDistance() && absCrossDelta > Math.abs(delta)) {
				flipCancelled = true;
				return false;
			}
			if (delta > touchSlop) {
				getNextView();
				// The triggering move is also fed to dispatchTouch so the page follows the finger
				// at once. Returning true makes the intercept take over the gesture.
				SinglePage nextPage = startFlip(Direction.NEXT, event.getX(), event.getY());
				if (nextPage != null) {
					dispatchTouch(event);
				}
				return true;
			} else if (delta < -touchSlop) {
				getPreviousView();
				SinglePage previousPage = startFlip(Direction.PREVIOUS, event.getX(), event.getY());
				if (previousPage != null) {
					dispatchTouch(event);
				}
				return true;
			}
			// Keeps lastTouchOffset current, so dispatchTouch only reacts to real movement after
			// the flip starts.
			lastTouchOffset = getTouchOffset(event);
			break;
		}
		return false;
	}

	public int getCancelDistance() {
		return touchSlop * 3;
	}

	protected final SinglePage startFlip(Direction direction, float touchX, float touchY) {
		return startFlipWithPage(direction, touchX, touchY, false);
	}

	/**
	 * For NEXT the turned page is currentIndex, and for PREVIOUS it is currentIndex - 1. Returns
	 * that page, or null when the renderer has none.
	 */
	protected SinglePage startFlipWithPage(Direction direction, float touchX, float touchY, boolean swappingPages) {
		FlipUtil.notifyFlipStarted(this);
		HappyUser.incrementFlipCount();

		int oldIndex = -1;
		int newIndex = -1;
		switch (direction) {
		case NEXT:
			oldIndex = currentIndex;
			newIndex = currentIndex + 1;
			atEnd = (currentIndex == getNumberOfPages() - 1);
			previousAngle = 3.1415927f;
			angle = 3.1415927f;
			angularVelocity = 0;
			break;
		case PREVIOUS:
			oldIndex = currentIndex - 1;
			newIndex = currentIndex;
			atEnd = (currentIndex == 0);
			previousAngle = 0;
			angle = 0;
			angularVelocity = 0;
			break;
		}

		if (atEnd) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}

		SinglePage sp;
		// Automatic flips pass swappingPages true and reuse the renderer's page without loading
		// bitmaps.
		if (!swappingPages) {
			sp = preparePage(oldIndex);
			preparePage(newIndex);
		} else {
			sp = renderer.getPage(oldIndex);
		}

		// Returning here leaves touchEnabled and flipInProgress untouched, so touch handling
		// continues as before.
		if (sp == null) {
			return null;
		}

		renderer.flipInProgress = true;
		int oldPageState = pageState;
		touchEnabled = false;

		// flipDistance is half the view along the flip axis, using integer division. In horizontal
		// mode X is copied into touchY so the code below works on a single coordinate.
		float flipDistance;
		if (verticalOrientation) {
			flipDistance = height / 2;
		} else {
			flipDistance = width / 2;
			touchY = touchX;
		}
		// Example with width 1000, so flipDistance is 500. touchX 900 gives offset 400, dragOffset
		// 400 and remainder 0. touchX 600 gives offset 100, dragOffset 250 and remainder -150.
		// Automatic flips pass 0, which gives offset -500, dragOffset -500 and remainder 0.
		float flippingOffset = JavaUtil.clamp(touchY - flipDistance, -flipDistance, flipDistance);

		if (flippingOffset >= 0.0f) {
			dragOffset = Math.max(flippingOffset, flipDistance / 2.0f);
		} else {
			dragOffset = Math.min(flippingOffset, flipDistance / -2.0f);
		}
		dragRemainder = flippingOffset - dragOffset;

		this.direction = direction;
		flipStartTime = System.currentTimeMillis();

		// A page is counted only once, so runningFlips matches the number of animated pages even
		// when a page is restarted.
		if (!sp.animated) {
			runningFlips.incrementAndGet();
			sp.animated = true;
		}
		sp.redrawPending = true;
		sp.drawCount = 0;
		sp.cachedIndex = oldPageState;
		sp.visible = false;
		sp.setAngle(angle);

		// Measures the time from the last touch event to the start of the flip.
		if (FlipboardManager.instance.getSettings().LogStartFlipTime) {
			FlipboardUsageManager.submitPerformanceMetricDelay(
					UsageEvent.EventAction.timing, Format.format("start_flip_%s_time", direction.name().toLowerCase()),
					SystemClock.elapsedRealtime() - lastEventTime);
		}
		return sp;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Before a flip, or after a cancel, events go to handleTouch. During a touch flip they
		// drive dispatchTouch. Only a cancelled gesture returns false, which stops further events
		// for it.
		if (flipCancelled || touchEnabled) {
			if (!handleTouch(event)) {
				if (flipCancelled) {
					return false;
				}
			}
		}
		else {
			dispatchTouch(event);
		}
		return true;
	}

	private float lastTouchOffset;

	private void dispatchTouch(MotionEvent event) {

		// The page is read under the renderer lock because the GL side shares the renderer's
		// pages.
		renderer.lock("onTouchEvent");
		SinglePage sp;
		try {
			if (direction == Direction.NEXT) {
				sp = renderer.getPage(currentIndex);
			} else {
				sp = renderer.getPage(currentIndex - 1);
			}
		} finally {
			renderer.unlock();
		}

		if (sp == null) {
			log.warn("No valid page in onTouchEvent, this is probably a bug.");
			return;
		}

		// Only down, move and up update the angle. Other actions leave cumAngle at 0 and skip the
		// angle step.
		float cumAngle = 0;
		boolean unchanged = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_MOVE == event.getAction()
			|| MotionEvent.ACTION_UP == event.getAction()) {
			sp.redrawPending = true;
			float touchOffset = getTouchOffset(event);
			// An unchanged finger offset skips the angle step, so a repeated position does not
			// feed a false zero delta into the velocity.
			if (lastTouchOffset == touchOffset) {
				unchanged = true;
			} else {
				lastTouchOffset = touchOffset;
				float xOffet = dragOffset - touchOffset + dragRemainder;

				if (direction == Direction.NEXT) {
					xOffet -= Math.abs(dragOffset);
				} else {
					xOffet += Math.abs(dragOffset);
				}

				// Example for NEXT with dragOffset 400 and remainder 0. Finger at 400 gives xOffet
				// -400, k -1 and an angle of about 3.14 (flat, matching the start). Finger at 0
				// gives k 0 and an angle of about 1.57. Finger at -400 gives k 1 and an angle of
				// 0.
				float k = JavaUtil.clamp(xOffet / Math.abs(dragOffset), -1.0f, +1.0f);
				cumAngle = (float)Math.acos(k); // radians
			}
		}

		if (!unchanged && (MotionEvent.ACTION_MOVE == event.getAction() || MotionEvent.ACTION_UP == event.getAction())) {
			float delta = cumAngle - previousAngle;
			// New velocity is the latest delta plus a tenth of the old velocity. For example, a
			// delta of -0.2 with an old velocity of -0.1 gives -0.21.
			angularVelocity = delta + angularVelocity / 10f;

			// Past either end, the step is damped by a denominator that changes with the angle.
			// For PREVIOUS it is 1 at angle 0 and 2.1 at angle 1. For NEXT it is about 1.31 at the
			// start angle of 3.1415927.
			if (atEnd) {
				float denominator;
				if (direction == Direction.PREVIOUS) {
					denominator = 1.0f + (angle * 1.1f);
				} else {
					denominator = (float) (4.455751918948772 - angle);
				}
				angularVelocity /= denominator;
			}
			angle += angularVelocity;

			// Limits how far an end page can be dragged from its resting angle.
			if (atEnd) {
				if (direction == Direction.NEXT) {
					angle = (float)Math.max(angle, 1.7453292519943295);
				} else {
					angle = (float)Math.min(angle, 1.427996660722633);
				}
			}
			sp.setAngle(angle);
			previousAngle = cumAngle;
		}
		// On release past an end, the velocity is forced back toward the resting side. A release
		// beyond the threshold fires load-more (NEXT, while the end bookend page is active) or
		// refresh (PREVIOUS, when flipToRefresh is set).
		if (flipCancelled || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (atEnd) {
				if (direction == Direction.NEXT) {
					angularVelocity = 0.1f;
					if (renderer.endBookEndPage.active && angle < TextPageLoadMore.loadMoreThreshold) {
						onLoadMoreTriggered();
					}
				}
				else {
					angularVelocity = -0.1f;
					if (flipToRefresh && angle > TextPageRefresh.refreshThreshold) {
						onRefreshTriggered();
					}
				}
			}
			// A zero velocity at release gets a small push in the flip direction so the animation
			// still moves.
			if (angularVelocity == 0 && !atEnd) {
				if (direction == Direction.NEXT) {
					angularVelocity = -0.006f;
				} else {
					angularVelocity = 0.006f;
				}
			}

			sp.startFlip(direction, true, angularVelocity,
					FlipboardApplication.instance.isPortraitFlipAllowed() ? 375 : 300, true);
			sp.redrawPending = false;
			glSurfaceView.requestRender();
		}
	}

	/**
	 * Returns the signed distance of the finger from the centre along the flip axis. For example,
	 * width 1000 and x 200 give -300.
	 */
	private float getTouchOffset(MotionEvent event) {
		float origin, pos;
		if (verticalOrientation) {
			origin = height / 2;
			pos = event.getY();
		} else {
			origin = width / 2;
			pos = event.getX();
		}
		float offset = pos - origin;
		return offset;
	}

	/**
	 * Requires an in-range index and an empty page, so preparePage loads a bitmap only into pages
	 * without one.
	 */
	protected boolean isPageFlippable(SinglePage page, int index) {
		return index >= 0 && index < getNumberOfPages() && page.empty;
	}

	public abstract int getNumberOfPages();

	public void flipToPage(final int newIndex, final boolean animate) {
		if (renderer == null) {
			return;
		}
		// speedUpAt depends on animationDuration and SinglePage.timeScale.
		int speedUpAt = (int) ((1000 - animationDuration) * 1f / animationDuration / SinglePage.timeScale);
		final int dist = Math.abs(newIndex - currentIndex);
		int swaps = 0;
		for (int i = 0; i < dist; i++) {
			// Pages are swapped during the first speedUpAt steps and the last two steps, but never
			// once swaps has reached 3. swaps counts empty pages met at currentIndex.
			boolean swappingPages = (i < speedUpAt || i >= dist - 2) && swaps < 3;
			SinglePage page = renderer.getPage(currentIndex);
			if (page != null && page.empty) {
				swaps++;
			}
			// currentIndex is advanced here only for non-animated flips.
			if (currentIndex > newIndex) {
				startAutoFlip(Direction.PREVIOUS, swappingPages, animate);
				if (!animate) {
					currentIndex--;
				}
			} else {
				startAutoFlip(Direction.NEXT, swappingPages, animate);
				if (!animate) {
					currentIndex++;
				}
			}
		}
	}

	public void releaseFlip() {
		FlipUtil.notifyFlipsIdle(this);
	}

	public abstract View getCurrentView();

	public abstract FlippingBitmap loadBitmap(int cachedIndex);

	/**
	 * The count is lowered on the main thread. The last flip to finish calls releaseFlip. Pages
	 * started by startAutoFlip have directionChanged set, so flipInProgress stays set for them.
	 */
	public final void onPageFlipped(final SinglePage sp) {
		FlipboardManager.instance.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (runningFlips.decrementAndGet() == 0) {
					releaseFlip();
				}
			}
		});
		if (!sp.directionChanged) {
			renderer.flipInProgress = false;
		}

		checkFlipComplete();
	}

	public final void checkFlipComplete() {
		long now = System.currentTimeMillis();
		// Completion is suppressed within 350 ms of onResume. onResume posts a check after that
		// window to cover it.
		if (now >= (lastResumeTime + 350)) {
			FlipboardManager.instance.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					onFlipComplete();
				}
			});
		}
	}

	public abstract void onFlipComplete();

	/**
	 * change the visible view to the first page
	 */
	public final void flipToFirstPage() {
		// Acts only when a previous view exists, and then jumps to page 0 without animation.
		View prev = getPreviousView();
		if (prev != null) {
			@SuppressWarnings("unused")
			SinglePage page = preparePage(0);
			flipToPage(0, false);
		}
	}

	/**
	 * change the visible view to the last element
	 */

	public final int flipToLastPage() {
		// Returns the last index when a next view exists, otherwise the unchanged currentIndex.
		int index = currentIndex;
		View next = getNextView();
		if (next != null) {
			index = getNumberOfPages() - 1;
			@SuppressWarnings("unused")
			SinglePage page = preparePage(index);
			flipToPage(index, false);
		}
		return index;
	}

	public abstract void onFlipBegin(Direction direction);

	public abstract void onFlipEnd(Direction direction);

	/**
	 * Returns the page even when no bitmap was loaded. The result is null when the renderer has no
	 * page at that index.
	 */
	private SinglePage preparePage(int index) {
		SinglePage page = renderer.getPage(index);
		if (page != null) {
			if (!page.isText && isPageFlippable(page, index)) {
				FlippingBitmap fb = loadBitmap(index);
				if (fb != null) {
					page.setBitmap(fb);
					onPageBitmapLoaded(index);
				}
			}
		}
		return page;
	}

	protected void onPageBitmapLoaded(int index) { }

	protected abstract View getNextView();

	public final void flipNext() {
		View next = getNextView();
		// A new flip is allowed when idle, or chained onto running flips going the same way.
		// Otherwise haptic feedback signals the refusal.
		if ((runningFlips.get() == 0 || direction == Direction.NEXT) && next != null) {
			preparePage(currentIndex);
			preparePage(currentIndex + 1);
			flipToPage(currentIndex + 1, true);
		} else {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
	}

	protected abstract View getPreviousView();

	public final void flipPrevious() {
		View prev = getPreviousView();
		if ((runningFlips.get() == 0 || direction == Direction.PREVIOUS) && prev != null) {
			preparePage(currentIndex);
			preparePage(currentIndex - 1);
			flipToPage(currentIndex - 1, true);
		} else {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
	}

	/**
	 * Holds the renderer lock from the flip setup until just before the render request, and
	 * releases it in both branches.
	 */
	private void startAutoFlip(Direction direction, boolean noBitmaps, boolean animate) {
		renderer.lock("startAutoFlip");
		SinglePage sp = startFlipWithPage(direction, 0, 0, true);
		if (sp == null) {
			log.warn("Cancelling auto flip, startFlip returned null. Did we auto-flip when a flip was being touched?");
			renderer.unlock();
		} else {
			sp.redrawPending = false;
			if (direction == Direction.NEXT) {
				angularVelocity = -0.006f;
				sp.setAngle(3.1414928f);
			} else {
				angularVelocity = 0.006f;
				sp.setAngle(0);
			}
			flipStartTime = System.currentTimeMillis();
			sp.startFlip(direction, animate, angularVelocity, animationDuration, noBitmaps);
			sp.directionChanged = true;
			renderer.unlock();
			glSurfaceView.requestRender();
		}
	}

	/**
	 * The only place in this class that turns touch back on.
	 */
	public final void enableTouch() {
		touchEnabled = true;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration is paired with the removal in onDetachedFromWindow. Orientation is re-read
		// on each attach.
		FlipboardManager.instance.preferences.registerOnSharedPreferenceChangeListener(this);
		verticalOrientation = FlipboardApplication.instance.isPortraitFlipAllowed();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		FlipboardManager.instance.preferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("pref_key_flip_orientation")) {
			verticalOrientation = FlipboardApplication.instance.isPortraitFlipAllowed();
			updatePageOrientation();
		}
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// width and height change only when the bounds change, but the surface size is checked on
		// every layout.
		if (changed) {
			int contentWidth = r - l;
			int contentHeight = b - t;
			glSurfaceView.layout(0, 0, contentWidth, contentHeight);
			FlipboardApplication.instance.isPortraitFlipAllowed();
			updatePageOrientation();
			width = contentWidth;
			height = contentHeight;
		}
		updateSurfaceSize();
	}

	/**
	 * The first call initializes the shared screenshot creator. Any size change is flagged to the
	 * renderer under its lock.
	 */
	protected void updateSurfaceSize() {
		boolean sizeChanged;
		if (ViewScreenshotCreator.instance != null) {
			sizeChanged = ViewScreenshotCreator.instance.updateSize(width, height);
		}
		else {
			ViewScreenshotCreator.initialize(width, height);
			sizeChanged = true;
		}
		if (sizeChanged) {
			renderer.lock("setSizeChanged");
			try {
				renderer.sizeChanged = true;
			} finally {
				renderer.unlock();
			}
		}
	}

	private void updatePageOrientation() {
		if (renderer.fingerPages.size() > 0) {
			// Indices -1 and fingerPages.size() are the slots that logState reports as the start
			// and end bookend pages.
			for (int index = -1; index <= renderer.fingerPages.size(); index++) {
				renderer.getPage(index).flipHorizontally = verticalOrientation;
			}
		}
	}

	// Called when a flip on the first page is released past the refresh threshold
	public void onRefreshTriggered() {
		// subclasses may override this hook
	}

	// Called when a flip on the last page is released past the load-more threshold
	protected void onLoadMoreTriggered() {
		// subclasses may override this hook
	}

	public OpenGLTransitionRenderer getRenderer() {
		return renderer;
	}

	public int getRunningFlips() {
		return runningFlips.get();
	}

	/**
	 * True when more than three pages are animating.
	 */
	protected final boolean hasManyFlips() {
		return runningFlips.get() > 3;
	}

	public void logState() {
		// Page -1 is reported as the start bookend and index fingerPages.size() as the end
		// bookend.
		logPage(-1, renderer.startBookEndPage);
		new StringBuilder("Renderer noBitmaps: ").append(renderer.noBitmaps);
		for (int i = 0; i < getNumberOfPages(); i++) {
			logPage(i, renderer.getPage(i));
		}
		logPage(renderer.fingerPages.size(), renderer.endBookEndPage);
	}

	private static void logPage(int uiIndex, SinglePage page) {
		SinglePage prev = page.getPreviousPage();
		SinglePage next = page.getNextPage();
		Object[] values = {uiIndex, page.index, page.getAngle(), page.animated, page.redrawPending, page.isText, page.empty, page.textureIds[0],
			prev != null ? Integer.valueOf(prev.index) : "none",
			next != null ? Integer.valueOf(next.index) : "none",
			page.getWidth(), page.getHeight()};
	}

	public void setShouldHaveFlipToRefresh(boolean flipToRefresh) {
		this.flipToRefresh = flipToRefresh;
	}

	public long getLastFlipTime() {
		return flipStartTime;
	}

	/**
	 * Marks every page empty so preparePage reloads its bitmap.
	 */
	public void onResume() {
		paused = false;
		lastResumeTime = System.currentTimeMillis();
		if (width > 0 && height > 0) {
			updateSurfaceSize();
		}
		glSurfaceView.onResume();
		renderer.lock("onResume");
		renderer.noBitmaps = false;
		try {
			for (int i = 0; i < renderer.fingerPages.size(); i++) {
				SinglePage sp = renderer.getPage(i);
				sp.empty = true;
			}
		} finally {
			renderer.unlock();
		}

		FlipboardManager.instance.postDelayedOnHandler(350, new Runnable() {
			@Override
			public void run() {
				checkFlipComplete();
			}
		});
	}

	public final boolean isPaused() {
		return paused;
	}

	public void onPause() {
		paused = true;
		// The GL thread is paused first. Then, under the lock, the flip flag and the redraw flags
		// of all pages and both bookends are cleared.
		glSurfaceView.onPause();
		renderer.lock("onPause");
		try {
			renderer.flipInProgress = false;
			renderer.pause();

			if (renderer.fingerPages.size() > 0) {
				for (int i = -1; i <= renderer.fingerPages.size(); i++) {
					SinglePage page = renderer.getPage(i);
					page.redrawPending = false;
				}
			}
		} finally {
			renderer.unlock();
		}
	}

	/**
	 * Pauses only the GL surface. Unlike onPause, it leaves the paused flag and the renderer state
	 * as they are.
	 */
	public final void pauseRendering() {
		glSurfaceView.onPause();
	}
}
