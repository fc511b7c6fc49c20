/*
 * Chooses which feed items fill the areas of a page template and scores how well that arrangement
 * fits the screen. The main constructor walks the template's areas in order, scores every unused
 * candidate against each area with scoreItem (which uses scoreImageFit for image-like items),
 * keeps the best one per area, and may put a pagebox in an area instead; the summed weights become
 * score, so groups built from different templates can be compared. Two package constructors build
 * a group holding only a pagebox or a single item, and AdGroup uses the single-item form. A group
 * is parcelled as a Bundle of names and ids and rebuilt by looking the template, section and items
 * up again.
 */
package flipboard.gui.section;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.section.item.PostItemPhone;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SectionPageTemplate$Area;
import flipboard.model.SidebarGroup;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.JavaUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import flipboard.service.FLAdManager$AdAsset;
import flipboard.gui.section.item.PostItemPhone$Layout;

public class Group implements Parcelable {
    public final SectionPageTemplate template;
    public final Section section;
    public final SidebarGroup pagebox;
    /**
     * One entry per filled area, in area order, with the tweet-list "list" item first when one was
     * built; the single-item constructor makes this an immutable list.
     */
    public final List<FeedItem> items;

    public boolean locked = false;
    public final boolean synthetic;
    /**
     * Sum of the per-area weights, or -100000 once an area could not be filled.
     */
    public int score;
    int index;
    /**
     * Set once a pagebox item has been placed, so a group holds at most one pagebox.
     */
    boolean pageboxAdded;
    public GroupFranchiseMeta franchiseMeta = null;
    transient boolean dirty;

    /**
     * Builds a group holding only the pagebox on the backup template; pageboxAdded is set and
     * score stays 0.
     */
    Group(Section section, SidebarGroup pagebox) {
        this.template = SectionFragment.getBackupTemplate();
        this.section = section;
        this.pagebox = pagebox;
        this.pageboxAdded = true;
        this.synthetic = false;
        FeedItem pageboxItem = new FeedItem();
        pageboxItem.type = "pagebox";
        pageboxItem.id = pagebox.groupId;
        pageboxItem.groupId = pagebox.groupId;
        pageboxItem.sidebarType = pagebox.getPageboxHints().type;
        this.items = new ArrayList<>(Arrays.asList(pageboxItem));
    }

    /**
     * Single-item group whose score starts at 10 per child in item.items; for example, an item
     * with 3 children scores 30, and no item gives 0.
     */
    Group(Section section, SectionPageTemplate template, FeedItem item, boolean synthetic) {
        this.template = template;
        this.items = Collections.singletonList(item);
        if (item.items != null) {
            this.score += item.items.size() * 10;
        }
        this.section = section;
        this.pagebox = null;
        this.synthetic = synthetic;
    }

