/*
 * Kinds of event a section hands to its observers, with one data value.
 */
package flipboard.service;

public enum Section$Message {
    IN_PROGRESS, NEW_TOC_ITEM, NEW_COVER_ITEM, NEW_SIDEBAR_DATA, END_UPDATE, ACCEPT_INVITE, RELOGIN, EXCEPTION
}
