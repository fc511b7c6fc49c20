/*
 * Checks, under Robolectric with native graphics, that a section whose ad query finds no ad still
 * flips page by page and has no ad page among its pages. A single stub server serves the whole
 * class, and before each test both the content and the ad base URLs in the manager's preferences
 * point at it. The test waits for the server to record an "adquery" naming the food feed, flips
 * once, and then checks that there is one page per group and that none of the pages holds a
 * SectionAdPage.
 */
package flipboard.gui.section;

import static flipboard.gui.section.ReadSectionTest.FOOD;
import static flipboard.gui.section.ReadSectionTest.FOOD_1;
import static flipboard.gui.section.ReadSectionTest.await;
import static flipboard.gui.section.ReadSectionTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fasterxml.jackson.databind.JsonNode;

import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.service.FlipboardManager;
import flipboard.stubserver.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A section asks the ad server for an ad page; the local one has none, and the section flips on without one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoAdFlipTest {
    static StubServer server;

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
        // This runs the native bitmap setup on the main thread before any section is opened, so it
        // comes before the app's image threads start.
        ReadSectionTest.loadNativeTables();
        // Both URLs point at the same stub server, so the ad request lands where its store can
        // record it. commit() writes synchronously, so the values are in place before open() runs.
        FlipboardManager.instance.preferences.edit().putString("server_baseurl", server.getBaseUrl())
                .putString("adserver_baseurl", server.getBaseUrl()).commit();
    }

    @After
    public void forgetManager() {
        FlipboardManager.instance = null;
    }

    @Test
    public void aSectionWithNoAdFlipsWithNoAdPage() throws Exception {
        SectionFragment fragment = open(FOOD, FOOD_1);
        // The callable returns null until at least one "adquery" has been recorded, which await
        // treats as not yet. After that it returns the first recorded query, so query is never
        // null here.
        JsonNode query = await(() -> server.getStore().recorded("adquery").isEmpty() ? null : server.getStore().recorded("adquery").get(0));
        assertEquals(FOOD, query.path("feed_id").asText());
        FlipTransitionViews views = fragment.tabletViews;
        views.flipNext();
        // flipNext's result is awaited rather than assumed: the wait ends only when no flip is
        // running and index 1 is current.
        await(() -> views.getRunningFlips() == 0 && views.getCurrentViewIndex() == 1);
        // Equal counts mean no extra page was inserted beyond the fragment's groups.
        assertEquals(fragment.groups.size(), views.getNumberOfPages());
        for (FlippingContainer page : views.getFlippableViews()) {
            assertFalse(page.getChild() instanceof SectionAdPage);
        }
    }
}
