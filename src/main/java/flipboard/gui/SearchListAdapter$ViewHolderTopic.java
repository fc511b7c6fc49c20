package flipboard.gui;

/**
 * Caches the label view of a topic row for view recycling.
 */
class SearchListAdapter$ViewHolderTopic {
    FLLabelTextView label;
}
