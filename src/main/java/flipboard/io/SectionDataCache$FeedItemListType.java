/*
 * Type token for ArrayList<FeedItem>, giving the JSON reader the full generic element type.
 */
package flipboard.io;

import flipboard.json.TypeDescriptor;
import flipboard.model.FeedItem;

import java.util.ArrayList;

final class SectionDataCache$FeedItemListType extends TypeDescriptor<ArrayList<FeedItem>>{}
