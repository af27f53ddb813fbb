/*
 * A textured triangle that keeps three shared vertices and per-vertex texture coordinates, and
 * shades itself according to its fog mode. isCulled must run each frame before draw: it rejects
 * the triangle or stores nearDepth, the shade value and sortKey from the projected vertices. draw
 * then picks perspective or affine texturing from the triangle's screen size and the texture's
 * filtered flag.
 */
package SyroRel;

public class TexturedTriangle extends Face2
{
    public short u1;
    public short v1;
    public short u2;
    public short v2;
    public short u3;
    public short v3;
    public Vertex3 oa;
    public Vertex3 ob;
    public Vertex3 oc;
    public short ny;
    public short light;
    /**
     * Starts as 0xFFFFFF; it later holds either a 0 to 255 level or packed RGB, depending on the
     * fog mode.
     */
    public int shade;
    public int nearDepth;
    /**
     * Mode 0 skips shading, 1 blends fog into packed RGB, 5 uses the light level, and 6 recomputes
     * the fog level at draw time.
     */
    public short fog;
    public short tex;
    public int fogColor;

    public TexturedTriangle(final Vertex3 oa, final Vertex3 ob, final Vertex3 oc, final byte u1, final byte v1, final byte u2, final byte v2, final byte u3, final byte v3) {
        super(oa, ob, oc);
        this.shade = 16777215;
        this.nearDepth = 0;
        this.tex = 0;
        // Only 0 or 1 is set here, so the light branch below and calcLit take effect only after
        // fog is reassigned to 5.
        this.fog = (Level.mixFog ? ((short)1) : 0);
        // Packs the level's fog components as 0xRRGGBB; red 128, green 64 and blue 0 give
        // 0x804000.
        this.fogColor = (Level.fogRed << 16 | Level.fogGreen << 8 | Level.fogBlue);
        this.oa = oa;
        this.u1 = u1;
        this.v1 = v1;
        this.ob = ob;
        this.u2 = u2;
        this.v2 = v2;
        this.oc = oc;
        this.u3 = u3;
        this.v3 = v3;
        final Vec3 normal = GeomUtil.computeNormal(oa.posX, oa.posY, oa.posZ, ob.posX, ob.posY, ob.posZ, oc.posX, oc.posY, oc.posZ);
        this.ny = (short)normal.y;
        if (this.fog == 5) {
            this.light = (byte)(GeomUtil.calcLight(normal.x, normal.y, normal.z, Level.lightX, Level.lightY, Level.lightZ) - 127);
        }
        this.shade = 16777215;
        this.calcLit();
    }

    /**
     * In mode 5 only, shade becomes light + 127 with a floor of 0, undoing the -127 applied when
     * light was stored; light -27 gives 100.
     */
    public final void calcLit() {
        if (this.fog == 5) {
            this.shade = this.light + 127;
            if (this.shade < 0) {
                this.shade = 0;
            }
        }
    }

    /**
     * On entry shade must be a 0 to 255 level from calcFogLevel; on exit it is packed RGB. With
     * fogColor 0x808080 and shade 200, the inverse is 55 and each channel becomes 73, giving
     * 0x494949.
     */
    public final void fogAdd() {
        this.shade = 255 - this.shade;
        int red = this.fogColor >> 16 & 0xFF;
        int green = this.fogColor >> 8 & 0xFF;
        int blue = this.fogColor & 0xFF;
        red -= this.shade;
        if (red < 0) {
            red = 0;
        }
        green -= this.shade;
        if (green < 0) {
            green = 0;
        }
        blue -= this.shade;
        if (blue < 0) {
            blue = 0;
        }
        this.shade = (red << 16 | green << 8 | blue);
    }

    public final void calcFogLevel() {
        // Visible depths are negative, so -nearDepth is the distance. Level.startFog must be
        // non-zero. A nearDepth of -5000 with startFog 20 gives 250; results are clamped to 0..255.
        this.shade = -this.nearDepth / Level.startFog;
        if (this.shade > 255) {
            this.shade = 255;
        }
        if (this.shade < 0) {
            this.shade = 0;
        }
    }

