/*
 * Provides a download observer with a priority. Changing the priority while attached makes the
 * download work out its own priority again.
 */
package flipboard.io;

import flipboard.util.Observer;

public abstract class Download$Observer implements Observer<Download, Download$Status, Download$Data> {
		/**
		 * Set by Download.addObserver and cleared by removeObserver.
		 */
		public Download download;
		protected int priority;

		public Download$Observer() {
			this(0);
		}

		public Download$Observer(int priority) {
			this.priority = priority;
		}

		public final void setPriority(int priority) {
			this.priority = priority;
			if (download != null) {
				download.updatePriority();
			}
		}
	}
