package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.FLActionBarMenu;
import flipboard.gui.actionbar.FLActionBarMenuItem;
import flipboard.gui.item.DetailView;
import flipboard.gui.item.FlipmagDetailViewTablet;
import flipboard.gui.item.WebDetailView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$CreateAccountMessage;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.stubserver.StubServer;
import flipboard.util.AppStateHelper;
import flipboard.util.Observer;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Opening an item from a section: the detail screen, flipping between items, image and video screens, the item menu. */
@RunWith(RobolectricTestRunner.class)
public class DetailItemTest {
    static final String FOOD = "auth/flipboard/topic/food";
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
        fm = FlipboardManager.instance;
        fm.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
    }

    @After
    public void forgetManager() throws Exception {
        LoginTest.awaitDeferredSaves();
        FlipboardManager.instance = null;
        AppStateHelper.getInstance().activityCount = 0;   // this test's activities are never stopped: the next start is a new foreground
    }

    static <T> T await(Callable<T> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }

    void login() throws Exception {
        AtomicReference<Object> reply = new AtomicReference<>();
        String email = "reader" + System.nanoTime() + "@example.com";
        fm.createAccount(email, "secret12", email, "Reader", null, null, (m, message, arg) -> reply.set(message));
        assertEquals(FlipboardManager$CreateAccountMessage.SUCCEEDED, await(reply::get));
    }

    /** A section's screen (the food section's unless named), opened as the app opens a section, once its items are read from the server. */
    static SectionTabletActivity openSection() throws Exception {
        return openSection(FOOD);
    }

    static SectionTabletActivity openSection(String sectionId) throws Exception {
        Intent intent = Section.getIntent(RuntimeEnvironment.getApplication(), sectionId, null);
        SectionTabletActivity activity = Robolectric.buildActivity(SectionTabletActivity.class, intent).setup().get();
        await(() -> activity.getSection().items != null && activity.getSection().items.size() >= 5   // a new read may clear them first
                && !activity.getSection().refreshing.get());   // or replace them by new ones while a test changes them
        return activity;
    }

    /** A later read of the section from the server. */
    static Section reread(Section section) throws Exception {
        AtomicReference<Object> end = new AtomicReference<>();
        Observer<Section, Section$Message, Object> observer = (s, message, arg) -> {
            if (message == Section$Message.END_UPDATE) {
                end.set(message);
            }
        };
        section.addObserver(observer);
        assertTrue(section.fetchUpdate(true, null, null));
        await(end::get);
        section.removeObserver(observer);
        return section;
    }

    /** Taps the item's view on the section's pages; with item ids, adds the ids to flip through as the section preview passes them. */
    static DetailActivity openItem(SectionTabletActivity sectionActivity, FeedItem item, boolean withItemIds) throws Exception {
        DetailActivity activity = openItemScreen(sectionActivity, item, withItemIds).get();
        assertEquals(DetailActivityStayOnRotation.class, activity.getClass());
        return activity;
    }

    /** As openItem, with the controller of the screen the tap starts (a flipmag item's rotates), to close it later. */
    static ActivityController<? extends DetailActivity> openItemScreen(SectionTabletActivity sectionActivity, FeedItem item, boolean withItemIds) throws Exception {
        View pages = sectionActivity.getWindow().getDecorView();
        View tapped = await(() -> pages.findViewWithTag(item));
        tapped.performClick();
        Intent intent = shadowOf(sectionActivity).getNextStartedActivity();
        if (withItemIds) {
            List<String> ids = new ArrayList<>();
            for (FeedItem i : sectionActivity.getSection().items) {
                ids.add(i.id);
            }
            intent.putExtra("extra_item_ids", ids.toArray(new String[0]));
        }
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(DetailActivity.class), intent).setup();
    }

    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void flipToSecond(DetailActivity activity, Section section) throws Exception {
        await(() -> activity.flipViews.getNumberOfPages() > 1);
        activity.flipViews.flipNext();
        await(() -> activity.displayedItem == section.items.get(1));
    }

    /** The item menu of the shown page. */
    static FLActionBarMenu menu(DetailActivity activity) {
        View page = activity.flipViews != null ? activity.flipViews.getFlippableContent(activity.flipViews.getCurrentViewIndex()) : activity.findViewById(android.R.id.content);
        return ((FLActionBar) page.findViewById(flipboard.app.R.id.action_bar)).getMenu();
    }

    /** Clicks the entry of the shown page's item menu with this title, as its overflow list does. */
    static void clickMenuItem(DetailActivity activity, int titleRes) {
        FLActionBarMenu menu = menu(activity);
        String title = activity.getString(titleRes);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(String.valueOf(item.getTitle()))) {
                ((FLActionBarMenuItem) item).clickListener.onMenuItemClick(item);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void opensAnArticleShowingItsPageAndFlipsToTheNextItem() throws Exception {
        SectionTabletActivity sectionActivity = openSection();
        Section section = sectionActivity.getSection();
        FeedItem first = section.items.get(0);
        DetailActivity activity = openItem(sectionActivity, first, true);
        assertFalse(activity.isFinishing());
        View page = activity.flipViews.getFlippableContent(activity.flipViews.getCurrentViewIndex());
        assertEquals(first, ((DetailView) page).getItem());
        String loaded = shadowOf(((WebDetailView) page).getWebView()).getLastLoadedUrl();
        assertEquals(first.sourceURL, loaded);
        String html = fetch(loaded);
        assertTrue(html.contains("Bread with four ingredients and a lot of time"));
        assertTrue(html.contains("Flour, water, salt and yeast"));

        flipToSecond(activity, section);
        View next = activity.flipViews.getFlippableContent(activity.flipViews.getCurrentViewIndex());
        assertEquals(section.items.get(1).sourceURL, shadowOf(((WebDetailView) next).getWebView()).getLastLoadedUrl());
    }

    /** On a tablet too, a tap on a post item's view opens that item. */
    @Test
    @Config(qualifiers = "xlarge")
    public void aTapOnAPostItemOfATabletPageOpensIt() throws Exception {
        SectionTabletActivity sectionActivity = openSection();
        FeedItem item = sectionActivity.getSection().items.get(1);
        DetailActivity activity = openItem(sectionActivity, item, false);
        assertFalse(activity.isFinishing());
        assertEquals(item, activity.displayedItem);
    }

    /** The server's image item lays out on a phone page, and a tap on it opens it. */
    @Test
    public void anImageItemOfAPhonePageLaysOutAndATapOpensIt() throws Exception {
        SectionTabletActivity sectionActivity = openSection("auth/flipboard/topic/travel");
        FeedItem item = sectionActivity.getSection().items.get(0);
        assertEquals("image", item.type);
        View view = await(() -> sectionActivity.getWindow().getDecorView().findViewWithTag(item));
        await(() -> view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        DetailActivity activity = openItem(sectionActivity, item, false);
        assertFalse(activity.isFinishing());
        assertEquals(item, activity.displayedItem);
    }

    /** Each page's menu acts on that page's item, not on the item the screen was opened with. */
    @Test
    public void readLaterFromAFlippedToPageSavesThatPagesItem() throws Exception {
        String email = LoginTest.serverAccount(server, "secret12");   // signed in to an account that follows nothing yet
        AtomicReference<Object> reply = new AtomicReference<>();
        fm.loginWithCredentials(email, "secret12", false, (m, message, arg) -> reply.set(message));
        assertEquals("SUCCEEDED", await(reply::get).toString());
        await(fm.user::hasUserState);   // its state, kept on the server from its creation, synced before the user follows anything
        SectionTabletActivity sectionActivity = openSection();
        Section section = sectionActivity.getSection();
        ServiceAccountsTest.connectReadLater(fm);   // items are saved to a read-later service's account
        DetailActivity activity = openItem(sectionActivity, section.items.get(0), true);
        flipToSecond(activity, section);
        clickMenuItem(activity, flipboard.app.R.string.menu_item_save_read_later);
        List<JsonNode> saved = await(() -> server.getStore().recorded("save").isEmpty() ? null : server.getStore().recorded("save"));
        assertEquals(1, saved.size());
        assertEquals(section.items.get(1).sourceURL, saved.get(0).get("url").asText());
        assertEquals(section.items.get(1).id, saved.get(0).get("oid").asText());
    }

    /** Opening an item marks it read on the server; the menu's mark unread undoes that, as a later read shows. */
    @Test
    public void openingMarksReadAndMarkUnreadReachesTheServer() throws Exception {
        login();
        SectionTabletActivity sectionActivity = openSection();
        Section section = sectionActivity.getSection();
        FeedItem item = section.items.get(3);
        DetailActivity activity = openItem(sectionActivity, item, false);
        await(() -> reread(section).findItem(item.id).isRead);
        clickMenuItem(activity, flipboard.app.R.string.mark_as_unread);
        await(() -> !reread(section).findItem(item.id).isRead);
    }

    /** The item menu's share entry (id 2) has the service's title, and a tap on it shares the item on the server. */
    @Test
    public void theItemMenusShareEntryIsTitledAndSharesTheItem() throws Exception {
        login();
        flipboard.util.SocialJobsTest.setStatic(flipboard.util.SocialHelper.class.getField("manager"), fm);   // SocialHelper keeps the first app's manager
        SectionTabletActivity sectionActivity = openSection();
        FeedItem item = sectionActivity.getSection().items.get(4);
        DetailActivity activity = openItem(sectionActivity, item, false);
        FLActionBarMenuItem share = menu(activity).findItemById(2);
        assertEquals("Flip", String.valueOf(share.getTitle()));
        share.getActionView().performClick();
        await(() -> {
            for (JsonNode s : server.getStore().recorded("share")) {
                if (s.path("oid").asText().equals(item.getSocialId())) {
                    return true;
                }
            }
            return false;
        });
    }

    /** A topic's first page shows a follow button in its header; a tap follows the topic. */
    @Test
    public void aTopicPageFollowsItsTopicOnATap() throws Exception {
        login();
        SectionTabletActivity activity = openSection();
        flipboard.gui.FollowButton follow = await(() -> findFollow(activity.getWindow().getDecorView(), false));
        follow.textView.performClick();
        await(() -> fm.user.getSectionByRemoteId(FOOD) != null);
    }

    /** The follow button shown in the topic header. */
    static flipboard.gui.FollowButton findFollow(View view, boolean inHeader) {
        inHeader |= view instanceof flipboard.gui.section.header.TopicHeaderView;
        if (inHeader && view instanceof flipboard.gui.FollowButton && view.isShown()) {
            return (flipboard.gui.FollowButton) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            flipboard.gui.FollowButton found = findFollow(((android.view.ViewGroup) view).getChildAt(i), inHeader);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void opensAnImageFullScreenAndAVideoItemsPlayer() throws Exception {
        // as a flipmag page asks for its image: one its web view shows, which the app has not downloaded
        Intent image = new Intent(RuntimeEnvironment.getApplication(), ImagePopupActivity.class)
                .putExtra("extra_image_url", server.getBaseUrl() + "/images/food-3.png").putExtra("extra_image_rect", new Rect(0, 0, 320, 200));
        ImagePopupActivity popup = Robolectric.buildActivity(ImagePopupActivity.class, image).setup().get();
        await(() -> popup.popupContainer != null && popup.popupContainer.shown);
        assertFalse(popup.isFinishing());

        SectionTabletActivity sectionActivity = openSection();
        FeedItem item = sectionActivity.getSection().items.get(2);

        DetailActivity detail = openItem(sectionActivity, item, false);
        item.type = "video";   // the seed has no video items: this one gets a video file
        item.h264URL = server.getBaseUrl() + "/videos/food-3.mp4";
        View tapped = new View(detail);
        tapped.setTag(item);
        detail.onDetailImageClicked(tapped);
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        assertFalse(video.isFinishing());
        assertNotNull(video.videoView);
        assertEquals(item.h264URL, video.videoUri.toString());
    }

    /** A status item with a flipmag url opens as a flipmag page without a web view: it lays out and closes without a crash. */
    @Test
    public void aStatusItemWithAFlipmagUrlOpensAndClosesWithoutACrash() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));   // a crash in the background does not fail a test by itself
        try {
            SectionTabletActivity sectionActivity = openSection();
            FeedItem item = sectionActivity.getSection().items.get(2);
            item.type = "status";   // the seed has no status item flipped into a magazine
            item.sourceMagazineURL = server.getBaseUrl() + "/section?sectionid=" + FOOD;
            ActivityController<? extends DetailActivity> screen = openItemScreen(sectionActivity, item, false);
            FlipmagDetailViewTablet page = (FlipmagDetailViewTablet) screen.get().flipViews.getFlippableContent(0);
            await(() -> page.getWidth() > 0);
            awaitBackground();
            screen.pause().stop().destroy();   // its views detach
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /** A flipmag loads once for its frame, not again on a layout of the same size, and closing its screen pauses its web view. */
    @Test
    public void aFlipmagLoadsOncePerFrameAndClosingPausesItsWebView() throws Exception {
        SectionTabletActivity sectionActivity = openSection();
        FeedItem item = sectionActivity.getSection().items.get(2);
        item.sourceMagazineURL = server.getBaseUrl() + "/section?sectionid=" + FOOD;
        ActivityController<? extends DetailActivity> screen = openItemScreen(sectionActivity, item, false);
        FlipmagDetailViewTablet page = (FlipmagDetailViewTablet) screen.get().flipViews.getFlippableContent(0);
        ShadowWebView web = shadowOf(page.webView);
        assertTrue(await(web::getLastLoadedUrl).startsWith(item.sourceMagazineURL));
        awaitBackground();
        page.webView.loadUrl("about:blank");   // marks the load: 4.18.1's shadow keeps the last url only, with no way to clear it
        page.requestLayout();   // a layout pass with the same frame
        awaitBackground();
        assertEquals("the flipmag loaded again", "about:blank", web.getLastLoadedUrl());
        screen.pause().stop().destroy();
        assertTrue("the closed screen's web view was not paused", web.wasOnPauseCalled());
    }

    /** Lets the main looper and the app's background tasks run until both are idle. */
    static void awaitBackground() throws Exception {
        ThreadPoolExecutor e = FlipboardManager.backgroundExecutor;
        await(() -> e.getActiveCount() == 0 && e.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Cancelling the "saving image" dialog saves nothing: once the image arrives, only a later save of it is announced. */
    @Test
    public void aCancelledImageSaveIsNotAnnouncedWhenTheImageArrives() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
        NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);   // Robolectric's fake media store refuses the "_data" path the app files its saved image under
        network.setActiveNetworkInfo(null);   // offline: the image can't download yet
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        Intent image = new Intent(app, ImagePopupActivity.class)
                .putExtra("extra_image_url", server.getBaseUrl() + "/images/food-2.png").putExtra("extra_image_rect", new Rect(0, 0, 320, 200));
        ImagePopupActivity cancelled = Robolectric.buildActivity(ImagePopupActivity.class, image).setup().get();
        cancelled.findViewById(flipboard.app.R.id.download).performClick();
        Dialog saving = await(ShadowDialog::getLatestDialog);
        saving.findViewById(flipboard.app.R.id.fl_progress_dialog_close).performClick();
        await(() -> !saving.isShowing());
        ImagePopupActivity saved = Robolectric.buildActivity(ImagePopupActivity.class, image).setup().get();
        saved.findViewById(flipboard.app.R.id.download).performClick();
        network.setActiveNetworkInfo(online);   // back online: the image downloads
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> shadowOf(app).getShownToasts().contains(saved.getToast()));
        assertEquals(saved.getString(flipboard.app.R.string.image_saved_title), ((TextView) saved.getToast().getView().findViewById(flipboard.app.R.id.feedback_text)).getText().toString());
        assertFalse("the cancelled save was announced", shadowOf(app).getShownToasts().contains(cancelled.getToast()));   // its toasts would come before the later save's
    }
}
