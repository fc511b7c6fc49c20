/*
 * Tests like, comment, share, flip-into-magazine, read-later and flag flows through SocialHelper
 * and SocialCardActivity against a StubServer shared by the class. Most tests sign up a fresh
 * account with a unique email and read its cover section. They then open a social card with the
 * same extras SocialHelper uses. settle drains the network and background executors twice; await
 * idles the main looper; awaitInTime also moves its clock forward for delayed steps. Results are
 * read back from the app's items, the rendered views, or the requests the stub server's store has
 * recorded. Because the store outlives each test, searches through it match on the item or compare
 * against an earlier count.
 */
package flipboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import flipboard.activities.LoginTest;
import flipboard.activities.SectionTabletActivity;
import flipboard.activities.SocialCardActivity;
import flipboard.app.R;
import flipboard.gui.InlineFlipUIController;
import flipboard.gui.section.SectionFragment;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$CreateAccountMessage;
import flipboard.service.Section;
import flipboard.service.Section$MagazineVisibility;
import flipboard.service.Section$Message;
import flipboard.stubserver.StubServer;
import flipboard.usage.UsageEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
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

/** Like, comment, flip and read later through SocialHelper and the social card, against the local StubServer. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    static StubServer server;
    FlipboardManager fm;
    /**
     * Replaced by signUpAndReadTheCover, because a new account brings a new user with its own
     * cover section.
     */
    Section cover;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(0).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() throws Exception {
        fm = FlipboardManager.instance;
        fm.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
        // SocialHelper keeps the manager of the app that loaded it; each test's app makes a new one
        setStatic(SocialHelper.class.getField("manager"), fm);
        cover = fm.user.coverSection;
    }

    void signUpAndReadTheCover() throws Exception {
        AtomicReference<Object> reply = new AtomicReference<>();
        // nanoTime makes each email unique, so a second sign-up in the same test, or a later test
        // on the shared server, never reuses an existing account.
        String email = "reader" + System.nanoTime() + "@example.com";
        fm.createAccount(email, "secret", email, "Reader", null, null, (m, message, arg) -> reply.set(message));
        assertEquals(FlipboardManager$CreateAccountMessage.SUCCEEDED, await(reply::get));
        // Read again after sign-up, because the cover section read earlier belonged to the
        // previous user.
        cover = fm.user.coverSection;
        read(cover);
    }

    @After
    public void forgetManager() throws Exception {
        try {
            // The finally block clears the singleton even when settle or the saves time out.
            settle();
            LoginTest.awaitDeferredSaves();
        } finally {
            FlipboardManager.instance = null;
        }
    }

    /** Waits until the app's requests have ended and their answers have reached the main thread. */
    static void settle() throws Exception {
        // Two passes, because await idles the main looper: an answer handled there can start a new
        // request after its executor looked idle, and the second pass waits for that request.
        for (int i = 0; i < 2; i++) {
            for (ThreadPoolExecutor e : new ThreadPoolExecutor[]{Flap.networkExecutor, FlipboardManager.backgroundExecutor}) {
                await(() -> e.getActiveCount() == 0 && e.getQueue().isEmpty());
            }
        }
    }

    public static void setStatic(Field field, Object value) throws Exception {
        // Writes through the field's static base and offset with Unsafe, not through Field.set, so
        // the write is not refused when the field is final.
        Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), value);
    }

    /** Runs the main looper until the condition gives a non-null, non-false value. */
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

    /** As await, with the main looper's clock running: flips and delayed steps go by it. */
    static <T> T awaitInTime(Callable<T> condition) throws Exception {
        return await(() -> {
            // idleFor moves the looper's clock 20 ms on each poll, so tasks posted with a delay
            // come due. Plain idle only runs tasks that are already due. Over the 20-second limit,
            // at about 20 ms a poll, the clock moves roughly 20 seconds.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return condition.call();
        });
    }

    static void read(Section section) throws Exception {
        AtomicReference<Section$Message> end = new AtomicReference<>();
        flipboard.util.Observer<Section, Section$Message, Object> observer = (s, message, arg) -> {
            if (message == Section$Message.END_UPDATE || message == Section$Message.EXCEPTION) {
                end.set(message);
            }
        };
        section.addObserver(observer);
        // fetchUpdate must start a read, or the wait below could only time out.
        assertTrue(section.fetchUpdate(true, null, null));
        // An EXCEPTION ends the wait but fails this assertion.
        assertEquals(Section$Message.END_UPDATE, await(end::get));
        section.removeObserver(observer);
    }

    /** Opens the item's social card as SocialHelper.openSocialCard does, and waits for its commentary. */
    SocialCardActivity openSocialCard(FeedItem item) throws Exception {
        Intent intent = new Intent(fm.appContext, SocialCardActivity.class);
        intent.putExtra("sid", cover.tocSection.remoteid);
        intent.putExtra("extra_current_item", item.getIdString());
        intent.putExtra("extraNavFrom", UsageEvent.SocialCardNavFrom.layout_item.name());
        SocialCardActivity activity = Robolectric.buildActivity(SocialCardActivity.class, intent).setup().get();
        // settle lets the card's commentary request be answered before the test reads likeCount or
        // comments.
        settle();
        return activity;
    }

    static List<String> texts(View view, List<String> into) {
        // Only visible TextViews are collected, but the children of a hidden ViewGroup are still
        // walked, since only TextViews are checked for visibility.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            into.add(String.valueOf(((TextView) view).getText()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void likeAndUnlikeShowInTheCount() throws Exception {
        signUpAndReadTheCover();
        FeedItem item = cover.items.get(1);
        SocialCardActivity card = openSocialCard(item);
        SocialHelper.toggleLike(item, card, cover);
        // toggleLike sets the flag locally at once, before any reply has come.
        assertTrue(item.isLiked());
        settle();   // the app reads the section again after the like
        // After the reread, the item is a new object; the section's copy is the one to check.
        FeedItem liked = cover.findItem(item.id);
        assertTrue(liked != item && liked.isLiked());
        SocialCardActivity again = openSocialCard(liked);
        // The count comes from the commentary fetched when the card opened, which is why a new
        // card is opened first.
        assertEquals(1, liked.getPrimaryItem().commentary.likeCount);
        SocialHelper.toggleLike(liked, again, cover);
        settle();
        FeedItem unliked = cover.findItem(item.id);
        assertFalse(unliked.isLiked());
        openSocialCard(unliked);
        // The fresh card's fetch must show the unlike on the server: one like minus one gives 0.
        assertEquals(0, unliked.getPrimaryItem().commentary.likeCount);
    }

    @Test
    public void aWrittenCommentShowsInTheCommentsList() throws Exception {
        signUpAndReadTheCover();
        FeedItem item = cover.items.get(2);
        SocialCardActivity card = openSocialCard(item);
        EditText field = card.findViewById(R.id.social_card_comment_field);
        View send = card.findViewById(R.id.social_card_send_button);
        field.setText("");
        assertFalse(send.isEnabled());   // an empty comment can't be sent
        field.setText("Worth a read");
        assertTrue(send.isEnabled());
        send.performClick();
        // commentCount rising to 1 shows the app took the server's reply; the visible list is
        // checked after the rebind.
        await(() -> item.getPrimaryItem().commentary.commentCount == 1);
        // the card binds the server's commentary again two seconds after the reply
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        View list = card.findViewById(R.id.flip_commentary_list);
        // Polls the rendered rows until the posted text is among them.
        await(() -> texts(list, new ArrayList<>()).contains("Worth a read"));
        openSocialCard(item);   // the server's copy: it has an id and may be removed by its writer
        flipboard.model.Commentary comment = item.getPrimaryItem().commentary.commentary.get(0);
        // The first commentary entry is the only comment, so it must be the one posted.
        assertEquals("Worth a read", comment.text);
        assertTrue(comment.id != null && comment.canDelete);
    }

    /** Likes on the pages read with mobile data "on demand" come from the offline cache; back on full data, the next flip gets the server's. */
    @Test
    public void commentaryAnsweredOfflineIsFetchedFromTheServerOnceOnline() throws Exception {
        signUpAndReadTheCover();
        String id = cover.items.get(0).id;
        SocialHelper.toggleLike(cover.items.get(0), openSocialCard(cover.items.get(0)), cover);
        settle();   // the app reads the section again after the like: the server counts it
        fm.appContext.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));   // the screen is on, as the system announces: the app's network is not paused
        shadowOf(Looper.getMainLooper()).idle();
        NetworkManager.sharedInstance.setMobileDataSetting("ondemand");   // as the settings' mobile data choice does; the device is on mobile data
        assertTrue(NetworkManager.sharedInstance.isOnDemandMobile());
        Intent open = Section.getIntent(fm.appContext, cover.tocSection.remoteid, null);
        SectionFragment pages = Robolectric.buildActivity(SectionTabletActivity.class, open).setup().get().sectionFragment;
        FeedItem item = cover.findItem(id);
        // await returns the commentary once any has been set, and its likeCount is then read.
        assertEquals(0, await(() -> item.getPrimaryItem().commentary).likeCount);   // the offline cache knows nothing of it
        NetworkManager.sharedInstance.setMobileDataSetting("enabled");
        // Both conditions are needed before the flip, or the commentary request would not be sent.
        assertTrue(NetworkManager.sharedInstance.canSendRequests() && !NetworkManager.sharedInstance.isOnDemandMobile());
        pages.tabletViews.flipNext();   // flipping on asks for the likes of the pages around
        // Waited with the clock running, because the flip and its commentary request go by the
        // main looper's clock.
        awaitInTime(() -> item.getPrimaryItem().commentary.likeCount == 1);
    }

    /** Two comments posted one after the other each show once: the app's copy and the server's are one. */
    @Test
    public void twoPostedCommentsShowOnceEach() throws Exception {
        signUpAndReadTheCover();
        FeedItem item = cover.items.get(0);
        SocialCardActivity card = openSocialCard(item);
        EditText field = card.findViewById(R.id.social_card_comment_field);
        // For each comment: settle the post, move the clock 3 seconds past the 2-second rebind,
        // then settle the request that rebind makes.
        for (String text : new String[]{"First thought", "Second thought"}) {
            field.setText(text);
            card.findViewById(R.id.social_card_send_button).performClick();
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));   // the card binds the server's commentary again
            settle();
        }
        List<String> shown = texts(card.findViewById(R.id.flip_commentary_list), new ArrayList<>());
        // Each text must appear exactly once; a local copy shown next to the server's would count
        // 2. The list is printed on failure.
        assertEquals(shown.toString(), 1, java.util.Collections.frequency(shown, "First thought"));
        assertEquals(shown.toString(), 1, java.util.Collections.frequency(shown, "Second thought"));
    }

    /** The social card's share button opens the item's share options; their email target mails the item. */
    @Test
    public void theShareButtonsOptionsMailTheItem() throws Exception {
        signUpAndReadTheCover();
        FeedItem item = cover.items.get(1);
        SocialCardActivity card = openSocialCard(item);
        flipboard.gui.actionbar.FLActionBarMenu menu = ((flipboard.gui.actionbar.FLActionBar) card.findViewById(R.id.action_bar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // The share entry is found by its title, the app's share string, and its action view
            // is what gets clicked.
            if (card.getString(R.string.share).equals(String.valueOf(menu.getItem(i).getTitle()))) {
                menu.getItemAt(i).getActionView().performClick();
            }
        }
        // The cast of a null lookup stays null, so await keeps polling until the fragment is
        // added.
        DialogFragment options = await(() -> (DialogFragment) card.getSupportFragmentManager().findFragmentByTag("item_share_options"));
        assertTrue(options.getDialog().isShowing());
        // The first GridView in the dialog holds the share targets.
        android.widget.GridView targets = find(options.getDialog().getWindow().getDecorView(), android.widget.GridView.class);
        shadowOf(Looper.getMainLooper()).idle();   // the dialog lays out its targets
        targets.performItemClick(targets.getChildAt(0), 0, 0);   // email comes first
        Intent chooser = await(() -> shadowOf(card).getNextStartedActivity());
        // The started activity is a chooser; the mail intent rides inside it as EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The RFC 822 message type marks the intent as email.
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(item.title));
    }

    /** Reporting another reader's comment on a cover story sends the flag, though cover stories have no section links. */
    @Test
    public void reportingAnotherReadersCommentOnACoverStorySendsTheFlag() throws Exception {
        signUpAndReadTheCover();
        FeedItem item = cover.items.get(3);
        SocialCardActivity card = openSocialCard(item);
        ((EditText) card.findViewById(R.id.social_card_comment_field)).setText("Not for the faint of heart");
        card.findViewById(R.id.social_card_send_button).performClick();
        settle();
        LoginTest.awaitDeferredSaves();   // the first reader's state push goes out before the app signs up another
        // Replaces fm.user and cover with a second account's, so the comment below was written by
        // someone else.
        signUpAndReadTheCover();   // another reader opens the same story
        // The item is looked up in the new cover by id, because the second user's read made new
        // objects.
        SocialCardActivity other = openSocialCard(cover.findItem(item.id));
        // The first commentary action bar in the list belongs to the comment the first reader
        // posted.
        View bar = await(() -> other.findViewById(R.id.flip_commentary_list).findViewById(R.id.commentary_item_action_bar));
        find(bar, flipboard.gui.FLCameleonImageView.class).performClick();   // the first reader's comment: its overflow menu
        // The overflow menu opens as a popup window, so it is found through the application's
        // latest popup and not in the activity's views.
        View menu = await(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()).getContentView();
        ((View) find(menu, flipboard.gui.FLStaticTextView.class).getParent()).performClick();   // its one entry: report
        DialogFragment flag = await(() -> (DialogFragment) other.getSupportFragmentManager().findFragmentByTag("flag"));
        ((android.app.AlertDialog) flag.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until the server has recorded a flag, then takes the first one.
        com.fasterxml.jackson.databind.JsonNode sent = await(() -> server.getStore().recorded("flag").isEmpty() ? null : server.getStore().recorded("flag").get(0));
        assertEquals(item.sourceURL, sent.path("url").asText());
        // The section sent is the cover's remoteid.
        assertEquals(cover.tocSection.remoteid, sent.path("section").asText());
    }

    @Test
    public void anItemFlippedIntoANewMagazineIsInThatMagazinesFeed() throws Exception {
        signUpAndReadTheCover();
        FeedItem item = cover.items.get(4);
        SocialCardActivity card = openSocialCard(item);
        // startInlineFlip returns the controller that takes the magazine choice below.
        InlineFlipUIController flip = SocialHelper.startInlineFlip(card, null, cover, item, UsageEvent.FlipItemNavFrom.layout);
        ((EditText) card.findViewById(R.id.caption_bar_edit_text)).setText("For the weekend");
        // a suggested magazine in the grid: made on the server first, then flipped into
        flip.onMagazineSelected(new Magazine("Weekend reads", Section$MagazineVisibility.publicMagazine, 0, null));
        // The new account has no other magazines, so the first one is the one just made.
        Magazine made = await(() -> fm.user.getAllMagazines().isEmpty() ? null : fm.user.getAllMagazines().get(0));
        assertEquals("Weekend reads", made.title);
        Section magazine = new Section(made.remoteid, made.title, "flipboard", null, false);
        // Each poll does a full read, because the flip may land on the server after the magazine
        // appears in the user's list.
        await(() -> {
            read(magazine);
            return !magazine.items.isEmpty();
        });
        assertEquals(item.sourceURL, magazine.items.get(0).sourceURL);
        // The caption typed before the flip travels as the item's reason text.
        assertEquals("For the weekend", magazine.items.get(0).reason.text);
    }

    @Test
    public void readLaterSavesTheItemOnTheServer() throws Exception {
        signUpAndReadTheCover();
        FeedItem item = cover.items.get(3);
        SocialCardActivity card = openSocialCard(item);
        // a user past the first run has followed topics, and so has a user state
        fm.runInBackground("follow", () -> fm.user.followSection(new Section("auth/flipboard/topic/travel", "travel", "flipboard", null, false), UsageEvent.FollowFrom.topic_picker));
        flipboard.activities.ServiceAccountsTest.connectReadLater(fm);
        // Waits for the read-later account connected by connectReadLater to become the user's
        // first account service.
        assertEquals("pocket", await(fm.user::getFirstAccountService));
        SocialHelper.readLater(card, item);
        // With an account already connected, readLater shows no read_later fragment, unlike in the
        // test without an account.
        assertEquals(null, card.getSupportFragmentManager().findFragmentByTag("read_later"));
        com.fasterxml.jackson.databind.JsonNode saved = await(() -> {
            // The store is shared across the class, so saves from other tests may already be
            // recorded; the save is matched by its url.
            for (com.fasterxml.jackson.databind.JsonNode save : server.getStore().recorded("save")) {
                if (save.path("url").asText().equals(item.sourceURL)) {
                    return save;
                }
            }
            return null;
        });
        assertEquals(fm.user.uid, saved.path("userid").asText());
        // The service name recorded with the save must match the read-later account connected
        // above.
        assertEquals("pocket", saved.path("service").asText());
    }

    @Test
    public void withoutAnAccountLikeAndReadLaterAskToLogInAndSendNothing() throws Exception {
        // No sign-up here: the cover of the user the app starts with is read.
        read(cover);
        FeedItem item = cover.items.get(0);
        SocialCardActivity card = openSocialCard(item);
        // The earlier count is kept because the store holds saves from other tests.
        int saves = server.getStore().recorded("save").size();
        SocialHelper.toggleLike(item, card, cover);
        SocialHelper.readLater(card, item);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(card.getSupportFragmentManager().findFragmentByTag("login"));
        assertNotNull(card.getSupportFragmentManager().findFragmentByTag("read_later"));
        assertFalse(item.isLiked());
        // The count is unchanged, so readLater sent no save to the server.
        assertEquals(saves, server.getStore().recorded("save").size());
    }

    /**
     * Builds a share target with no resources. nonLocalizedLabel gives loadLabel its text
     * directly, and the applicationInfo carries the same package.
     */
    static ResolveInfo shareTarget(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ShareActivity";
        info.activityInfo.nonLocalizedLabel = label;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }

    @Test
    public void theShareDialogListsTheDevicesShareTargetsButEmail() throws Exception {
        read(cover);
        FeedItem item = cover.items.get(5);
        SocialCardActivity card = openSocialCard(item);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // The third target is labelled with the app's email label, which the dialog is expected to
        // leave out.
        for (String[] app : new String[][]{{"com.example.notes", "Notes"}, {"com.example.chat", "Chat"}, {"com.example.mail", card.getString(R.string.post_attachment_email_label)}}) {
            shadowOf(card.getPackageManager()).addResolveInfoForIntent(send, shareTarget(app[0], app[1]));
        }
        SocialHelper.showShareDialog(card, item, cover);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is expected once the looper has run; the test does not wait for it.
        DialogFragment dialog = (DialogFragment) card.getSupportFragmentManager().findFragmentByTag("share");
        ListView list = find(dialog.getDialog().getWindow().getDecorView(), ListView.class);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(String.valueOf(((ResolveInfo) list.getAdapter().getItem(i)).loadLabel(card.getPackageManager())));
        }
        assertTrue(labels.toString(), labels.contains("Notes") && labels.contains("Chat"));
        assertFalse(labels.contains(card.getString(R.string.post_attachment_email_label)));
        // picking one sends the item's link to that app
        int chat = labels.indexOf("Chat");
        // getView with no recycled view builds a row to pass to the click.
        list.performItemClick(list.getAdapter().getView(chat, null, list), chat, chat);
        Intent shared = shadowOf(card).getNextStartedActivity();
        // The started intent must name the chat target's package.
        assertEquals("com.example.chat", shared.getComponent().getPackageName());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(item.sourceURL));
    }

    /**
     * Depth-first search that returns the view itself if it matches, else the first match among
     * its descendants, or null when there is none.
     */
    static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
