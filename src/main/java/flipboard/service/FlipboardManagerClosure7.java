package flipboard.service;

// Once the manager is built, the push notification defaults of its user are put in place.
class FlipboardManagerClosure7 implements Runnable {
    final FlipboardManager manager;

    FlipboardManagerClosure7(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.ensurePushDefaults(manager.user);
    }
}
