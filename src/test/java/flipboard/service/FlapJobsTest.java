/*
 * Tests the app's account, feed-reading, like and state-sync jobs end to end against a local
 * StubServer that is started once for the whole class. Before each test, the app's server_baseurl
 * preference is pointed at that server. The test then calls FlipboardManager, Section, User and
 * FeedItem methods and waits through await, which idles Robolectric's main looper so that
 * callbacks posted there get to run. The helpers createAccount, login, read and whenRead turn the
 * app's observer callbacks into values a test can assert on. After each test, both executors are
 * drained and deferred saves are awaited before the manager singleton is cleared, so no job from
 * one test runs into the next.
 */
package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.LoginTest;
import flipboard.app.R;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.stubserver.StubServer;
import flipboard.usage.UsageEvent;
import flipboard.util.Observer;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server jobs through the app's own FlipboardManager, Flap requests, User and Section, against the local StubServer. */
@RunWith(RobolectricTestRunner.class)
public class FlapJobsTest {
    /**
     * Shared by every test in the class: it is started before the first test and stopped after the
     * last, so any state it stores carries over from test to test.
     */
    static StubServer server;
    FlipboardManager fm;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(0).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        fm = FlipboardManager.instance;   // made by the manifest's FlipboardApplication
        // commit writes synchronously, so the base URL is in place before the test's first request
        // reads it.
        fm.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
    }

    @After
    public void forgetManager() throws Exception {
        // Both checks are needed per executor: a task that is queued but not yet started has no
        // active thread, and a running task has already left the queue.
        for (ThreadPoolExecutor e : new ThreadPoolExecutor[]{Flap.networkExecutor, FlipboardManager.backgroundExecutor}) {
            await(() -> e.getActiveCount() == 0 && e.getQueue().isEmpty());
        }
        // Deferred saves must also finish here, or they would run after the singleton they belong
        // to has been cleared.
        LoginTest.awaitDeferredSaves();
        FlipboardManager.instance = null;   // each test's Application makes a new one
    }

    /** Runs the main looper until the condition gives a non-null, non-false value. */
    static <T> T await(Callable<T> condition) throws Exception {
        // Gives up after 20 seconds, polling about every 20 ms. Each round idles the main looper
        // first, so callbacks posted to it have run before the condition is read.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            // Boolean.FALSE counts as not ready, so a condition can return either a boolean or the
            // awaited object. For example, await(reply::get) returns the first non-null message.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }

    String createAccount(String email, String password) throws Exception {
        AtomicReference<Object> reply = new AtomicReference<>();
        // The AtomicReference carries the reply from the callback to the polling loop, whichever
        // thread the callback runs on.
        fm.createAccount(email, password, email, "Reader", null, null, (m, message, arg) -> reply.set(message));
        // await stops at the first message of any kind, so a failure message fails this assertion
        // at once instead of letting the wait time out.
        assertEquals(FlipboardManager$CreateAccountMessage.SUCCEEDED, await(reply::get));
        return fm.user.uid;
    }

    Object[] login(String email, String password) throws Exception {
        AtomicReference<Object[]> reply = new AtomicReference<>();
        // Both the message and its arg are kept: on a refusal the arg carries the text shown to
        // the user, which logsInWithEmailAndPassword compares.
        fm.loginWithCredentials(email, password, false, (m, message, arg) -> reply.set(new Object[]{message, arg}));
        return await(reply::get);
    }

    /** Reads the section (first page, or the next one by pageKey) and waits for the read's end. */
    static Section$Message read(Section section, boolean more) throws Exception {
        // fetchMore and fetchUpdate return whether a read was started. Asserting true fails at
        // once, instead of waiting 20 seconds for an END_UPDATE that would never come.
        return whenRead(section, () -> assertTrue(more ? section.fetchMore(true, null, null) : section.fetchUpdate(true, null, null)));
    }

    /** Runs the action and waits for the end of the section read that follows it. */
    static Section$Message whenRead(Section section, Runnable action) throws Exception {
        AtomicReference<Section$Message> end = new AtomicReference<>();
        // Only END_UPDATE and EXCEPTION end the wait, and the message itself is returned, so the
        // caller decides whether an EXCEPTION is a failure.
        Observer<Section, Section$Message, Object> observer = (s, message, arg) -> {
            if (message == Section$Message.END_UPDATE || message == Section$Message.EXCEPTION) {
                end.set(message);
            }
        };
        // The observer is attached before the action runs, so an end message sent straight away is
        // not missed.
        section.addObserver(observer);
        action.run();
        try {
            return await(end::get);
        } finally {
            // Removing the observer in finally keeps it from staying attached to the section after
            // a timeout.
            section.removeObserver(observer);
        }
    }

    static List<String> ids(Section section) {
        List<String> ids = new ArrayList<>();
        for (FeedItem item : section.items) {
            ids.add(item.id);
        }
        return ids;
    }

    @Test
    public void logsInWithEmailAndPassword() throws Exception {
        String uid = createAccount("ann@example.com", "secret");
        assertNotEquals("0", uid);
        // A wrong password must give FAILED, with the app's wrong-credentials string as the arg.
        Object[] refused = login("ann@example.com", "wrong");
        assertEquals(FlipboardManager$LoginMessage.FAILED, refused[0]);
        assertEquals(fm.appContext.getString(R.string.login_wrong_credentials), refused[1]);
        assertEquals(FlipboardManager$LoginMessage.SUCCEEDED, login("ann@example.com", "secret")[0]);
        assertEquals(uid, fm.user.uid);
        assertTrue(fm.user.hasAccount("flipboard"));
    }

    @Test
    public void readsAFeedPageIntoTheSection() throws Exception {
        Section cover = fm.user.coverSection;
        assertEquals(Section$Message.END_UPDATE, read(cover, false));
        assertEquals(10, cover.items.size());
        // Putting the ids in a set and getting a size of 10 shows that the ten items on the first
        // page are all distinct.
        assertEquals(10, new HashSet<>(ids(cover)).size());
        // A sourceURL under the stub server's base URL shows the items came from that server.
        assertTrue(cover.items.get(0).title != null && cover.items.get(0).sourceURL.startsWith(server.getBaseUrl()));
    }

    @Test
    public void likeShowsInTheNextRead() throws Exception {
        createAccount("liker@example.com", "secret");
        Section cover = fm.user.coverSection;
        read(cover, false);
        FeedItem item = cover.items.get(2);
        // Checked first, so that the final assertion shows a change rather than a state the item
        // already had.
        assertFalse(item.isLiked);
        AtomicReference<Object> reply = new AtomicReference<>();
        ServiceReloginObserver observer = new ServiceReloginObserver() {
            protected FlipboardActivity getActivity() { return null; }
            public void notifySuccess(FLObject result) { reply.set(true); }
            public void notifyFailure(String message) { reply.set(message); }
        };
        // after a like the app reads the section again
        whenRead(cover, () -> item.likeUnlike(null, true, cover, new WeakReference<>(observer)));
        assertEquals(true, reply.get());
        // The observer is handed over only through a WeakReference. This fence keeps it strongly
        // reachable until the reply has been read, so garbage collection cannot clear it midway.
        Reference.reachabilityFence(observer);
        // findItem returning a new object shows the section's items were replaced by the reread,
        // and that new copy carries the like.
        assertTrue(cover.findItem(item.id) != item && cover.findItem(item.id).isLiked);
    }

    @Test
    public void pagesByPageKeyUntilTheFeedEnds() throws Exception {
        Section cover = fm.user.coverSection;
        read(cover, false);
        List<String> first = ids(cover);
        read(cover, true);
        List<String> both = ids(cover);
        // 10 items from the first page plus 10 from the second gives 20.
        assertEquals(20, both.size());
        // The first ten are unchanged, so the second page was appended after them rather than
        // replacing them.
        assertEquals(first, both.subList(0, 10));
        assertEquals(20, new HashSet<>(both).size());
        assertFalse(cover.isEndOfFeed());
        read(cover, true);
        // A third read adds nothing and then marks the end of the feed, after which fetchMore
        // refuses to start another read.
        assertEquals(both, ids(cover));
        assertTrue(cover.isEndOfFeed());
        assertFalse(cover.fetchMore(true, null, null));
    }

    /** Follows a topic as the app's follow button does: in the background. */
    void follow(User user, String topic) {
        // Runs on FlipboardManager's background executor, so the teardown's drain also waits for
        // the follow and any push it starts.
        fm.runInBackground("follow", () -> user.followSection(new Section("auth/flipboard/topic/" + topic, topic, "flipboard", null, false), UsageEvent.FollowFrom.topic_picker));
    }

    @Test
    public void aStaleStatePushGivesWayToTheServersState() throws Exception {
        createAccount("sync@example.com", "secret");
        User user = fm.user;
        follow(user, "science");
        await(() -> user.getRevision() == 2);   // pushed after the app's short delay (revision 1: the account's state from its creation)
        // another device puts its sections first: the server is now at revision 3
        HttpURLConnection other = (HttpURLConnection) new URL(server.getBaseUrl() + "/v1/social/putState/" + user.uid + "?userid=" + user.uid + "&type=user").openConnection();
        other.setDoOutput(true);
        other.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is a form field named data holding JSON with a single tocSections entry for the
        // travel topic.
        other.getOutputStream().write(("data=" + URLEncoder.encode("{\"tocSections\":[{\"remoteid\":\"auth/flipboard/topic/travel\",\"title\":\"Travel\",\"service\":\"flipboard\"}]}", "UTF-8")).getBytes());
        assertEquals(200, other.getResponseCode());
        // this push carries the stale revision 2: refused, the app takes the server's state
        follow(user, "food");
        // Returns once the app holds the travel section, which only the server's state contains.
        await(() -> user.getSectionByRemoteId("auth/flipboard/topic/travel"));
        assertEquals(3, user.getRevision());
        // The food follow made on the stale revision is gone from the user's sections.
        assertEquals(null, user.getSectionByRemoteId("auth/flipboard/topic/food"));
    }
}
