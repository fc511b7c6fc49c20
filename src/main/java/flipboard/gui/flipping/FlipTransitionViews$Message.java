/*
 * Message kinds delivered to observers of the flipping views.
 */
package flipboard.gui.flipping;

 public enum FlipTransitionViews$Message {
	    FLIP_STARTED, FLIP_FINISHED, FLIP_WILL_COMPLETE, FLIPS_IDLE, FLIP_NEXT_TO_LOAD_MORE;
	 }
