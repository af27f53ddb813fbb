package SyroRel;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A single weapon: its fire cycle and sway, the 2D overlay it draws,
 * and the hit scan that resolves a fired shot against the scene's actors.
 */
public final class Weapon {
    /**
     * A cooldown at or above this counts as cycling. Below it is idle (-1), or the recovery count
     * climbing up from -wrapLimit.
     */
    private static final short ACTIVE_THRESHOLD = 0;

    private final short damage;
    private final short wrapLimit;
    private final short cycleLength;

    /** Fire-cycle tick; -1 = idle (ready), otherwise counts up through the cycle. */
    public short cooldown = -1;
    /** Spread settings; spreadZ and spreadW cap the sway in {@link #update}. */
    private short spreadX = 1;
    private short spreadY = 1;
    private short spreadZ = 0;
    private short spreadW = 0;
    private short swayX = 0;
    private short swayY = 0;
    private short swaySpeedX = 2;
    private short swaySpeedY = 5;
    private boolean autoFire = false;
    /** Set by {@link #trigger}; the next update kicks the sway and clears this. */
    private boolean fireRequested = false;

    private Cooldown ammo;

    public static LevelMarker[] keyMarkers;
    public static ShopEffectA shopMarker;
    public static ShopEffectB objectMarker;
    public static Image readyImage;
    public static Image emptyImage;
    public static long hitDistance;
    public static int meleeMode;
    public static int flashPhase;
    public static Image[] bloodFrames;
    public static int offsetX0,
            offsetY0,
            offsetX1,
            offsetY1,
            offsetX2,
            offsetY2,
            offsetX3,
            offsetY3,
            offsetX4,
            offsetY4,
            offsetX5,
            offsetY5,
            offsetX6,
            offsetY6;
    public static int extraCounter;
    /** Ray-cast state shared by the shot trace and hit scan. */
    public static HitRecord ray;
    public static int jitterX;
    public static int jitterY;
    public static Image fxImage;

    static {
        // fxImage stays null if the resource can't be loaded.
        try {
            fxImage = Image.createImage("/image2d/fx_1.png");
        } catch (IOException e) {
            fxImage = null;
        }
    }

    public static FxEffect sceneRenderer;
    public static EffectWithFrames exitMarker;
    public static Vertex3 weaponPoint;

    private static final SplinterEffect splinterEffect = new SplinterEffect();

    static {
        shopMarker = new ShopEffectA();
    }

    public Weapon(String modelPath, String texPath, float swayXStart, float swayYStart,
                  int damage, int wrap, int cycle, boolean auto,
                  int clipSize, int reloadTicks, int iconSlot) {
        this.damage = (short) damage;
        this.wrapLimit = (short) wrap;
        this.cycleLength = (short) cycle;
        this.autoFire = auto;
        this.ammo = new Cooldown(clipSize, reloadTicks);

        if (GameConfig.currentWeapon == 1 || GameConfig.currentWeapon == 2
                || GameConfig.currentWeapon == 3 || GameConfig.currentWeapon == 4
                || GameConfig.currentWeapon == 5) {
            meleeMode = 0;
            hitDistance = Integer.MAX_VALUE;
        }
        if (GameConfig.currentWeapon == 0) {
            meleeMode = 1;
            hitDistance = 7483647;
        }
    }

    public final void clearState() {
    }

    public final void setSpread(int x, int y) {
        spreadX = 5;
        spreadY = 5;
        spreadZ = 5;
        spreadW = 5;
    }

    private Image[] loadImages(String path0, String path1, int w, int h) throws IOException {
        return new Image[]{
                Image.createImage(path0), Image.createImage(path1)
        };
    }

    private boolean isArmed() {
        return cooldown >= ACTIVE_THRESHOLD;
    }

