/*
 * Draws a flat textured frame at a 3D point as a screen-aligned rectangle, adding its colors onto
 * the pixels already on screen. update transforms the anchor, shifts it by half the scaled width
 * and by the scaled height plus offsets, derives the opposite corner, and projects both corners.
 * isCulled uses those two corners to accept or reject the sprite and sets its sort key. draw then
 * scans the rectangle, mapping each pixel back to a texel. frames must be set and frameIndex valid
 * before any size is computed.
 */
package SyroRel;

public final class SpriteAdd3D extends Face2 {

    private Vertex3 position;
    private Vertex3 bounds;
    private Texture frames[];
    public int frameIndex;
    public boolean mirX = false;
    public boolean mirY = false;
    private int scale;
    private int offsetX;
    private int offsetY;

    public SpriteAdd3D(int scale) {
        this.position = new Vertex3();
        this.bounds = new Vertex3();
        this.setScale(scale);
        this.offsetX = 0;
        this.offsetY = 0;
    }

    public final void setScale(int scale) {
        this.scale = scale;
    }

    public final void releasePositions() {
        this.position = null;
        this.bounds = null;
    }

    public final void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public final Vertex3 getPosition() {
        return this.position;
    }

    public final void setFrames(Texture frames[]) {
        this.frames = frames;
    }

    /**
     * Returns its argument unchanged; every scaled size in this class passes through it.
     */
    public int scaleOf(int scale) {
        return scale;
    }

    public final int getWidth() {
        return this.frames[this.frameIndex].width * this.scaleOf(this.scale);
    }

    public final boolean isCulled(int min0, int min1, int max0, int max1) {
        this.sortKey = this.position.depth * 4;
        // Returns true only when the anchor depth is 0 or less and the rectangle from position to
        // bounds overlaps the min0..max0, min1..max1 region.
        return this.sortKey > 0 ? false : this.position.screenX < max0 && this.position.screenY < max1 ? this.bounds.screenX > min0 && this.bounds.screenY > min1 : false;
    }

    public final void update(Transform t, Renderer g) {
        this.position.transform(t);
        // These shifts are applied after transform and before project, so both corners are
        // projected from the shifted values.
        this.position.screenX = this.position.screenX - (this.getWidth() / 2) + this.offsetX;
        this.position.screenY = this.position.screenY + (this.frames[this.frameIndex].height * this.scaleOf(this.scale)) + this.offsetY;
        this.bounds.screenX = this.position.screenX + this.frames[this.frameIndex].width * this.scaleOf(this.scale);
        this.bounds.screenY = this.position.screenY - this.frames[this.frameIndex].height * this.scaleOf(this.scale);
        this.bounds.depth = this.position.depth;
        this.position.project(g);
        this.bounds.project(g);
    }

    public final void draw(Renderer target, Texture texture) {
        Texture img = this.frames[this.frameIndex];
        int left = this.position.screenX;
        int top = this.position.screenY;
        int right = this.bounds.screenX;
        int bottom = this.bounds.screenY;
        if (left > right) {
            int tmp = left;
            left = right;
            right = tmp;
        }
        if (top > bottom) {
            int tmp = top;
            top = bottom;
            bottom = tmp;
        }
        int[] data = img.pixels;
        int dw = img.width;
        int dh = img.height;
        int dataLength = data.length;
        int[] sb = target.pixels;
        int screenWidth = target.width;
        int u0 = 0;
        int u1 = dw;
        int v0 = 0;
        int v1 = dh;
        if (this.mirX) {
            u0 = dw;
            u1 = 0;
        }
        if (this.mirY) {
            v0 = dh;
            v1 = 0;
        }
        // texture coordinates in fixed point with 12 fractional bits
        int u0Fixed = u0 << 12;
        int u1Fixed = u1 << 12;
        int v0Fixed = v0 << 12;
        int v1Fixed = v1 << 12;
        if (right == left || bottom == top) {
            return;
        }
        // du and dv step the texture per screen pixel; a 16-texel-wide frame drawn 32 pixels wide
        // gives du = 65536 / 32 = 2048, half a texel per pixel.
        int du = (u1Fixed - u0Fixed) / (right - left);
        int dv = (v1Fixed - v0Fixed) / (bottom - top);
        int uStart = u0Fixed;
        int v = v0Fixed;
        if (top < 0) {
            // Clipping at the top or left advances the start coordinate by the skipped rows or
            // columns, so the visible part keeps its mapping.
            v = v0Fixed - dv * top;
            top = 0;
        }
        if (bottom > target.height) {
            bottom = target.height;
        }
        if (left < 0) {
            uStart = u0Fixed - du * left;
            left = 0;
        }
        if (right > screenWidth) {
            right = screenWidth;
        }
        while (top < bottom) {
            int dst = left + top * screenWidth;
            int rowEnd = right + top * screenWidth;
            // The whole-texel row times dw plus u gives a fixed-point linear index, so uv >> 12 is
            // row * dw + column.
            int uv = (v & 0xfffff000) * dw + uStart;
            while (dst < rowEnd) {
                int texIndex = uv >> 12 & 0x7fffffff;
                int texel;
                int alpha = (texel = data[texIndex % dataLength]) & 0xff000000;
                if (alpha != 0) {
                    // additive blend, each channel saturates at 255
                    int sum = (texel & 0xfefefe) + (sb[dst] & 0xfefefe);
                    // Masking with 0xfefefe clears each channel's low bit so no sum spills into
                    // the next channel. A channel sum of 256 or more leaves bit 8 set, and (carry
                    // << 8) - carry turns that into 0xFF; for example 0xC0 + 0x80 saturates to
                    // 0xFF.
                    int carry = sum >> 8 & 0x10101;
                    sb[dst] = alpha | (sum | ((carry << 8) - carry));
                }
                dst++;
                uv += du;
            }
            top++;
            v += dv;
        }
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }
}
