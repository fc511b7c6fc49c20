/*
 * Caches a row's views and its bound list position, so recycled rows skip view lookups and the
 * click listener can find its thread.
 */
package flipboard.gui.section;

import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;

class MagazineConversationThreadsAdapter$Holder
{
  public FLImageView avatar;
  public FLTextIntf authorName;
  public int position;
  public FLTextIntf repliesText;
  public FLTextIntf text;
  public FLTextIntf timeText;
  final MagazineConversationThreadsAdapter adapter;
  
  MagazineConversationThreadsAdapter$Holder(MagazineConversationThreadsAdapter adapter)
  {
    this.adapter = adapter;
  }
}
