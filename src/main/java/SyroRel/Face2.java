package SyroRel;

/**
 * A face the renderer queues and draws back to front by sortKey. The three vertices and the
 * normal (scaled to a length of 4096) are those of the first triangle.
 */
public abstract class Face2
{
    public Vertex3 vertexA;
    public Vertex3 vertexB;
    public Vertex3 vertexC;
    public short normalX;
    public short normalY;
    public short normalZ;
    public int sortKey;

    public Face2() {
    }

    public Face2(final Vertex3 a, final Vertex3 b, final Vertex3 c) {
        this.vertexA = a;
        this.vertexB = b;
        this.vertexC = c;
        final Vec3 normal = GeomUtil.computeNormal(a.posX, a.posY, a.posZ, b.posX, b.posY, b.posZ, c.posX, c.posY, c.posZ);
        this.normalX = (short)normal.x;
        this.normalY = (short)normal.y;
        this.normalZ = (short)normal.z;
    }

    /**
     * Returns true when the face is to be drawn inside the clip rectangle, and sets sortKey.
     */
    public abstract boolean isCulled(final int left, final int top, final int right, final int bottom);

    public abstract void draw(final Renderer renderer, final Texture texture);
}
