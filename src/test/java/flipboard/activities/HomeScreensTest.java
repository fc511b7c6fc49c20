package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import flipboard.gui.discovery.DiscoveryFragment;
import flipboard.gui.personal.NotificationsFragment;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.toc.TocSubTabsFragment;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$CreateAccountMessage;
import flipboard.stubserver.StubServer;
import flipboard.util.ActivityUtil;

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
        fm.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
        AtomicReference<Object> reply = new AtomicReference<>();
        String email = "home" + (++accounts) + "@example.com";
        fm.createAccount(email, "secret", email, "Reader", null, null, (m, message, arg) -> reply.set(message));
        assertEquals(FlipboardManager$CreateAccountMessage.SUCCEEDED, await(reply::get));
        fm.clearFirstLaunch();
    }

    @After
    public void tearDown() {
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

    @Test
    public void eachBottomTabShowsItsFragment() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        Class<?>[] tabs = {SectionFragment.class, TocSubTabsFragment.class, DiscoveryFragment.class,
                NotificationsFragment.class, ActivityUtil.createProfileFragment().getClass()};
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.slidingTabLayout.getTabView(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, main.pager.getCurrentItem());
            FlipboardFragment shown = main.pagerAdapter.getFragment(i);
            assertEquals(tabs[i], shown.getClass());
            assertTrue(shown.isVisible() && shown.getView().getVisibility() == View.VISIBLE);
        }
        assertEquals("tab_home", main.getScreenName());
    }
}
