/*
 * Plain JSON model of an invitation: a token, a title, the author's names, image, description and
 * URL, a service and a magazine target.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

@SuppressWarnings("unused")
public class Invite extends JsonSerializable {

    public String inviteToken;
    public String title;
    public String authorDisplayName;
    public String authorUsername;
    public Image authorImage;
    public String authorDescription;
    public String authorURL;
    public String service;
    public String magazineTarget;
}