    /**
     * Returns true when the triangle should be drawn. It also sets nearDepth, the fog and light
     * value in shade, and sortKey.
     */
    public final boolean isCulled(final int left, final int top, final int right, final int bottom) {
        // nearDepth is the depth of the nearest vertex, the largest of the three.
        this.nearDepth = this.oa.depth;
        if (this.oc.depth > this.nearDepth) {
            this.nearDepth = this.oc.depth;
        }
        if (this.ob.depth > this.nearDepth) {
            this.nearDepth = this.ob.depth;
        }
        // Any vertex behind the eye rejects the whole triangle; there is no clipping.
        if (this.nearDepth > 0) {
            return false;
        }
        // Rejects back-facing and zero-area triangles by the sign of the screen-space cross
        // product. For oa (0,0), ob (10,0) and oc (0,10), the left side is 100 and the right is 0,
        // so the triangle is kept.
        if ((this.oa.screenX - this.ob.screenX) * (this.ob.screenY - this.oc.screenY) <= (this.oa.screenY - this.ob.screenY) * (this.ob.screenX - this.oc.screenX)) {
            return false;
        }
        if (-this.nearDepth > Level.visible) {
            return false;
        }
        // Rejects only when all three vertices lie past the same screen edge; partly visible
        // triangles pass.
        if (this.oa.screenX < left && this.ob.screenX < left && this.oc.screenX < left) {
            return false;
        }
        if (this.oa.screenX > right && this.ob.screenX > right && this.oc.screenX > right) {
            return false;
        }
        if (this.oa.screenY < top && this.ob.screenY < top && this.oc.screenY < top) {
            return false;
        }
        if (this.oa.screenY > bottom && this.ob.screenY > bottom && this.oc.screenY > bottom) {
            return false;
        }
        // For any non-zero mode, shade first becomes the depth fog level. Mode 1 then turns it
        // into packed RGB through fogAdd, and mode 5 overwrites it with the light level in
        // calcLit.
        if (this.fog != 0) {
            if (this.fog != 5 || this.fog != 6) {
                this.calcFogLevel();
                if (this.fog == 1) {
                    this.fogAdd();
                }
            }
            this.calcLit();
        }
        // Multiplying before dividing keeps precision; three depths of -300 give -1200.
        this.sortKey = (this.oa.depth + this.oc.depth + this.ob.depth) * 4 / 3;
        return true;
    }

    public final void draw(final Renderer renderer, final Texture texture) {
        // A triangle counts as large when its screen extent is over 80 on either axis.
        final boolean large = size(this.oa.screenX, this.ob.screenX, this.oc.screenX) > 80 || size(this.oa.screenY, this.ob.screenY, this.oc.screenY) > 80;
        if (this.fog == 5) {
            this.calcLit();
        }
        if (this.fog == 6) {
            this.calcFogLevel();
        }
        int maxSection = 24;
        // When the normal's y component exceeds 4000 in magnitude, the section limit becomes
        // effectively unbounded instead of 24.
        if (this.ny > 4000 || this.ny < -4000) {
            maxSection = 9999999;
        }
        // Only filtered textures on large triangles take the perspective path; texture coordinates
        // are masked to 0 to 255 on both paths.
        if (texture.filtered && large) {
            Texture.paintPers(renderer, texture, this.oa, Renderer.texelCoord(this.u1, texture.width) & 0xFF, Renderer.texelCoord(this.v1, texture.width) & 0xFF, this.ob, Renderer.texelCoord(this.u2, texture.width) & 0xFF, Renderer.texelCoord(this.v2, texture.width) & 0xFF, this.oc, Renderer.texelCoord(this.u3, texture.width) & 0xFF, Renderer.texelCoord(this.v3, texture.width) & 0xFF, this.fogColor, (byte)this.fog, this.shade, maxSection);
            return;
        }
        Texture.paintAffine(renderer, texture, this.oa, Renderer.texelCoord(this.u1, texture.width) & 0xFF, Renderer.texelCoord(this.v1, texture.width) & 0xFF, this.ob, Renderer.texelCoord(this.u2, texture.width) & 0xFF, Renderer.texelCoord(this.v2, texture.width) & 0xFF, this.oc, Renderer.texelCoord(this.u3, texture.width) & 0xFF, Renderer.texelCoord(this.v3, texture.width) & 0xFF, this.fogColor, (byte)this.fog, this.shade);
    }

    /**
     * Returns max minus min of three values after a three-swap sort; (50, 10, 30) sorts to 10, 30,
     * 50 and gives 40.
     */
    private static final int size(int v0, int v1, int v2) {
        if (v1 < v0) {
            final int tmp = v0;
            v0 = v1;
            v1 = tmp;
        }
        if (v2 < v0) {
            final int tmp = v2;
            v2 = v0;
            v0 = tmp;
        }
        if (v2 < v1) {
            final int tmp = v1;
            v1 = v2;
            v2 = tmp;
        }
        return v2 - v0;
    }
}
