/*
 * Lays out a string as word-wrapped lines inside a fixed-width view, clips drawing to the view's
 * rows and draws a scroll bar when the text is taller than the view. setText wraps through
 * wrapText, measures the lines and shrinks viewHeight to fit short text. When the text is still
 * too tall it rewraps with TextRenderer.wrapLines and sizes the scroll thumb. scrollUp and
 * scrollDown keep scrollOffset between -(textHeight - viewHeight) and 0, and paint shifts both the
 * text and the thumb by it.
 */
package SyroRel;

import java.util.Vector;

//GameText drawn with multiple lines
public final class List {
   private int positionX;
   private int positionY;
   private int textWidth;
   private int viewHeight;
   private int textHeight;
   private int extraHeight;
   private int originalHeight;
   public String[] lines;
   /**
    * Zero or negative; paint draws the lines this many pixels higher.
    */
   int scrollOffset;
   private boolean scrollable;
   private int thumbHeight;
   private boolean needsLayout;
   private String text;
   int startLine;

   public List(int positionX, int positionY, int textWidth, int viewHeight, String text) {
      this.positionX = positionX;
      this.positionY = positionY;
      this.textWidth = textWidth;
      this.viewHeight = viewHeight;
      this.originalHeight = viewHeight;
      this.scrollOffset = 0;
      if (text != null) {
         this.setText(text);
      }

      this.needsLayout = false;
      this.startLine = 0;
   }

   public final void setText(String text) {
      this.text = text;
      this.extraHeight = 0;
      if (text == null) {
         return;
      }

      Vector vector = new Vector();
      this.wrapText(ScrollText.stripCarriageReturns(text), vector);
      this.lines = new String[vector.size()];

      for(int i = 0; i < vector.size(); ++i) {
         this.lines[i] = (String)vector.elementAt(i);
      }

      this.textHeight = TextRenderer.totalHeight(this.lines) + this.extraHeight;
      //the view shrinks to the text when the text is shorter than the original height
      this.viewHeight = Settings.min(this.originalHeight, TextRenderer.totalHeight(this.lines) + 13);
      this.scrollable = this.textHeight > this.viewHeight;
      if (this.scrollable) {
         //正因为文字多了，才会出现滚动条
         this.lines = TextRenderer.wrapLines(text, this.textWidth + 3);
         this.textHeight = TextRenderer.totalHeight(this.lines) + this.extraHeight;
         // The thumb is the visible fraction of the text scaled to the view, minus 1: view 80 and
         // text 160 give 80 / 160 * 80 - 1 = 39.
         this.thumbHeight = (int)((float)this.viewHeight / (float)this.textHeight * (float)this.viewHeight) - 1;
      }

   }
   //our text over top scroll
   public final void scrollUp(int delta) {
      if (this.textHeight > this.viewHeight) {
         // Integer division drops deltas under 10. With text 160 and view 80, the offset stops at
         // -80, the point where the last line reaches the bottom.
         this.scrollOffset -= delta / 10;
         if (this.scrollOffset < -(this.textHeight - this.viewHeight)) {
            this.scrollOffset = -(this.textHeight - this.viewHeight);
         }

      }
   }
   //our text over bottom scroll
   public final void scrollDown(int delta) {
      // Moves the text back toward the top; 0 is the unscrolled position and the upper limit.
      this.scrollOffset += delta / 10;
      if (this.scrollOffset > 0) {
         this.scrollOffset = 0;
      }

   }
   //draw those text pieces
   public final void paint() {
      GameLevel.isTutorial = false;
      //除掉off-display text，没展示出来的不用费精力printf
      Settings.graphics.setClip(0, this.positionY, Settings.screenWidth, this.viewHeight);
      if (this.lines != null) {
         TextRenderer.drawAlignedLines(this.lines, this.positionX, this.positionY + this.scrollOffset + this.extraHeight, this.startLine, 0);
      }
      //draw the scroll
      Settings.graphics.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
      if (this.scrollable) {
         // scrollOffset is at most 0, so subtracting moves the thumb down. Offset -40, text 160,
         // view 80 gives -40 / 160 * 73 = -18.25, which truncates to -18, so the thumb sits at
         // positionY + 20.
         int scrollBarY = this.positionY + 2 - (int)((float)this.scrollOffset / (float)this.textHeight * (float)(this.viewHeight - 7));
         Settings.graphics.setColor(-1);
         Settings.graphics.drawLine(this.positionX + this.textWidth, this.positionY + 2, this.positionX + this.textWidth, this.positionY + this.viewHeight - 4);
         Settings.graphics.setColor(-35072);
         Settings.graphics.fillRect(this.positionX + this.textWidth - 1, scrollBarY, 3, this.thumbHeight);
         Settings.graphics.setColor(-4827904);
         Settings.graphics.drawLine(this.positionX + this.textWidth - 1, scrollBarY + 1, this.positionX + this.textWidth - 1, scrollBarY + this.thumbHeight - 2);
         Settings.graphics.drawLine(this.positionX + this.textWidth - 1, scrollBarY + this.thumbHeight - 1, this.positionX + this.textWidth - 1, scrollBarY + this.thumbHeight - 1);
         Settings.graphics.setColor(-11520);
         Settings.graphics.drawLine(this.positionX + this.textWidth, scrollBarY + 1, this.positionX + this.textWidth, scrollBarY + this.thumbHeight - 2);
      }

   }

   public void reset(int positionX, int positionY, int textWidth, int viewHeight, String text) {
      // Clearing lines first means a null text leaves nothing for paint to draw.
      this.text = null;
      this.lines = null;
      this.positionX = positionX;
      this.positionY = positionY;
      this.textWidth = textWidth;
      this.viewHeight = viewHeight;
      this.originalHeight = viewHeight;
      this.scrollOffset = 0;
      if (text != null) {
         this.setText(text);
      }

      this.needsLayout = false;
      this.startLine = 0;
   }
   //使词汇按单词择行
   public void wrapText(String str, Vector out) {
      // Greedy wrap that assumes every character is as wide as font 0's charWidth. With charWidth
      // 6 and textWidth 30, "ab cdefg" overflows at 'e' and breaks at the space, giving "ab".
      // Because i is set back to the space, the next line starts with it. That line has no later
      // space, so it hard-breaks at 'g', giving " cdef", and the loop after the main one adds "g".
      int lineWidth = 0;
      int lastSpace = -1;
      int start = 0;

      int i = 0;
      while (i < str.length()) {
         char c;
         if ((c = str.charAt(i)) == ' ') {
            lastSpace = i;
         }

         if (c != '\n' && lineWidth + TextRenderer.fonts[0].charWidth() <= this.textWidth) {
            lineWidth += TextRenderer.fonts[0].charWidth();
            ++i;
            continue;
         }

         int k = start;
         // A newline ends the line before itself and is skipped, so it never appears in a line.
         if (c == '\n') {
            k = i;
            ++i;
         } else if (lineWidth + TextRenderer.fonts[0].charWidth() > this.textWidth) {
            // Only a space after the line start breaks it; breaking at the start would commit an
            // empty line and never move on.
            if (lastSpace > start) {
               k = lastSpace;
               i = lastSpace;
            } else {
               // With no space past the line start, the word is cut at the character that would
               // overflow.
               k = i;
            }
         }

         out.addElement(str.substring(start, k));
         lineWidth = 0;
         start = i;
      }

      // Text left after the last break is added; text ending in a newline adds no empty last line.
      if (start < str.length()) {
         out.addElement(str.substring(start, str.length()));
      }

   }
}
