package flipboard.gui.section;

import net.hockeyapp.android.CrashManagerListener;

final class SectionFragmentClosure26 extends CrashManagerListener {
    final StringBuffer details;

    SectionFragmentClosure26(StringBuffer stringBuffer) {
        this.details = stringBuffer;
    }

    @Override // net.hockeyapp.android.CrashManagerListener
    public final String getDescription() {
        return this.details.toString();
    }
}
