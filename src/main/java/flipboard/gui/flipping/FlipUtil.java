/*
 * Process-wide static hub for page flipping. A shared observable broadcasts flip-started and
 * flips-idle messages with the transition as data, and a static counter tracks running animations.
 * Every counter method calls checkUIThread before touching the count.
 */
package flipboard.gui.flipping;

import flipboard.service.FlipboardManager;
import flipboard.util.Observable;
import flipboard.util.Observer;

public class FlipUtil {
    private static Observable<Object, FlipUtil$FlippingMessages, Object> observable = new Observable<>();
    private static int runningAnimations;

    public static void addObserver(Observer<Object, FlipUtil$FlippingMessages, Object> observer) {
        observable.addObserver(observer);
    }
 
    public static void animationEnded() {
        FlipboardManager.checkUIThread("FlipboardManager:animationEnded");
        // Ending one animation reuses the clamped subtraction in finishAnimations.
        finishAnimations(1);
    }
 
    public static void animationStarted() {
        FlipboardManager.checkUIThread("FlipboardManager:animationStarted");
        runningAnimations = 1 + runningAnimations;
    }
 
    public static void clearRunningAnimations() {
        FlipboardManager.checkUIThread("FlipboardManager:clearRunningAnimations");
        // Resets the count to zero no matter how many starts are still outstanding.
        runningAnimations = 0;
    }
 
    /**
     * Subtracts and then clamps at zero, so finishing more animations than were started leaves 0
     * rather than a negative count; for example, a count of 2 finished by 3 gives 0.
     */
    public static void finishAnimations(int count) {
        FlipboardManager.checkUIThread("FlipboardManager:animationsEnded");
        runningAnimations -= count;
        runningAnimations = Math.max(runningAnimations, 0);
    }
 
    public static int getRunningAnimations() {
        FlipboardManager.checkUIThread("FlipboardManager:getRunningAnimations");
        return runningAnimations;
    }
 
    public static void notifyFlipStarted(FlipTransitionBase transition) {
        // The message is the notify key and the transition goes along as data; observers
        // registered here receive only FlippingMessages values.
        observable.notifyObservers(FlipUtil$FlippingMessages.flipStarted, transition);
    }
 
    public static void notifyFlipsIdle(FlipTransitionBase transition) {
        observable.notifyObservers(FlipUtil$FlippingMessages.flipsIdle, transition);
    }
 
    public static void removeObserver(Observer<Object, FlipUtil$FlippingMessages, Object> observer) {
        observable.removeObserver(observer);
    }
}
