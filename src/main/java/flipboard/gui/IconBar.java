/*
 * A horizontal or vertical row of toggle icons whose size, spacing and padding come from styled
 * IconBar attributes. Its child buttons keep the shared selected-icon count up to date and notify
 * the observer set with setObserver.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import flipboard.app.R;

public class IconBar extends LinearLayout {
    public int iconSpacing;
    public int iconSize;
    public int iconPadding;

    /**
     * Changed only by ToggleImageButton clicks, and only while an observer is set.
     */
    public int numSelectedIcons = 0;

    IconBar$OnChangeObserver changeObserver;

    public int getNumSelectedIcons() {
        return numSelectedIcons;
    }

    /**
     * No attribute set is passed here, so size, spacing and padding stay 0 unless the default
     * style supplies them.
     */
    public IconBar(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public IconBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconBar, defStyle, 0);

        // Only attributes actually present are visited, and cases 0, 1 and 2 are indexes into the
        // IconBar styleable; missing attributes leave their fields at 0, so the -1 default is
        // never stored.
        int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            switch (attr)
            {
                case 0:
                    iconSize = a.getDimensionPixelSize(attr, -1);
                    break;
                case 1:
                    iconSpacing = a.getDimensionPixelSize(attr, -1);
                    break;
                case 2:
                    iconPadding = a.getDimensionPixelSize(attr, -1);
                    break;
                default:
                    break;
            }
        }
        // The TypedArray has to be recycled once its values are read.
        a.recycle();
    }

    /**
     * Sets the observer notified when icons in the bar are selected or deselected
     */
    public void setObserver(IconBar$OnChangeObserver observer) {
        changeObserver = observer;
    }
}
