/*
 * Opens the debug activities under Robolectric and checks each one shows its content: the layout
 * template list and a tapped template's JSON, a toolbar test screen, the request log, and the JSON
 * explorer. Only the JSON explorer test needs a server. It starts its own StubServer and stops it
 * in a finally block. After each test the class waits for the network and background executors and
 * for deferred saves, then clears the FlipboardManager instance.
 */
package flipboard.activities;

import static flipboard.activities.LoginTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.debug.NetworkRequestListFragment;
import flipboard.io.NetworkManager;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.stubserver.StubServer;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The debug screens open and show what they are for. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

	/**
	 * Background work ends first, so no task reaches the manager after the instance is cleared.
	 */
	@After
	public void tearDown() throws Exception {
		for (ThreadPoolExecutor e : new ThreadPoolExecutor[]{Flap.networkExecutor, FlipboardManager.backgroundExecutor}) {
			await(() -> e.getActiveCount() == 0 && e.getQueue().isEmpty());
		}
		LoginTest.awaitDeferredSaves();
		FlipboardManager.instance = null;
	}

	@Test
	public void layoutTemplatesToolbarsAndRequestLogOpen() {
		DebugLayoutActivity layouts = Robolectric.buildActivity(DebugLayoutActivity.class).setup().get();
		ListView templates = (ListView) layouts.findViewById(R.id.share_to_list);
		// The list shows one row for each section page template the application holds.
		assertEquals(FlipboardApplication.instance.sectionPageTemplates.size(), templates.getAdapter().getCount());
		// This guards the equality above from passing as 0 == 0.
		assertTrue(templates.getAdapter().getCount() > 0);

		TestActivity toolbars = Robolectric.buildActivity(TestActivity.class).setup().get();
		LinearLayout root = (LinearLayout) toolbars.findViewById(R.id.root);
		// the two toolbars built at run time are as high as the spinner toolbar, not 0
		int height = toolbars.findViewById(R.id.spinner_toolbar).getLayoutParams().height;
		assertTrue(height > 0);
		// The last child of the root is one of the toolbars built at run time, and it must match
		// the spinner toolbar's height.
		assertEquals(height, root.getChildAt(root.getChildCount() - 1).getLayoutParams().height);

		// the app keeps its request log in internal builds only, where it makes these lists
		NetworkManager.sharedInstance.apiRequestLog = new ArrayList<>();
		NetworkManager.sharedInstance.otherRequestLog = new ArrayList<>();
		// The title and the number select the fragment the generic activity hosts; it must be
		// NetworkRequestListFragment.
		Intent log = GenericFragmentActivity.createFragmentIntent(layouts, "Request Log", 3);
		GenericFragmentActivity logActivity = Robolectric.buildActivity(GenericFragmentActivity.class, log).setup().get();
		assertTrue(logActivity.getSupportFragmentManager().getFragments().get(0) instanceof NetworkRequestListFragment);
	}

	@Test
	public void aTappedLayoutTemplateShowsItsJson() {
		// visible() attaches the window, so isShown can be true for the JSON view.
		ActivityController<DebugLayoutActivity> controller = Robolectric.buildActivity(DebugLayoutActivity.class).setup().visible();
		DebugLayoutActivity layouts = controller.get();
		ListView templates = (ListView) layouts.findViewById(R.id.share_to_list);
		// Row 1 is the second template; its name is looked up below to match the JSON.
		shadowOf(templates).performItemClick(1);
		// Lets the fragment transaction the click posted run before the fragments are read.
		shadowOf(Looper.getMainLooper()).idle();
		View json = layouts.getSupportFragmentManager().getFragments().get(0).getView();
		assertTrue(json.isShown());
		String name = FlipboardApplication.instance.sectionPageTemplates.get(1).name;
		// The JSON is checked for "name" : "<template name>", with a space on each side of the
		// colon.
		assertTrue(((FLStaticTextView) json).getText().toString().contains("\"name\" : \"" + name + "\""));

		// the system re-creates the activity, as on rotation, and the JSON is shown again
		View again = controller.recreate().get().getSupportFragmentManager().getFragments().get(0).getView();
		assertTrue(again.isShown());
		assertTrue(((FLStaticTextView) again).getText().toString().contains("\"name\" : \"" + name + "\""));
	}

	@Test
	public void jsonExplorerShowsSectionsTheirItemsAndAnItem() throws Exception {
		// The server is local to this test, so the finally block below always stops it.
		StubServer server = new StubServer(0).start();
		try {
			FlipboardManager.instance.preferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
			Intent all = new Intent().putExtra("displayType", JsonExplorerActivity$DisplayType.ALL_SECTIONS);
			JsonExplorerActivity explorer = Robolectric.buildActivity(JsonExplorerActivity.class, all).setup().get();
			// The explorer shows one row for each of the user's sections.
			assertEquals(FlipboardManager.instance.user.sections.size(), explorer.listView.getAdapter().getCount());
			// Row 0 opens the first section; the row's view is not needed, so null is passed.
			explorer.listView.performItemClick(null, 0, 0);
			Intent sectionIntent = shadowOf(explorer).getNextStartedActivity();
			Section cover = FlipboardManager.instance.user.sections.get(0);
			// The started intent names the section by its TOC section's remote id.
			assertEquals(cover.tocSection.remoteid, sectionIntent.getStringExtra("sectionId"));

			JsonExplorerActivity section = Robolectric.buildActivity(JsonExplorerActivity.class, sectionIntent).setup().get();
			// The section's items come from the server, so the adapter may be null or empty at
			// first.
			await(() -> section.listView.getAdapter() != null && section.listView.getAdapter().getCount() > 0);
			section.listView.performItemClick(null, 1, 0);   // the first item, under the "Section JSON" button
			Intent itemIntent = shadowOf(section).getNextStartedActivity();
			JsonExplorerActivity item = Robolectric.buildActivity(JsonExplorerActivity.class, itemIntent).setup().get();
			// Returning null while the text is empty keeps await polling until the item's JSON
			// arrives.
			String json = await(() -> item.json.getText().length() > 0 ? item.json.getText().toString() : null);
			// The JSON shown must belong to the tapped item, whose id the intent carries.
			assertTrue(json, json.contains(itemIntent.getStringExtra("feedItemId")));
		} finally {
			server.stop();
		}
	}
}
