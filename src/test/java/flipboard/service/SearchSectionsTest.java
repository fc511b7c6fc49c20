/*
 * Drives SearchTabletActivity against the StubServer. Typing a word brings up results that open a
 * section, and clearing the field shows the popular-searches panel, whose entries run a search
 * when tapped. Result rows are found in the ListView by SearchResultItem title. The assertions
 * treat ViewFlipper child 0 as the results and child 1 as the popular-searches panel. await idles
 * the main looper between polls, so the text watchers and server replies get handled.
 */
package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import flipboard.activities.LoginTest;
import flipboard.activities.SearchTabletActivity;
import flipboard.app.R;
import flipboard.gui.FLTextIntf;
import flipboard.model.SearchResultItem;
import flipboard.stubserver.StubServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Searching sections and topics in the search view, against the local StubServer. */
@RunWith(RobolectricTestRunner.class)
public class SearchSectionsTest {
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
        FlipboardManager.instance.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
    }

    @After
    public void tearDown() throws Exception {
        // Deferred saves finish before the singleton is cleared, so none of them runs against the
        // next test's manager.
        LoginTest.awaitDeferredSaves();
        FlipboardManager.instance = null;
    }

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

    static int positionOf(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Rows that are not SearchResultItems never match, whatever they show.
            if (item instanceof SearchResultItem && title.equals(((SearchResultItem) item).title)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void searchesAWordAndOpensAResultSection() throws Exception {
        SearchTabletActivity activity = Robolectric.buildActivity(SearchTabletActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.search_result_list);
        ((EditText) activity.findViewById(R.id.search_view_edit_text)).setText("food");
        // -1 is mapped to null because await would accept any non-null Integer, so "not found yet"
        // must be null to keep it polling.
        int position = await(() -> { int p = positionOf(list, "Food"); return p >= 0 ? p : null; });
        // getChildAt takes a child index, not an adapter position. The two agree here only because
        // the list has not been scrolled.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        Intent opened = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals("auth/flipboard/topic/food", opened.getStringExtra("sid"));
    }

    @Test
    public void anEmptySearchShowsThePopularSearchesWhoseExampleSearches() throws Exception {
        // Set before any activity is built, so the activities below read the new value.
        FlipboardManager.instance.preferences.edit().putBoolean("settings_tab_homescreen", false).commit();
        // the app coming to the foreground lets the network run, and its config check fetches popularSearches.json
        // (called here: AppStateHelper's singleton still counts the previous test's activities as in front)
        FlipboardManager.onAppForegrounded(FlipboardManager.instance, Robolectric.buildActivity(flipboard.activities.FlipboardActivity.class).setup().get());
        // Blocks until the config check has filled popularSearches; without it, the panel below
        // would have nothing to show.
        await(() -> FlipboardManager.instance.popularSearches);
        SearchTabletActivity activity = Robolectric.buildActivity(SearchTabletActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.search_result_list);
        ViewFlipper flipper = activity.findViewById(R.id.search_view_flipper);
        EditText field = activity.findViewById(R.id.search_view_edit_text);
        field.setText("food");
        // A search is run first, so that clearing the field afterwards is a change from the
        // results view.
        await(() -> positionOf(list, "Food") >= 0 && flipper.getDisplayedChild() == 0);
        field.setText("");
        // Runs the text-change handling, so the flipper has switched before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals("Popular searches", ((FLTextIntf) flipper.findViewById(R.id.popularsearches_header)).getText().toString());
        ViewGroup topics = (ViewGroup) ((ViewGroup) flipper.findViewById(R.id.popularsearches_lists)).getChildAt(0);
        // The assertion checks that child 1 of the first group in the lists container is the
        // travel entry.
        assertEquals("travel", ((FLTextIntf) topics.getChildAt(1)).getText().toString());

        topics.getChildAt(1).performClick();
        // A tap on the entry fills in the field and runs that search, bringing the results view
        // back.
        await(() -> positionOf(list, "Travel") >= 0 && flipper.getDisplayedChild() == 0);
        assertEquals("travel", field.getText().toString());
    }
}
