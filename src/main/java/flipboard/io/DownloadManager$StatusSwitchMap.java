/*
 * Maps each Download$Status ordinal to a case number for a switch over statuses: Paused 1, Timeout
 * 2, Failed 3, Scheduled 4, and every other status 0.
 */
package flipboard.io;

class DownloadManager$StatusSwitchMap {
	static final int[] $SwitchMap$flipboard$io$Download$Status = new int[Download$Status.values().length];

	static {
		// Each entry is guarded on its own, so a constant that is missing at run time leaves only
		// its slot at 0 and does not fail class initialization.
		try {
			$SwitchMap$flipboard$io$Download$Status[Download$Status.Paused.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$flipboard$io$Download$Status[Download$Status.Timeout.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$flipboard$io$Download$Status[Download$Status.Failed.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$flipboard$io$Download$Status[Download$Status.Scheduled.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
	}
}
