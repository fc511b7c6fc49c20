/*
 * Describes one run of a static text view's characters: the half-open range start to end of its
 * textChars, placed at baseline point x, y with a width. draw renders that run with the view's
 * paint, and getText and toString copy the same range into a String.
 */
package flipboard.gui;

import android.graphics.Canvas;

import flipboard.service.FlipboardManager;
import flipboard.util.Format;

class FLStaticTextView$Segment {
        final FLStaticTextView view;
        int start;
        int end;
        float x;
        float y;
        float width;
        /**
         * Only shown here as the "#," marker in toString.
         */
        boolean hyphenated;

        FLStaticTextView$Segment(FLStaticTextView v, int start, int end, float x, float y, float width) {
            this.view = v;
            this.start = start;
            this.end = end;
            this.x = x;
            this.y = y;
            this.width = width;
        }

        void draw(Canvas canvas) {
            // On devices flagged isEricssonDevice the run is copied into a String before drawing;
            // elsewhere the char-array overload draws straight from textChars.
            if (FlipboardManager.isEricssonDevice) {
                // For right-to-left text x counts from the view's right edge: the run is
                // remeasured, overwriting the stored width, and drawn at view width minus width
                // minus x, so view 300, width 50, x 10 draws at 240.
                if (view.rtl) {
                    width = view.paint.measureText(new String(view.textChars, start, end - start));
                    canvas.drawText(new String(view.textChars, start, end - start), view.getWidth() - width - x, y, view.paint);
                } else {
                    canvas.drawText(new String(view.textChars, start, end - start), x, y, view.paint);
                }
            } else {
                if (view.rtl) {
                    width = view.paint.measureText(new String(view.textChars, start, end - start));
                    canvas.drawText(view.textChars, start, end - start, view.getWidth() - width - x, y, view.paint);
                } else {
                    canvas.drawText(view.textChars, start, end - start, x, y, view.paint);
                }
            }
        }

        String getText() {
            return new String(view.textChars, start, end - start);
        }

        @Override
        public String toString() {
            return Format.format("%d-%d,%f,%f,%f,%s%s", start, end, x, y, width, hyphenated ? "#," : "", getText());
        }
    }
