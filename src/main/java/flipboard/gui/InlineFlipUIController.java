/*
 * Runs an overlay in the activity's content container that lets the user flip a feed item into one
 * of their magazines, with an optional caption and optional posts to social accounts. A
 * constructor records the item id, source URL and accent color. When it is given a source view, it
 * also takes a bitmap snapshot of that view and its rect relative to the container. show then
 * inflates the overlay, binds its views through the generated injector, sets up the magazine grid
 * and share toggles, registers for back presses and starts the entry animation. Picking a magazine
 * posts the flip through ShareHelper and logs a usage event, and hide animates the overlay away.
 */
package flipboard.gui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Space;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardActivity$OnBackPressedListener;
import flipboard.activities.GenericDialogFragmentActivity;
import flipboard.app.R;
import flipboard.gui.section.component.MagazineGridComponent;
import flipboard.gui.section.component.OnMagazineSelectedListener;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.Account;
import flipboard.service.FLAdManager;
import flipboard.service.Flap$CreateMagazineRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.ServiceReloginObserver;
import flipboard.usage.UsageEvent;






import flipboard.util.AndroidUtil;
import flipboard.util.Log;
import flipboard.util.ShareHelper;
import flipboard.util.SharedAndroidUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The view controller for the inline flip experience.
 */
public class InlineFlipUIController implements AbsListView.OnScrollListener, FlipboardActivity$OnBackPressedListener, OnMagazineSelectedListener {
    public static final Log log = Log.getLogger("inline_flip");

    /**
     * Package-private so the generated injector can assign them; they stay null until show calls
     * ButterKnife.inject.
     */
    View background;
    ImageView snapshot;
    View header;
    View gridActionBar;
    FLImageView userAvatar;
    FLDynamicGridView magazineGrid;
    View magazineUiWrapper;
    View headerDivider;
    EditText caption;
    View gridBackground;
    View topView;
    FLCameleonImageView twitterShareToggle;
    FLCameleonImageView facebookShareToggle;
    Space gridSpace;

    final FlipboardActivity activity;
    final ViewGroup container;
    final Section section;
    final UsageEvent.FlipItemNavFrom navFrom;
    private final FeedItem feedItem;
    private final String initialCaption;
    private final int accentColor;
    public InlineFlipUIController$OnDismissListener dismissListener;
    /**
     * Not final because the item constructor sets it only when the item or its primary item has a
     * source URL; otherwise it stays null.
     */
    String sourceUrl;
    final String itemId;

    /**
     * Null when no snapshot view was given or when allocating the bitmap ran out of memory.
     * hasBitmap checks this to choose the header styling and which hide animation to run.
     */
    private Bitmap snapshotBitmap;

    /**
     * Snapshot bounds in the content container's coordinates; assigned only on the path where the
     * snapshot bitmap was drawn.
     */
    Rect snapshotRect;
    /**
     * hide scales the snapshot to snapshotScale and translates it by (endX - startX, endY -
     * startY), so these must hold real values before hide runs with a bitmap.
     */
    float snapshotScale;
    float snapshotStartX;
    float snapshotStartY;
    float snapshotEndX;
    float snapshotEndY;
    /**
     * Final and set on every constructor path: 1 with a snapshot, 0.5 without one, and 127 when
     * the bitmap allocation fails.
     */
    final float snapshotAlpha;
    /**
     * When this map is non-empty, flipToMagazine shares through shareItem with an image upload
     * observer instead of through composePost.
     */
    Map<String, String> shortUrls;

    /**
     * Static bridges that let other classes reach the private flipToMagazine and
     * setChildrenLayerType.
     */
    static void flipIntoMagazine(InlineFlipUIController controller, Magazine magazine) {
        controller.flipToMagazine(magazine);
    }

    static void setChildLayersHardware(InlineFlipUIController controller, boolean hardware) {
        controller.setChildrenLayerType(hardware);
    }

