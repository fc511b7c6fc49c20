/*
 * Click listener that calls the given FLCameleonToggleButton's toggle on every click, whichever
 * view was clicked.
 */
package flipboard.gui;

import android.view.View;

class FLCameleonToggleButton$ToggleClick implements View.OnClickListener {
    final FLCameleonToggleButton button;

    FLCameleonToggleButton$ToggleClick(FLCameleonToggleButton button) {
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        this.button.toggle();
    }
}
