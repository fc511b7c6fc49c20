/*
 * Declares the commands the tablet detail view sends to the flipmag page: paging, text scale,
 * font, theme and locale, insets, orientation and page sizes, social bar and comment visibility,
 * lifecycle, and audio state changes. Values from the page come back through the Callback
 * parameters for page readiness, page count and page index.
 */
package flipboard.gui.item;

import com.flipboard.goldengate.Callback;

import flipboard.util.MeteringHelper;

public interface FlipmagDetailViewTablet$Flipmag {
    void setTextScale(float scale);

    void goToPage(int pageIndex);

    void setPageReadyCallback(Callback<String> callback);

    void setPageSizes(FlipmagDetailViewTablet$PageSizes pageSizes);

    void setMeteringFooter(MeteringHelper.MeteringFooter meteringFooter);

    void setActive(boolean active);

    /**
     * Called by the web view client after it hands an audio URL to an external app, so the page
     * can reflect that playback left the view.
     */
    void onAudioOpenedExternally();

    void setOrientation(int orientation);

    void setPageCountCallback(Callback<Integer> callback);

    void pause();

    void setTopInset(int inset);

    void setPageIndexCallback(Callback<Integer> callback);

    void resume();

    void setBottomInset(int inset);

    void nextPage();

    void setTheme(String theme);

    void previousPage();

    void setFontFamily(String fontFamily);

    void firstPage();

    void setLocale(String locale);

    void lastPage();

    void setUserInfo(String userInfo);

    void showSocialBar();

    void setSectionInfo(String sectionInfo);

    void hideSocialBar();

    void refreshLayout();

    void showComments();

    void hideComments();

    void onShown();

    void onHidden();

    void destroy();

    void onAudioPrepared(String audioUrl);

    void onAudioStarted(String audioUrl);

    void onAudioPaused(String audioUrl);

    void onAudioStopped(String audioUrl);
}
