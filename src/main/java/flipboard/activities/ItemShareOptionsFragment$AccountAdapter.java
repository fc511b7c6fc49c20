package flipboard.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import flipboard.gui.FLImageView;

import java.util.List;

class ItemShareOptionsFragment$AccountAdapter extends ArrayAdapter<ItemShareOptionsFragment$AccountItem> {

    final ItemShareOptionsFragment fragment;

    ItemShareOptionsFragment$AccountAdapter(ItemShareOptionsFragment genericFragment, Context context, List<ItemShareOptionsFragment$AccountItem> accounts) {
        super(context, 0, 0, accounts);
        fragment = genericFragment;
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {
        ItemShareOptionsFragment$AccountItem item = getItem(position);
        View convertView = fragment.getActivity().getLayoutInflater().inflate(2130903224, parent, false);

        FLImageView icon = (FLImageView) convertView.findViewById(2131493082);
        ImageView type = (ImageView) convertView.findViewById(2131493397);
        if (item.type == ItemShareOptionsFragment$AccountItem$Type.wechat_chat) {
            icon.setVisibility(View.GONE);
            type.setVisibility(View.VISIBLE);
            type.setImageResource(2130837594);
        } else if (item.type == ItemShareOptionsFragment$AccountItem$Type.wechat_stream) {
            icon.setVisibility(View.GONE);
            type.setVisibility(View.VISIBLE);
            type.setImageResource(2130837588);
        } else if (item.type == ItemShareOptionsFragment$AccountItem$Type.email) {
            icon.setVisibility(View.GONE);
            type.setVisibility(View.VISIBLE);
            type.setImageResource(2130837584);
        } else if (item.type == ItemShareOptionsFragment$AccountItem$Type.other_apps) {
            icon.setVisibility(View.GONE);
            type.setVisibility(View.VISIBLE);
            type.setImageResource(2130837587);
        } else if (item.type == ItemShareOptionsFragment$AccountItem$Type.service_not_signed_in) {
            icon.setImage(item.service.getIcon());
        } else if (item.sectionItem != null) {
            icon.setImage(item.sectionItem.imageURL);
        } else if (item.account != null) {
            icon.setImage(item.service.getIcon());
        }

        convertView.setTag(item);

        return convertView;
    }
}
