/*
 * An Author that also holds one comment, like or share entry; fromAccount fills it in for an
 * action made by the given account.
 */
package flipboard.model;

import flipboard.service.Account;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class Commentary extends Author {

    public String id;
    public String type;
    public boolean connection;
    public int commentCount;
    public long dateCreated;

    public String text;
    public String sourceURL;

    public List<FeedSectionLink> sectionLinks;
    public boolean canDelete;

    /**
     * dateCreated is stored in seconds. Section links and the comment count are reset, while id,
     * connection and canDelete keep their values.
     */
    public Commentary fromAccount(String commentType, String commentText, Account fromAccount) {
        super.fromAccount(fromAccount);

        type = commentType;
        text = commentText;
        if (authorImage == null) {
            authorImage = new Image();
        }
        authorImage.smallURL = fromAccount.userService.getProfileImage();
        dateCreated = System.currentTimeMillis() / 1000;
        sectionLinks = null;
        commentCount = 0;

        return this;
    }
}
