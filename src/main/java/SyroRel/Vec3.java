/*
 * Integer 3D vector with in-place set, copy, length, dot product, normalization, interpolation and
 * cross product; each mutating method overwrites this instance.
 */
package SyroRel;

public final class Vec3
{
    public int x;
    public int y;
    public int z;
    
    public Vec3() {
    }
    
    public Vec3(final int x, final int y, final int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    public final void set(final int x, final int y, final int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    public final void copy(final Vec3 other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }
    
    public final int lengthSquared() {
        return this.x * this.x + this.y * this.y + this.z * this.z;
    }
    
    public final void normalize(final int length) {
        final int lengthSq;
        // An exact match leaves the components untouched; otherwise each component is multiplied
        // by length times invSqrt of the squared length and truncated toward zero.
        if ((lengthSq = this.x * this.x + this.y * this.y + this.z * this.z) == length * length) {
            return;
        }
        final float factor = GeomUtil.invSqrt(lengthSq) * length;
        this.x = (int)(this.x * factor);
        this.y = (int)(this.y * factor);
        this.z = (int)(this.z * factor);
    }
    
    public final int dot(final Vec3 other) {
        return this.x * other.x + this.y * other.y + this.z * other.z;
    }
    
    public final String toString() {
        return new StringBuffer().append(this.x).append(" ").append(this.y).append(" ").append(this.z).toString();
    }
    
    // t is a fixed-point fraction where 4096 equals 1
    public void lerp(final Vec3 from, final Vec3 to, final int t) {
        if (t < 0) {
            this.copy(from);
            return;
        }
        if (t > 4096) {
            this.copy(to);
            return;
        }
        // Example: from.x 100, to.x 300 and t 2048 give 100 + (200 * 2048 >> 12) = 200.
        this.x = from.x + ((to.x - from.x) * t >> 12);
        this.y = from.y + ((to.y - from.y) * t >> 12);
        this.z = from.z + ((to.z - from.z) * t >> 12);
    }
    
    public void cross(final Vec3 left, final Vec3 right, final int shift) {
        // shift divides out the fixed-point scale of the inputs; with 4096 as 1, (4096, 0, 0)
        // crossed with (0, 4096, 0) at shift 12 gives (0, 0, 4096).
        this.x = (left.y * right.z - right.y * left.z >> shift);
        this.y = (left.z * right.x - right.z * left.x >> shift);
        this.z = (left.x * right.y - right.x * left.y >> shift);
    }
}
