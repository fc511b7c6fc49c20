package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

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
import flipboard.util.ShareHelper;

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
        fm.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
        AtomicReference<Object> reply = new AtomicReference<>();
        fm.createAccount("poster@example.com", "secret", "poster@example.com", "Poster", null, null, (m, message, arg) -> reply.set(message));
        assertEquals(FlipboardManager$CreateAccountMessage.SUCCEEDED, await(reply::get));
    }

    @After
    public void forgetManager() throws Exception {
        for (ThreadPoolExecutor e : new ThreadPoolExecutor[]{Flap.networkExecutor, FlipboardManager.backgroundExecutor}) {
            await(() -> e.getActiveCount() == 0 && e.getQueue().isEmpty());
        }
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
    public void aComposedTextWithALinkIsPostedToTheChosenMagazine() throws Exception {
        AtomicReference<FLObject> made = new AtomicReference<>();
        new Flap$CreateMagazineRequest(fm, fm.user).submit("Links", "", Section$MagazineVisibility.publicMagazine, new Flap$TypedResultObserver<FLObject>() {
            public void notifySuccess(FLObject result) { made.set(result.getObject("magazine")); }
            public void notifyFailure(String message) { }
        });
        FLObject magazine = await(made::get);

        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class, new Intent(fm.context2, ComposeActivity.class)).setup().get();
        EditText text = compose.findViewById(R.id.compose_text);
        await(() -> !compose.composeFragment.shareListLoaded ? null : compose.composeFragment.shareListRequest == null);
        assertFalse(compose.findViewById(R.id.post_button).isEnabled());   // nothing to post yet

        // the account row opens the chooser; it comes back with the magazine as the target
        compose.findViewById(R.id.account_row).performClick();
        ShadowActivity shadow = shadowOf(compose);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ChooseAccountActivity.class.getName(), chooser.getComponent().getClassName());
        Intent chosen = new Intent().putExtra("flipboard.extra.selectedAccount", fm.user.getAccount("flipboard").getKey2());
        FLObject targets = new FLObject();
        targets.put(magazine.getString("magazineTarget"), "Links");
        ShareHelper.putShareTargets(chosen, targets);
        shadow.receiveResult(chooser, Activity.RESULT_OK, chosen);

        text.setText("Worth reading: http://example.com/story");
        assertTrue(compose.findViewById(R.id.post_button).isEnabled());
        compose.findViewById(R.id.post_button).performClick();
        await(compose::isFinishing);   // finished after the server's success

        Section feed = new Section(magazine.getString("remoteid"), "Links", "flipboard", null, false);
        AtomicReference<Section$Message> end = new AtomicReference<>();
        feed.addObserver((s, message, arg) -> end.set(message == Section$Message.END_UPDATE || message == Section$Message.EXCEPTION ? message : end.get()));
        feed.fetchUpdate(true, null, null);
        assertEquals(Section$Message.END_UPDATE, await(end::get));
        assertEquals("Worth reading: http://example.com/story", feed.items.get(0).reason.text);
    }
}
