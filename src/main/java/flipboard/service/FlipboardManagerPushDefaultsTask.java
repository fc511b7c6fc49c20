package flipboard.service;

// Once the manager is built, the push notification defaults of its user are put in place.
class FlipboardManagerPushDefaultsTask implements Runnable {
    final FlipboardManager manager;

    FlipboardManagerPushDefaultsTask(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.ensurePushDefaults(manager.user);
    }
}
