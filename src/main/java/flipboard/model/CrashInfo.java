/*
 * JSON-serializable record holding identifiers of the last screen, item, item section, item source
 * URL and section.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

/**
 * Crash information.
 * 
 */
public class CrashInfo extends JsonSerializable {

    public String lastEnteredScreen;
    public String lastItemId;
    public String lastItemSectionId;
    public String lastItemSourceUrl;
    public String lastSectionId;
}
