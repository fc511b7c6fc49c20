/*
 * Implements Android MenuItem as a holder of id, title, icon and check state, whose action view is
 * built lazily on the first getActionView call and then cached. That view is a custom layout, an
 * attribution button showing the title, or by default an FLCameleonImageView sized to
 * action_bar_item_width; only the last is kept in imageView, which setIconRes, setCheckedValue and
 * applyButtonStyle update. The icon drawable is likewise loaded from iconRes on demand. Several
 * MenuItem methods are no-ops or throw UnsupportedOperationException.
 */
package flipboard.gui.actionbar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.gui.FLCameleonImageView;
import flipboard.gui.FLToast;
import flipboard.gui.section.AttributionButtonWithText;

public class FLActionBarMenuItem implements MenuItem {
	Context context;
	int itemId;
	int groupId;
	int order;
	CharSequence title;
	Drawable icon;
	Intent intent;
	char alphabeticShortcut;
	public boolean checkable;
	boolean checked;
	int showAsAction;
	/**
	 * useAttribution and useCustomLayout are read only when the action view is first built;
	 * changing them afterwards has no effect.
	 */
	boolean useAttribution;
	public View actionView;
	/**
	 * Non-null only once the default image-button view has been built; stays null for custom or
	 * attribution views.
	 */
	FLCameleonImageView imageView;
	public boolean enabled;
	public CharSequence label;
	public MenuItem.OnMenuItemClickListener clickListener;
	public boolean useCustomLayout;
	/**
	 * Resource id for the lazily loaded icon; 0 means none.
	 */
	int iconRes;

	/**
	 * Defaults to showAsAction 1 and enabled; FLActionBarMenu.insertItem resets showAsAction to 0.
	 */
	public FLActionBarMenuItem(Context context, int groupId, int itemId, int order, CharSequence title) {
		this.showAsAction = 1;
		this.enabled = true;
		this.itemId = itemId;
		this.groupId = groupId;
		this.order = order;
		this.title = title;
		this.context = context;
	}

	@Override
	public MenuItem setAlphabeticShortcut(char c) {
	    this.alphabeticShortcut = c;
	    return this;
	}

	@Override
	public MenuItem setCheckable(boolean checkable) {
		this.checkable = checkable;
		return this;
	}

	@Override
	public MenuItem setChecked(boolean checked) {
		return setCheckedValue(checked);
	}

	@Override
	public MenuItem setEnabled(boolean b) {
		this.enabled = b;

		return this;
	}

	@Override
	public MenuItem setIcon(int i) {
		return setIconRes(i);
	}

	@Override
	public MenuItem setIcon(Drawable drawable) {
		this.icon = drawable;
		return this;
	}

	@Override
	public MenuItem setIntent(Intent intent) {
		this.intent = intent;
		return this;
	}

	@Override
	public MenuItem setNumericShortcut(char c) {
		return this;
	}

