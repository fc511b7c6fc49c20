/*
 * Group info parsed from a push message: a type string, matched against the two constants below,
 * and the actor who triggered it.
 */
package flipboard.model;

public class GCMMessage$Group {

    public static final String GROUP_TYPE_FOLLOWED = "followedYou";
    public static final String GROUP_TYPE_SHARED = "sharedWithYou";

    @GCMMessage$Group$GroupType
    public String type;
    public GCMMessage$Group$Actor actor;

}
