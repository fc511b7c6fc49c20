/*
 * Starts TestActivity, whose root holds toolbars declared in its layout followed by two more added
 * last, and checks each toolbar's title, spinner, loading indicator, divider colour, follow button
 * and menu. The count helper counts only direct children of a given type. The second test uses it
 * to check that initViews rebuilds a toolbar's children instead of adding to them, and that flags
 * decides which children are made. tearDown waits for deferred saves before clearing
 * FlipboardManager.instance.
 */
package flipboard.gui.actionbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import flipboard.activities.LoginTest;
import flipboard.activities.TestActivity;
import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.service.FlipboardManager;

/**
 * The toolbar demo screen: toolbars from the layout and from FLToolbar$Builder, with their title,
 * spinner, loading indicator, follow button, divider and menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {
	TestActivity activity;
	ViewGroup root;

	@Before
	public void setUp() {
		FlipboardManager.instance.clearFirstLaunch();
		activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		root = (ViewGroup) activity.findViewById(R.id.root);
	}

	/** Each test starts the app anew. */
	@After
	public void tearDown() throws Exception {
		LoginTest.awaitDeferredSaves();
		FlipboardManager.instance = null;
	}

	/**
	 * Counts only the direct children of parent that are instances of type, subclasses included;
	 * nested views are not searched.
	 */
	private static int count(ViewGroup parent, Class<?> type) {
		int n = 0;
		for (int i = 0; i < parent.getChildCount(); i++) {
			n += type.isInstance(parent.getChildAt(i)) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void demoToolbarsShowTheirPartsAndReportMenuPresses() {
		FLToolbar toolbar = (FLToolbar) activity.findViewById(R.id.toolbar);
		assertEquals("Hello!", toolbar.getTitle().toString());
		assertEquals(View.VISIBLE, toolbar.getTitleView().getVisibility());
		// Runs the menu item's action as a press would; the screen answers with a toast naming the
		// item.
		toolbar.getMenu().performIdentifierAction(R.id.menu_dynamic_menu_item, 0);
		assertEquals("Clicked Dynamic item", ShadowToast.getTextOfLatestToast());

		FLToolbar spinnerToolbar = (FLToolbar) activity.findViewById(R.id.spinner_toolbar);
		assertEquals(3, spinnerToolbar.getSpinner().getAdapter().getCount());
		assertEquals(View.VISIBLE, spinnerToolbar.getLoadingIndicator().getVisibility());
		assertEquals(Color.BLACK, spinnerToolbar.getDividerColor());

		// The last two children of root are the toolbars made in code: the second-to-last is
		// titled Dynamic! and the last is the inverted one.
		FLToolbar built = (FLToolbar) root.getChildAt(root.getChildCount() - 2);
		assertEquals("Dynamic!", built.getTitle().toString());
		assertNotNull(built.getFollowButton());
		FLToolbar inverted = (FLToolbar) root.getChildAt(root.getChildCount() - 1);
		assertEquals(3, inverted.getSpinner().getAdapter().getCount());
		assertEquals(1, count(inverted, FollowButton.class));
		// an opaque colour is a negative int: it must be kept, not swapped for the default
		assertEquals(Color.WHITE, inverted.getDividerColor());
		// Both the reported colour and the paint that draws the divider must be white.
		assertEquals(Color.WHITE, inverted.dividerPaint.getColor());
	}

	@Test
	public void initViewsAgainReplacesTheChildrenInsteadOfAddingMore() {
		FLToolbar toolbar = (FLToolbar) activity.findViewById(R.id.spinner_toolbar);
		// A second initViews call with unchanged flags must still leave exactly one busy view and
		// one spinner.
		toolbar.initViews(activity);
		assertEquals(1, count(toolbar, FLBusyView.class));
		assertEquals(1, count(toolbar, android.widget.Spinner.class));
		// With flag 0x1 set, the rebuilt toolbar has no busy view and no spinner and has exactly
		// one FLTextView.
		toolbar.flags = 0x1;
		toolbar.initViews(activity);
		assertEquals(0, count(toolbar, FLBusyView.class));
		assertEquals(0, count(toolbar, android.widget.Spinner.class));
		assertEquals(1, count(toolbar, FLTextView.class));
	}
}
