package SyroRel;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fixed-width bitmap font cut from one image laid out as a grid of cellW x cellH cells, 16 cells
 * a row: ASCII 32..126 first, then Cyrillic U+0410..U+044F (cp1251 bytes 192..255). Only the
 * image's alpha is used; the glyphs are drawn in the font colour. Other characters advance
 * without drawing.
 */
public final class TextFont {
   /** The target of every draw call; callers set it before drawing. */
   public static Graphics graphics;
   private final Image texture;
   private Image glyphs;
   private Image borderGlyphs;
   private final int cellW;
   private final int cellH;

   public TextFont(String textureName, int color, int cellW, int cellH) {
      try {
         this.texture = Image.createImage(textureName);
      } catch (IOException e) {
         throw SilentEvil.sneakyThrow(e);
      }
      this.cellW = cellW;
      this.cellH = cellH;
      this.borderGlyphs = this.tint(0);
      this.setColor(color);
   }

   /** Copies the texture's alpha under the given RGB colour. */
   private Image tint(int color) {
      int w = this.texture.getWidth();
      int h = this.texture.getHeight();
      int[] pixels = new int[w * h];
      this.texture.getRGB(pixels, 0, w, 0, 0, w, h);
      for (int i = 0; i < pixels.length; i++) {
         pixels[i] = pixels[i] & 0xFF000000 | color & 0xFFFFFF;
      }
      return Image.createRGBImage(pixels, w, h, true);
   }

   public void setColor(int color) {
      this.glyphs = this.tint(color);
   }

   /** The cell index of c, or -1 when the font has no glyph for it. */
   private static int cellOf(char c) {
      if (c >= 32 && c <= 126) {
         return c - 32;
      }
      if (c >= 0x410 && c <= 0x44F) {
         return 95 + c - 0x410;
      }
      return -1;
   }

   private void draw(Image image, String s, int x, int y) {
      for (int i = 0; i < s.length(); i++) {
         int cell = cellOf(s.charAt(i));
         // The space (cell 0) and characters without a glyph only advance.
         if (cell > 0) {
            graphics.drawRegion(image, (cell & 15) * this.cellW, (cell >> 4) * this.cellH, this.cellW, this.cellH, 0, x, y, Graphics.TOP | Graphics.LEFT);
         }
         x += this.cellW;
      }
   }

   public void drawText(String s, int x, int y) {
      this.draw(this.glyphs, s, x, y);
   }

   /** Draws the text over a one-pixel black outline. */
   public void drawTextBorder(String s, int x, int y) {
      this.draw(this.borderGlyphs, s, x - 1, y);
      this.draw(this.borderGlyphs, s, x + 1, y);
      this.draw(this.borderGlyphs, s, x, y - 1);
      this.draw(this.borderGlyphs, s, x, y + 1);
      this.draw(this.glyphs, s, x, y);
   }

   public int getTextWidth(String s) {
      return s.length() * this.cellW;
   }

   public int getTextWidth(String s, int from, int to) {
      return (to - from) * this.cellW;
   }

   public int charWidth() {
      return this.cellW;
   }

   /** The font has a single style, so both style calls leave it as it is. */
   public void setStyle(int style) {
   }

   public void applyStyle(int style) {
   }

   public int getLineHeight() {
      return this.cellH;
   }

   public int getBaseline() {
      return this.cellH;
   }
}
