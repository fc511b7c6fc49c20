/*
 * Shows an image growing out of its on-screen source rectangle into a fitted, centred view over a
 * fading black backdrop, and animates it back again. The constructor places the image, hidden,
 * over the source rectangle and computes the scale that fits it to the parent. open() and close()
 * then animate the view's properties between those two states through startAnimation. Every touch
 * is intercepted here and passed to a composite of scale, pan, dismiss and tap listeners, but only
 * while shown is true and animating is false. The static helpers panImageDamped,
 * settleImageInBounds and clearAnimating act on whichever container is passed to them.
 */
package flipboard.activities;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import flipboard.gui.CompositeTouchHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * View that animates a popup image view and handles its touch events.
 */
@SuppressLint("ViewConstructor")
class ImagePopupActivity$PopupViewContainer extends FrameLayout {
    /**
     * Duration in milliseconds shared by every animation started through startAnimation.
     */
    private static final long ANIMATION_DURATION = 500;
    final View backgroundView;
    final View imageView;
    final View parentView;
    final Rect sourceRect;
    final float aspectRatio;
    /**
     * Five times the system touch slop in pixels; for example, a slop of 16 px gives 80 px.
     */
    final float dismissDistance;

    final private View.OnTouchListener touchHandler;

    private final Paint backgroundPaint;

    /**
     * Translation that moves the centred image back over the source rectangle; close() animates to
     * it.
     */
    private final int offsetX;
    private final int offsetY;
    /**
     * Scale at which the source-sized image fills the parent along its limiting side; open()
     * animates to it.
     */
    float fitScale;

    ImagePopupActivity$PopupViewContainer$OnStateChangedListener stateListener;
    /**
     * Read by onDraw and onTouchEvent; touches are handled only while this is true.
     */
    boolean shown;
    boolean animating; // When animations are running.
    /**
     * Rotation in degrees that open() animates the image to; the constructor sets it to 0.
     */
    int rotation;
    List<Integer> activePointers = new ArrayList<Integer>();
    private final OrientationEventListener orientationListener;

    // Moves the image, damping the movement beyond the edges it may be panned to
    static void panImageDamped(ImagePopupActivity$PopupViewContainer container, float translationX, float translationY) {
        // The allowed range on each axis is half of how far the scaled image exceeds the
        // container, or zero when it does not exceed it; past that range only a fifth of the extra
        // movement is applied. Example: a width of 200 at scale 5 is 1000 px in an 800 px
        // container, so maxX is 100 and a requested 150 becomes 100 + 50 / 5 = 110.
        float maxX = Math.max(0.0F, (container.imageView.getWidth() * container.imageView.getScaleX() - container.getWidth()) / 2.0F);
        float minX = -maxX;
        float maxY = Math.max(0.0F, (container.imageView.getHeight() * container.imageView.getScaleY() - container.getHeight()) / 2.0F);
        float minY = -maxY;
        if (translationX > maxX) {
            translationX = maxX + (translationX - maxX) / 5.0F;
        } else if (translationX < minX) {
            translationX = minX - (minX - translationX) / 5.0F;
        }
        if (translationY > maxY) {
            translationY = maxY + (translationY - maxY) / 5.0F;
        } else if (translationY < minY) {
            translationY = minY - (minY - translationY) / 5.0F;
        }
        container.imageView.setTranslationX(translationX);
        container.imageView.setTranslationY(translationY);
    }

    /**
     * Resets the flag so touches reach the handler again; the result is always false.
     */
    static boolean clearAnimating(ImagePopupActivity$PopupViewContainer container) {
        container.animating = false;
        return false;
    }

    // Animates the image back inside the edges it may be panned to
    static void settleImageInBounds(ImagePopupActivity$PopupViewContainer container) {
        // Same bounds as panImageDamped. An axis already inside its range is left alone, and an
        // axis outside it is animated to the nearest bound.
        float maxX = Math.max(0.0F, (container.imageView.getWidth() * container.imageView.getScaleX() - container.getWidth()) / 2.0F);
        float minX = -maxX;
        float maxY = Math.max(0.0F, (container.imageView.getHeight() * container.imageView.getScaleY() - container.getHeight()) / 2.0F);
        float minY = -maxY;
        if (container.imageView.getTranslationX() > maxX) {
            startAnimation(ObjectAnimator.ofFloat(container.imageView, View.TRANSLATION_X, maxX));
        } else if (container.imageView.getTranslationX() < minX) {
            startAnimation(ObjectAnimator.ofFloat(container.imageView, View.TRANSLATION_X, minX));
        }
        if (container.imageView.getTranslationY() > maxY) {
            startAnimation(ObjectAnimator.ofFloat(container.imageView, View.TRANSLATION_Y, maxY));
        } else if (container.imageView.getTranslationY() < minY) {
            startAnimation(ObjectAnimator.ofFloat(container.imageView, View.TRANSLATION_Y, minY));
        }
    }

