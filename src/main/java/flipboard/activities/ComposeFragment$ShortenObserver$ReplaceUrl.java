/*
 * Runnable that replaces every occurrence of oldText with newText in the text view held by the
 * ComposeFragmentShortenObserver that created it, setting the whole text anew.
 */
package flipboard.activities;

class ComposeFragment$ShortenObserver$ReplaceUrl implements Runnable {
    final ComposeFragmentShortenObserver owner;
    final String oldText;
    final String newText;

    ComposeFragment$ShortenObserver$ReplaceUrl(ComposeFragmentShortenObserver owner, String oldText, String newText) {
        this.owner = owner;
        this.oldText = oldText;
        this.newText = newText;
    }

    @Override
    public void run() {
        CharSequence text = owner.textView.getText();
        String replaced = String.valueOf(text).replace(oldText, newText);
        owner.textView.setText(replaced);
    }
}
