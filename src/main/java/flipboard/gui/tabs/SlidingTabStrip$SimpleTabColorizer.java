/*
 * Maps each tab position to a color by cycling through `colors`, so position 5 with three colors
 * returns `colors[2]`.
 */
package flipboard.gui.tabs;

class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {

    int[] colors;

    @Override
    public final int getIndicatorColor(final int position) {
        return colors[position % colors.length];
    }
}
