/*
 * Records one HTTP request for a request log: its start time, duration, sizes, status, method, job
 * id and parsed JSON response. clear resets every field so the same entry can be reused.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * log entry for a single request
 */
public class RequestLogEntry extends JsonSerializable {

    public long startTimeUTC;

    public String url;

    public long timeTakenMillis;

    public int statusCode;

    public long postBodySizeBytes;

    /**
     * Held as an AtomicLong so the count can be updated safely across threads; clear sets it back
     * to 0 in place instead of replacing it.
     */
    public AtomicLong responseSizeBytes = new AtomicLong();

    public String flJobId;

    public transient ByteArrayOutputStream receivedBytesStream;

    public String httpMethod;

    /**
     * the JSON response returned by the server
     */
    public FLObject response;

    public boolean finished;

    public boolean isFlipboardApiRequest() {
        // Matches URLs on the API host but leaves out the three listed subdomain or static-path
        // exceptions; a null url gives false.
        return url != null && url.contains("newsreader.example") && !url.contains("cdn.newsreader.example") &&
                !url.contains("jira.newsreader.example") && !url.contains("newsreader.example/v1/static");
    }

    public void clear() {
        startTimeUTC = 0;
        url = null;
        timeTakenMillis = 0;
        statusCode = 0;
        postBodySizeBytes = 0;
        flJobId = null;
        httpMethod = null;
        finished = false;
        responseSizeBytes.set(0);
        response = null;
        receivedBytesStream = null;
    }
}
