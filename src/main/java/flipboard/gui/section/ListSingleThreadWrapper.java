/*
 * Wraps a List so that every List method except equals and hashCode first checks that the caller
 * is on the thread that built the wrapper, then forwards the call unchanged to the delegate. The
 * owner thread is captured once in the constructor and held only weakly. On a mismatch,
 * checkThread either throws or, when tracked tasks are off, records a usage metric and logs an
 * error, after which the call still goes through. subList returns a new wrapper, so the view it
 * returns is checked as well.
 */
package flipboard.gui.section;

import android.os.Looper;

import flipboard.service.FlipboardManager;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageEvent;
import flipboard.util.Log;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A wrapper for list which can only be interacted with on the thread that it originally was created.
 */
public class ListSingleThreadWrapper<E> implements List<E> {


    private final List<E> delegate;
    /**
     * Held weakly, so if the owner thread is collected get() returns null; since the current
     * thread is never null, every later check then counts as a wrong-thread call.
     */
    private final WeakReference<Thread> threadRef;

    public ListSingleThreadWrapper(List<E> delegate) {
        // The thread running the constructor becomes the only thread that passes checkThread.
        threadRef = new WeakReference<Thread>(Thread.currentThread());
        this.delegate = delegate;
    }

    /**
     * The operation label is used in the error message and the metric name. It uses identity
     * comparison, so only the exact same Thread object passes.
     */
    private void checkThread(String operation) {
        final Thread thread = threadRef.get();
        if (Thread.currentThread() != thread) {
            // The message names the main looper thread, which need not be the owner thread, so the
            // two names can differ even when the owner is not the main thread.
            String errorMessage = "Called " + operation + " from wrong thread. Current thread = " + Thread.currentThread().getName() + ". Main looper thread = " + Looper.getMainLooper().getThread().getName();
            // The flag picks strict mode (throw, and the delegate is never touched) or lenient
            // mode (report and continue).
            if (FlipboardManager.instance.useTrackedTasks) {
                throw new RuntimeException(errorMessage);
            } else {
                // Colons become underscores in the metric name, so "ListSingleThread:add object"
                // is counted as "checkThread_ListSingleThread_add object".
                FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "checkThread_" + operation.replace(":", "_"), 1);
                Log.mainLog.error(errorMessage);
            }
        }
    }

    @Override
    public Iterator<E> iterator() {
        // Only the call to iterator() is checked; the returned iterator is the delegate's own, so
        // its next and remove calls are not.
        checkThread("ListSingleThread:iterator");
        return delegate.iterator();
    }

    @Override
    public Object[] toArray() {
        checkThread("ListSingleThread:toArray");
        return delegate.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        checkThread("ListSingleThread:toArray");
        return delegate.toArray(array);
    }

    @Override
    public boolean add(E e) {
        checkThread("ListSingleThread:add object");
        return delegate.add(e);
    }

    @Override
    public boolean remove(Object o) {
        checkThread("ListSingleThread:remove object");
        return delegate.remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        checkThread("ListSingleThread:containsAll");
        return delegate.containsAll(collection);
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        checkThread("ListSingleThread:addAll");
        return delegate.addAll(collection);
    }

    @Override
    public boolean addAll(int i, Collection<? extends E> collection) {
        checkThread("ListSingleThread:addAll");
        return delegate.addAll(i, collection);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        checkThread("ListSingleThread:removeAll");
        return delegate.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        checkThread("ListSingleThread:retainAll");
        return delegate.retainAll(collection);
    }

    @Override
    public void clear() {
        checkThread("ListSingleThread:clear");
        delegate.clear();
    }

    @Override
    public E get(int i) {
        checkThread("ListSingleThread:get");
        return delegate.get(i);
    }

    @Override
    public E set(int i, E e) {
        checkThread("ListSingleThread:set");
        return delegate.set(i, e);
    }

    @Override
    public void add(int i, E e) {
        checkThread("ListSingleThread:add int object");
        delegate.add(i, e);
    }

    @Override
    public E remove(int i) {
        checkThread("ListSingleThread:remove int");
        return delegate.remove(i);
    }

    @Override
    public int indexOf(Object o) {
        checkThread("ListSingleThread:indexOf");
        return delegate.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        checkThread("ListSingleThread:lastIndexOf");
        return delegate.lastIndexOf(o);
    }

    @Override
    public ListIterator<E> listIterator() {
        checkThread("ListSingleThread:ListIterator");
        return delegate.listIterator();
    }

    @Override
    public ListIterator<E> listIterator(int i) {
        checkThread("ListSingleThread:ListIterator");
        return delegate.listIterator(i);
    }

    @Override
    public List<E> subList(int i, int i2) {
        checkThread("ListSingleThread:subList");
        // The new wrapper binds to whichever thread calls subList. Its changes write through to
        // this delegate under the List contract.
        return new ListSingleThreadWrapper<E>(delegate.subList(i, i2));
    }

    @Override
    public boolean isEmpty() {
        checkThread("ListSingleThread:isEmpty");
        return delegate.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        checkThread("ListSingleThread:contains");
        return delegate.contains(o);
    }

    @Override
    public int size() {
        checkThread("ListSingleThread:size");
        return delegate.size();
    }

    @Override
    public boolean equals(Object o) {
        // equals and hashCode skip the thread check. Apart from the identity shortcut, they
        // compare by the delegate's contents, so a wrapper can equal a plain list with the same
        // elements.
        return o == this || delegate.equals(o);
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }
}
