/*
 * Holds one textured quadrilateral of level geometry and decides, per frame, whether and how it is
 * drawn. The constructor stores four corners with their texture coordinates, takes the fog mode
 * and fog color from Level, and keeps the y component of the normal of triangle v0, v1, v3.
 * isCulled finds the nearest corner depth, then rejects the face by depth, facing, distance and
 * screen bounds. It then updates shade for fog and lighting and sets a sort key. draw paints the
 * quad as two triangles, v0-v1-v3 and v1-v2-v3, with perspective or affine texture mapping.
 */
package SyroRel;

public class QuadFace extends Face2
{
    public Vertex3 v0;
    public Vertex3 v1;
    public Vertex3 v2;
    public Vertex3 v3;
    public short v0u;
    public short v0v;
    public short v1u;
    public short v1v;
    public short v2u;
    public short v2v;
    public short v3u;
    public short v3v;
    public int shade;
    public short ny;
    public short fog;
    public int fogColor;
    public short tex;
    public int nearDepth;
    public short light;
    
    public QuadFace(final Vertex3 v0, final Vertex3 v1, final Vertex3 v2, final Vertex3 v3, final byte v0u, final byte v0v, final byte v1u, final byte v1v, final byte v2u, final byte v2v, final byte v3u, final byte v3v) {
        // The base class gets the first triangle's corners v0, v1 and v3.
        super(v0, v1, v3);
        this.shade = 16777215;
        this.nearDepth = 0;
        this.fog = Level.mixFog ? (short) 1 : (short) 0;
        // Packs the three 0..255 fog channels as 0xRRGGBB.
        this.fogColor = (Level.fogRed << 16 | Level.fogGreen << 8 | Level.fogBlue);
        this.tex = 0;
        this.v0 = v0;
        this.v0u = v0u;
        this.v0v = v0v;
        this.v1 = v1;
        this.v1u = v1u;
        this.v1v = v1v;
        this.v2 = v2;
        this.v2u = v2u;
        this.v2v = v2v;
        this.v3 = v3;
        this.v3u = v3u;
        this.v3v = v3v;
        final Vec3 normal = GeomUtil.computeNormal(v0.posX, v0.posY, v0.posZ, v1.posX, v1.posY, v1.posZ, v3.posX, v3.posY, v3.posZ);
        // Only the y component is kept; draw compares it against plus and minus 4000 to choose the
        // step passed to paintPers.
        this.ny = (short)normal.y;
        if (this.fog == 5) {
            this.light = (byte)(GeomUtil.calcLight(normal.x, normal.y, normal.z, Level.lightX, Level.lightY, Level.lightZ) - 127);
        }
        this.nearDepth = 16777215;
        this.calcLit();
    }
    
    public final void calcLit() {
        if (this.fog == 5) {
            // light holds a signed byte, so shade ends up in 0..254; a light of -128 gives -1,
            // which is clamped to 0.
            this.shade = 127 + this.light;
            if (this.shade < 0) {
                this.shade = 0;
            }
        }
    }
    
    /**
     * Inverts the 0..255 fog amount and subtracts it from each fog channel, clamping at 0.
     * Example: an amount of 55 becomes 200, so a 255 channel becomes 55. The packed result
     * replaces shade.
     */
    public final void fogAdd() {
        this.shade = 255 - this.shade;
        int red = this.fogColor >> 16 & 0xFF;
        int green = this.fogColor >> 8 & 0xFF;
        int blue = this.fogColor & 0xFF;
        if ((red -= this.shade) < 0) {
            red = 0;
        }
        if ((green -= this.shade) < 0) {
            green = 0;
        }
        if ((blue -= this.shade) < 0) {
            blue = 0;
        }
        this.shade = (red << 16 | green << 8 | blue);
    }
    
    /**
     * nearDepth is at most 0 for visible faces, so the quotient is the distance divided by
     * Level.startFog, clamped to 0..255. Example: nearDepth -5000 with startFog 20 gives 250.
     * startFog must be nonzero.
     */
    public final void calcFogLevel() {
        this.shade = -this.nearDepth / Level.startFog;
        if (this.shade > 255) {
            this.shade = 255;
        }
        if (this.shade < 0) {
            this.shade = 0;
        }
    }
    
