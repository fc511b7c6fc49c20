/*
 * Inflates the spinner_layout resource under a plain android.app.Application, so the app's own
 * start-up does not run. It checks that the root is a TextView with the id android.R.id.text1.
 */
package flipboard.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {
    @Test
    public void inflatesTheSpinnerRowLayout() {
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.spinner_layout, null);
        assertTrue(row instanceof TextView);
        assertEquals(android.R.id.text1, row.getId());
    }
}
