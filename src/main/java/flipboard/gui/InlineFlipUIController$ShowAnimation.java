/*
 * Runs the entrance animation of the inline flip UI once, just before its first draw, when its
 * views already have sizes. It builds the dim header view, fits the magazine grid's columns to the
 * width and fills it with the user's magazines. It then slides the header down and the magazine
 * panel up while fading in the divider and the background. When the controller has a snapshot
 * bitmap, the snapshot also scales and moves from the rectangle it was taken from to its own
 * place.
 */
package flipboard.gui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.TouchDelegateView;

class InlineFlipUIController$ShowAnimation implements ViewTreeObserver.OnPreDrawListener {
	final InlineFlipUIController controller;
	InlineFlipUIController$ShowAnimation(InlineFlipUIController controller) {
		this.controller = controller;
	}

	public boolean onPreDraw() {
		// Removing the listener first makes this run only once; returning true lets the frame
		// draw.
		controller.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
		controller.dimView = new TouchDelegateView(controller.topView);
		controller.dimView.setBackgroundColor(0xff000000);
		// The dim view is opaque black at alpha 0, so it starts invisible.
		controller.dimView.setAlpha(0);
		// The height is the root height minus the part of gridSpace not covered by the action bar,
		// at full width (-1 is MATCH_PARENT); for example, root 1000, gridSpace 600 and action bar
		// 100 give 1000 - 500 = 500 pixels.
		controller.dimView.setLayoutParams(new ViewGroup.LayoutParams(-1, controller.rootView.getHeight() - (controller.gridSpace.getHeight() - controller.gridActionBar.getHeight())));
		// Column count is the whole number of item widths that fit: a 1080-pixel root with
		// 300-pixel items gives 3 columns, and a root narrower than one item gives 0.
		int numberOfColumns = (int) (controller.rootView.getWidth() / controller.activity.getResources().getDimension(R.dimen.inline_flip_magazine_grid_item_width));
		controller.magazineGrid.setNumColumns(numberOfColumns);
		controller.magazineGridComponent.setHeaderView(controller.dimView);
		controller.magazineGridComponent.setMagazines(FlipboardManager.instance.user.getAllMagazines());
		AnimatorSet tempAnimationSet = new AnimatorSet();
		// The background fades from transparent to snapshotAlpha in its own 75 ms animator,
		// outside the animator set.
		final ObjectAnimator bkg = ObjectAnimator.ofFloat(controller.background, View.ALPHA, new float[]{0.0f, controller.snapshotAlpha});
		if (controller.hasBitmap()) {
			// Scale at which the snapshot fits the bounds of the view it was taken from
			float snapshotTargetAspectRatio = (float) controller.snapshot.getHeight() / (float) controller.snapshot.getWidth();
			float snapshotRectAspectRatio = (float) controller.snapshotRect.height() / (float) controller.snapshotRect.width();
			// For example, a 400x300 snapshot (ratio 0.75) and a 200x200 rectangle (ratio 1): 0.75
			// < 1, so the scale is 200/300 ≈ 0.67, which sizes the snapshot to about 267x200.
			if (snapshotTargetAspectRatio < snapshotRectAspectRatio) {
				controller.snapshotScale = (float) controller.snapshotRect.height() / (float) controller.snapshot.getHeight();
			} else {
				controller.snapshotScale = (float) controller.snapshotRect.width() / (float) controller.snapshot.getWidth();
			}
			// Start and end points are centres: the snapshot's centre in its layout and the
			// rectangle's centre. Their difference is the starting translation, so the scaled
			// snapshot, which by default scales about its centre, begins centred on the rectangle
			// and slides back to zero.
			controller.snapshotStartX = (float) controller.snapshot.getLeft() + controller.snapshot.getWidth() / 2.0f;
			controller.snapshotStartY = (float) controller.snapshot.getTop() + controller.snapshot.getHeight() / 2.0f;
			controller.snapshotEndX = (float) controller.snapshotRect.left + controller.snapshotRect.width() / 2.0f;
			controller.snapshotEndY = (float) controller.snapshotRect.top + controller.snapshotRect.height() / 2.0f;
			// The header drops in from one header height above, the magazine panel rises by
			// gridSpace's height, and the divider fades in; with a bitmap, the snapshot animates
			// alongside.
			tempAnimationSet.playTogether(new Animator[]{
					ObjectAnimator.ofFloat(controller.snapshot, View.SCALE_X, new float[]{controller.snapshotScale, 1.0f}),
					ObjectAnimator.ofFloat(controller.snapshot, View.SCALE_Y, new float[]{controller.snapshotScale, 1.0f}),
					ObjectAnimator.ofFloat(controller.snapshot, View.TRANSLATION_X, new float[]{controller.snapshotEndX - controller.snapshotStartX, 0.0f}),
					ObjectAnimator.ofFloat(controller.snapshot, View.TRANSLATION_Y, new float[]{controller.snapshotEndY - controller.snapshotStartY, 0.0f}),
					ObjectAnimator.ofFloat(controller.header, View.TRANSLATION_Y, new float[]{(float) (-controller.header.getHeight()), 0.0f}),
					ObjectAnimator.ofFloat(controller.magazineUiWrapper, View.TRANSLATION_Y, new float[]{(float) controller.gridSpace.getHeight(), 0.0f}),
					ObjectAnimator.ofFloat(controller.headerDivider, View.ALPHA, new float[]{0.0f, 1.0f})
			});
		} else {
			tempAnimationSet.playTogether(new Animator[]{
					ObjectAnimator.ofFloat(controller.header, View.TRANSLATION_Y, new float[]{(float) (-controller.header.getHeight()), 0.0f}),
					ObjectAnimator.ofFloat(controller.magazineUiWrapper, View.TRANSLATION_Y, new float[]{(float) controller.gridSpace.getHeight(), 0.0f}),
					ObjectAnimator.ofFloat(controller.headerDivider, View.ALPHA, new float[]{0.0f, 1.0f})
			});
		}
		InlineFlipUIController.setChildLayersHardware(controller, true);
		AnimatorSet animationSet = tempAnimationSet;
		animationSet.addListener(new InlineFlipUIController$ShowAnimation$SoftwareLayersOnEnd(this));
		// The set runs for 300 ms with a mild overshoot (tension 0.8), so moving views pass their
		// end a little and settle; the background fade runs separately for 75 ms.
		animationSet.setDuration(300);
		bkg.setDuration(75);
		animationSet.setInterpolator(new OvershootInterpolator(0.8f));
		animationSet.start();
		bkg.start();
		return true;
	}
}
