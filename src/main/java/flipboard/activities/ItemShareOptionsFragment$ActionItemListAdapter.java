package flipboard.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import flipboard.gui.FLTextView;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.List;

class ItemShareOptionsFragment$ActionItemListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    List<String> actions = new ArrayList<String>();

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
        return position;
    }

    @Override
    public int getItemViewType(int position) {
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
            view = shareTargetsView;
        } else {
            LayoutInflater inflater = (LayoutInflater) ((FlipboardActivity) fragment.getActivity())
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int width = container.getMeasuredWidth();
            view = inflater
                    .inflate(2130903225, container, false);
            if (width != 0) {
                view.getLayoutParams().width = width;
            }

            // Set icon and text
            ImageView icon = (ImageView) view.findViewById(2131493398);
            FLTextView text = (FLTextView) view.findViewById(2131493399);

            int iconRes = 2130837583;
            int textRes = 0;
            switch (getAction(position)) {
                case "option_view_on_web":
                    iconRes = 2130837593;
                    textRes = 2131690373;
                    break;
                case "option_less_like_this":
                    iconRes = 2130837592;
                    textRes = 2131690292;
                    break;
                case "option_flag_inappropriate":
                    iconRes = 2130837585;
                    textRes = 2131689773;
                    break;
                case "option_mark_unread":
                    iconRes = 2130837591;
                    textRes = 2131689985;
                    break;
                case "option_report_bug":
                    iconRes = 2130837581;
                    textRes = 2131690158;
                    break;
                case "option_save_image_to_disk":
                    iconRes = 2130837582;
                    textRes = 2131690178;
                    break;
                case "option_read_later":
                    iconRes = 2130837590;
                    textRes = 2131690138;
                    break;
                case "option_promote_to_cover":
                    iconRes = 2130837589;
                    textRes = 2131689509;
                    break;
                case "option_add_to_magazine":
                    iconRes = 2130837586;
                    textRes = 2131689783;
                    break;
                case "option_remove_from_magazine":
                    textRes = 2131689510;
                    break;
                case "option_debug":
                    textRes = 2131689673;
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
        FlipboardActivity activity = (FlipboardActivity) fragment.getActivity();
        switch (getAction(position)) {
            case "option_view_on_web":
                SocialHelper.openSourceLink(activity, fragment.feedItem);
                break;
            case "option_less_like_this":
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
        fragment.dismissAllowingStateLoss();
    }
}
