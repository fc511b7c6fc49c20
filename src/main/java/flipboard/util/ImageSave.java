/*
 * Saves a feed item's image: saveImage turns away items that cannot be saved, records a usage
 * event, then downloads the item's largest image URL and attaches an observer that copies the
 * result to the gallery. While the download is not ready, a progress dialog is shown, and its
 * cancel listener removes that same observer instance.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.io.Download;
import flipboard.io.Download$Observer;
import flipboard.io.DownloadManager;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageEvent;

public class ImageSave {
	public static Log log = Log.getLogger("imageSave");

	public static void saveImage(final FlipboardActivity activity, final FeedItem item, final Section section) {
		// Items turned away only add to a performance counter, and no usage event or download
		// follows.
		if (!item.canSaveImage()) {
			FlipboardUsageManager.submitPerformanceMetricCount(UsageEvent.EventAction.unwanted, "try_save_invalid_image", 1);
			return;
		}
		UsageEvent event = new UsageEvent(UsageEvent.EventAction.save_image, UsageEvent.EventCategory.general);
		if (section != null) {
			event.set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid);
		}
		if (item != null) {
			event.set(UsageEvent.CommonEventData.item_id, item.getIdString())
				.set(UsageEvent.CommonEventData.item_type, item.type)
				.set(UsageEvent.CommonEventData.url, item.sourceURL)
				.set(UsageEvent.CommonEventData.display_style, item.getDisplayStyle());
		}
		event.submit();
		final FlipboardManager flipboardManager = FlipboardManager.instance;
		String imageUrl = item.getLargestUrl();
		assert imageUrl != null;
		Download download = DownloadManager.instance.download(imageUrl, true, false);

		Download$Observer observer = new ImageSave$CopyToGallery(item, activity, flipboardManager);

		// A download that is already ready gets no dialog. The dialog is set up before the
		// observer is added.
		if (!download.isReady()) {
			showSavingDialog(activity, download, observer);
		}
		download.addObserver(observer);
	}

	static void showSavingDialog(FlipboardActivity activity, final Download download, final Download$Observer observer) {
		FLProgressDialogFragment progressDialog = new FLProgressDialogFragment();
		progressDialog.setTitle(R.string.saving_image);
		progressDialog.showCloseButton = true;
		progressDialog.canceledOnTouchOutside = false;
		progressDialog.listener = new ImageSave$RemoveObserverOnCancel(download, observer);
		// If the activity is not resumed, the dialog is not shown, but the download and the
		// observer still go ahead.
		if (activity.resumed) {
			progressDialog.show(activity.getSupportFragmentManager(), "saving_image");
		}
	}

	public static String fileExtension(String url) {
		String ext = null;
		int slash = url.lastIndexOf('/');
		if (slash >= 0) {
			ext = "." + url.substring(slash + 1, url.length()).trim();
		}
		return ext;
	}
}
