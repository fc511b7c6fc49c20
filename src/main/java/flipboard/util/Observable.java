/*
 * Keeps observers in an array that is replaced, never changed in place. add and remove build a new
 * array under the object's lock. notifyObservers loops over whichever array it read, without
 * locking. Observers added or removed during a notification therefore do not affect that pass.
 * Each observer receives getSource(), which is this object cast to E, or a separate target in
 * Proxy.
 */
package flipboard.util;

public class Observable<E, M, A> {

    public static final Object[] EMPTY_ARRAY = new Object[0];
    public Object[] observers = EMPTY_ARRAY;

    public final boolean hasObservers() {
        return observers.length > 0;
    }

    public E getSource() {
        return (E) this;
    }

    /**
     * Duplicates are not checked, so adding an observer twice means it is notified twice per call.
     */
    public final synchronized void addObserver(Observer<E, M, A> observer) {
        if (observer == null) throw new NullPointerException("null observer");
        Object[] newObservers = new Object[observers.length + 1];
        System.arraycopy(observers, 0, newObservers, 0, observers.length);
        newObservers[newObservers.length - 1] = observer;
        observers = newObservers;
    }

    public final synchronized void removeObserver(Observer<E, M, A> observer) {
        if (observer == null) throw new NullPointerException("null observer");
        int i = observers.length;
        // Scans from the end and keeps going after a match. Every copy of the observer is removed:
        // positions below the match keep their index in the new array. An observer that is not
        // registered leaves the array unchanged.
        while (--i >= 0)
            if (observers[i] == observer) {
                if (observers.length == 1) {
                    observers = EMPTY_ARRAY;
                } else {
                    Object[] newObservers = new Object[observers.length - 1];
                    System.arraycopy(observers, 0, newObservers, 0, i);
                    if (i + 1 < observers.length)
                        System.arraycopy(observers, i + 1, newObservers, i, observers.length - (i + 1));
                    observers = newObservers;
                }
            }
    }

    public final void notifyObservers(M message, A argument) {
        // Snapshot of the current array; later replacements by add or remove do not affect this
        // loop.
        Object[] observersCopied = observers;
        for (Object observer : observersCopied)
            if (observer != null)
                ((Observer<E, M, A>) observer).notify(getSource(), message, argument);
    }

    /**
     * Lets an object publish events as another object, given as target, instead of itself.
     */
    public static class Proxy<E, M, A> extends Observable<E, M, A> {
        final E target;

        public Proxy(E target) {
            this.target = target;
        }

        @Override
        public final E getSource() {
            return target;
        }
    }
}
