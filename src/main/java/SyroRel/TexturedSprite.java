/*
 * A screen-aligned textured rectangle drawn as a face. update must run before isCulled and draw
 * each frame: it transforms the anchor point, shifts it by the offset, left by half the scaled
 * width and up by the scaled height, places a corner point the scaled width right and height down
 * at the same depth, then projects both. draw stretches the first texture over the rectangle
 * between the two projected points via drawTexturedQuad, which clips to the screen and blends by
 * source alpha.
 */
package SyroRel;

public final class TexturedSprite extends Face2 {
	private Texture[] textures;
	private Vertex3 position = new Vertex3();
	private Vertex3 cornerPosition = new Vertex3();
	public boolean flipX = false;
	public boolean flipY = false;
	/**
	 * Integer multiplier for the texture size in units before projection: width 8 and scale 5 give
	 * 40.
	 */
	private int scale;
	private int offsetX = 0;
	private int offsetY = 0;

	public TexturedSprite(int aScale) {
		scale = aScale;
	}

	public final void setScale(int aS) {
		scale = aS;
	}

	public final void clear() {
		textures = null;
		position = null;
		// After clear, update, draw and isCulled throw NullPointerException.
		cornerPosition = null;
	}

	public final void resetOffset(int aX, int aY) {
		offsetX = aX;
		offsetY = aY;
	}

	public final Vertex3 getPosition() {
		return position;
	}

	public final void setTextures(Texture[] aTex) {
		textures = aTex;
	}

	public final int getScaledHeight() {
		return textures[0].height * scale;
	}

	public final boolean isCulled(int aX1, int aY1, int aX2, int aY2) {
		// Sets sortKey as a side effect. A positive depth gets no perspective in project and is
		// rejected here.
		sortKey = position.depth * 4;
		if (sortKey > 0) {
			return false;
		}
		// Otherwise true only when the rectangle from position (top-left after projection) to
		// cornerPosition (bottom-right) overlaps the box strictly inside its edges.
		if (position.screenX >= aX2 || position.screenY >= aY2) {
			return false;
		}
		if (cornerPosition.screenX <= aX1 || cornerPosition.screenY <= aY1) {
			return false;
		}
		return true;
	}

	public final void update(Transform aTransform, Renderer aRenderer) {
		int lSpriteW = textures[0].width * scale;
		int lSpriteH = getScaledHeight();
		position.transform(aTransform);
		int lScreenX = position.screenX + offsetX;
		int lScreenY = position.screenY + offsetY;
		lScreenX -= lSpriteW / 2;
		// Before projection Y grows upward, since project negates it, so adding the height puts
		// position at the top and the corner below it.
		lScreenY += lSpriteH;
		position.screenX = lScreenX;
		position.screenY = lScreenY;
		cornerPosition.screenX = position.screenX + lSpriteW;
		cornerPosition.screenY = position.screenY - lSpriteH;
		// The corner takes the anchor's depth so both points scale by the same perspective factor.
		cornerPosition.depth = position.depth;
		position.project(aRenderer);
		cornerPosition.project(aRenderer);
	}

	// Draws the texture stretched over the rectangle, alpha-blended over the screen
	public static final void drawTexturedQuad(Renderer aRenderer, Texture aTex,
			int aX1, int aY1, int aX2, int aY2, boolean aFlipX, boolean aFlipY) {
		if (aX1 > aX2) {
			int lTmp = aX1;
			aX1 = aX2;
			aX2 = lTmp;
		}
		if (aY1 > aY2) {
			int lTmp = aY1;
			aY1 = aY2;
			aY2 = lTmp;
		}
		int[] lPixels = aTex.pixels;
		int lTexW = aTex.width;
		int lTexH = aTex.height;
		int lTexCount = lPixels.length;
		int[] lScreenPixels = aRenderer.pixels;
		int lScreenW = aRenderer.width;

		int lU1 = 0;
		int lU2 = lTexW;
		int lV1 = 0;
		int lV2 = lTexH;
		if (aFlipX) {
			lU1 = lTexW;
			lU2 = 0;
		}
		if (aFlipY) {
			lV1 = lTexH;
			lV2 = 0;
		}
		int lFx1 = lU1 << 12;
		int lFx2 = lU2 << 12;
		int lFy1 = lV1 << 12;
		int lFy2 = lV2 << 12;

		if (aX2 == aX1 || aY2 == aY1) {
			return;
		}
		// Texture steps per screen pixel in 12-bit fixed point; a flip makes them negative.
		// Example: texture width 16 over 32 pixels gives 65536 / 32 = 2048, half a texel.
		int lStepU = (lFx2 - lFx1) / (aX2 - aX1);
		int lStepV = (lFy2 - lFy1) / (aY2 - aY1);
		int lStartU = lFx1;
		int lStartV = lFy1;
		// Clipping advances the start coordinates by the number of cut-off pixels, so the visible
		// part keeps its place in the texture.
		if (aY1 < 0) {
			lStartV -= lStepV * aY1;
			aY1 = 0;
		}
		if (aY2 > aRenderer.height) {
			aY2 = aRenderer.height;
		}
		if (aX1 < 0) {
			lStartU -= lStepU * aX1;
			aX1 = 0;
		}
		if (aX2 > lScreenW) {
			aX2 = lScreenW;
		}
		int lRunV = lStartV;
		for (int lY = aY1; lY < aY2; lY++) {
			int lDstIdx = aX1 + lScreenW * lY;
			int lDstEnd = aX2 + lScreenW * lY;
			int lRunU = lStartU;
			// Masking drops V's fraction, so the offset is whole texel rows times width, still in
			// 12-bit fixed point, plus U.
			int lSrcIdx = (lRunV & 0xFFFFF000) * lTexW + lRunU;
			while (lDstIdx < lDstEnd) {
				// The sign bit is masked off and the index taken modulo the pixel count, so the
				// lookup stays inside the array.
				int lSrcPixel = lPixels[(lSrcIdx >> 12 & 2147483647)
						% lTexCount];
				int lDstPixel = lScreenPixels[lDstIdx];

				int lSA = lSrcPixel >> 24 & 0xFF;
				// Alpha 0 leaves the screen pixel unchanged; alpha 255 keeps 1/256 of it and adds
				// 255/256 of the texel.
				int lJa = 256 - lSA;

				int lSR = lSrcPixel >> 16 & 0xFF;
				int lDR = lDstPixel >> 16 & 0xFF;
				int lR = lDR * lJa / 256 + lSR * lSA / 256;

				int lSG = lSrcPixel >> 8 & 0xFF;
				int lDG = lDstPixel >> 8 & 0xFF;
				int lG = lDG * lJa / 256 + lSG * lSA / 256;

				int lSB = lSrcPixel & 0xFF;
				int lDB = lDstPixel & 0xFF;
				int lB = lDB * lJa / 256 + lSB * lSA / 256;

				int lDstA = lDstPixel >> 24 & 0xFF;
				// The screen pixel keeps its own alpha byte.
				lScreenPixels[lDstIdx] = lDstA << 24 | lR << 16 | lG << 8 | lB;

				lDstIdx++;
				lSrcIdx += lStepU;
			}
			lRunV += lStepV;
		}
	}

	public final void draw(Renderer aRenderer, Texture aTex) {
		drawTexturedQuad(aRenderer, textures[0], position.screenX,
				position.screenY, cornerPosition.screenX,
				cornerPosition.screenY, flipX, flipY);
	}
}
