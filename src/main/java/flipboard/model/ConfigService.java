/*
 * Models one configured service as an entry in the content drawer. Its public fields hold the
 * service settings, and most text accessors resolve a stored key into display text through
 * FlipboardManager.instance.getDynamicString. Accessors that take hasSubscription first choose
 * between a field and its NoSub twin, then do the same lookup, so callers pick the variant by
 * subscription state instead of reading the fields. getIcon and getName add fallbacks over several
 * icon sizes and naming sources, and isFolder reports true for every service. copy() returns a
 * clone, or null when cloning fails.
 */
package flipboard.model;

import flipboard.service.FlipboardManager;
import flipboard.util.JavaUtil;

/**
 * Implements Cloneable because copy() relies on clone(); under Object's implementation, clone()
 * throws CloneNotSupportedException for any class without this interface.
 */
public class ConfigService extends ContentDrawerListItemBase implements Cloneable {

    /**
     * Like and unlike start as true, while the other boolean flags here start as false until they
     * are assigned.
     */
    public boolean supportsLike = true;
    public boolean supportsUnlike = true;
    public boolean canShare;
    public boolean canCompose;
    public boolean supportsShareTargets;
    public boolean hideLikesInSocialCard;
    public boolean supportsUnreadCounts;
    public String shareIconStyle;
    public String likeIconStyle;
    /**
     * getIcon tries these sized icon fields from 128 down to 16, after the generic icon field; the
     * gray and opaque variants below are not in that chain.
     */
    public String icon16URL;
    public String icon24URL;
    public String icon32URL;
    public String icon48URL;
    public String icon64URL;
    public String icon96URL;
    public String icon128URL;
    public String icon64GrayURL;
    public String icon64OpaqueURL;
    /**
     * Metering defaults are the unit "day", one unit per session and at most 3 articles per
     * session; these values hold unless the fields are assigned.
     */
    public String meteringTimeUnit = "day";
    public int meteringUnitsPerSession = 1;
    public int meteringMaxArticleCountPerSession = 3;
    public boolean displayUserNameInAvatarPopOver;
    public boolean newestCommentsFirst;
    public boolean supportsMultipleSelectedShareTargets;
    public boolean defaultShareTextEnabled;
    public long meteringReadArticleExpirationTime = 2592000;
    public String meteringInterstitialBackgroundUrl = "http://cdn.example/assets/publisher/interstitial.jpg";
    public String meteringRoadblockBackgroundUrl = "http://cdn.example/assets/publisher/roadblock.jpg";
    public String subsectionMethodName;
    /**
     * A field ending in Key holds a lookup key, not display text; the matching accessor without
     * the suffix resolves it through getDynamicString, for example displayNameKey through
     * displayName().
     */
    public String displayNameKey;
    public String shareButtonTitleKey;
    public String primaryShareButtonTitleKey;
    public String secondaryShareButtonTitleKey;
    public String followAlertTitleKey;
    public String followActionType;
    public String likeActionType;
    public String shareActionType;
    public String pastTenseLikeAlertTitleKey;
    public String singularGenericItemStringKey;
    public String pluralGenericItemStringKey;
    public String singularShareItemStringKey;
    public String pluralShareItemStringKey;
    public String pastTenseShareAlertTitleKey;
    public String shareItemPlaceholderStringKey;
    public String tocServiceTileColor;
    public String profilePopOverUserNameFormat;
    public String tocSignInTextKey;
    public boolean isSubscriptionService;
    public String pluralShareTargetDisplayNameKey;
    /**
     * The call-to-action and state HTML fields come in pairs: the plain field is used when
     * hasSubscription is true and the NoSub field when it is false, and the accessors below make
     * that choice.
     */
    public String callToActionLeadPromptSignIn;
    public String callToActionLeadPromptSignInBoldSubstring;
    public String callToActionLeadPromptSignInNoSub;
    public String callToActionLeadPromptSignInBoldSubstringNoSub;
    public String callToActionLeadPromptUpgrade;
    public String callToActionLeadPromptUpgradeBoldSubstring;
    public String callToActionLeadPromptUpgradeNoSub;
    public String callToActionLeadPromptUpgradeBoldSubstringNoSub;
    public String callToActionLeadPromptSubscribe;
    public String callToActionLeadPromptSubscribeBoldSubstring;
    public String callToActionLeadPromptSubscribeNoSub;
    public String callToActionLeadPromptSubscribeBoldSubstringNoSub;
    public String callToActionButtonTitleForNonAuthenticated;
    public String callToActionButtonTitleForNonSubscriber;
    public String callToActionButtonTitleForNonAuthenticatedNoSub;
    public String callToActionButtonTitleForNonSubscriberNoSub;
    /**
     * Link fields go back to the caller as stored, with no dynamic string lookup, unlike the title
     * and prompt fields.
     */
    public String callToActionButtonLinkForNonAuthenticated;
    public String callToActionButtonLinkForNonSubscriber;
    public String callToActionButtonLinkForNonAuthenticatedNoSub;
    public String callToActionButtonLinkForNonSubscriberNoSub;
    public String callToActionSubscribePrompt;
    public String callToActionSubscribePromptForSmartphoneNonAuthenticated;
    public String callToActionSubscribePromptForSmartphoneNonAuthenticatedNoSub;
    public String callToActionSubscribePromptForTabletNonAuthenticated;
    public String callToActionSubscribePromptForTabletNonAuthenticatedNoSub;
    public String callToActionSubscribePromptForSmartphoneAuthenticated;
    public String callToActionSubscribePromptForSmartphoneAuthenticatedNoSub;
    public String callToActionSubscribePromptForTabletAuthenticated;
    public String callToActionSubscribePromptForTabletAuthenticatedNoSub;
    public String callToActionUpgradePromptForSmartphone;
    public String callToActionUpgradePromptForSmartphoneNoSub;
    public String callToActionUpgradePromptForTablet;
    public String callToActionUpgradePromptForTabletNoSub;
    public String stateNonAuthenticatedHTML;
    public String stateNonAuthenticatedTabletHTML;
    public String stateNonAuthenticatedSmartphoneHTML;
    public String stateAuthenticatedNonSubscriberTabletHTML;
    public String stateAuthenticatedNonSubscriberSmartphoneHTML;
    public String stateAuthenticatedNonEntitledTabletHTML;
    public String stateAuthenticatedNonEntitledSmartphoneHTML;
    public String stateNonAuthenticatedTabletNoSubHTML;
    public String stateNonAuthenticatedSmartphoneNoSubHTML;
    public String stateAuthenticatedNonSubscriberTabletNoSubHTML;
    public String stateAuthenticatedNonSubscriberSmartphoneNoSubHTML;
    public String stateAuthenticatedNonEntitledTabletNoSubHTML;
    public String stateAuthenticatedNonEntitledSmartphoneNoSubHTML;
    public int loginPageTabletPortraitWidth;
    public int loginPageTabletPortraitHeight;
    public int loginPageTabletLandscapeWidth;
    public int loginPageTabletLandscapeHeight;
    /**
     * canRead and showSignIn also default to true.
     */
    public boolean canRead = true;
    public boolean showSignIn = true;
    public String id;
    /**
     * Each accessor passes its key straight to getDynamicString, so a null key reaches that method
     * unchanged, and the result for a null or unknown key depends entirely on it.
     */
    public String displayName() {return FlipboardManager.instance.getDynamicString(displayNameKey);}
    public String primaryShareButtonTitle() {return FlipboardManager.instance.getDynamicString(primaryShareButtonTitleKey);}
    public String secondaryShareButtonTitle() {return FlipboardManager.instance.getDynamicString(secondaryShareButtonTitleKey);}
    public String followAlertTitle() {return FlipboardManager.instance.getDynamicString(followAlertTitleKey);}
    public String pastTenseLikeAlertTitle() {return FlipboardManager.instance.getDynamicString(pastTenseLikeAlertTitleKey);}
    public String singularShareItemString() {return FlipboardManager.instance.getDynamicString(singularShareItemStringKey);}
    public String pluralShareItemString() {return FlipboardManager.instance.getDynamicString(pluralShareItemStringKey);}
    public String pastTenseShareAlertTitle() {return FlipboardManager.instance.getDynamicString(pastTenseShareAlertTitleKey);}
    public String shareItemPlaceholderString() {return FlipboardManager.instance.getDynamicString(shareItemPlaceholderStringKey);}
    public String tocSignInText() {return FlipboardManager.instance.getDynamicString(tocSignInTextKey);}
    public String pluralShareTargetDisplayName() {return FlipboardManager.instance.getDynamicString(pluralShareTargetDisplayNameKey);}
    public String shareButtonTitle() {return FlipboardManager.instance.getDynamicString(shareButtonTitleKey);}
    public String singularGenericItemString() {return FlipboardManager.instance.getDynamicString(singularGenericItemStringKey);}
    public String pluralGenericItemString() {return FlipboardManager.instance.getDynamicString(pluralGenericItemStringKey);}

