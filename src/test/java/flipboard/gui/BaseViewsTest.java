/*
 * Inflates several of the app's layouts inside a SettingsDensityActivity and checks the custom
 * views they contain: text views, image view, search bar, toolbar, sliding tabs, a fit list and
 * the toast. setUp clears the first-launch state and starts the activity with a cover-stories
 * section id. Each layout goes into the activity's content frame through inflate, which idles the
 * main looper so the views are measured and laid out before sizes are read. Text sizes are
 * compared against TypedValue.applyDimension for the current display metrics, including an xhdpi
 * run in which one dp is two pixels. tearDown waits for deferred saves before clearing
 * FlipboardManager.instance.
 */
package flipboard.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.LoginTest;
import flipboard.activities.SettingsDensityActivity;
import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.tabs.SlidingTabLayout;
import flipboard.gui.toc.TocSubTabsFragment;
import flipboard.service.FlipboardManager;

/**
 * The shared views as the app's own layouts inflate them (each text view, the image view, the toolbar),
 * the text size units they share, and the app's toast.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseViewsTest {
	Activity activity;

	@Before
	public void setUp() {
		FlipboardManager.instance.clearFirstLaunch();
		// The sid extra names the section the density screen is opened for.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsDensityActivity.class).putExtra("sid", "auth/flipboard/coverstories");
		activity = Robolectric.buildActivity(SettingsDensityActivity.class, intent).setup().get();
	}

	/** Each test starts the app anew. */
	@After
	public void tearDown() throws Exception {
		LoginTest.awaitDeferredSaves();
		FlipboardManager.instance = null;
	}

	/** Inflates one of the app's layouts into the screen and lays it out. */
	private View inflate(int layout) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Passing content as the parent with false means the root's layout params are built for
		// content but the view is not attached, so it is added by hand on the next line.
		View view = LayoutInflater.from(activity).inflate(layout, content, false);
		content.addView(view);
		// Runs the pending layout pass so the widths and heights asserted below are already set.
		ShadowLooper.idleMainLooper();
		return view;
	}

	@Test
	public void layoutsShowTheirTextViewsImagesAndToolbar() {
		FLToolbar toolbar = (FLToolbar) activity.findViewById(R.id.toolbar);
		assertEquals(activity.getString(R.string.settings_title), toolbar.getTitle().toString());

		View player = inflate(R.layout.activity_audio_player);
		FLStaticTextView title = (FLStaticTextView) player.findViewById(R.id.audio_title);
		FLLabelTextView author = (FLLabelTextView) player.findViewById(R.id.author_display);
		FLImageView artwork = (FLImageView) player.findViewById(R.id.audio_artwork);
		title.setText("Morning news");
		author.setText("Ann Author");
		// An 8x8 bitmap is enough to make hasBitmap true; its pixels are never checked.
		artwork.setBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		ShadowLooper.idleMainLooper();
		assertEquals("Morning news", title.getText().toString());
		assertEquals("Ann Author", author.getText().toString());
		assertTrue(title.getHeight() > 0 && author.getWidth() > 0 && artwork.getWidth() > 0);
		assertTrue(artwork.bitmapView.hasBitmap());
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Compared in pixels: 18sp is converted with the current metrics and truncated to int,
		// with a tolerance of 1px.
		assertEquals((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, metrics), title.getTextSize(), 1f);
		assertEquals((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, metrics), author.getTextSize(), 1f);

		View picker = inflate(R.layout.category_picker);
		FLTextView done = (FLTextView) picker.findViewById(R.id.category_picker_done_button);
		assertEquals(activity.getString(R.string.done), done.getText().toString());
		FLSearchBar search = (FLSearchBar) picker.findViewById(R.id.category_picker_search);
		// The hint is compared with literal English text, so this check depends on the default
		// locale's strings.
		assertEquals("Search", search.getHint().toString());

		View create = inflate(R.layout.create_magazine);
		FLTextView header = (FLTextView) create.findViewById(R.id.create_magazine_header);
		assertEquals(activity.getString(R.string.create_new_magazine), header.getText().toString());
		FLMaterialEditText name = (FLMaterialEditText) create.findViewById(R.id.magazine_title_input);
		assertEquals("Title", name.getHint().toString());
		name.setText("My mag");
		assertEquals("My mag", name.getText().toString());

		View drawer = inflate(R.layout.content_drawer_phone_activity);
		FLEditText edit = (FLEditText) drawer.findViewById(R.id.drawer_search_edit_text);
		assertEquals("Search", edit.getHint().toString());
	}

	@Test
	public void contentGuideTabsShowTheirTitlesAndSwitchPagesWhenPressed() {
		FlipboardActivity screen = (FlipboardActivity) activity;
		// commitNow adds the fragment synchronously, and idling the looper then lets its views lay
		// out.
		screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TocSubTabsFragment()).commitNow();
		ShadowLooper.idleMainLooper();
		SlidingTabLayout tabs = (SlidingTabLayout) activity.findViewById(R.id.sliding_tab_layout);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Tab index 1 is the second tab, and its text must equal the pager adapter's title for
		// page 1.
		FLMultiColorTextView second = (FLMultiColorTextView) tabs.getTabView(1);
		assertEquals(pager.getAdapter().getPageTitle(1).toString(), second.getText().toString());
		assertTrue(second.isShown());
		// Pressing the tab must switch the pager to that tab's page, so the current item becomes
		// 1.
		second.performClick();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void textSizesAreReadInTheUnitTheyAreGivenIn() {
		// At xhdpi the density is 2, so 10dp is 20px as asserted; 10sp also depends on the font
		// scale, so it is computed instead of being written as 20.
		float sp10 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, activity.getResources().getDisplayMetrics());
		assertEquals(20f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()), 0f);
		FLTextIntf[] views = {new FLTextView(activity), new FLEditText(activity), new FLMaterialEditText(activity), new FLLabelTextView(activity),
				new FLStaticTextView(activity)};
		for (FLTextIntf view : views) {
			// Each view must convert an sp size using the metrics, within half a pixel, and take a
			// px size unchanged, so 10px reads back as exactly 10. The simple class name is the
			// assertion message, so a failure names the view.
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			assertEquals(view.getClass().getSimpleName(), sp10, view.getTextSize(), 0.5f);
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10);
			assertEquals(view.getClass().getSimpleName(), 10f, view.getTextSize(), 0f);
		}
	}

	/** A fit list lays out the children that fit its width, each at its own height inside the list's padding. */
	@Test
	public void aFitListShowsTheChildrenThatFitAtTheirOwnHeight() {
		AtomicFitListView list = new AtomicFitListView(activity);
		list.setPadding(5, 5, 5, 5);
		for (int height : new int[]{40, 20, 30}) {
			list.addView(new View(activity), new ViewGroup.LayoutParams(100, height));
		}
		list.measure(View.MeasureSpec.makeMeasureSpec(260, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
		// Worked numbers: padding 5+5 plus two children 100 wide gives 210, while a third child
		// would need 310, over the 260 limit. The height is 5+40+5 from the taller of the two
		// children that fit. The second child's bottom is 5+20=25, and the third child is laid out
		// with width 0.
		assertEquals(210, list.getMeasuredWidth());
		assertEquals(50, list.getMeasuredHeight());
		assertEquals(25, list.getChildAt(1).getBottom());
		assertEquals(0, list.getChildAt(2).getWidth());
	}

	@Test
	public void toastsShowTheirTextWithTheIconOfTheirKind() {
		FlipboardActivity screen = (FlipboardActivity) activity;
		FLToast.showError(screen, "No connection");
		ShadowLooper.idleMainLooper();
		// The latest toast is the app's FLToast, whose container holds the feedback text and icon
		// views.
		FLToast toast = (FLToast) ShadowToast.getLatestToast();
		TextView text = (TextView) toast.container.findViewById(R.id.feedback_text);
		ImageView icon = (ImageView) toast.container.findViewById(R.id.feedback_icon);
		assertEquals("No connection", text.getText().toString());
		assertEquals(View.VISIBLE, icon.getVisibility());
		FLToast.showNotice(screen, "Saved for later");
		ShadowLooper.idleMainLooper();
		// showNotice reuses the same toast, so the text and icon views found above are read again:
		// the text is replaced and the icon is hidden, whereas showError left it visible.
		assertSame(toast, ShadowToast.getLatestToast());
		assertEquals("Saved for later", text.getText().toString());
		assertEquals(View.GONE, icon.getVisibility());
	}
}
