/*
 * Implements the Android Menu interface over an ordered list of FLActionBarMenuItem objects,
 * supporting adding, inserting, lookup and removal by item id, while group operations and several
 * other Menu calls throw UnsupportedOperationException. addShareItems fills the menu with share,
 * like, flip and save-image buttons for a feed item, each wired to a SocialHelper or ImageSave
 * call through its click listener. The like button is found again by its fixed id 1, both after a
 * click and in onCommentaryChanged, which runs because addShareItems registers this menu as an
 * observer of the social item.
 */
package flipboard.gui.actionbar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.SocialFormatter;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.HasCommentaryItem;
import flipboard.model.HasCommentaryItem$CommentaryChangedObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.usage.UsageEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.ImageSave;
import flipboard.util.JavaUtil;
import flipboard.util.SocialHelper;

import java.util.ArrayList;

public class FLActionBarMenu implements Menu, HasCommentaryItem$CommentaryChangedObserver {

    private final FlipboardManager flipboardManager = FlipboardManager.instance;
	/**
	 * Backing list; its order is what size, getItem and getItemAt expose, and an item's order
	 * value never changes its position.
	 */
	private ArrayList<FLActionBarMenuItem> items;
	private Context context;

	public FLActionBarMenu(Context context) {
		this.items = new ArrayList<FLActionBarMenuItem>();
		this.context = context;
	}

	public final FLActionBarMenuItem addTitledItem(CharSequence title) {
		return this.addItem(0, 0, 0, title);
	}

	public final FLActionBarMenuItem addItemForTitleRes(int titleRes) {
		return this.addItemFromTitleRes(0, 0, 0, titleRes);
	}

	// index -1 appends the item at the end
	public final FLActionBarMenuItem insertItem(int groupId, int itemId, int order, CharSequence title, int index) {
		FLActionBarMenuItem newItem = new FLActionBarMenuItem(this.context, groupId, itemId, order, title);
		// Items start with showAsAction 0, overriding the constructor default of 1; any index
		// other than -1 must lie within 0..size or ArrayList.add throws IndexOutOfBoundsException.
		newItem.setShowAsAction(0);
		if(index == -1) {
			this.items.add(newItem);
		} else {
			this.items.add(index, newItem);
		}

		return newItem;
	}

	/**
	 * Appends, so the order argument is stored on the item but not used to position it.
	 */
	public final FLActionBarMenuItem addItem(int groupId, int itemId, int order, CharSequence title) {
		return this.insertItem(groupId, itemId, order, title, -1);
	}

	/**
	 * Unlike addItemFromTitleRes, this puts the new item at the front (index 0) with group and
	 * order 0.
	 */
	public final FLActionBarMenuItem addItemWithTitleRes(int itemId, int titleRes) {
		String titleString = this.context.getString(titleRes);

		return this.insertItem(0, itemId, 0, titleString, 0);
	}

	public final FLActionBarMenuItem addItemFromTitleRes(int groupId, int itemId, int order, int titleRes) {
		String titleString = this.context.getString(titleRes);
		return this.addItem(groupId, itemId, order, titleString);
	}

	@Override
	public MenuItem add(int titleRes) {
		return this.addItemForTitleRes(titleRes);
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, int titleRes) {
		return this.addItemFromTitleRes(groupId, itemId, order, titleRes);
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
		return this.addItem(groupId, itemId, order, title);
	}

	@Override
	public MenuItem add(CharSequence title) {
		return this.addTitledItem(title);
	}

	/**
	 * Sub-menus are not supported; all four addSubMenu variants return null rather than a SubMenu.
	 */
	@Override
	public SubMenu addSubMenu(CharSequence cs) {
		return null;
	}

	@Override
	public SubMenu addSubMenu(int i) {
		return null;
	}

	@Override
	public SubMenu addSubMenu(int i, int i1, int i2, CharSequence cs) {
		return null;
	}

	@Override
	public SubMenu addSubMenu(int i, int i1, int i2, int i3) {
		return null;
	}

