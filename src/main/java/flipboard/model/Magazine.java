/*
 * JSON model of a magazine section with its title, cover, dates, visibility and author. Parsed
 * magazines can come from magazineFromDatabaseHandler, which reads a stored descriptor blob. The
 * four-argument constructor builds a placeholder that carries only a title, a visibility, a
 * drawable id and a link map, and flags it as dummy.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;
import flipboard.json.JsonSerializationWrapper;
import flipboard.service.DatabaseHandler;
import flipboard.service.Section$MagazineVisibility;

import java.util.Map;

@SuppressWarnings("unused")
public class Magazine extends JsonSerializable {

    public String title;

    public String imageURL;

    public String magazineCoverItemId;

    public String feedType;

    public String remoteid;

    public boolean magazineIsDefault;

    public String description;

    public String magazineCategory;

    public long magazineDateLastPosted;

    public long magazineDateCreated;

    public String sectionTitle;

    /**
     * visibility of this magazine to users other than its author
     */
    public Section$MagazineVisibility magazineVisibility;

    /**
     * indicates if this magazine's visibility can be toggled between private and public
     */
    public boolean magazineCanChangeVisibility;

    /**
     * the author of the magazine
     */
    public Author author;

    public String service;

    public String magazineTarget;

    public Image image;

    // dummy magazines
    public Map link;
    /**
     * default image drawable resource to show
     */
    public int defaultMagazineDrawableId;

    public boolean isDummyMagazine;

    public Magazine() {
    }

    /**
     * Sets isDummyMagazine so callers can tell placeholders from parsed magazines; every other
     * field keeps its default.
     */
    public Magazine(String title, Section$MagazineVisibility visibility, int drawableId, Map link) {
        this.title = title;
        this.magazineVisibility = visibility;
        this.defaultMagazineDrawableId = drawableId;
        this.link = link;
        this.isDummyMagazine = true;
    }

    /**
     * Returns null when the handler has no descriptor blob, without trying to parse anything.
     */
    public static Magazine magazineFromDatabaseHandler(DatabaseHandler databaseHandler) {
        Magazine magazine;
        byte[] data = databaseHandler.getBlob("descriptor");
        if (data != null) {
            magazine = JsonSerializationWrapper.readValueFromBytes(data, Magazine.class);
        } else {
            magazine = null;
        }
        return magazine;
    }

    /**
     * Only publicMagazine counts as visible; a null visibility gives false.
     */
    public boolean isMagazineVisible() {
        return magazineVisibility == Section$MagazineVisibility.publicMagazine;
    }
}
