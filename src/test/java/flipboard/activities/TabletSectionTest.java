/*
 * Runs a section on an xlarge tablet configuration against a new StubServer for each test. The
 * section is opened through DetailItemTest.openSection. Each test then waits for an
 * AttributionTablet that is shown and has a height, so layout has happened. The second test first
 * adds an item dated one hour before today's local midnight. It then checks that the item's
 * attribution reads the time_day_ago string. stop shuts the server down and clears the manager
 * after each test.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.section.AttributionTablet;
import flipboard.service.FlipboardManager;
import flipboard.stubserver.StubServer;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A section on a tablet: its page lays out the items' attribution rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge")
public class TabletSectionTest {
    /**
     * Set by each test and stopped in stop, so every test must start it before anything can fail.
     */
    StubServer server;

    @After
    public void stop() {
        server.stop();
        FlipboardManager.instance = null;
    }

    @Test
    public void aSectionOpensAndLaysOutItsAttributions() throws Exception {
        server = new StubServer(0).start();
        FlipboardManager.instance.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
        SectionTabletActivity activity = DetailItemTest.openSection();
        // await polls until find returns a laid-out attribution, so the height check below only
        // runs after layout.
        AttributionTablet attribution = DetailItemTest.await(() -> find(activity.getWindow().getDecorView()));
        assertFalse(activity.isFinishing());
        assertTrue(attribution.getHeight() > 0);
    }

    /** An item from late yesterday says "yesterday" in its attribution row, not "today". */
    @Test
    public void anItemFromLateYesterdaySaysYesterdayInItsAttribution() throws Exception {
        server = new StubServer(0).start();
        FlipboardManager.instance.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Local midnight today minus 3,600,000 ms is 23:00 yesterday, and dividing by 1000 gives
        // seconds, the unit the item JSON uses here. Because now is never before today's midnight,
        // the item is always more than an hour old.
        long lateYesterday = (midnight.getTimeInMillis() - 60 * 60 * 1000) / 1000;   // on the day before, and over an hour ago
        // Added to the FOOD section's items in the server's store before the section is opened.
        server.getStore().addItem(DetailItemTest.FOOD, "{\"id\":\"food-late\",\"type\":\"post\",\"service\":\"flipboard\",\"title\":\"A late supper of soup\","
                + "\"text\":\"Soup keeps.\",\"authorDisplayName\":\"Lena Park\",\"sourceURL\":\"$BASE/article/food-late\",\"dateCreated\":" + lateYesterday + "}");
        SectionTabletActivity activity = DetailItemTest.openSection();
        AttributionTablet attribution = DetailItemTest.await(() -> find(activity.getWindow().getDecorView()));
        // find returns the first laid-out attribution in tree order, and this checks that it
        // belongs to the added item.
        assertEquals("food-late", attribution.getItem().id);
        assertEquals(activity.getString(R.string.time_day_ago), String.valueOf(((TextView) attribution.findViewById(R.id.source_text)).getText()));
    }

    /**
     * Depth-first search that accepts only an AttributionTablet that is shown and has a nonzero
     * height, so views that are not yet laid out are skipped. Returns null when none qualifies.
     */
    static AttributionTablet find(View view) {
        if (view instanceof AttributionTablet && view.isShown() && view.getHeight() > 0) {
            return (AttributionTablet) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AttributionTablet found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
