package flipboard.gui.section.cover;

import flipboard.model.Image;

/**
 * A person named on a magazine's cover as its author or one of its contributors.
 */
public class Contributor {
    public final String name;
    public final Image image;

    public Contributor(String name, Image image) {
        this.name = name;
        this.image = image;
    }
}
