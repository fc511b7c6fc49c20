package flipboard.service;

import flipboard.util.ProcrastinatingTimerTask;

// The deferred save of scheduleSave.
class Section$6 extends ProcrastinatingTimerTask {
    final Section section;

    Section$6(Section section) {
        this.section = section;
    }

    @Override
    public final void onDelayedRun() {
        section.saveChanges();
    }
}
