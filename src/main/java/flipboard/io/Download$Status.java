/*
 * Lists the states a download reports to its observers, together with its data.
 */
package flipboard.io;

public enum Download$Status {
		Pending,
		Scheduled,
		Progress,
		Loading,
		Paused,
		Timeout,
		Failed,
		Ready,
		NotFound
	}
