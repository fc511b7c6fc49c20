/*
 * Wraps a response body stream so each read is checked against the manager's connection state,
 * added to its byte total and, for logged requests, copied into the request's log entry. Socket
 * timeouts are retried within a time budget, and I/O failures while disconnected surface as
 * NetworkManager$NoNetworkException. Construction increments the manager's open-connection count
 * and close decrements it once, which is how the manager learns it may be idle. Close also parses
 * any captured body into the log entry and cancels the call if the body was not read to its end.
 */
package flipboard.io;

import com.squareup.okhttp.Response;

import flipboard.json.JsonIterator;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.model.RequestLogEntry;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

class NetworkManager$NetworkInputStream extends FilterInputStream {
    final Response response;
    final long timeoutMillis;
    final NetworkManager networkManager;
    /**
     * Set once a read returns -1; close uses it to decide whether the call must be cancelled.
     */
    boolean endReached;
    /**
     * Guards close so the connection count is decremented and the log entry finalized only once.
     */
    boolean closed;
    /**
     * Null unless this is an internal build and the request's entry was still waiting in
     * requestEntries.
     */
    final RequestLogEntry logEntry;

    NetworkManager$NetworkInputStream(NetworkManager networkManager, Response response, InputStream in, long timeoutMillis) {
        super(in);
        this.networkManager = networkManager;
        this.response = response;
        this.timeoutMillis = timeoutMillis;
        networkManager.openConnections.incrementAndGet();

        if (FlipboardManager.instance.isInternalBuild) {
            Object requestKey = response.request();
            // Entries are keyed by the request's tag when it has one, otherwise by the request
            // itself; remove hands the entry to this stream alone, so a second stream for the same
            // key gets null.
            if (response.request().tag() != null) {
                requestKey = response.request().tag();
            }
            logEntry = networkManager.requestEntries.remove(requestKey);
        } else {
            logEntry = null;
        }
    }

    @Override
    public int read() throws IOException {
        // Fails before touching the socket when the manager already knows the network is down.
        if (!networkManager.connected) {
            throw new NetworkManager$NoNetworkException();
        }
        try {
            int retries = 0;
            // A timeout is retried while retries * 20000 is below timeoutMillis: with 20000 ms the
            // first timeout is retried (0 < 20000) and the second is thrown (20000 is not below
            // 20000); with 40000 ms two retries are made.
            while (true) {
                try {
                    int value = super.read();
                    if (value >= 0) {
                        networkManager.totalBytes++;
                        if (logEntry != null) {
                            logEntry.responseSizeBytes.incrementAndGet();
                            if (logEntry.receivedBytesStream != null) {
                                logEntry.receivedBytesStream.write(value);
                            }
                        }
                    }
                    // A negative value is end of stream, so only non-negative values were counted
                    // and logged above.
                    if (value < 0) {
                        endReached = true;
                    }
                    return value;
                } catch (SocketTimeoutException e) {
                    // dont continue retrying if the network was disconnected.
                    if (retries * 20000L < timeoutMillis && networkManager.connected) {
                        retries++;
                    } else {
                        throw e;
                    }
                }
            }
        } catch (IOException e) {
            // Any I/O failure, including a timeout that ran out of retries, is reported as no
            // network when the connection dropped in the meantime.
            throw !networkManager.connected ? new NetworkManager$NoNetworkException() : e;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (!networkManager.connected) {
            throw new NetworkManager$NoNetworkException();
        }
        try {
            int retries = 0;
            // Same retry rule as read(); a return of 0 adds nothing, and only the bytes actually
            // read, starting at offset, are copied to the log buffer.
            while (true) {
                try {
                    int value = super.read(buffer, offset, length);
                    if (value > 0) {
                        networkManager.totalBytes += value;
                        if (logEntry != null) {
                            logEntry.responseSizeBytes.addAndGet(value);
                            if (logEntry.receivedBytesStream != null) {
                                logEntry.receivedBytesStream.write(buffer, offset, value);
                            }
                        }
                    }
                    if (value < 0) {
                        endReached = true;
                    }
                    return value;
                } catch (SocketTimeoutException e) {
                    // dont continue retrying if the network was disconnected.
                    if (retries * 20000L < timeoutMillis && networkManager.connected) {
                        retries++;
                    } else {
                        throw e;
                    }
                }
            }
        } catch (IOException e) {
            throw !networkManager.connected ? new NetworkManager$NoNetworkException() : e;
        }
    }

    @Override
    public void close() throws IOException {
        if (!closed) {
            // The bookkeeping runs before the underlying close, so the counter stays balanced even
            // if that close throws; reaching zero open streams lets the manager report idleness
            // when no request is active either.
            if (networkManager.openConnections.decrementAndGet() == 0) {
                networkManager.notifyIfIdle();
            }
            closed = true;
            if (logEntry != null) {
                if (logEntry.receivedBytesStream != null) {
                    try {
                        // Feed responses are read as a sequence of FLObject values collected under
                        // "streamed"; running out of memory there is recorded in the entry instead
                        // of propagating.
                        if (logEntry.url.contains("updateFeed")) {
                            JsonIterator iterator = JsonSerializationWrapper.iterateBytes(
                                    logEntry.receivedBytesStream.toByteArray(), FLObject.class);

                            try {
                                ArrayList<Object> feedItems = new ArrayList<>();
                                while (iterator.hasNext()) {
                                    feedItems.add(iterator.next());
                                }

                                logEntry.response = new FLObject();
                                logEntry.response.set("streamed", feedItems);
                            } catch (OutOfMemoryError e) {
                                Log.mainLog.error("Out of memory parsing network request response for debugging, %s", e);
                                e.printStackTrace();
                                logEntry.response = new FLObject();
                                logEntry.response.set("client-side error", "out of memory while parsing for this log entry");
                            } finally {
                                iterator.close();
                            }
                        } else {
                            logEntry.response = JsonSerializationWrapper.readValueFromBytes(
                                    logEntry.receivedBytesStream.toByteArray(), FLObject.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        logEntry.response = new FLObject();
                        logEntry.response.set("client-side error", e.getMessage());
                    } finally {
                        // Dropping the buffer frees the captured bytes whether parsing succeeded
                        // or failed.
                        logEntry.receivedBytesStream = null;
                    }
                }
                logEntry.finished = true;
            }
        }

        try {
            // The underlying stream is closed on every call, including repeated ones.
            super.close();
            // A body not read to its end is abandoned by cancelling the call through the client.
            if (!endReached) {
                NetworkManager.log.warn("end of file not reached, aborting connection: %s",
                        response.request().urlString());
                networkManager.httpClient.cancel(response.request());
            }
        } catch (IOException e) {
            // Only I/O errors propagate, mapped to NoNetworkException when disconnected; anything
            // else thrown while closing is dropped.
            throw !networkManager.connected ? new NetworkManager$NoNetworkException() : e;
        } catch (Throwable e) {
            // other errors while closing are ignored
        }
    }
}
