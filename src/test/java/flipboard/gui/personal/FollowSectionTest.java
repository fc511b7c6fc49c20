/*
 * Signs up a new account against a shared StubServer before each test. It then follows sections by
 * tapping a FollowButton, unfollows them through the confirmation dialog, and reorders or removes
 * them by dragging tiles in a TocGridFragment. Each change is checked in the local User's sections
 * and in the state the server returns from getState, which serverState reads over HTTP. Every wait
 * goes through await, which idles the main looper while it polls. Sign-ups use a numbered email so
 * that no two tests register the same account.
 */
package flipboard.gui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.LoginTest;
import flipboard.gui.FollowButton;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$CreateAccountMessage;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.stubserver.StubServer;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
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

/** Following and unfollowing a section with the FollowButton, and the following grid (TocGridFragment), against the local StubServer. */
@RunWith(RobolectricTestRunner.class)
public class FollowSectionTest {
    static StubServer server;
    /**
     * Static so it keeps counting across the test instances JUnit creates, one per test, giving
     * follower1, follower2 and so on.
     */
    static int accounts;
    FlipboardManager fm;
    FlipboardActivity activity;
    User user;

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
        String email = "follower" + (++accounts) + "@example.com";
        // The callback stores the message it receives; await polls reply until it is non-null, and
        // that message must be SUCCEEDED.
        fm.createAccount(email, "secret", email, "Reader", null, null, (m, message, arg) -> reply.set(message));
        assertEquals(FlipboardManager$CreateAccountMessage.SUCCEEDED, await(reply::get));
        user = fm.user;
        // The activity is built only after sign-up has succeeded and fm.user has been read.
        activity = Robolectric.buildActivity(FlipboardActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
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

    /** The user's state as the server holds it. */
    String serverState() throws Exception {
        // Asks the server, not the app, for the user's state, passing the same uid as the path
        // segment and as the userid parameter.
        URL url = new URL(server.getBaseUrl() + "/v1/social/getState/" + user.uid + "?userid=" + user.uid + "&type=user");
        try (InputStream in = url.openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one string.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * Each call makes a new button for the section link auth/flipboard/topic/<topic> and adds it
     * to the content view so that it is attached and laid out.
     */
    FollowButton followButton(String topic, String title) {
        FeedSectionLink link = new FeedSectionLink();
        link.remoteid = "auth/flipboard/topic/" + topic;
        link.title = title;
        link.feedType = "topic";
        FollowButton button = new FollowButton(activity);
        button.setSectionLink(link);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(button);
        shadowOf(Looper.getMainLooper()).idle();
        return button;
    }

    Section follow(String topic, String title) throws Exception {
        // Tapping the button's text view follows the section, and await returns the Section once
        // the user holds one with that remote id.
        followButton(topic, title).textView.performClick();
        return await(() -> user.getSectionByRemoteId("auth/flipboard/topic/" + topic));
    }

    /** Taps "unfollow" and answers the confirmation dialog. */
    void unfollow(FollowButton button, int answer) throws Exception {
        button.iconView.performClick();
        // Tapping the icon view must bring up a fragment tagged unfollow_confirmation; the
        // fragment and then its dialog are each awaited before the button is pressed.
        FLAlertDialogFragment confirm = await(() -> (FLAlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("unfollow_confirmation"));
        ((AlertDialog) await(confirm::getDialog)).getButton(answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void followsAndUnfollowsASectionAfterConfirming() throws Exception {
        follow("travel", "Travel");   // the app pushes no state with the cover alone left
        follow("science", "Science");
        await(() -> serverState().contains("auth/flipboard/topic/science"));
        // A new button for a topic that is already followed; the unfollow steps below need its
        // icon view to be visible.
        FollowButton button = followButton("science", "Science");
        await(() -> button.iconView.getVisibility() == View.VISIBLE);

        // Declining keeps the section, while confirming removes it locally and, after polling,
        // from the server state as well.
        unfollow(button, DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(user.getSectionByRemoteId("auth/flipboard/topic/science"));

        unfollow(button, DialogInterface.BUTTON_POSITIVE);
        assertNull(user.getSectionByRemoteId("auth/flipboard/topic/science"));
        await(() -> !serverState().contains("auth/flipboard/topic/science"));
    }

    /**
     * Collects the remote ids of the Section items in the grid adapter, in order; items of other
     * types are skipped.
     */
    static List<String> gridIds(TocGridFragment grid) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.gridView.adapter.getCount(); i++) {
            Object item = grid.gridView.adapter.getItem(i);
            if (item instanceof Section) {
                ids.add(((Section) item).tocSection.remoteid);
            }
        }
        return ids;
    }

    /** Long-presses the tile at {@code from} and drags it to the point (x, y) of the grid. */
    static void drag(TocGridFragment grid, int from, float x, float y) {
        // The long press is delivered by calling the listener directly, with both position and id
        // set to from, which is the tile's index among the grid's children.
        grid.gridView.getOnItemLongClickListener().onItemLongClick(grid.gridView, grid.gridView.getChildAt(from), from, from);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // A MOVE and then an UP at the same point, both stamped with the current uptime, drop the
        // tile there; the looper is idled afterwards so the drop is handled.
        for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
            grid.gridView.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void drag(TocGridFragment grid, int from, int to) {
        View toTile = grid.gridView.getChildAt(to);
        // Aims at the centre of the target tile: its left plus half its width, and its top plus
        // half its height.
        drag(grid, from, toTile.getLeft() + toTile.getWidth() / 2f, toTile.getTop() + toTile.getHeight() / 2f);
    }

    @Test
    public void theFollowingGridListsTheSectionsAndSavesADraggedOrder() throws Exception {
        TocGridFragment grid = new TocGridFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        follow("science", "Science");
        follow("travel", "Travel");
        // Polls until travel appears in the grid and returns that poll's list; science was
        // followed first and must be listed before travel.
        List<String> shown = await(() -> gridIds(grid).contains("auth/flipboard/topic/travel") ? gridIds(grid) : null);
        int science = shown.indexOf("auth/flipboard/topic/science"), travel = shown.indexOf("auth/flipboard/topic/travel");
        assertTrue(science >= 0 && science < travel);

        // Dragging travel onto science's tile must put travel ahead of science in user.sections
        // and in the server state, and must end the drag.
        drag(grid, travel, science);
        await(() -> user.sections.indexOf(user.getSectionByRemoteId("auth/flipboard/topic/travel"))
                < user.sections.indexOf(user.getSectionByRemoteId("auth/flipboard/topic/science")));
        await(() -> serverState().indexOf("auth/flipboard/topic/travel") < serverState().indexOf("auth/flipboard/topic/science"));
        assertFalse(grid.gridView.isDragging);

        // a tile dropped on the edit button is unfollowed
        int scienceNow = gridIds(grid).indexOf("auth/flipboard/topic/science");
        // The drop point is one pixel inside the edit button's left edge at its vertical middle,
        // and that drop unfollows only the dragged tile, so travel stays followed.
        drag(grid, scienceNow, grid.editButton.getLeft() + 1, (grid.editButton.getTop() + grid.editButton.getBottom()) / 2f);
        await(() -> user.getSectionByRemoteId("auth/flipboard/topic/science") == null);
        assertNotNull(user.getSectionByRemoteId("auth/flipboard/topic/travel"));
        await(() -> !gridIds(grid).contains("auth/flipboard/topic/science"));
    }
}
