package flipboard.service;

// Follows the filing of a problem report in the issue tracker (FlipboardManagerIssueReporter).
public interface FlipboardManager$CreateIssueObserver {
    // the issue is filed, with its screenshot where there was one
    void onStart();

    void onError(String errorMessage);

    void onIssueKeyReceived(String issueKey);

    // the issue is filed, but its screenshot could not be uploaded for the given reason
    void onStatus(String reason);

    // the tracker account the issue is filed as
    void onCreated(String reporterName);

    void onCreateFailed();
}
