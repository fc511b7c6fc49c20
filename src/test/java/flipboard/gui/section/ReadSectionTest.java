package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import flipboard.activities.LoginTest;
import flipboard.activities.SectionTabletActivity;
import flipboard.gui.FLTextIntf;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.stubserver.StubServer;
import flipboard.stubserver.Store;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Reading a section served by the local server: open it, see its titles, flip forward and back, refresh, load more. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadSectionTest {
    static final String FOOD = "auth/flipboard/topic/food";
    static final String FOOD_1 = "Bread with four ingredients and a lot of time";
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
        loadNativeTables();
        FlipboardManager.instance.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
    }

    /**
     * Robolectric's native runtime sets up its JNI class table on first use; doing it here, on the main thread, keeps the
     * app's download threads, which decode images natively, from racing each other there (which can abort the JVM).
     */
    public static void loadNativeTables() {
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
    }

    @After
    public void forgetManager() throws Exception {
        LoginTest.awaitDeferredSaves();
        FlipboardManager.instance = null;
    }

    /** Lets time pass on the main looper (the flip steps there without GL) until the condition holds. */
    static <T> T await(Callable<T> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }

    /** Waits without running the main looper: what the app's threads hand to the main thread stays queued there, in order. */
    static void awaitLooperStopped(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        if (view instanceof FLTextIntf || view instanceof TextView) {
            out.add(String.valueOf(view instanceof FLTextIntf ? ((FLTextIntf) view).getText() : ((TextView) view).getText()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The visible, laid-out texts of the page the flipping view shows now. */
    static List<String> pageTexts(SectionFragment fragment) {
        List<String> out = new ArrayList<>();
        texts(fragment.tabletViews.getCurrentView(), out);
        return out;
    }

    public static View withText(View view, String text) {
        if (view instanceof FLTextIntf && text.equals(String.valueOf(((FLTextIntf) view).getText()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The screen drawn, and its pixels where this view is. */
    static int[] drawn(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getRootView().getWidth(), view.getRootView().getHeight(), Bitmap.Config.ARGB_8888);
        view.getRootView().draw(new Canvas(shot));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int[] pixels = new int[view.getWidth() * view.getHeight()];
        shot.getPixels(pixels, 0, view.getWidth(), at[0], at[1], view.getWidth(), view.getHeight());
        return pixels;
    }

    /** How far apart in brightness (0-255) a text's pixels on the screen are from what is drawn behind it: one that reads stands apart. */
    public static int contrast(View text) {
        int[] with = drawn(text);
        text.setVisibility(View.INVISIBLE);
        int[] without = drawn(text);
        text.setVisibility(View.VISIBLE);
        int most = 0;
        for (int i = 0; i < with.length; i++) {
            int a = with[i], b = without[i];
            most = Math.max(most, Math.abs(Color.red(a) + Color.green(a) + Color.blue(a) - Color.red(b) - Color.green(b) - Color.blue(b)) / 3);
        }
        return most;
    }

    /** Opens the section as the app does (Section.getIntent) and waits for its first title on the first page. */
    static SectionFragment open(String sectionId, String firstTitle) throws Exception {
        Intent intent = Section.getIntent(RuntimeEnvironment.getApplication(), sectionId, null);
        SectionFragment fragment = Robolectric.buildActivity(SectionTabletActivity.class, intent).setup().get().sectionFragment;
        await(() -> pageTexts(fragment).contains(firstTitle));
        return fragment;
    }

    /** A finger drag across the flipping view from one corner to the other (works for either flip axis). */
    static void drag(View view, boolean forward) {
        float w = view.getWidth(), h = view.getHeight();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 40; i++) {
            float f = forward ? 0.95f - i * 0.0225f : 0.05f + i * 0.0225f;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 40 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 16, action, w * f, h * f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void opensASectionAndFlipsToTheNextPageAndBack() throws Exception {
        SectionFragment fragment = open(FOOD, FOOD_1);
        assertTrue(contrast(withText(fragment.tabletViews.getCurrentView(), FOOD_1)) > 100);
        FlipTransitionViews views = fragment.tabletViews;
        views.flipNext();
        await(() -> views.getRunningFlips() == 0 && views.getCurrentViewIndex() == 1);
        assertTrue(pageTexts(fragment).contains("A soup for every week of winter"));
        assertFalse(pageTexts(fragment).contains(FOOD_1));
        views.flipPrevious();
        await(() -> views.getRunningFlips() == 0 && views.getCurrentViewIndex() == 0);
        assertTrue(pageTexts(fragment).contains(FOOD_1));
    }

    @Test
    public void flippingPastTheFirstPageRefreshesFromTheServer() throws Exception {
        SectionFragment fragment = open(FOOD, FOOD_1);
        AtomicInteger updates = new AtomicInteger();
        fragment.section.addObserver((section, message, arg) -> {
            if (message == Section$Message.END_UPDATE) {
                updates.incrementAndGet();
            }
        });
        drag(fragment.tabletViews, false);
        await(() -> updates.get() > 0);
        await(() -> fragment.tabletViews.getCurrentViewIndex() == 0 && pageTexts(fragment).contains(FOOD_1));
    }

    /** The home tab's cover stories come ten at a time: reading to the end and flipping past it brings the next ten as pages. */
    @Test
    public void flippingPastTheLastPageLoadsMore() throws Exception {
        SectionFragment fragment = open(Store.COVER, "A pocket computer that runs for a week on one charge");
        FlipTransitionViews views = fragment.tabletViews;
        int firstPages = views.getNumberOfPages();
        while (views.getCurrentViewIndex() < views.getNumberOfPages() - 1) {
            int next = views.getCurrentViewIndex() + 1;
            views.flipNext();
            await(() -> views.getRunningFlips() == 0 && views.getCurrentViewIndex() == next);
        }
        drag(views, true);
        await(() -> fragment.section.items.size() == 20 && views.getNumberOfPages() > firstPages);
    }

    /** A refresh whose answer comes while the pages for the next items are being built still starts the pages over from its first item. */
    @Test
    public void aRefreshThatComesWhileMorePagesAreBuiltShowsTheRefreshedPages() throws Exception {
        String first = "A pocket computer that runs for a week on one charge";
        SectionFragment fragment = open(Store.COVER, first);
        AtomicInteger updates = new AtomicInteger();
        fragment.section.addObserver((section, message, arg) -> updates.addAndGet(message == Section$Message.END_UPDATE ? 1 : 0));
        fragment.scrubber.endLabel.performClick();   // to the last page: the next ten are asked for
        awaitLooperStopped(() -> updates.get() == 1);   // their answer waits on the main looper
        fragment.refreshSection();
        awaitLooperStopped(() -> updates.get() == 2);   // the refresh's waits behind it, so it is taken while the pages for the first are built
        await(() -> fragment.tabletViews.getCurrentViewIndex() == 0 && pageTexts(fragment).contains(first));
        assertEquals(fragment.groups.size(), fragment.tabletViews.getNumberOfPages());
    }

    /** Removing the page shown, when it is the second-to-last, shows the last page in its place. */
    @Test
    public void removingTheShownSecondToLastPageShowsTheLast() throws Exception {
        SectionFragment fragment = open(FOOD, FOOD_1);
        FlipTransitionViews views = fragment.tabletViews;
        await(() -> views.getNumberOfPages() == 4);
        views.flipNext();
        await(() -> views.getRunningFlips() == 0 && views.getCurrentViewIndex() == 1);
        views.flipNext();
        await(() -> views.getRunningFlips() == 0 && views.getCurrentViewIndex() == 2);
        FlippingContainer last = views.getFlippableViews().get(3);
        views.removePageAt(2);
        assertEquals(2, views.getCurrentViewIndex());
        assertSame(last, views.getCurrentView());
    }

    /** Dragging the scrubber's thumb to its end jumps to the last page; tapping its start label goes back to the first. */
    @Test
    public void theScrubberJumpsToThePageUnderItsThumb() throws Exception {
        SectionFragment fragment = open(FOOD, FOOD_1);
        FlipTransitionViews views = fragment.tabletViews;
        await(() -> views.getNumberOfPages() == 4);
        SeekBar bar = fragment.scrubber.seekBar;
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 16, actions[i], bar.getWidth() * i / 2f, y, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        assertEquals(3, views.getCurrentViewIndex());
        fragment.scrubber.startLabel.performClick();
        await(() -> views.getCurrentViewIndex() == 0 && fragment.scrubber.position == 0);
        assertTrue(pageTexts(fragment).contains(FOOD_1));
    }

    /** Pinching the pages together (on a build with the debug flag on) shows them as a grid; tapping the next cell opens that page. */
    @Test
    public void pinchingShowsThePageGridAndATapOpensAPage() throws Exception {
        FlipboardManager.instance.useTrackedTasks = true;
        SectionFragment fragment = open(FOOD, FOOD_1);
        FlipTransitionViews views = fragment.tabletViews;
        float w = views.getWidth(), h = views.getHeight();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 12; i++) {
            float f = 0.05f + Math.min(i, 11) * 0.025f;
            coords[0].x = w * f;
            coords[0].y = h * f;
            coords[1].x = w * (1 - f);
            coords[1].y = h * (1 - f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT
                    : i == 12 ? MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 16, action, i == 0 ? 1 : 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            views.dispatchTouchEvent(event);
            event.recycle();
        }
        MotionEvent up = MotionEvent.obtain(t, t + 13 * 16, MotionEvent.ACTION_UP, coords[0].x, coords[0].y, 0);
        views.dispatchTouchEvent(up);
        up.recycle();
        FlippingContainer current = views.getCurrentView();
        await(() -> Math.abs(current.getScaleX() - 0.31666666f) < 0.001f);
        MotionEvent tap = MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_DOWN, w * 5 / 6, h / 2, 0);
        views.dispatchTouchEvent(tap);
        tap.recycle();
        assertEquals(1, views.getCurrentViewIndex());
        await(() -> views.getCurrentView().getScaleX() == 1f && pageTexts(fragment).contains("A soup for every week of winter"));
    }
}
