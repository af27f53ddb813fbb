/*
 * Holds the labels and the selected index, which starts at 0. The owner forwards up and down keys
 * to moveUp and moveDown and reads getSelectedIndex when the player selects. setFont must be
 * called before draw, because draw measures and draws each label with that font.
 */
package SyroRel;

import javax.microedition.lcdui.Graphics;

/**
 * A vertical list of items centred in its area; the selected one is framed. Moving wraps around
 * at both ends.
 */
public final class MenuList {
   private final String[] items;
   private TextFont font;
   private int selected;

   public MenuList(String[] items) {
      this.items = items;
   }

   public void setFont(TextFont font) {
      this.font = font;
   }

   public void draw(Graphics g, int x, int y, int w, int h) {
      TextFont.graphics = g;
      int lineHeight = this.font.getLineHeight() + 8;
      // The shift applies after the subtraction, so the block is centred: for h 320, five items
      // and a lineHeight of 24, top is y + 100.
      int top = y + (h - this.items.length * lineHeight >> 1);
      for (int i = 0; i < this.items.length; i++) {
         int width = this.font.getTextWidth(this.items[i]);
         int left = x + (w - width >> 1);
         int lineY = top + i * lineHeight;
         this.font.drawText(this.items[i], left, lineY);
         if (i == this.selected) {
            g.setColor(0xFFFFFF);
            // The frame starts 4 pixels left of and above the text, and spans the label width plus
            // 7 by one line less a pixel.
            g.drawRect(left - 4, lineY - 4, width + 7, lineHeight - 1);
         }
      }
   }

   public void moveUp() {
      // Adding the length first keeps the operand non-negative, since Java's % would give -1 for
      // index 0; 0 wraps to the last item.
      this.selected = (this.selected - 1 + this.items.length) % this.items.length;
   }

   public void moveDown() {
      this.selected = (this.selected + 1) % this.items.length;
   }

   public int getSelectedIndex() {
      return this.selected;
   }

   public String[] getItems() {
      return this.items;
   }
}
