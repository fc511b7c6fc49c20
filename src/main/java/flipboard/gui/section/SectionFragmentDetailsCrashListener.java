/*
 * Supplies a HockeyApp crash description read from the buffer when the report asks for it, so text
 * appended before then is included.
 */
package flipboard.gui.section;

import net.hockeyapp.android.CrashManagerListener;

final class SectionFragmentDetailsCrashListener extends CrashManagerListener {
    final StringBuffer details;

    SectionFragmentDetailsCrashListener(StringBuffer details) {
        this.details = details;
    }

    @Override // net.hockeyapp.android.CrashManagerListener
    public final String getDescription() {
        return this.details.toString();
    }
}
