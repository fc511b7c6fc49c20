/*
 * Builds the rows of the contributors dialog's list: a header row, an owner row, a second header,
 * then every entry of the section's commentary. Header rows use view type 1 and are disabled. All
 * other rows use view type 0 and show an avatar, a name, a username and a remove button. Views are
 * recycled through a holder kept in each row's tag. The two click listeners are created once and
 * shared by every row. The remove button appears only when the current user owns the section, and
 * never on the owner row.
 */
package flipboard.gui.section;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;
import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.util.Format;

import java.util.ArrayList;
import java.util.List;

class ContributorsDialog$Adapter extends BaseAdapter {
    private final Commentary headerCommentary;
    private View.OnClickListener profileClickListener;
    private View.OnClickListener removeClickListener;
    /**
     * Owning dialog; its section supplies the owner data and the commentary appended after the
     * three fixed rows.
     */
    final ContributorsDialog dialog;
    /**
     * Fixed layout: index 0 is the owner header, index 1 the owner, index 2 the contributors
     * header, and index 3 onward the section's commentary in its own order.
     */
    List<Commentary> items;

    @Override
    public Object getItem(int position) {
        return getCommentary(position);
    }

    public ContributorsDialog$Adapter(ContributorsDialog dialog) {
        this.dialog = dialog;
        // The capacity of commentary size plus 3 covers the three fixed rows added before the
        // commentary, so with 5 contributors the list holds 8 items.
        this.items = new ArrayList<>(dialog.section.commentary.size() + 3);
        Commentary header = new Commentary();
        header.type = "header";
        header.authorDisplayName = FlipboardApplication.instance.getString(R.string.magazine_owner);
        this.items.add(header);
        Commentary owner = new Commentary();
        owner.type = "owner";
        owner.authorDisplayName = dialog.section.tocSection.authorDisplayName;
        FeedItem metaData = dialog.section.sectionItem;
        // Without a section item or primary item, the owner row keeps only its display name, and
        // its image and username stay unset.
        if (metaData != null && metaData.getPrimaryItem() != null) {
            owner.authorImage = metaData.getPrimaryItem().authorImage;
            owner.authorUsername = metaData.getPrimaryItem().authorUsername;
        }
        this.items.add(owner);
        this.headerCommentary = new Commentary();
        this.headerCommentary.type = "header";
        this.headerCommentary.authorDisplayName = Format.format(FlipboardApplication.instance.getString(R.string.contributors_header));
        this.items.add(this.headerCommentary);
        // Reads section.commentary directly, so the adapter depends on the dialog creating it only
        // after checking that list is non-null.
        this.items.addAll(dialog.section.commentary);
        this.removeClickListener = new ContributorsDialog$Adapter$RemoveClick(this, dialog);
        this.profileClickListener = new ContributorsDialog$Adapter$ProfileClick(this, dialog);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    private Commentary getCommentary(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType can return, so that ListView keeps separate
        // recycle pools for headers and contributor rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Commentary commentary = getCommentary(position);
        // An entry with a null type counts as a contributor row, so only entries typed exactly
        // "header" get type 1.
        return (commentary.type == null || !commentary.type.equals("header")) ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        Commentary commentary = getCommentary(position);
        // Header rows report disabled, so the list does not treat them as clickable.
        return commentary.type == null || !commentary.type.equals("header");
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View convertView;
        Commentary commentary = getCommentary(position);
        ContributorsDialog$Holder holder;
        // A recycled view always comes from the same view type, so its holder has the fields that
        // type's layout filled in.
        if (v == null) {
            holder = new ContributorsDialog$Holder(this.dialog, (byte) 0);
            if (getItemViewType(position) == 0) {
                convertView = View.inflate(parent.getContext(), R.layout.contributor_row, null);
                holder.removeButton = convertView.findViewById(R.id.remove_button);
                holder.nameView = (FLTextIntf) convertView.findViewById(R.id.name);
                holder.usernameView = (FLTextIntf) convertView.findViewById(R.id.username);
                holder.avatarView = (FLImageView) convertView.findViewById(R.id.avatar);
                // The avatar is forced to a square of the contributor_avatar_size dimension,
                // overriding whatever size the layout gives it.
                int avatarSize = parent.getContext().getResources().getDimensionPixelSize(R.dimen.contributor_avatar_size);
                ViewGroup.LayoutParams lp = holder.avatarView.getLayoutParams();
                lp.width = avatarSize;
                lp.height = avatarSize;
                holder.avatarView.setVisibility(View.VISIBLE);
                holder.avatarView.setPlaceholder(parent.getContext().getResources().getDrawable(R.drawable.contributor_avatar_placeholder));
                convertView.setOnClickListener(this.profileClickListener);
                holder.removeButton.setOnClickListener(this.removeClickListener);
            } else {
                convertView = View.inflate(parent.getContext(), R.layout.contributor_header_row, null);
                holder.nameView = (FLTextIntf) convertView.findViewById(R.id.title);
            }
            // Storing the holder in the tag lets later binds skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            convertView = v;
            holder = (ContributorsDialog$Holder) convertView.getTag();
        }
        // The holder is rebound on every call, so a recycled row always points at its current
        // entry.
        holder.commentary = commentary;
        holder.nameView.setText(commentary.authorDisplayName);
        // Header rows never set usernameView, avatarView or removeButton, so these null checks
        // skip those fields for headers.
        if (holder.usernameView != null) {
            holder.usernameView.setText(commentary.authorUsername);
        }
        if (holder.avatarView != null) {
            // Resetting first clears the image left over from the entry this recycled view showed
            // before.
            holder.avatarView.reset();
            holder.avatarView.setImage(commentary.authorImage);
        }
        if (holder.removeButton != null) {
            // Tagging the button with its entry ties the shared remove listener's button to the
            // row's current contributor.
            holder.removeButton.setTag(commentary);
            // The owner row (position 1) can never be removed
            if (position == 1 || !this.dialog.section.isOwnedBy(FlipboardManager.instance.user)) {
                holder.removeButton.setVisibility(View.GONE);
            } else {
                holder.removeButton.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }
}
