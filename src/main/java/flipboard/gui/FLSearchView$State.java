package flipboard.gui;

/**
 * Four named search states, declared from IDLE through DONE.
 */
enum FLSearchView$State
{
    IDLE,
    DELAYING,
    SEARCHING,
    DONE
}
