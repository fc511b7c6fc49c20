/*
 * Runs a section's sidebar against a local StubServer. The first test opens the travel topic on
 * the tablet section activity and finds a PageboxList on one of its flippable pages. It clicks the
 * list's read-more, runs the SubsectionActivity that was started for a result, and checks the
 * listed titles. It then picks "Science" and hands the result back, so the section activity opens
 * the science section. The second test follows travel in the background and starts the sidebar
 * directly. The @Before method points the app at the server, and @After waits for saves and resets
 * the shared singletons.
 */
package flipboard.activities;

import static flipboard.activities.LoginTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.gui.item.PageboxList;
import flipboard.model.ContentDrawerListItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.stubserver.StubServer;
import flipboard.util.AppStateHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** A section's sidebar: its pagebox list's "more" opens the whole list (SubsectionActivity), whose pick opens that section. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")   // a pagebox list takes a page area at least 500dp high
public class SubsectionTest {
    /**
     * Section id used by both tests: opened in the first, followed in the second.
     */
    static final String TRAVEL = "auth/flipboard/topic/travel";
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
        // commit is synchronous, so every activity built afterwards sends its requests to the stub
        // server.
        fm.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
    }

    @After
    public void forgetManager() throws Exception {
        LoginTest.awaitDeferredSaves();
        FlipboardManager.instance = null;
        // AppStateHelper's singleton is not replaced between tests, so its activityCount is set
        // back to 0 for the next test.
        AppStateHelper.getInstance().activityCount = 0;
    }

    /**
     * Depth-first search for the first PageboxList, in child order. Returns null when the view
     * tree has none.
     */
    static PageboxList pagebox(View view) {
        if (view instanceof PageboxList) {
            return (PageboxList) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PageboxList found = pagebox(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The titles that the sidebar list shows, once it has them. */
    static List<String> listed(SubsectionActivity list) throws Exception {
        // The sidebar's adapter fills asynchronously, so the titles are read only after it has at
        // least one item. They are returned in adapter order.
        await(() -> list.listAdapter.getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (ContentDrawerListItem item : list.listAdapter.items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void aPageboxListsMoreOpensTheWholeSidebarWhosePickOpensThatSection() throws Exception {
        Intent intent = Section.getIntent(RuntimeEnvironment.getApplication(), TRAVEL, null);
        SectionTabletActivity activity = Robolectric.buildActivity(SectionTabletActivity.class, intent).setup().get();
        // Looks through each flippable page's child for a PageboxList. It returns null while the
        // pages are not laid out yet, which makes await keep polling.
        PageboxList box = await(() -> {
            for (FlippingContainer page : activity.sectionFragment.tabletViews.getFlippableViews()) {
                PageboxList found = pagebox(page.getChild());
                if (found != null) {
                    return found;
                }
            }
            return null;
        });
        View more = box.findViewById(R.id.read_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // Robolectric records the start but does not run the started activity, so the test builds
        // it below from the captured intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SubsectionActivity.class.getName(), started.intent.getComponent().getClassName());

        SubsectionActivity list = Robolectric.buildActivity(SubsectionActivity.class, started.intent).setup().get();
        // The expected list puts "Food" at index 1, "Science" at index 2 and "Technology" at index
        // 3. The click below relies on these positions.
        assertEquals(Arrays.asList("More to explore", "Food", "Science", "Technology"), listed(list));
        ListView rows = list.findViewById(R.id.contentdrawer_listview);
        // Clicks position 2, which is "Science" in the list above, passing its row view and 2 as
        // the id.
        rows.performItemClick(rows.getChildAt(2), 2, 2);   // Science
        assertTrue(list.isFinishing());
        // Delivers the sidebar's result code and intent to the section activity, as the system
        // would after the sidebar finishes.
        shadowOf(activity).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The new activity's "sid" extra holds the picked section's id.
        assertEquals("auth/flipboard/topic/science", opened.getStringExtra("sid"));
    }

    /** Started for a followed section whose feed wasn't read yet, the list reads it first. */
    @Test
    public void startedBeforeTheSectionWasReadItReadsItsSidebar() throws Exception {
        // The section is added through the manager's background runner, and the await that follows
        // waits until the user lists it.
        fm.runInBackground("follow", () -> fm.user.addSection(new Section(TRAVEL, "Travel", "flipboard", null, false), false, false, null));
        await(() -> fm.user.getSectionByRemoteId(TRAVEL));
        // The intent carries only the service name and the section id, with no feed already read
        // for the section.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubsectionActivity.class)
                .putExtra(SubsectionActivity.EXTRA_SERVICE_NAME, "flipboard").putExtra(SubsectionActivity.EXTRA_SECTION_ID, TRAVEL);
        SubsectionActivity list = Robolectric.buildActivity(SubsectionActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("More to explore", "Food", "Science", "Technology"), listed(list));
    }
}
