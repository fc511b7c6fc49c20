/*
 * Holds the app_name string resource id as a compile-time constant.
 */
package flipboard.usage;

public final class R$string {
	public static final int app_name = 0x7f0f003e;
}
