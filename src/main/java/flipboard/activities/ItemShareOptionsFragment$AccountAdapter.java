/*
 * Builds the share grid's cells from AccountItem entries. The wechat_chat, wechat_stream, email
 * and other_apps types each show a fixed type icon; other items show an avatar image taken from a
 * service or section item. Each item is stored as its cell's tag, which
 * ItemShareOptionsFragment.onItemClick reads to decide what to do.
 */
package flipboard.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.gui.FLImageView;

import java.util.List;

class ItemShareOptionsFragment$AccountAdapter extends ArrayAdapter<ItemShareOptionsFragment$AccountItem> {

    final ItemShareOptionsFragment fragment;

    ItemShareOptionsFragment$AccountAdapter(ItemShareOptionsFragment genericFragment, Context context, List<ItemShareOptionsFragment$AccountItem> accounts) {
        // The resource ids of 0 are not used, because getView inflates its own layout.
        super(context, 0, 0, accounts);
        fragment = genericFragment;
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {
        ItemShareOptionsFragment$AccountItem item = getItem(position);
        // Needs the fragment to be attached to an activity; a new row is inflated on every call.
        View convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.share_account_item, parent, false);

        FLImageView icon = (FLImageView) convertView.findViewById(R.id.avatar);
        ImageView type = (ImageView) convertView.findViewById(R.id.type);
        // For the four fixed types, the avatar is hidden and the type icon is shown.
        if (item.type == ItemShareOptionsFragment$AccountItem$Type.wechat_chat) {
            icon.setVisibility(View.GONE);
            type.setVisibility(View.VISIBLE);
            type.setImageResource(R.drawable.share_target_wechat);
        } else if (item.type == ItemShareOptionsFragment$AccountItem$Type.wechat_stream) {
            icon.setVisibility(View.GONE);
            type.setVisibility(View.VISIBLE);
            type.setImageResource(R.drawable.share_target_wechat_moments);
        } else if (item.type == ItemShareOptionsFragment$AccountItem$Type.email) {
            icon.setVisibility(View.GONE);
            type.setVisibility(View.VISIBLE);
            type.setImageResource(R.drawable.share_target_email);
        } else if (item.type == ItemShareOptionsFragment$AccountItem$Type.other_apps) {
            icon.setVisibility(View.GONE);
            type.setVisibility(View.VISIBLE);
            type.setImageResource(R.drawable.share_target_other_apps);
        } else if (item.type == ItemShareOptionsFragment$AccountItem$Type.service_not_signed_in) {
            // This branch is tested before sectionItem and account, so such an item always shows
            // its service icon; in the branches from here on, the type image keeps the visibility
            // set in the layout.
            icon.setImage(item.service.getIcon());
        } else if (item.sectionItem != null) {
            icon.setImage(item.sectionItem.imageURL);
        } else if (item.account != null) {
            icon.setImage(item.service.getIcon());
        }

        // Read back in ItemShareOptionsFragment.onItemClick.
        convertView.setTag(item);

        return convertView;
    }
}