	@Override
	public int addIntentOptions(int i, int i1, int i2, ComponentName cn,
	                            Intent[] itns, Intent intent, int i3, MenuItem[] mis) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void removeItem(int id) {
		// Removes only the first item with this id; other items sharing it stay, and an unknown id
		// is ignored.
		FLActionBarMenuItem item = this.findItemById(id);
		if(item != null) {
			this.items.remove(item);
		}
	}

	@Override
	public void removeGroup(int i) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void clear() {
		this.items.clear();
	}

	@Override
	public void setGroupCheckable(int i, boolean bln, boolean bln1) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setGroupVisible(int i, boolean bln) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setGroupEnabled(int i, boolean bln) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean hasVisibleItems() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public MenuItem findItem(int id) {
		return this.findItemById(id);
	}

	/**
	 * Linear scan in list order returning the first match or null; with duplicate ids, such as two
	 * items with id 0, the one nearer the front wins.
	 */
	public final FLActionBarMenuItem findItemById(int id) {
		for(FLActionBarMenuItem item : this.items) {
			if(item.getItemId() == id) {
				return item;
			}
		}
		return null;
	}

	@Override
	public int size() {
		return this.items.size();
	}

	public final FLActionBarMenuItem getItemAt(int i) {
		return this.items.get(i);
	}

	@Override
	public MenuItem getItem(int i) {
		return this.getItemAt(i);
	}

	@Override
	public void close() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean performShortcut(int i, KeyEvent ke, int i1) {
		return false;
	}

	@Override
	public boolean isShortcutKey(int i, KeyEvent ke) {
		return false;
	}

	@Override
	public boolean performIdentifierAction(int i, int i1) {
		return false;
	}

	@Override
	public void setQwertyMode(boolean bln) {
	}

