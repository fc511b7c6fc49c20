/*
 * Lays out one page of a section feed: a header with its action-bar menu on top, and item views
 * placed in fractional areas of a page template. The constructor builds the header and menu.
 * Callers add item views with addItemView, then applyItems binds the feed items and applyStyle
 * sets colors, padding, title and logo. onMeasure and onLayout turn each area's fractions into
 * pixels below the header, after the scrubber's height is removed, and dispatchDraw adds divider
 * lines between areas. When the reader shows the page in state 0, onStateChanged records usage
 * events for its items once per group, using the group's dirty flag.
 */
package flipboard.gui.section;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import flipboard.activities.SettingsDensityActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewIntf;
import flipboard.gui.FollowButton;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.FLActionBar$FLActionBarButtonStyle;
import flipboard.gui.actionbar.FLActionBarMenu;
import flipboard.gui.actionbar.FLActionBarMenuItem;
import flipboard.gui.item.AudioItemView;
import flipboard.gui.item.ItemView;
import flipboard.gui.item.PageboxView;
import flipboard.gui.section.header.TopicHeaderView;
import flipboard.gui.section.item.AudioView;
import flipboard.gui.section.item.AudioViewStateUpdater;
import flipboard.gui.section.item.PostItemPhone;
import flipboard.gui.section.item.PostItemView;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FeedItemRenderHints;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SectionPageTemplate$Area;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.service.Section$HasSidebarRenderHints;
import flipboard.service.User;
import flipboard.service.audio.FLAudioManager;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.ColorFilterUtil;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.hockeyapp.android.ExceptionHandler;
import flipboard.service.Section$Message;
import flipboard.service.FlipboardManager$RootScreenStyle;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.gui.section.item.PostItemPhone$Layout;

public class SectionPage extends ViewGroup implements FLViewIntf {
	/**
	 * dispatchDraw draws the debug scores only when this logger is enabled and tracked tasks are
	 * on.
	 */
	Log log = Log.getLogger("layouts");

	/**
	 * This is a stroke of width 0, which Android draws as a one-pixel hairline. applyStyle resets
	 * it in tab-style topic mode.
	 */
	private Paint dividerPaint;
    /**
     * This is created only when useTrackedTasks is true at construction. drawDebugScores is the
     * only reader.
     */
    private Paint debugPaint;
	final FlipboardManager manager = FlipboardManager.instance;
	/**
	 * This supplies one area per item view, for each orientation. The itemViews list, the items
	 * list and the areas are all matched by index.
	 */
	final SectionPageTemplate template;
	public final Group group;
	final SectionHeaderView header;
	FLActionBarMenu actionBarMenu;
	/**
	 * This is the group's own list, not a copy, so the group and the page see the same items.
	 */
	List<FeedItem> items;
	public final Section section;
	/**
	 * Index i of this list goes with items.get(i) and area i of the template. Measure, layout,
	 * padding and drawing all rely on that pairing.
	 */
	List<View> itemViews;

	/**
	 * The image, video and audio flags make applyStyle use full-bleed padding. The section-tile
	 * flag turns off divider drawing. Set them before applyStyle or the first draw.
	 */
	boolean imagePage;
	boolean videoPage;
	boolean audioPage;
	boolean sectionTilePage;

	private boolean selected;
	/**
	 * When true, items whose area starts at y = 0 are laid out at the very top under the header,
	 * and they get the header's height added to their measured height.
	 */
	boolean overlayHeader;
	boolean openedFromThirdParty;
	/**
	 * applyStyle recomputes this on each call. It picks the inverted drawables and text colors,
	 * and the franchise header forces it to true.
	 */
	boolean inverted;
	private boolean centerViewHidden;
	/**
	 * On tablets this strips the left, right and bottom padding of the first item view and keeps
	 * its top padding.
	 */
	boolean firstItemOffset;
	/**
	 * This is created once by applyStyle and removed and cleared in onDetachedFromWindow, so a
	 * later applyStyle makes a new one.
	 */
	Observer<Section, Section$Message, Object> sectionObserver;
	boolean headerHidden;
	boolean topicPage;

	// Clears the section title observer of the given page
	static Observer clearSectionObserver(SectionPage page) {
		// This always returns null, so callers can use it inside an expression that expects an
		// Observer.
		page.sectionObserver = null;
		return null;
	}

