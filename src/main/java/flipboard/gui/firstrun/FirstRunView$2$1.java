package flipboard.gui.firstrun;

class FirstRunView$2$1 implements Runnable {
    final FirstRunView$2 owner;

    FirstRunView$2$1(FirstRunView$2 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.view.updateTermsLinks();
    }
}
