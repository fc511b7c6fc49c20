package flipboard.gui;

import android.view.View;

class FLCameleonToggleButton$ToggleClick implements View.OnClickListener {
    final FLCameleonToggleButton button;

    FLCameleonToggleButton$ToggleClick(FLCameleonToggleButton paramFLCameleonToggleButton) {
        this.button = paramFLCameleonToggleButton;
    }

    @Override
    public void onClick(View paramView) {
        this.button.toggle();
    }
}
