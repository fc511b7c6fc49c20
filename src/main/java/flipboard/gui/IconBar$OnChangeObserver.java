package flipboard.gui;

/**
 * Notified when an icon in the bar is selected or deselected
 */
public interface IconBar$OnChangeObserver {
    void onIconSelected(String tag);

    void onSelectionCountChanged(String tag, int selectedIconCount);
}
