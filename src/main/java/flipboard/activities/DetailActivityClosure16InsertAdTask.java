package flipboard.activities;

class DetailActivityClosure16InsertAdTask implements Runnable {

    final DetailActivityClosure16 adObserver;

    DetailActivityClosure16InsertAdTask(DetailActivityClosure16 adObserver) { this.adObserver = adObserver; }

    @Override
    public void run() { adObserver.activity.insertAdPage(); }
}
