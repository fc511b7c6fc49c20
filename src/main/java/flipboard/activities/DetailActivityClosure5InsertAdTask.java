package flipboard.activities;

class DetailActivityClosure5InsertAdTask implements Runnable {

    final DetailActivityClosure5FlipTask flipTask;

    DetailActivityClosure5InsertAdTask(DetailActivityClosure5FlipTask flipTask) { this.flipTask = flipTask; }

    @Override
    public void run() { flipTask.flipObserver.activity.insertAdPage(); }
}
