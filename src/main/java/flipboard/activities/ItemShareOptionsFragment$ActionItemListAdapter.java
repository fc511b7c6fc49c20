/*
 * Feeds the share options list from a list of action keys. The key "share_targets" is drawn as the
 * prebuilt share grid view, and every other key as an inflated icon-and-text row; both getView and
 * onItemClick choose their behaviour by key. A click runs that key's SocialHelper action and then
 * always dismisses the fragment, which fills actions in onCreateView.
 */
package flipboard.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.List;

class ItemShareOptionsFragment$ActionItemListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * Action keys in display order; a row's position is its index in this list.
     */
    List<String> actions = new ArrayList<String>();

    /**
     * Returned as is for the share_targets row instead of inflating a new view.
     */
    private final View shareTargetsView;
    final ItemShareOptionsFragment fragment;

    public ItemShareOptionsFragment$ActionItemListAdapter(ItemShareOptionsFragment fragment, View shareTargetsView) {
        super();
        this.fragment = fragment;
        this.shareTargetsView = shareTargetsView;
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public Object getItem(int position) {
        return getAction(position);
    }

    private String getAction(int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids change if actions is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the grid and type 1 a plain action row; getViewTypeCount must stay 2 to match.
        return getAction(position).equals("share_targets") ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        final View view;
        if (getItemViewType(position) == 0) {
            // The same view instance is handed back for this row on every call.
            view = shareTargetsView;
        } else {
            // The host activity must be a FlipboardActivity, or the cast fails.
            LayoutInflater inflater = (LayoutInflater) ((FlipboardActivity) fragment.getActivity())
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This is 0 before the list is measured, in which case the layout's own width is kept.
            int width = container.getMeasuredWidth();
            view = inflater
                    .inflate(R.layout.share_action_item, container, false);
            if (width != 0) {
                view.getLayoutParams().width = width;
            }

            // Set icon and text
            ImageView icon = (ImageView) view.findViewById(R.id.share_action_icon);
            FLTextView text = (FLTextView) view.findViewById(R.id.share_action_text);

            // Keys without their own icon keep this default icon; unknown keys fall to the default
            // branch and get icon 0, which leaves the image empty.
            int iconRes = R.drawable.share_option_default;
            int textRes = 0;
            switch (getAction(position)) {
                case "option_view_on_web":
                    iconRes = R.drawable.share_option_view_on_web;
                    textRes = R.string.view_on_web;
                    break;
                case "option_less_like_this":
                    iconRes = R.drawable.share_option_less_like_this;
                    textRes = R.string.less_like_this;
                    break;
                case "option_flag_inappropriate":
                    iconRes = R.drawable.share_option_flag;
                    textRes = R.string.flag_inappropriate;
                    break;
                case "option_mark_unread":
                    iconRes = R.drawable.share_option_mark_unread;
                    textRes = R.string.mark_unread;
                    break;
                case "option_report_bug":
                    iconRes = R.drawable.share_option_report_bug;
                    textRes = R.string.report_bug;
                    break;
                case "option_save_image_to_disk":
                    iconRes = R.drawable.share_option_save_image;
                    textRes = R.string.save_image;
                    break;
                case "option_read_later":
                    iconRes = R.drawable.share_option_read_later;
                    textRes = R.string.read_later;
                    break;
                case "option_promote_to_cover":
                    iconRes = R.drawable.share_option_promote_to_cover;
                    textRes = R.string.option_promote_to_cover;
                    break;
                case "option_add_to_magazine":
                    iconRes = R.drawable.share_option_add_to_magazine;
                    textRes = R.string.option_add_to_magazine;
                    break;
                case "option_remove_from_magazine":
                    textRes = R.string.option_remove_from_magazine;
                    break;
                case "option_debug":
                    textRes = R.string.option_debug;
                    break;
                default:
                    iconRes = 0;
                    break;
            }

            icon.setImageResource(iconRes);
            text.setText(fragment.getResources().getString(textRes));
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        // The host must be a FlipboardActivity here too.
        FlipboardActivity activity = (FlipboardActivity) fragment.getActivity();
        // Each key runs one SocialHelper call with the fragment's feedItem and section;
        // share_targets and unknown keys fall to the default branch and do nothing.
        switch (getAction(position)) {
            case "option_view_on_web":
                SocialHelper.openSourceLink(activity, fragment.feedItem);
                break;
            case "option_less_like_this":
                // The mute options are built from the primary item rather than from the feed item
                // itself.
                SocialHelper.showMuteOptions(activity, fragment.section, fragment.feedItem.getPrimaryItem());
                break;
            case "option_flag_inappropriate":
                SocialHelper.showFlagDialog(activity, fragment.section, fragment.feedItem);
                break;
            case "option_mark_unread":
                SocialHelper.markUnreadAndSave(fragment.feedItem, fragment.section);
                break;
            case "option_report_bug":
                SocialHelper.openItemInActivity(activity, fragment.feedItem, fragment.section);
                break;
            case "option_save_image_to_disk":
                SocialHelper.saveImage(activity, fragment.feedItem, fragment.section);
                break;
            case "option_read_later":
                SocialHelper.readLater(activity, fragment.feedItem);
                break;
            case "option_promote_to_cover":
                SocialHelper.setSectionCover(activity, fragment.feedItem, fragment.section);
                break;
            case "option_add_to_magazine":
                // The fragment's navFrom is passed along with the flip.
                SocialHelper.flipItemInline(activity, fragment.feedItem, fragment.section, fragment.navFrom);
                break;
            case "option_remove_from_magazine":
                SocialHelper.shareWithHelper(activity, fragment.feedItem, fragment.section);
                break;
            case "option_debug":
                SocialHelper.showJsonExplorer(activity, fragment.feedItem, fragment.section);
                break;
            default:
                break;
        }
        // Runs for every click, whatever the key, so the dialog closes even when no action was
        // taken.
        fragment.dismissAllowingStateLoss();
    }
}
