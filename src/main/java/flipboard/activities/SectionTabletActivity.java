/*
 * Shows one section in a tablet activity through a SectionFragment tagged "section", and forwards
 * clicks, menu items, activity results and magazine edits to it. showSection swaps in a new
 * fragment under the same tag, so sectionFragment always names the fragment being shown. onDestroy
 * may store the fragment's state, keyed by section id, save time and section change time, in the
 * single FlipboardManager.savedState slot. The next onCreate for the same section reuses that
 * state only if it has not expired and the section has not changed. When the "volume_button_flip"
 * preference is on, the volume keys flip pages.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import flipboard.app.R;
import flipboard.gui.FLTextIntf;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.discovery.SectionSearchFragment;
import flipboard.gui.flipping.FlippingBitmap;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragment$FLipHintType;
import flipboard.gui.section.SectionFragmentAudioObserver;
import flipboard.gui.section.SectionPage;
import flipboard.gui.section.SectionTabletView;
import flipboard.model.ConfigSetting;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.JavaUtil;
import flipboard.util.SocialHelper;

import java.util.List;

public class SectionTabletActivity extends FeedActivity {

	/**
	 * These four keys name the entries of the bundle kept in FlipboardManager.savedState;
	 * onDestroy writes them and onCreate reads them.
	 */
	private String stateSectionIdKey = "state_section_id";
	private String stateFragmentStateKey = "state_fragment_state";
	private String stateTimeSavedKey = "state_time_saved";
	private String stateSectionLastChangedKey = "state_section_last_changed";

	public SectionFragment sectionFragment;
	private boolean volumeButtonFlipEnabled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Even when finishing, super.onCreate must still be called, and passing null keeps the
		// superclass from restoring any state.
		if (isFinishing() || finishing) {
			super.onCreate(null);
			return;
		}
		super.onCreate(savedInstanceState);

		if (!FlipboardManager.isChinaBuild) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		// The launching intent must carry extras with a "sid", because they are read here without
		// a null check.
		final String sectionId = getIntent().getExtras().getString("sid");

		setContentView(R.layout.generic_fragment_activity_no_toolbar);

		if (savedInstanceState == null) {
			Bundle args = getIntent().getExtras();
			boolean launchedFromSamsung = args.getBoolean("extra_launched_from_samsung");
			boolean launchedWithSearchIntent = args.getBoolean("launched_by_sstream");
			Bundle fgSrc = args.getBundle("extra_content_discovery_from_source");

			// The extra must match an enum constant name exactly, because valueOf throws for any
			// other string; when the extra is absent the hint is none.
			SectionFragment$FLipHintType flipHintToast = args.containsKey("extra_show_flip_hint_toast") ? SectionFragment$FLipHintType.valueOf(
				args.getString("extra_show_flip_hint_toast")) :
				SectionFragment$FLipHintType.none;

			sectionFragment = SectionFragment.newInstance(sectionId, true, launchedFromSamsung, launchedWithSearchIntent, flipHintToast, fgSrc);

			// Check for saved state
			Bundle savedState = FlipboardManager.instance.savedState;
			// If the state matches this section, try restoring it
			if (savedState != null && savedState.getString(stateSectionIdKey).equals(sectionId)) {
				ConfigSetting settings = FlipboardManager.instance.getSettings();
				long timeSaved = savedState.getLong(stateTimeSavedKey);
				// The setting is multiplied by 1000 and compared with milliseconds, so a value of
				// 300 marks state saved 301,000 ms ago as expired.
				boolean savedStateExpired = System.currentTimeMillis() - timeSaved > settings.SavedSectionStateValidTime * 1000L;
				// The section must not have changed since the state was saved
				long timeStamp = savedState.getLong(stateSectionLastChangedKey);
				// Restoring also needs the inherited section to be present and its lastUpdatedTime
				// to equal the stored one, so a section that was updated loses its old position.
				boolean canRestore = !savedStateExpired && section != null && section.lastUpdatedTime == timeStamp;
				if (canRestore) {
					Bundle fragmentState = savedState.getBundle(stateFragmentStateKey);
					sectionFragment.savedState = fragmentState;
				}
			}

			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, sectionFragment, "section").commit();
		} else {
			// On recreation the fragment manager has already restored the fragment, so it is found
			// by its tag instead of being built again.
			sectionFragment = (SectionFragment) getSupportFragmentManager().findFragmentByTag("section");
		}

		if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("search_requested")) {
			sectionFragment.openSearch();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The preference is read again on each resume, so a change made in settings takes effect
		// on return.
		volumeButtonFlipEnabled = prefs.getBoolean("volume_button_flip", false);
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (getIntent().getExtras().getBoolean("should_finish_other_section_activites")) {
			// The runnable is posted with a 300 ms delay and only when the intent asks for it.
			FlipboardManager.instance.postDelayedOnMainThread(300L, new SectionTabletActivity$FinishOtherSectionActivities(this));
		}
	}

	@Override
	protected final void restartActivity() {
		showSection(sectionFragment.section.tocSection.remoteid, "recreate");
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (this.volumeButtonFlipEnabled) {
			SectionFragment fragment = this.sectionFragment;
			boolean handled;
			// Flipping happens only on key down and only once the fragment has its tablet views:
			// volume up goes back a page and volume down goes forward.
			if (event.getAction() == KeyEvent.ACTION_DOWN && fragment.tabletViews != null) {
				switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_VOLUME_UP:
						fragment.tabletViews.flipPrevious();
						handled = true;
						break;
					case KeyEvent.KEYCODE_VOLUME_DOWN:
						fragment.tabletViews.flipNext();
						handled = true;
						break;
					default:
						handled = event.getAction() == KeyEvent.ACTION_UP
								&& (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN);
						break;
				}
			} else {
				// Swallow the release of the volume keys as well
				handled = event.getAction() == KeyEvent.ACTION_UP
						&& (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN);
			}
			if (handled) {
				return true;
			}
		}
		// When flipping is off or the key was not a volume key, the event goes to the normal
		// dispatch.
		return super.dispatchKeyEvent(event) ? true : false;
	}

	/**
	 * Called when specific view in section is clicked
	 */
	public void onSubsectionClicked(View view) {
		sectionFragment.onSubsectionClicked(view);
	}

	public void onPageboxMoreClicked(View view) {
		// The "more" button passes null to the subsection handler instead of the clicked view.
		sectionFragment.onSubsectionClicked(null);
	}

	/**
	 * Called when user clicks "Back to Top" link
	 */
	public void onBackToTopClicked(View view) {
		if (sectionFragment != null && view != null) {
			sectionFragment.onBackToTopClicked(view);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The fragment sees the menu item first, and the superclass is asked only when the
		// fragment did not handle it.
		boolean handled = sectionFragment.onOptionsItemSelected(item);
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	public final void showSection(String sectionId, String from) {
		SectionFragment nextSectionFragment = new SectionFragment();
		Bundle args = new Bundle(1);
		args.putString("sid", sectionId);
		Bundle fgSrc = new Bundle();
		// A blank source is logged and left out, but the empty source bundle is still attached to
		// the arguments.
		if (JavaUtil.isBlank(from)) {
			log.error("\"from\" source not provided for section view event with identifier %s", sectionId);
		} else {
			fgSrc.putString("source", from);
		}
		args.putBundle("extra_content_discovery_from_source", fgSrc);
		nextSectionFragment.setArguments(args);
		// The field is updated before the replace commits, so calls that arrive next already reach
		// the new fragment.
		sectionFragment = nextSectionFragment;
		getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.fragment_container, nextSectionFragment, "section")
			.commit();
	}

	@Override
	protected final String getFeedId() {
		// The current fragment's section id takes priority, and the superclass id is used until a
		// section is loaded.
		if (sectionFragment != null && sectionFragment.section != null) {
			return sectionFragment.section.tocSection.remoteid;
		} else {
			return super.getFeedId();
		}
	}

	public void onPageboxClick(View view) {
		if (!FlipboardManager.instance.isTouchScrolling() && view != null) {
			sectionFragment.onPageboxClick(view);
		}
	}

	public void onComposeClicked(View view) {
		Intent intent = new Intent(this, ComposeActivity.class);

		if (section != null) {
			intent.putExtra("extra_section_id", section.tocSection.remoteid);
		}

		startActivity(intent);
	}

	public void onAudioControlClicked(View view) {
		startActivity(new Intent(this, AudioPlayerActivity.class));
	}

	@Override
	public final void onFeedItemChanged(FeedItem feedItem) {
		super.onFeedItemChanged(feedItem);
		SectionFragment fragment = this.sectionFragment;
		fragment.insertSectionCover();
		// After the cover is inserted again, the page textures are refreshed so the flipping pages
		// show the changed item.
		fragment.tabletViews.scheduleTextureUpdate();
	}

	@Override
	public final void onMagazineEdited() {
		super.onMagazineEdited();
		sectionFragment.insertSectionCover();

		SectionFragment fragment = this.sectionFragment;
		if (fragment.tabletViews != null) {
			// Each flippable page's title is reset from its section's display title, because a
			// magazine edit may rename it.
			for (FlippingContainer flippingContainer : fragment.tabletViews.getFlippableViews()) {
				SectionPage page = (SectionPage) flippingContainer.getChild();
				FLTextIntf titleView = (FLTextIntf) page.findViewById(R.id.pagebox_title);
				if (titleView != null) {
					titleView.setText(page.section.getDisplayTitle());
				}
			}
		}
	}

	public void onSectionButton(View v) {
		FeedItem feedItem = (FeedItem) v.getTag();
		Bundle extraProperties = new Bundle();
		extraProperties.putString("source", "item-album");
		extraProperties.putString("originSectionIdentifier", section.tocSection.remoteid);
		SocialHelper.openSection(feedItem, this, extraProperties);
	}

	public final void attachSectionCallbacks() {
		if (sectionFragment != null) {
			SectionFragment fragment = sectionFragment;
			// The observer is created only when none exists yet, so repeated calls never register
			// a second audio observer.
			if (fragment.audioManager != null && fragment.audioObserver == null) {
				fragment.audioManager.addObserver(fragment.audioObserver = new SectionFragmentAudioObserver(fragment));
			}
			sectionFragment.refreshScrubber();
		}
	}

	public void onLeftScrubberLabelClicked(View v) {
		if (sectionFragment != null) {
			sectionFragment.onLeftScrubberLabelClicked();
		}
	}

	public void onRightScrubberLabelClicked(View v) {
		if (sectionFragment != null) {
			sectionFragment.onRightScrubberLabelClicked();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only these two request codes go to the fragment; all others go to the superclass.
		if (requestCode == 20034 || requestCode == 7747) {
			if (sectionFragment != null) {
				sectionFragment.onActivityResult(requestCode, resultCode, intent);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	public void onShareClicked(View view) {
		if (view.getTag() != null && view.getTag() instanceof FeedItem) {
			SocialHelper.showShareOptions((FeedItem) view.getTag(), section, this);
		}
	}

	@Override
	public final boolean canHandleMultiTouch() {
		// A multi-touch gesture always opens the section debug options dialog and reports the
		// touch as handled.
		FLAlertDialogFragment debugOptionsDialog = new FLAlertDialogFragment();
		debugOptionsDialog.heading = "Section debug options";
		debugOptionsDialog.items = new String[] { "Show possible layouts" };
		debugOptionsDialog.listener = new SectionTabletActivity$DebugOptionsListener(this);
		debugOptionsDialog.show(getSupportFragmentManager(), "section_debug");
		return true;
	}

	@Override
	public final FlippingBitmap getFlipBitmap() {
		FlippingBitmap flippingBitmap = null;
		if (sectionFragment != null) {
			SectionFragment sectionFragment = this.sectionFragment;
			// A bitmap is produced only on page 0 of a section with a cover; otherwise the result
			// is null, and the superclass is used only when there is no fragment.
			if (sectionFragment.tabletViews != null && sectionFragment.section.hasSectionCover()) {
				if ((sectionFragment.tabletViews.getCurrentViewIndex() == 0)) {
					flippingBitmap = sectionFragment.tabletViews.loadBitmap(0);
				}
			}
		} else {
			flippingBitmap = super.getFlipBitmap();
		}
		return flippingBitmap;
	}

	@Override
	public final FLActionBar getFLActionBar() {
		if (sectionFragment != null) {
			FLActionBar actionBar = sectionFragment.getActionBar();
			if (actionBar != null) {
				return actionBar;
			}
		}
		return super.getFLActionBar();
	}

	public void showContributors(View view) {
		sectionFragment.showContributors();
	}

	@Override
	public final String getScreenName() {
		return "section";
	}

	@Override
	protected void onDestroy() {
		Bundle bundle = new Bundle();
		// Any of these conditions clears the shared slot, so the next launch starts fresh: no
		// fragment, a gap, no section, being on the first page, or changed items.
		if (sectionFragment == null
			|| sectionFragment.hasGap
			|| sectionFragment.section == null
			|| sectionFragment.getCurrentIndex() <= 0
			|| sectionFragment.itemsChanged) {
			FlipboardManager.instance.savedState = null;
		} else if (!sectionFragment.hasItemInSection()) {
			section = sectionFragment.section;
			String sectionIdentifier = section.tocSection.remoteid;
			bundle.putString(stateSectionIdKey, sectionIdentifier);
			bundle.putLong(stateTimeSavedKey, System.currentTimeMillis());
			bundle.putLong(stateSectionLastChangedKey, section.lastUpdatedTime);
			Bundle fragmentState = new Bundle();
			sectionFragment.onSaveInstanceState(fragmentState);
			bundle.putBundle(stateFragmentStateKey, fragmentState);
			FlipboardManager.instance.savedState = bundle;
		} else {
			FlipboardManager.instance.savedState = null;
		}
		super.onDestroy();
	}

	@Override
	public final List<FeedItem> getFeedItems() {
		return sectionFragment != null ? sectionFragment.getCurrentGroupItems() : null;
	}

	@Override
	protected final void registerBusObserver() {
		super.registerBusObserver();
		if (sectionFragment != null) {
			SectionFragment sectionFragment = this.sectionFragment;
			// A section that has tablet views but no items is refreshed when the observer is
			// registered.
			if (sectionFragment.tabletViews != null && sectionFragment.section != null && sectionFragment.section.items.isEmpty()) {
				sectionFragment.refreshSection();
			}
		}
	}

	public void onBrickClicked(View view) {
		Section section = Section.fromListItem((ContentDrawerListItem) view.getTag());
		// The full content guide id opens a separate activity; any other brick becomes a pending
		// section if the user does not already have it, and is then shown here.
		if (section.tocSection.remoteid.equals("synthetic/fullContentGuide")) {
			startActivity(new Intent(this, ContentDrawerPhoneActivity.class));
		} else {
			if (flipboardManager.user.getSectionByRemoteId(section.tocSection.remoteid) == null) {
				flipboardManager.user.addPendingSection(section);
			}
			showSection(section.tocSection.remoteid, "sectionItem");
		}
	}

	/**
	 * Shows search page on current section
	 */
	public final void showSearchFragment() {
		// The search fragment is added without a back stack entry, and only when useTrackedTasks
		// is set.
		if (FlipboardManager.instance.useTrackedTasks) {
			final SectionSearchFragment fragment = SectionSearchFragment.newInstance(section);
			getSupportFragmentManager().beginTransaction().disallowAddToBackStack().add(R.id.fragment_container, fragment).commit();
		}
	}

}
