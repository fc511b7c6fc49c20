/*
 * Picks the sectionSearch variant: FULL sends only the query, MEDIUM and MEDIUM2 add a category,
 * MORE pages into one.
 */
package flipboard.service;

public enum Flap$SearchType {
   FULL,
   MEDIUM,
   MEDIUM2,
   MORE;
}
