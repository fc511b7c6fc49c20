/*
 * Applies a commentary result to the cover on the main thread. It rebuilds the owner's
 * contributors list, optionally labels and wires the comment button, then redraws the avatar strip
 * and the written-by text. The bound magazine's primary item is always drawn first, then the
 * current user when they are a contributor, then other contributors until both the avatar and name
 * limits are reached. The list's size and the item's hideContributors flag decide whether the
 * strip or a single curator line is shown.
 */
package flipboard.gui.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.content.res.Resources;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;

import java.util.ArrayList;
import java.util.List;

        class CoverSectionItemView$ContributorsCommentaryObserver$ShowContributors implements Runnable {
            final CoverSectionItemView$ContributorsCommentaryObserver owner;
            final CommentaryResult result;

            CoverSectionItemView$ContributorsCommentaryObserver$ShowContributors(CoverSectionItemView$ContributorsCommentaryObserver owner, CommentaryResult result) {
                this.owner = owner;
                this.result = result;
            }

            @Override
            public void run() {
                int contributorCount = 0;
                owner.owner.contributors = new ArrayList<>();
                CoverSectionItemView$MagazineContributor thisUserContributor = null;
                FeedItem magItem = owner.owner.feedItem.getPrimaryItem();

                // The owner enters the list first only when the section's meta has a
                // profileSectionLink. Otherwise a warning is logged and the list starts with the
                // first fetched contributor.
                int firstContributorIndex = 0;
                if (owner.owner.section.meta != null && owner.owner.section.meta.profileSectionLink != null) {
                    final CoverSectionItemView$MagazineContributor magazineContributor = new CoverSectionItemView$MagazineContributor(owner.owner,
                            magItem.authorDisplayName,
                            magItem.authorImage, owner.owner.section.meta.profileSectionLink);
                    owner.owner.contributors.add(magazineContributor);
                    firstContributorIndex = 1;
                } else {
                    FlipboardManager.serviceLog.warn("User avatar on magazine cover was not clickable because section.getMeta().profileSectionLink was null");
                }

                // contributorCount sums the server's contributorCount across result items, so it
                // can exceed the number of contributor entries actually listed. Each commentary of
                // type contributor must have at least one section link, since the first is taken
                // unchecked.
                if (result != null && result.items != null) {
                    for (CommentaryResult.Item resultItem : result.items) {
                        List<Commentary> commentary = resultItem.commentary;
                        contributorCount += resultItem.contributorCount;
                        for (Commentary c : commentary) {
                            if ("contributor".equals(c.type)) {
                                FeedSectionLink sectionLink = c.sectionLinks.get(0);
                                CoverSectionItemView$MagazineContributor magazineContributor = new CoverSectionItemView$MagazineContributor(owner.owner, c.authorDisplayName, c.authorImage, sectionLink);
                                owner.owner.contributors.add(magazineContributor);
                                // The current user is remembered so they can be drawn right after
                                // the owner and skipped in the main loop.
                                if (FlipboardManager.instance.user != null && FlipboardManager.instance.user.uid.equals(c.userid)) {
                                    thisUserContributor = magazineContributor;
                                }
                            }
                        }
                    }
                }

                // The comment button is labeled and shown only when useTrackedTasks is set, using
                // the first result item's commentCount. For example, 0 gives Comments, 1 gives 1
                // Comment and 5 gives 5 comments.
                if (FlipboardManager.instance.useTrackedTasks) {
                    int commentCount = 0;
                    if (result != null && result.items != null && !result.items.isEmpty()) {
                        commentCount = result.items.get(0).commentCount;
                    }

                    String commentCountString;
                    if (commentCount == 0) {
                        commentCountString = "Comments";
                    } else if (commentCount == 1) {
                        commentCountString = "1 Comment";
                    } else {
                        commentCountString = String.format("%d comments", commentCount);
                    }

                    owner.owner.commentButton.setText(commentCountString);
                    AndroidUtil.setVisibilityIfChanged(owner.owner.commentButton, View.VISIBLE);
                    owner.owner.commentButton.setOnClickListener(new CoverSectionItemView$CommentsClick(owner.owner));
                }

                ViewGroup contributors = (ViewGroup) owner.owner.findViewById(R.id.section_cover_contributors_container);
                Resources resources = owner.owner.getResources();
                int size = resources.getDimensionPixelSize(R.dimen.section_meta_item_horizontal_height);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
                layoutParams.setMargins(0, 0, resources.getDimensionPixelSize(R.dimen.margin_small), 0);

                // Clears avatars from any earlier result, so repeated loads do not stack
                // duplicates.
                contributors.removeAllViews();
                int contributorsShown = 0;

                // The owner avatar is always added, using a placeholder bitmap when the primary
                // item has no author image.
                FLImageView contributorImage = (FLImageView) View.inflate(owner.owner.getContext(), R.layout.contributor_avatar, null);
                contributorImage.setLayoutParams(layoutParams);
                contributors.addView(contributorImage);
                if (magItem.authorImage != null) {
                    contributorImage.setImage(magItem.authorImage);
                } else {
                    contributorImage.setBitmap(R.drawable.flipmag_placeholder);
                }
                contributorsShown++;

                contributorImage.setOnClickListener(new CoverSectionItemViewOwnerAvatarClick(owner.owner));

                final int MAX_AVATARS = 6;
                final int MAX_AUTHOR_NAMES = 4;
                final StringBuffer magazineContributorNames = new StringBuffer();
                int authorCount = 0;
                String lastContributor = null;
                if (magItem.authorDisplayName != null) {
                    magazineContributorNames.append(magItem.authorDisplayName);
                    authorCount++;
                    lastContributor = magItem.authorDisplayName;
                }
                // A current-user contributor gets an avatar only if they have an image, and a name
                // only if they have a title; the name is comma-joined after the owner's.
                if (thisUserContributor != null) {
                    if (thisUserContributor.image != null) {
                        String uri = thisUserContributor.image.getImage();
                        contributorImage = (FLImageView) View.inflate(owner.owner.getContext(), R.layout.contributor_avatar, null);
                        contributorImage.setLayoutParams(layoutParams);
                        contributors.addView(contributorImage);
                        contributorImage.setImage(uri);
                        contributorImage.setOnClickListener(new CoverSectionItemViewCurrentUserAvatarClick(owner.owner, thisUserContributor));
                        contributorsShown++;
                    }

                    if (thisUserContributor.title != null) {
                        if (authorCount == 0) {
                            magazineContributorNames.append(thisUserContributor.title);
                        } else {
                            magazineContributorNames.append(", ").append(thisUserContributor.title);
                        }
                        authorCount++;
                        lastContributor = thisUserContributor.title;
                    }
                }
                // Starts after the owner's entry when one was added, since the owner is already
                // drawn above. The loop stops only when both limits are met. Avatars stop at six
                // and names stop at four, each independently of the other.
                for (int i = firstContributorIndex; i < owner.owner.contributors.size(); i++) {
                    if (contributorsShown >= MAX_AVATARS && authorCount >= MAX_AUTHOR_NAMES) {
                        break;
                    }
                    CoverSectionItemView$MagazineContributor mc = owner.owner.contributors.get(i);
                    if (mc != thisUserContributor && mc.title != null && authorCount < MAX_AUTHOR_NAMES) {
                        if (authorCount == 0) {
                            magazineContributorNames.append(mc.title);
                        } else {
                            magazineContributorNames.append(", ").append(mc.title);
                        }
                        lastContributor = mc.title;
                        authorCount++;
                    }

                    if (mc != thisUserContributor && contributorsShown < MAX_AVATARS && mc.image != null && mc.image.getImage() != null) {
                        String uri = mc.image.getImage();
                        contributorImage = (FLImageView) View.inflate(owner.owner.getContext(), R.layout.contributor_avatar, null);
                        contributorImage.setLayoutParams(layoutParams);
                        contributors.addView(contributorImage);
                        contributorsShown++;
                        contributorImage.setImage(uri);
                        contributorImage.setOnClickListener(new CoverSectionItemViewContributorAvatarClick(owner.owner, mc));
                    }
                }

                // A list with no contributor besides the owner, or hideContributors on the item, hides the strip and
                // shows the single curator line instead. In the strip case, the follow link
                // appears only for magazines that are not public.
                if (owner.owner.contributors.size() == firstContributorIndex || owner.owner.feedItem.hideContributors) {
                    contributors.setVisibility(View.GONE);
                    owner.owner.findViewById(R.id.section_cover_curator_name_or_date).setVisibility(View.VISIBLE);
                    String authorName = owner.owner.feedItem.getPrimaryItem().authorDisplayName;
                    if (authorName != null) {
                        String contributorsText = owner.owner.getResources().getString(R.string.single_curator_format);
                        owner.owner.contributorsView.setText(Format.format(contributorsText, authorName));
                    }
                } else {
                    contributors.setVisibility(View.VISIBLE);
                    owner.owner.findViewById(R.id.section_cover_curator_name_or_date).setVisibility(View.GONE);
                    View followMagazine = owner.owner.findViewById(R.id.cover_contributors_follow_this_magazine);
                    if (!owner.owner.section.isPublicMagazine()) {
                        AndroidUtil.setVisibilityIfChanged(followMagazine, View.VISIBLE);
                    }

                    // With more than four contributors in total, the joined names are followed by
                    // the remaining count, e.g. contributorCount 7 gives 3. Otherwise the last
                    // joined name is split off: in Ann, Bob the name Bob starts at index 5, so
                    // text from index 3 is deleted and the names-only format gets Ann and Bob. A
                    // single name starts at index 0 and is shown as is.
                    if (contributorCount > MAX_AUTHOR_NAMES) {
                        int remainingContributors = contributorCount - MAX_AUTHOR_NAMES;
                        String contributorString = owner.owner.getContext().getString(R.string.also_written_by_also_format);
                        contributorString = Format.format(contributorString, magazineContributorNames.toString(), remainingContributors);
                        owner.owner.contributorsView.setText(contributorString);
                    } else if (lastContributor != null) {
                        int lastContributorIndex = magazineContributorNames.lastIndexOf(lastContributor);
                        if (lastContributorIndex > 2) {
                            magazineContributorNames.delete(lastContributorIndex - 2, magazineContributorNames.length());
                            final String magazineContributorsString = owner.owner.getContext().getString(R.string.also_written_by_names_only_format);
                            final String writtenByString = Format.format(magazineContributorsString, magazineContributorNames.toString(), lastContributor);
                            owner.owner.contributorsView.setText(writtenByString);
                        } else {
                            owner.owner.contributorsView.setText(magazineContributorNames.toString());
                        }
                    }
                }
            }
        }
