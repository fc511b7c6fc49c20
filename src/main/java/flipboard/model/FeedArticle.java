/*
 * JSON-mapped record naming an article by partner, section, template path and URL.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

public class FeedArticle extends JsonSerializable {
    public String partnerID;
    public String sectionID;
    public String templatePath;
    public String url;
}
