/*
 * Shows a dialog of feed items, passed as JSON strings in the arguments, with one tappable tile
 * per item. onCreate parses the arguments into items. onViewCreated sizes the dialog to the item
 * count and builds the tiles. A tile tap opens that item's section, records a usage event and
 * dismisses the dialog, and destroying the fragment also finishes its host activity.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLToast;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.FLActionBar$HomeButtonStyle;
import flipboard.gui.dialog.FLDialogFragment;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AlsoFlippedFragment extends FLDialogFragment {
    /**
     * Read from the arguments; used only in the tap's extras and its usage event.
     */
    String sectionRemoteId;
    String itemRemoteId;
    private ArrayList<FeedItem> items;

    /**
     * Returns a fragment with no arguments; they must be set before onCreate, which reads them
     * without a null check.
     */
    static AlsoFlippedFragment newInstance() {
        return new AlsoFlippedFragment();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NORMAL, R.style.Theme_AlsoFlippedDialog);
        Bundle args = this.getArguments();
        sectionRemoteId = args.getString("flipboard.extra.from.section.remote.id");
        itemRemoteId = args.getString("flipboard.extra.from.item.remote.id");
        String[] feeditemResult = args.getStringArray("flipboard.extra.feeditem.result");
        // feeditemResult must be present; each string is parsed into a FeedItem in order, and any
        // null result is skipped when tiles are built.
        items = new ArrayList<FeedItem>(feeditemResult.length);
        for (String fi : feeditemResult) {
            FeedItem item = JsonSerializationWrapper.parseValue(fi, FeedItem.class);
            items.add(item);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.also_flipped_fragment, container);
    }

    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        final LinearLayout insertView = (LinearLayout)v.findViewById(R.id.also_flipped_container);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.findViewById(R.id.also_flipped_dialog).getLayoutParams();
        if (items.size() > 1) {
            int tileWidth = getResources().getDimensionPixelSize(R.dimen.also_flipped_grid_tile_width);
            int padding = getResources().getDimensionPixelSize(R.dimen.also_flipped_grid_padding);
            // Fits one tile plus two paddings per item, plus three more paddings; for example tile
            // 200, padding 10 and 3 items give 220 * 3 + 30 = 690 px, capped at the screen width.
            lp.width = (tileWidth + padding * 2) * items.size() + padding * 2 + padding;
            if (AndroidUtil.getScreenWidthPixels() < lp.width) lp.width = AndroidUtil.getScreenWidthPixels();
        } else {
            // One item or none uses the fixed default width.
            lp.width = getResources().getDimensionPixelSize(R.dimen.also_flipped_width_default);
        }
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        FLActionBar actionBar = (FLActionBar) v.findViewById(R.id.flipboard_action_bar);
        actionBar.updateBackground();
        actionBar.addHomeButtonStyled(FLActionBar$HomeButtonStyle.REGULAR);
        // The host activity must be a FlipboardActivity or this cast fails.
        actionBar.setHost((FlipboardActivity) getActivity(), this);

        if (items != null && !items.isEmpty()) {
            for (final FeedItem item : items) {
                // Inflated without a parent and added to the container only when its item is not
                // null.
                ViewGroup containerView = (ViewGroup)getLayoutInflater(savedInstanceState).
                        inflate(R.layout.also_flipped_item_view, null);
                if (item != null) {
                    ((FLImageView) containerView.findViewById(R.id.also_flipped_item_view_image)).setImage(item.getImage());
                    ((FLStaticTextView) containerView.findViewById(R.id.also_flipped_item_view_title)).setText(item.getTitle());
                    // A count of 1 or less leaves the count view as laid out; larger counts are
                    // grouped, so 12345 shows as 12,345 inside the template.
                    if (item.count > 1) {
                        FLStaticTextView flippedImageCount = (FLStaticTextView) containerView.findViewById(R.id.also_flipped_item_view_count);
                        String countsTemplate = getResources().getString(R.string.item_share_counts_template);
                        double doubleCount = Double.parseDouble(String.valueOf(item.count));
                        flippedImageCount.setText(Format.format(countsTemplate, new DecimalFormat("#,###,###").format(doubleCount)));
                        flippedImageCount.setVisibility(View.VISIBLE);
                    }
                    containerView.setBackgroundColor(getResources().getColor(R.color.side_by_side_gutter_background));
                    // The tag is how the listener gets its item back.
                    containerView.setTag(item);
                    containerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final FeedItem item = (FeedItem) v.getTag();
                            Section itemSection = null;
                            // Prefers the user's own section for the item's sectionID; otherwise
                            // builds a new Section from the item's fields.
                            if (item.sectionID != null) {
                                itemSection = FlipboardManager.instance.user.getSectionByRemoteId(item.sectionID);
                            }
                            if (itemSection == null) {
                                itemSection = new Section(item.remoteid, item.title, item.service, item.imageURL, false);
                            }
                            final FlipboardActivity activity = (FlipboardActivity) getActivity();
                            if (activity != null) {
                                // Without a usable network only an error toast is shown, yet the
                                // usage event is still sent and the dialog dismissed.
                                if (!NetworkManager.sharedInstance.isUsable()) {
                                    FLToast.showError(activity, getString(R.string.network_not_usable_message));
                                } else {
                                    Bundle extras = new Bundle();
                                    extras.putString("source", "alsoFlippedDialog");
                                    extras.putString("originSectionIdentifier", sectionRemoteId);
                                    extras.putString("linkType", "magazine");
                                    final Intent intent = itemSection.getIntent(activity, extras);
                                    // If the user has no section for the target's toc remote id,
                                    // it is added as pending before navigating.
                                    Section section = FlipboardManager.instance.user.getSectionByRemoteId(itemSection.tocSection.remoteid);
                                    if (section == null) {
                                        FlipboardManager.instance.user.addPendingSection(itemSection);
                                    }
                                    startActivity(intent);
                                }
                            }
                            // Sent on every tap, with the target's toc remote id and the origin
                            // item's remote id.
                            UsageEvent event = new UsageEvent(UsageEvent.EventAction.flip_response_also_flipped_tap, UsageEvent.EventCategory.alert);
                            event.set(UsageEvent.CommonEventData.target_id, itemSection.tocSection.remoteid);
                            event.set(UsageEvent.CommonEventData.item_id, itemRemoteId);
                            event.submit();
                            dismiss();
                        }
                    });
                    insertView.addView(containerView);
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Closing the dialog therefore also closes the activity that hosts it.
        getActivity().finish();
    }
}
