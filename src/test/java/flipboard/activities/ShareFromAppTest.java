/*
 * Creates an account on a local StubServer and shares a text containing a URL into ShareActivity
 * through ACTION_SEND. It then picks the first suggested magazine in the inline flip's grid. Next
 * it waits for the new magazine to appear among the user's magazines and fetches that magazine's
 * feed until it has items. Finally it checks that the first item's sourceURL is the URL alone,
 * taken out of the shared text. await and find are local helpers that the test relies on for every
 * asynchronous step.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import flipboard.gui.FLDynamicGridView;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$CreateAccountMessage;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.stubserver.StubServer;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Opening the app from another app's share (ShareActivity, ACTION_SEND) and flipping the link into a magazine, against the local StubServer. */
@RunWith(RobolectricTestRunner.class)
public class ShareFromAppTest {
    /**
     * One server for the whole class, started before the first test and stopped after the last.
     */
    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(0).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void tearDown() {
        FlipboardManager.instance = null;
    }

    /**
     * Polls for up to 20 seconds, sleeping 20 ms between tries, and idles the main looper before
     * each check so that posted callbacks run. A null or Boolean.FALSE result counts as not ready;
     * any other value is returned. This lets a callable either return a boolean or return the
     * object it found. On timeout it throws AssertionError.
     */
    static <T> T await(Callable<T> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Depth-first search: returns the view itself if it has the type, otherwise the first match
     * among its children in child order. Returns null if there is no match. The loop's ViewGroup
     * check stops a plain view from being searched for children.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aSharedLinkIsFlippedIntoANewMagazine() throws Exception {
        FlipboardManager fm = FlipboardManager.instance;
        // commit writes synchronously, so the base URL is in place before createAccount sends its
        // first request.
        fm.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
        AtomicReference<Object> reply = new AtomicReference<>();
        fm.createAccount("sharer@example.com", "secret", "sharer@example.com", "Sharer", null, null, (m, message, arg) -> reply.set(message));
        // The callback stores the message, and await returns it once it is non-null.
        assertEquals(FlipboardManager$CreateAccountMessage.SUCCEEDED, await(reply::get));

        // The shared text has words before the URL. The check at the end expects only the URL as
        // the item's sourceURL.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Worth a look: https://example.com/story.html");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, send).setup().visible().get();
        // the inline flip's grid offers the suggested magazines while the user has none: pick the first
        FLDynamicGridView grid = await(() -> find(share.findViewById(android.R.id.content), FLDynamicGridView.class));
        // Returns the index of the first Magazine in the grid's adapter. It returns null while
        // there is none, so await keeps polling until the suggestions load.
        int first = await(() -> {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (grid.getAdapter().getItem(i) instanceof Magazine) {
                    return i;
                }
            }
            return null;
        });
        // Calls the grid's click listener directly, passing the position as both position and id,
        // with no row view.
        grid.getOnItemClickListener().onItemClick(grid, null, first, first);

        Magazine made = await(() -> fm.user.getAllMagazines().isEmpty() ? null : fm.user.getAllMagazines().get(0));
        // Builds a Section from the new magazine's remote id and title, so its feed can be fetched
        // like any flipboard section.
        Section magazine = new Section(made.remoteid, made.title, "flipboard", null, false);
        await(() -> {
            // Each attempt registers a fresh observer and a fresh holder, and records only the end
            // or the failure of the update.
            AtomicReference<Section$Message> end = new AtomicReference<>();
            magazine.addObserver((s, message, arg) -> {
                if (message == Section$Message.END_UPDATE || message == Section$Message.EXCEPTION) {
                    end.set((Section$Message) message);
                }
            });
            magazine.fetchUpdate(true, null, null);
            // The inner await waits for this fetch to end. The outer await retries with a new
            // fetch until an update ends normally with at least one item. Observers from earlier
            // attempts stay registered.
            return await(end::get) == Section$Message.END_UPDATE && !magazine.items.isEmpty();
        });
        assertEquals("https://example.com/story.html", magazine.items.get(0).sourceURL);
    }
}
