/*
 * Whether a magazine is public or private, as Section$Meta holds it.
 */
package flipboard.service;

public enum Section$MagazineVisibility {
    publicMagazine, privateMagazine
}
