/*
 * Timer-driven hop of one page. Each run sets the page angle on a parabola that leaves PI, dips by
 * endAngle degrees at half the duration and returns to PI. Once the duration has passed, it
 * finishes the hop and reports the page settled.
 */
package flipboard.gui.flipping;

class FlipTransitionViewsClosure9 extends FlipTransitionViews$HopTask {
    private float angle;
    final FlipTransitionViews transitionViews;
    final float endAngle;
    final int duration;
    final SinglePage page;
    private final float initialVelocity;
    private final float acceleration;
    private long startTime;
 
    FlipTransitionViewsClosure9(FlipTransitionViews views, float endAngle, int duration, SinglePage page) {
        super(views);
        this.transitionViews = views;
        this.endAngle = endAngle;
        this.duration = duration;
        this.page = page;
        // Starting at -sqrt(endAngle) makes the squared term equal endAngle at time zero, so the
        // page begins at PI, and the acceleration carries it to +sqrt(endAngle) at duration.
        // Example with endAngle 16 and duration 400: it starts at -4, rises 0.02 per ms, and is
        // zero at 200 ms, where the page sits 16 degrees off PI. A negative endAngle gives NaN.
        this.initialVelocity = (float) (Math.sqrt(4.0F * this.endAngle) / -2.0);
        this.acceleration = this.initialVelocity * -2.0F / this.duration;
        this.startTime = System.currentTimeMillis();
    }
 
    @Override
    public void run() {
        if (this.cancelled) {
            cancel();
        }
        else {
            long elapsed = System.currentTimeMillis() - this.startTime;
            this.angle = this.initialVelocity + elapsed * this.acceleration;

            // parabolic hop in degrees, converted to radians and measured back from PI
            float f = (float) (3.141592653589793 - (-1.0 * Math.pow(this.angle, 2.0) + this.endAngle) / 57.295780181884766);

	        this.page.setAngle(f);
	        if ((elapsed > this.duration) && (!this.cancelled)) {
	            cancel();
	            this.transitionViews.endHop();
	            this.page.setAngle(3.1415927F);
	            this.page.hopping = false;
	            this.page.animating = false;
	            this.transitionViews.onPageSettled(this.page);
	        }
        }
    }
}
