/*
 * Holds the title and icon resource ids and the two flags for topic test 80. Experiments
 * overwrites these values by group, and the getters return either the Inverted or the Regular
 * pair. The starting values match the group 1 / default branch there.
 */
package flipboard.abtest;

// for TestId = 80
public class TopicTreatment {
	static boolean forceTopicCards = false;
	static boolean useTopicVariant = false;

	public static class Inverted {
		public static int titleRes = 2131362030;
		public static int iconRes = 2130838081;
	}

	public static class Regular {
		public static int titleRes = 2131362017;
		public static int iconRes = 2130838082;
	}

	public static int getTitleRes(boolean inverted) {
		return inverted ? Inverted.titleRes : Regular.titleRes;
	}

	public static int getIconRes(boolean inverted) {
		return inverted ? Inverted.iconRes : Regular.iconRes;
	}

	public static boolean isForceTopicCards() {
		return forceTopicCards;
	}

	public static boolean isUseTopicVariant() {
		return useTopicVariant;
	}
}
