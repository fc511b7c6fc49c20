/*
 * Main-thread step after an ad arrives from the ad manager: inserts an ad page into the detail
 * activity.
 */
package flipboard.activities;

class DetailActivityAdReceivedInsertAdTask implements Runnable {

    final DetailActivityAdManagerObserver adObserver;

    DetailActivityAdReceivedInsertAdTask(DetailActivityAdManagerObserver adObserver) { this.adObserver = adObserver; }

    @Override
    public void run() { adObserver.activity.insertAdPage(); }
}
