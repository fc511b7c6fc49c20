/*
 * An FLCameleonImageView that installs a FLCameleonToggleButton$ToggleClick click listener from
 * each construction path. The two-argument constructor delegates to the three-argument one with
 * defStyle 0.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

public class FLCameleonToggleButton extends FLCameleonImageView {
    public FLCameleonToggleButton(Context context) {
        super(context);
        setupClickListener();
    }

    public FLCameleonToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FLCameleonToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupClickListener();
    }

    private void setupClickListener() {
        setOnClickListener(new FLCameleonToggleButton$ToggleClick(this));
    }
}
