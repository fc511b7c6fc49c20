/*
 * Represents a linked service account both as a database row and as a content-drawer entry. It
 * pairs the service's UserService description with an Account$Meta of per-account settings. The
 * database constructor rebuilds both from a row: from JSON blobs, or, when the descriptor blob is
 * null, from separate columns plus a meta blob parsed through MetaData. Every meta change goes
 * through scheduleMetaSave, which marks meta modified and postpones one lazily created save task
 * bound to the current user. The remaining methods map service names to subscription checks,
 * paywall resource ids and drawer display values.
 */
package flipboard.service;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.io.Download;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.FLObject;
import flipboard.model.UserService;
import flipboard.util.Format;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.ProcrastinatingTimerTask;

import java.util.List;

public class Account implements ContentDrawerListItem, DatabaseRow {
	public UserService userService;
	public Account$Meta meta = new Account$Meta();
	public volatile Download metaDownload;
	public volatile Download imageDownload;
	private ProcrastinatingTimerTask metaSaveTask;

	/**
	 * Row id read from the id column and returned by getId.
	 */
	int databaseId;

	public Account(DatabaseHandler dbh) {
		this((UserService) null);
		this.databaseId = dbh.getInt("id");
		byte[] descriptor = dbh.getBlob("descriptor");
		// A null descriptor blob selects the column-by-column path below, which also decides how
		// metaData is read.
		boolean descriptorIsValid = descriptor != null;
		if (descriptorIsValid) {
			this.userService = JsonSerializationWrapper.readValueFromBytes(descriptor, UserService.class);
		} else {
			this.userService = new UserService();
			this.userService.service = dbh.getString("service");
			this.userService.userid = dbh.getString("serviceId");
			this.userService.name = dbh.getString("name");
			this.userService.screenname = dbh.getString("screenName");
			this.userService.email = dbh.getString("email");
			userService.setProfileImage(dbh.getString("image"));
			this.userService.profileURL = dbh.getString("profile");
		}

		byte[] metaData = dbh.getBlob("metaData");
		if (descriptorIsValid) {
			// If metaData is null, meta keeps the default instance created with the object.
			if (metaData != null) {
				meta = JsonSerializationWrapper.readValueFromBytes(metaData, Account$Meta.class);
			}
		} else {
			// This local MetaData shadows the meta field. Its values are copied into this.meta,
			// and then a save is scheduled.
			MetaData meta = new MetaData(this);
			meta.setMetaData(metaData);
			this.meta.isReadLaterService = meta.getMetaData().getBoolean("isReadLaterService", false);
			this.meta.selectedShareTargets = meta.getMetaData().getObject("selectedShareTargets");

			scheduleMetaSave();
		}
	}

	public Account(UserService userService) {
		this.userService = userService;
	}

	public Account(UserService userService, boolean isReadLaterService) {
		this(userService);

		// meta starts with the flag false, so a save is scheduled only when true is passed.
		if (meta.isReadLaterService != isReadLaterService) {
			meta.isReadLaterService = isReadLaterService;
			scheduleMetaSave();
		}
	}

	@Override
	public final int getId() {
		return databaseId;
	}

	@Override
	public final String getKey() {
		return "accounts";
	}

	/** The account's key in User.accounts: "service:userid". */
	public final String getKey2() {
		return userService.service + ":" + userService.userid;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Account) {
			Account other = (Account) o;
			// Two accounts are equal when their UserService values match and their metas match
			// under Account$Meta.equals, which ignores tokens.
			return userService.equals(other.userService) && JavaUtil.equalsNullSafe(meta, other.meta);
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = 5;
		result = 41 * result + ((userService != null) ? userService.hashCode() : 0);
		result = 41 * result + ((meta != null) ? meta.hashCode() : 0);
		return result;
	}

	/**
	 * A null service or user id never matches, even when the stored fields are null.
	 */
	public final boolean matchesService(String service, String userId) {
		return service != null && userId != null &&
				service.equals(userService.service) && userId.equals(userService.userid);
	}

	public final String getServiceUserKey() {
		// Builds the same "service:userid" string as getKey2.
		return userService.service + ":" + userService.userid;
	}

	@Override
	public String toString() {
		return Format.format("Account[%s:%s: %s: meta=%s]", userService.service, userService.userid, userService.screenname, meta);
	}

	@Override
	public String getName() {
		return userService.name;
	}

	@Override
	public String getDescription() {
		return userService.screenname;
	}

	@Override
	public String getIcon() {
		return userService.getProfileImage();
	}

	@Override
	public int getItemType() {
		return 2;
	}