    /**
     * Greedy fill: for each area, in template order, picks the highest-weighted item not yet used
     * from the first numItems entries of sortedItems. sortedItems is expected in preference order,
     * containerWidth and containerHeight are in pixels, and section.tocSection must be set.
     */
    @SuppressWarnings("WeakerAccess")
    public Group(Section section, final SectionPageTemplate template, List<FeedItem> sortedItems,
                 SidebarGroup pagebox, boolean isPortrait, int containerWidth, int containerHeight) {
        this.template = template;
        this.section = section;

        // don't use a pagebox of a wrong type
        if (pagebox != null && pagebox.getPageboxHints() != null
                && !SectionFragment.pageboxTypes.contains(pagebox.getPageboxHints().type)) {
            pagebox = null;
        }
        this.pagebox = pagebox;
        this.synthetic = false;

        items = new ArrayList<>(20);
        // Ids already placed, including status items folded into the list item, so no item fills
        // two areas.
        Set<String> itemIds = new HashSet<>(items.size());

        //score group, by first finding best separate arrangement
        List<SectionPageTemplate$Area> areas = new ArrayList<>(template.getAreas(isPortrait));
        int numItems = areas.size();

        // try to make a list item out of the top status items if the template is a tweet list
        int skipStatusItems = 0; // areas already filled by the list item
        if (template.tweetlist) {
            DisplayMetrics dm = FlipboardApplication.instance.getResources().getDisplayMetrics();
            // Row count shrinks as the user's font scale grows: density 2 and scaledDensity 3 give
            // (int) 4.0 = 4 rows, while equal densities give 6.
            int numListItems = (int) (6 * dm.density / dm.scaledDensity);
            // This local list shadows the items field, which is reached as this.items below.
            ArrayList<FeedItem> items = new ArrayList<>(numListItems);
            // Looks at no more than three times numListItems entries and collects only "status"
            // items.
            for (int i = 0; items.size() < numListItems && i < numListItems*3 && i < sortedItems.size(); i++) {
                FeedItem item = sortedItems.get(i);
                if (item != null && "status".equals(item.type)) {
                    items.add(item);
                }
            }
            // The list is built only when enough status items were found; otherwise the template
            // is filled normally starting with the first area.
            if (items.size() >= numListItems) {
                for (FeedItem i : items)
                    itemIds.add(i.id);
                // The list item takes the first area, so the area loop starts at index 1.
                skipStatusItems = 1;
                // Bonus of 1000 per listed status item, so 6 items add 6000.
                this.score += items.size() * 1000;
                // Widens the candidate window to cover the status items as well as the remaining
                // areas; for example, 4 areas and 6 listed items give 6 + 3 = 9.
                numItems = items.size() + (numItems - 1);
                FeedItem listItem = new FeedItem();
                listItem.type = "list";
                listItem.referredByItems = items;
                this.items.add(listItem);
            }
        }

        // subList is a view backed by sortedItems, so sortedItems must not be structurally changed
        // while this constructor runs.
        List<FeedItem> availableItems = sortedItems.subList(0, Math.min(numItems, sortedItems.size()));

        for (int i = skipStatusItems; i < areas.size(); i++) {
            // run through items, use the best item for the area
            SectionPageTemplate$Area area = areas.get(i);
            // An item is only chosen when its weight is strictly above -100000.
            int maxScore = -100000;
            FeedItem bestItem = null;
            // Position of the item within availableItems; it advances for skipped items too,
            // because the increment sits outside the candidate check.
            int sectionIndex = 0;
            for (FeedItem item : availableItems) {
                if (item != null && !item.isAlbum() && !item.isGroup() && !itemIds.contains(item.id)) {
                    int weight = 0;

                    // for enumerated sections and nytimes, prefer items at the matching position
                    if (!section.tocSection.enumerated && (section.tocSection.service == null || !section.tocSection.service.equals("nytimes"))) {
                    } else if (i != sectionIndex) {
                        weight -= 10000;
                    }

                    // Enumerated sections skip scoreItem, so only the position penalty decides.
                    if (!section.tocSection.enumerated)
                        weight += scoreItem(containerWidth, containerHeight, area, section, item, isPortrait, null);

                    // the profile summary item only fits the second area, at an edge chosen by orientation
                    if (item.type.equals("synthetic-client-profile-summary-item") && i == 1) {
                        if (isPortrait) {
                            if (area.x == 0 && area.y != 0)
                                weight = 10000;
                            else
                                weight = -10000;
                        } else {
                            if (area.x != 0 && area.y == 0)
                                weight = 10000;
                            else
                                weight = -10000;
                        }
                    }

                    // if the item will most likely be drawn as an image or "banner", adjust the score by area
                    boolean isImageItemForArea = false;
                    // Applies only on phones and only for templates with more than one area.
                    if (areas.size() > 1 && FlipboardApplication.instance.isPhone()) {
                        if (item.type.equals("image") || item.type.equals("video") || item.type.equals("audio")) {
                            isImageItemForArea = true;
                        } else if (item.type.equals("post")) {
                            int width = (int) (containerWidth * area.width);
                            int height = (int) (containerHeight * area.height);
                            // A wide banner is an area at the top, spanning the full width, in a
                            // template of at least three areas.
                            boolean wideBanner = area.getY(isPortrait) == 0 && area.getWidth(isPortrait) ==1f && areas.size() >= 3;
                            PostItemPhone$Layout layout = PostItemPhone.chooseLayout(width, height, item,
                                    (area.fullBleedPortrait || item.wantsFullPage) && item.canShowFullBleedImage(area.width, area.height),
                                    wideBanner, false);
                            // A post counts as image-like when the phone layout chosen for it is
                            // FULL_BLEED or IMAGE_TOP.
                            isImageItemForArea = layout == PostItemPhone$Layout.FULL_BLEED || layout == PostItemPhone$Layout.IMAGE_TOP;
                        }

                        if (isImageItemForArea) {
                            // In a 3-area template, an image-like item gets +100 in area 0, -10000
                            // in area 1 when its height is below 0.33, and -10000 in area 2.
                            if (areas.size() >= 4) {
                                // with four or more areas, slightly penalize image items
                                weight -= 500;
                            } else {
                                // only allow a banner in the first two areas, and not in a short second area
                                if (i == 1 && area.height < 0.33f) {
                                    weight -= 10000;
                                } else if (i > 1) {
                                    weight -= 10000;
                                }
                            }
                            if (areas.size() < 4 && i == 0) {
                                // prefer putting an image item in the first area if there are few areas
                                weight += 100;
                            }
                        }
                    }

                    // Strict comparison, so on a tie the item earlier in sortedItems wins.
                    if (maxScore < weight) {
                        maxScore = weight;
                        bestItem = item;
                    }
                }
                sectionIndex++;
            }

            // Until it has been placed, the pagebox competes with the best item for each area.
            if (pagebox != null && !pageboxAdded) {
                // possibility for displaying a pagebox in this area
                // don't display a pagebox in the left column, prefer the right edge
                int score2 = 20000;
                if (area.x == 0)
                    score2 = -10000;
                if (area.x + area.width > 0.95)
                    score2 += 2 * 10000;

                // minus points pagebox item falls outside of valid size
                Resources res = FlipboardApplication.instance.getResources();
                // Converts the area to dp before checking the pagebox size limits.
                int itemWidth = (int) (area.width * containerWidth / res.getDisplayMetrics().density);
                int itemHeight = (int) (area.height * containerHeight / res.getDisplayMetrics().density);
                // A "pageboxList" wants 300 to 500 dp of width and 500 to 900 dp of height; other
                // pagebox types want 150000 to 450000 dp² of area.
                if (pagebox.getPageboxHints().type.equals("pageboxList")) {
                    if (itemWidth < 300)
                        score2 -= 30000;
                    if (itemWidth > 500)
                        score2 -= 30000;
                    if (itemHeight < 500)
                        score2 -= 60000;
                    if (itemHeight > 900)
                        score2 -= 10000;
                } else {
                    int itemArea = itemHeight * itemWidth;
                    if (itemArea < 150000) {
                        score2 -= 50000;
                    } else {
                        if (itemArea > 450000)
                            score2 -= 50000;
                    }
                }

                // The pagebox replaces the best item only when its score is higher, and it is
                // added as a fresh pagebox FeedItem.
                if (score2 > maxScore) {
                    bestItem = new FeedItem();
                    bestItem.type = "pagebox";
                    bestItem.id = pagebox.groupId;
                    bestItem.groupId = pagebox.groupId;
                    bestItem.sidebarType = pagebox.getPageboxHints().type;
                    maxScore = score2;
                    pageboxAdded = true;
                }
            }

            // When no candidate fits an area, the group gets -100000 and stops; items then has
            // fewer entries than the template needs, which hasAllItems reports.
            if (bestItem == null) {
                score = -100000;
                break;
            } else
                score += Math.max(-100000, maxScore);
            this.items.add(bestItem);
            itemIds.add(bestItem.id);
        }
    }

