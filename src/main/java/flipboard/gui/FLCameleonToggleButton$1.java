package flipboard.gui;

import android.view.View;

class FLCameleonToggleButton$1 implements View.OnClickListener {
    final FLCameleonToggleButton button;

    FLCameleonToggleButton$1(FLCameleonToggleButton paramFLCameleonToggleButton) {
        this.button = paramFLCameleonToggleButton;
    }

    @Override
    public void onClick(View paramView) {
        this.button.toggle();
    }
}
