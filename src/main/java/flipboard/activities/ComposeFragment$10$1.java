/*
 * Runnable that replaces every occurrence of oldText with newText in the text view held by the
 * ComposeFragmentClosure10 that created it, setting the whole text anew.
 */
package flipboard.activities;

class ComposeFragment$10$1 implements Runnable {
    final ComposeFragmentClosure10 owner;
    final String oldText;
    final String newText;

    ComposeFragment$10$1(ComposeFragmentClosure10 owner, String oldText, String newText) {
        this.owner = owner;
        this.oldText = oldText;
        this.newText = newText;
    }

    @Override
    public void run() {
        CharSequence t = owner.textView.getText();
        String s = String.valueOf(t).replace(oldText, newText);
        owner.textView.setText(s);
    }
}
