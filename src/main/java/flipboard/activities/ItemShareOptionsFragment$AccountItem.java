/*
 * One cell of the share grid. Its type is always set. Signed-in entries also carry an account and
 * that account's service, not-signed-in entries carry only the service, and the fixed wechat,
 * email and other_apps entries carry neither.
 */
package flipboard.activities;

import flipboard.model.ConfigService;
import flipboard.model.SectionListItem;
import flipboard.service.Account;

class ItemShareOptionsFragment$AccountItem {
    ConfigService service;
    Account account;
    SectionListItem sectionItem;
    ItemShareOptionsFragment$AccountItem$Type type;

    ItemShareOptionsFragment$AccountItem(ItemShareOptionsFragment$AccountItem$Type type) {
        this.type = type;
    }

    ItemShareOptionsFragment$AccountItem(Account account, ConfigService service) {
        this(ItemShareOptionsFragment$AccountItem$Type.account_signed_in);
        this.account = account;
        this.service = service;
    }

    ItemShareOptionsFragment$AccountItem(ConfigService service) {
        this(ItemShareOptionsFragment$AccountItem$Type.service_not_signed_in);
        this.service = service;
    }
}