	/**
	 * Both feed items are dereferenced before any check, so neither may be null. Buttons use fixed
	 * ids: 2 share with service, 0 share, 1 like, 6 flip, 0 save image.
	 */
	public final void addShareItems(final FlipboardActivity activity, final Section section, final FeedItem socialItem, FLActionBar$FLActionBarButtonStyle userInterfaceStyle, final boolean isCurrentFLActionBarItem, final FeedItem linkItem) {
		ConfigService service;
		// Items with social context or from Google Reader use their own service's config; all
		// others use the "flipboard" config, which then decides canShare, canLike and the icons.
		if (socialItem.hasSocialContext() || socialItem.isGoogleReaderItem()) {
			service = FlipboardManager.instance.getConfigService(socialItem.service);
		} else {
			service = FlipboardManager.instance.getConfigService("flipboard");
		}

		// Lets onCommentaryChanged keep the like button's checked state in step with the item.
		socialItem.addObserver(this);

        // True only when User.isLaunchActivityInactive() and isCurrentFLActionBarItem both hold;
        // it gates the share-with-service and like buttons but not share, flip or save image.
        boolean inActiveActivity = User.isLaunchActivityInactive() && isCurrentFLActionBarItem;

        // create and add share-with-service button
          if (inActiveActivity && linkItem.canShare(service)) {
              String actionString = JavaUtil.capitalize(service.singularShareItemString());
              // Inserted at the front; since share, like and flip are each inserted at index 0
              // afterwards, when all are added the front order ends up flip, like, share,
              // share-with-service, then earlier items, with save image appended last.
              FLActionBarMenuItem item = this.insertItem(0, 2, 0, actionString, 0);
              item.setIconRes(AndroidUtil.getShareIconResource(service));
              item.applyButtonStyle(userInterfaceStyle);
              item.clickListener = new MenuItem.OnMenuItemClickListener() {


			@Override
			public boolean onMenuItemClick(MenuItem mi) {
				SocialHelper.shareWithService(activity, section, linkItem);
				return true;
			}
		};
          item.enabled = true;
          // Switches the button to shown-as-action, undoing the 0 set by insertItem.
          item.setShowAsAction(1);
          item.getActionView().setContentDescription(this.context.getString(R.string.share));
        }

        // create and add share items
        if (linkItem.canShareLink) {
            // addItemWithTitleRes inserts at index 0 with id 0, the same id the save-image item
            // gets.
            FLActionBarMenuItem item = this.addItemWithTitleRes(0, R.string.share);
            item.getActionView().setContentDescription(this.context.getString(R.string.share));
            item.clickListener = new MenuItem.OnMenuItemClickListener() {


                @Override
                public boolean onMenuItemClick(MenuItem mi) {
                    SocialHelper.showShareOptions(linkItem, section, activity);
                    return true;
                }
            };
            item.applyButtonStyle(userInterfaceStyle);
            item.setIconRes(R.drawable.action_bar_share);
            item.enabled = true;
            item.setShowAsAction(1);
        }

          // create and add like button
          if (inActiveActivity && socialItem.canLike(service)) {
              // The label is the chosen service's like verb, capitalized, so it varies with the
              // service.
              String actionString = JavaUtil.capitalize(SocialFormatter.getLikeVerb(activity, service));
              FLActionBarMenuItem item = this.insertItem(0, 1, 0, actionString, 0);
              item.setIconRes(AndroidUtil.getLikeIconResource(service));
              item.applyButtonStyle(userInterfaceStyle);
              // checkable must be set before setCheckedValue, which ignores the value on items
              // that are not checkable.
              item.checkable = true;
              item.setCheckedValue(socialItem.isLiked());
              item.enabled = true;
              item.getActionView().setContentDescription(context.getString(R.string.like));
              item.setShowAsAction(1);

              item.clickListener = new MenuItem.OnMenuItemClickListener() {


			@Override
			public boolean onMenuItemClick(MenuItem mi) {
				SocialHelper.toggleLike(socialItem, activity, section);
				// Re-reads the liked state after the toggle and finds the button by id 1 instead
				// of using the captured item.
				findItemById(1).setCheckedValue(socialItem.isLiked());
				return true;
			}
		};
        }

        // create and add flip button
        if (linkItem.canShareLink && !FlipboardManager.isMagazineDisabled()) {
            FLActionBarMenuItem flipItem = this.insertItem(0, 6, 0, JavaUtil.capitalize(activity.getResources().getString(R.string.flip)), 0);
            flipItem.getActionView().setContentDescription(this.context.getString(R.string.flip));
            flipItem.setIconRes(R.drawable.action_bar_flip);
            flipItem.applyButtonStyle(userInterfaceStyle);

            flipItem.clickListener = new MenuItem.OnMenuItemClickListener() {


                @Override
                public boolean onMenuItemClick(MenuItem mi) {
                    // Clicks from the current action-bar item are reported as detail, all others
                    // as social_card.
                    UsageEvent.FlipItemNavFrom from = isCurrentFLActionBarItem ? UsageEvent.FlipItemNavFrom.detail : UsageEvent.FlipItemNavFrom.social_card;
                    SocialHelper.startInlineFlip(activity, activity.findViewById(android.R.id.content), section, linkItem, from);
                    return true;
                }
            };
            flipItem.enabled = true;
            flipItem.setShowAsAction(1);
        }

        // create and add save image button
        if (linkItem.canSaveImage()) {
            // Appended at the end with id 0; it keeps showAsAction 0 and gets no icon or button
            // style, unlike the other buttons.
            FLActionBarMenuItem saveItem = this.addItemForTitleRes(R.string.save_image);
            saveItem.clickListener = new MenuItem.OnMenuItemClickListener() {


                @Override
                public boolean onMenuItemClick(MenuItem mi) {
                    ImageSave.saveImage(activity, linkItem, section);
                    return true;
                }
            };
        }
    }

  /**
   * Updates only the button with id 1, and does nothing when no such item exists or the changed
   * item is not a FeedItem.
   */
  @Override
  public void onCommentaryChanged(HasCommentaryItem item) {
	  FLActionBarMenuItem likeMenuItem = findItemById(1);
	  if (likeMenuItem != null && item instanceof FeedItem) {
		  likeMenuItem.setCheckedValue(((FeedItem) item).isLiked());
      }
  }

}
