// Stand-in for the maker's GoldenGate WebView bridge library (written from its callers): hears a
// result that the page's JavaScript hands back.
package com.flipboard.goldengate;

public interface Callback<T> {
    void onResult(T result);
}
