/*
 * Local stand-in for the app's content server (the real one can't be had): the calls that StubServer
 * answers, one case per path that the app builds (flipboard.service.Flap and its Flap$*Request files,
 * FlapNetwork, FLAdManager, usage). Each reads and changes the Store, so a change shows in later reads.
 */
package flipboard.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class Api {
    /** A reply that isn't a JSON object: a file, a page, a redirect. */
    static class Raw {
        final int code;
        final String type;
        final byte[] body;
        final String location;

        Raw(int code, String type, byte[] body, String location) {
            this.code = code;
            this.type = type;
            this.body = body;
            this.location = location;
        }
    }

    static Object answer(StubServer server, Store store, StubServer.Req r) throws IOException {
        String route = r.route;
        Store.Account me = r.user;
        if (route.startsWith("/v1/static/")) {
            String name = route.substring("/v1/static/".length());
            String text = name.contains("/") ? null : store.resourceText("/server/static/" + name);
            String type = name.endsWith(".html") ? "text/html" : "application/json";   // pages beside the config files
            return text == null ? null : new Raw(200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), null);
        }
        if (route.startsWith("/images/")) {
            String name = route.substring("/images/".length());
            byte[] bytes = store.uploads.containsKey(name) ? store.uploads.get(name) : name.contains("/") ? null : Store.resource("/server/images/" + name);
            return bytes == null ? null : new Raw(200, name.endsWith(".png") ? "image/png" : "image/jpeg", bytes, null);
        }
        if (route.startsWith("/article/")) {
            ObjectNode item = store.item(route.substring("/article/".length()));
            return item == null ? null : page(item.path("title").asText(), "<p><i>" + item.path("authorDisplayName").asText() + "</i></p><img src=\""
                    + item.path("image").path("largeURL").asText() + "\"><p>" + item.path("text").asText() + "</p>");
        }
        if (route.equals("/section") || route.startsWith("/magazine/")) {
            String id = route.equals("/section") ? r.get("sectionid") : route.substring("/magazine/".length());
            Store.Magazine m = store.magazineBySection(id);
            ObjectNode meta = store.sectionMeta(m != null ? m.remoteid : id);
            if (meta == null) {
                return null;
            }
            StringBuilder list = new StringBuilder("<p>" + meta.path("description").asText("") + "</p><ul>");
            for (ObjectNode item : store.feed(meta.get("remoteid").asText())) {
                list.append("<li><a href=\"").append(item.path("sourceURL").asText()).append("\">").append(item.path("title").asText()).append("</a></li>");
            }
            return page(meta.path("title").asText(), list + "</ul>");
        }
        if (route.startsWith(IssueTracker.PREFIX)) {
            return store.issueTracker.answer(store, r);
        }
        if (route.startsWith("/s/")) {
            String url = store.links.get(route.substring(3));
            return url == null ? null : new Raw(302, "text/plain", new byte[0], url);
        }
        switch (route) {
            // ---- accounts (answers parsed as UserInfo)
            case "/v1/flipboard/create": {
                Store.Account a = store.create(r.get("username"), r.get("password"), r.get("email"), r.get("realName"), r.get("image"));
                return a == null ? server.fail(1100, store.usernameTaken(r.get("username")) ? "That username is taken" : "A username and a password are needed") : userInfo(store, a);
            }
            case "/v1/flipboard/login": {
                Store.Account a = store.login(r.get("username"), r.get("password"));
                return a == null ? server.fail(1102, "Wrong username or password") : userInfo(store, a);
            }
            case "/v1/flipboard/userInfo":
                return me == null ? server.fail(1100, "Not logged in") : userInfo(store, me);
            case "/v1/flipboard/updateAccount":
                if (me == null || r.get("realName") == null || r.get("realName").trim().isEmpty()) {
                    return server.fail(1100, me == null ? "Not logged in" : "A name is needed");
                }
                synchronized (store) {
                    me.name = r.get("realName").trim();
                    me.image = r.get("image") != null ? r.get("image") : me.image;
                }
                return userInfo(store, me);
            case "/v1/flipboard/checkUsername":
                return store.usernameTaken(r.get("username")) ? server.fail(1101, "That username is taken") : server.ok();
            case "/v1/flipboard/createWithSSO":
            case "/v1/flipboard/createWithSSOWithToken":
            case "/v1/flipboard/connectWithSSOWithToken":
            case "/v1/flipboard/loginWithToken":
            case "/v1/flipboard/loginWithSSOWithToken":
                // no outside sign-in service issues tokens here, so none of them can be accepted
                return server.fail(1100, "Sign-in through " + (r.get("service") != null ? r.get("service") : "another service") + " is not available on this server");
            case "/v1/users/xauthLogin": {
                // a service's account from the app's own log-in form (a native-mode service), connected as its web page does
                ObjectNode info = me == null ? null : connect(store, me, r.get("loginService"), r.get("username"), r.get("password"));
                return info == null ? server.fail(me == null ? 1100 : 1102, me == null ? "Not logged in" : "A username and a password are needed") : info;
            }
            case "/login": {
                // the web site's log-in: it shows a token (as a QR code, flipboard://authorize?token=...) that a signed-in app authorizes
                String token = r.get("token");
                Integer uid;
                synchronized (store) {
                    if (token == null) {
                        token = java.util.UUID.randomUUID().toString();
                        store.webLogins.put(token, 0);
                    }
                    uid = store.webLogins.get(token);
                }
                String uri = "flipboard://authorize?token=" + token;
                return uid == null ? null : uid == 0 ? page("Sign in", "<p>Scan this code with the app: <a href=\"" + uri + "\">" + uri + "</a></p>"
                        + "<p><a href=\"/login?token=" + token + "\">Done</a></p>") : page("Signed in", "<p>Signed in as " + store.account(uid).name + "</p>");
            }
            case "/v1/flipboard/authorizeToken":
                synchronized (store) {
                    if (me == null || !Integer.valueOf(0).equals(store.webLogins.get(r.get("token")))) {
                        return server.fail(1100, me == null ? "Not logged in" : "No web log-in waits for this token");
                    }
                    store.webLogins.put(r.get("token"), me.uid);
                }
                return server.ok();
            case "/v1/users/getApiToken": {
                // a token that the app hands to a partner app of a client named in apiClients.json
                boolean known = false;
                for (JsonNode id : store.json.readTree(store.resourceText("/server/static/apiClients.json"))) {
                    known |= id.asText().equals(r.get("client_id"));
                }
                if (me == null || !known) {
                    return server.fail(1100, me == null ? "Not logged in" : "Unknown client");
                }
                String token = java.util.UUID.randomUUID().toString();
                synchronized (store) {
                    store.apiTokens.put(token, me.uid);
                }
                return server.ok().put("access_token", token).put("refresh_token", java.util.UUID.randomUUID().toString());
            }
            case "/v1/users/convertToken": {
                // a partner app's token back to its account, for the device that asks
                Integer uid;
                synchronized (store) {
                    uid = store.apiTokens.get(r.get("token"));
                }
                return uid == null ? server.fail(1100, "Unknown token") : server.ok().put("userid", String.valueOf(uid)).put("udid", r.get("udid")).put("tuuid", r.get("tuuid"));
            }
            case "/v1/users/services":
                return me == null ? page("Sign-in", "<p>Not logged in.</p>") : connectService(store, r, me);
            case "/v1/flipboard/loginWithSSO":
            case "/v1/users/nytimesCallback":
                return page("Sign-in", "<p>Sign-in through another service is not available on this server.</p>");
            case "/v1/flipboard/removeService":
                if (me == null) {
                    return server.fail(1100, "Not logged in");
                }
                synchronized (store) {
                    me.services.remove(r.get("service"));
                }
                return server.ok();
            case "/v1/flipboard/uploadImage":
            case "/v1/social/imageURL": {
                // an avatar may come before its account: the create-account screen sends its URL with the new account
                if (me == null && !"Avatar".equals(r.get("type"))) {
                    return server.fail(1100, "Not logged in");
                }
                String name;
                synchronized (store) {
                    name = store.newId("upload-") + ".jpg";
                    store.uploads.put(name, r.body);
                }
                String url = store.base + "/images/" + name;
                if ("Avatar".equals(r.get("type")) && me != null) {
                    me.image = url;
                }
                return server.ok().put("result", url);
            }

            // ---- user state (UserState)
            case "/v1/social/getState": {
                if (me == null) {
                    return server.fail(1100, "Not logged in");
                }
                ObjectNode state = store.state(me);
                ObjectNode reply = server.ok().put("revision", String.valueOf(me.revision));
                return state == null ? reply : reply.set("state", state);
            }
            case "/v1/social/putState": {
                if (me == null) {
                    return server.fail(1100, "Not logged in");
                }
                JsonNode data = store.json.readTree(r.get("data"));
                int revision = store.putState(me, r.getInt("revision", -1), (ObjectNode) data);
                return revision < 0 ? server.fail(1100, "State changed on the server; fetch it first") : server.ok().put("revision", String.valueOf(revision));
            }

            // ---- feeds
            case "/v1/users/updateFeed":
                return updateFeed(store, r, me);
            case "/v1/users/sectionCover": {
                ObjectNode result = store.json.createObjectNode();
                for (String id : r.all("sections")) {
                    ObjectNode meta = store.sectionMeta(id);
                    List<ObjectNode> feed = store.feed(id);
                    JsonNode image = meta != null && meta.has("image") ? meta.get("image") : feed.isEmpty() ? null : feed.get(0).get("image");
                    if (image != null) {
                        result.set(id, image);
                    }
                }
                return server.ok().set("result", result);
            }
            case "/v1/social/recommendedTopics": {
                ArrayNode results = store.json.createArrayNode();
                int limit = r.getInt("limit", 20);
                for (ObjectNode s : store.sectionMeta.values()) {
                    if (results.size() < limit) {
                        results.addObject().put("title", s.get("title").asText()).put("remoteid", s.get("remoteid").asText())
                                .put("service", "flipboard").put("feedType", "topic").putArray("children");
                    }
                }
                ObjectNode reply = server.ok().put("code", 200).put("time", System.currentTimeMillis());
                return reply.set("results", results);
            }
            case "/v1/social/sectionSearch":
                return search(server, store, r);
            case "/v1/social/sectionList":
                // this server has no friends lists
                return server.ok().set("results", store.json.createArrayNode());
            case "/v1/social/getMyShareLists": {
                // the share lists of the user's own service are the magazines it can flip into (no lists of outside services)
                ArrayNode lists = store.json.createArrayNode();
                if (me != null && "flipboard".equals(r.get("service"))) {
                    List<Store.Magazine> mine = store.magazinesOf(me.uid, true);
                    mine.addAll(store.magazinesOf(me.uid, false));
                    for (Store.Magazine m : mine) {
                        lists.add(store.magazineJson(m).put("type", "magazine"));
                    }
                }
                return server.ok().set("results", lists);
            }

            // ---- social
            case "/v1/social/commentary":
            case "/v1/social/comments":
            case "/v1/social/likes":
            case "/v1/social/activity":
                return commentary(server, store, r);
            case "/v1/social/like":
            case "/v1/social/unlike":
                if (me == null) {
                    return server.fail(1100, "Log in to like items");
                }
                store.like(r.get("oid"), me, route.endsWith("/like"));
                return server.ok();
            case "/v1/social/reply":
                if (me == null) {
                    return server.fail(1100, "Log in to comment");
                }
                // the comment as commentary lists it to its writer, so the app's copy of it matches the server's
                return server.ok().set("result", store.addCommentary(r.get("oid"), "comment", me, r.get("text")).deepCopy().put("canDelete", true));
            case "/v1/social/replyRemove":
                return me != null && store.removeComment(r.get("oid"), r.get("target"), me) ? server.ok() : server.fail(1100, "No such comment of yours");
            case "/v1/social/share":
                if (me == null) {
                    return server.fail(1100, "Log in to share");
                }
                store.addCommentary(r.get("oid"), "share", me, null);
                store.record("share", store.json.createObjectNode().put("userid", me.uid).put("oid", r.get("oid")).put("service", r.get("service")));
                return server.ok();
            case "/v1/social/compose":
            case "/v1/social/shareWithComment":
                return compose(server, store, r, me, route.endsWith("/compose"));
            case "/v1/social/save":
                if (me == null) {
                    return server.fail(1100, "Log in to save items");
                }
                store.record("save", store.json.createObjectNode().put("userid", me.uid).put("url", r.get("url")).put("title", r.get("title"))
                        .put("oid", r.get("oid")).put("service", r.get("service")));
                return server.ok();
            case "/v1/social/read":
            case "/v1/social/unread":
                if (me == null) {
                    return server.fail(1100, "Not logged in");
                }
                synchronized (store) {
                    if (route.endsWith("/read")) {
                        me.read.addAll(r.all("oid"));
                    } else {
                        me.read.removeAll(r.all("oid"));
                    }
                }
                return server.ok();
            case "/v1/social/flagItem":
                store.record("flag", store.json.createObjectNode().put("oid", r.get("oid")).put("section", r.get("section")).put("url", r.get("url"))
                        .put("type", r.get("type")).put("commentid", r.get("commentid")));
                return server.ok();
            case "/v1/social/registerNotification":
            case "/v1/social/unregisterNotification":
                store.record(route.substring("/v1/social/".length()), store.json.createObjectNode().put("userid", me == null ? 0 : me.uid).put("registrationId", r.get("registrationId")));
                return server.ok();
            case "/v1/social/follow":
            case "/v1/social/unfollow":
                if (me == null) {
                    return server.fail(1100, "Log in to follow");
                }
                synchronized (store) {
                    List<String> who = new ArrayList<>(r.all("serviceUserid"));
                    if (r.get("username") != null) {
                        who.add(r.get("username"));
                    }
                    if (route.endsWith("/follow")) {
                        me.following.addAll(who);
                    } else {
                        me.following.removeAll(who);
                    }
                }
                return server.ok();
            case "/v1/social/shortenURL":
            case "/v1/social/reserveURL":
            case "/v1/social/shortenSection":
                return shorten(server, store, r, me);
            case "/v1/social/lengthenURL": {
                String url = r.get("url");
                String code = url != null && url.startsWith(store.base + "/s/") ? url.substring((store.base + "/s/").length()) : null;
                String target = code == null ? null : store.links.get(code);
                return server.ok().put("result", target != null ? target : url);
            }
            case "/v1/social/destroy": {
                Store.Magazine m = store.magazineBySection(r.get("target"));
                return store.canEdit(m, me) && store.removeFromMagazine(m, r.get("oid"), r.get("url")) ? server.ok() : server.fail(1100, "No such item in your magazine");
            }
            case "/v1/users/sourceMagazineURL": {
                synchronized (store) {
                    for (Store.Magazine m : store.magazines.values()) {
                        for (ObjectNode item : store.feeds.get(m.remoteid)) {
                            if (item.path("sourceURL").asText().equals(r.get("url"))) {
                                return server.ok().put("sourceMagazineURL", store.base + "/magazine/" + m.target);
                            }
                        }
                    }
                }
                return server.fail(1100, "Not flipped into any magazine");
            }

            // ---- magazines
            case "/v1/curator/createMagazine": {
                if (me == null) {
                    return server.fail(1100, "Log in to make magazines");
                }
                if (r.get("title") == null || r.get("title").trim().isEmpty()) {
                    return server.fail(1100, "A magazine needs a title");
                }
                Store.Magazine m = store.createMagazine(me, r.get("title"), r.get("description"), r.get("magazineVisibility"), r.get("magazineCategory"), r.get("link"));
                return server.ok().set("magazine", store.magazineJson(m));
            }
            case "/v1/curator/editMagazine": {
                Store.Magazine m = store.magazineBySection(r.get("target"));
                if (!store.canEdit(m, me)) {
                    return server.fail(1100, "Not your magazine");
                }
                List<String> keys = r.all("key"), values = r.all("value");
                synchronized (store) {
                    for (int i = 0; i < keys.size() && i < values.size(); i++) {
                        String v = values.get(i);
                        switch (keys.get(i)) {
                            case "title": m.title = v; break;
                            case "description": m.description = v; break;
                            case "magazineVisibility": m.visibility = v; break;
                            case "magazineCategory": m.category = v; break;
                            case "coverItemId": m.coverItemId = v; break;
                            case "imageURL": m.imageURL = v; break;
                            default: break;
                        }
                    }
                }
                return server.ok().set("magazine", store.magazineJson(m));
            }
            case "/v1/curator/destroyMagazine": {
                Store.Magazine m = store.magazineBySection(r.get("target"));
                if (m == null || me == null || m.owner != me.uid) {
                    return server.fail(1100, "Not your magazine");
                }
                store.destroyMagazine(m);
                return server.ok();
            }
            case "/v1/curator/magazines":
                return server.ok().set("magazines", store.magazinesJson(store.magazinesOf(r.getInt("ownerid", me == null ? 0 : me.uid), true)));
            case "/v1/curator/contributorMagazines":
                return server.ok().set("magazines", store.magazinesJson(store.magazinesOf(r.getInt("contributorid", me == null ? 0 : me.uid), false)));
            case "/v1/curator/moveMagazineAfterMagazine":
                return me != null && store.moveMagazineAfter(r.get("anchorId"), r.get("moveId")) ? server.ok() : server.fail(1100, "No such magazine");
            case "/v1/curator/magazineContributors": {
                Store.Magazine m = store.magazineBySection(r.get("sectionid"));
                if (m == null) {
                    return server.fail(1100, "No such magazine");
                }
                return server.ok().set("items", server.array(store.commentary(m.remoteid)));
            }
            case "/v1/curator/removeContributor": {
                Store.Magazine m = store.magazineBySection(r.get("target"));
                if (m == null || me == null || m.owner != me.uid) {
                    return server.fail(1100, "Not your magazine");
                }
                synchronized (store) {
                    m.contributors.remove(Integer.valueOf(r.getInt("contributorid", -1)));
                }
                return server.ok();
            }
            case "/v1/curator/acceptContributorInvite": {
                Store.Magazine m = store.magazineBySection(r.get("target"));
                synchronized (store) {
                    if (me == null || m == null || !m.target.equals(store.invites.get(r.get("inviteToken")))) {
                        return server.fail(1100, "This invitation is not valid");
                    }
                    if (m.owner != me.uid) {
                        m.contributors.add(me.uid);
                    }
                }
                return server.ok().set("magazine", store.magazineJson(m));
            }
            case "/v1/curator/alsoFlippedIn": {
                ArrayNode results = store.json.createArrayNode();
                synchronized (store) {
                    ObjectNode item = store.items.get(r.get("oid"));
                    String url = item == null ? null : item.path("sourceURL").asText();
                    for (Store.Magazine m : store.magazines.values()) {
                        if ("publicMagazine".equals(m.visibility) && store.feeds.get(m.remoteid).stream().anyMatch(i -> i.path("sourceURL").asText().equals(url))) {
                            results.addObject().put("type", "section").put("id", m.remoteid).put("title", m.title).set("section", store.sectionMeta(m.remoteid));
                        }
                    }
                }
                return server.ok().set("results", results);
            }

            // ---- usage and the ad server (no ads here): recorded
            case "/usage":
                store.record("usage", store.json.readTree(r.get("data") != null ? r.get("data") : "null"));
                return server.ok();
            case "/query":
            case "/click":
            case "/impression":
            case "/metric": {
                ObjectNode event = store.json.createObjectNode();
                r.params.forEach((k, v) -> event.put(k, String.join(",", v)));
                store.record("ad" + route.substring(1), event);
                return server.ok().put("code", 200).put("time", System.currentTimeMillis());
            }
            default:
                return null;
        }
    }

    static Raw page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
    }

    /**
     * A service's web log-in page: a form for the account at that service; its post connects the account to the user and
     * hands the app the user's info through the flipboard://yoyo link that the app's web view watches for.
     */
    static Raw connectService(Store store, StubServer.Req r, Store.Account me) throws IOException {
        String service = r.get("loginService");
        if (r.get("username") == null) {
            return page("Sign in to " + service, "<form method=\"post\" action=\"/v1/users/services?userid=" + me.uid + "&loginService=" + service
                    + "\"><input name=\"username\"><input name=\"password\" type=\"password\"><input type=\"submit\"></form>");
        }
        ObjectNode info = connect(store, me, service, r.get("username"), r.get("password"));
        if (info == null) {
            info = store.json.createObjectNode().put("success", false).put("errorcode", 1102).put("displaymessage", "A username and a password are needed");
        }
        return new Raw(302, "text/plain", new byte[0], "flipboard://yoyo?json=" + java.net.URLEncoder.encode(info.toString(), StandardCharsets.UTF_8));
    }

    /** Connects the user's account at a service (both a username and a password given) and answers the user's info, else null. */
    static ObjectNode connect(Store store, Store.Account me, String service, String username, String password) throws IOException {
        // Any non-empty username and password are taken, and nothing is checked with the named
        // service. The account that is kept is built from the username alone, whereas a real
        // connection has to be confirmed by that service.
        if (service == null || username == null || username.isEmpty() || password == null || password.isEmpty()) {
            return null;
        }
        ObjectNode account = store.json.createObjectNode().put("service", service).put("userid", username).put("name", username)
                .put("screenname", username).put("remoteid", "auth/" + service + "/user/" + username);
        synchronized (store) {
            me.services.put(service, account);
        }
        return userInfo(store, me);
    }

    /** The user's accounts at other services: those of services.json's readLaterServices (true) or the others (false). */
    static List<ObjectNode> services(Store store, Store.Account a, boolean readLater) throws IOException {
        List<String> ids = new ArrayList<>();
        for (JsonNode s : store.json.readTree(store.resourceText("/server/static/services.json")).path("readLaterServices")) {
            ids.add(s.path("id").asText());
        }
        List<ObjectNode> out = new ArrayList<>();
        synchronized (store) {
            for (ObjectNode s : a.services.values()) {
                if (ids.contains(s.path("service").asText()) == readLater) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    static ObjectNode userInfo(Store store, Store.Account a) throws IOException {
        ObjectNode info = store.json.createObjectNode().put("success", true).put("userid", a.uid).put("name", a.name);
        ArrayNode states = info.putArray("states");
        ObjectNode state = store.state(a);
        if (state != null) {
            states.add(state);
        }
        info.putObject("experiments");
        info.putArray("myServices").add(store.userService(a)).addAll(services(store, a, false));
        info.putArray("myReadLaterServices").addAll(services(store, a, true));
        info.set("magazines", store.magazinesJson(store.magazinesOf(a.uid, true)));
        return info;
    }

    /** A stream of FeedItems: the user's metadata, then for each section its metadata, a page of items and an EOS mark. */
    static List<JsonNode> updateFeed(Store store, StubServer.Req r, Store.Account me) throws IOException {
        long start = System.currentTimeMillis();
        List<JsonNode> out = new ArrayList<>();
        if (me != null) {
            ObjectNode user = store.json.createObjectNode().put("userid", me.uid);
            user.putObject("stateRevisions").put("user", String.valueOf(me.revision));
            user.putArray("myServices").add(store.userService(me)).addAll(services(store, me, false));
            user.putArray("myReadLaterServices").addAll(services(store, me, true));
            user.putObject("experiments");
            out.add(store.json.createObjectNode().put("type", "userMetadata").set("user", user));
        }
        String pageKey = r.get("pageKey");
        int limit = Math.max(1, r.getInt("limit", 10));
        String sections = r.get("sections");
        for (String id : sections == null ? new String[0] : sections.split(",")) {
            ObjectNode meta = store.sectionMeta(id);
            if (meta != null && pageKey == null) {
                meta.remove("keywords");
                out.add(store.json.createObjectNode().put("type", "metadata").put("sectionID", id).set("section", meta));
                if (store.sidebars.containsKey(id)) {
                    out.add(store.sidebars.get(id).deepCopy().put("sectionID", id));
                    out.add(store.json.createObjectNode().put("type", "sidebar").put("sidebarType", "EOS").put("sectionID", id));
                }
            }
            List<ObjectNode> feed = store.feed(id);
            int from = 0;
            if (pageKey != null) {
                for (int i = 0; i < feed.size(); i++) {
                    if (feed.get(i).get("id").asText().equals(pageKey)) {
                        from = i + 1;
                    }
                }
            }
            int to = Math.min(feed.size(), from + limit);
            synchronized (store) {
                for (ObjectNode item : feed.subList(from, to)) {
                    ObjectNode copy = item.deepCopy().put("sectionID", id);
                    if (me != null) {
                        String oid = copy.get("id").asText();
                        copy.put("canRead", true).put("isRead", me.read.contains(oid)).put("isLiked", store.likedBy(oid, me.uid));
                    }
                    out.add(copy);
                }
            }
            out.add(store.json.createObjectNode().put("type", "metadata").put("sectionID", id).put("EOS", true)
                    .put("neverLoadMore", to >= feed.size()).put("time", System.currentTimeMillis() - start));
        }
        return out;
    }

    static Object search(StubServer server, Store store, StubServer.Req r) {
        List<ObjectNode> found = store.search(r.get("q"));
        if (!"true".equals(r.get("nostream"))) {
            return found;
        }
        // grouped by category; a category shows three results unless "see_more" asks for all of it
        String more = r.get("see_more");
        ArrayNode stream = store.json.createArrayNode();
        for (String category : new String[]{"topic", "magazine"}) {
            List<ObjectNode> inCategory = new ArrayList<>();
            for (ObjectNode item : found) {
                if (item.get("category").asText().equals(category)) {
                    inCategory.add(item);
                }
            }
            if (inCategory.isEmpty() || (more != null && !more.equals(category))) {
                continue;
            }
            boolean cut = more == null && inCategory.size() > 3;
            ObjectNode c = stream.addObject().put("category", category).put("categoryTitle", inCategory.get(0).get("categoryTitle").asText());
            if (cut) {
                c.put("moreResult", category);
            }
            c.set("searchResultItems", server.array(cut ? inCategory.subList(0, 3) : inCategory));
        }
        return server.ok().set("stream", stream);
    }

    static ObjectNode commentary(StubServer server, Store store, StubServer.Req r) {
        String only = r.route.endsWith("/likes") ? "like" : r.route.endsWith("/comments") ? "comment" : null;
        ArrayNode items = store.json.createArrayNode();
        for (String oid : r.all("oid")) {
            List<ObjectNode> all = store.commentary(oid);
            int likes = 0, comments = 0, shares = 0;
            ArrayNode list = store.json.createArrayNode();
            for (ObjectNode c : all) {
                String type = c.path("type").asText();
                likes += "like".equals(type) ? 1 : 0;
                comments += "comment".equals(type) ? 1 : 0;
                shares += "share".equals(type) ? 1 : 0;
                if (only == null || only.equals(type)) {
                    ObjectNode copy = c.deepCopy();
                    copy.put("canDelete", "comment".equals(type) && r.user != null && c.path("userid").asText().equals(String.valueOf(r.user.uid)));
                    list.add(copy);
                }
            }
            ObjectNode item = items.addObject().put("id", oid).put("likeCount", likes).put("commentCount", comments).put("shareCount", shares)
                    .put("genericCount", 0).put("ttl", 60);
            item.set("commentary", list);
        }
        return (ObjectNode) server.ok().set("items", items);
    }

    /** compose (a status or a bare URL) and shareWithComment (an item): into each magazine target a flip, other targets recorded. */
    static ObjectNode compose(StubServer server, Store store, StubServer.Req r, Store.Account me, boolean compose) {
        if (me == null) {
            return server.fail(1100, "Log in to share");
        }
        String text = r.get(compose ? "message" : "text");
        ObjectNode original = compose ? null : store.item(r.get("oid"));
        if (!compose && original == null && r.get("url") == null) {
            return server.fail(1100, "No such item");
        }
        ObjectNode responses = store.json.createObjectNode();
        for (String target : r.all("target")) {
            Store.Magazine m = store.magazineBySection(target);
            if (m != null) {
                if (!store.canEdit(m, me)) {
                    return server.fail(1100, "You can't flip into " + m.title);
                }
                boolean first = store.feed(m.remoteid).isEmpty();
                ObjectNode flipped = store.flip(m, original, r.get("url"), text, me);
                responses.putObject(target).put("firstFlip", first).put("id", flipped.get("id").asText()).put("canPromote", m.owner == me.uid)
                        .put("numberOfItems", store.feed(m.remoteid).size());
            } else {
                store.record("share", store.json.createObjectNode().put("userid", me.uid).put("target", target).put("oid", r.get("oid"))
                        .put("url", r.get("url")).put("text", text).put("service", r.get("service")));
                responses.putObject(target).put("success", true);
            }
        }
        if (original != null) {
            store.addCommentary(original.get("id").asText(), "share", me, text);
        }
        return (ObjectNode) server.ok().set("targetResponses", responses);
    }

    /** shortenURL, reserveURL and shortenSection: a short link on this server (for an invitation, one that carries its token). */
    static ObjectNode shorten(StubServer server, Store store, StubServer.Req r, Store.Account me) {
        String longUrl = r.get("url");
        ObjectNode meta = store.json.createObjectNode();
        synchronized (store) {
            String code = store.newId("l");
            if (r.route.endsWith("/shortenSection")) {
                longUrl = store.base + "/section?sectionid=" + java.net.URLEncoder.encode(String.valueOf(r.get("sectionid")), StandardCharsets.UTF_8);
                if ("inviteToContribute".equals(r.get("createAction"))) {
                    Store.Magazine m = store.magazineBySection(r.get("sectionid"));
                    if (m == null || me == null || m.owner != me.uid) {
                        return server.fail(1100, "Only the owner of a magazine can invite contributors");
                    }
                    String token = store.newId("invite-");
                    store.invites.put(token, m.target);
                    longUrl += "&inviteToken=" + token;
                    meta.put("inviteToken", token);
                }
            } else if (longUrl == null) {
                longUrl = store.base + "/reserved/" + code;
            }
            store.links.put(code, longUrl);
            meta.put("url", longUrl).put("permalink", store.base + "/s/" + code);
            return (ObjectNode) server.ok().put("result", store.base + "/s/" + code).set("meta", meta);
        }
    }
}
