/*
 * Base for flap calls that retry server errors and hand results to subclass hooks. A subclass
 * supplies the URL via buildUrl and may override onObject and onFailure, which do nothing by
 * default. perform sends the request and retries 5xx responses. It parses a FlintObject from a
 * final 200, and every other outcome, exceptions included, ends in onFailure.
 */
package flipboard.service;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.abtest.Experiments;
import flipboard.gui.FLWebView;
import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FlintObject;
import flipboard.util.AndroidUtil;
import flipboard.util.JavaUtil;
import flipboard.util.Log;

public abstract class Flap$RetryRequest extends Flap$FlapRequest {
    final Flap flap;
    /**
     * When true, no Content-Type header and no form body are added, leaving only the URL and any
     * User-Agent.
     */
    public boolean skipForm = false;

    protected abstract String buildUrl();

    protected void onObject(FlintObject result) {
    }

    protected void onFailure(String message) {
    }

    Flap$RetryRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final void perform() {
        // Built once and reused for every attempt.
        String nextUrl = buildUrl();
        // tries starts one ahead of the attempts sent; backoff is the next delay in milliseconds.
        int tries = 1;
        int backoff = 1000;
        try {
            Response response;
            // retry 5xx responses with a doubling delay, at most three attempts in total
            while (true) {
                Request.Builder builder = NetworkManager.sharedInstance.newRequestBuilder().url(nextUrl);
                if (!this.skipForm) {
                    builder.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    FormEncodingBuilder formBuilder = new FormEncodingBuilder();
                    String experimentIds = Experiments.getExperiments();
                    // With a blank experiment list nothing is posted, and the builder keeps its
                    // default method.
                    if (!JavaUtil.isBlank(experimentIds)) {
                        // Each comma-separated id becomes its own ab_test field; "a,b" gives
                        // ab_test=a&ab_test=b.
                        for (String exp : experimentIds.split(",")) {
                            formBuilder.add("ab_test", exp);
                        }
                        builder.post(formBuilder.build());
                    }
                }
                // Looked up on each attempt; a null agent sends no User-Agent header.
                String userAgent = AndroidUtil.getUserAgent(this.flap.context);
                if (userAgent != null) {
                    builder.header("User-Agent", FLWebView.toFlipboardUserAgent(userAgent));
                }
                response = Flap.performRequest(builder.build());
                tries++;
                // Trace: the first send makes tries 2, and a 503 sleeps 1000 ms. The second send
                // makes tries 3 and sleeps 2000 ms. The third makes tries 4 and breaks, so there
                // are three sends at most.
                if (response.code() < 500 || response.code() >= 600 || tries > 3) {
                    break;
                }
                // The discarded 5xx body is closed before the next attempt.
                response.body().close();
                try {
                    try {
                        // If sleep throws, the warning is logged, backoff is not doubled, and the
                        // loop still retries.
                        Thread.sleep(backoff);
                        backoff *= 2;
                    } catch (Throwable failure) {
                        Log.mainLog.warn(failure);
                    }
                } catch (Throwable ignored) {
                }
            }
            // Any final status other than 200, a 5xx after the last retry included, reports the
            // status message.
            if (response.code() != 200) {
                response.body().close();
                onFailure("Unexpected response: " + response.message());
                return;
            }
            FlintObject responseObj = JsonSerializationWrapper.readValueFromStream(NetworkManager.sharedInstance.openResponseStream(response), FlintObject.class);
            if (responseObj != null) {
                onObject(responseObj);
            } else {
                // The failure message includes the URL that was requested.
                onFailure("Unexpected null response from " + nextUrl);
            }
        } catch (NetworkManager$BaseException e) {
            onFailure(e.getMessage());
        } catch (Exception e) {
            Flap.log.error(e);
            onFailure("unexpected exception: " + e);
        }
    }
}
