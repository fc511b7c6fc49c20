/*
 * Full-screen activity that shows one image in a zoomable popup built from a given source
 * rectangle. onCreate reads the image URL, rectangle and background colour from the intent and
 * finishes if the URL or rectangle is missing. Before the first draw, it builds an FLImageView and
 * popup container, adds the container to the root and starts the image loading. The popup opens
 * once a bitmap handle arrives and is dismissed if loading clears. State callbacks fade the chrome
 * in and out and finish the activity once the popup has hidden, and back presses close a shown
 * popup first.
 */
package flipboard.activities;


import flipboard.app.R;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import butterknife.ButterKnife;

import flipboard.gui.FLImageView;
import flipboard.gui.FLImageView.Listener;
import flipboard.gui.FLToast;
import flipboard.io.BitmapManager$Handle;
import flipboard.io.Download$Status;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;

public class ImagePopupActivity extends FlipboardActivity {

    /**
     * Intent extras. onCreate finishes the activity when the URL or rectangle is absent, and the
     * colour defaults to white.
     */
    String imageUrl;
    Rect imageRect;
    int backgroundColor;

    public ViewGroup chrome;

    ImagePopupActivity$PopupViewContainer popupContainer;

    /**
     * Orientation captured at creation and re-requested by updateRequestedOrientation, keeping the
     * activity in it.
     */
    private int originalOrientation;

    ViewGroup rootView;

    // Clears the popup reference; always returns null.
    static ImagePopupActivity$PopupViewContainer clearPopupContainer(ImagePopupActivity activity) {
        activity.popupContainer = null;
        return null;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nothing is set up when the base class has already started finishing.
        if (isFinishing()) return;

        setContentView(R.layout.content_popup_layout);
        ButterKnife.inject(this);

        originalOrientation = AndroidUtil.getDisplayOrientation(this);

        interceptTouches = false;
        imageUrl = getIntent().getStringExtra("extra_image_url");
        imageRect = getIntent().getParcelableExtra("extra_image_rect");
        backgroundColor = getIntent().getIntExtra("extra_background_color", Color.WHITE);

        if (imageUrl == null) {
            finish();
            return;
        }

        if (imageRect == null) {
            finish();
            return;
        }

        rootView = (ViewGroup) findViewById(R.id.root);
        // Deferred to the first pre-draw so the root has been laid out before the popup is built;
        // returning true lets that draw proceed.
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override public boolean onPreDraw() {
                //Clear ourself as listener
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);

                FLImageView flImageView = new FLImageView(ImagePopupActivity.this);
                flImageView.setImage(imageUrl);

                flImageView.setBackgroundColor(backgroundColor);

                int initialRotation = 0;
                // Display rotation in degrees, handed to the container along with the source
                // rectangle.
                switch(getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    initialRotation = 90;
                    break;
                case Surface.ROTATION_180:
                    initialRotation = 180;
                    break;
                case Surface.ROTATION_270:
                    initialRotation = 270;
                    break;
                default:
                    initialRotation = 0;
                    break;
                }
                popupContainer = new ImagePopupActivity$PopupViewContainer(rootView, flImageView, imageRect, backgroundColor, initialRotation);
                rootView.addView(popupContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                flImageView.onStateChanged(true, 0); // on no page: the popup is the page the user looks at, and loads at its priority
                popupContainer.stateListener = new ImagePopupActivity$PopupViewContainer$OnStateChangedListener() {
                    @Override
                    public final void onStateChanged(final ImagePopupActivity$PopupViewContainer popupView, int state) {
                        switch(state) {
                        case 0:
                            // popup finished showing
                            chrome.animate().setDuration(150).alpha(1.0f);
                            break;
                        case 1:
                            // popup finished hiding
                            rootView.removeView(popupView);
                            popupContainer = null;
                            finish();
                            // Zero animations, so the activity disappears without a window
                            // transition after the popup's own exit.
                            overridePendingTransition(0, 0);
                            break;
                        case 3:
                            // drag to dismiss started
                            chrome.animate().setDuration(150).alpha(0.0f);
                            break;
                        default:
                            break;
                        }
                    }
                };
                flImageView.setListener(new FLImageView.Listener() {
                    @Override
                    public final void onStatus(Download$Status status) {
                    }

                    @Override
                    public final void onHandle(BitmapManager$Handle handle) {
                        // Opening is posted to the main thread because it touches views.
                        FlipboardManager.instance.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                popupContainer.open();
                            }
                        });
                    }

                    @Override
                    public final void onCleared() {
                        // A load failure shows an error, then closes the popup on the main thread.
                        FLToast.showError(ImagePopupActivity.this, getString(R.string.could_not_download_image));
                        FlipboardManager.instance.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissPopup();
                            }
                        });
                    }
                });
                return true;
            }
        });
        // The chrome starts invisible and fades in on state 0, once the popup has finished
        // showing.
        chrome.setAlpha(0.0f);
    }

    @Override protected final void updateRequestedOrientation() {
        setRequestedOrientation(originalOrientation);
    }

    public final void dismissPopup() {
         // Null before the first pre-draw has built the popup and after the popup has hidden.
         if (popupContainer != null) {
            popupContainer.close();
        }
    }

    @Override public void onBackPressed() {
        // Back closes a shown, idle popup, and while the popup is animating the press is ignored.
        // With no popup, or a hidden one, the default back handling runs.
        boolean intercept = popupContainer != null && popupContainer.shown;
        intercept = intercept && !(popupContainer != null && popupContainer.animating);
        if (intercept) {
            dismissPopup();
        } else if (popupContainer == null || !popupContainer.shown) {
            super.onBackPressed();
        }
    }
}
