/*
 * Opens the news section and reads the "nytimes" per-session article limit, which is asserted to
 * be 2. It then starts DetailActivity over five news items, beginning at the first. The test flips
 * forward through the detail pages, recording the class of each newly shown page, until a
 * RoadBlock is current or ten flips have been made. It then checks that an Interstitial appeared,
 * that the last page was the road block, and that the read count equals the limit. Finally it
 * clicks the road block's first FLCameleonImageView and expects only the detail activity to
 * finish. Each test points the server URL at the class-wide stub server and clears the manager
 * singleton afterwards.
 */
package flipboard.gui.section;

import static flipboard.gui.section.ReadSectionTest.await;
import static flipboard.gui.section.ReadSectionTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.DetailActivity;
import flipboard.gui.FLCameleonImageView;
import flipboard.gui.Interstitial;
import flipboard.gui.RoadBlock;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.service.FlipboardManager;
import flipboard.stubserver.StubServer;
import flipboard.util.MeteringHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A partner's metered articles count toward the limit that services.json sets; an interstitial comes between them, the road block at the limit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartnerMeteringTest {
    /**
     * One section id serves two uses: it opens the section and it is the "sid" extra handed to
     * DetailActivity.
     */
    static final String NEWS = "auth/flipboard/topic/news";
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
        ReadSectionTest.loadNativeTables();
        FlipboardManager.instance.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
    }

    @After
    public void forgetManager() {
        FlipboardManager.instance = null;
    }

    /**
     * Searches depth-first in pre-order: the view itself if it matches the type, else the first
     * match found among its children in child order, else null. The instanceof test sits in the
     * loop condition, so a plain View is never cast. Example: for a group with children [TextView,
     * FrameLayout holding an FLCameleonImageView], the TextView branch yields null and the image
     * view is returned from the second child.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void readingPastTheLimitShowsTheInterstitialThenTheRoadBlock() throws Exception {
        SectionFragment fragment = open(NEWS, "A city council votes to open its budget to the public");
        Activity sectionActivity = fragment.getActivity();
        // The assertion pins the limit at 2, so five items are more than enough to reach it.
        int limit = FlipboardManager.instance.getConfigService("nytimes").meteringMaxArticleCountPerSession;
        assertEquals(2, limit);

        Intent intent = new Intent(sectionActivity, DetailActivity.class).putExtra("sid", NEWS)
                .putExtra("extra_item_ids", new String[] {"news-1", "news-2", "news-3", "news-4", "news-5"})
                .putExtra("extra_current_item", "news-1");
        // Under Robolectric this only records the intent on the section activity's shadow. The
        // next statement takes that intent and builds the activity from it.
        sectionActivity.startActivity(intent);
        // getNextStartedActivity pops the recorded intent, and setup() drives the new activity
        // through create, start and resume.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(sectionActivity).getNextStartedActivity()).setup().get();
        FlipTransitionViews views = find(detail.getWindow().getDecorView(), FlipTransitionViews.class);
        // The flip loop needs a second page to flip to.
        await(() -> views.getNumberOfPages() > 1);

        List<Class<?>> seen = new ArrayList<>();
        // The cap of ten flips ends the loop if no road block ever shows. The assertions that
        // follow then fail, with the list of seen pages as the message.
        while (!(views.getCurrentView().getChild() instanceof RoadBlock) && seen.size() < 10) {
            View shown = views.getCurrentView().getChild();
            views.flipNext();
            // The wait compares the shown child with the one captured before the flip, so any
            // change of page counts, not just a change of index.
            await(() -> views.getRunningFlips() == 0 && views.getCurrentView().getChild() != shown);
            seen.add(views.getCurrentView().getChild().getClass());
        }
        assertTrue(seen.toString(), seen.contains(Interstitial.class));
        // This tells apart the two ways the loop can end: a road block or the ten-flip cap.
        assertEquals(RoadBlock.class, seen.get(seen.size() - 1));
        // The partner's read count must equal the limit, not the number of pages flipped.
        assertEquals(limit, MeteringHelper.getItemsReadThisPeriod(detail, "nytimes"));

        // the road block's close button leaves the article and returns to the section
        RoadBlock roadBlock = (RoadBlock) views.getCurrentView().getChild();
        // find returns the first FLCameleonImageView in the road block's tree, and the test clicks
        // it as the close button.
        find(roadBlock, FLCameleonImageView.class).performClick();
        assertTrue(detail.isFinishing());
        assertFalse(sectionActivity.isFinishing());
    }
}
