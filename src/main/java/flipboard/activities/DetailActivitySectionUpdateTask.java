/*
 * Runnable posted by the section observer's retry path; it asks the activity's section for a fresh
 * update, passing true and two nulls.
 */
package flipboard.activities;

import android.os.Bundle;

class DetailActivitySectionUpdateTask implements Runnable {

    final DetailActivitySectionLoadObserver sectionObserver;

    DetailActivitySectionUpdateTask(DetailActivitySectionLoadObserver sectionObserver) { this.sectionObserver = sectionObserver; }

    @Override
    public void run() { sectionObserver.activity.section.fetchUpdate(true, null, null); }
}
