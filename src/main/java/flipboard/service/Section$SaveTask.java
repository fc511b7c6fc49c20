/*
 * Calls section.saveChanges from onDelayedRun, the hook that ProcrastinatingTimerTask invokes once
 * its delay has passed.
 */
package flipboard.service;

import flipboard.util.ProcrastinatingTimerTask;

// The deferred save of scheduleSave.
class Section$SaveTask extends ProcrastinatingTimerTask {
    final Section section;

    Section$SaveTask(Section section) {
        this.section = section;
    }

    @Override
    public final void onDelayedRun() {
        section.saveChanges();
    }
}
