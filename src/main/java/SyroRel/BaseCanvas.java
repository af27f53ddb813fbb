package SyroRel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas with two soft key labels. Keys (MicroEmulator codes): left soft key -6 and
 * fire -5 or '5' select, right soft key -7 goes back, up -1 or '2' and down -2 or '8' move.
 */
public abstract class BaseCanvas extends Canvas {
   private TextFont font;
   private String leftLabel;
   private String rightLabel;

   public BaseCanvas() {
      this.setFullScreenMode(true);
   }

   public void release() {
      this.font = null;
      this.leftLabel = null;
      this.rightLabel = null;
   }

   public final void setFont(TextFont font) {
      this.font = font;
   }

   public final void setSoftKeys(String left, String right) {
      this.leftLabel = left;
      this.rightLabel = right;
   }

   /** Draws the labels in the bottom corners; a null label is left out. */
   public final void drawSoftKeys(Graphics g) {
      TextFont.graphics = g;
      int y = this.getHeight() - this.font.getLineHeight() - 2;
      if (this.leftLabel != null) {
         this.font.drawText(this.leftLabel, 2, y);
      }

      if (this.rightLabel != null) {
         this.font.drawText(this.rightLabel, this.getWidth() - this.font.getTextWidth(this.rightLabel) - 2, y);
      }
   }

   protected void keyPressed(int keyCode) {
      if (keyCode == -6) {
         this.onLeftSoftKey();
      } else if (keyCode == -7) {
         this.onRightSoftKey();
      } else if (keyCode == -5 || keyCode == KEY_NUM5) {
         this.onFireKey();
      } else if (keyCode == -1 || keyCode == KEY_NUM2) {
         this.moveUp();
      } else if (keyCode == -2 || keyCode == KEY_NUM8) {
         this.moveDown();
      }
   }

   protected void onLeftSoftKey() {
      this.onSelect();
   }

   protected void onRightSoftKey() {
      this.goBack();
   }

   protected void onFireKey() {
      this.onSelect();
   }

   protected void moveUp() {
   }

   protected void moveDown() {
   }

   protected void goBack() {
   }

   protected void onSelect() {
   }
}
