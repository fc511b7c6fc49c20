/*
 * An image button inside an IconBar that switches between two named images as its selected state
 * changes. Each click flips the state, adjusts the bar's shared selected count and reports to the
 * bar's observer, when one is set.
 */
package flipboard.gui;

import android.content.Context;
import android.view.View;

/**
 * An FLImageView that keeps track of its selected state
 */
public class IconBar$ToggleImageButton extends FLImageView
        implements View.OnClickListener {
    final IconBar bar;
    private final String tag;
    private final String selectedImageName;
    private final String unselectedImageName;

    /**
     * Selection is applied in the constructor so the right image shows from the start; this does
     * not touch the bar's count.
     */
    public IconBar$ToggleImageButton(IconBar bar, Context context, String tag, boolean selected, String selectedImageName, String unselectedImageName) {
        super(context);
        this.bar = bar;
        setOnClickListener(this);
        this.tag = tag;
        this.selectedImageName = selectedImageName;
        this.unselectedImageName = unselectedImageName;
        setSelected(selected);
    }

    @Override
    public void setSelected(boolean selected) {
        // reset runs before the new image is loaded.
        reset();
        setImage(selected ? selectedImageName : unselectedImageName);
        super.setSelected(selected);
    }

    @Override
    public void onClick(View v) {
        // The count changes only when the bar has an observer. A selection reports only the tag; a
        // deselection reports the new count, for example 2 falling to 1.
        boolean selected = !isSelected();
        if (bar.changeObserver != null) {
            if (selected) {
                bar.numSelectedIcons++;
                bar.getNumSelectedIcons();
                bar.changeObserver.onIconSelected(tag);
            } else {
                bar.numSelectedIcons--;
                bar.changeObserver.onSelectionCountChanged(tag, bar.getNumSelectedIcons());
            }
        }
        // The state is applied after the observer calls, so observers still see the old isSelected
        // value.
        setSelected(selected);
    }
}
