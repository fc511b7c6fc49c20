/*
 * Holds the author fields shared by comment and non-comment entries, and loadImageUrl fills in an
 * avatar URL from the service config when none was supplied.
 */
package flipboard.gui;

import flipboard.model.ConfigService;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;

public class CommentaryList$AuthorDetails {
    public String imageUrl;
    public FeedSectionLink sectionLink;
    public String service;
    public String title;
    public String username;

    /**
     * Acts only when imageUrl is still null and service is set and is not "flipboard"; it then
     * copies that service's icon64OpaqueURL, which may itself be null, so imageUrl can stay null.
     */
    protected final void loadImageUrl() {
        if ((this.imageUrl == null) && (this.service != null) && (!this.service.equals("flipboard"))) {
            ConfigService configService = FlipboardManager.instance.getConfigService(this.service);
            this.imageUrl = configService.icon64OpaqueURL != null ? configService.icon64OpaqueURL : null;
        }
    }
}
