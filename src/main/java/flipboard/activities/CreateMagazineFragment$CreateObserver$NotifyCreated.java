/*
 * Hands the newly created magazine to the fragment's action listener on the main thread.
 */
package flipboard.activities;

import flipboard.model.Magazine;

class CreateMagazineFragment$CreateObserver$NotifyCreated implements Runnable {
    final Magazine magazine;
    final CreateMagazineFragment$CreateObserver observer;

    CreateMagazineFragment$CreateObserver$NotifyCreated(CreateMagazineFragment$CreateObserver observer, Magazine magazine) {
        this.observer = observer;
        this.magazine = magazine;
    }

    @Override
    public void run() {
        // Checked again at run time, not only when the task was posted. The magazine passed on is
        // null when the create response had no magazine object.
        if (this.observer.fragment.actionListener != null) {
            this.observer.fragment.actionListener.onMagazineCreated(this.magazine);
        }
    }
}