    /**
     * These are transient, so Java serialization skips them.
     */
    public transient boolean fromServer;
    public transient boolean isReadLaterService;

    /**
     * With hasSubscription true, the key in callToActionLeadPromptSignIn is looked up; with false,
     * the one in callToActionLeadPromptSignInNoSub is looked up.
     */
    public String callToActionLeadPromptSignIn(boolean hasSubscription) {
        return FlipboardManager.instance.getDynamicString(hasSubscription ? callToActionLeadPromptSignIn : callToActionLeadPromptSignInNoSub);
    }

    public String callToActionLeadPromptSignInBoldSubstring(boolean hasSubscription) {
        return FlipboardManager.instance.getDynamicString(hasSubscription ? callToActionLeadPromptSignInBoldSubstring : callToActionLeadPromptSignInBoldSubstringNoSub);
    }

    public String callToActionLeadPromptUpgrade(boolean hasSubscription) {
        return FlipboardManager.instance.getDynamicString(hasSubscription ? callToActionLeadPromptUpgrade : callToActionLeadPromptUpgradeNoSub);
    }

    public String callToActionLeadPromptUpgradeBoldSubstring(boolean hasSubscription) {
        return FlipboardManager.instance.getDynamicString(hasSubscription ? callToActionLeadPromptUpgradeBoldSubstring : callToActionLeadPromptUpgradeBoldSubstringNoSub);
    }