    /**
     * The parent must already be laid out, since its width and height are used to place and scale
     * the image, and view becomes a child of this container.
     */
    public ImagePopupActivity$PopupViewContainer(ViewGroup parent, View view, Rect source, int backgroundColor, int startRotation) {
        super(view.getContext());
        parentView = parent;
        imageView = view;
        sourceRect = source;

        backgroundView = new View(getContext());
        backgroundView.setBackgroundColor(Color.BLACK);
        backgroundView.setAlpha(0f);
        // Added before the image so that it is drawn beneath it.
        this.addView(backgroundView);

        // The image starts at the source rectangle's size, centred in this container.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(source.width(), source.height());
        params.gravity = Gravity.CENTER;
        this.addView(view, params);

        int centerX = parent.getWidth()/2;
        int centerY = parent.getHeight()/2;
        // Offset from the centred position to the source rectangle. Example: a parent width of
        // 1000 and a source with left 100 and width 200 give 100 - (500 - 100) = -300.
        float cx = source.left - (centerX - source.width()/2);
        float cy = source.top - (centerY - source.height()/2);
        offsetX = (int) cx;
        offsetY = (int) cy;
        view.setTranslationX(cx);
        view.setTranslationY(cy);
        view.setVisibility(View.INVISIBLE);

        aspectRatio = (float) source.height()/source.width();
        // Fits by width when the image scaled to the parent's width is shorter than the parent,
        // otherwise by height. Example: a 200x100 source in a 1000x2000 parent gives aspectRatio
        // 0.5; since 500 < 2000, fitScale is 1000 / 200 = 5.
        if (aspectRatio * parent.getWidth() < parent.getHeight()) {
            fitScale = (float) parent.getWidth()/source.width();
        } else {
            fitScale = (float) parent.getHeight()/source.height();
        }

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        // A FrameLayout skips onDraw by default; this call makes onDraw run so the background
        // rectangle is drawn.
        setWillNotDraw(false);
        dismissDistance = (float) ViewConfiguration.get(getContext()).getScaledTouchSlop() * 5;
        touchHandler = new CompositeTouchHandler(
                new ImagePopupActivity$PopupViewContainer$ScaleTouchListener(this),
                new ImagePopupActivity$PopupViewContainer$PanTouchListener(this), new ImagePopupActivity$PopupViewContainer$DismissTouchListener(this),
                new ImagePopupActivity$PopupViewContainer$TapTouchListener(this));
        rotation = 0;
        // The listener receives startRotation; open() enables it and close() disables it.
        orientationListener = new ImagePopupActivityPopupViewContainerOrientationListener(this, getContext(), startRotation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // When animating or when shown, draw a background
        if (shown || animating) {
            // Fills the source rectangle with the background colour passed to the constructor.
            canvas.drawRect(sourceRect, backgroundPaint);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void open() {
        // State 2 is reported before any animation starts; close() reports 3.
        stateListener.onStateChanged(this, 2);
        imageView.setVisibility(View.VISIBLE);

        // Run animations on view properties
        float elevationPx = 33.f * getResources().getDisplayMetrics().density;
        // Keeps onTouchEvent from handling touches while the animations run.
        animating = true;
        startAnimation(ObjectAnimator.ofFloat(backgroundView, View.ALPHA, 1f));
        // TRANSLATION_Z exists only from Lollipop on, so older versions skip the elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startAnimation(ObjectAnimator.ofFloat(imageView, View.TRANSLATION_Z, elevationPx));
        }
        startAnimation(ObjectAnimator.ofFloat(imageView, View.ROTATION, rotation));
        // Zero translation moves the image from the source rectangle to the centre.
        startAnimation(ObjectAnimator.ofFloat(imageView, View.TRANSLATION_X, 0f));
        startAnimation(ObjectAnimator.ofFloat(imageView, View.TRANSLATION_Y, 0f));
        startAnimation(ObjectAnimator.ofFloat(imageView, View.SCALE_X, fitScale));
        // Every animation shares the same duration and interpolator, so the listener on this last
        // one fires at about the time the whole set ends.
        startAnimation(ObjectAnimator.ofFloat(imageView, View.SCALE_Y, fitScale)).addListener(new ImagePopupActivityPopupViewContainerOpenAnimationListener(this));
        orientationListener.enable();
    }

    /**
     * Applies the shared 500 ms duration and a strong deceleration (factor 3), starts the
     * animator, and returns it so the caller can attach a listener.
     */
    static ObjectAnimator startAnimation(ObjectAnimator animator) {
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new DecelerateInterpolator(3));
        animator.start();
        return animator;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void close() {
        stateListener.onStateChanged(this, 3);
        // Run animations on view properties
        animating = true;
        // Reverses open(): fades out the backdrop, drops the elevation and rotation, scales back
        // to 1, and returns the image to the source offset.
        startAnimation(ObjectAnimator.ofFloat(backgroundView, View.ALPHA, 0f));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startAnimation(ObjectAnimator.ofFloat(imageView, View.TRANSLATION_Z, 0f));
        }
        startAnimation(ObjectAnimator.ofFloat(imageView, View.ROTATION, 0f));
        startAnimation(ObjectAnimator.ofFloat(imageView, View.SCALE_X, 1f));
        startAnimation(ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 1f));
        startAnimation(ObjectAnimator.ofFloat(imageView, View.TRANSLATION_X, offsetX));
        startAnimation(ObjectAnimator.ofFloat(imageView, View.TRANSLATION_Y, offsetY)).addListener(new ImagePopupActivityPopupViewContainerCloseAnimationListener(this));
        orientationListener.disable();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event keeps children, the image included, from receiving touches, so
        // all of them go to onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If this returns false for the first event of a gesture, the framework sends no further
        // events from that gesture here.
        if (shown && !animating) {
            touchHandler.onTouch(this, ev);
            return true;
        }
        return false;
    }
}
