/*
 * Click handler for one tab of the strip that moves the strip's ViewPager to that tab's page.
 */
package flipboard.gui.personal;

import android.view.View;

class TabClickListener implements View.OnClickListener {

    final TabStripStatic strip;
    final int position;

    TabClickListener(TabStripStatic strip, int position) {
        this.strip = strip;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        strip.viewPager.setCurrentItem(position);
    }

}
