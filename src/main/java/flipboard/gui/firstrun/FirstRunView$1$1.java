package flipboard.gui.firstrun;

class FirstRunView$1$1 implements Runnable {
    final FirstRunView$1 owner;

    FirstRunView$1$1(FirstRunView$1 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.pendingHop = owner.owner.createHopTask(65.0f, 1500);
    }
}
