/*
 * Holds an author's image, service, names, profile URL, user id and description. fromAccount
 * copies the identifying fields from an Account and returns this for chaining.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;
import flipboard.service.Account;

public class Author extends JsonSerializable {

    public Image authorImage;
    public String service;
    public String authorUsername;
    public String authorDisplayName;
    public String authorURL;
    public String userid;

    public String authorDescription;

    /**
     * authorImage and authorDescription keep their values. fromAccount.userService must be
     * non-null.
     */
    Author fromAccount(Account fromAccount) {
        service = fromAccount.getService();
        authorUsername = fromAccount.userService.screenname;
        authorDisplayName = fromAccount.getName();
        authorURL = fromAccount.userService.profileURL;
        userid = fromAccount.userService.userid;

        return this;
    }
}
