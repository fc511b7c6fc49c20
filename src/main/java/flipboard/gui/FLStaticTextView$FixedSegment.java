/*
 * A text segment that holds and draws its own fixed string instead of a slice of the view's
 * character array, with its range spanning 0 to that string's length.
 */
package flipboard.gui;

import android.graphics.Canvas;

import flipboard.util.Format;

class FLStaticTextView$FixedSegment extends FLStaticTextView$Segment {
        private final String text;

        FLStaticTextView$FixedSegment(FLStaticTextView v, String text, float x, float y, float width) {
            super(v, 0, text.length(), x, y, width);
            this.text = text;
        }

        @Override
        final void draw(Canvas canvas) {
            // Draws at the stored x and y with no right-to-left mirroring, unlike the base
            // segment's draw.
            canvas.drawText(text, x, y, view.paint);
        }

        @Override
        final String getText() {
            return text;
        }

        @Override
        public String toString() {
            return Format.format("%f,%f,%s", x, y, text);
        }
    }