    /**
     * Draws the ready or firing overlay, the optional overlay pass, and
     * the flash sprites while {@link #flashPhase} is running.
     */
    public final void render(Graphics g, int x, int y, int w, int h) {
        // While idle (cooldown -1) readyImage is drawn; emptyImage is drawn while the cycle runs.
        boolean idle = (cooldown == -1);

        if (idle == true) {
            Settings.graphics.drawImage(readyImage, Settings.screenWidth >> 1, Settings.screenHeight >> 1,
                    Graphics.HCENTER | Graphics.VCENTER);
        }
        if (idle == false) {
            Settings.graphics.drawImage(emptyImage, Settings.screenWidth >> 1, Settings.screenHeight >> 1,
                    Graphics.HCENTER | Graphics.VCENTER);
        }

        if (GameLevel.snowMode == 1) {
            Settings.drawOverlay(Settings.graphics);
        }
        if (flashPhase == 1) {
            // Offsets are rolled only on the first flash frame, so the sprites stay put for the
            // whole flash. x falls in 0 to 219 and y in 0 to 299.
            offsetX0 = SilentEvil.random.nextInt(220);
            offsetY0 = SilentEvil.random.nextInt(300);
            offsetX1 = SilentEvil.random.nextInt(220);
            offsetY1 = SilentEvil.random.nextInt(300);
            offsetX2 = SilentEvil.random.nextInt(220);
            offsetY2 = SilentEvil.random.nextInt(300);
            offsetX3 = SilentEvil.random.nextInt(220);
            offsetY3 = SilentEvil.random.nextInt(300);
            offsetX4 = SilentEvil.random.nextInt(220);
            offsetY4 = SilentEvil.random.nextInt(300);
            offsetX5 = SilentEvil.random.nextInt(220);
            offsetY5 = SilentEvil.random.nextInt(300);
            offsetX6 = SilentEvil.random.nextInt(220);
            offsetY6 = SilentEvil.random.nextInt(300);
        }
        // The phase advances before the checks. The render at phase 1 draws frames 0, 3 and 6
        // only, and later renders add the other four. Phases 1 to 6 give six renders; the phase
        // then rests at 7 until a hit sets it to 1 again. frames must hold at least seven images.
        if (flashPhase < 7 && flashPhase > 0) {
            flashPhase += 1;
            g.drawImage(bloodFrames[0], offsetX0, offsetY0, 0);
            g.drawImage(bloodFrames[3], offsetX3, offsetY3, 0);
            g.drawImage(bloodFrames[6], offsetX6, offsetY6, 0);

            if (flashPhase > 2) {
                g.drawImage(bloodFrames[2], offsetX2, offsetY2, 0);
                g.drawImage(bloodFrames[5], offsetX5, offsetY5, 0);
            }

            if (flashPhase > 2) {
                g.drawImage(bloodFrames[1], offsetX1, offsetY1, 0);
                g.drawImage(bloodFrames[4], offsetX4, offsetY4, 0);
            }
        }
    }

    /**
     * Draws the shared particle effects into the given panel.
     */
    public static void renderOverlays(Renderer panel) {
        // The object marker is drawn only in objectMode 1, matching where update places it.
        if (Level.objectMode == 1) {
            objectMarker.render(panel, 1500);
        }
        shopMarker.render(panel, 1500);
        exitMarker.render(panel, 1500);
        if (splinterEffect.isActive()) {
            splinterEffect.render(panel, 1500);
        }
        // The key-point markers GameWorld builds, one per Level.pointFrames entry.
        for (int i = 0; i < keyMarkers.length; i++) {
            keyMarkers[i].render(panel);
        }
    }

    /** Queues a fire request; the sway kick is applied in the next {@link #update} call. */
    public final void trigger() {
        fireRequested = true;
    }

    public final int getAmmo() {
        return ammo.currentLoad();
    }

    public final int getReserve() {
        return ammo.getPending();
    }

    public final void refill(int qty) {
        ammo.setPending(qty);
        ammo.consume();
    }

    public final boolean isReloading() {
        return ammo.isActive();
    }

    public final int getReloadPercent() {
        return ammo.progressPercent();
    }

