package SyroRel;

/**
 * Holds the result of a hit test: a hit flag, a distance and a point,
 * plus two pre-allocated scratch vectors.
 */
public final class HitRecord {

    boolean hit;
    int distance;
    final Vec3 point;
    final Vec3 origin;
    final Vec3 direction;

    public HitRecord() {
        hit = false;
        point = new Vec3();
        // Starts at the largest int so any real hit distance compares smaller.
        distance = Integer.MAX_VALUE;
        origin = new Vec3();
        direction = new Vec3();
    }

    public final boolean isHit() { return hit; }

    public final int getDistance() { return distance; }

    public final Vec3 getPoint() { return point; }

    /**
     * Leaves point and the scratch vectors as they are; only the hit flag and distance are
     * cleared.
     */
    public final void reset() {
        hit = false;
        distance = Integer.MAX_VALUE;
    }

    public final Vec3 getOrigin() { return origin; }

    public final Vec3 getDirection() { return direction; }
}