    public String callToActionLeadPromptSubscribe(boolean hasSubscription) {
        return FlipboardManager.instance.getDynamicString(hasSubscription ? callToActionLeadPromptSubscribe : callToActionLeadPromptSubscribeNoSub);
    }

    public String callToActionLeadPromptSubscribeBoldSubstring(boolean hasSubscription) {
        return FlipboardManager.instance.getDynamicString(hasSubscription ? callToActionLeadPromptSubscribeBoldSubstring : callToActionLeadPromptSubscribeBoldSubstringNoSub);
    }

    public String callToActionButtonTitleForNonAuthenticated(boolean hasSubscription) {
        return FlipboardManager.instance.getDynamicString(hasSubscription ? callToActionButtonTitleForNonAuthenticated : callToActionButtonTitleForNonAuthenticatedNoSub);
    }

    public String callToActionButtonTitleForNonSubscriber(boolean hasSubscription) {
        return FlipboardManager.instance.getDynamicString(hasSubscription ? callToActionButtonTitleForNonSubscriber : callToActionButtonTitleForNonSubscriberNoSub);
    }

    /**
     * Returns the chosen link field directly, without getDynamicString, so the caller gets exactly
     * the stored value.
     */
    public String callToActionButtonLinkForNonAuthenticated(boolean hasSubscription) {
        return hasSubscription ? callToActionButtonLinkForNonAuthenticated : callToActionButtonLinkForNonAuthenticatedNoSub;
    }

    public String callToActionButtonLinkForNonSubscriber(boolean hasSubscription) {
        return hasSubscription ? callToActionButtonLinkForNonSubscriber : callToActionButtonLinkForNonSubscriberNoSub;
    }

    /**
     * This prompt has no NoSub variant and takes no flag: it always resolves
     * callToActionSubscribePrompt.
     */
    public String callToActionSubscribePrompt() {
        return FlipboardManager.instance.getDynamicString(callToActionSubscribePrompt);
    }

    public String callToActionSubscribePromptForTabletNonAuthenticated(boolean hasSubscription) {
        return FlipboardManager.instance.getDynamicString(hasSubscription ? callToActionSubscribePromptForTabletNonAuthenticated : callToActionSubscribePromptForTabletNonAuthenticatedNoSub);
    }

    public String callToActionSubscribePromptForSmartphoneNonAuthenticated(boolean hasSubscription) {
        return FlipboardManager.instance.getDynamicString(hasSubscription ? callToActionSubscribePromptForSmartphoneNonAuthenticated : callToActionSubscribePromptForSmartphoneNonAuthenticatedNoSub);
    }

    public String callToActionSubscribePromptForTabletAuthenticated(boolean hasSubscription) {
        return FlipboardManager.instance.getDynamicString(hasSubscription ? callToActionSubscribePromptForTabletAuthenticated : callToActionSubscribePromptForTabletAuthenticatedNoSub);
    }

    public String callToActionSubscribePromptForSmartphoneAuthenticated(boolean hasSubscription) {
        return FlipboardManager.instance.getDynamicString(hasSubscription ? callToActionSubscribePromptForSmartphoneAuthenticated : callToActionSubscribePromptForSmartphoneAuthenticatedNoSub);
    }

    public String callToActionUpgradePromptForTablet(boolean hasSubscription) {
        return FlipboardManager.instance.getDynamicString(hasSubscription ? callToActionUpgradePromptForTablet : callToActionUpgradePromptForTabletNoSub);
    }

