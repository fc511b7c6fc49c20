/*
 * The two messages that FlipUtil broadcasts to its observers.
 */
package flipboard.gui.flipping;

public enum FlipUtil$FlippingMessages {
	    flipStarted, flipsIdle;
	 }
