/*
 * Local stand-in for the outside issue tracker that "Report a problem" files into (the real one can't be
 * had): the calls of its REST API (/rest/api/2/...) that flipboard.service.FlipboardManager$SearchUserRequest
 * and FlipboardManagerIssueReporter make, served by StubServer. User search (the content server's accounts are
 * the tracker's users), creating an issue (keys PROJECT-N, counted per project), adding an attachment to an
 * issue (multipart upload), and reading an issue back. The issues are kept in memory. The app reaches it
 * through its "issuetracker_baseurl" setting.
 */
package flipboard.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class IssueTracker {
    static final String PREFIX = "/rest/api/2/";
    private static final String JSON = "application/json; charset=utf-8";
    private final Map<String, ObjectNode> issues = new LinkedHashMap<>();   // key -> issue
    private final Map<String, Integer> counts = new HashMap<>();            // project key -> issues filed

    synchronized Object answer(Store store, StubServer.Req r) throws IOException {
        String call = r.route.substring(PREFIX.length());
        if (call.equals("user/search")) {
            String query = r.get("username") == null ? "" : r.get("username").trim().toLowerCase();
            ArrayNode users = store.json.createArrayNode();
            synchronized (store) {
                for (Store.Account a : store.accounts.values()) {
                    if (!query.isEmpty() && (a.username.toLowerCase().contains(query) || a.email != null && a.email.toLowerCase().contains(query))) {
                        users.addObject().put("name", a.username).put("emailAddress", a.email).put("displayName", a.name);
                    }
                }
            }
            return users;
        }
        if (call.equals("issue")) {
            JsonNode fields = r.body.length == 0 ? store.json.createObjectNode() : store.json.readTree(r.body).path("fields");
            ObjectNode errors = store.json.createObjectNode();
            String project = fields.path("project").path("key").asText("");
            if (project.isEmpty()) {
                errors.put("project", "project is required");
            }
            if (fields.path("summary").asText("").trim().isEmpty()) {
                errors.put("summary", "You must specify a summary of the issue.");
            }
            if (errors.size() > 0) {
                return error(store, 400, errors);
            }
            String key = project + "-" + counts.merge(project, 1, Integer::sum);
            String id = String.valueOf(10000 + issues.size() + 1);
            ObjectNode issue = store.json.createObjectNode().put("id", id).put("key", key).put("self", store.base + PREFIX + "issue/" + id);
            issues.put(key, issue);
            issue.set("fields", fields.deepCopy());
            ((ObjectNode) issue.get("fields")).set("attachment", store.json.createArrayNode());
            return new Api.Raw(201, JSON, store.json.writeValueAsBytes(issue.deepCopy().without("fields")), null);
        }
        Matcher m = Pattern.compile("issue/([^/]+)(/attachments)?").matcher(call);
        if (!m.matches()) {
            return null;
        }
        ObjectNode issue = issues.get(m.group(1));
        if (issue == null) {
            return error(store, 404, store.json.createObjectNode().put("issue", "Issue Does Not Exist"));
        }
        if (m.group(2) == null) {
            return issue;
        }
        // a multipart/form-data body: parts split by its first line (the boundary), each with its headers, a blank line and the file
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        int eol = body.indexOf("\r\n");
        ArrayNode added = store.json.createArrayNode();
        for (String part : eol < 0 ? new String[0] : body.split(Pattern.quote("\r\n" + body.substring(0, eol)))) {
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
            int start = part.indexOf("\r\n\r\n");
            if (file.find() && start >= 0 && file.start() < start) {
                added.addObject().put("filename", file.group(1)).put("size", part.length() - start - 4)
                        .put("created", System.currentTimeMillis());
            }
        }
        if (added.size() == 0) {
            return error(store, 400, store.json.createObjectNode().put("file", "No file was attached"));
        }
        ((ArrayNode) issue.get("fields").get("attachment")).addAll(added);
        return added;
    }

    private static Api.Raw error(Store store, int code, ObjectNode errors) throws IOException {
        ObjectNode reply = store.json.createObjectNode();
        reply.putArray("errorMessages");
        reply.set("errors", errors);
        return new Api.Raw(code, JSON, store.json.writeValueAsBytes(reply), null);
    }
}
