/*
 * A ConfigBrick with extra bricks for a second and third column; isTripleBrick lets callers tell
 * it apart from a plain brick.
 */
package flipboard.model;

public class TripleBrick extends ConfigBrick {
	public ConfigBrick secondColumn;
	public ConfigBrick thirdColumn;

	/**
	 * Copies the listed display fields from brick; any field not listed, including secondColumn
	 * and thirdColumn, keeps its value.
	 */
	public void setBrick(ConfigBrick brick) {
		this.imageURL = brick.imageURL;
		this.mediumURL = brick.mediumURL;
		this.smallURL = brick.smallURL;
		this.width = brick.width;
		this.height = brick.height;
		this.perRow = brick.perRow;
		this.section = brick.section;
		this.showAuthor = brick.showAuthor;
		this.showTitle =  brick.showTitle;
		this.showAddButton = brick.showAddButton;
	}

	@Override
	public boolean isTripleBrick() {
		return true;
	}
}
