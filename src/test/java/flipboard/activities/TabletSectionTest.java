package flipboard.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import flipboard.gui.section.AttributionTablet;
import flipboard.service.FlipboardManager;
import flipboard.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A section on a tablet: its page lays out the items' attribution rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge")
public class TabletSectionTest {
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
        AttributionTablet attribution = DetailItemTest.await(() -> find(activity.getWindow().getDecorView()));
        assertFalse(activity.isFinishing());
        assertTrue(attribution.getHeight() > 0);
    }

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