    /**
     * Advances the fire cycle and sway, traces the shot ray, and on a
     * fire frame resolves the nearest actor along it.
     *
     * Returns the actor that the shot struck, or null on a miss.
     */
    public final Actor update(Scene scene, Actor actor) {
        // Recomputed every update from the current selection, so a selection change after
        // construction takes effect here. A selection outside 0 to 5 keeps the previous values.
        // hitDistance seeds the nearest-hit search below, so it caps the squared distance of an
        // accepted actor hit.
        if (GameConfig.currentWeapon == 1 || GameConfig.currentWeapon == 2
                || GameConfig.currentWeapon == 3 || GameConfig.currentWeapon == 5
                || GameConfig.currentWeapon == 4) {
            meleeMode = 0;
            hitDistance = Integer.MAX_VALUE;
        }
        if (GameConfig.currentWeapon == 0) {
            meleeMode = 1;
            hitDistance = 7483647;
        }
        // These placements read the trace point before this update traces again, so the effects
        // sit at the point left by the previous trace.
        if (Level.objectMode == 1) {
            Vec3 puffPos = ray.getPoint();
            objectMarker.place(puffPos.x, puffPos.y, puffPos.z);
        }
        Vec3 hitPoint = ray.getPoint();
        shopMarker.place(hitPoint.x, hitPoint.y, hitPoint.z);
        exitMarker.place(hitPoint.x, hitPoint.y, hitPoint.z);
        // Advance the ammo timer and restart it once the load is empty.
        ammo.tick();
        if (ammo.currentLoad() == 0) ammo.start();

        // Weapons that sit on a cooldown (ticks from -1 up to cycleLength).
        boolean fired = (cooldown == 0);
        // "fired" is read before the cycle advances, so the fire frame is the first update after
        // fire() sets cooldown to 0. Past cycleLength the counter jumps to -wrapLimit, then climbs
        // by one per update back to -1. Example: cycleLength 3 and wrapLimit 4 give 1, 2, 3, then
        // -3 (the wrap and the step below land in the same update), -2, -1.
        if (isArmed()) {
            cooldown += 1;
            // A wrapLimit of 0 puts cooldown back at 0, making the next update another fire frame.
            // A wrapLimit of 1 returns straight to idle.
            if (cooldown > cycleLength) cooldown = (short) -wrapLimit;
        }

        if (cooldown < -1) cooldown += 1;

        // Widen the sway while the weapon is cycling.
        if (isArmed()) {
            // While cycling, the sway grows by twice each speed's magnitude per update, e.g. +10
            // on Y with swaySpeedY 5, before the limits below clamp it.
            swayX += Math.abs(swaySpeedX) * 2;
            swayY += Math.abs(swaySpeedY) * 2;
        }

        if (fireRequested) {
            swayX += swaySpeedX;
            swayY += swaySpeedY;
            fireRequested = false;
        } else {
            // Each update without a request sheds an eighth. Integer division stops the decay once
            // a value is under 8, e.g. 7 / 8 is 0.
            swayX += -swayX / 8;
            swayY += -swayY / 8;
        }

        // Bounce the sway off its limits.
        if (swayY <= 0) {
            swayY = 0;
            swaySpeedY = (short) -swaySpeedY;
        }
        if (swayY > spreadW) {
            swayY = spreadW;
            swaySpeedY = (short) -swaySpeedY;
        }

        if (swayX <= 0) {
            swayX = 0;
            swaySpeedX = (short) -swaySpeedX;
        }
        if (swayX >= spreadZ) {
            swayX = spreadZ;
            swaySpeedX = (short) -swaySpeedX;
        }

        // Build the shot ray: start at the actor's position, aim along twice the negated view vector.
        Transform pos = actor.getBody().getTransform();
        ray.reset();
        Vec3 start = ray.getOrigin();
        Vec3 end = ray.getDirection();
        start.set(pos.tx + jitterX, pos.ty + jitterY + actor.getBody().getHeight(), pos.tz);
        end.set((-pos.m02 << 1) + jitterX, (-pos.m12 << 1) + jitterY, (-pos.m22 << 1));
        // Let the scene trace the ray.
        ray.reset();
        scene.traceRay(actor.getCacheKey(), ray);
        ray.getPoint();

        if (!fired) {
            // No shot this frame: re-roll the aim jitter while the weapon cycles.
            if (isArmed()) {
                // Jitter shifts the ray and every actor centre alike. Roll 0 recentres. Roll 1
                // picks fresh offsets in 0 to 599. Roll 2 subtracts 0 to 599 from the current
                // offsets, so repeated rolls can drift further negative. projectionMode 1 always
                // forces zero.
                int rb = SilentEvil.random.nextInt(3);
                if (rb == 0) {
                    jitterX = 0;
                    jitterY = 0;
                }
                if (rb == 1) {
                    jitterX = SilentEvil.random.nextInt(600);
                    jitterY = SilentEvil.random.nextInt(600);
                }
                if (rb == 2) {
                    jitterX = jitterX - SilentEvil.random.nextInt(600);
                    jitterY = jitterY - SilentEvil.random.nextInt(600);
                }
                if (GameLevel.projectionMode == 1) {
                    jitterX = 0;
                    jitterY = 0;
                }
            }
            return null;
        }

        // Cast the ray again for the hit scan.
        pos = actor.getBody().getTransform();
        // Jitter is only re-rolled on non-fire frames, so this second trace uses the same origin
        // and target as the first.
        ray.reset();
        Vec3 origin = ray.getOrigin();
        Vec3 target = ray.getDirection();
        origin.set(pos.tx + jitterX, pos.ty + jitterY + actor.getBody().getHeight(), pos.tz);
        target.set((-pos.m02 << 1) + jitterX, (-pos.m12 << 1) + jitterY, (-pos.m22 << 1));
        ray.reset();
        scene.traceRay(actor.getCacheKey(), ray);
        if (ray.isHit()) {
            target.normalize(ray.getDistance());
        }

        // Walk the actor list looking for the nearest actor hitbox along the
        // ray.  Hits beyond the gun's hitDistance budget are rejected.
        Actor best = null;
        long bestDistSq = hitDistance;
        Vector actors = scene.getActors();
        Vec3 actorPos = new Vec3();

        for (int i = 0; i < actors.size(); i++) {
            Actor candidate = (Actor) actors.elementAt(i);
            // The shooter and dead actors are never candidates.
            if (candidate == actor || candidate.isDead()) continue;

            Body targetBody = candidate.getBody();
            Transform targetPos = targetBody.getTransform();

            // Mark this actor's centre for the segment-distance test.
            actorPos.set(targetPos.tx + jitterX,
                    targetPos.ty + jitterY + targetBody.getHeight(),
                    targetPos.tz);
            int radius = targetBody.getRadius();

            // Squared point-to-segment distance.
            // Squared distances are compared so no square root is needed; radius * radius is int
            // math.
            int thr2 = radius * radius;
            int dSq = GeomUtil.pointSegmentDistSqAlt(actorPos, origin, target);

            // An actor outside its radius keeps hitDistance here, which can never beat bestDistSq
            // under the strict compare, so it is never chosen.
            long candidateDist = hitDistance;
            if (dSq < thr2) {
                int dx = actorPos.x - origin.x;
                int dy = actorPos.y - origin.y;
                int dz = actorPos.z - origin.z;
                // This is the squared distance from the ray origin to the actor centre. It is held
                // in a long because one int component squared can exceed the int range. Example:
                // offsets 3, 4, 0 give 25.
                candidateDist = (long) dx * dx + (long) dy * dy + (long) dz * dz;
            }

            // Strict less-than keeps the earlier actor on a tie and rejects anything at or beyond
            // hitDistance.
            if (candidateDist < bestDistSq) {
                best = candidate;
                bestDistSq = candidateDist;
            }
        }

        boolean hitActor = (best != null);

        // Let the struck actor take the hit.
        boolean didHit = false;
        if (hitActor) {
            // Only takeDamage's result counts as a hit. When it returns false the method returns
            // null, and no splinter is spawned because an actor was still found.
            didHit = best.takeDamage(actor, damage);
        }

        // If we missed an actor but the ray still hit something, draw a
        // splinter effect at the impact point.
        boolean bulletWallHit = (!hitActor && ray.isHit());
        if (bulletWallHit) {
            Vec3 wallHitPoint = ray.getPoint();
            splinterEffect.spawn(wallHitPoint.x, wallHitPoint.y, wallHitPoint.z);
        }
        // On a hit with selection 0, arm the flash so subsequent
        // renders draw the sprite animation.
        if (didHit) {
            if (GameConfig.currentWeapon == 0) flashPhase = 1;
            return best;
        }
        return null;
    }

