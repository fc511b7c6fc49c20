/*
 * Kinds of event that FLSearchBar.handleInput switches on.
 */
package flipboard.gui;

enum FLSearchBar$Input {ENTER_PRESSED, TEXT_CHANGED, SEARCH_RESULTS}