	/**
	 * Only nytimes and ft count. Any level other than "none", including a null level, counts as
	 * subscribed.
	 */
	public final boolean hasSubscription() {
		boolean ret = false;
		if ("nytimes".equals(userService.service)) {
			assert "nytimes".equals(userService.service);
			ret = !"none".equals(userService.subscriptionLevel);
		} else if ("ft".equals(userService.service)) {
			assert "ft".equals(userService.service);
			ret = !"none".equals(userService.subscriptionLevel);
		}
		return ret;
	}

	/**
	 * Full access depends on service and device. nytimes needs "all" or the level for the current
	 * form factor ("smartphone" on phones, "tablet" otherwise), ft needs "premium", and wsj needs
	 * any level other than "none". A nytimes tablet user with level "smartphone" gets false.
	 */
	public final boolean hasFullAccess() {
		boolean ret = false;
		if ("nytimes".equals(userService.service)) {
			assert "nytimes".equals(userService.service);
			if (FlipboardApplication.instance.isPhone()) {
				ret = "all".equals(userService.subscriptionLevel) || "smartphone".equals(userService.subscriptionLevel);
			} else {
				ret = "all".equals(userService.subscriptionLevel) || "tablet".equals(userService.subscriptionLevel);
			}
		} else if ("ft".equals(userService.service)) {
			assert "ft".equals(userService.service);
			ret = "premium".equals(userService.subscriptionLevel);
		} else if ("wsj".equals(userService.service)) {
			ret = !"none".equals(userService.subscriptionLevel);
		}
		return ret;
	}

	/**
	 * Returns 0 for services other than nytimes and ft, as do the three resource lookups after it.
	 */
	public static int getLabelResId(String service) {
		if ("nytimes".equals(service)) {
			return R.string.label_nytimes_paywall;
		}
		if ("ft".equals(service)) {
			return R.string.label_ft_paywall;
		}
		return 0;
	}

	public static int getIconResId(String service) {
		if ("nytimes".equals(service)) {
			return R.string.paywall_nytimes_message;
		}
		if ("ft".equals(service)) {
			return R.string.paywall_ft_message;
		}
		return 0;
	}

	public static int getSummaryResId(String service) {
		if ("nytimes".equals(service)) {
			return R.string.label_nytimes_paywall;
		}
		if ("ft".equals(service)) {
			return R.string.label_ft_paywall_desc;
		}
		return 0;
	}

	/**
	 * For ft, isGift selects the no_trial button string; nytimes ignores isGift.
	 */
	public static int getButtonResId(String service, boolean isGift) {
		if ("nytimes".equals(service)) {
			return R.string.nytimes_start_free_trial_button;
		}
		if ("ft".equals(service)) {
			return isGift ? R.string.ft_choose_paywall_button_no_trial : R.string.ft_choose_paywall_button;
		}
		return 0;
	}

	public final void setSelectedShareTargets(FLObject description) {
		Log mainLog = Log.mainLog;
		Object[] args = {this.getService(), description};
		// Stores the new targets in meta, then marks meta modified through scheduleMetaSave.
		this.meta.selectedShareTargets = description;
		scheduleMetaSave();
	}

	/**
	 * Matches the services hasSubscription checks; wsj is not included.
	 */
	public static boolean isSubscriptionService(String service) {
		return "nytimes".equals(service) || "ft".equals(service);
	}

	@Override
	public List<ContentDrawerListItem> getChildren() {
		return null;
	}

	@Override
	public int getUnreadCount() {
		return 0;
	}

	@Override
	public boolean isInvisible() {
		return false;
	}

	@Override
	public void setIsInvisible(boolean invisible) {
	}

	@Override
	public boolean isFolder() {
		return false;
	}

	@Override
	public String getTitleSuffix() {
		return null;
	}

	@Override
	public boolean canEdit() {
		return true;
	}

	@Override
	public void setTitle(String title) {
		// getTitle comes from userService.name, so setting a title always throws.
		throw new RuntimeException("Cannot set title on an account!");
	}

	@Override
	public String getTitle() {
		return userService.name;
	}

	@Override
	public boolean hideImageURL() {
		return false;
	}

	@Override
	public boolean isDisabled() {
		return false;
	}

	@Override
	public String getService() {
		return userService.service;
	}

	@Override
	public boolean isVerified() {
		return false;
	}

	/**
	 * Each call marks meta modified. The first call creates the save task, bound to the user
	 * current at that moment, and every call then postpones that same task, so a burst of changes
	 * shares one task.
	 */
	public final void scheduleMetaSave() {
		meta.modified = true;

		if (metaSaveTask == null) {
			final User user = FlipboardManager.instance.user;
			metaSaveTask = new Account$MetaSaveTask(this, user);
		}

		metaSaveTask.postpone();
	}
}
