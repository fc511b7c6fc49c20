package flipboard.activities;

/**
 * The detail screen started for items that are not flipmags (articles, web pages, images, videos):
 * DetailActivity.setupOrientation lets these follow the device's rotation, and the manifest declares
 * this class with configChanges so that a rotation keeps the loaded page instead of restarting.
 */
public class DetailActivityStayOnRotation extends DetailActivity {
}
