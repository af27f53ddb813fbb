/*
 * Holds the behaviour shared by enemy actors: respawning at a position, taking hits with knockback
 * and a kill reward, and turning to face or steer toward points. update runs the subclass think
 * step while alive and idleAction once dead, then the Actor update. Each enemy owns a BloodEffect,
 * which moveTo resets, every hit flips, playImpact draws while alive, and release disposes. The
 * static scratch vectors are shared by every enemy, so their contents only mean something within a
 * single call.
 */
package SyroRel;

import java.util.Vector;

/**
 * Base class for enemies. A concrete Enemy subclass supplies AI logic
 * through the think() hook; idleAction() runs once the enemy is dead.
 */
public abstract class Enemy extends Actor {

    private static final HitRecord scratchRay = new HitRecord();
    private static final Vec3 scratchVector = new Vec3();
    private static final Vec3 scratchOffset = new Vec3();
    private static final Vec3 scratchDelta = new Vec3();
    private BloodEffect blood;
    /**
     * Left holding the side axis from the last collideAndSlide call that got past its early
     * checks.
     */
    public static Vec3 sideAxis = new Vec3();

    public Enemy() {
        blood = new BloodEffect(this);
    }

    public void moveTo(Vec3 position) {
        getBody().reset();
        getBody().getTransform().setTranslation(position.x, position.y, position.z);
        blood.reset();
    }

    /**
     * Afterwards blood is null, so the enemy must not be moved, hit or drawn again.
     */
    public void release() {
        blood.dispose();
        blood = null;
    }

    protected final boolean refreshCache() {
        // Only frames divisible by 3 reach the Actor refresh; frames 3 and 6 do, while 4 and 5
        // return false.
        if (getFrames() % 3 != 0) {
            return false;
        }
        return super.refreshCache();
    }

    protected final void playImpact(Renderer renderer, int i) {
        if (blood.isAlive()) {
            blood.render(renderer, 2250);
        }
    }

    public final boolean takeDamage(Actor attacker, int damage) {
        if (attacker != null && getBody().isPushable()) {
            Transform f1 = getBody().getTransform();
            Transform f2 = attacker.getBody().getTransform();
            // The vector points from the attacker toward this enemy, so the push drives the enemy
            // away.
            scratchVector.set(f1.tx - f2.tx, f1.ty - f2.ty, f1.tz - f2.tz);
            // The push length grows with damage and radius, using integer division. For example,
            // damage 20 with radius 100 gives 20 * 100 / 200 = 10; any product under 200 gives 0.
            scratchVector.normalize(damage * getBody().getRadius() / 200);
            // The push is added to the body's velocity in place.
            Vec3 velocity = getBody().getVelocity();
            velocity.x += scratchVector.x;
            velocity.y += scratchVector.y;
            velocity.z += scratchVector.z;
        }
        // This runs before super.takeDamage applies the damage, so health - damage is the value after
        // this hit. Below 1 means the hit is lethal, and Player.money gains 10 once, here.
        if (health - damage < 1) {
            Player.money += 10;
        }
        blood.toggleMirror();
        return super.takeDamage(attacker, damage);
    }

    public final void update(GameWorld arena) {
        if (!isDead()) {
            think(arena);
        } else {
            idleAction(arena);
        }
        super.update(arena);
    }

    protected abstract void think(GameWorld arena);

    protected void idleAction(GameWorld arena) {
        Transform transform = getBody().getTransform();
        // While m11 stays positive, the transform turns by -8 about its X axis on each update. Once
        // m11 is zero or below, the rotation stops.
        if (transform.m11 > 0) {
            shared.setRotationX(-8);
            transform.multiply(shared);
        }
    }

    protected static void offsetPieces(Model model, int offset) {
        Face2[] faces = model.getFaces();
        for (int index = 0; index < faces.length; index++) {
            // Every face of the model has its sort key shifted by the same amount.
            faces[index].sortKey += offset;
        }
    }

