package SyroRel;

import javax.microedition.lcdui.Graphics;

/**
 * Drawn over the view while a level closes: black bands close in from the top and bottom, one
 * step per frame. GameLevel sets hintState to 0 when the closing starts.
 */
public final class Hud {
   public int hintState;

   /** Restores the full-screen clip the view drawing narrowed. */
   public void reset() {
      Settings.graphics.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
   }

   public void draw(Graphics g) {
      int band = Settings.min(this.hintState * 8, Settings.screenHeight >> 1);
      g.setColor(0);
      g.fillRect(0, 0, Settings.screenWidth, band);
      g.fillRect(0, Settings.screenHeight - band, Settings.screenWidth, band);
      this.hintState++;
   }
}
