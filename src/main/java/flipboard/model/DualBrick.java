/*
 * A brick that can hold a second, child brick and takes its display fields from another brick. It
 * reports itself as dual so that callers can branch on it.
 */
package flipboard.model;

public class DualBrick extends ConfigBrick {
    public ConfigBrick childBrick;
    /**
     * Copies the display fields one by one from the given brick. childBrick is not set here, and a
     * null argument throws.
     */
    public void setBrick (ConfigBrick configBrick){
        this.imageURL = configBrick.imageURL;
        this.mediumURL = configBrick.mediumURL;
        this.smallURL = configBrick.smallURL;
        this.width = configBrick.width;
        this.height = configBrick.height;
        this.perRow = configBrick.perRow;
        this.section = configBrick.section;
        this.showAddButton = configBrick.showAddButton;
        this.showTitle = configBrick.showTitle;
        this.showAuthor = configBrick.showAuthor;

    }

    @Override
    public boolean isDualBrick() {
        return true;
    }
}
