/*
 * Receives one request's typed result, or a failure message.
 */
package flipboard.service;

public interface Flap$TypedResultObserver<T> {
    void notifySuccess(T result);

    void notifyFailure(String message);
}
