/*
 * Local stand-in for the app's content server (the real one can't be had): the in-memory state of
 * StubServer. Seeded from /server/seed.json (topic sections with items, images under /server/images);
 * accounts, user state, commentary, magazines and the recorded actions start empty and live as long
 * as the server. JSON shapes follow the app's model classes (flipboard.model.*), field for field.
 */
package flipboard.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {
    public static final String COVER = "auth/flipboard/coverstories";
    static final String MAGAZINE_PREFIX = "auth/flipboard/curator/magazine/";

    public static class Account {
        public final int uid;
        public final String username;
        String password, email, name, image;
        ObjectNode stateData;            // UserState$Data as the app last put it
        int revision;
        long dateModified;
        final Set<String> read = new LinkedHashSet<>();
        final Set<String> following = new LinkedHashSet<>();
        final Map<String, ObjectNode> services = new LinkedHashMap<>();   // accounts at other services, by service id

        Account(int uid, String username) {
            this.uid = uid;
            this.username = username;
        }
    }

    public static class Magazine {
        public final String target, remoteid;
        final int owner;
        String title, description, visibility, category, link, coverItemId, imageURL;
        final long created = now();
        long lastPosted;
        final Set<Integer> contributors = new LinkedHashSet<>();

        Magazine(String target, int owner) {
            this.target = target;
            this.remoteid = MAGAZINE_PREFIX + target;
            this.owner = owner;
        }
    }

    final ObjectMapper json = new ObjectMapper();
    final String base;
    final Map<String, ObjectNode> sectionMeta = new LinkedHashMap<>();   // remoteid -> FeedSection
    final Map<String, List<ObjectNode>> feeds = new HashMap<>();          // remoteid -> items, newest first
    final Map<String, ObjectNode> items = new HashMap<>();                // id -> item
    final Map<String, ObjectNode> sidebars = new HashMap<>();             // remoteid -> a sidebar item: its group of other sections
    final Map<String, Account> accountsByName = new HashMap<>();
    final Map<Integer, Account> accounts = new HashMap<>();
    final Map<String, List<ObjectNode>> commentary = new HashMap<>();     // oid -> Commentary entries
    final Map<String, Magazine> magazines = new LinkedHashMap<>();        // target -> magazine
    final Map<String, String> invites = new HashMap<>();                  // inviteToken -> magazine target
    final Map<String, String> links = new HashMap<>();                    // short code -> long URL
    final Map<String, Integer> apiTokens = new HashMap<>();               // access token for a partner app -> uid
    final Map<String, Integer> webLogins = new HashMap<>();               // token of a web log-in -> uid that authorized it (0 while pending)
    final Map<String, byte[]> uploads = new HashMap<>();                  // image name -> bytes
    final IssueTracker issueTracker = new IssueTracker();                // the outside issue tracker's stand-in, with its issues
    /** Actions that a real server would pass on elsewhere, kept here by kind: share, save, flag, usage, ad, notification... */
    public final Map<String, List<JsonNode>> recorded = new LinkedHashMap<>();
    int nextUid = 1000, nextId = 1;

    Store(String base) throws IOException {
        this.base = base;
        JsonNode seed = json.readTree(resourceText("/server/seed.json"));
        long time = now();
        int sectionIndex = 0;
        for (JsonNode s : seed.get("sections")) {
            String remoteid = s.get("remoteid").asText();
            ObjectNode meta = json.createObjectNode();
            meta.put("remoteid", remoteid).put("title", s.get("title").asText()).put("description", s.get("description").asText());
            meta.put("service", "flipboard").put("feedType", "topic").put("type", "topic").put("socialId", remoteid).put("canShare", true);
            meta.set("image", image(s.get("image").asText(), 160, 100));
            meta.put("keywords", s.get("keywords").asText());
            sectionMeta.put(remoteid, meta);
            List<ObjectNode> feed = new ArrayList<>();
            int itemIndex = 0;
            for (JsonNode i : s.get("items")) {
                String id = i.get("id").asText();
                ObjectNode item = json.createObjectNode();
                item.put("id", id).put("type", i.has("type") ? i.get("type").asText() : "post").put("service", "flipboard").put("title", i.get("title").asText());
                item.put("text", i.get("text").asText()).put("excerptText", i.get("text").asText());
                item.put("authorDisplayName", i.get("author").asText()).put("sourceDomain", "127.0.0.1");
                item.put("sourceURL", base + "/article/" + id).put("dateCreated", time - 600 * (4 * itemIndex++ + sectionIndex));
                item.set("image", image(i.has("image") ? i.get("image").asText() : id + ".png", 320, 200));
                if (s.has("contentService")) {
                    // a partner's article, metered on the device (MeteringHelper)
                    item.put("contentService", s.get("contentService").asText()).put("meteringEnabled", true);
                }
                feed.add(item);
                items.put(id, item);
            }
            feeds.put(remoteid, feed);
            sectionIndex++;
        }
        for (JsonNode s : seed.get("sections")) {
            JsonNode sidebar = s.get("sidebar");
            if (sidebar != null) {
                // one group, shown as a pagebox list on the section's pages, whose "more" lists it whole (SubsectionActivity)
                ObjectNode group = json.createObjectNode().put("title", sidebar.get("title").asText()).put("groupId", s.get("remoteid").asText() + "/more");
                group.putArray("renderHints").add(json.createObjectNode().put("type", "pageboxList").put("pageIndex", 1).put("alwaysShowMore", true))
                        .add(json.createObjectNode().put("type", "sidebar"));
                ArrayNode list = group.putArray("items");
                for (JsonNode id : sidebar.get("sections")) {
                    ObjectNode meta = sectionMeta.get(id.asText());
                    list.addObject().put("type", "section").put("title", meta.get("title").asText()).put("remoteid", id.asText()).put("service", "flipboard")
                            .put("feedType", "topic").set("image", meta.get("image"));
                }
                ObjectNode item = json.createObjectNode().put("type", "sidebar").put("sidebarType", "sidebar");
                item.putArray("groups").add(group);
                sidebars.put(s.get("remoteid").asText(), item);
            }
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static byte[] resource(String path) throws IOException {
        try (InputStream in = Store.class.getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** A data file as text, its "$BASE" marks replaced by this server's base URL. */
    String resourceText(String path) throws IOException {
        byte[] bytes = resource(path);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8).replace("$BASE", base);
    }

    ObjectNode image(String name, int width, int height) {
        String url = base + "/images/" + name;
        ObjectNode image = json.createObjectNode();
        image.put("smallURL", url).put("mediumURL", url).put("largeURL", url).put("original_width", width).put("original_height", height);
        return image;
    }

    String newId(String prefix) {
        return prefix + (nextId++);
    }

    synchronized void record(String kind, JsonNode what) {
        recorded.computeIfAbsent(kind, k -> new ArrayList<>()).add(what);
    }

    /** The records of one kind (share, save, flag, usage, adQuery, adClick, ...), oldest first. */
    public synchronized List<JsonNode> recorded(String kind) {
        return new ArrayList<>(recorded.getOrDefault(kind, new ArrayList<>()));
    }

    synchronized ObjectNode item(String id) {
        return id == null ? null : items.get(id);
    }

    // ---- accounts

    synchronized Account create(String username, String password, String email, String name, String image) {
        if (username == null || username.isEmpty() || password == null || password.isEmpty() || accountsByName.containsKey(username.toLowerCase())) {
            return null;
        }
        Account a = new Account(nextUid++, username);
        a.password = password;
        a.email = email;
        a.name = name != null && !name.isEmpty() ? name : username;
        a.image = image;
        // a new account's state: its sections are the cover stories alone, until the app puts its own
        a.stateData = json.createObjectNode();
        a.stateData.putArray("tocSections").addObject().put("remoteid", COVER).put("title", "Cover Stories").put("service", "flipboard").put("feedType", "cover");
        a.dateModified = now();
        a.revision = 1;
        accountsByName.put(username.toLowerCase(), a);
        accounts.put(a.uid, a);
        return a;
    }

    synchronized Account login(String username, String password) {
        Account a = username == null ? null : accountsByName.get(username.toLowerCase());
        return a != null && a.password.equals(password) ? a : null;
    }

    synchronized boolean usernameTaken(String username) {
        return username != null && accountsByName.containsKey(username.toLowerCase());
    }

    synchronized Account account(int uid) {
        return accounts.get(uid);
    }

    /** A UserService entry for the account's own service. */
    ObjectNode userService(Account a) {
        ObjectNode s = json.createObjectNode();
        s.put("service", "flipboard").put("userid", String.valueOf(a.uid)).put("name", a.name).put("screenname", a.username);
        s.put("email", a.email).put("remoteid", "auth/flipboard/user/" + a.uid).put("confirmedEmail", true);
        if (a.image != null) {
            s.set("profileImage", json.createObjectNode().put("smallURL", a.image).put("mediumURL", a.image).put("largeURL", a.image));
        }
        return s;
    }

    /** A UserState$State of the account. */
    synchronized ObjectNode state(Account a) {
        if (a.stateData == null) {
            return null;
        }
        ObjectNode s = json.createObjectNode();
        s.put("type", "user").put("dateModified", a.dateModified).put("revision", String.valueOf(a.revision));
        s.set("data", a.stateData.deepCopy());
        return s;
    }

    /** Stores the data if the client's revision is the current one (or none given); returns the new revision, or -1. */
    synchronized int putState(Account a, int clientRevision, ObjectNode data) {
        if (clientRevision >= 0 && a.stateData != null && clientRevision != a.revision) {
            return -1;
        }
        a.stateData = data;
        a.dateModified = now();
        return ++a.revision;
    }

    // ---- feeds

    ObjectNode author(Account a) {
        ObjectNode o = json.createObjectNode();
        o.put("service", "flipboard").put("userid", String.valueOf(a.uid)).put("authorUsername", a.username).put("authorDisplayName", a.name);
        if (a.image != null) {
            o.set("authorImage", json.createObjectNode().put("smallURL", a.image).put("mediumURL", a.image));
        }
        return o;
    }

    /** The FeedSection metadata of a section, or null for an id this server doesn't know. */
    synchronized ObjectNode sectionMeta(String remoteid) {
        if (COVER.equals(remoteid)) {
            return json.createObjectNode().put("remoteid", COVER).put("title", "Cover Stories").put("service", "flipboard").put("feedType", "cover");
        }
        Magazine m = magazineBySection(remoteid);
        if (m == null) {
            ObjectNode meta = sectionMeta.get(remoteid);
            return meta == null ? null : meta.deepCopy();
        }
        ObjectNode meta = json.createObjectNode();
        meta.put("remoteid", m.remoteid).put("socialId", m.remoteid).put("title", m.title).put("description", m.description);
        meta.put("service", "flipboard").put("feedType", "magazine").put("type", "magazine").put("magazineTarget", m.target);
        meta.put("magazineVisibility", m.visibility).put("magazineCanChangeVisibility", true).put("canShare", true);
        meta.put("_private", "privateMagazine".equals(m.visibility));
        Account owner = accounts.get(m.owner);
        meta.put("userid", String.valueOf(m.owner));
        if (owner != null) {
            meta.setAll(author(owner));
        }
        if (m.imageURL != null) {
            meta.set("image", json.createObjectNode().put("smallURL", m.imageURL).put("mediumURL", m.imageURL).put("largeURL", m.imageURL));
        }
        return meta;
    }

    /** The items of a section, newest first. */
    synchronized List<ObjectNode> feed(String remoteid) {
        if (COVER.equals(remoteid)) {
            List<ObjectNode> all = new ArrayList<>();
            for (String id : sectionMeta.keySet()) {
                // a partner's metered articles are read in its own section only
                if (!feeds.get(id).get(0).has("contentService")) {
                    all.addAll(feeds.get(id));
                }
            }
            all.sort((a, b) -> Long.compare(b.get("dateCreated").asLong(), a.get("dateCreated").asLong()));
            return all;
        }
        List<ObjectNode> feed = feeds.get(remoteid);
        return feed == null ? new ArrayList<>() : new ArrayList<>(feed);
    }

    /** Adds an item (a FeedItem's JSON, "$BASE" for this server's URL) to a section's feed as its newest; dated now unless it has a dateCreated. */
    public synchronized void addItem(String remoteid, String itemJson) throws IOException {
        ObjectNode item = (ObjectNode) json.readTree(itemJson.replace("$BASE", base));
        if (!item.has("dateCreated")) {
            item.put("dateCreated", now());
        }
        feeds.get(remoteid).add(0, item);
        items.put(item.get("id").asText(), item);
    }

    // ---- commentary: likes, comments, shares and a magazine's contributors

    synchronized List<ObjectNode> commentary(String oid) {
        List<ObjectNode> list = new ArrayList<>(commentary.getOrDefault(oid, new ArrayList<>()));
        Magazine m = magazineBySection(oid);
        if (m != null) {
            for (int uid : m.contributors) {
                Account c = accounts.get(uid);
                if (c != null) {
                    list.add(author(c).put("type", "contributor").put("id", "contributor-" + uid));
                }
            }
        }
        return list;
    }

    synchronized ObjectNode addCommentary(String oid, String type, Account a, String text) {
        ObjectNode c = author(a).put("id", newId("c")).put("type", type).put("dateCreated", now());
        if (text != null) {
            c.put("text", text);
        }
        commentary.computeIfAbsent(oid, k -> new ArrayList<>()).add(0, c);
        return c;
    }

    synchronized boolean like(String oid, Account a, boolean like) {
        boolean liked = likedBy(oid, a.uid);
        if (like && !liked) {
            addCommentary(oid, "like", a, null);
        } else if (!like && liked) {
            commentary.get(oid).removeIf(c -> "like".equals(c.path("type").asText()) && c.path("userid").asText().equals(String.valueOf(a.uid)));
        }
        return true;
    }

    synchronized boolean likedBy(String oid, int uid) {
        for (ObjectNode c : commentary.getOrDefault(oid, new ArrayList<>())) {
            if ("like".equals(c.path("type").asText()) && c.path("userid").asText().equals(String.valueOf(uid))) {
                return true;
            }
        }
        return false;
    }

    /** Removes a comment that the account wrote; false if there is none. */
    synchronized boolean removeComment(String oid, String commentId, Account a) {
        List<ObjectNode> list = commentary.get(oid);
        return list != null && list.removeIf(c -> c.path("id").asText().equals(commentId) && "comment".equals(c.path("type").asText())
                && c.path("userid").asText().equals(String.valueOf(a.uid)));
    }

    // ---- magazines

    synchronized Magazine magazineBySection(String remoteid) {
        if (remoteid == null) {
            return null;
        }
        Magazine m = magazines.get(remoteid);
        return m != null ? m : remoteid.startsWith(MAGAZINE_PREFIX) ? magazines.get(remoteid.substring(MAGAZINE_PREFIX.length())) : null;
    }

    synchronized Magazine createMagazine(Account a, String title, String description, String visibility, String category, String link) {
        Magazine m = new Magazine(newId("m"), a.uid);
        m.title = title;
        m.description = description;
        m.visibility = visibility != null ? visibility : "publicMagazine";
        m.category = category;
        m.link = link;
        magazines.put(m.target, m);
        feeds.put(m.remoteid, new ArrayList<>());
        return m;
    }

    boolean canEdit(Magazine m, Account a) {
        return m != null && a != null && (m.owner == a.uid || m.contributors.contains(a.uid));
    }

    synchronized void destroyMagazine(Magazine m) {
        magazines.remove(m.target);
        for (ObjectNode item : feeds.remove(m.remoteid)) {
            items.remove(item.get("id").asText());
        }
        invites.values().removeIf(m.target::equals);
    }

    /** The account's magazines (owned or contributed to, as asked), in their order. */
    synchronized List<Magazine> magazinesOf(int uid, boolean owned) {
        List<Magazine> list = new ArrayList<>();
        for (Magazine m : magazines.values()) {
            if (owned ? m.owner == uid : m.contributors.contains(uid)) {
                list.add(m);
            }
        }
        return list;
    }

    synchronized boolean moveMagazineAfter(String anchorId, String moveId) {
        Magazine move = magazineBySection(moveId), anchor = anchorId == null ? null : magazineBySection(anchorId);
        if (move == null) {
            return false;
        }
        List<Magazine> order = new ArrayList<>(magazines.values());
        order.remove(move);
        order.add(anchor == null ? 0 : order.indexOf(anchor) + 1, move);
        magazines.clear();
        for (Magazine m : order) {
            magazines.put(m.target, m);
        }
        return true;
    }

    /** Flips an item (a copy of the given one, or a new one for a bare URL) into a magazine; returns the new item. */
    synchronized ObjectNode flip(Magazine m, ObjectNode original, String url, String text, Account a) {
        ObjectNode item = original != null ? original.deepCopy() : json.createObjectNode().put("type", "post").put("title", url).put("sourceURL", url);
        String id = newId(m.target + "-");
        item.put("id", id).put("service", "flipboard").put("dateCreated", now()).put("magazineTarget", m.target);
        item.remove("sectionID");
        if (original != null) {
            item.put("flipboardSocialId", id);
            item.set("original", original);
        }
        item.put("postedBy", a.name).put("userid", String.valueOf(a.uid));
        if (text != null && !text.isEmpty()) {
            item.set("reason", json.createObjectNode().put("text", text));
        }
        feeds.get(m.remoteid).add(0, item);
        items.put(id, item);
        m.lastPosted = now();
        return item;
    }

    synchronized boolean removeFromMagazine(Magazine m, String oid, String url) {
        Iterator<ObjectNode> it = feeds.get(m.remoteid).iterator();
        while (it.hasNext()) {
            ObjectNode item = it.next();
            if (item.get("id").asText().equals(oid) || (oid == null && url != null && url.equals(item.path("sourceURL").asText()))) {
                it.remove();
                items.remove(item.get("id").asText());
                return true;
            }
        }
        return false;
    }

    ObjectNode magazineJson(Magazine m) {
        ObjectNode o = json.createObjectNode();
        o.put("title", m.title).put("sectionTitle", m.title).put("description", m.description).put("remoteid", m.remoteid);
        o.put("magazineTarget", m.target).put("service", "flipboard").put("feedType", "magazine").put("magazineCategory", m.category);
        o.put("magazineVisibility", m.visibility).put("magazineCanChangeVisibility", true).put("magazineIsDefault", false);
        o.put("magazineDateCreated", m.created).put("magazineDateLastPosted", m.lastPosted).put("magazineCoverItemId", m.coverItemId);
        if (m.imageURL != null) {
            o.put("imageURL", m.imageURL);
            o.set("image", json.createObjectNode().put("smallURL", m.imageURL).put("mediumURL", m.imageURL).put("largeURL", m.imageURL));
        }
        Account owner = accounts.get(m.owner);
        if (owner != null) {
            o.set("author", author(owner));
        }
        return o;
    }

    ArrayNode magazinesJson(List<Magazine> list) {
        ArrayNode a = json.createArrayNode();
        for (Magazine m : list) {
            a.add(magazineJson(m));
        }
        return a;
    }

    // ---- search

    /** Topic sections and public magazines whose title, description or keywords hold the query. */
    synchronized List<ObjectNode> search(String q) {
        String query = q == null ? "" : q.trim().toLowerCase();
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode s : sectionMeta.values()) {
            if (matches(query, s.path("title").asText(), s.path("description").asText(), s.path("keywords").asText())) {
                found.add(searchItem("topic", "Topics", s.get("title").asText(), s.get("description").asText(), s.get("remoteid").asText(), "topic", s.path("image").path("smallURL").asText(null)));
            }
        }
        for (Magazine m : magazines.values()) {
            if ("publicMagazine".equals(m.visibility) && matches(query, m.title, m.description, m.category)) {
                ObjectNode item = searchItem("magazine", "Magazines", m.title, m.description, m.remoteid, "magazine", m.imageURL);
                Account owner = accounts.get(m.owner);
                item.put("magazineAuthor", owner != null ? owner.name : null);
                found.add(item);
            }
        }
        return found;
    }

    static boolean matches(String query, String... fields) {
        if (query.isEmpty()) {
            return false;
        }
        for (String f : fields) {
            if (f != null && f.toLowerCase().contains(query)) {
                return true;
            }
        }
        return false;
    }

    ObjectNode searchItem(String category, String categoryTitle, String title, String description, String remoteid, String feedType, String imageURL) {
        ObjectNode o = json.createObjectNode();
        o.put("category", category).put("categoryTitle", categoryTitle).put("title", title).put("description", description);
        o.put("service", "flipboard").put("remoteid", remoteid).put("feedType", feedType).put("imageURL", imageURL);
        return o;
    }
}
