/*
 * JSON-mapped section offered during first run, with display text, image names and flags for
 * preselection and for selection when no category picker is shown.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

public class FirstRunSection extends JsonSerializable {
    public String remoteid;
    public String title;
    public String description;
    public String imageURL;

    public String feedType;
    public boolean selectedIfNoCategoryPicker;
    public String selectedImageName;

    public String maskImageName;
    public boolean preselected;
    public String position;
}
