/*
 * Exercises the home screens under Robolectric against a StubServer that lives for the whole
 * class. Before each test, a new account is created through FlipboardManager and first launch is
 * cleared, so the screens open normally. Each test then builds MainActivity or TOCActivity, clicks
 * tabs, tiles or list rows, and checks the fragments, tiles, lists and started intents it finds.
 * await drains the main looper while polling a condition; tiles, find and collect walk view trees;
 * serverState reads the user's state back over HTTP so that a reorder can be checked on the server
 * as well. tearDown waits for deferred saves before clearing the shared manager.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import flipboard.app.FlipboardApplication;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.discovery.DiscoveryFragment;
import flipboard.gui.personal.NotificationsFragment;
import flipboard.gui.personal.TocDrawerListFragment;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.tabs.SlidingTabLayout;
import flipboard.gui.toc.CoverStoryTileContainerTablet;
import flipboard.gui.toc.TOCPage;
import flipboard.gui.toc.TOCView;
import flipboard.gui.toc.TileContainer;
import flipboard.gui.toc.TileContainer$MoreTileContainer$MoreTile;
import flipboard.gui.toc.TocSubTabsFragment;
import flipboard.service.FlipboardManager;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager$CreateAccountMessage;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.stubserver.StubServer;
import flipboard.util.ActivityUtil;
import flipboard.util.AppStateHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screens after first run: the bottom tabs (MainActivity) and the tablet TOC grid (TOCActivity), against the local StubServer. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    /**
     * Created once for the class; every test writes its base URL into the preferences so that
     * requests go to it.
     */
    static StubServer server;
    static int accounts;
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
    public void signUp() throws Exception {
        fm = FlipboardManager.instance;
        // Written before createAccount so that the sign-up request goes to the stub server rather
        // than to a stored default.
        fm.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
        // The callback may run off the main thread; the AtomicReference carries its message back,
        // and await polls it until it is non-null.
        AtomicReference<Object> reply = new AtomicReference<>();
        String email = "home" + (++accounts) + "@example.com";
        fm.createAccount(email, "secret", email, "Reader", null, null, (m, message, arg) -> reply.set(message));
        assertEquals(FlipboardManager$CreateAccountMessage.SUCCEEDED, await(reply::get));
        // Without this, the home screens treat the user as still in first launch and send them
        // back to first run, as LaunchActivityTest checks.
        fm.clearFirstLaunch();
    }

    @After
    public void tearDown() throws Exception {
        // Runs pending state pushes and saves while FlipboardManager.instance still holds this
        // test's user, since awaitDeferredSaves reads its user from there.
        LoginTest.awaitDeferredSaves();
        AppStateHelper.getInstance().activityCount = 0;   // this test's activities are never stopped: the next start is a new foreground
        FlipboardManager.instance = null;
    }

    /**
     * Polls every 20 ms for up to 20 s, idling the main looper before each check so posted UI work
     * runs. A result counts as met when it is non-null and not Boolean.FALSE: a Callable returning
     * false keeps waiting, while one returning an object such as a message or a view returns it.
     * An exception thrown by the condition ends the wait at once.
     */
    static <T> T await(Callable<T> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        // Reached only when 20 s pass without the condition being met.
        throw new AssertionError("timed out");
    }

    @Test
    public void eachBottomTabShowsItsFragment() throws Exception {
        // The tabs are clicked from last to first, 4 down to 0, so the loop ends on the home tab;
        // that is why the screen name checked afterwards is tab_home.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The expected fragment class for each tab index; the profile tab's class is taken from a
        // fragment that ActivityUtil creates rather than named.
        Class<?>[] tabs = {SectionFragment.class, TocSubTabsFragment.class, DiscoveryFragment.class,
                NotificationsFragment.class, ActivityUtil.createProfileFragment().getClass()};
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.slidingTabLayout.getTabView(i).performClick();
            // Lets the pager's page change and the fragment's attachment run before the checks
            // read them.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, main.pager.getCurrentItem());
            FlipboardFragment shown = main.pagerAdapter.getFragment(i);
            assertEquals(tabs[i], shown.getClass());
            // Requires both the fragment and its root view to be visible, not just attached.
            assertTrue(shown.isVisible() && shown.getView().getVisibility() == View.VISIBLE);
        }
        assertEquals("tab_home", main.getScreenName());
    }

    /** The user's state as the server holds it. */
    String serverState() throws Exception {
        User user = fm.user;
        // Asks the getState endpoint, with the uid both in the path and as userid. The whole body
        // is returned because callers only ask whether, and where, a section's remoteid occurs in
        // it.
        URL url = new URL(server.getBaseUrl() + "/v1/social/getState/" + user.uid + "?userid=" + user.uid + "&type=user");
        try (InputStream in = url.openStream()) {
            // The \A delimiter makes next() return the whole stream as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * Keeps only direct children of the page's grid whose class is exactly TileContainer, so
     * subclasses are left out; the list follows the grid's child order, which the tests compare
     * with user.sections.
     */
    static List<TileContainer> tiles(TOCPage page) {
        List<TileContainer> tiles = new ArrayList<>();
        ViewGroup grid = (ViewGroup) page.findViewById(flipboard.app.R.id.dynamic_grid_layout);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).getClass() == TileContainer.class) {
                tiles.add((TileContainer) grid.getChildAt(i));
            }
        }
        return tiles;
    }

    /**
     * Dispatches an event at the tile's centre in the TOC view's coordinates by subtracting the
     * TOC's window origin from the tile's. For example, a 200x100 tile at window (300, 500) in a
     * TOC at (0, 80) gives (400, 470). The event is recycled after dispatch because obtain takes
     * it from a pool.
     */
    static void touch(TOCView toc, int action, View tile) {
        int[] at = new int[2], origin = new int[2];
        tile.getLocationInWindow(at);
        toc.getLocationInWindow(origin);
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, at[0] - origin[0] + tile.getWidth() / 2f, at[1] - origin[1] + tile.getHeight() / 2f, 0);
        toc.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void theTocGridShowsTheSectionsAsTilesAndADraggedTileReordersThem() throws Exception {
        User user = fm.user;
        // get() blocks until both sections are added, so the activity built next already shows
        // them.
        FlipboardManager.backgroundExecutor.submit(() -> {   // as following from a section does, off the main thread
            for (String topic : new String[]{"science", "travel"}) {
                user.addSection(new Section("auth/flipboard/topic/" + topic, topic, null, null, false), true, true, null);
            }
        }).get();
        TOCActivity activity = Robolectric.buildActivity(TOCActivity.class).setup().visible().get();
        TOCPage page = activity.tocView.getPages().get(0);
        List<TileContainer> tiles = tiles(page);
        // At least three tiles, so that index 2 exists for the drag below.
        assertTrue(tiles.size() >= 3);
        for (int i = 0; i < tiles.size(); i++) {
            assertEquals(user.sections.get(i), tiles.get(i).getSection());
        }
        // The tile at index 2 (third) will be dragged onto the tile at index 1 (second).
        Section second = user.sections.get(1), third = user.sections.get(2);
        // Waits until the server lists the dragged section; otherwise the later order check could
        // compare against a missing id, whose indexOf is -1.
        await(() -> serverState().contains(third.tocSection.remoteid));

        // A DOWN at the tile followed by a long click starts edit mode; 200 ms of looper time let
        // the delayed steps of the drag start run.
        touch(activity.tocView, MotionEvent.ACTION_DOWN, tiles.get(2));
        tiles.get(2).performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        await(activity.tocView::isEditing);
        // Moving to the tile at index 1 and lifting there drops the third section into position 1,
        // which should push the second one to position 2.
        touch(activity.tocView, MotionEvent.ACTION_MOVE, tiles.get(1));
        touch(activity.tocView, MotionEvent.ACTION_UP, tiles.get(1));
        await(() -> user.sections.indexOf(third) == 1 && user.sections.indexOf(second) == 2);
        // serverState is fetched once for each indexOf; both fetches must show the third section's
        // id before the second's.
        await(() -> serverState().indexOf(third.tocSection.remoteid) < serverState().indexOf(second.tocSection.remoteid));
        assertEquals(third, page.getSections().get(1));
    }

    @Test
    public void inTvModeTheTocOpensWithTheCoverStoryOnItsFirstPageAndTheSectionsOnTheFollowingPages() throws Exception {
        fm.preferences.edit().putString("pref_app_mode", "1").commit();   // the large-screen UI, as the app-mode setting sets it
        // Rereads the mode from the preferences, so the application is in TV mode before the
        // activity is built.
        FlipboardApplication.instance.updateTvMode(fm.preferences);
        User user = fm.user;
        FlipboardManager.backgroundExecutor.submit(() -> {   // enough sections for a second TOC page
            for (String topic : new String[]{"science", "travel", "food", "design", "music", "sports"}) {
                user.addSection(new Section("auth/flipboard/topic/" + topic, topic, null, null, false), true, true, null);
            }
        }).get();
        TOCActivity activity = Robolectric.buildActivity(TOCActivity.class).setup().visible().get();
        List<TOCPage> pages = activity.tocView.getPages();
        assertTrue(pages.size() >= 2);
        // The cover story tile on page 0 must hold section 0, which is then checked to be the
        // cover stories section.
        assertEquals(user.sections.get(0), find(pages.get(0), CoverStoryTileContainerTablet.class, 0).getSection());
        assertTrue(user.sections.get(0).isCoverStories());
        // Gathers the exactly-TileContainer tiles of every page, depth first and page by page, for
        // comparison with the sections in order.
        List<Section> shown = new ArrayList<>();
        for (TOCPage page : pages) {
            List<TileContainer> tiles = new ArrayList<>();
            collect(page, TileContainer.class, tiles);
            for (TileContainer tile : tiles) {
                if (tile.getClass() == TileContainer.class) {
                    shown.add(tile.getSection());
                }
            }
        }
        // subList(1, size) drops the cover stories section at index 0; every other section must
        // appear exactly once, in order.
        assertEquals(user.sections.subList(1, user.sections.size()), shown);
        // The second page must hold sections of its own as direct grid tiles.
        assertTrue(tiles(pages.get(1)).size() > 0);
    }

    @Test
    public void aNewUserSeesALightboxHintOnTheHomeScreen() throws Exception {
        fm.udid = "0000000000000000000000000000000000000006";   // PseudoRandom's control group: no home feed test
        fm.getWatchedFile("hints.json", null).reload();   // first read as the app started, before it was pointed at the server
        // Waits for the reload, so the home screen decides about its hint with the server's hints
        // file loaded.
        await(() -> fm.getWatchedFile("hints.json", null).loaded);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        Intent hint = FirstRunTest.started(main, LightBoxHintActivity.class);
        assertEquals("Your home", hint.getStringExtra("extra_title"));
        // Built from the recorded intent, so the web view loads the page that the hint names.
        LightBoxHintActivity box = Robolectric.buildActivity(LightBoxHintActivity.class, hint).setup().get();
        WebView page = (WebView) box.findViewById(flipboard.app.R.id.decoder_webview);
        assertEquals(server.getBaseUrl() + "/v1/static/homeTabHint.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theTocsMoreTileOpensTheContentDrawerListingItsEntries() throws Exception {
        TOCActivity toc = Robolectric.buildActivity(TOCActivity.class).setup().visible().get();
        // a later start has the content guide on disk from an earlier one: the drawer reads it before the services
        await(() -> fm.getWatchedFile("contentGuide.json", null).loaded);
        List<TOCPage> pages = toc.tocView.getPages();
        // The more tile is looked for on the last TOC page.
        find(pages.get(pages.size() - 1), TileContainer$MoreTileContainer$MoreTile.class, 0).performClick();
        // The click only records an intent; the drawer activity is then built from it.
        Intent opened = shadowOf(toc).getNextStartedActivity();
        ContentDrawerPhoneActivity drawer = Robolectric.buildActivity(ContentDrawerPhoneActivity.class, opened).setup().visible().get();
        ContentDrawerView list = find(drawer.getWindow().getDecorView(), ContentDrawerView.class, 0);
        // The adapter fills in as data arrives; five entries is the count asserted below.
        await(() -> list.adapter.getCount() >= 5);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.adapter.getCount(); i++) {
            titles.add(list.adapter.getListItem(i).getTitle());
        }
        // The order of the entries matters, not just their presence.
        assertEquals(Arrays.asList("Sites", "Accounts", "Notifications", "Sections", "Topics"), titles);
    }

    static Section topic(String id, String title) {
        // A topic section whose remoteid uses the auth/flipboard/topic/ prefix, like the other
        // sections these tests add; the title is what the list shows.
        FeedSectionLink link = new FeedSectionLink();
        link.remoteid = "auth/flipboard/topic/" + id;
        link.title = title;
        link.feedType = "topic";
        return new Section(link);
    }

    @Test
    public void theTopicsListOfTheFollowingTabShowsFollowedTopicsByName() throws Exception {
        // Follows on the background executor and blocks on get() until the follow call returns.
        FlipboardManager.backgroundExecutor.submit(() -> fm.user.followSection(topic("travel", "Travel"), null)).get();
        await(fm.user::hasUserState);   // the lists follow the sections of a user whose state has synced
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Tab 1 holds the TocSubTabsFragment, as the first test checks.
        main.slidingTabLayout.getTabView(1).performClick();
        TocSubTabsFragment following = (TocSubTabsFragment) main.pagerAdapter.getFragment(1);
        find(following.getView(), SlidingTabLayout.class, 0).getTabView(2).performClick();   // home, people, topics, accounts
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = find(following.getView(), ViewPager.class, 0);
        // Fragments of a FragmentPagerAdapter carry the tag android:switcher:<pager
        // id>:<position>; position 2 is the topics list.
        TocDrawerListFragment topics = (TocDrawerListFragment) following.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":2");
        ListView list = find(topics.getView(), ListView.class, 0);
        // Two rows: the header and the one followed topic.
        assertEquals(2, list.getAdapter().getCount());
        FlipboardManager.backgroundExecutor.submit(() -> fm.user.followSection(topic("science", "Science"), null)).get();
        // the list has a header ("add topics") above the topics, sorted by name
        await(() -> list.getAdapter().getCount() == 3);
        // Science, followed later, still sorts before Travel.
        assertEquals("Science", ((Section) list.getItemAtPosition(1)).getDisplayTitle());
        assertEquals("Travel", ((Section) list.getItemAtPosition(2)).getDisplayTitle());
    }

    /** The n-th view of the type under the view, depth first. */
    static <T extends View> T find(View view, Class<T> type, int n) {
        // Collects every match and then indexes, so an n past the count throws
        // IndexOutOfBoundsException.
        List<T> found = new ArrayList<>();
        collect(view, type, found);
        return found.get(n);
    }

    static <T extends View> void collect(View view, Class<T> type, List<T> into) {
        // Pre-order: a view is added before its descendants, and the children of a match are still
        // searched, so nested matches all appear.
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        // The instanceof test in the loop condition stops before the cast when the view is not a
        // group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, into);
        }
    }
}
