/*
 * Serves as the callback of the tracker user search. When the reporter's tracker name, or null,
 * arrives, it builds an issue from the report fields, posts it, and then attaches the screenshot.
 * The observer is told the reporter name when one was found, then the new issue key. After that it
 * gets onStart when there is no screenshot or the upload succeeds, and onStatus when the upload
 * fails. If the issue itself is not created, it gets onCreateFailed followed by onError. Each call
 * files a new issue.
 */
package flipboard.service;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.util.Callback;
import flipboard.util.JavaUtil;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

// Files a problem report in the issue tracker once the reporter's tracker name is known (FlipboardManager$SearchUserRequest),
// then uploads its screenshot; reports each step to the observer.
public class FlipboardManagerIssueReporter implements Callback<String> {
    final FlipboardManager manager;
    final FlipboardManager$CreateIssueObserver observer;
    /**
     * All report fields are fixed at construction. description must not be null, since it seeds
     * the StringBuilder and is split for the summary.
     */
    final String area, description, type, priority, reporterEmail, stepsToReproduce, locale, frequency;
    final String partnerId, amlUrl, feedId, feedData, itemData, sourceUrl;
    /**
     * May be null; then no upload is attempted, and onStart follows the issue key.
     */
    final File screenshotFile;

    public FlipboardManagerIssueReporter(FlipboardManager manager, FlipboardManager$CreateIssueObserver observer, String area, String description,
                                     String type, String priority, String reporterEmail, String stepsToReproduce, String locale, String frequency,
                                     String partnerId, String amlUrl, String feedId, String feedData, String itemData, String sourceUrl, File screenshotFile) {
        this.manager = manager;
        this.observer = observer;
        this.area = area;
        this.description = description;
        this.type = type;
        this.priority = priority;
        this.reporterEmail = reporterEmail;
        this.stepsToReproduce = stepsToReproduce;
        this.locale = locale;
        this.frequency = frequency;
        this.partnerId = partnerId;
        this.amlUrl = amlUrl;
        this.feedId = feedId;
        this.feedData = feedData;
        this.itemData = itemData;
        this.sourceUrl = sourceUrl;
        this.screenshotFile = screenshotFile;
    }

    @Override
    public void call(String reporterName) {
        // A null name means the search found nobody or failed; the issue is then filed without a
        // reporter field.
        if (reporterName != null) {
            observer.onCreated(reporterName);
        }
        // A null stepsToReproduce, email, locale or frequency shows as "null" here, because
        // StringBuilder appends null that way.
        StringBuilder text = new StringBuilder(description).append("\n\nSteps to reproduce:\n").append(stepsToReproduce)
                .append("\n\nReporter: ").append(reporterEmail).append("\nLocale: ").append(locale).append("\nFrequency: ").append(frequency)
                .append("\nDevice: ").append(manager.getDeviceInfo());
        // Optional label and value pairs, added in this order; pairs with a null value are left
        // out, so setting only feedId adds the single line "Feed: " followed by the id.
        String[][] extras = {{"Partner", partnerId}, {"AML", amlUrl}, {"Feed", feedId}, {"Source", sourceUrl}, {"Feed data", feedData}, {"Item data", itemData}};
        for (String[] extra : extras) {
            if (extra[1] != null) {
                text.append('\n').append(extra[0]).append(": ").append(extra[1]);
            }
        }
        // LinkedHashMap keeps the fields in insertion order in the JSON body.
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("project", Collections.singletonMap("key", area));
        // The summary is the description's first line, passed through truncateWithEllipsis with a
        // limit of 120.
        fields.put("summary", JavaUtil.truncateWithEllipsis(description.split("\n")[0], 120));
        fields.put("description", text.toString());
        // type and priority are sent as tracker ids, and area as the project key.
        fields.put("issuetype", Collections.singletonMap("id", type));
        fields.put("priority", Collections.singletonMap("id", priority));
        if (reporterName != null) {
            fields.put("reporter", Collections.singletonMap("name", reporterName));
        }
        String issueKey;
        try {
            // The whole field map is wrapped in a single "fields" object.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), JavaUtil.toJson(Collections.singletonMap("fields", fields)));
            Response response = NetworkManager.sharedInstance.executeRequest(NetworkManager.sharedInstance.newRequestBuilder()
                    .url(FlipboardManager$SearchUserRequest.apiUrl(manager) + "issue").post(body).build(), true);
            Map result;
            try {
                // Any 2xx status counts as created; other statuses skip parsing, so result is null
                // and the failure path below runs.
                result = response.code() / 100 == 2 ? JsonSerializationWrapper.readValueFromStream(NetworkManager.sharedInstance.openResponseStream(response), Map.class) : null;
            } finally {
                // The body is closed in every case, after its stream has been read on success.
                response.body().close();
            }
            issueKey = result != null ? (String) result.get("key") : null;
            // A 2xx reply that has no key is also treated as a failed create.
            if (issueKey == null) {
                observer.onCreateFailed();
                // The status line can still be read after the body is closed, so the error carries
                // text such as "400 Bad Request".
                observer.onError("Could not create the issue: " + response.code() + " " + response.message());
                return;
            }
        } catch (Exception e) {
            // Network and parse exceptions take the same path as a bad status: onCreateFailed,
            // then onError, and no upload.
            observer.onCreateFailed();
            observer.onError("Could not create the issue: " + e.getMessage());
            return;
        }
        // From here on the issue exists, so later failures are reported through onStatus and not
        // through onCreateFailed.
        observer.onIssueKeyReceived(issueKey);
        if (screenshotFile == null) {
            observer.onStart();
            return;
        }
        try {
            // The screenshot is sent as the multipart form part "file", typed image/png, under its
            // own file name.
            RequestBody attachment = new MultipartBuilder().type(MultipartBuilder.FORM)
                    .addFormDataPart("file", screenshotFile.getName(), RequestBody.create(MediaType.parse("image/png"), screenshotFile)).build();
            // The attachment post sets the token header to no-check, as the tracker's attachment
            // endpoint requires.
            Request request = NetworkManager.sharedInstance.newRequestBuilder().url(FlipboardManager$SearchUserRequest.apiUrl(manager) + "issue/" + issueKey + "/attachments")
                    .header("X-Atlassian-Token", "no-check").post(attachment).build();
            Response response = NetworkManager.sharedInstance.executeRequest(request, true);
            try {
                if (response.code() / 100 == 2) {
                    observer.onStart();
                } else {
                    // A failed upload still leaves the issue filed; the status text goes to
                    // onStatus, for example "413 Request Entity Too Large".
                    observer.onStatus(response.code() + " " + response.message());
                }
            } finally {
                response.body().close();
            }
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null" instead of
            // passing null.
            observer.onStatus(String.valueOf(e.getMessage()));
        }
    }
}
