/*
 * Four constants that select a home-button style; none carries extra data.
 */
package flipboard.gui.actionbar;

public enum FLActionBar$HomeButtonStyle {
	REGULAR,
	INVERTED,
	OVERLAY,
	DOWN;
}
