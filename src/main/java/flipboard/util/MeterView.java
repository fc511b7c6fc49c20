/*
 * Metering screens report their usage type and record the user's exit path.
 */
package flipboard.util;

public interface MeterView {
    MeteringHelper.MeteringViewUsageType getViewType();
    void setExitPath(MeteringHelper.ExitPath exitPath);
}
