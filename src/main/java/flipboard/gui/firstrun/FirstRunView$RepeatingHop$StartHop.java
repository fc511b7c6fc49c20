/*
 * Creates a hop task on the first-run view with fixed arguments and stores it as the owner's
 * pending hop, where cancellation can reach it.
 */
package flipboard.gui.firstrun;

class FirstRunView$RepeatingHop$StartHop implements Runnable {
    final FirstRunView$RepeatingHop owner;

    FirstRunView$RepeatingHop$StartHop(FirstRunView$RepeatingHop owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.pendingHop = owner.owner.createHopTask(65.0f, 1500);
    }
}
