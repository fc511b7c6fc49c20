package flipboard.service;

// A background task whose progress FlipboardManagerRunnableWatchdog checks: it reports one that has not finished in time.
class TrackedRunnable implements Runnable {
    final Runnable runnable;
    volatile boolean started;
    volatile boolean finished;

    TrackedRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        started = true;
        try {
            runnable.run();
        } finally {
            finished = true;
        }
    }
}