    /** Starts a shot when idle with ammo loaded: plays the selection's sound and draws one or, for auto-fire, two from the ammo. */
    public final void fire() {
        // A shot starts only outside the tutorial, from idle (-1), and with a load above zero. Its
        // fire frame is resolved in update.
        if (!GameLevel.isTutorial
                && (cooldown == -1)
                && ammo.currentLoad() > 0) {
            // Selections 1 and 2 share sound 1.
            if (GameConfig.currentWeapon == 0) SilentEvil.soundManager.playSfxDefault(0);
            if (GameConfig.currentWeapon == 1) SilentEvil.soundManager.playSfxDefault(1);
            if (GameConfig.currentWeapon == 2) SilentEvil.soundManager.playSfxDefault(1);
            if (GameConfig.currentWeapon == 3) SilentEvil.soundManager.playSfxDefault(2);
            if (GameConfig.currentWeapon == 4) SilentEvil.soundManager.playSfxDefault(3);
            if (GameConfig.currentWeapon == 5) SilentEvil.soundManager.playSfxDefault(4);
            cooldown = 0;
            if (!autoFire) {
                ammo.reduce(1);
            } else {
                ammo.reduce(2);
            }
        }
    }

    public final boolean isAutoFire() {
        return autoFire;
    }

    public final void restock(int qty) {
        ammo.addPending(qty);
    }
    public void setReserve(int reserve) { ammo.setPending(reserve); }
    public int getLoaded() { return ammo.getAmount(); }
    public void setLoaded(int v) { ammo.setAmount(v); }
}
