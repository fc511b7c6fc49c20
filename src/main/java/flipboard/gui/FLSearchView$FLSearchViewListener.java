package flipboard.gui;

/**
 * Callback interface with one argument-free method for search view events.
 */
public interface FLSearchView$FLSearchViewListener
{

    void onSearchViewEvent();
}