    /**
     * The snapshot view must already be laid out, because its width and height size the RGB_565
     * bitmap, and createBitmap throws on a zero size.
     */
    public InlineFlipUIController(final FlipboardActivity activity, View snapshotView, Section section, FeedItem item, UsageEvent.FlipItemNavFrom navFrom) {
        this.activity = activity;
        this.container = (ViewGroup) activity.findViewById(android.R.id.content);
        this.section = section;
        this.navFrom = navFrom;
        this.feedItem = item;
        this.initialCaption = null;

        this.itemId = item.id;
        // Prefers the item's own source URL and falls back to its primary item's.
        if (item.sourceURL != null) {
            this.sourceUrl = item.sourceURL;
        } else if (item.getPrimaryItem().sourceURL != null) {
            this.sourceUrl = item.getPrimaryItem().sourceURL;
        }

        int accentFromResources = activity.getResources().getColor(R.color.gray_medium);

        if (snapshotView != null) {
            // On OutOfMemoryError the constructor returns early with no bitmap, no snapshotRect
            // and the gray accent. The final fields are assigned first because Java requires each
            // final field to be set on every path.
            try {
                snapshotBitmap = Bitmap.createBitmap(snapshotView.getWidth(), snapshotView.getHeight(), Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError ex) {
                snapshotAlpha = 127f;
                accentColor = accentFromResources;
                return;
            }

            // Paints black first so areas the view leaves transparent come out black in the
            // RGB_565 bitmap, which has no alpha channel.
            Canvas canvas = new Canvas(snapshotBitmap);
            canvas.drawColor(activity.getResources().getColor(R.color.black));
            snapshotView.draw(canvas);

            // The accent becomes the image's first dominant color after adjustment. With no image
            // or an empty color array, the gray accent stays.
            if (feedItem.hasImage()) {
                int[] colors = feedItem.getImage().getDominantColors();
                if (colors.length > 0) {
                    accentFromResources = SharedAndroidUtil.adjustColor(colors[0]);
                }
            }

            snapshotAlpha = 1f;

            int[] containerLocation = new int[2];
            int[] snapshotLocation = new int[2];
            container.getLocationInWindow(containerLocation);
            snapshotView.getLocationInWindow(snapshotLocation);

            // Converts window coordinates into coordinates relative to the container. For example,
            // a snapshot at window (40, 300) with the container at (0, 75) gives left 40 and top
            // 225; right and bottom add the view's width and height.
            int snapshotLeft = snapshotLocation[0] - containerLocation[0];
            int snapshotTop = snapshotLocation[1] - containerLocation[1];
            int snapshotRight = snapshotLeft + snapshotView.getWidth();
            int snapshotBottom = snapshotTop + snapshotView.getHeight();
            snapshotRect = new Rect(snapshotLeft, snapshotTop, snapshotRight, snapshotBottom);
        } else {
            snapshotAlpha = 0.5f;
        }
       accentColor = accentFromResources;
    }

    /**
     * Builds the controller from raw ids with no snapshot, so hasBitmap is always false and the
     * accent is always gray.
     */
    public InlineFlipUIController(final FlipboardActivity activity,
                                  Section section,
                                  String imageUrl,
                                  String itemId,
                                  String sourceUrl,
                                  UsageEvent.FlipItemNavFrom navFrom) {
        this.activity = activity;
        this.container = (ViewGroup) activity.findViewById(android.R.id.content);
        this.section = section;
        this.navFrom = navFrom;
        this.feedItem = null;
        this.itemId = itemId;
        this.sourceUrl = sourceUrl;
        this.initialCaption = null;
        this.snapshotAlpha = 0.5f;
        this.accentColor = activity.getResources().getColor(R.color.gray_medium);

        // loadShareImage runs on the calling thread, and the short URL reservation for the
        // resulting path is posted to the main thread.
        if (imageUrl != null) {
            String shareImagePath = ShareHelper.loadShareImage(this.activity, imageUrl);
            FlipboardManager fm = FlipboardManager.instance;
            fm.runOnMainThread(new InlineFlipUIController$ShortUrlReserver(this, fm, shareImagePath));
        }
    }

    /**
     * Must run before hide, onScroll or flipToMagazine, because the view fields and
     * magazineGridComponent are set only here.
     */
    public final void show() {
        activity.registerOnBackPressedListener(this);

        // Inflated with attachToRoot false and then added explicitly, so the container supplies
        // the layout params without the view being attached twice.
        rootView = activity.getLayoutInflater().inflate(R.layout.inline_flip_flipboard, container, false);
        ButterKnife.inject(this, rootView);
        container.addView(rootView);

        snapshot.setImageBitmap(snapshotBitmap);
        // initialCaption is null in both constructors, so the caption starts empty.
        caption.setText(initialCaption);
        // Added after setText so that setting the initial text does not fire the watcher.
        caption.addTextChangedListener(textWatcher);
        background.setBackgroundColor(accentColor);

        FlipboardManager fm = FlipboardManager.instance;

        Account account = fm.user.getAccount("flipboard");
        String profileImage = account.userService.getProfileImage();
        // Falls back to the bundled profile drawable when the account has no profile image.
        if (profileImage != null) {
            userAvatar.setImage(profileImage);
        } else {
            userAvatar.setBitmap(R.drawable.profile);
        }

        magazineGrid.setOnScrollListener(this);

        // Without a snapshot there is no image behind the header, so it gets a solid gray
        // background and its divider is hidden.
        if (!hasBitmap()) {
            header.setBackgroundColor(activity.getResources().getColor(R.color.gray_medium));
            headerDivider.setVisibility(View.GONE);
        }
        magazineGridComponent = new MagazineGridComponent(this.activity, magazineGrid);
        magazineGridComponent.selectedListener = this;
        magazineGridComponent.imageEnabled = false;

        topView.setOnClickListener(new InlineFlipUIController$DismissClick(this));

        // Social provider support
        List<Account> accounts = new ArrayList<Account>(fm.getComposableAccounts());
        List<String> shareProviderOptions = fm.user.getShareServices();
        // Only accounts whose service is "twitter" or "facebook" change the UI. Each toggle starts
        // checked when the user's saved share services include that service, and a null list
        // leaves both unchecked.
        for (Account composableAccount : accounts) {
            boolean toggleState = shareProviderOptions != null && shareProviderOptions.contains(composableAccount.getService());
            String service = composableAccount.getService();
            switch (service) {
                case "twitter":
                    hasTwitter = true;
                    twitterShareToggle.setChecked(toggleState);
                    break;
                case "facebook":
                    hasFacebook = true;
                    facebookShareToggle.setChecked(toggleState);
                    break;
            }
        }
        // A toggle shows only when its account exists and the caption is non-empty, so both start
        // hidden with the empty starting caption.
        twitterShareToggle.setVisibility(hasTwitter && caption.length() > 0 ? View.VISIBLE : View.GONE);
        facebookShareToggle.setVisibility(hasFacebook && caption.length() > 0 ? View.VISIBLE : View.GONE);

        // Starting the entry animation from a pre-draw listener means it runs after the inflated
        // views have been measured and laid out.
        rootView.getViewTreeObserver().addOnPreDrawListener(new InlineFlipUIController$ShowAnimation(this));

        // Logs a tap_flip event with the number of magazines the user has and where the flip
        // started.
        UsageEvent event = new UsageEvent(UsageEvent.EventAction.tap_flip, UsageEvent.EventCategory.magazine);
        List<Magazine> magazines = fm.user.getAllMagazines();
        event.set(UsageEvent.CommonEventData.number_items, magazines.size());
        event.set(UsageEvent.CommonEventData.nav_from, navFrom);
        event.submit();
    }

    /**
     * Affects every child of the content container, not only the overlay; hide switches hardware
     * layers on before it animates.
     */
    private void setChildrenLayerType(boolean hardware) {
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setLayerType(hardware ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
        }
    }

    final boolean hasBitmap() {
        return snapshotBitmap != null;
    }

    /**
     * Slides the header up by its own height and the magazine UI down by its own height and fades
     * the divider. With a snapshot, it also scales and moves the snapshot. All of this runs over
     * 350 ms with a decelerating curve. The background fades separately over 125 ms after a 100 ms
     * delay, so it finishes at 225 ms.
     */
    public final void hide(boolean animate) {
        final ObjectAnimator bkg = ObjectAnimator.ofFloat(background, View.ALPHA, 0f);

        AnimatorSet tempAnimationSet = new AnimatorSet();
        if (hasBitmap()) {
            tempAnimationSet.playTogether(ObjectAnimator.ofFloat(snapshot, View.SCALE_X, snapshotScale),
                    ObjectAnimator.ofFloat(snapshot, View.SCALE_Y, snapshotScale),
                    ObjectAnimator.ofFloat(snapshot, View.TRANSLATION_X, snapshotEndX - snapshotStartX),
                    ObjectAnimator.ofFloat(snapshot, View.TRANSLATION_Y, snapshotEndY - snapshotStartY),
                    ObjectAnimator.ofFloat(header, View.TRANSLATION_Y, -header.getHeight()),
                    ObjectAnimator.ofFloat(magazineUiWrapper, View.TRANSLATION_Y, magazineUiWrapper.getHeight()),
                    ObjectAnimator.ofFloat(headerDivider, View.ALPHA, 0f));
        } else {
            tempAnimationSet.playTogether(ObjectAnimator.ofFloat(header, View.TRANSLATION_Y, -header.getHeight()),
                    ObjectAnimator.ofFloat(magazineUiWrapper, View.TRANSLATION_Y, magazineUiWrapper.getHeight()),
                    ObjectAnimator.ofFloat(headerDivider, View.ALPHA, 0f));
        }

        setChildrenLayerType(true);

        final AnimatorSet animationSet = tempAnimationSet;
        // HideAnimationEnd is attached only to the main set, not to the background fade.
        animationSet.addListener(new InlineFlipUIController$HideAnimationEnd(this));

        animationSet.setDuration(350);
        bkg.setStartDelay(100);
        bkg.setDuration(125);
        animationSet.setInterpolator(new DecelerateInterpolator(2));

        animationSet.start();
        bkg.start();
        hideKeyboard();
        // The back-press listener is removed here only when animate is false.
        if (!animate) {
            activity.unregisterOnBackPressedListener(this);
        }
    }

    @Override
    public final boolean onBackPressed() {
        // Returning true consumes the back press, so the activity does not handle it; the overlay
        // animates away instead.
        hide(true);
        return true;
    }

    private void flipToMagazine(final Magazine magazine) {
        // Posts the current caption to the magazine and any checked social targets, then logs an
        // item flip event describing the magazine, caption and source.
        String captionText = caption.getText().toString();
        UsageEvent event = new UsageEvent(UsageEvent.EventAction.flip, UsageEvent.EventCategory.item);

        String magazineId;
        // Strips a leading "auth/" from the logged id, so "auth/abc" becomes "abc"; a null
        // remoteid stays null.
        if (magazine.remoteid != null && magazine.remoteid.startsWith("auth/")) {
            magazineId = magazine.remoteid.substring(5);
        } else {
            magazineId = magazine.remoteid;
        }
        List<String> targets;
        targets = new ArrayList<>();
        // Social targets are added only when there is a caption, which matches the toggles being
        // hidden while the caption is empty.
        if (caption.length() > 0) {
            if (twitterShareToggle.isChecked()) {
                targets.add("twitter");
            }
            if (facebookShareToggle.isChecked()) {
                targets.add("facebook");
            }
        }

        // Section the item was flipped from
        if (section != null) {
            event.set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid);
            event.set(UsageEvent.CommonEventData.partner_id, section.meta.partnerId);
        }
        event.set(UsageEvent.CommonEventData.type, magazine.isMagazineVisible() ? UsageEvent.EventDataType.public_mag : UsageEvent.EventDataType.private_mag);
        event.set(UsageEvent.CommonEventData.magazine_name, magazine.title);
        event.set(UsageEvent.CommonEventData.magazine_category, magazine.magazineCategory == null ? "" : magazine.magazineCategory);
        event.set(UsageEvent.CommonEventData.magazine_id, magazineId);
        // The method records whether a caption was written, and number_items carries the caption's
        // length.
        event.set(UsageEvent.CommonEventData.method, captionText.length() == 0 ? UsageEvent.EventDataMethod.without_caption : UsageEvent.EventDataMethod.with_caption);
        event.set(UsageEvent.CommonEventData.target_id, targets);
        event.set(UsageEvent.CommonEventData.number_items, captionText.length());
        event.set(UsageEvent.CommonEventData.nav_from, navFrom);
        event.set(UsageEvent.CommonEventData.item_id, itemId);
        event.set(UsageEvent.CommonEventData.url, sourceUrl);

        if (feedItem != null) {
            event.set(UsageEvent.CommonEventData.item_type, feedItem.type);
            event.set(UsageEvent.CommonEventData.item_partner_id, feedItem.getPartnerID());
            event.set(UsageEvent.CommonEventData.item_sponsored_campaign, feedItem.sponsoredCampaign);

            // Dynamically add the display_style element for detail item views
            if (UsageEvent.FlipItemNavFrom.detail.equals(navFrom)) {
                event.set(UsageEvent.CommonEventData.display_style, feedItem.getDisplayStyle());
            }

            // Report the flip to the ad's flip metric
            if (feedItem.flintAd != null) {
                if (feedItem.flintAd.metric_values != null) {
                    if (feedItem.flintAd.metric_values.flip != null) {
                        FLAdManager.sendMetric(feedItem.flintAd.metric_values.flip);
                    }
                }
            }
        }

        if (magazine.magazineIsDefault) {
            // Default magazines also log a type built by AndroidUtil.concatLowercaseNoSpaces from
            // "default_" and the title.
            event.set(UsageEvent.CommonEventData.magazine_type, AndroidUtil.concatLowercaseNoSpaces("default_", magazine.title));
        }

        String sectionId = this.section == null ? null : this.section.tocSection.remoteid;
        ServiceReloginObserver shareObserver = ShareHelper.createShareObserver(activity, event, magazine, sectionId);

        // The magazine's own target always comes first, followed by any social targets.
        List<String> magazineTargets = new ArrayList<>();
        magazineTargets.add(magazine.magazineTarget);
        magazineTargets.addAll(targets);

        // With reserved short URLs, the item is shared through shareItem with an
        // ImageUploadObserver; otherwise composePost posts the caption and targets directly.
        if (shortUrls != null && shortUrls.size() > 0) {
            ShareHelper.shareItem(new InlineFlipUIController$ImageUploadObserver(this, shareObserver, magazineTargets, captionText, magazine), shareObserver, shortUrls, magazineTargets, captionText, itemId, magazine.service, sourceUrl, section, activity);
        } else {
            ShareHelper.composePost(shareObserver, magazineTargets, captionText, itemId, magazine.service, sourceUrl, section);
        }
        // Persists a flag that the user has flipped into a magazine at least once.
        FlipboardManager.instance.preferences.edit().putBoolean("hasFlippedIntoMagazine", true).apply();
        FLToast.showSuccess(activity, String.format(activity.getString(R.string.flipped_to_magazine), magazine.title));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Does nothing when the grid is empty. While the first cell shows, the action bar follows
        // that cell's bottom edge, the background scales to the space below it and the dim view
        // darkens as the cell scrolls away. For example, a cell of height 400 with bottom at 100
        // gives a translation of 100 minus the bar height (never below 0) and an alpha of 0.9 ×
        // 0.75 = 0.675. After scrolling past, the bar pins at the top, the dim stays at 0.5 and
        // the keyboard is hidden.
        if (totalItemCount > 0 && visibleItemCount > 0) {
            if (firstVisibleItem == 0) {
                View firstVisibleChild = view.getChildAt(0);
                AndroidUtil.setVisibilityIfChanged(gridActionBar, View.VISIBLE);
                gridActionBar.setTranslationY(Math.max(0, firstVisibleChild.getBottom() - gridActionBar.getHeight()));
                gridBackground.setScaleY(view.getHeight() - firstVisibleChild.getBottom());
                dimView.setAlpha(0.9f * (1 - ((float) firstVisibleChild.getBottom() / firstVisibleChild.getHeight())));
            } else {
                gridActionBar.setTranslationY(0);
                gridBackground.setScaleY(view.getHeight());
                dimView.setAlpha(0.5f);
                hideKeyboard();
            }
        }
    }

