/*
 * A chasing enemy whose shared mesh, stats and difficulty tables are statics filled by loadConfig,
 * which must run before any instance is built. Each tick, think picks the first target from the
 * scene's actors and steers toward an aim point. It then sets attackState to 1 to chase and hop, 2
 * to deal damage, or -1 with no target. render reads that state to set the animation speed, and
 * release clears the statics that every instance shares.
 */
package SyroRel;

import java.util.Vector;

public final class GhostEnemy extends Enemy
{
    private static int life;
    private static int damage;
    private static short[][] meshData;
    private static ModelCodec meshBuffer;
    private static int height;
    /**
     * -1 means idle or no target, 1 chasing and 2 attacking; render branches on it too.
     */
    private int attackState;
    private ModelMorph morph;
    private Player target;
    private Vec3 aimVector;
    public static int[] speedByLevel;
    public static int[] damageByLevel;
    public static int[] cooldownByLevel;

    public GhostEnemy(final Vec3 vec3) {
        super();
        this.attackState = -1;
        // Building a ghost before loadConfig, or after release has nulled these statics, throws a
        // NullPointerException here.
        this.morph = new ModelMorph(GhostEnemy.meshData, GhostEnemy.meshBuffer.unpack());
        this.target = null;
        this.aimVector = new Vec3();
        this.moveTo(vec3);
    }

    public final void moveTo(final Vec3 vec3) {
        super.moveTo(vec3);
        // Each reposition, including the constructor's, restores LIFE health and sets the mesh
        // height as size.
        this.setHealth(GhostEnemy.life);
        this.setSize(GhostEnemy.height);
    }

    protected final void think(final GameWorld gameWorld) {
        final Scene scene = gameWorld.getScene();
        final Vector actors = scene.getActors();
        if (this.target != null && this.target.isDead()) {
            this.target = null;
        }
        if (this.target == null) {
            this.target = findFirstTarget(actors);
        }
        if (this.target != null) {
            boolean visible = true;
            // When the target is out of sight, the ghost heads for the centroid of the face
            // findPart returns; on null it keeps the previous aim point.
            if (!canSee(scene, this.target)) {
                visible = false;
                final Face part = findPart(scene, getCacheKey(), this.target.getCacheKey());
                if (part != null) {
                    computeCentroid(part, this.aimVector);
                }
            }
            // Steering runs before the close-range update below, so a visible target's position is
            // followed one tick late.
            steerTo(this.aimVector.x, this.aimVector.z);
            final long distance = getBody().distanceSq(this.target.getBody());
            // Both thresholds scale square() of the summed body radii: within 45 times it the aim
            // locks onto the target, and within 1.2 times the ghost attacks. A close but unseen
            // target still only counts as a chase.
            if (visible && distance <= square(getBody().getRadius() + this.target.getBody().getRadius()) * 45.0f) {
                final Transform transform = this.target.getBody().getTransform();
                this.aimVector.set(transform.tx, transform.ty, transform.tz);
            }
            if (visible && distance <= square(getBody().getRadius() + this.target.getBody().getRadius()) * 1.2f) {
                this.attackState = 2;
            }
            else {
                if (getBody().isOnGround()) {
                    getBody().jump(140, 1.2f);
                }
                this.attackState = 1;
            }
        }
        else {
            this.attackState = -1;
        }
        if (this.attackState == 1) {
            // Settings.difficulty indexes a three-entry table, so it must be 0 to 2.
            this.getBody().move(GhostEnemy.speedByLevel[Settings.difficulty]);
        }
        if (this.attackState == 2) {
            // Damage lands on every fourth tick, using the DAMAGE config value rather than
            // damageByLevel.
            if (getFrames() % 4 == 0) {
                this.target.takeDamage(this, GhostEnemy.damage);
            }
        }
    }

    public final void render(final Renderer renderer, final int left, final int top, final int right, final int bottom) {
        final Transform project = renderer.transform(getBody().getTransform());
        // Attacking animates five times faster than chasing; with state -1 the model keeps its
        // last pose.
        if (this.attackState == 1) {
            this.morph.applyFrame(140 * getFrames());
        }
        if (this.attackState == 2) {
            this.morph.applyFrame(140 * getFrames() * 5);
        }
        renderer.project(this.morph.getModel(), project);
        renderer.addModel(this.morph.getModel(), left, top, right, bottom);
        this.offsetPieces(this.morph.getModel(), 1000);
        this.playImpact(renderer, 1500);
    }

    protected final void idleAction(final GameWorld gameWorld) {
        super.idleAction(gameWorld);
        this.attackState = -1;
    }

    public final void release() {
        // These statics are shared by every ghost, so after one release loadConfig must run again
        // before another ghost is built or thinks.
        GhostEnemy.speedByLevel = null;
        GhostEnemy.damageByLevel = null;
        GhostEnemy.meshBuffer = null;
        GhostEnemy.meshData = null;
        super.release();
        this.target = null;
        this.morph.getModel().dispose();
        this.morph.release();
        this.morph = null;
    }

    static void loadConfig() {
        final GameConfig config = GameConfig.loadFromText("/Configs/ghost.txt");
        GhostEnemy.life = config.getInt("LIFE");
        GhostEnemy.damage = config.getInt("DAMAGE");
        GhostEnemy.speedByLevel = new int[] { 140, 180, 220 };
        GhostEnemy.damageByLevel = new int[] { 8, 12, 16 };
        GhostEnemy.cooldownByLevel = new int[] { 10, 10, 10 };
        final Texture texture = Texture.loadScaled("/role/Ghost.png");
        texture.setFiltered(true);
        final Model[] models = MeshInstance.loadMeshes("/role/Ghost.3d", 4.5f, 4.5f, 4.5f);
        models[0].setTextures(new Texture[] { texture });
        // Size is the first model's vertical extent after it is scaled by 4.5 on each axis.
        GhostEnemy.height = models[0].maxY() - models[0].minY();
        GhostEnemy.meshBuffer = new ModelCodec(models[0]);
        GhostEnemy.meshData = ModelMorph.buildFrameData(models);
    }
}
