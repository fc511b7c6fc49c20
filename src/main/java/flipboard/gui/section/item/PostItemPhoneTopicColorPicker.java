/*
 * Picks a topic color from a post image's palette and applies it to the action bar and to the
 * small attribution's flip button.
 */
package flipboard.gui.section.item;

import android.support.v7.graphics.Palette;

class PostItemPhoneTopicColorPicker implements Palette.PaletteAsyncListener {
    final PostItemPhone phone;

    PostItemPhoneTopicColorPicker(PostItemPhone phone) {
        this.phone = phone;
    }

    @Override
    public void onGenerated(Palette palette) {
        Palette.Swatch ourPick = palette.getVibrantSwatch();

        // Lightness (HSL index 2) must stay below 0.7. A vibrant swatch at 0.8 falls back to the
        // light vibrant swatch, and if that one is also 0.7 or lighter, or missing, no color is
        // applied.
        if (ourPick == null || ourPick.getHsl()[2] >= 0.7f) {
            ourPick = palette.getLightVibrantSwatch();
        }
        if (ourPick != null && ourPick.getHsl()[2] < 0.7f) {
            phone.actionBar.applyTopicColor(ourPick.getRgb());
            phone.attributionSmall.setFlipButtonColor(ourPick.getRgb());
        }
    }
}
