/*
 * Abstract timer task base for hop animations that holds the owning views and a cancel-request
 * flag.
 */
package flipboard.gui.flipping;

import java.util.TimerTask;

 public abstract class FlipTransitionViews$HopTask extends TimerTask {
     volatile boolean cancelled;
     final FlipTransitionViews views;
 
     public FlipTransitionViews$HopTask(FlipTransitionViews views) {
         super();
         this.views = views;
     }
 
     /**
      * This only sets the flag, and the timer keeps calling run until a subclass checks the flag
      * there.
      */
     public void requestCancel() {
         this.cancelled = true;
     }
  }
