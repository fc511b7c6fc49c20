/*
 * Kinds of target in the share grid; each is drawn and handled differently.
 */
package flipboard.activities;

enum ItemShareOptionsFragment$AccountItem$Type {
    wechat_chat,
    wechat_stream,
    account_signed_in,
    service_not_signed_in,
    email,
    other_apps
}
