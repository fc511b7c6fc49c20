/*
 * The two levels a search result header can take: Top or Sub.
 */
package flipboard.model;

public enum SearchResultHeader$HeaderType {Top, Sub}
