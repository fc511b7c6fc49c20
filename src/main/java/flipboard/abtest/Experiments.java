/*
 * Keeps the A/B experiment assignments that are reported as one comma-separated string of
 * testId_group entries. Client-side assignments are added to a persisted preference by
 * recordClientExperiment. Server assignments arrive as an FLObject, are stored as JSON by
 * saveServerExperiments and are read back by loadServerExperiments. Both server paths go through
 * applyServerExperiments, which caches plain server entries in serverExperiments and turns
 * client-test entries into static flags in TopicTreatment, HintManager and FlipboardManager,
 * logging each one to clientTestLog. getExperiments joins the three sources in that order.
 */
package flipboard.abtest;

import android.content.SharedPreferences;

import flipboard.app.R;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.util.Format;

public class Experiments {
	/**
	 * Comma-separated testId_group list of the server entries that are not client tests. It stays
	 * null until applyServerExperiments finds at least one such entry.
	 */
	private static String serverExperiments = null;
	/**
	 * Replaced with a new builder on every applyServerExperiments call, so client-test entries do
	 * not pile up across server updates.
	 */
	private static StringBuilder clientTestLog = new StringBuilder();

	/**
	 * Appends testId_groupId to the persisted client list unless it is already there. Example:
	 * stored "76_2" plus test 82 group 3 gives "76_2,82_3". The duplicate check compares against
	 * each comma-separated entry of the stored string.
	 */
	public static void recordClientExperiment(Object testId, Object groupId) {
		final String currentEntry = Format.format("%s_%s", testId, groupId);

		final String previousExperiments = FlipboardManager.instance.preferences.getString("experiments_from_client", null);
		String newExperiments;
		if (previousExperiments != null && previousExperiments.length() != 0) {
			if (!("," + previousExperiments + ",").contains("," + currentEntry + ",")) {
				newExperiments = Format.format("%s,%s", previousExperiments, currentEntry);
			} else {
				newExperiments = previousExperiments;
			}
		} else {
			newExperiments = currentEntry;
		}

		SharedPreferences.Editor editor = FlipboardManager.instance.preferences.edit();
		editor.putString("experiments_from_client", newExperiments);
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so getExperiments sees the new entry immediately.
		editor.apply();
	}

	public static void saveServerExperiments(FLObject experiments) {
		// A null payload leaves both the stored JSON and the in-memory flags as they were.
		if (experiments == null) return;

		SharedPreferences.Editor editor = FlipboardManager.instance.preferences.edit();
		String experimentsJsonString = JsonSerializationWrapper.toJson(experiments);
		editor.putString("experiments_from_server", experimentsJsonString);
		editor.apply();
		// The payload is applied right after saving, so its flags take effect in this session and
		// not only after the next loadServerExperiments.
		applyServerExperiments(experiments);
	}

	/**
	 * Does nothing if no server payload has been saved yet.
	 */
	public static void loadServerExperiments(SharedPreferences sharedPreferences) {
		String experimentsJsonString = sharedPreferences.getString("experiments_from_server", null);
		if (experimentsJsonString != null) {
			FLObject originalData = JsonSerializationWrapper.parseValue(experimentsJsonString, FLObject.class);
			applyServerExperiments(originalData);
		}
	}

	/**
	 * The order is client-recorded entries, then server entries, then the client-test log, with
	 * commas only between non-empty parts. Example: client "76_2", server null and log "80_5" give
	 * "76_2,80_5". When all three are empty the result is "".
	 */
	public static String getExperiments() {
		StringBuilder fullExperimentsString = new StringBuilder();

		String clientExperiments = FlipboardManager.instance.preferences.getString("experiments_from_client", null);
		if (clientExperiments != null && clientExperiments.length() > 0) {
			fullExperimentsString.append(clientExperiments);
		}


		if (serverExperiments != null) {
			if (fullExperimentsString.length() != 0) {
				fullExperimentsString.append(",");
			}
			fullExperimentsString.append(serverExperiments);
		}

		if (clientTestLog != null && clientTestLog.length() > 0) {
			if (fullExperimentsString.length() != 0) {
				fullExperimentsString.append(",");
			}
			fullExperimentsString.append(clientTestLog);
		}

		return fullExperimentsString.toString();
	}