    public String callToActionUpgradePromptForSmartphone(boolean hasSubscription) {
        return FlipboardManager.instance.getDynamicString(hasSubscription ? callToActionUpgradePromptForSmartphone : callToActionUpgradePromptForSmartphoneNoSub);
    }

    /**
     * The state HTML accessors choose by hasSubscription as above and, like the prompt accessors,
     * pass the chosen field through getDynamicString.
     */
    public String stateNonAuthenticatedTabletHTML(boolean hasSubscription) {
        return FlipboardManager.instance.getDynamicString(hasSubscription ? stateNonAuthenticatedTabletHTML : stateNonAuthenticatedTabletNoSubHTML);
    }

    public String stateNonAuthenticatedSmartphoneHTML(boolean hasSubscription) {
        return FlipboardManager.instance.getDynamicString(hasSubscription ? stateNonAuthenticatedSmartphoneHTML : stateNonAuthenticatedSmartphoneNoSubHTML);
    }

    public String stateAuthenticatedNonSubscriberTabletHTML(boolean hasSubscription) {
        return FlipboardManager.instance.getDynamicString(hasSubscription ? stateAuthenticatedNonSubscriberTabletHTML : stateAuthenticatedNonSubscriberTabletNoSubHTML);
    }

    public String stateAuthenticatedNonSubscriberSmartphoneHTML(boolean hasSubscription) {
        return FlipboardManager.instance.getDynamicString(hasSubscription ? stateAuthenticatedNonSubscriberSmartphoneHTML : stateAuthenticatedNonSubscriberSmartphoneNoSubHTML);
    }

    public String stateAuthenticatedNonEntitledTabletHTML(boolean hasSubscription) {
        return FlipboardManager.instance.getDynamicString(hasSubscription ? stateAuthenticatedNonEntitledTabletHTML : stateAuthenticatedNonEntitledTabletNoSubHTML);
    }

    public String stateAuthenticatedNonEntitledSmartphoneHTML(boolean hasSubscription) {
        return FlipboardManager.instance.getDynamicString(hasSubscription ? stateAuthenticatedNonEntitledSmartphoneHTML : stateAuthenticatedNonEntitledSmartphoneNoSubHTML);
    }

    public String authenticationEndPoint;
    public String authenticationMode;
    public String authenticationUserNameKey;

    @Override
    public String getIcon() {
        // Returns the first non-null value in a fixed order: the base icon field, then sizes 128,
        // 96, 64, 48, 32, 24 and 16. For example, with only icon32URL and icon16URL set it returns
        // icon32URL, and with none set it returns null.
        return
            icon != null ? icon :
                icon128URL != null ? icon128URL :
                    icon96URL != null ? icon96URL :
                        icon64URL != null ? icon64URL :
                            icon48URL != null ? icon48URL :
                                icon32URL != null ? icon32URL :
                                    icon24URL != null ? icon24URL :
                                        icon16URL != null ? icon16URL :
                                            null;
    }

    @Override
    public String getName() {
        if (title != null) {
            return title;
        }
        String name = displayName();
        // Falls back to id, passed through JavaUtil.capitalize, only when title is null and
        // getDynamicString gives null for displayNameKey.
        return name != null ? name : JavaUtil.capitalize(id);
    }

    @Override
    public boolean isFolder() {
        // Always true whatever the children are, overriding the base rule that ties folder status
        // to getChildren.
        return true;
    }

    public String getProfilePopOverUserNameFormat() {
        // Replaces every "%@" placeholder with "%s" so the result works with String.format; for
        // example, "@%@" becomes "@%s". With no format configured, "@%s" is returned.
        return profilePopOverUserNameFormat != null ? profilePopOverUserNameFormat.replace("%@", "%s") : "@%s";
    }

    public boolean supportsFollow() {
        // Follow support depends only on whether a follow alert title key is present; the key's
        // value is not checked.
        return followAlertTitleKey != null;
    }

    public String verifiedImageURL;

    public String getVerifiedImageURLOrDefault() {
        // A null verifiedImageURL falls back to a fixed icon URL.
        return
                verifiedImageURL != null ? verifiedImageURL :
                        "http://cdn.example/serviceIcons/twitter-verified-small.png";
    }

    @Override
    public int getItemType() {
        // Lets drawer code tell this item apart through the constant ITEM_TYPE_CONFIG_SERVICE,
        // which is 5.
        return ContentDrawerListItem.ITEM_TYPE_CONFIG_SERVICE;
    }

    public ConfigService copy() {
        ConfigService copy = null;
        try {
            // If clone throws CloneNotSupportedException, the exception is ignored and copy stays
            // null, so callers must handle a null result.
            copy = (ConfigService) clone();
        } catch (CloneNotSupportedException ignored) {
        }
        return copy;
    }
}
