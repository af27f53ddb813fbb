package SyroRel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Word-wraps multi-line text into a scrollable viewport rectangle.
 *
 * <p>Call {@link #scroll} with a delta to shift the view; moves that
 * would leave the allowed bounds are ignored.</p>
 */
public final class ScrollText {
    private Vector lines = new Vector();
    private TextFont font;
    private int originX;
    private int top;
    private int width;
    private int height;
    private boolean centered = false;
    private int scrollY;

    /**
     * @param text       raw string (carriage returns are stripped; newlines drive wraps)
     */
    public ScrollText(String text, int originX, int top, int width, int height, TextFont font) {
        this.font = font;
        this.originX = originX;
        this.top = top;
        this.width = width;
        this.height = height;
        // Carriage returns are removed first so a CRLF pair breaks once, on the newline.
        text = stripCarriageReturns(text);
        wrapLines(text, lines);
        scrollY = top;
    }

    private int lineHeight() {
        return font.getLineHeight() + 3;
    }

    public static String stripCarriageReturns(String string) {
        StringBuffer buffer = new StringBuffer(string);
        int index = 0;

        // The index only advances when nothing was deleted, so a run of \r is removed entirely.
        while (index < buffer.length()) {
            if (buffer.charAt(index) == '\r') buffer.deleteCharAt(index);
            else index++;
        }

        return buffer.toString();
    }

    private void wrapLines(String text, Vector out) {
        int lineWidth = 0;
        int lineStart = 0;
        int lastSpace = -1;
        int cursor = 0;

        while (cursor < text.length()) {
            char c = text.charAt(cursor);

            if (c == ' ') lastSpace = cursor;
            // Line break: commit [lineStart, breakAt).
            if ((c == '\n')
                    || (lineWidth + font.charWidth() > width)) {
                int breakAt = lineStart;

                if (c == '\n') {
                    breakAt = cursor;
                    // The newline itself is skipped. Consecutive newlines give empty lines, and a
                    // trailing newline adds none.
                    cursor++;
                } else if (lineWidth + font.charWidth() > width) {
                    // A space at lineStart, such as one carried over from a soft wrap, is not a
                    // break point. Breaking there would commit an empty line without moving on.
                    if (lastSpace > lineStart) {
                        // Soft wrap at the last word boundary on this line.
                        breakAt = lastSpace;
                        // The space is not consumed, so the next line starts with it.
                        cursor = lastSpace;
                    } else {
                        breakAt = cursor;
                    }
                }

                out.addElement(text.substring(lineStart, breakAt));
                lineWidth = 0;
                lineStart = cursor;
            } else {
                lineWidth += font.charWidth();
                cursor++;
            }
        }

        if (lineStart < text.length()) out.addElement(text.substring(lineStart, text.length()));
    }

    /** Draws visible lines; stops once the viewport bottom would be exceeded. */
    public final void render(Graphics graphics) {
        int lineHeight = lineHeight();
        int drawY = scrollY;

        for (int index = 0; index < lines.size(); index++) {
            // Skip lines that are still above the viewport.
            if (drawY >= top) {
                if (drawY + lineHeight > height + top) return;

                String line = (String) lines.elementAt(index);
                // Shift binds looser than minus, so this is half the spare width: width 100 and a
                // line of 60 give 20.
                int drawX = centered ? width - font.getTextWidth(line) >> 1 : 0;
                TextFont.graphics = graphics;
                font.drawText(line, drawX + originX, drawY);
            }

            drawY += lineHeight;
        }
    }

    /**
     * Shifts the viewport vertically by {@code delta} pixels.
     *
     * <p>A shift that would move the text past the viewport bounds is
     * ignored.</p>
     */
    public final void scroll(int delta) {
        int y = delta + scrollY;
        int contentHeight;

        if ((contentHeight = lineHeight() * lines.size()) > height) {
            // Tall content may only move between top and the point where its bottom sits one line
            // short of the viewport bottom. E.g. top 20, height 100, lineHeight 15 and 10 lines
            // (150) allow y from -45 to 20. Out-of-range moves are dropped, not clamped.
            if (y <= top
                    && (y + contentHeight >= top + height - lineHeight()))
                scrollY = y;
        } else if (y >= top
                && (y + contentHeight < height + top))
            scrollY = y;
    }

    public final void setCentered(boolean flag) {
        centered = flag;
    }
}
