/*
 * Main-thread step for an idle flip in the tablet view: inserts an ad page into the detail
 * activity.
 */
package flipboard.activities;

class DetailActivityAdPageInsertAdTask implements Runnable {

    final DetailActivityAdPageFlipTask flipTask;

    DetailActivityAdPageInsertAdTask(DetailActivityAdPageFlipTask flipTask) { this.flipTask = flipTask; }

    @Override
    public void run() { flipTask.flipObserver.activity.insertAdPage(); }
}
