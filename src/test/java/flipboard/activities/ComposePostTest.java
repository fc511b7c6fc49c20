/*
 * Posts through the compose and share screens under Robolectric against a StubServer that the
 * whole class shares. Before each test a new account is signed up with a unique email. The class's
 * own await lets the main looper run, then polls a condition until it yields a value. The post
 * test creates a magazine, checks in the account chooser that this magazine is the picked share
 * list, posts a text with a link, then reads the magazine back from the server to find the post.
 * The share test sends a long text file to ShareActivity and checks the text the compose screen
 * receives.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.model.FLObject;
import flipboard.service.Flap;
import flipboard.service.Flap$CreateMagazineRequest;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$CreateAccountMessage;
import flipboard.service.Section;
import flipboard.service.Section$MagazineVisibility;
import flipboard.service.Section$Message;
import flipboard.stubserver.StubServer;

import java.io.File;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowActivity;

/** Compose and post a text with a link through ComposeActivity, against the local StubServer. */
@RunWith(RobolectricTestRunner.class)
public class ComposePostTest {
    /**
     * Started once in startServer and shared by every test; each test's unique account keeps their
     * data apart.
     */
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
    public void signUp() throws Exception {
        fm = FlipboardManager.instance;
        // commit writes the preference at once, so the sign-up request goes to the stub server.
        fm.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
        AtomicReference<Object> reply = new AtomicReference<>();
        String email = "poster" + System.nanoTime() + "@example.com";   // the server is shared by the class's tests
        // The callback only records the message; await polls for it and it must be SUCCEEDED.
        fm.createAccount(email, "secret", email, "Poster", null, null, (m, message, arg) -> reply.set(message));
        assertEquals(FlipboardManager$CreateAccountMessage.SUCCEEDED, await(reply::get));
    }

    @After
    public void forgetManager() throws Exception {
        // Waits for each executor to go idle, then for deferred saves, and only then clears the
        // manager instance.
        for (ThreadPoolExecutor e : new ThreadPoolExecutor[]{Flap.networkExecutor, FlipboardManager.backgroundExecutor}) {
            await(() -> e.getActiveCount() == 0 && e.getQueue().isEmpty());
        }
        LoginTest.awaitDeferredSaves();
        FlipboardManager.instance = null;
    }

    /**
     * Checks every 20 ms for up to 20 s. Any value other than null or Boolean.FALSE counts as
     * done, so an Integer 0 or an empty string would return at once.
     */
    static <T> T await(Callable<T> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Running the main looper first lets posted UI work and main-thread callbacks land
            // before each check.
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void aComposedTextWithALinkIsPostedToTheChosenMagazine() throws Exception {
        AtomicReference<FLObject> made = new AtomicReference<>();
        // On success the reply's "magazine" object is kept. A failure leaves it null, so await
        // below times out.
        new Flap$CreateMagazineRequest(fm, fm.user).submit("Links", "", Section$MagazineVisibility.publicMagazine, new Flap$TypedResultObserver<FLObject>() {
            public void notifySuccess(FLObject result) { made.set(result.getObject("magazine")); }
            public void notifyFailure(String message) { }
        });
        FLObject magazine = await(made::get);

        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class, new Intent(fm.appContext, ComposeActivity.class)).setup().get();
        EditText text = compose.findViewById(R.id.compose_text);
        await(() -> compose.composeFragment.shareListRequest == null);   // the server's share lists: the magazine is picked
        assertFalse(compose.findViewById(R.id.post_button).isEnabled());   // nothing to post yet

        // the account row opens the chooser; the account's magazines, from the server, are its share lists, the one picked already checked
        compose.findViewById(R.id.account_row).performClick();
        ShadowActivity shadow = shadowOf(compose);
        // The intent the account row started for a result is used to build the chooser and, later,
        // to return its result.
        Intent chooserIntent = shadow.getNextStartedActivityForResult().intent;
        ChooseAccountActivity chooser = Robolectric.buildActivity(ChooseAccountActivity.class, chooserIntent).setup().get();
        ListView accounts = chooser.findViewById(R.id.choose_account_list_view);
        // Polls the list's rows until one has a checked box: the account row the compose screen
        // already picked.
        CheckBox account = await(() -> {
            for (int i = 0; i < accounts.getChildCount(); i++) {
                CheckBox box = accounts.getChildAt(i).findViewById(R.id.section_chooser_sectionitem);
                if (box != null && box.isChecked()) {
                    return box;
                }
            }
            return null;
        });
        account.performClick();
        // Tapping the account moves the view flipper to that account's share lists; their list
        // view lives in the page now shown.
        ListView lists = chooser.viewFlipper.getCurrentView().findViewById(R.id.choose_account_list_view);
        await(() -> lists.getAdapter().getCount() > 0);
        assertEquals("Links", ((ChooseAccountActivity.AccountItem) lists.getAdapter().getItem(0)).item.getName());
        // Rows are created after the adapter fills, so the test waits for the first child view to
        // exist.
        CheckBox links = await(() -> lists.getChildAt(0)).findViewById(R.id.section_chooser_sectionitem);
        assertTrue(links.isChecked());
        // Back is pressed once for each level the test opened, and then the chooser's result code
        // and intent go back to compose as the system would deliver them.
        chooser.onBackPressed();
        chooser.onBackPressed();
        shadow.receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        // With text now in the box, the post button must become enabled.
        text.setText("Worth reading: http://example.com/story");
        assertTrue(compose.findViewById(R.id.post_button).isEnabled());
        compose.findViewById(R.id.post_button).performClick();
        await(compose::isFinishing);   // finished after the server's success

        // A fresh Section for the magazine's remote id reads the feed as any reader would.
        Section feed = new Section(magazine.getString("remoteid"), "Links", "flipboard", null, false);
        AtomicReference<Section$Message> end = new AtomicReference<>();
        // Only END_UPDATE or EXCEPTION is kept; any other message keeps the previous value, so
        // await ends on the first of these two.
        feed.addObserver((s, message, arg) -> end.set(message == Section$Message.END_UPDATE || message == Section$Message.EXCEPTION ? message : end.get()));
        feed.fetchUpdate(true, null, null);
        assertEquals(Section$Message.END_UPDATE, await(end::get));
        // The newest item, at index 0, must carry the posted text as its reason.
        assertEquals("Worth reading: http://example.com/story", feed.items.get(0).reason.text);
    }

    @Test
    public void aSharedTextFileWhoseNextLineCrossesTheLimitOpensTheComposeScreenWithTheTextCut() throws Exception {
        // A temporary file that is deleted when the JVM exits.
        File file = File.createTempFile("shared", ".txt");
        file.deleteOnExit();
        // The content is 9998 + 1 + 5 = 10004 characters. The expected text below is 9997 a's plus
        // "...", 10000 characters in all.
        Files.writeString(file.toPath(), "a".repeat(9998) + "\nbbbbb");
        // A text/plain ACTION_SEND with the file as EXTRA_STREAM, the form a sharing app uses.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, send).setup().get();

        // no link in the text: the share screen hands the extras on to the compose screen
        Intent composeIntent = shadowOf(share).getNextStartedActivity();
        assertEquals(ComposeActivity.class.getName(), composeIntent.getComponent().getClassName());
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class, composeIntent).setup().get();
        // The compose screen's share-list request must finish before its text is read.
        await(() -> compose.composeFragment.shareListRequest == null);
        EditText text = compose.findViewById(R.id.compose_text);
        assertEquals("a".repeat(9997) + "...", text.getText().toString());
    }
}
