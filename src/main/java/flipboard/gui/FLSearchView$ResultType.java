package flipboard.gui;

/**
 * Three named kinds of search result sets.
 */
enum FLSearchView$ResultType
{
    initial_search,
    more_results,
    third_party_search
}
