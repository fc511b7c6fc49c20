package flipboard.gui.section;

class ContributorsDialog$Adapter$1$1$1$1 implements Runnable {
    final ContributorsDialog$Adapter$1$1$1 parent;

    ContributorsDialog$Adapter$1$1$1$1(ContributorsDialog$Adapter$1$1$1 this$3) {
        this.parent = this$3;
    }

    @Override
    public void run() {
        this.parent.parent.outer.adapter.dialog.adapter.notifyDataSetChanged();
    }
}
