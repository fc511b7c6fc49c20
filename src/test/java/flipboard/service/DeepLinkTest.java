package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import flipboard.activities.DetailActivity;
import flipboard.activities.LoginTest;
import flipboard.activities.SectionTabletActivity;
import flipboard.stubserver.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opening the app from a flipboard:// link (the manifest's FlipboardUrlHandler). */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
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
        LoginTest.awaitDeferredSaves();
        FlipboardManager.instance = null;
    }

    static Intent open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        FlipboardUrlHandler handler = Robolectric.buildActivity(FlipboardUrlHandler.class, view).setup().get();
        // Idling runs everything posted to the main looper, so any activity start the handler
        // posts happens before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The handler must finish even when it opens nothing; the openUrl case relies on this.
        assertTrue(handler.isFinishing());
        // This is null when the handler started no activity.
        return shadowOf(handler).getNextStartedActivity();
    }

    @Test
    public void aShowSectionLinkOpensItsSection() throws Exception {
        // The path after "showsection" becomes the sid, and the "title" query value becomes the
        // section's title.
        Intent opened = open("flipboard://showsection/auth/flipboard/topic/science?title=Science");
        assertEquals(SectionTabletActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("auth/flipboard/topic/science", opened.getStringExtra("sid"));
        Bundle source = opened.getBundleExtra("extra_content_discovery_from_source");
        assertEquals("flipitLink", source.getString("source"));
        // Opening the link registers the section with the user but does not follow it.
        Section pending = FlipboardManager.instance.user.getSectionByRemoteId("auth/flipboard/topic/science");
        assertEquals("Science", pending.tocSection.title);
        assertFalse(pending.isFollowing());
    }

    @Test
    public void theSystemHandsTheAppsLinksToTheHandler() {
        for (String link : new String[]{"flipboard://showsection/auth/flipboard/topic/science", "sstream://storyitem?id=1"}) {
            // The BROWSABLE category is added because Android resolves links coming from a browser
            // only to activities that declare it.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
            // The link itself is the failure message, so a failure names the link that did not
            // resolve.
            assertEquals(link, FlipboardUrlHandler.class.getName(), found.activityInfo.name);
        }
    }

    @Test
    public void aSectionLinkWithoutAPathOrOfAnotherSchemeOpensNothing() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing after "showsection/" there is no section id, so handleUrl returns false.
        assertFalse(FlipboardUrlHandler.handleUrl(context, Uri.parse("flipboard://showsection/"), new Bundle(), null));
        // The same host and path under another scheme are rejected as well.
        assertFalse(FlipboardUrlHandler.handleUrl(context, Uri.parse("mailto://showsection/x"), new Bundle(), null));
        // Neither call started any activity on the application.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aStoryLinkWithoutASectionOpensItsItemAndAnOpenUrlLinkWithoutAUrlOpensNothing() {
        // Without a section, the path segment "1" becomes the current item id.
        Intent opened = open("sstream://storyitem/1");
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("extra_current_item"));
        // open still asserts that the handler finished; the null result shows it started nothing.
        assertNull(open("flipboard://openUrl"));
    }
}
