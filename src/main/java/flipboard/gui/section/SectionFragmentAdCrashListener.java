/*
 * Extends the crash report description with the text of the ad involved, separated from the base
 * description by a blank line.
 */
package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.service.FlCrashListener;

class SectionFragmentAdCrashListener extends FlCrashListener {
    final Ad ad;
    final SectionFragment fragment;

    SectionFragmentAdCrashListener(SectionFragment fragment, Ad ad) {
        this.fragment = fragment;
        this.ad = ad;
    }

    @Override
    public final String getDescription() {
        return super.getDescription() + "\n\n" + this.ad.toString();
    }
}