	/**
	 * Every top-level value is read as an object with an optional client_test flag (default false)
	 * and an optional group (default empty string).
	 */
	private static void applyServerExperiments(FLObject originalData) {
		StringBuilder experimentStringBuilder = new StringBuilder();
		clientTestLog = new StringBuilder();

		for (String key : originalData.keySet()) {
			FLObject obj = originalData.getObject(key);
			boolean isClientTest = obj.getBoolean("client_test", false);
			String group = obj.getString("group", "");

			if (isClientTest) {
				// Only test ids 80, 78, 85 and 89 are handled. Any other client-test key is not
				// applied, not logged and not added to serverExperiments.
				switch (key) {
					case "80":
						String settingsGroup = group;

						// With tracked tasks on, a settings override chooses the group, and "0"
						// there means use the server group. With tracked tasks on and no override,
						// group 5 is forced. With tracked tasks off, the server group is used as
						// is.
						if (FlipboardManager.instance.useTrackedTasks &&
								FlipboardManager.instance.preferences.getBoolean("pref_key_topics_experiment_override", false)) {
							settingsGroup = FlipboardManager.instance.preferences.getString("pref_key_topics_experiment_type", "0");
							if (settingsGroup.equals("0")) {
								settingsGroup = group; // "0" falls back to the server group
							}
						} else if (FlipboardManager.instance.useTrackedTasks) {
							// no override chosen: default to group 5
							settingsGroup = "5";
						}

						// Unknown or empty groups take the default branch, the same as group 1.
						// useTopicVariant and forceTopicCards are cleared first, and groups 4
						// and 5 set them to true.
						TopicTreatment.useTopicVariant = false;
						TopicTreatment.forceTopicCards = false;
						switch (settingsGroup) {
							case "2":
								TopicTreatment.Inverted.titleRes = R.color.text_white;
								TopicTreatment.Regular.titleRes = R.color.text_accent;

								TopicTreatment.Inverted.iconRes = R.drawable.topic_icon_inverted;
								TopicTreatment.Regular.iconRes = R.drawable.topic_icon_regular_dark;
								break;
							case "3":
								TopicTreatment.Inverted.titleRes = R.color.topic_title_inverted_alt;
								TopicTreatment.Regular.titleRes = R.color.text_white;

								TopicTreatment.Inverted.iconRes = R.drawable.topic_icon_variant_inverted;
								TopicTreatment.Regular.iconRes = R.drawable.topic_icon_variant;
								break;
							case "4":
								TopicTreatment.Inverted.titleRes = R.color.text_white;
								TopicTreatment.Regular.titleRes = R.color.text_white;

								TopicTreatment.Inverted.iconRes = R.drawable.topic_icon_variant;
								TopicTreatment.Regular.iconRes = R.drawable.topic_icon_variant;

								TopicTreatment.useTopicVariant = true;
								break;
							case "5":
								TopicTreatment.Inverted.titleRes = R.color.text_white;
								TopicTreatment.Regular.titleRes = R.color.text_white;

								TopicTreatment.Inverted.iconRes = R.drawable.topic_icon_variant;
								TopicTreatment.Regular.iconRes = R.drawable.topic_icon_variant;

								TopicTreatment.useTopicVariant = true;
								TopicTreatment.forceTopicCards = true;
								break;
							case "1":
							default:
								TopicTreatment.Inverted.titleRes = R.color.text_white;
								TopicTreatment.Regular.titleRes = R.color.topic_title_regular;

								TopicTreatment.Inverted.iconRes = R.drawable.topic_icon_inverted;
								TopicTreatment.Regular.iconRes = R.drawable.topic_icon_regular;
								break;
						}

						// Logs the group that was applied, which can differ from the server's
						// group when an override or the tracked-tasks default was used.
						logClientTest(key, settingsGroup);
						break;
					case "78":
						// Hints are on only for group 2. Any other value, including an empty
						// group, turns them off.
						if ("2".equals(group)) {
							HintManager.hintsSuppressed = false;
						} else {
							HintManager.hintsSuppressed = true;
						}
						logClientTest(key, group);
						break;
					case "85":
						FlipboardManager.instance.hasPendingUpdate = "2".equals(group);
						logClientTest(key, group);
						break;
					case "89": {
						boolean shouldUseHighDensity = "3".equals(group);
						// Stored as a preference rather than a static field, and only group 3
						// turns it on.
						FlipboardManager.instance.preferences.edit().putBoolean("pref_key_high_density_home_feed_cover_experiment", shouldUseHighDensity).apply();
						logClientTest(key, group);
					}
					break;
				}
			} else {
				// Entries that are not client tests are only reported, never acted on.
				if (experimentStringBuilder.length() != 0) {
					experimentStringBuilder.append(",");
				}
				experimentStringBuilder.append(key).append("_").append(group);
			}
		}

		// An update with no such entries keeps the previous serverExperiments value instead of
		// clearing it.
		if (experimentStringBuilder.length() > 0) {
			serverExperiments = experimentStringBuilder.toString();
		}
	}

	private static void logClientTest(String key, String group) {
		if (clientTestLog.length() != 0) {
			clientTestLog.append(',');
		}
		clientTestLog.append(key).append('_').append(group);
	}
}
