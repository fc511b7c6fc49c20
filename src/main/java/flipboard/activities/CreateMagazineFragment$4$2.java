package flipboard.activities;

import flipboard.model.Magazine;

class CreateMagazineFragment$4$2 implements Runnable {
    final Magazine magazine;
    final CreateMagazineFragment$4 observer;

    CreateMagazineFragment$4$2(CreateMagazineFragment$4 createMagazineFragment$4, Magazine magazine) {
        this.observer = createMagazineFragment$4;
        this.magazine = magazine;
    }

    @Override
    public void run() {
        if (this.observer.fragment.actionListener != null) {
            this.observer.fragment.actionListener.onMagazineCreated(this.magazine);
        }
    }
}
