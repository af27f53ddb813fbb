/*
 * Keeps a static list of bitmap fonts and uses them to draw, measure and word-wrap text. addFont
 * appends fonts, and other calls look them up by index. Several calls ignore an index out of
 * range, while line height and some style calls always use font 0. Drawing calls hand their
 * Graphics to TextFont through a static field before painting. Wrapping runs two passes over
 * breakLine: the first counts the lines and the second fills the array.
 */
package SyroRel;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
	public static TextFont[] fonts;
	private static Graphics graphics;

	public static void releaseFonts() {
		if (fonts != null) {
			for (int i = 0; i < fonts.length; i++) {
				fonts[i] = null;
			}
			fonts = null;
		}
		// Nulling every entry and the array before System.gc lets the font data be collected.
		System.gc();
	}

	public static void addFont(String textureName, int textureColor, int cellW, int cellH) {
		if (fonts == null) {
			fonts = new TextFont[1];
			fonts[0] = new TextFont(textureName, textureColor, 15, 16);
			return;
		}
		// The array grows by one per font, so the new font's index is the old length; a third call
		// gives index 2.
		TextFont[] newArray = new TextFont[fonts.length + 1];
		System.arraycopy(fonts, 0, newArray, 0, fonts.length);
		newArray[fonts.length] = new TextFont(textureName, textureColor, 15, 16);
		fonts = newArray;
	}

	public static void setFontColor(int fontType, int color) {
		if (fontType >= 0 && fontType < fonts.length) {
			fonts[fontType].setColor(color);
			return;
		}
	}

	public static void drawString(Graphics g, String text, int x, int y, int fontType) {
		TextFont.graphics = g;
		if (fontType < 0 || fontType >= fonts.length)
			return;
		fonts[fontType].drawText(text, x, y);
	}

	public static void drawLines(Graphics g, String lines[], int x, int y, int fontType) {
		TextFont.graphics = g;
		if (fontType < 0 || fontType >= fonts.length)
			return;
		for (int i = 0; i < lines.length; i++) {
			fonts[fontType].drawText(lines[i], x, y + i * lineHeight());
		}

	}

	public static int stringWidth(String str) {
		return stringWidth(str, 0);
	}

	public static int stringWidth(String str, int fontType) {
		if (fontType < 0 || fontType >= fonts.length) {
			return 0;
		} else {
			return fonts[fontType].getTextWidth(str);
		}
	}

	public static void resetFont(int type) {
		fonts[0].setStyle(0);
	}

	public static void setFontStyle(int fontType, int style) {
		if (fontType < 0 || fontType >= fonts.length)
			return;
		fonts[fontType].setStyle(0);
	}

	public static int lineHeight() {
		return fonts[0].getLineHeight();
	}

	/**
	 * 3 lines at line height 12 give 36.
	 */
	public static int totalHeight(String lines[]) {
		return lines.length * fonts[0].getLineHeight();
	}

	public static void applyDefaultStyle(int type) {
		fonts[0].applyStyle(11);
	}

	public static void applyStyle(int fontType, int style) {
		if (fontType < 0 || fontType >= fonts.length) {
			return;
		} else {
			fonts[fontType].applyStyle(11);
			return;
		}
	}

	public static String[] wrapText(String text, int lineSize, int fontType, int indentation, int indendationWidth) {
		int k = 0;
		// Appending a newline ensures breakLine ends the final line at a line break.
		String textToWrap = text + "\n";
		int indentLines = 0;
		if (indendationWidth > 0)
			indentLines = (indendationWidth / lineHeight()) + 1;
		String data;
		// The first pass only counts lines, advancing by the untrimmed length that breakLine
		// returns.
		for (int i = 0; i < textToWrap.length(); i += data.length()) {
			int firstLineSize = lineSize;
			if (k < indentLines)
				firstLineSize = lineSize - indentation;
			data = breakLine(textToWrap.substring(i, textToWrap.length()), firstLineSize, fontType, false);
			k++;
		}

		String result[] = new String[k];
		int l = 0;
		for (int i = 0; i < k; i++) {
			int firstLineSize = lineSize;
			if (i < indentLines)
				firstLineSize = lineSize - indentation;
			String temp = textToWrap.substring(l, textToWrap.length());
			result[i] = breakLine(temp, firstLineSize, fontType, false);
			// The offset advances by the untrimmed chunk before trimming, so both passes consume
			// the same characters.
			l += result[i].length();
			result[i] = result[i].trim();
		}

		return result;
	}

	public static String[] wrapLines(String text, int lineSize) {
		int fontType = 0;
		int j = lineSize;
		String lines[] = null;
		int k = 0;
		String textToWrap = text + "\n";
		String tmpStr;
		for (int i = 0; i < textToWrap.length(); i += tmpStr.length()) {
			int firstLineSize = j;
			tmpStr = breakLine(textToWrap.substring(i, textToWrap.length()), firstLineSize, fontType, false);
			k++;
		}

		lines = new String[k];
		int l = 0;
		for (int i = 0; i < k; i++) {
			int firstLineSize = j;
			String temp = textToWrap.substring(l, textToWrap.length());
			lines[i] = breakLine(temp, firstLineSize, fontType, false);
			l += lines[i].length();
			lines[i] = lines[i].trim();
		}

		return lines;
	}

	public static String breakLine(String text, int lineSize, int fontType, boolean noLimit) {
		int widthSize = 0;
		int breakPoint = 0;
		int lastVisibleCharacter = 0;
		if (fontType >= 0 && fontType < fonts.length) {
			widthSize = fonts[fontType].getBaseline();
		} else {
			widthSize = 0;
		}
		// Measurement starts at half the font's baseline, so a baseline of 14 leaves 7 units less
		// room on each line.
		widthSize >>= 1;
		for (int i = 0; i < text.length(); i++) {
			// noLimit makes every character a break point; otherwise only spaces and line ends
			// are.
			if (noLimit || text.charAt(i) == ' ' || text.charAt(i) == '\n' || text.charAt(i) == '\r') {
				breakPoint = i;
			}
			widthSize += fonts[fontType].getTextWidth(text, i, i + 1);
			if (widthSize >= lineSize) {
				// On overflow the line ends after the last break character if one was seen,
				// otherwise at the current character, which splits a long word.
				if (lastVisibleCharacter < breakPoint) {
					return text.substring(lastVisibleCharacter, breakPoint + 1);
				} else {
					return text.substring(lastVisibleCharacter, i + 1);
				}
			}
			if (text.charAt(i) == '\n' || text.charAt(i) == '\r') {
				if (text.charAt(i) == '\n') {
					// A line end closes the line and is turned into a space, so trimming removes
					// it.
					return text.substring(lastVisibleCharacter, i + 1).replace('\n', ' ');
				}
				return text.substring(lastVisibleCharacter, i + 1).replace('\r', ' ');
			}
		}

		// Text of two or more characters that fits without a line end is returned whole; a single
		// character comes back empty.
		if (lastVisibleCharacter < text.length() - 1) {
			return text.substring(lastVisibleCharacter, text.length());
		} else {
			return "";
		}
	}

	public static void drawAligned(String string, int posX, int posY, int fontType, int align, Graphics g) {
		TextFont.graphics = g;
		// Flag 8 centres the text horizontally by half its width. Flag 4 centres it vertically, or
		// else flag 0x20 lifts it by a full line height. Flag 2 draws it with a border.
		if ((align & 8) != 0) {
			posX -= fonts[fontType].getTextWidth(string) >> 1;
		}
		if ((align & 4) != 0) {
			posY -= fonts[fontType].getLineHeight() >> 1;
		} else if ((align & 0x20) != 0) {
			posY -= fonts[fontType].getLineHeight();
		}
		if ((align & 2) != 0) {
			fonts[fontType].drawTextBorder(string, posX, posY);
		} else {
			fonts[fontType].drawText(string, posX, posY);
		}
	}

	public static void drawAlignedLines(String lines[], int posX, int posY, int fontType, int align) {
		TextFont.graphics = Settings.graphics;
		int lineHeight = lineHeight();
		if (fontType >= 0 && fontType < fonts.length) {
			int xOffset = 0;
			for (int i = 0; i < lines.length; i++) {
				if ((align & 8) != 0) {
					// xOffset is set only under flag 8, so left-aligned lines keep an offset of 0.
					xOffset = -(fonts[fontType].getTextWidth(lines[i]) >> 1);
				}
				if ((align & 2) != 0) {
					fonts[fontType].drawTextBorder(lines[i], posX + xOffset, posY + lineHeight * i);
				} else {
					fonts[fontType].drawText(lines[i], posX + xOffset, posY + lineHeight * i);
				}
			}

		}
	}
}
