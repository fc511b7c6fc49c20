package flipboard.activities;

import android.os.Bundle;

class DetailActivityClosure6UpdateTask implements Runnable {

    final DetailActivityClosure6 sectionObserver;

    DetailActivityClosure6UpdateTask(DetailActivityClosure6 sectionObserver) { this.sectionObserver = sectionObserver; }

    @Override
    public void run() { sectionObserver.activity.section.fetchUpdate(true, null, null); }
}
