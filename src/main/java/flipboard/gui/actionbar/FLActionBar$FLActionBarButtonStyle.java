/*
 * Four color styles for action bar buttons; GREY and SMALL_GRAY color alike.
 */
package flipboard.gui.actionbar;

public enum FLActionBar$FLActionBarButtonStyle {
	NORMAL,
	INVERTED,
	GREY,
	SMALL_GRAY;
}
