package flipboard.service;

/**
 * A row stored in a database table.
 */
public interface DatabaseRow {
    /**
     * The int id of this row.
     */
    int getId();

    /**
     * The key of this row.
     */
    String getKey();
}
