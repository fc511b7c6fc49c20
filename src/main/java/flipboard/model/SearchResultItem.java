/*
 * Plain model of one search result row, with display text, source identifiers, image and banner
 * fields, and separate weights for the item, its category and its category list.
 */
package flipboard.model;

/**
 * Represents a single search result item
 */
@SuppressWarnings({"unused", "UnusedDeclaration"})
public class SearchResultItem {
    public String category;

    public String categoryTitle;

    public String title;

    public String description;

    public String service;

    public Object remoteid;

    public String partnerId;

    public String feedType;

    public String titleSuffix;

    public String magazineAuthor;

    public String imageURL;

    public boolean verified;

    public boolean isFavicon;

    public String userid;

    public String bannerColor;

    public float weight;

    public float categoryWeight;

    public float categoryListWeight;

    public String topic;

    public String categoryList;

    public String metricsDisplay;

    // Known feedType values: top and sub headers, collapsed items, top results, promotions,
    // topics, magazines, sources, profiles, see-more rows, third-party results, loading rows and
    // keyword searches.
    public static String FEED_TYPE_HEADER_TOP = "header_top";
    public static String FEED_TYPE_HEADER_SUB = "header_sub";
    public static String FEED_TYPE_COLLAPSED = "collapsed_item";
    public static String FEED_TYPE_TOP_RESULT = "top_result";
    public static String FEED_TYPE_PROMOTED = "promote";
    public static String FEED_TYPE_TOPIC = "topic";
    public static String FEED_TYPE_MAGAZINE = "magazine";
    public static String FEED_TYPE_SOURCE = "source";
    public static String FEED_TYPE_PROFILE = "profile";
    public static String FEED_TYPE_MORE = "seemore";
    public static String FEED_TYPE_3RD_PARTY_RESULT = "3rd_party";
    public static String FEED_TYPE_LOADING = "loading";
    public static String FEED_TYPE_KEYWORD_SEARCH = "keyword_search";
}