	/**
	 * Template and items come from the group, so the item views added later must follow
	 * group.items by index.
	 */
	public SectionPage(Context context, Group group, Section section) {
		super(context);
		this.template = group.template;
		this.items = group.items;
		this.group = group;
		this.section = section;
        itemViews = new ArrayList<View>();
        // A ViewGroup skips its own drawing by default. This clears that flag for the page, which
        // paints its own dividers and debug text.
        setWillNotDraw(false);

		// The header is inflated without a parent. It is attached as a child below, and
		// addItemView brings it to the front later.
		header = (SectionHeaderView) View.inflate(getContext(), R.layout.section_header_0, null);

        actionBarMenu = new FLActionBarMenu(getContext());

        // Menu items are inflated and set up only when the launch activity is inactive. Otherwise
        // the menu stays empty but is still attached to the action bar. The context must be an
        // Activity here for the cast.
        if (User.isLaunchActivityInactive()) {
            ((Activity) getContext()).getMenuInflater().inflate(R.menu.titled_menu, actionBarMenu);
            actionBarMenu.findItemById(R.id.action_checkout).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            FLActionBarMenuItem speakerItem = actionBarMenu.findItemById(R.id.action_speaker);
            if (speakerItem != null) {
                speakerItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                // The speaker is enabled in TV mode, or for a magazine when tracked tasks are on.
                boolean hasTracks = FlipboardManager.instance.useTrackedTasks && section.isMagazine();
                speakerItem.enabled = FlipboardApplication.instance.tvMode || hasTracks;
            }

            FLActionBarMenuItem nowPlayingItem = actionBarMenu.findItemById(R.id.action_show_now_playing);
            if (nowPlayingItem != null) {
                // Now-playing is enabled only when an audio manager exists and it reports a song.
                nowPlayingItem.enabled = FLAudioManager.instance != null && FLAudioManager.instance.hasSong();
            }

			FLActionBarMenuItem item = actionBarMenu.findItemById(R.id.action_refresh);
			// In tab root style refresh starts disabled, and showRefreshItem can turn it back on
			// later. In other styles it is always shown in the bar.
			if (FlipboardManager.instance.getRootScreenStyle() == FlipboardManager$RootScreenStyle.TAB) {
				item.enabled = false;
			} else {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

            // The follow button becomes the item's custom action view. applyStyle later gives it a
            // section link or hides it.
            FollowButton followButton = new FollowButton(context);
            followButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            FLActionBarMenuItem follow = actionBarMenu.findItemById(R.id.action_follow);
            follow.actionView = followButton;
            follow.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            // Send-mail, comment, repost and share all start disabled. bindSection re-enables
            // comment and repost for a magazine the user owns.
            actionBarMenu.findItemById(R.id.action_send_mail).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            actionBarMenu.findItemById(R.id.action_send_mail).enabled = false;
            actionBarMenu.findItemById(R.id.action_comment).enabled = false;
            actionBarMenu.findItemById(R.id.action_repost).enabled = false;
            actionBarMenu.findItemById(R.id.action_share).enabled = false;
            // the owner edits the magazine's title and description from any of its pages
            actionBarMenu.findItemById(R.id.action_edit_magazine).enabled = section != null && section.isMagazine() && section.isOwnedBy(FlipboardManager.instance.user);
            actionBarMenu.findItemById(R.id.action_comment).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            actionBarMenu.findItemById(R.id.action_play_all).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            actionBarMenu.findItemById(R.id.action_like).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            actionBarMenu.findItemById(R.id.action_repost).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            actionBarMenu.findItemById(R.id.action_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

			// These debug-only entries show the template name and an extra action, and appear only
			// when tracked tasks are on.
			if (FlipboardManager.instance.useTrackedTasks) {
				actionBarMenu.addTitledItem("Layout: " + template.name);
				actionBarMenu.addItem(0, 457891, 0, "ContentDrawer search");
			}
        }
        header.getActionBar().setMenu(actionBarMenu);

	 	addView(header.getView());

        dividerPaint = new Paint();
        dividerPaint.setColor(getResources().getColor(R.color.gray_light));
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(0);

        if (FlipboardManager.instance.useTrackedTasks) {
            debugPaint = new Paint();
            // The text size is 10 density-independent pixels turned into pixels; at density 2 it
            // is 20 px.
            debugPaint.setTextSize(10 * getResources().getDisplayMetrics().density);
            debugPaint.setColor(Color.CYAN);
            debugPaint.setShadowLayer(5, 3, 3, Color.BLACK);
        }
	}

    /**
     * This uses the same guard as the constructor, which is the only place the refresh item is
     * inflated.
     */
    public final void showRefreshItem() {
        if (User.isLaunchActivityInactive()) {
            actionBarMenu.findItemById(R.id.action_refresh).enabled = true;
        }
    }

    /**
     * The replacement takes the original's index in itemViews, so it keeps the same template area
     * and item. The size is read once before the loop, which stays correct because one remove and
     * one add leave the length unchanged.
     */
    public final void replaceItemView(View originalView, View replacementView) {
		for (int i = 0, itemViewsSize = itemViews.size(); i < itemViewsSize; i++) {
			if (originalView.equals(itemViews.get(i))) {
				itemViews.remove(i);
				removeView(originalView);
                itemViews.add(i, replacementView);
                addView(replacementView);
			}
		}
	}

    /**
     * Nothing changes when magazines are disabled or the launch activity is active. For a magazine
     * the user owns, comment and repost are enabled and contributors load with an observer bound
     * to this page. Play-all is enabled in TV mode with tracked tasks, or for a collaborative
     * magazine without them. Any other magazine loads contributors with no observer.
     */
    public final void bindSection(Section section) {
        if (!FlipboardManager.isMagazineDisabled()) {
            if (User.isLaunchActivityInactive()) {
                if (section.isMagazine() && section.isOwnedBy(FlipboardManager.instance.user)) {
                    actionBarMenu.findItemById(R.id.action_comment).enabled = true;

                    if ((manager.useTrackedTasks && FlipboardApplication.instance.tvMode)
                            || (!manager.useTrackedTasks && section.isCollaborative())) {
                        actionBarMenu.findItemById(R.id.action_play_all).enabled = true;
                    }

                    actionBarMenu.findItemById(R.id.action_repost).enabled = true;
                    section.loadContributors(new SectionPageContributorsObserver(this, section));
                } else if (section.isMagazine()) {
                    section.loadContributors((Flap$TypedResultObserver) null);
                }
            }
        }
    }

    public final void hideCenterView() {
		header.getActionBar().setCenterViewHidden(true);
		// applyStyle reads this flag and hides the dividers when it is set.
		centerViewHidden = true;
	}

    /**
     * recordDisplayedItems adds one to this counter for each event it records. When it is null,
     * nothing is counted.
     */
    public void setItemDisplayedCounter(AtomicInteger counter) {
        itemDisplayedCounter = counter;
    }

    private AtomicInteger itemDisplayedCounter;

    /**
     * The scrubber's measured child height is taken off the page height in both onMeasure and
     * onLayout.
     */
    public void setScrubber(SectionScrubber scrubber) {
        this.scrubber = scrubber;
    }

	public SectionScrubber scrubber;

	/**
	 * The phone branch acts only when there is more than one item, and then only in full-bleed
	 * mode. That mode is set by overlayHeader or by the first item's type being image or video,
	 * and it is applied to every view. The tablet branch pads each view by its area's edges, then
	 * applies the overlay-header and first-item-offset overrides.
	 */
	private void layoutItemPadding(int verticalPadding, int horizontalPadding) {
		int orientation = getResources().getConfiguration().orientation;
		boolean portrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        String itemType = "";
		if (FlipboardApplication.instance.isPhoneUI()) {
            if (items != null && items.size() > 1) {
                for (int i = 0; i < itemViews.size(); i++) {
                    boolean isUsingFullBleedMode = false;
                    itemType = items.get(0).type;

                    if (overlayHeader || "image".equals(itemType) || "video".equals(itemType)) {
                        isUsingFullBleedMode = true;
                    }

                    if (isUsingFullBleedMode) {
                        // This needs at least as many areas as item views. addItemView caps
                        // itemViews at the template's item count.
                        SectionPageTemplate$Area area = template.getAreas(portrait).get(i);
                        View child = itemViews.get(i);
                        int left = child.getPaddingLeft();
                        int top = child.getPaddingTop();
                        int right = child.getPaddingRight();
                        int bottom = child.getPaddingBottom();
                        // The current padding is kept except on the sides set below, which get
                        // half a grid unit.
                        int padding = getResources().getDimensionPixelSize(R.dimen.grid_unit_half);

                        // Always show left padding if item is to be drawn
                        // on right side of screen.
                        if (area.getX(portrait) > 0) {
                            left = padding;
                        }

                        // Show right padding if item doesn't span full width
                        if (area.getX(portrait) + area.getWidth(portrait) < 0.99) {
                            right = padding;
                        }

                        child.setPadding(left, top, right, bottom);
                    }
                }
            }
		}
		else { // Tablet layout
			for (int i = 0; i < itemViews.size(); i++) {
				View child = itemViews.get(i);
				SectionPageTemplate$Area area = template.getAreas(portrait).get(i);
				// items.get(i) requires items to be at least as long as itemViews.
				FeedItem firstItem = items.get(i);

				// Phone image specific layout
				if (FlipboardApplication.instance.isPhoneUI() && (firstItem.type == null || firstItem.type.equals("image"))) {
					child.setPadding(0, 0, 0, 0);
				}
				//Full bleed mode enabled
				else if (area.fullBleedPortrait || area.fullBleedLandscape) {
					if (firstItem.type == null || firstItem.type.equals("image") || firstItem.type.equals("video")) {
						child.setPadding(0, 0, 0, 0);
					}
				}
				else if (firstItem.type != null
						&& (firstItem.type.equals("synthetic-client-profile-page")
						|| firstItem.type.equals("synthetic-client-profile-summary-item"))) {
					child.setPadding(0, 0, 0, 0);
				}
				else {
					// Inner edges get the vertical padding and page edges get the horizontal
					// padding. For example, with vertical 8, horizontal 16 and an area at x 0 with
					// width 0.5, the result is left 16, top 8, right 8, bottom 8.
					int topPadding = verticalPadding;
					int rightPadding = verticalPadding;
					int leftPadding = verticalPadding;
					int bottomPadding = verticalPadding;

					// These are exact float comparisons. The right edge counts only when x plus
					// width comes to exactly 1, as 0.5 + 0.5 does.
					if (area.getX(portrait) == 0) {
						leftPadding = horizontalPadding;
					}
					if (area.getX(portrait) + area.getWidth(portrait) == 1) {
						rightPadding = horizontalPadding;
					}
					child.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
				}
			}

			// Under an overlay header the first view loses all padding unless the first item is a
			// post.
			if (overlayHeader && items != null && items.size() > 0 && items.get(0).type != null) {
				String firstType = items.get(0).type;
				if (!firstType.equals("post")) {
					View child = itemViews.get(0);
					child.setPadding(0, 0, 0, 0);
				}
			}

			if (firstItemOffset) {
				View child = itemViews.get(0);
				int top = child.getPaddingTop();
				int bottom = 0;
				int right = 0;
				int left = 0;
				child.setPadding(left, top, right, bottom);
			}
		}
	}

    public final void addItemView(View v) {
		// Rejecting extra views keeps every index valid for template.getAreas(...).get(i) in
		// measure, layout and draw.
		if (itemViews.size() >= template.getNumberOfItems()) {
			Log.mainLog.warn("Too many items added to page, max" +
					" allowed: %s", template.getNumberOfItems());
		} else {
			itemViews.add(v);
			addView(v);

			if (itemViews.size() == template.getNumberOfItems()) {
				// When we have all our itemViews let's bring the header to front
				bringChildToFront(header.getView());
			}
		}
	}

	/**
	 * At most one item-type hint is shown: the first item whose type maps to a hint name, after
	 * which the loop stops. Then the title-button hint is shown if the section button is visible,
	 * and finally the layout hints of the first PostItemView.
	 */
	public void updateHints() {
		if (items != null) {
			for (FeedItem item: items) {
				String type = item.type;
				String hint = null;
				if (type != null) {
					if (type.equals("status")) {
						hint = "timelineItemView-status";
					} else if (type.equals("post")) {
						hint = "timelineItemView-post";
					} else if (type.equals("image")) {
						hint = "timelineItemView-image";
					} else if (type.equals("album")) {
						hint = "timelineItemView-album";
					}

					if (hint != null) {
						HintManager.instance.showHint(this, hint);
						break;
					}
				}
			}
		}

		ImageView sectionButton = (ImageView) findViewById(R.id.section_button_image_view);
		if (sectionButton != null && sectionButton.getVisibility() == View.VISIBLE) {
			View headerTitleButton = findViewById(R.id.section_button_title_button);
			HintManager.instance.showHint(headerTitleButton, "timelineSectionTitleButton");
		}

		for (int i = 0; i < itemViews.size(); i++) {
			View v = itemViews.get(i);
			if (v != null && v instanceof PostItemView) {
				((PostItemView)v).itemLayout.showHints();
				break;
			}
		}
	}

	final void applyStyle() {
		Image headerImage = null;
		// For example, a page that is not selected but has an overlay header that is not hidden
		// comes out inverted.
		inverted = (selected || (overlayHeader && !headerHidden));

		if (header != null) {
			// Dividers are hidden when the center view is hidden, when an image page has no
			// overlay header, or when the user preference for this is set.
			boolean hideDividers = centerViewHidden || (!overlayHeader && imagePage) || manager.preferences.getBoolean("pref_key_hide_fullbleed_dividers", false);
			String magazineName = (group != null && group.franchiseMeta != null && group.franchiseMeta.title != null) ? group.franchiseMeta.title.toUpperCase() : null;
			// A topic header takes priority over a franchise header. A franchise header is used
			// when the group carries a non-empty franchise title.
			if (topicPage) {
				TopicHeaderView topicHeader = (TopicHeaderView) LayoutInflater.from(header.getContext()).inflate(R.layout.topic_header, null);
				topicHeader.setShowActionBar(false);
				topicHeader.setItem(section);
				header.addView(topicHeader);
			}
			else if (!JavaUtil.isEmpty(magazineName)) {
				String franchiseTitle = group.franchiseMeta.title;
				String franchiseRemoteId = group.franchiseMeta.remoteId;
				// A franchise title here assumes franchiseMeta.franchiseItem is non-null.
				FeedItemRenderHints renderHints = group.franchiseMeta.franchiseItem.groupRenderHints;
				if (renderHints != null) {
					headerImage = renderHints.headerImage;
					header.setBackgroundColor(ColorFilterUtil.parseHexColor(renderHints.headerBackgroundColor));
				}
				View franchiseView = LayoutInflater.from(header.getContext()).inflate(R.layout.franchise_header, header, false);
				FLTextView franchiseTitleView = (FLTextView) franchiseView.findViewById(R.id.franchise_title);
				FLImageView franchiseImageView = (FLImageView) franchiseView.findViewById(R.id.franchise_image);
				// A header image replaces the uppercase title text, and only one of the two stays
				// visible.
				if (headerImage != null) {
					franchiseImageView.setImage(headerImage);
					franchiseImageView.setVisibility(View.VISIBLE);
					franchiseTitleView.setVisibility(View.GONE);
				} else {
					franchiseTitleView.setVisibility(View.VISIBLE);
					franchiseTitleView.setText(magazineName);
					franchiseImageView.setVisibility(View.GONE);
				}
				View franchiseMoreButton = franchiseView.findViewById(R.id.franchise_more);
				// Without a remote id the more button is hidden; with one it opens the franchise
				// by that id and title.
				if (franchiseRemoteId == null) {
					franchiseMoreButton.setVisibility(View.GONE);
				} else {
					franchiseMoreButton.setOnClickListener(new SectionHeaderViewFranchiseMoreClick(header, franchiseRemoteId, franchiseTitle));
				}
				header.addView(franchiseView);
				header.getActionBar().setInverted(true);
				// A franchise header always forces the inverted style and keeps the dividers
				// shown.
				inverted = true;
				hideDividers = false;
			} else if (inverted && !headerHidden) {
				header.getView().setBackgroundResource(R.drawable.black_header_border);
			}

			header.getActionBar().setInverted(inverted);

			FLActionBarMenuItem followItem = actionBarMenu.findItemById(R.id.action_follow);
			if (followItem != null) {
                // Notification and local sections cannot be followed, so the item is disabled and
                // its button hidden.
                if (section.isNotificationsSection || section.isLocal) {
                    followItem.enabled = false;
                    if (followItem.actionView != null) {
                        followItem.actionView.setVisibility(View.GONE);
                    }
                } else {
                    FollowButton followButton = (FollowButton) followItem.getActionView();
                    followButton.setSectionLink(new FeedSectionLink(section, section.tocSection.feedType));
                    followButton.setInverted(inverted);
                }
			}

			FLActionBarMenuItem sendMailItem = actionBarMenu.findItemById(R.id.action_send_mail);
			if (sendMailItem != null) {
				sendMailItem.applyButtonStyle(inverted ? FLActionBar$FLActionBarButtonStyle.INVERTED : FLActionBar$FLActionBarButtonStyle.NORMAL);
			}
			FLActionBarMenuItem playAllItem = actionBarMenu.findItemById(R.id.action_play_all);
			if (playAllItem != null) {
				playAllItem.applyButtonStyle(inverted ? FLActionBar$FLActionBarButtonStyle.INVERTED : FLActionBar$FLActionBarButtonStyle.NORMAL);
			}

			// In tab root style, topic sections, or any section when the topic-feed setting is on,
			// get zero padding and no action bar. Paint.reset returns the divider paint to its
			// defaults, which drops the gray color and stroke style.
			boolean showTopicFeed = FlipboardManager.instance.preferences.getBoolean("settings_topic_feed", false);
			if (FlipboardManager.instance.getRootScreenStyle() == FlipboardManager$RootScreenStyle.TAB &&
					(section.isTopic() || showTopicFeed)) {
				layoutItemPadding(0, 0);
                dividerPaint.reset();

                header.getActionBar().setVisibility(View.GONE);
			}  else {
				// Image, video and audio pages use the full-bleed dimension for both padding
				// arguments. Other pages use the item padding dimensions.
				if (!imagePage && !videoPage && !audioPage) {
					int vPadding = getResources().getDimensionPixelSize(R.dimen.item_vertical_padding);
					int hPadding = getResources().getDimensionPixelSize(R.dimen.item_horizontal_padding);
					layoutItemPadding(vPadding, hPadding);
				} else {
					layoutItemPadding(getResources().getDimensionPixelSize(R.dimen.full_bleed_px),
							getResources().getDimensionPixelSize(R.dimen.full_bleed_px));
				}

				int textColor = inverted ? getResources().getColor(R.color.fl_context_menu_text) : getResources().getColor(R.color.section_page_title_color);

				if (group.locked) {
					header.getActionBar().setCenterViewHidden(true);
				}

				ConfigService service = FlipboardManager.instance.getConfigService(section.tocSection.service);
				FLTextIntf title = (FLTextIntf) findViewById(R.id.section_button_title);
				int logoId;
				// A logo id of 0 means no logo. Each logo has an inverted variant chosen by the
				// inverted flag.
				if (section.tocSection != null && section.tocSection.showLogotypeImage) {
					if (section.tocSection.service != null && section.tocSection.service.equals("nytimes")) {
						logoId = inverted ? R.drawable.logo_nytimes_inverted : R.drawable.logo_nytimes;
					} else if (section.tocSection.service != null && section.tocSection.service.equals("ft")) {
						logoId = inverted ? R.drawable.logo_ft_inverted : R.drawable.logo_ft;
					} else if ("cnn".equals(section.meta.partnerId)) {
						logoId = inverted ? R.drawable.logo_cnn_inverted : R.drawable.logo_cnn;
					} else {
						logoId = 0;
					}
				} else {
					logoId = 0;
				}
				// The logo is shown only when the service config came from the server. Otherwise
				// the title text is shown, and the observer keeps it in sync with the section.
				if (service.fromServer && logoId != 0) {
					ImageView sectionLogo = (ImageView) findViewById(R.id.section_button_logo);
					sectionLogo.setImageResource(logoId);
					sectionLogo.setVisibility(View.VISIBLE);
					title.setVisibility(View.GONE);
				} else {
					title.setText(section.getDisplayTitle());
					// The observer is created once and reused, so repeated applyStyle calls pass
					// the same instance to addObserver.
					if (sectionObserver == null) {
						sectionObserver = new SectionPageTitleObserver(this, title);
					}

					section.addObserver(sectionObserver);
					title.setTextColor(textColor);
				}

				ImageView sectionButton = (ImageView) findViewById(R.id.section_button_image_view);
                loadHeaderImage();

				sectionButton.setImageResource(inverted ? R.drawable.action_bar_close_button_inverted : R.drawable.action_bar_close_button);
				if (inverted) {
					// The tag on the title button marks it for white icons when the header is
					// inverted.
					findViewById(R.id.section_button_title_button).setTag("use_white_icons");
				}
				if (!hideDividers) {
					header.getActionBar().updateBackground();
				}

				// The third-party flag must be set through setIsOpenedFromThirdParty before
				// applyStyle, because it is read here.
				header.getActionBar().addHomeButton(true, openedFromThirdParty);
				header.getActionBar().requestLayout();

                if (User.isLaunchActivityInactive()) {
                    FLActionBarMenuItem checkoutButton = actionBarMenu.findItemById(R.id.action_checkout);
                    // Checkout is enabled only when the section's metadata has a checkout URL.
                    if (section.meta.ecommerceCheckoutURL != null) {
                        checkoutButton.enabled = true;
                        int drawableId = inverted ? R.drawable.action_checkout_inverted : R.drawable.action_checkout;
                        checkoutButton.getImageView().setImageResource(drawableId);
                    } else {
                        checkoutButton.enabled = false;
                    }

                    int drawableId = inverted ? R.drawable.action_refresh_inverted : R.drawable.action_refresh;
					actionBarMenu.findItemById(R.id.action_refresh).getImageView().setImageResource(drawableId);

                    FLActionBarMenuItem speakerItem = actionBarMenu.findItemById(R.id.action_speaker);
                    if (speakerItem != null) {
                        int speakerDrawableId = inverted ? R.drawable.fl_icn_header_speaker_inverted : R.drawable.fl_icn_header_speaker;
                        speakerItem.getImageView().setImageResource(speakerDrawableId);
                    }
                }

                // The density entry's label comes from the section's prominence.
                actionBarMenu.addItem(0, 34234, 0, FlipboardApplication.instance.getString(R.string.pref_density_title))
						.label = SettingsDensityActivity.getDensityLabel(section.getProminence(), true);

				if (FlipboardManager.instance.useTrackedTasks) {
					actionBarMenu.addItem(0, 34235, 0, "Fake refresh items");
					actionBarMenu.addItem(0, 34236, 0, "Insert native ad");
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		if (scrubber != null) {
			// The scrubber is measured here only while its measured height is still 0.
			if (scrubber.getMeasuredHeight() == 0) {
				scrubber.measure(widthMeasureSpec, heightMeasureSpec);
			}
			height -= scrubber.getMeasuredChildHeight();
		}

		int headerHeight;
		if (header.getVisibility() != View.GONE) {
			// The header is measured at the exact page width and an unspecified height, so it
			// takes its natural height.
			header.getView().measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
			headerHeight = header.getView().getMeasuredHeight();
		} else {
			headerHeight = 0;
		}

		height -= headerHeight;
		measureItems(width, height, itemViews, 0);

		// A second pass evens out the heights of image-right post items. For example, two such
		// items that prefer 300 and 500 are measured again with an average of 400; a single such
		// item keeps its first measurement.
		int consecutiveImageLeftItemsForAverageHeightTotal = 0;
		int consecutiveItems = 0;
		boolean portrait = width < height;

		//Figure out what items will have their height averaged
		for (int i = 0; i < itemViews.size(); i++) {
			View child = itemViews.get(i);
			SectionPageTemplate$Area area = template.getAreas(portrait).get(i);
			FeedItem item = items.get(i);
			if (isImageRightLayout(item, area, child)) {
				PostItemView postView = (PostItemView) child;
				consecutiveImageLeftItemsForAverageHeightTotal += postView.getItemLayout().getPreferredHeight();
				consecutiveItems++;
			}
		}
		if (consecutiveItems > 1) {
			int averageChildHeight = consecutiveImageLeftItemsForAverageHeightTotal / consecutiveItems;
			measureItems(width, height, itemViews, averageChildHeight);
		}

		setMeasuredDimension(width, height);
	}

	/**
	 * This is true only for a PostItemView in a full-width area, on a page with more than one
	 * item, in a non-enumerated section, whose layout is one of the two image-right layouts.
	 */
	private boolean isImageRightLayout(FeedItem feedItem, SectionPageTemplate$Area area,
			View child) {
		if (feedItem == null) {
			return false;
		}

		if (child instanceof PostItemView
				&& area.width == 1
				&& items.size() > 1
				&& !section.tocSection.enumerated) {
			PostItemPhone$Layout layout = ((PostItemView) child).getItemLayout().getLayout();
			if (layout != null) {
				return layout == PostItemPhone$Layout.IMAGE_RIGHT_FULL_HEIGHT ||
						layout == PostItemPhone$Layout.IMAGE_RIGHT;
			}
		}
		return false;
	}

	/**
	 * An averageChildHeight of 0 means a normal pass that measures every child. A non-zero value
	 * measures again only the image-right children, after giving each the average height.
	 */
	private void measureItems(int width, int height, List<View> itemViews, int averageChildHeight) {
		boolean portrait = width < height;
		boolean useAverageChildHeight = averageChildHeight != 0;
		for (int i = 0; i < itemViews.size(); i++) {
			View child = itemViews.get(i);
			SectionPageTemplate$Area area = template.getAreas(portrait).get(i);
			FeedItem feedItem = items.get(i);

			if (!useAverageChildHeight || isImageRightLayout(feedItem, area, child)) {
				// Fractions become pixels. For example, with width 1000, height 1500 and an area
				// at x 0.5, y 0.5, width 0.5, height 0.5, the child is 500 by 750 at (500, 750).
				// The Math.min clamps keep it inside the page, here min(500, 500) and min(750,
				// 750).
				int childWidth = (int) (area.getWidth(portrait) * width);
				int childHeight = (int) (area.getHeight(portrait) * height);
				int maxChildHeight = height;
				// A top-row area under an overlay header grows by the header height, and so does
				// its limit, because it is laid out from y = 0 behind the header.
				if (overlayHeader && area.getY(portrait) == 0 && header.getView().getVisibility() != View.GONE) {
					childHeight += header.getView().getMeasuredHeight();
					maxChildHeight += header.getView().getMeasuredHeight();
				}
				int childX = (int) (area.getX(portrait) * width);
				int childY = (int) (area.getY(portrait) * height);

				int availableChildWidth = Math.min(width - childX, childWidth);
				int availableChildHeight = Math.min(maxChildHeight - childY, childHeight);
				if (useAverageChildHeight) {
					((PostItemView) child).getItemLayout().setAverageHeight(averageChildHeight);
				}
				child.measure(MeasureSpec.makeMeasureSpec(availableChildWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(availableChildHeight, MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		if (scrubber != null) {
			height -= scrubber.getMeasuredChildHeight();
		}
		int headerHeight = header.getVisibility() != View.GONE ? header.getView().getMeasuredHeight() : 0;
		boolean portrait = width < height;
		for (int i = 0; i < itemViews.size(); i++) {
			View child = itemViews.get(i);
			SectionPageTemplate$Area area = template.getAreas(portrait).get(i);
			int childX = (int) (area.getX(portrait) * width);
			int childY;
			if (overlayHeader && area.getY(portrait) == 0) {
				childY = 0;
			} else {
				childY = (int) (area.getY(portrait) * (height - headerHeight)) + headerHeight;
			}
			child.layout(childX, childY,
					childX + child.getMeasuredWidth(), childY + child.getMeasuredHeight());
		}
		// The header is laid out last, across the full width at the top.
		if (header.getVisibility() != View.GONE) {
			header.getView().layout(0, 0, width, header.getView().getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Dividers are painted after the children, so they sit on top of the item views.
		super.dispatchDraw(canvas);

		if (!sectionTilePage) {
			boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			int padding = getResources().getDimensionPixelSize(R.dimen.grid_unit_half);
			for (int i = 0; i < itemViews.size(); i++) {
				SectionPageTemplate$Area area = template.getAreas(portrait).get(i);
				View child = itemViews.get(i);
				String itemType = "";
				boolean isUsingFullBleedMode = false;
				FeedItem firstItem = null;

				if (items != null && items.size() > 1) {
					firstItem = items.get(0);
					itemType = firstItem.type;

					if (FlipboardApplication.instance.isPhoneUI()) {
						if (overlayHeader || "image".equals(itemType) || "video".equals(itemType)) {
							isUsingFullBleedMode = true;
						}
					}
				}

				// A divider is drawn at the right edge when the area's right side is short of 1,
				// and at the bottom when its bottom is short of 1. The bottom line is inset by
				// half a grid unit on the left for areas at x 0 and on the right for areas that
				// reach the right edge. For example, an area at x 0, width 1, y 0, height 0.5 gets
				// only a bottom line, from left + padding to right - padding.
				if (!isUsingFullBleedMode) {
					float y = area.getY(portrait);
					float x = area.getX(portrait);
					// Rounding keeps float noise from adding a divider. For example, 0.3333 +
					// 0.6667 comes out as 1.0 and draws no right-edge line.
					float width = roundToThreePlaces(x + area.getWidth(portrait));
					float height = roundToThreePlaces(y + area.getHeight(portrait));
					int left = child.getLeft();
					int right = child.getRight();
					int top = child.getTop();
					int bottom = child.getBottom();

					if (width < 1) {
						canvas.drawLine(right, top, right, bottom, dividerPaint);
					}
					if (height < 1) {
						canvas.drawLine(left + ((x > 0) ? 0 : padding),
								bottom,
								right - ((width < 1) ? 0 : padding),
								bottom,
								dividerPaint);
					}
				}
			}
		}

		if (FlipboardManager.instance.useTrackedTasks && log.enabled) {
            drawDebugScores(canvas);
		}
	}

	/**
	 * The factor is 1000. For example, 0.99951 becomes 999.51, which rounds to 1000 and divides
	 * back to 1.0.
	 */
	private static float roundToThreePlaces(float val) {
		int factor = (int) Math.pow(10, 3);
		return (float) Math.round(factor * val) / factor;
	}

	/**
	 * Marking the header hidden stops an overlay header from making the page inverted. topicPage
	 * makes applyStyle add the topic header.
	 */
	final void setTopicMode() {
        hideCenterView();
        headerHidden = true;
        topicPage = true;
	}
	void setIsImagePage(boolean imagePage) {
		this.imagePage = imagePage;
	}
	void setIsVideoPage(boolean videoPage) {
		this.videoPage = videoPage;
	}

	void setIsAudioPage(boolean audioPage) {
		this.audioPage = audioPage;
	}

	void setIsSectionTilePage(boolean sectionTilePage) {
		this.sectionTilePage = sectionTilePage;
	}

	/**
	 * The method stores the flag, picks the drop-shadow or transparent background, and returns the
	 * value it was given.
	 */
	final boolean setSelectedState(boolean selected) {
		this.selected = selected;
		if (selected) {
			setBackgroundResource(R.drawable.white_drop_shadow);
		} else {
			setBackgroundResource(R.color.transparent);
			selected = false;
		}
		return selected;
	}

	/**
	 * onStateChanged checks this before recording items. Subclasses can override it to turn
	 * recording off.
	 */
	public boolean canRecordItems() {
		return true;
	}

	@Override
	public final void onStateChanged(boolean readerVisible, int state) {
		// Items are recorded once per group. group.dirty blocks repeat records when the page is
		// shown again.
		if (readerVisible && state == 0) {
			if (canRecordItems()) {
				if (!group.dirty) {
					ArrayList<FeedItem> currentItems = new ArrayList<FeedItem>();
					for (int i = 0; i < items.size(); i++) {
						FeedItem item = items.get(i);
						// An app-cover item records the FeedItem stored as its view's tag, and a
						// list item records the items that refer to it instead of itself. This
						// loop assumes every item index has a view.
						if (item != null && item.type != null && item.type.equals("synthetic-client-app-cover")) {
							currentItems.add((FeedItem) itemViews.get(i).getTag());
						} else if (item != null && item.type != null && item.type.equals("list")) {
							if (item.referredByItems != null) {
								currentItems.addAll(item.referredByItems);
							}
						} else {
							currentItems.add(item);
						}
					}
					recordDisplayedItems(currentItems);
					group.dirty = true;
				}
			}
		}

		// The pagebox display event is not guarded by the dirty flag, so it is sent each time the
		// page is shown in state 0.
		if (state == 0 && readerVisible) {
			if (group.pageboxAdded && group.pagebox != null) {
				SidebarGroup$RenderHints hints = group.pagebox.getPageboxHints();
				if (hints != null) {
					UsageEvent event = new UsageEvent(UsageEvent.EventAction.pagebox_display, UsageEvent.EventCategory.section);
					event.set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid);
					event.set(UsageEvent.CommonEventData.display_style, hints.type);
					event.set(UsageEvent.CommonEventData.page_num, hints.pageIndex);
                    event.set(UsageEvent.CommonEventData.type, group.pagebox.usageType);
                    List<FeedItem> flatPageboxItems;
                    // The item count is set only when the pagebox has items. It is the size of the
                    // flattened list.
                    if (group.pagebox.items != null) {
                        flatPageboxItems = AndroidUtil.flattenItems(group.pagebox.items);
                        event.set(UsageEvent.CommonEventData.number_items, flatPageboxItems.size());
                    }
					event.submit();
				}
			}
		}
	}

	/**
	 * Each non-null item becomes one display_item event. Its source object holds the id and
	 * service of the primary item's original, and all events are submitted together as one list.
	 */
	private void recordDisplayedItems(List<FeedItem> displayedItems) {
		List<UsageEvent> eventList = new ArrayList<UsageEvent>(displayedItems.size());
		for (FeedItem item : displayedItems) {
            if (item == null) {
                continue;
            }
			UsageEvent eventDisplay = new UsageEvent(UsageEvent.EventAction.display_item, UsageEvent.EventCategory.section);
			eventDisplay.set("section_id", section.tocSection.remoteid);
			eventDisplay.set("partner_id", section.meta.partnerId);
			eventDisplay.set(UsageEvent.CommonEventData.server_properties, item.getAdditionalUsage());
			eventDisplay.set("item_type", item.type);
			eventDisplay.set("item_id", item.id);
			eventDisplay.set("url", item.sourceURL);
			eventDisplay.set("item_partner_id", item.getPartnerID());

			FeedItem primaryItem = item.getPrimaryItem();
			FeedItem origItem = primaryItem.getOriginal();
			if (origItem == primaryItem) {
				origItem = primaryItem;
			}
			FLObject original = new FLObject();
			original.set("id", origItem.id);
			original.set("serviceId", origItem.service);
			eventDisplay.set("source", original);
			eventList.add(eventDisplay);
            if (itemDisplayedCounter != null) {
                itemDisplayedCounter.incrementAndGet();
            }
		}
		FlipboardUsageManager.getInstance().submit(eventList);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removing the observer when the view is detached keeps the section from holding this
		// page. Clearing the field makes applyStyle create a new observer next time.
		if (sectionObserver != null) {
			section.removeObserver(sectionObserver);
			sectionObserver = null;
		}
	}

	/**
	 * Each item is bound to the view at the same index if that view is an ItemView, and a pagebox
	 * view also gets the group's pagebox. An item with no view is saved as an exception and is not
	 * thrown, so the loop goes on.
	 */
	public final void applyItems() {
		if (section == null) {
			throw new IllegalStateException("Section must be set before applying items");
		}
		for (int i = 0; i < items.size(); i++) {
			FeedItem item = items.get(i);
			if (i < itemViews.size()) {
				View v = itemViews.get(i);
				if (v instanceof ItemView) {
					ItemView itemView = (ItemView) v;
					itemView.bind(section, item);
					if ("pagebox".equals(item.type)) {
						((PageboxView) itemView).setPagebox(group.pagebox);
					}
				}
			} else {
				ExceptionHandler.saveException(new IllegalStateException("SectionPage: number of subViews mismatch with number of items"), new SectionPageItemsCrashListener(this));
			}
		}
		// Sync audio views with the current playback state
		FLAudioManager audioManager = FLAudioManager.instance;
		// The audio views are brought in line with playback: PLAYING when the manager is playing,
		// otherwise BUFFERING while audio is still active.
		if (audioManager != null && (audioManager.isPlaying() || audioManager.isAudioPlaying())) {
			updateAudioState(audioManager.isPlaying() ? FLAudioManager.AudioState.PLAYING: FLAudioManager.AudioState.BUFFERING, audioManager.getCurrentFeedItem());
		}
	}

	/**
	 * AudioView updates are posted to the main thread through a runnable. AudioItemView is updated
	 * directly on the calling thread.
	 */
	public final void updateAudioState(final FLAudioManager.AudioState state, final FeedItem feedItem) {
		for (View v : itemViews) {
			if (v instanceof AudioView) {
				final AudioView item = (AudioView) v;
				item.flipboardManager.runOnMainThread(new AudioViewStateUpdater(item, feedItem, state));
			} else if (v instanceof AudioItemView) {
				AudioItemView item = (AudioItemView) v;
				item.onAudioStateChanged(state, feedItem);
			}
		}
	}

	/**
	 * Areas, item views and items are paired by index, and drawing stops at the first area with no
	 * view. The score and its reason are drawn 50 px right of each view's x, at half its height.
	 */
	protected void drawDebugScores(Canvas c) {
		if (!itemViews.isEmpty()) {
			int width = c.getWidth();
			int height = c.getHeight();
			// Orientation here comes from the canvas size, not from the configuration.
			boolean portrait = height > width;

			int i = 0;
			List<SectionPageTemplate$Area> areas = template.getAreas(portrait);
			for (SectionPageTemplate$Area area : areas) {
				if (i < itemViews.size()) {
					View itemView = itemViews.get(i);
					StringBuilder why = new StringBuilder();
					c.drawText("Score: " + Group.scoreItem(width, height, area, section, items.get(i), portrait, why) + " why: " + why.toString(), itemView.getX() + 50, itemView.getY() + (itemView.getHeight() / 2), debugPaint);
					i++;
				}
				else {
					return;
				}
			}
		}
	}
	void setIsOpenedFromThirdParty(boolean openedFromThirdParty) {
		this.openedFromThirdParty = openedFromThirdParty;
	}

    /**
     * This does nothing when the header has no section-button image view. Otherwise it maps the
     * section's sidebar groups through Section$HasSidebarRenderHints and subscribes
     * SectionPageHeaderImageVisibility with this page and that image view.
     */
    public final void loadHeaderImage() {
        ImageView sectionLogo = (ImageView) findViewById(R.id.section_button_image_view);
        if (sectionLogo != null) {
            section.observeSidebarGroups().map(new Section$HasSidebarRenderHints(section))
                    .subscribe(new SectionPageHeaderImageVisibility(this, sectionLogo));
        }
    }
}
