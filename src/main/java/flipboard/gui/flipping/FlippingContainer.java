/*
 * Single-child view group that hosts one page inside the flipping views. It draws its child, and
 * passes touch and hover input to it, only while marked visible. It records invalidations as small
 * and large dirty flags with timestamps. When the small flag was false, an invalidation asks the
 * parent FlipTransitionViews for a texture update and marks the matching renderer page
 * invalidated. Visibility changes must run on the main thread.
 */
package flipboard.gui.flipping;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import flipboard.gui.item.FlipmagDetailViewTablet;
import flipboard.util.Format;
import flipboard.util.Log;

 /**
  * Wraps a single page view and tracks when it was last invalidated,
  * separately for small and large invalidations.
  */
 public class FlippingContainer
   extends ViewGroup
 {
	 
 public static Log log = Log.getLogger("flashing");
   /**
    * Records whether the last draw pass ran with visible set to true; FlipTransitionViewsClosure
    * reads it for the current page.
    */
   boolean drawnVisible;
   final View child;
   /**
    * Both dirty flags start true, so a new container counts as needing a texture; nothing in this
    * class ever sets them to false.
    */
   public boolean largeDirty = true;
   /**
    * Times in milliseconds from currentTimeMillis, which toString compares against a 100 ms
    * threshold.
    */
   long lastLargeInvalidate;
   long lastSmallInvalidate;
   /**
    * Page index that is used to look up the renderer page when a child invalidates.
    */
   public int position;
   public boolean pinned;
   public boolean smallDirty = true;
   /**
    * Starts true and controls drawing, opacity, and whether touch and hover events reach the
    * child.
    */
   public boolean visible = true;
   /**
    * Display density that converts the pixel sizes of a dirty rectangle to dp.
    */
   final float density;
   
   /**
    * Adds the page view as the only child; setWillNotDraw(false) makes the overridden draw run
    * instead of being skipped for a group with nothing of its own to draw.
    */
   public FlippingContainer(View view, int position)
   {
     super(view.getContext());
     this.child = view;
     addView(view);
     this.position = position;
     setWillNotDraw(false);
     
     // used to determine when views are drawing big
     this.density = getResources().getDisplayMetrics().density;
   }
   
   /**
    * Reports opaque only while visible, so a hidden container, which draws nothing, is not treated
    * as covering what lies behind it.
    */
   public boolean isOpaque() {
	   return visible;
   }
   
   public void draw(Canvas canvas)
   {		
     long startTime = System.currentTimeMillis();
     
     // Set before the visibility check, so drawnVisible updates on every pass, including passes
     // that skip drawing.
     drawnVisible = this.visible;
     
 	// An invisible container skips the whole draw, background and child included.
 	if (this.visible == true)
        super.draw(canvas);
     
     long drawTime = System.currentTimeMillis() - startTime;
	     
   }
   
   /**
    * Runs as the child invalidates. It always marks the container small dirty, and marks it large
    * dirty when the dirty area exceeds 1000 square dp. The parent must be a FlipTransitionViews,
    * or the cast throws ClassCastException.
    */
   public ViewParent invalidateChildInParent(int[] location, Rect dirty)
   {
     boolean nowDirty = false;
     boolean wasSmallDirty = this.smallDirty;

     long now = System.currentTimeMillis();
     
     nowDirty = true;
     
     this.smallDirty = nowDirty;
     this.lastSmallInvalidate = now;
     
     // determine if screen context is big enough to treat as a large invalidate
     boolean isLarge = false;
     // Area in dp: a 100x100 px rectangle at density 2 is 50x50 dp, or 2500, which counts as
     // large; a 30x30 px rectangle at density 1 is 900, which counts as small.
     float dpArea = dirty.width() / density * dirty.height() / density;
     isLarge = dpArea > 1000;
     
     if (isLarge) {
         this.largeDirty = true;
         this.lastLargeInvalidate = now;
     }
     
     // grab the handle back to the view hosting all the FlippingContainers    
     FlipTransitionViews flipViews = (FlipTransitionViews)getParent();
     
     // invoke the parent to allow it to continue the invalidation process
     ViewParent viewParent = super.invalidateChildInParent(location, dirty);
     
     // update the parent FlipTransitionViews object if we weren't already
     // marked as dirty
 	if (wasSmallDirty != nowDirty)
         flipViews.scheduleTextureUpdate();
     
 	// Only a change from clean to dirty flags the renderer page, so repeated invalidations while
 	// already dirty add no work; the null check covers positions the renderer has no page for.
 	if (wasSmallDirty != nowDirty) {
	 	SinglePage page = flipViews.renderer.getPage(this.position);
	     if (page != null)
	     {
	       page.invalidated = true;
	     }
 	}
     
     return viewParent;
   }
   
   /**
    * Forces both flags dirty with fresh timestamps. It schedules a texture update only when the
    * large flag was clean, unlike invalidateChildInParent, which keys off the small flag and also
    * flags the renderer page.
    */
   public final void markInvalidated() {
   	boolean nowDirty = false;
       boolean wasLargeDirty = this.largeDirty;
       
       long now = System.currentTimeMillis();
       
       nowDirty = true;
       
       this.lastLargeInvalidate = now;
       this.lastSmallInvalidate = now;
       
       this.smallDirty = nowDirty;
       this.largeDirty = nowDirty;
       
       // update the parent FlipTransitionViews object if we weren't already
       // marked as dirty
   	if (wasLargeDirty != nowDirty) {
   	      // The parent must be a FlipTransitionViews here as well.
   	      FlipTransitionViews flipViews = (FlipTransitionViews)getParent();
               flipViews.scheduleTextureUpdate();
   	}
   }
   
 
   /**
    * Passes the container's own measure specs unchanged to each child, then lets the base class
    * size the container from those same specs.
    */
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
   {
     for (int j = 0; j < getChildCount(); j++) {
       View childView = getChildAt(j);
       childView.measure(widthMeasureSpec, heightMeasureSpec);
     }
     super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }
   
   /**
    * Every child fills the container: it is placed at 0,0 with the container's width and height.
    */
   protected void onLayout(boolean changed, int left, int top, int right, int bottom)
   {
     int i = right - left;
     int j = bottom - top;
     for (int k = 0; k < getChildCount(); k++) {
       View childView = getChildAt(k);
       childView.layout(0, 0, i, j);
     }
   }
   
   public void setVisible(boolean visible)
   {

     // Throws on any thread other than main before any state changes.
     if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
       throw new RuntimeException("Wrong thread, setVisible must be called on the UI thread");
     }
     // Does nothing when the value is unchanged, so repeated calls neither resume the detail view
     // nor invalidate.
     if (this.visible != visible)
     {
       Object[] logArgs = {position, this.visible, visible};
       this.visible = visible;
       View child = getChild();
       
       // Becoming visible resumes a detail view's flipmag only when that view has a web view;
       // hiding leaves it alone.
       if (child instanceof FlipmagDetailViewTablet) {
           FlipmagDetailViewTablet detailView = (FlipmagDetailViewTablet)getChild();
       	if ((visible) && (detailView.webView != null))
             detailView.flipmag.resume();
       }
       
       // Requests a redraw so draw picks up the new flag and updates drawnVisible.
       invalidate();
     }
   }
   
   /**
    * A hidden container returns false, so the event is not consumed here and never reaches the
    * child.
    */
   public boolean dispatchTouchEvent(MotionEvent event)
   {
     if (!this.visible) {
       return false;
     }
     return super.dispatchTouchEvent(event);
   }
   
   public String toString()
   {
     long now = System.currentTimeMillis();
     Object[] args = new Object[5];
     args[0] = Integer.valueOf(this.position);
     args[1] = Boolean.valueOf(this.smallDirty);
     // Each second flag is true only when the container is dirty and was last invalidated more
     // than 100 ms ago; for example, a small invalidation 150 ms ago prints small=true/true.
     args[2] = Boolean.valueOf(this.smallDirty && now - this.lastSmallInvalidate > 100L);
     args[3] = Boolean.valueOf(this.largeDirty);
     args[4] = Boolean.valueOf(this.largeDirty && now - this.lastLargeInvalidate > 100L);
     
     return Format.format("FlippingContainer[%d: small=%s/%s, large=%s/%s]", args);
   }
   
   public View getChild() {
   	return this.child;
   }
   
   /**
    * Hover is blocked while hidden in the same way as touch, here and in dispatchHoverEvent.
    */
   public boolean onHoverEvent(MotionEvent event) {
           if (!this.visible) {
                   return false;
           }
           return super.onHoverEvent(event);
   }
   
   protected boolean dispatchHoverEvent(MotionEvent event) {
           if (!this.visible) {
                   return false;
           }
           return super.dispatchHoverEvent(event);
   }   
   
 }
