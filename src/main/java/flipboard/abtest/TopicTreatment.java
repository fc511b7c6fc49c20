/*
 * Holds the title and icon resource ids and the two flags for topic test 80. Experiments
 * overwrites these values by group, and the getters return either the Inverted or the Regular
 * pair. The starting values match the group 1 / default branch there.
 */
package flipboard.abtest;

import flipboard.app.R;

// for TestId = 80
public class TopicTreatment {
	static boolean forceTopicCards = false;
	static boolean useTopicVariant = false;

	public static class Inverted {
		public static int titleRes = R.color.text_white;
		public static int iconRes = R.drawable.topic_icon_inverted;
	}

	public static class Regular {
		public static int titleRes = R.color.topic_title_regular;
		public static int iconRes = R.drawable.topic_icon_regular;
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
