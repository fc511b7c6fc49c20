/*
 * Base for the asynchronous server requests. Each subclass stores its inputs, calls enqueue to
 * hand this Runnable to Flap's shared networkExecutor, and implements perform, which run invokes
 * on that executor.
 */
package flipboard.service;

public abstract class Flap$FlapRequest implements Runnable {
    final User user;
    protected final boolean requestFlag;
    final Flap flap;

    protected abstract void perform();

    protected Flap$FlapRequest(Flap flap, User user) {
        // The two-argument constructor sets requestFlag to false.
        this(flap, user, false);
    }

    protected Flap$FlapRequest(Flap flap, User user, boolean requestFlag) {
        this.flap = flap;
        this.user = user;
        this.requestFlag = requestFlag;
    }

    @Override
    public void run() {
        perform();
    }

    /**
     * Cancellation is not supported: this only logs the concrete class name and returns false.
     */
    public boolean cancel() {
        Flap.log.warn("Don't know how to cancel this request: %s", getClass().getName());
        return false;
    }

    public void enqueue() {
        Flap.networkExecutor.execute(this);
    }
}