    /**
     * Uses the caption's window token and returns whether the keyboard was actually hidden.
     */
    final boolean hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return inputMethodManager.hideSoftInputFromWindow(caption.getWindowToken(), 0);
    }

    @Override
    public final void onFeedItemSelected(FeedItem item) {
    }

    @Override
    public final void onMagazineSelected(Magazine magazine) {
        // A dummy magazine is first created through a create-magazine request whose observer
        // handles what follows; a real magazine is flipped into at once. In both cases hide(false)
        // runs, which also removes the back-press listener.
        if (magazine.isDummyMagazine) {
            final FlipboardManager fm = FlipboardManager.instance;
            InlineFlipUIController$CreateMagazineObserver observer = new InlineFlipUIController$CreateMagazineObserver(this, fm);
            String image = magazine.link != null ? magazine.link.toString() : null;
            Flap$CreateMagazineRequest createRequest = new Flap$CreateMagazineRequest(fm, fm.user);
            createRequest.submit(magazine.title, magazine.magazineVisibility, image, observer);
        } else {
            flipToMagazine(magazine);
        }
        hide(false);
    }

    @Override
    public final void onCreateNewMagazineSelected() {
        // Opens the magazine creation dialog, and CreatedMagazineResult receives the result for
        // request code 2732.
        Intent intent = new Intent(activity, GenericDialogFragmentActivity.class);
        intent.putExtra("fragment_type", 0);
        activity.startActivityForResultWithListener(intent, 2732, new InlineFlipUIController$CreatedMagazineResult(this));
    }

    /**
     * Set during show; hasTwitter and hasFacebook record whether a composable account exists for
     * each service.
     */
    View rootView;
    View dimView;
    MagazineGridComponent magazineGridComponent;
    boolean hasTwitter;
    boolean hasFacebook;

    /**
     * Created with the controller so that show can attach it to the caption.
     */
    private TextWatcher textWatcher = new InlineFlipUIController$CaptionWatcher(this);
}