    /**
     * Returns true when the face should be drawn and false when it is rejected, and on the way
     * stores nearDepth, shade and sortKey for draw.
     */
    public final boolean isCulled(final int x, final int y, final int x2, final int y2) {
        // nearDepth is the depth of the nearest corner, the largest of the four. If any corner has
        // positive depth, the face is rejected.
        this.nearDepth = this.v0.depth;
        if (this.v3.depth > this.nearDepth) {
            this.nearDepth = this.v3.depth;
        }
        if (this.v2.depth > this.nearDepth) {
            this.nearDepth = this.v2.depth;
        }
        if (this.v1.depth > this.nearDepth) {
            this.nearDepth = this.v1.depth;
        }
        if (this.nearDepth > 0) {
            return false;
        }
        // both triangles face away from the viewer
        if ((this.v0.screenX - this.v1.screenX) * (this.v1.screenY - this.v3.screenY) <= (this.v0.screenY - this.v1.screenY) * (this.v1.screenX - this.v3.screenX) && (this.v2.screenX - this.v3.screenX) * (this.v3.screenY - this.v1.screenY) <= (this.v2.screenY - this.v3.screenY) * (this.v3.screenX - this.v1.screenX)) {
            return false;
        }
        // Depths are negative in front of the viewer, so -nearDepth is the distance of the nearest
        // corner, which is compared against Level.visible.
        if (-this.nearDepth > Level.visible) {
            return false;
        }
        // Each screen test rejects only when all four corners lie beyond the same edge of the
        // x..x2, y..y2 rectangle; a quad straddling an edge is kept.
        if (this.v0.screenX < x && this.v1.screenX < x && this.v2.screenX < x && this.v3.screenX < x) {
            return false;
        }
        if (this.v0.screenX > x2 && this.v1.screenX > x2 && this.v2.screenX > x2 && this.v3.screenX > x2) {
            return false;
        }
        if (this.v0.screenY < y && this.v1.screenY < y && this.v2.screenY < y && this.v3.screenY < y) {
            return false;
        }
        if (this.v0.screenY > y2 && this.v1.screenY > y2 && this.v2.screenY > y2 && this.v3.screenY > y2) {
            return false;
        }
        if (this.fog != 0) {
            if (this.fog != 5 || this.fog != 6) {
                this.calcFogLevel();
                if (this.fog == 1) {
                    this.fogAdd();
                }
            }
            this.calcLit();
        }
        // The sort key sums all four corner depths and adds a random jitter from -5 to 4.
        this.sortKey = this.v0.depth + this.v1.depth + this.v2.depth + this.v3.depth;
        this.sortKey += SilentEvil.random.nextInt(10) - 5;
        return true;
    }
    
    public final void draw(final Renderer renderer, final Texture texture) {
        // size and size2 are the on-screen width and height of the quad, used to choose
        // perspective mapping for large faces.
        final int size = this.size(this.v0.screenX, this.v1.screenX, this.v2.screenX, this.v3.screenX);
        final int size2 = this.size(this.v0.screenY, this.v1.screenY, this.v2.screenY, this.v3.screenY);
        if (this.fog == 5) {
            this.calcLit();
        }
        if (this.fog == 6) {
            this.calcFogLevel();
        }
        int step = 24;
        if (this.ny > 4000 || this.ny < -4000) {
            step = 9999999;
        }
        // Filtered textures use perspective mapping once the quad is wider than 70 or taller than
        // 100 pixels; smaller quads and unfiltered textures use affine mapping.
        if (texture.filtered) {
            if (size > 70 - 0 * 20 || size2 > 100 - 0 * 30) {
                // Each texture coordinate passes through Renderer.texelCoord with the texture
                // width and is masked to 0..255 before painting.
                Texture.paintPers(renderer, texture, this.v0, Renderer.texelCoord(this.v0u, texture.width) & 0xFF, Renderer.texelCoord(this.v0v, texture.width) & 0xFF, this.v1, Renderer.texelCoord(this.v1u, texture.width) & 0xFF, Renderer.texelCoord(this.v1v, texture.width) & 0xFF, this.v3, Renderer.texelCoord(this.v3u, texture.width) & 0xFF, Renderer.texelCoord(this.v3v, texture.width) & 0xFF, this.fogColor, (byte)this.fog, this.shade, step);
                // The second triangle reuses v1 and v3, so both halves share the diagonal v1-v3.
                Texture.paintPers(renderer, texture, this.v1, Renderer.texelCoord(this.v1u, texture.width) & 0xFF, Renderer.texelCoord(this.v1v, texture.width) & 0xFF, this.v2, Renderer.texelCoord(this.v2u, texture.width) & 0xFF, Renderer.texelCoord(this.v2v, texture.width) & 0xFF, this.v3, Renderer.texelCoord(this.v3u, texture.width) & 0xFF, Renderer.texelCoord(this.v3v, texture.width) & 0xFF, this.fogColor, (byte)this.fog, this.shade, step);
                return;
            }
        }
        Texture.paintAffine(renderer, texture, this.v0, Renderer.texelCoord(this.v0u, texture.width) & 0xFF, Renderer.texelCoord(this.v0v, texture.width) & 0xFF, this.v1, Renderer.texelCoord(this.v1u, texture.width) & 0xFF, Renderer.texelCoord(this.v1v, texture.width) & 0xFF, this.v3, Renderer.texelCoord(this.v3u, texture.width) & 0xFF, Renderer.texelCoord(this.v3v, texture.width) & 0xFF, this.fogColor, (byte)this.fog, this.shade);
        Texture.paintAffine(renderer, texture, this.v1, Renderer.texelCoord(this.v1u, texture.width) & 0xFF, Renderer.texelCoord(this.v1v, texture.width) & 0xFF, this.v2, Renderer.texelCoord(this.v2u, texture.width) & 0xFF, Renderer.texelCoord(this.v2v, texture.width) & 0xFF, this.v3, Renderer.texelCoord(this.v3u, texture.width) & 0xFF, Renderer.texelCoord(this.v3v, texture.width) & 0xFF, this.fogColor, (byte)this.fog, this.shade);
    }
    
    // extent (max - min) of four values
    private int size(int p0, int p1, int p2, final int p3) {
        if (p1 < p0) {
            final int tmp = p0;
            p0 = p1;
            p1 = tmp;
        }
        if (p2 < p0) {
            final int tmp = p2;
            p2 = p0;
            p0 = tmp;
        }
        if (p2 < p1) {
            p2 = p1;
        }
        // After the swaps p0 is the minimum and p2 the maximum of the first three; for 5, 2, 9, 4,
        // p0 is 2 and p2 is 9, and the result is 9 - 2 = 7.
        return (p2 > p3 ? p2 : p3) - (p0 < p3 ? p0 : p3);
    }
}
