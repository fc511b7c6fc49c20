/*
 * Checks that a section feed mixing audio, status and section-link items with ordinary posts shows
 * each item legibly and reacts to taps, on a default and on an xlarge configuration. startServer
 * seeds six items into the technology topic of the stub server's store before any test runs.
 * signIn points the app at the server and waits for the user state. readsEveryItemAndActsOnIt
 * flips page by page, gathers the item views on each page through shown, and stops once every id
 * in IDS has been seen. forgetManager waits for deferred saves, then drops the manager singleton
 * and resets the activity count.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.section.ReadSectionTest;
import flipboard.gui.section.item.SectionLinkItemView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.stubserver.StubServer;
import flipboard.util.AppStateHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A section whose feed holds audio, section-link and status items among its posts, added through the local server's store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SectionItemTypesTest {
    static final String TECH = "auth/flipboard/topic/technology";
    static final String NEWS = "auth/flipboard/topic/news";   // a section that a new user doesn't follow
    /**
     * The walk ends only when all eleven ids are seen. Ids whose item has type post are recorded
     * but never checked or tapped.
     */
    static final List<String> IDS = Arrays.asList("audio-1", "audio-2", "status-1", "status-2", "section-1", "section-2",
            "technology-1", "technology-2", "technology-3", "technology-4", "technology-5");
    static StubServer server;
    FlipboardManager fm;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(0).start();
        // Two of each kind are added for i = 1 and 2, giving audio-1, audio-2, status-1 and so on.
        // Each image record points all three sizes at the same URL, and $BASE stays in the JSON as
        // written.
        for (int i = 1; i <= 2; i++) {
            String url = "$BASE/images/science-" + i + ".png";
            String image = "{\"smallURL\":\"" + url + "\",\"mediumURL\":\"" + url + "\",\"largeURL\":\"" + url + "\",\"original_width\":320,\"original_height\":200}";
            server.getStore().addItem(TECH, "{\"id\":\"audio-" + i + "\",\"type\":\"audio\",\"service\":\"flipboard\",\"title\":\"Podcast episode " + i
                    + "\",\"duration\":754,\"audioURL\":\"$BASE/audio/" + i + ".mp3\",\"sourceURL\":\"$BASE/article/audio-" + i + "\",\"image\":" + image + "}");
            server.getStore().addItem(TECH, "{\"id\":\"status-" + i + "\",\"type\":\"status\",\"service\":\"flipboard\",\"text\":\"Status update " + i
                    + " on keyboards\",\"authorDisplayName\":\"Rafael Montes\",\"sourceURL\":\"$BASE/article/status-" + i + "\"}");
            // The section item names NEWS both as its section and as its only link; that topic is
            // what the Follow button is later expected to add on the server.
            server.getStore().addItem(TECH, "{\"id\":\"section-" + i + "\",\"type\":\"section\",\"service\":\"flipboard\",\"title\":\"News " + i
                    + "\",\"section\":{\"remoteid\":\"" + NEWS + "\",\"title\":\"News\",\"description\":\"The day's stories\",\"feedType\":\"topic\"},"
                    + "\"sectionLinks\":[{\"type\":\"link\",\"remoteid\":\"" + NEWS + "\",\"title\":\"News\",\"feedType\":\"topic\"}],\"image\":" + image + "}");
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() throws Exception {
        ReadSectionTest.loadNativeTables();
        fm = FlipboardManager.instance;
        fm.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
        String email = LoginTest.serverAccount(server, "secret12");
        AtomicReference<Object> reply = new AtomicReference<>();
        fm.loginWithCredentials(email, "secret12", false, (m, message, arg) -> reply.set(message));
        assertEquals("SUCCEEDED", DetailItemTest.await(reply::get).toString());
        // Login success alone is not awaited on; the user state must also be present before any
        // section opens.
        DetailItemTest.await(fm.user::hasUserState);
    }

    @After
    public void forgetManager() throws Exception {
        LoginTest.awaitDeferredSaves();
        FlipboardManager.instance = null;
        // Resets the app-state activity counter so the next test starts from zero.
        AppStateHelper.getInstance().activityCount = 0;
    }

    /** The item views that the page shows, by item id; true once it shows any. */
    static boolean shown(View view, Map<String, View> out) {
        // A view counts only if it is shown with nonzero width and height; a hidden or zero-sized
        // view is skipped along with all its children.
        if (view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
            if (view.getTag() instanceof FeedItem) {
                // putIfAbsent keeps the first view found for an id, the outermost in this
                // depth-first walk, so a nested view tagged with the same item does not replace
                // it.
                out.putIfAbsent(((FeedItem) view.getTag()).id, view);
            }
            // The loop condition re-checks instanceof ViewGroup, so a plain view runs zero
            // iterations.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), out);
            }
        }
        // The result reflects everything in the map. Inside await the same map is refilled on each
        // poll, so it may hold views gathered over several polls of the same page.
        return !out.isEmpty();
    }

    /** A tap on the item's view opens that item. */
    static void opens(SectionTabletActivity activity, View view) throws Exception {
        view.performClick();
        // The click must start an activity. Its intent is replayed in a
        // DetailActivityStayOnRotation, whose displayed item must equal the FeedItem tagged on the
        // tapped view.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        DetailActivity detail = Robolectric.buildActivity(DetailActivityStayOnRotation.class, intent).setup().get();
        assertEquals(view.getTag(), detail.displayedItem);
    }

    /**
     * Flips through the section until each item has shown; the added items' texts read on their pages, a tap on an audio
     * or a status item opens it, and the first section link's Follow follows its section on the server.
     */
    void readsEveryItemAndActsOnIt() throws Exception {
        SectionTabletActivity activity = DetailItemTest.openSection(TECH);
        FlipTransitionViews views = activity.sectionFragment.tabletViews;
        Map<String, View> seen = new HashMap<>();
        // No page limit: the loop ends only by the return once every id is seen, or by a failure
        // inside await.
        for (int page = 0; ; page++) {
            // Copies page into an effectively final local so the lambdas below can capture it.
            int index = page;
            Map<String, View> onPage = new HashMap<>();
            // Waits until no flip is running, the expected page is current, and at least one item
            // view on it is laid out.
            DetailItemTest.await(() -> views.getRunningFlips() == 0 && views.getCurrentViewIndex() == index && shown(views.getCurrentView(), onPage));
            for (Map.Entry<String, View> e : onPage.entrySet()) {
                FeedItem item = (FeedItem) e.getValue().getTag();
                // Status items carry their words in text and other items in title; this is the
                // string looked for on the page.
                String text = item.type.equals("status") ? item.text : item.title;
                // Each listed id is checked once, the first time it is seen; ids not in IDS and
                // items of type post are only recorded.
                if (!seen.containsKey(e.getKey()) && IDS.contains(e.getKey()) && !item.type.equals("post")) {
                    // The view holding the text must reach a contrast above 100; the id is the
                    // failure message.
                    assertTrue(e.getKey(), ReadSectionTest.contrast(ReadSectionTest.withText(e.getValue(), text)) > 100);
                    // Only the first section-link view met is followed. Once section-1 or
                    // section-2 is in seen, later link views are neither followed nor tapped.
                    if (e.getValue() instanceof SectionLinkItemView && !seen.containsKey("section-1") && !seen.containsKey("section-2")) {
                        ((SectionLinkItemView) e.getValue()).followButton.textView.performClick();
                        // Success is read from the server: its stored user state, polled as raw
                        // JSON text, must come to contain the NEWS remote id.
                        DetailItemTest.await(() -> DetailItemTest.fetch(server.getBaseUrl() + "/v1/social/getState/" + fm.user.uid + "?userid="
                                + fm.user.uid + "&type=user").contains(NEWS));
                    } else if (!(e.getValue() instanceof SectionLinkItemView)) {
                        opens(activity, e.getValue());
                    }
                }
                // Recorded after the checks, so a second link view on the same page already finds
                // the first one in seen.
                seen.put(e.getKey(), e.getValue());
            }
            if (seen.keySet().containsAll(IDS)) {
                return;
            }
            // A further page must exist before flipNext, since pages can still be arriving.
            DetailItemTest.await(() -> views.getNumberOfPages() > index + 1);
            views.flipNext();
        }
    }

    @Test
    public void aPhoneShowsEveryItemOfTheSection() throws Exception {
        readsEveryItemAndActsOnIt();
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void aTabletShowsEveryItemOfTheSection() throws Exception {
        // The xlarge qualifier selects the tablet configuration; otherwise the walk is the same as
        // in the test above.
        readsEveryItemAndActsOnIt();
    }
}