    /**
     * False when any entry is null, which can happen after a parcel restore, or when fewer items
     * than the template needs were placed.
     */
    final boolean hasAllItems() {
        for (FeedItem item : items) {
            if (item == null)
                return false;
        }
        return template != null && items.size() == template.getNumberOfItems();
    }

    /**
     * Estimates how well one item fits an area at the given container size in pixels, where higher
     * is better. It shrinks the area by a prominence factor, reduces the height on phones for
     * items with extra chrome, and then applies rules for the item's type; debug is only passed on
     * to the native-ad recursion.
     */
    static int scoreItem(int containerWidth, int containerHeight,
                                   SectionPageTemplate$Area area,
                                   Section section, FeedItem item, boolean isPortrait, StringBuilder debug) {
        FlipboardApplication app = FlipboardApplication.instance;
        Resources res = app.getResources();
        float density = res.getDisplayMetrics().density;
        int score = 0;
        float prominence = item.prominence;

        String sectionType = section.getProminence();
        // some section types override the item's prominence
        if (item.isNativeAd() || sectionType == null) {
        }
        else if (sectionType.equals(Section.lowDensityType)) {
            prominence = 0.3f;
        }
        else if (sectionType.equals(Section.highDensityType)) {
            prominence = 0.6f;
        }

        // score how big the item should be displayed
        float f = prominence;
        // Maps prominence to the fraction of the area used for fitting: 0.3 gives 1.4, 0.5 gives
        // 1.0, 0.8 gives 0.7 and 1.0 gives 0.5, so a more prominent item is judged against a
        // smaller space.
        if (f > 0.5f)
            f = 1.5f - f;
        else
            f = 2f - 2f *f;

        float areaWidth = area.getWidth(isPortrait);
        float areaHeight = area.getHeight(isPortrait);

        int width = (int) (containerWidth * areaWidth);
        int height = (int) (containerHeight * areaHeight);

        // on phones, reduce the usable height for secondary items, items with attribution and status items
        boolean isCf = false;
        // A secondary item is one with prominence of at least 0.5 whose primary item is a
        // different object.
        if (prominence >= 0.5f && item.getPrimaryItem() != item)
            isCf = true;
        boolean reduceContentSize = item.hasDoubleChinAttribution() || isCf || item.type.equals("status");
        // Pixel reductions on phones: status items lose 50 dp, plus 15 dp for a retweet; other
        // reduced items lose 100 dp, plus 80 dp for double-chin attribution and 140 dp when the
        // primary item has text. At density 2, a double-chin post loses 360 px.
        if (app.isPhone() && reduceContentSize) {
            if (item.type.equals("status")) {
                height -= 50 * density;
                if (item.hasRetweetAttribution())
                    height -= 15 * density;
            }  else {
                height -= 100 * density;
                if (item.hasDoubleChinAttribution()) {
                    // reduce height of any items attributed by another user
                    height -= 80 * density;
                }
                if (item.hasServiceItem() && !JavaUtil.isBlank(item.getPrimaryItem().getPlainText())) {
                    // reduce height since user item also contains text
                    height -= 140 * density;
                }
            }
        }

        int fitWidth = (int) (width * f);
        int fitHeight = (int) (height * f);

        // because of layout roundoff, dimensions can end up as zero; don't allow that
        int dpFitWidth = (int) (fitWidth / density);
        int dpFitHeight = (int) (fitHeight / density);
        // Rejecting zero sizes here also keeps the later divisions by dpFitWidth and dpFitHeight
        // from dividing by zero.
        if (dpFitWidth <= 0 || dpFitHeight <= 0)
            return -50000;

        // aspect ratio of the fitted area
        float fitAspectRatio = (float)fitWidth / fitHeight;

        // calculate if area supports putting item in full bleed
        boolean fullBleed = (isPortrait && area.fullBleedPortrait) || (!isPortrait && area.fullBleedLandscape);

        DisplayMetrics dm = FlipboardApplication.instance.getResources().getDisplayMetrics();
        // Status items: wide areas get a bonus and tall ones a penalty, then the text's estimated
        // area at the smallest and largest line heights is compared with the available dp area.
        if (item.type.equals("status")) {
            if (fitAspectRatio > 1.2f)
                score += 200; // bonus for wide areas
            if (fitAspectRatio < 0.8f)
                score -= 200; // penalty for tall areas

            String text = item.getPlainText();
            // Items without text are sized by their first URL instead.
            if ((text == null || text.length() == 0) && item.urls != null && !item.urls.isEmpty())
                text = item.urls.get(0);
            if (text != null) {
                int minLineHeight = (int) (FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.status_text_lineheight_small) / density);
                int maxLineHeight = (int) (FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.status_text_lineheight_large) / density);

                // Treats a character as about one line-height wide: 300 dp with 20 dp lines gives
                // 15 characters, so 100 characters need ceil(6.67) = 7 lines.
                int charsPerLineMin = dpFitWidth / minLineHeight;
                int linesMin = Math.max((int) Math.ceil(text.length() / (float) charsPerLineMin), 1);
                int minPxFontHeight = (int) (minLineHeight * (linesMin * dpFitWidth) * dm.scaledDensity / density);

                int charsPerLineMax = dpFitWidth / maxLineHeight;
                int linesMax = Math.max((int) Math.ceil(text.length() / (float) charsPerLineMax), 1);
                int maxPxFontHeight = (int) (linesMax * dpFitWidth * maxLineHeight * dm.scaledDensity / density);

                // reduce the estimated view height in tv mode
                if (FlipboardApplication.instance.tvMode)
                    dpFitHeight -= 70;

                // Available area over minimum text area; a ratio of 4 or more means mostly empty
                // space and costs -10 times min(ratio, 100) to the power 1.1.
                float ratio = (dpFitWidth * dpFitHeight) / minPxFontHeight;
                if (ratio >= 4) {
                    int penal = (int) (-10.0 * Math.pow(Math.min(ratio, 100), 1.1));
                    score += penal;
                }

                // Text area at the large font over the available area; above 0.8 the text may not
                // fit, costing -1500 times the ratio, so a ratio of 1.0 costs -1500.
                ratio = maxPxFontHeight / (float) Math.max(dpFitHeight * dpFitWidth, 1);
                if (ratio > 0.8) {
                    int penal = (int) (-1500 * ratio);
                    score += penal;
                }
            } else
                score -= 10000;
        } else if (item.type.equals("image")) {
            // A full-bleed image gets 250 points and 54 dp of extra height before the aspect-ratio
            // fit.
            if (fullBleed && item.canShowFullBleedImage(areaWidth, areaHeight)) {
                score += 250;
                fitHeight += 54 * density;
            }
            score += scoreImageFit(item, fitWidth, fitHeight);
        } else if ("web".equals(item.type)) {
            // penalize if too small
            if (dpFitWidth < 180 || dpFitHeight < 320)
                score -= 100000;
        } else if (item.type.equals("post")) {

            // Posts get 250 points for full bleed and otherwise 150, then their title, excerpt,
            // footer and image heights are estimated and compared with the space.
            Image img = item.getImage();
            if (fullBleed && item.canShowFullBleedImage(areaWidth, areaHeight))
                score += 250;
            else
                score += 150;

            boolean hasTitle = item.getStrippedTitle() != null;

            int minPxFontHeight = 0;
            int maxPxFontHeight = 0;
            if (hasTitle) {
                int minLineHeight = (int) (FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.cxn_title_lineheight_min) / density);
                int maxLineHeight = (int) (FlipboardApplication.instance.getResources().getDimensionPixelSize(app.tvMode ? R.dimen.cxn_title_lineheight_max_tv : R.dimen.cxn_title_lineheight_max) / density);
                // estimate the title height from the number of characters per line
                double avgCharWidth = 1.8;
                // A width factor of 1.8 means 300 dp at 24 dp lines holds (int) 22.5 = 22
                // characters.
                int charsPerLineMin = (int) ((dpFitWidth * avgCharWidth) / minLineHeight);
                int linesMin = (int) Math.ceil(item.getStrippedTitle().length() / (float) charsPerLineMin);
                minPxFontHeight = (int) (minLineHeight * (linesMin * dpFitWidth) * dm.scaledDensity / density);
                int charsPerLineMax = (int) ((dpFitWidth * avgCharWidth) / maxLineHeight);
                int linesMax = (int) Math.ceil(item.getStrippedTitle().length() / (float) charsPerLineMax);
                maxPxFontHeight = (int) (maxLineHeight * (linesMax * dpFitWidth) * dm.scaledDensity / density);
            }

            int avgExcerptHeight = 0;
            int footerHeight = 0;
            String text = item.getStrippedExcerptText();
            // Falls back to the primary item's text when there is no excerpt.
            if (text == null)
                text = item.getPrimaryItem().getStrippedText();
            if (text != null) {
                int excerptLineHeight = (int) (FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.cxn_excerpt_lineheight) / density);
                double avgCharWidth = 1.8;
                int charsPerLine = (int) ((dpFitWidth * avgCharWidth) / excerptLineHeight);
                int lines = (int) Math.ceil(text.length() / (float) charsPerLine);
                avgExcerptHeight = (int) (excerptLineHeight * (lines * dpFitWidth) * dm.scaledDensity / density);

                // fewer footer lines when an image is shown outside tv mode
                int footerLineHeight = (int) (FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.cxn_footer_lineheight) / density);
                // Two footer lines when an image is shown outside tv mode, otherwise five, capped
                // at the footer's characters per line.
                int footerLines = !app.tvMode && img != null ? 2 : 5;
                int footerCharsPerLine = (int) ((dpFitWidth * avgCharWidth) / footerLineHeight);
                footerHeight = (int) (Math.min(footerLines, footerCharsPerLine) * footerLineHeight * dpFitWidth * dm.scaledDensity / density);
            }

            // minPxFontHeight now sums the minimum title area and the excerpt area, and an image
            // area may follow.
            minPxFontHeight += avgExcerptHeight;

            // Image width is capped at twice the original, and the image counts only for
            // prominence above 0.25 with valid dimensions.
            if (img != null && img.hasValidDimensions() && prominence > 0.25f) {
                // a full image might be drawn here, add its height to the size
                int imgTargetWidth = Math.min(fitWidth, img.original_width * 2);
                float imgWidth = imgTargetWidth / (float) img.original_width;
                int imgVisibleHeight = (int) ((double) (imgWidth * img.original_height) * imgTargetWidth / density / density);
                minPxFontHeight += imgVisibleHeight;
            }

            if (FlipboardApplication.instance.isPhone() && reduceContentSize && item.getPrimaryItem() != item) {
                // add title under secondary cf items and reduce usable height further
                String text2 = item.getPrimaryItem().getPlainText();
                dpFitHeight -= 40;
                if (text2 != null && text2.length() > 0)
                    dpFitHeight -= 20;
            }
            // When no title, excerpt or image was counted, minPxFontHeight is 0 and the ratio is
            // infinite, which gives the capped -9000 below.
            float ratio = (dpFitWidth * dpFitHeight) / (float) minPxFontHeight;
            if (dpFitHeight <= 0) {
                score -= 100000;
            } else if (ratio >= 1) {
                // Space beyond the minimum content costs 500 per unit, capped at 18 units: a ratio
                // of 3 costs -1000, and the largest penalty is -9000.
                score += (int) (-500 * Math.min(ratio - 1, 18));
            } else {
                // The content may not fit: the estimate adds the large-font title, the footer and
                // a fixed allowance for the image area.
                float estimatedSize = maxPxFontHeight + footerHeight;
                if (item.getImageUrl() != null && prominence > 0.25f) {
                    // add some for the image
                    if (FlipboardApplication.instance.tvMode)
                        estimatedSize += 175 * 500.0f;
                    else
                        estimatedSize += 110 * 500.0f;
                }
                float ratio2 = estimatedSize / (float)(dpFitWidth * dpFitHeight);
                if (ratio2 >= 0.5) {
                    // A ratio of 1.0 costs -100/0.3 = -333; from about 1.24 upward the penalty
                    // bottoms out at -10000.
                    int penal = (int) (-100.0 / Math.max(1.5 - ratio2 * 1.2, 0.01));
                    score += penal;
                    new StringBuilder("tooSmall(").append(ratio2).append(")");
                }
            }
        } else if (item.type.equals("video")) {
            float heightToscore = fitHeight;
            // Video takes 300 dp off the fitted height, plus 30 dp when it has a title, before the
            // image fit is scored.
            heightToscore -= 100 * density;
            heightToscore -= 200 * density;
            heightToscore -= (item.getTitle() != null ? 30 : 0) * density;
            score += scoreImageFit(item, fitWidth, (int) heightToscore);
        } else if (item.type.equals("audio")) {
            // Audio wants a near-square area with an aspect between 0.7 and 1.3, and about 171000
            // dp² visible; larger ratios are penalized as in the post case.
            if (fitAspectRatio > 0.7 && fitAspectRatio < 1.3)
                score += 500;
            else
                score -= 5000;

            // try keep min pixels visible
            int minPxFontHeight = 57 * 3000;
            float ratio = minPxFontHeight / (float) (dpFitHeight * dpFitWidth);
            if (ratio >= 0.5) {
                int penal = (int) (-100.0 / Math.max(1.5 - ratio, 0.01));
                score += penal;
            }
        } else if (item.type.equals("section")) {
            score += scoreImageFit(item, fitWidth, fitHeight);
            // Short section tiles are penalized steeply: a 300 dp height costs (300 - 400) * 100 -
            // 1500 = -11500.
            if (dpFitHeight < 400)
                score += (dpFitHeight - 400) * 100 - 1500;
            // A fitted width under a third of the screen width costs another 3000.
            if (res.getDisplayMetrics().widthPixels > fitWidth * 3) // penalize narrow section items
                score -= 3000;
        } else if (item.type.equals("synthetic-client-profile-page")) {
            // The profile page fits only the top-left area; the score is replaced rather than
            // added to.
            if (area.x == 0 && area.y == 0)
                score = 10000;
            else
                score = -10000;
        } else if (item.isNativeAd()) {
            // score the referred item and penalize short areas
            score += scoreItem(containerWidth, containerHeight, area, section, item.refersTo, isPortrait, debug) + 100;
            if (dpFitHeight < 290)
                score += (dpFitHeight - 290) *50;
        } else {
            // Any other item type is scored -10000.
            score = -10000;
        }

        return score;
    }

    /**
     * Scores how well an image's aspect ratio and size match the fitted area. Images without
     * dimensions are treated as 480 by 320, and an item with no image loses twice the larger
     * fitted side.
     */
    private static int scoreImageFit(FeedItem item, int fitWidth, int fitHeight) {
        int score = 0;
        Image img = item.getImage();
        float fitAspectRatio = (float) fitWidth / fitHeight;
        float imgWidth = img != null ? img.original_width : 0;
        float imgHeight = img != null ? img.original_height : 0;
        float deltaWidth = 480;
        float deltaHeight = 320;
        if (img != null && (img.original_width == 0 || img.original_height == 0)) {
            // if no image size is available, calculate the score with default dimensions
            imgWidth = deltaWidth;
            imgHeight = deltaHeight;
        }

        // penalize items without image dimensions
        if (imgWidth > 0 && imgHeight > 0) {
            // the further away we are in terms of display aspect ratio,
            // the more negative score we give so we won't stretch too much
            float imageAspectRatio = img != null ? (float) imgWidth / imgHeight : 0;
            float aspectDiff = imageAspectRatio - fitAspectRatio;

            // image wider than the area
            if (aspectDiff > 0.2) {
                // An image wider than the area costs -150/max(0.07, 1 - diff): a diff of 0.5 costs
                // -300, and from 0.93 up the cost is -2142.
                score += (int) (-150 / Math.max(0.07, 1 - aspectDiff));
            }
            // image much taller than the area
            else if (aspectDiff < -0.2) {
                // A taller image costs -200/max(0.01, diff + 1): a diff of -0.5 costs -400, and
                // the cost reaches -20000 near -0.99.
                score += (int) (-200 / Math.max(0.01, aspectDiff + 1));
            } else {
                // bonus for a close aspect ratio
                score += (int) (100 / Math.max(0.07, aspectDiff));
            }

            // These factors measure how much the image would be enlarged; above 3 the larger one
            // costs 100 per unit, so factors of 4 and 2 cost -400.
            float downScaleX = (float) fitWidth / imgWidth;
            float downScaleY = (float) fitHeight / imgHeight;
            if (downScaleX > 3 && downScaleX > downScaleY) {
                score += downScaleX * -100;
            } else if (downScaleY > 3){
                score += downScaleY * -100;
            }
        } else {
            // For example, a 600 by 400 fitted area costs -1200.
            score -= Math.max(fitWidth, fitHeight) * 2;
        }

        return score;
    }

    /**
     * Returns true for an empty group.
     */
    public final boolean allItemsOfType(String type) {
        for (FeedItem item : items) {
            if (!item.type.equals(type))
                return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder msg = new StringBuilder(template.name);
        msg.append("franchise: ").append(franchiseMeta != null ? franchiseMeta.franchiseItem.id : "none");
        int i = 0;
        for (FeedItem item : items) {
            msg.append("\tItem ").append(++i).append(": ");
            msg.append(item.type);
            msg.append(", ");
            msg.append(ItemDisplayUtil.getDisplayTitle(item));
            msg.append(", ");
            msg.append(item.id);
        }
        return msg.toString();
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only names and ids are stored, not the items themselves; the parcel constructor resolves
        // them again from the user's sections.
        Bundle bundle = new Bundle();
        bundle.putString("template", this.template.name);
        // Entries for null items or items without a type are skipped, which leaves trailing null
        // slots in the array.
        String[] itemIds = new String[this.items.size()];
        int ctr = 0;
        for (FeedItem item : this.items) {
            if (item == null || item.type == null)
                continue;

            itemIds[ctr++] = item.id;
            // The reader parses this string back as JSON; if several pagebox items were present,
            // only the last one is kept.
            if (item.type.equals("pagebox"))
                bundle.putString("pageboxItem", item.toString());
        }
        bundle.putStringArray("itemIds", itemIds);
        bundle.putInt("score", this.score);
        if (this.section != null)
            bundle.putString("sectionId", this.section.tocSection.remoteid);
        if (this.pagebox != null)
            bundle.putString("pagebox", this.pagebox.toString());
        // The franchise item is saved by its id and section id so that
        // GroupFranchiseMeta.fromBundle can find it again.
        if (this.franchiseMeta != null) {
            Bundle franchiseBundle = new Bundle();
            franchiseBundle.putString("franchiseGroupItemId", this.franchiseMeta.franchiseItem.id);
            franchiseBundle.putString("franchiseGroupItemSectionId", this.franchiseMeta.franchiseItem.sectionID);
            franchiseBundle.putString("title", this.franchiseMeta.title);
            franchiseBundle.putString("footerTitle", this.franchiseMeta.footerTitle);
            franchiseBundle.putString("remoteid", this.franchiseMeta.remoteId);
            franchiseBundle.putInt("pageInFranchise", this.franchiseMeta.pageInFranchise);
            franchiseBundle.putInt("totalPagesInFranchise", this.franchiseMeta.totalPagesInFranchise);
            bundle.putBundle("franchiseMeta", franchiseBundle);
        }
        out.writeBundle(bundle);
    }
    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        public Group createFromParcel(Parcel p) {
            return new Group(p);
        }

        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    /**
     * Rebuilds a group from writeToParcel's Bundle; when the section is no longer found, items
     * stays empty and hasAllItems returns false.
     */
    private Group(Parcel p) {
        this.synthetic = false;
        Bundle bundle = p.readBundle();
        this.template = FlipboardApplication.instance.findTemplateByName(bundle.getString("template"));
        String[] itemIds = bundle.getStringArray("itemIds");
        this.items = new ArrayList<>(itemIds.length);
        String sectionId = bundle.getString("sectionId");
        this.section = FlipboardManager.instance.user.getSectionByRemoteId(sectionId);
        if (this.section != null) {
            for (int i = 0; i < itemIds.length; i++) {
                FeedItem item = this.section.findItem(itemIds[i]);
                // The first id not found in the section takes the saved pagebox item, which is
                // then removed, so later misses add null.
                if (item == null) {
                    // did we save the pagebox item?
                    String pageboxItem = bundle.getString("pageboxItem");
                    if (pageboxItem != null)
                        item = JsonSerializationWrapper.parseValue(pageboxItem, FeedItem.class);
                    bundle.remove("pageboxItem");
                }
                this.items.add(item);
            }
        }
        // pageboxAdded and index keep their default values.
        this.score = bundle.getInt("score");
        String pageboxItem = bundle.getString("pagebox");
        SidebarGroup pagebox = null;
        if (pageboxItem != null)
            pagebox = JsonSerializationWrapper.parseValue(pageboxItem, SidebarGroup.class);
        Bundle franchiseBundle = bundle.getBundle("franchiseMeta");
        if (franchiseBundle != null)
            this.franchiseMeta = GroupFranchiseMeta.fromBundle(franchiseBundle);

        this.pagebox = pagebox;
    }

    /**
     * Single-item group that keeps the ad asset alongside the ad FeedItem.
     */
    public static class AdGroup extends Group {
        public final FLAdManager$AdAsset adAsset;

        public AdGroup(Section section, SectionPageTemplate template, FeedItem adItem, FLAdManager$AdAsset adAsset) {
            super(section, template, adItem, false);
            this.adAsset = adAsset;
        }
    }

}
