package flipboard.util;

public interface Observer<E, M, A> {
    /**
     * <code>notify()</code> is invoked for each registered observer by the
     * observable's <code>notifyObservers</code> method.
     * <p/>
     * <p>If this method blocks, the notifications for the observers
     * after it are not delivered until it returns.</p>
     */
    void notify(E source, M message, A argument);
}
