/*
 * Opens ContentDrawerPhoneActivity against the StubServer and walks the drawer from its root page,
 * through the "Topics" folder, to the "Science" section, then checks the sid of the activity that
 * gets started. The drawer's pages are ContentDrawerViews stacked in the window. pages walks the
 * visible view tree depth-first, and top takes the last page found, treating it as the one on top.
 * Every step waits through await, which idles the main looper between checks, because the drawer's
 * lists fill in from server responses.
 */
package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.ContentDrawerPhoneActivity;
import flipboard.gui.ContentDrawerView;
import flipboard.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The content drawer lists the folders of contentGuide.json and the accounts of services.json, and opens a folder and a section. */
@RunWith(RobolectricTestRunner.class)
public class FollowContentDrawerTest {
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
    public void tearDown() {
        // Each test's Application makes a new manager, so the old one is dropped.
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

    /** The drawer pages (ContentDrawerViews) that are shown now, last the top one. */
    static void pages(View view, List<ContentDrawerView> out) {
        // A hidden view ends the walk for its whole subtree, so pages behind a hidden parent are
        // not collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ContentDrawerView) {
            out.add((ContentDrawerView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pages(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static ContentDrawerView top(ContentDrawerPhoneActivity activity) {
        List<ContentDrawerView> out = new ArrayList<>();
        pages(activity.getWindow().getDecorView(), out);
        // Returns null while no page is shown yet; positionOf treats that as "not found".
        return out.isEmpty() ? null : out.get(out.size() - 1);
    }

    static int positionOf(ContentDrawerView page, String title) {
        // The null check makes positionOf return -1 for a page that does not exist yet, so await
        // keeps polling.
        for (int i = 0; page != null && i < page.adapter.getCount(); i++) {
            if (title.equals(page.adapter.getListItem(i).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    static void click(ContentDrawerView page, int position) {
        // Passes no view and uses the position as the id. The looper is idled afterwards so the
        // click's handlers run before the next check.
        page.listView.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheFoldersAndAccountsAndOpensASectionOfAFolder() throws Exception {
        ContentDrawerPhoneActivity activity = Robolectric.buildActivity(ContentDrawerPhoneActivity.class).setup().get();
        String accounts = activity.getString(flipboard.app.R.string.content_guide_accounts_title);
        // Waits until both entries are listed, because the folders and the accounts entry need not
        // appear in the same pass.
        ContentDrawerView root = await(() -> {
            ContentDrawerView page = top(activity);
            return positionOf(page, "Topics") >= 0 && positionOf(page, accounts) >= 0 ? page : null;
        });
        click(root, positionOf(root, "Topics"));
        // top(activity) != root makes sure a new page was pushed, rather than "Science" being
        // matched on the root page.
        ContentDrawerView folder = await(() -> top(activity) != root && positionOf(top(activity), "Science") >= 0 ? top(activity) : null);
        assertTrue(positionOf(folder, "Technology") >= 0);

        click(folder, positionOf(folder, "Science"));
        // getNextStartedActivity returns null until something is started, so await polls it until
        // the section opens.
        Intent opened = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals("auth/flipboard/topic/science", opened.getStringExtra("sid"));
    }
}