    protected final boolean canSee(Scene scene, Actor target) {
        Transform targetTransform = target.getBody().getTransform();
        int targetX = targetTransform.tx;
        int targetY = targetTransform.ty;
        int targetZ = targetTransform.tz;
        Transform ownTransform = getBody().getTransform();
        scratchRay.reset();
        // The ray starts at this enemy's base raised by its body height and points at the target's
        // base. traceRay gets this enemy's cache key, and the target counts as visible only when
        // nothing is hit.
        scratchRay.getOrigin().set(ownTransform.tx, ownTransform.ty + getBody().getHeight(), ownTransform.tz);
        scratchRay.getDirection().set(targetX - ownTransform.tx, targetY - ownTransform.ty, targetZ - ownTransform.tz);
        scene.traceRay(getCacheKey(), scratchRay);
        return !scratchRay.isHit();
    }

    protected static Face findPart(Scene scene, int meshIndex, int faceId) {
        MeshInstance meshInstance = scene.getMeshes()[meshIndex];
        Face[] parts = meshInstance.getParts();
        for (int index = 0; index < parts.length; index++) {
            Face part = parts[index];
            // The first part whose group id matches wins; null comes back when none matches.
            if (part.getGroup().getId() == faceId) {
                return part;
            }
        }
        return null;
    }

    protected static void computeCentroid(Face face, Vec3 centroid) {
        Vertex3[] vertices = face.getVertices();
        int sumX = 0;
        int sumY = 0;
        int sumZ = 0;

        for (int index = 0; index < vertices.length; index++) {
            Vertex3 vertex = vertices[index];
            sumX += vertex.posX;
            sumY += vertex.posY;
            sumZ += vertex.posZ;
        }

        // Integer averages, truncated toward zero: x values 1, 2 and 4 give 7 / 3 = 2. The face
        // needs at least one vertex.
        centroid.set(sumX / vertices.length, sumY / vertices.length, sumZ / vertices.length);
    }

    protected static Player findFirstTarget(Vector iter) {
        for (int index = 0; index < iter.size(); index++) {
            Actor actor = (Actor) iter.elementAt(index);
            // Dead actors and non-players are skipped; null comes back when none qualifies.
            if (!actor.isDead() && actor instanceof Player) {
                return (Player) actor;
            }
        }
        return null;
    }

    protected static long square(int value) {
        // Widening before multiplying keeps large values from wrapping: 50000 squared is
        // 2,500,000,000, past the int maximum.
        return (long) value * value;
    }

    protected void steerTo(int x, int z) {
        // The current heading is the transform's Z axis flattened onto the XZ plane. It is blended
        // toward the unit direction of the target, weighted by 1024, and the blend becomes the new
        // facing.
        scratchVector.set(getBody().getTransform().m02, 0, getBody().getTransform().m22);
        scratchOffset.set(x - getBody().getTransform().tx, 0, z - getBody().getTransform().tz);
        scratchOffset.normalize(16384);
        scratchVector.lerp(scratchVector, scratchOffset, 1024);
        collideAndSlide(getBody().getTransform(), scratchVector.x, scratchVector.z);
    }

    public static void collideAndSlide(Transform transform, int x, int z) {
        scratchVector.set(x, 0, z);
        scratchVector.normalize(16384);
        // A direction within 19 units per component of the current Z axis leaves the transform
        // untouched.
        if (isNear(scratchVector.x, scratchVector.y, scratchVector.z, transform.m02, transform.m12, transform.m22)) {
            return;
        }
        scratchDelta.set(0, 16384, 0);
        // Vectors here are normalized to length 16384, which is 1 << 14, so the cross product of
        // up and forward is shifted right by 14 to keep that scale; it gives the side axis.
        sideAxis.cross(scratchDelta, scratchVector, 14);
        sideAxis.normalize(16384);
        // A zero direction, from x and z both 0, leaves the transform unchanged.
        if (scratchVector.lengthSquared() == 0 || sideAxis.lengthSquared() == 0) {
            return;
        }
        // The rebuilt basis has forward on Z, side on X and straight up on Y, so any pitch or roll
        // is dropped.
        transform.setAxisZ(scratchVector.x, scratchVector.y, scratchVector.z);
        transform.setAxisX(sideAxis.x, sideAxis.y, sideAxis.z);
        transform.setAxisY(scratchDelta.x, scratchDelta.y, scratchDelta.z);
    }

    public static boolean isNear(int x, int y, int z, int x2, int y2, int z2) {
        return Math.abs(x - x2) < 20 && Math.abs(y - y2) < 20 && Math.abs(z - z2) < 20;
    }
}
