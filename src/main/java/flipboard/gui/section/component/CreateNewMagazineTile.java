/*
 * Marker item appended last to the magazine grid; the adapter gives it view type 1.
 */
package flipboard.gui.section.component;

class CreateNewMagazineTile {
    final MagazineGridComponent component;
    CreateNewMagazineTile(MagazineGridComponent component) {
        this.component = component;
    }
}
