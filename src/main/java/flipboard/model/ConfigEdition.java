package flipboard.model;

import flipboard.json.JsonSerializable;

/**
 * An edition of the content guide: its name, locale and language, and whether it is the one in use.
 */
public class ConfigEdition extends JsonSerializable {
    public String displayName;
    public String locale;
    public String language;
    public boolean currentEdition;
}