	@Override
	public MenuItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener mi) {
	    this.clickListener = mi;
	    return this;
	}

	/**
	 * Keeps only the alphabetic character; the numeric one is dropped, as in setNumericShortcut.
	 */
	@Override
	public MenuItem setShortcut(char c, char c1) {
	    this.alphabeticShortcut = c1;
	    return this;
	}

	@Override
	public MenuItem setTitle(CharSequence cs) {
	    this.title = cs;
	    return this;
	}

	@Override
	public MenuItem setTitle(int i) {
	    // Resolved at once; an attribution label that is already built keeps its old text.
	    this.title = context.getString(i);
	    return this;
	}

	@Override
	public MenuItem setTitleCondensed(CharSequence cs) {
		return this;
	}

	@Override
	public MenuItem setVisible(boolean visible) {
		return this;
	}

	@Override
	public ActionProvider getActionProvider() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean collapseActionView() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean expandActionView() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public View getActionView() {
		// Built once; later calls return the cached view, including one supplied through
		// setActionView.
		if (actionView == null) {
			if (useCustomLayout) {
				actionView = View.inflate(context, R.layout.action_bar_custom_item, null);
			} else if (useAttribution) {
                AttributionButtonWithText rl = (AttributionButtonWithText) View.inflate(context, R.layout.action_bar_attribution_button, null);
				actionView = rl;
				rl.labelView.setText(title);
				rl.labelView.setVisibility(View.VISIBLE);
			} else {
				this.imageView = (FLCameleonImageView) View.inflate(context, R.layout.action_bar_overflow_button, null);
				final Resources resources = this.context.getResources();
				final int width = resources.getDimensionPixelSize(R.dimen.action_bar_item_width);
				imageView.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
				// Carries over any checked state set before the view existed.
				imageView.setChecked(checked);
				actionView = imageView;
			}
			// Custom and attribution views get no icon here because imageView is null for them.
			if (this.getIcon() != null && imageView != null) {
				imageView.setImageDrawable(this.getIcon());
			}
			// The view id equals the item id, so the view can be found by the same id that
			// findItemById uses.
			actionView.setId(itemId);
			actionView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					// A long press shows the title as a toast; a null title shows as the text null
					// via String.valueOf.
					new FLToast(FLActionBarMenuItem.this.context, String.valueOf(title), (byte) 0).show();
					return true;
				}
			});
		}
		return actionView;
	}

	@Override
	public MenuItem setActionView(View view) {
		// Replaces the view without touching imageView, so later icon or check updates still go to
		// any image view built earlier.
		this.actionView = view;
	    return this;
	}

	@Override
	public MenuItem setActionProvider(ActionProvider ap) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public MenuItem setActionView(int i) {
		this.actionView = View.inflate(this.context, i, null);
	    return this;
	}

	@Override
	public char getAlphabeticShortcut() {
	    return this.alphabeticShortcut;
	}

	@Override
	public int getGroupId() {
	    return this.groupId;
	}

	@Override
	public Drawable getIcon() {
		// Caches the drawable from iconRes; a drawable passed to setIcon takes precedence until
		// setIconRes clears it.
		if (this.icon == null && iconRes != 0) {
			this.icon = this.context.getResources().getDrawable(iconRes);
		}

		return this.icon;
	}

	@Override
	public Intent getIntent() {
	    return this.intent;
	}

	@Override
	public int getItemId() {
	    return this.itemId;
	}

	@Override
	public ContextMenu.ContextMenuInfo getMenuInfo() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public char getNumericShortcut() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public int getOrder() {
	    return this.order;
	}

	@Override
	public SubMenu getSubMenu() {
		return null;
	}

	@Override
	public CharSequence getTitle() {
	    return this.title;
	}

	@Override
	public CharSequence getTitleCondensed() {
	    return this.title;
	}

	@Override
	public boolean hasSubMenu() {
		return false;
	}

	public final void applyButtonStyle(FLActionBar$FLActionBarButtonStyle style) {
		// Builds the action view if needed; only FLCameleonImageView views are styled, and a null
		// style throws NullPointerException in the switch.
		final View actionView = getActionView();
		if (actionView instanceof FLCameleonImageView) {
			final FLCameleonImageView imageView = (FLCameleonImageView) actionView;
			switch (style) {
				case INVERTED:
					imageView.setColorsWithStates(R.color.text_white,
							R.color.icon_pressed,
							R.color.icon_active,
							R.color.icon_pressed);
					break;
				case GREY:
				// GREY and SMALL_GRAY share one color set.
				case SMALL_GRAY:
					imageView.setColorsWithStates(R.color.icon_pressed,
							R.color.icon_active,
							R.color.text_dark,
							R.color.text_dark);
					break;
				case NORMAL:
				default:
					imageView.setColorsWithStates(R.color.text_dark,
							R.color.icon_active,
							R.color.icon_pressed,
							R.color.icon_pressed);
					break;
			}
		}
	}


	@Override
	public void setShowAsAction(int actionEnum) {
		// Stored only; this class does not read showAsAction itself.
		this.showAsAction = actionEnum;
	}

	@Override
	public MenuItem setShowAsActionFlags(int actionEnum) {
		this.showAsAction = actionEnum;
		return this;
	}

	@Override
	public boolean isCheckable() {
	    return this.checkable;
	}

	public final FLActionBarMenuItem setCheckedValue(boolean checked) {
	  // Ignored unless checkable, so setCheckable must come first; the image view, if built, is
	  // updated too.
	  if (this.checkable) {
	      this.checked = checked;
	      if (imageView != null) {
	        imageView.setChecked(checked);
	      }
	    }
	    return this;
	}

	@Override
	public boolean isChecked() {
	    return this.checked;
	}

	@Override
	public boolean isVisible() {
		return true;
	}


	@Override
	public boolean isEnabled() {
		return this.enabled;
	}

	public final FLActionBarMenuItem setIconRes(int iconRes) {
		this.iconRes = iconRes;
		// Clears the cached drawable so getIcon reloads from the new resource, then refreshes the
		// image view if it is already built.
		this.icon = null;
		if (imageView != null) {
			imageView.setImageDrawable(this.getIcon());
		}
	    return this;
	}

	@Override
	public boolean isActionViewExpanded() {
	    throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public MenuItem setOnActionExpandListener(MenuItem.OnActionExpandListener onActionExpandListener) {
	    throw new UnsupportedOperationException("Not supported yet.");
	}

	public final ImageView getImageView() {
		// Forces the view to be built, but still returns null when it is a custom or attribution
		// view.
		if(imageView == null) {
			this.getActionView();
		}
		return imageView;
	}

}
