/*
 * Shows the first-run flow as flippable pages: a pinned cover first, then pages of category tiles
 * with up to 18 per page, built by populateSections from the launch config and the current
 * selection. The last tile page carries the next button and the terms and privacy links. When a
 * flip changes the page kind, onFlipEnd logs an exit event for the old kind and an enter event for
 * the new one. In TV mode a repeating hop task runs on the shared timer until a touch, a move past
 * index 0, stopHop or detach cancels it. Attaching registers an observer on the watched
 * config.json file, and detaching unregisters it.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import flipboard.activities.FirstRunActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FirstRunSection;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteWatchedFile;
import flipboard.service.RemoteWatchedFile.Observer;
import flipboard.usage.UsageEvent;




import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.JavaUtil;

import java.util.Set;

public class FirstRunView extends FlipTransitionViews {
    /**
     * Last page kind that was logged. onFlipEnd compares against it, so events fire only when a
     * flip crosses between cover and selector.
     */
    private FirstRunView$PageType pageType;
    private View lastPage;
    /**
     * Becomes true on the first intercepted touch or on detach. Once it is true,
     * setCurrentViewIndex cancels the hop for every index, including 0.
     */
    volatile boolean touchHandled = false;
    /**
     * Scheduled only in TV mode, but it is cancelled in every mode, so the cancel calls must
     * tolerate a task that never ran.
     */
    private final FlipTransitionViews.HopTask hopTask;

    public FirstRunView(Context context) {
        super(context);

        flipToRefresh = false;

        View view = inflate(context, R.layout.first_run_cover, null);
        if (FlipboardApplication.instance.tvMode) {
            FLTextView text = (FLTextView) view.findViewById(R.id.text);
            if (text != null) {
                // OR-ing keeps the text's existing paint flags and only adds the underline.
                text.setPaintFlags(text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        }
        if (FlipboardManager.isSamsungBuild) {
            ImageView coverLogo = (ImageView)view.findViewById(R.id.cover_logo);
            coverLogo.setImageResource(R.drawable.cover_logo_samsung);
        }

        // The cover is the first view added, so it is the page at index 0 that getCurrentPageType
        // reports as the cover.
        addFlippableView(-1, view).pinned = true;

        hopTask = new FirstRunView$RepeatingHop(this);
        if (FlipboardApplication.instance.tvMode) {
            // First hop after 1 second, then one every 5 seconds.
            FlipboardManager.instance.sharedTimer.schedule(hopTask, 1000L, 5000L);
        }

        pageType = getCurrentPageType();
    }

    /**
     * Does nothing when meta is null. Tile pages are appended after the cover, and the selection
     * set only decides each tile's checked state.
     */
    public final void populateSections(ConfigFirstLaunch meta, final Set<FirstRunSection> selection) {
        if (meta != null) {
            Context context = getContext();
            SelectCategoriesGrid grid = null;

            // each page holds up to 18 sections
            int pageCount = (int) Math.ceil(meta.SectionsToChooseFrom.size() / 18.0);

            int index = 0;
            for (FirstRunSection section : meta.SectionsToChooseFrom) {
                // Starts a new page at indexes 0, 18, 36 and so on. Because index 0 always opens a
                // page, grid is set before the first tile is added.
                if (index % 18.0 == 0.0) {
                    View page = inflate(context, R.layout.first_run_category_page, null);
                    grid = (SelectCategoriesGrid) page.findViewById(R.id.grid);

                    View divider = page.findViewById(R.id.first_run_view_divider);
                    // Compares the 1-based page number with pageCount. With 3 pages, index 18 is
                    // page 2 and only gets the divider, while index 36 is page 3 and gets the next
                    // button.
                    if ((int) (index / 18.0 + 1.0) < pageCount) {
                        divider.setVisibility(View.VISIBLE);
                    } else {
                        nextButton = (Button) page.findViewById(R.id.next_button);
                        if (FlipboardManager.instance.isFreshInstall()) {
                            nextButton.setText(R.string.get_started);
                        }
                        nextButton.setVisibility(View.VISIBLE);
                        // lastPage must be assigned before updateTermsLinks, which does nothing
                        // while it is null.
                        lastPage = page;
                        updateTermsLinks();
                    }

                    addFlippableView(-1, page);
                }
                index += 1;

                final boolean selected = selection.contains(section);
                View sectionView = SelectCategoriesGrid.inflate(grid.getContext(), R.layout.first_run_category_tile, null);
                sectionView.setTag(section);

                // Mutates the shared section so bindSection can find an image name. For example,
                // "food-mask.png" becomes "food-active.png"; every occurrence of "mask" is
                // replaced.
                if (section.selectedImageName == null && section.maskImageName != null) {
                    section.selectedImageName = section.maskImageName.replace("mask", "active");
                }

                // The grid must have been inflated with a FirstRunActivity context, or this cast
                // fails.
                FirstRunActivity activity = (FirstRunActivity) grid.getContext();
                FLStaticTextView titleView = (FLStaticTextView) sectionView.findViewById(R.id.first_run_view_title);
                titleView.setText(section.title);
                grid.addView(sectionView);
                // On compact grids the checkbox image is hidden, but bindSection still sets its
                // drawable.
                if (grid.compact) {
                    ((ImageView) sectionView.findViewById(R.id.category_image)).setVisibility(View.GONE);
                }

                // bind the section and make a tile out of it!
                SelectCategoriesGrid.bindSection(activity, sectionView, titleView, section, selected);
            }
        }
    }

    private Button nextButton;

    @Override
    public void setCurrentViewIndex(int index) {
        super.setCurrentViewIndex(index);
        // Before any touch, changing to index 0 leaves the hop running. Any other index stops it
        // for good.
        if (touchHandled || index != 0) {
            hopTask.cancel();
        }
        pageType = getCurrentPageType();
    }

    @Override
    public final void onFlipEnd(Direction direction) {
        super.onFlipEnd(direction);
        FirstRunView$PageType currentPage = getCurrentPageType();

        // Flips between two selector pages keep the same kind, so they log nothing.
        if (pageType != currentPage) {

            // log page exit
            UsageEvent exit = new UsageEvent(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch);
            exit.set(UsageEvent.CommonEventData.type, pageType);
            // Leaving the selector, which can only mean going back to the cover, is recorded as
            // success 0. Leaving the cover is recorded as success 1.
            if (pageType == FirstRunView$PageType.category_selector) {
                exit.set(UsageEvent.CommonEventData.success, 0);
            } else if (pageType == FirstRunView$PageType.cover) {
                exit.set(UsageEvent.CommonEventData.success, 1);
            }

            // log page enter
            UsageEvent enter = new UsageEvent(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch);
            enter.set(UsageEvent.CommonEventData.type, currentPage);
            // Each entry to the cover increments the stored count, for example from 2 to 3.
            // apply() writes it asynchronously, and the new value goes on the enter event.
            if (FirstRunView$PageType.cover == getCurrentPageType()) {
                // when visiting first run, track app view count in prefs
                int viewCountInt = FlipboardManager.instance.preferences.getInt("app_view_count", 0);
                viewCountInt++;
                FlipboardManager.instance.preferences.edit().putInt("app_view_count", viewCountInt).apply();
                enter.set(UsageEvent.CommonEventData.view_count, viewCountInt);
            }

            // Both events carry the same method, new or existing user, chosen by the login state
            // at flip time.
            boolean isNew = !FlipboardManager.instance.user.isLoggedIn();
            if (isNew) {
                exit.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
                enter.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
            } else {
                exit.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.existing_user);
                enter.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.existing_user);
            }

            exit.submit();
            enter.submit();
            // Updated only after both events are submitted, so the next change is measured from
            // this page.
            pageType = currentPage;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only the first touch seeds the drag. Later touches go straight to the superclass.
        if (!touchHandled) {
            touchHandled = true;
            hopTask.cancel();
            float val;
            if (verticalOrientation) {
                val = height / 2;
            } else {
                val = width / 2;
            }
            float pos = verticalOrientation ? event.getY() : event.getX();
            // Distance of the touch from the centre, clamped to half the size. For example, with a
            // width of 800, val is 400 and a touch at x 500 gives n = 100.
            float n = JavaUtil.clamp(pos - val, -val, val);
            if (n >= 0.0f) {
                // The offset is pushed out to at least a quarter of the size. In the example,
                // max(100, 200) = 200 and dragRemainder = 100 - 200 = -100. A touch at x 100 gives
                // n = -300, then min(-300, -200) = -300 with a remainder of 0.
                dragOffset = Math.max(n, val / 2.0f);
            } else {
                dragOffset = Math.min(n, val / -2.0f);
            }

            dragRemainder = n - dragOffset;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public synchronized void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Setting touchHandled as well makes any later index change also cancel the hop.
        hopTask.cancel();
        touchHandled = true;
        // The fields are nulled so a second detach skips the removal. onAttachedToWindow creates a
        // fresh observer on each attach.
        if (configObserver != null) {
            configWatch.removeObserver(configObserver);
            configObserver = null;
            configWatch = null;
        }
    }

    private RemoteWatchedFile configWatch;
    private RemoteWatchedFile.Observer configObserver;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        configObserver = new FirstRunView$TermsConfigObserver(this);
        // The returned watch is kept only so that detach can remove the same observer from it.
        configWatch = FlipboardManager.instance.getWatchedFile("config.json", configObserver);
    }

    public final void stopHop() {
        hopTask.cancel();
    }

    public final void setNextEnabled(boolean enabled) {
        // nextButton is set only once populateSections has built its last page, so this needs at
        // least one section loaded.
        nextButton.setEnabled(enabled);
    }

    /**
     * Fills the terms_and_privacy string with the current terms and privacy URLs and sets it as
     * HTML text on the last page. Before the last page exists it does nothing.
     */
    final void updateTermsLinks() {
        if (lastPage != null) {
            String terms = FlipboardManager.instance.getSettings().TermsOfUseURLString;
            String privacy = FlipboardManager.instance.getSettings().PrivacyPolicyURLString;
            FLTextView termsLink = (FLTextView) lastPage.findViewById(R.id.terms_link);
            termsLink.setVisibility(View.VISIBLE);
            String format = Format.format(getResources().getString(R.string.terms_and_privacy), terms, privacy);
            AndroidUtil.setHtmlText(termsLink, format);
        }
    }

    public final FirstRunView$PageType getCurrentPageType() {
        // Index 0 is the cover. Every other index counts as the category selector.
        switch (currentIndex) {
            case 0:
                return FirstRunView$PageType.cover;
            default:
                return FirstRunView$PageType.category_selector;
        }
    }
}
