/*
 * Signs in an account created directly on a class-wide StubServer, then connects a tumblr account
 * through ServiceLoginActivity's web login. It then opens the Following tab's accounts list in
 * MainActivity, checks that the connected service is shown under the user name entered, and checks
 * that tapping it starts ServiceListActivity for that account. Waiting uses LoginTest.await, and
 * view lookup uses HomeScreensTest.find.
 */
package flipboard.activities;

import static flipboard.activities.HomeScreensTest.find;
import static flipboard.activities.LoginTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.gui.personal.SocialNetworksFragment;
import flipboard.gui.tabs.SlidingTabLayout;
import flipboard.gui.toc.TocSubTabsFragment;
import flipboard.model.ConfigService;
import flipboard.service.FlipboardManager;
import flipboard.stubserver.StubServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The linked accounts list of the Following tab (SocialNetworksFragment), against the local StubServer. */
@RunWith(RobolectricTestRunner.class)
public class LinkedAccountsTest {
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
    public void tearDown() throws Exception {
        // Clears the shared manager after each test; unlike the other classes, no deferred saves
        // are awaited here.
        FlipboardManager.instance = null;
    }

    @Test
    public void theAccountsListShowsAConnectedServiceAndOpensItsLists() throws Exception {
        FlipboardManager fm = FlipboardManager.instance;
        // Set before signing in, so that the login request reaches the stub server.
        fm.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
        AtomicReference<Object> reply = new AtomicReference<>();
        fm.loginWithCredentials(LoginTest.serverAccount(server, "secret1"), "secret1", false, (m, message, arg) -> reply.set(message));
        // The reply message is compared by its string form.
        assertEquals("SUCCEEDED", await(reply::get).toString());
        Intent connect = new Intent(RuntimeEnvironment.getApplication(), ServiceLoginActivity.class).putExtra("service", "tumblr");
        ServiceLoginActivity login = Robolectric.buildActivity(ServiceLoginActivity.class, connect).setup().get();
        WebView web = login.findViewById(R.id.login_webview);
        String link = AccountProfileTest.submitForm(shadowOf(web).getLastLoadedUrl(), "username=annblogs&password=pw");
        // The link returned from submitting the form is handed to the web view's client, which
        // must take it over (return true); the tumblr account then appears on the user once that
        // work completes.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        await(() -> fm.user.getAccount("tumblr") != null);
        // Cleared after linking, so MainActivity opens the home screen instead of sending the user
        // to first run.
        fm.clearFirstLaunch();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.slidingTabLayout.getTabView(1).performClick();
        TocSubTabsFragment following = (TocSubTabsFragment) main.pagerAdapter.getFragment(1);
        find(following.getView(), SlidingTabLayout.class, 0).getTabView(3).performClick();   // home, people, topics, accounts
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = find(following.getView(), ViewPager.class, 0);
        // Position 3 of the inner pager is the accounts list; its fragment's tag follows the
        // FragmentPagerAdapter form.
        SocialNetworksFragment accounts = (SocialNetworksFragment) following.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":3");
        ListView list = (ListView) accounts.getView();
        // "my accounts" header, then the connected account by its user name
        await(() -> list.getCount() > 1);
        // The list items are ConfigService objects; the id and description are checked against the
        // service and the user name typed into the form.
        ConfigService tumblr = (ConfigService) list.getItemAtPosition(1);
        assertEquals("tumblr", tumblr.id);
        assertEquals("annblogs", tumblr.description);

        // performItemClick takes the row view, its position and its id; child 1 matches position 1
        // only while the list is at its top.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent opened = FirstRunTest.started(main, ServiceListActivity.class);   // past a hint the home screen may have shown
        assertEquals("tumblr", opened.getStringExtra("key_account_id"));
    }
}
