package flipboard.model;

import java.util.List;

/**
 * The content server's list of a user's (or a contributor's) magazines.
 */
public class MagazineListResult extends FlapObjectResult {
    public List<Magazine> magazines;
}
