package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

public class FLCameleonToggleButton extends FLCameleonImageView {
    public FLCameleonToggleButton(Context paramContext) {
        super(paramContext);
        setupClickListener();
    }

    public FLCameleonToggleButton(Context paramContext, AttributeSet paramAttributeSet) {
        this(paramContext, paramAttributeSet, 0);
    }

    public FLCameleonToggleButton(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        setupClickListener();
    }

    private void setupClickListener() {
        setOnClickListener(new FLCameleonToggleButton$ToggleClick(this));
    }
}
