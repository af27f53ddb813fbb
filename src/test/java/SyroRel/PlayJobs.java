/*
 * Static jobs start the game with newGame or level, then change positions, velocities and the
 * actor list while holding LOCK, and assert on what the game loop does in the ticks that follow.
 * Small accessors read the player, its transform, the world and the scene through
 * Settings.currentLevel each time they are called. Keys go in through Play's send, key and hold.
 * The enemy and kill helpers bring an enemy into the scene and then fight it. The body, ray,
 * weapon and spawn jobs also call the engine's methods directly to check their numbers.
 */
package SyroRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

/** Play mechanics (moving, shooting, enemies, pickups, death) and the rules under them, run inside the MIDlet. */
public class PlayJobs extends Play {
    /**
     * This is the y of the player's transform while it stands on the floor in the levels used
     * here. grounded, place and ray all measure from it.
     */
    static final int FLOOR = -100;
    /**
     * Every edit to a pose, a velocity or the actor list below is made while holding this monitor,
     * the game screen object, so that each group of changes happens as one step.
     */
    static final Object LOCK = SilentEvil.gameScreen;

    /**
     * These accessors go through Settings.currentLevel at every call, so after a restart or a
     * level change they return the new level's objects.
     */
    static Player player() {
        return Settings.currentLevel.player;
    }

    /**
     * Jobs keep this reference and read its fields again after later ticks, so they depend on it
     * following the player's moves.
     */
    static Transform pos() {
        return player().getBody().getTransform();
    }

    static GameWorld world() {
        return Settings.currentLevel.world;
    }

    static Scene scene() {
        return world().getScene();
    }

    /** Opens level n from the level select screen, as a player who has finished the ones before it. */
    static void level(int n) {
        waitState(0);
        // Level index n - 1 is marked available before level select (menu item 1) opens. For n = 3
        // this adds index 2, and the loop then presses DOWN twice from the first entry.
        SilentEvil.instance.addAvailableLevel(n - 1);
        menu(1);
        for (int i = 1; i < n; i++) {
            key(DOWN);
        }
        key(FIRE);
        waitState(1);
        // After the loaded level is checked, the job waits for the landing so that every job
        // starts from the floor.
        assertEquals(n, Settings.currentLevel.levelIndex);
        grounded();
    }

    /** Waits until the player stands on the floor. */
    static void grounded() {
        // The player gets at most 100 ticks, about 5 seconds, to reach height FLOOR with the body
        // on the ground. The assertion afterwards checks only the height.
        for (int i = 0; i < 100 && !(pos().ty == FLOOR && player().getBody().isOnGround()); i++) {
            wait(1);
        }
        assertEquals(FLOOR, pos().ty);
    }

    /** Puts the player on the floor at (x, z), looking along (dx, dz). */
    static void place(int x, int z, int dx, int dz) {
        synchronized (LOCK) {
            Vec3 f = new Vec3(dx, 0, dz);
            // The look direction is scaled to length 16384. For example, (0, -1) becomes (0, 0,
            // -16384).
            f.normalize(16384);
            Transform t = pos();
            t.reset();
            // The Z axis points against the look direction, so forward is (-m02, -m22), as
            // moveTurnStrafeLookJump reads it. For a look along (0, -1), Z becomes (0, 0, 16384)
            // and X becomes (16384, 0, 0).
            t.setAxisZ(-f.x, 0, -f.z);
            t.setAxisX(-f.z, 0, f.x);
            t.setTranslation(x, FLOOR, z);
            // Velocity is cleared so that motion from before the placement does not carry the
            // player on afterwards.
            player().getBody().getVelocity().set(0, 0, 0);
            scene().updateActor(player());
        }
    }

    static long distSq(Actor a) {
        Transform t = pos(), e = a.getBody().getTransform();
        // Only the horizontal distance counts, and it is widened to long: a gap of 50000 squared
        // is 2.5e9, which is above int's maximum.
        return (long) (t.tx - e.tx) * (t.tx - e.tx) + (long) (t.tz - e.tz) * (t.tz - e.tz);
    }

    /** The pool of enemies the world spawns from (observed). */
    static Enemy[] pool() throws Exception {
        // The world's field named enemies is read by reflection to get the whole pool, whether its
        // members have spawned or not.
        Field f = GameWorld.class.getDeclaredField("enemies");
        f.setAccessible(true);
        return (Enemy[]) f.get(world());
    }

    static int living() {
        synchronized (LOCK) {
            Vector a = scene().getActors();
            int n = 0;
            for (int i = 0; i < a.size(); i++) {
                // Only actors currently in the scene's list are counted, and only those that are
                // Enemy and not dead.
                if (a.elementAt(i) instanceof Enemy && !((Actor) a.elementAt(i)).isDead()) {
                    n++;
                }
            }
            return n;
        }
    }

    /**
     * The living enemy of that kind once spawned. When the world is full (ENEMY_COUNT) without it,
     * the pool's one comes in as it would once a place frees.
     */
    static Enemy enemy(Class kind) throws Exception {
        // There are at most 200 tries, one tick apart. LOCK is released during each wait so the
        // loop can spawn enemies meanwhile.
        for (int i = 0; i < 200; i++) {
            synchronized (LOCK) {
                Vector a = scene().getActors();
                for (int k = 0; k < a.size(); k++) {
                    if (kind.isInstance(a.elementAt(k)) && !((Actor) a.elementAt(k)).isDead()) {
                        return (Enemy) a.elementAt(k);
                    }
                }
                // Only when the living enemies already fill the spawn limit is the first pool
                // enemy of this kind added to the scene directly. living() takes LOCK again, which
                // Java allows because this thread already holds it.
                if (living() >= world().getSpawnLimit()) {
                    Enemy[] p = pool();
                    for (int k = 0; k < p.length; k++) {
                        if (kind.isInstance(p[k])) {
                            scene().addActor(p[k]);
                            return p[k];
                        }
                    }
                }
            }
            wait(1);
        }
        throw new AssertionError(kind + " never spawned");
    }

    /**
     * Swings or shoots at the enemy until it dies. Before each blow the enemy stands on the floor
     * in front of the player, their radii apart (inside its attack band), so that pushes, jumps and
     * the other enemies leave it in reach.
     */
    static void kill(Enemy e) {
        // There are at most 20 blows. Each try keeps the player's position but faces it along -z
        // with no velocity.
        for (int i = 0; i < 20 && !e.isDead(); i++) {
            synchronized (LOCK) {
                Transform t = pos();
                place(t.tx, t.tz, 0, -1);
                // The enemy is set straight ahead with its centre exactly the two widths away. For
                // example, an enemy of width 500 and a player of width 680 stand 1180 apart.
                e.getBody().getTransform().setTranslation(t.tx, FLOOR, t.tz - e.getWidth() - player().getWidth());
                e.getBody().getVelocity().set(0, 0, 0);
            }
            // The key is pressed after LOCK is released. key takes 4 ticks and the wait adds 6, so
            // each blow takes about 10 ticks, or 0.5 seconds.
            key(FIRE);
            wait(6);
        }
        assertTrue("killed", e.isDead());
    }

    /** Walk, turn, strafe, look and jump over the floor of level 1; its wall stops the player. */
    public static void moveTurnStrafeLookJump() {
        newGame();
        grounded();
        Transform t = pos();
        assertEquals(0, t.tx);
        assertEquals(3000, t.tz);
        // Holding UP for six ticks must carry the player from z 3000 to below z 2500, which shows
        // that forward is -z.
        hold(UP, 6);
        assertTrue("forward is -z", t.tz < 2500);
        assertEquals(0, t.tx);
        assertEquals(FLOOR, t.ty);
        int z = t.tz;
        hold(DOWN, 4);
        assertTrue("back is +z", t.tz > z + 300);
        assertEquals(FLOOR, t.ty);

        // the player's left of its forward (fx, fz) is (fz, -fx)
        int fx = -t.m02, fz = -t.m22;
        hold(LEFT, 4);
        // This value is the new forward dotted with the old left (fz, -fx). A positive value means
        // the view turned towards the left.
        assertTrue("Left turns towards the left", (long) -t.m02 * fz - (long) -t.m22 * fx > 0);
        fx = -t.m02;
        fz = -t.m22;
        hold(RIGHT, 8);
        assertTrue("Right turns towards the right", (long) -t.m02 * fz - (long) -t.m22 * fx < 0);

        fx = -t.m02;
        fz = -t.m22;
        int x = t.tx;
        z = t.tz;
        hold('7', 4);
        // The displacement is dotted with the left (fz, -fx), whose length is about 16384. So a
        // value above 300 * 16384 means the player moved more than 300 units sideways to the left.
        assertTrue("7 steps left", (long) (t.tx - x) * fz - (long) (t.tz - z) * fx > 300L * 16384);
        x = t.tx;
        z = t.tz;
        hold('9', 4);
        assertTrue("9 steps right", (long) (t.tx - x) * fz - (long) (t.tz - z) * fx < -300L * 16384);
        assertEquals(FLOOR, t.ty);

        // m12 is the y part of the Z axis set in place. The '*' key must raise it and '#' must
        // lower it again.
        int m12 = t.m12;
        hold('*', 4);
        assertTrue("* tilts the view", t.m12 > m12);
        m12 = t.m12;
        hold('#', 8);
        assertTrue("# tilts it back", t.m12 < m12);

        int top = FLOOR;
        hold('0', 2);
        // The highest ty is tracked for at most 40 ticks. The loop continues while no rise has
        // shown yet or the player is still above the floor, and stops once the player is back at
        // FLOOR after a rise.
        for (int i = 0; i < 40 && (top == FLOOR || t.ty > FLOOR); i++) {
            top = Math.max(top, t.ty);
            wait(1);
        }
        assertTrue("jumps up", top > FLOOR + 300);
        assertEquals("and lands", FLOOR, t.ty);

        place(0, 3000, 0, -1);
        // Walking backwards (+z) from z 3000 for 20 ticks, a body of radius 680 must stop at or
        // before 4320, the wall's z of 5000 less the radius.
        hold(DOWN, 20);
        assertTrue("the wall at z 5000 stops the body one radius before it: " + t.tz, t.tz > 4000 && t.tz <= 5000 - 680);
        assertEquals(FLOOR, t.ty);
    }

    /** The pistol spends and reloads its clip, hits a monster in line but not behind the pillar; '3' cycles the owned weapons. */
    public static void fireReloadHitSwitch() throws Exception {
        level(2);
        // Standing on the pistol's spot picks the pistol up. The loop waits at most 20 ticks for
        // weapon 1 to be selected, and the M16 at (0, -10000) is picked up the same way as weapon
        // 4.
        place(-3000, 2000, 0, -1);
        for (int i = 0; i < 20 && GameConfig.currentWeapon != 1; i++) {
            wait(1);
        }
        place(0, -10000, 0, -1);
        for (int i = 0; i < 20 && GameConfig.currentWeapon != 4; i++) {
            wait(1);
        }
        // With the axe (0), the pistol (1) and the M16 (4) owned, '3' pressed from the M16 gives
        // 0, 1, 4, 0, 1. The cycle ends on the pistol.
        int[] cycle = {0, 1, 4, 0, 1};
        for (int i = 0; i < cycle.length; i++) {
            key('3');
            assertEquals(cycle[i], GameConfig.currentWeapon);
        }
        Weapon pistol = player().getInventory().getCurrentSlot();
        // The reserve of 72 is the 84 the pickup gives, less one clip of 12.
        assertEquals(12, pistol.getAmmo());
        assertEquals(72, pistol.getReserve());

        Enemy m = enemy(Monster.class);
        // The player faces -z from (-3000, 3000) with the monster 4000 ahead, and the fire key
        // goes down, all in one step under LOCK.
        synchronized (LOCK) {
            place(-3000, 3000, 0, -1);
            m.moveTo(new Vec3(-3000, FLOOR, -1000));
            send("keyPressed", FIRE);
        }
        wait(2);
        send("keyReleased", FIRE);
        assertEquals(11, pistol.getAmmo());
        assertEquals("a shot in line hits", 12 - 2, m.getHealth());
        synchronized (LOCK) {
            place(-3000, 3000, 0, -1);
            m.moveTo(new Vec3(-3000, FLOOR, -1000));
            m.getBody().getVelocity().set(0, 0, 0);
            // A hit from the player at z 3000 on the monster at z -1000, which lies straight along
            // -z, must push the monster only along -z.
            m.takeDamage(player(), 2);
            Vec3 push = m.getBody().getVelocity();
            assertTrue("a hit pushes straight away from the shooter", push.x == 0 && push.y == 0 && push.z < 0);
        }

        wait(6);
        synchronized (LOCK) {
            // The same shot is fired from x 3000. The ammo drops to 10, while the health assertion
            // shows that the monster took no hit.
            place(3000, 3000, 0, -1);
            m.moveTo(new Vec3(3000, FLOOR, -3000));
            send("keyPressed", FIRE);
        }
        wait(2);
        send("keyReleased", FIRE);
        assertEquals(10, pistol.getAmmo());
        assertEquals("the pillar stops the shot", 12, m.getHealth());

        // Holding FIRE empties the clip within 100 ticks. The clip must then refill by itself
        // within 40 ticks: 12 rounds taken from the reserve of 72 leaves 60.
        send("keyPressed", FIRE);
        for (int i = 0; i < 100 && pistol.getAmmo() > 0; i++) {
            wait(1);
        }
        send("keyReleased", FIRE);
        assertEquals(0, pistol.getAmmo());
        for (int i = 0; i < 40 && pistol.getAmmo() == 0; i++) {
            wait(1);
        }
        assertEquals("reloaded", 12, pistol.getAmmo());
        assertEquals(60, pistol.getReserve());
    }

    /** Level 2: a monster and a ghost come up to the player, hurt it, and pay 10 when the axe kills them. */
    public static void monsterAndGhost() throws Exception {
        level(2);
        fight(enemy(Monster.class), -3000, 3000);
        fight(enemy(GhostEnemy.class), -3000, 3000);
    }

    /** Level 3: the same for a siren and a spiderman. */
    public static void sirenAndSpiderman() throws Exception {
        level(3);
        fight(enemy(Siren.class), -4000, 4000);
        fight(enemy(Spiderman.class), -4000, 4000);
    }

    static void fight(Enemy e, int x, int z) {
        String kind = e.getClass().getName();
        synchronized (LOCK) {
            // The enemy starts 3500 ahead of the player at (x, z) and must close the gap by
            // itself.
            place(x, z, 0, -1);
            e.moveTo(new Vec3(x, FLOOR, z - 3500));
        }
        int health = player().getHealth();
        // reach is 1.2 times the squared sum of the widths. For two widths of 680, that is 1360
        // squared times 1.2, or 2,219,520.
        long reach = (long) ((e.getWidth() + player().getWidth()) * (e.getWidth() + player().getWidth()) * 1.2f);
        // The enemy gets up to 150 ticks (7.5 seconds) to come within reach, and then up to 20
        // more ticks to land a hit.
        for (int i = 0; i < 150 && distSq(e) > reach; i++) {
            wait(1);
        }
        assertTrue(kind + " chases the player", distSq(e) <= reach);
        for (int i = 0; i < 20 && player().getHealth() == health; i++) {
            wait(1);
        }
        assertTrue(kind + " hurts the player", player().getHealth() < health);
        // Player.money is static, so the job compares the value just before and just after the
        // kill; the difference must be 10.
        int money = Player.money;
        kill(e);
        assertEquals(kind + " pays", money + 10, Player.money);
    }

    /** Walking onto the pistol and the M16 of level 2 unlocks, selects and fills each. */
    public static void pickupUnlocksSelectsFills() {
        level(2);
        // The pistol must still be locked before the walk, which shows that the unlock comes from
        // the pickup.
        assertEquals(0, ShopScreen.pistolUnlocked);
        walkOnto(-3000, 2000);
        assertEquals(1, ShopScreen.pistolUnlocked);
        assertEquals(1, GameConfig.currentWeapon);
        Weapon w = player().getInventory().getCurrentSlot();
        assertEquals(12, w.getAmmo());
        // The reserve is 84 less the 12 loaded into the clip; for the M16 below, it is 120 less
        // 30.
        assertEquals(84 - 12, w.getReserve());

        walkOnto(0, -10000);
        assertEquals(1, ShopScreen.m16Unlocked);
        assertEquals(4, GameConfig.currentWeapon);
        w = player().getInventory().getCurrentSlot();
        assertEquals(30, w.getAmmo());
        assertEquals(120 - 30, w.getReserve());
        // The pistol's slot is still filled after the M16 is picked up.
        assertNotNull(player().getInventory().getSlots()[1]);
    }

    static void walkOnto(int x, int z) {
        // Scene.guns is static, so its size is read before the walk. Success means the list
        // shrinks by one.
        int guns = Scene.guns.size();
        // The player starts 1800 behind the spot, on the +z side, and UP walks it forward onto the
        // spot for at most 30 ticks.
        place(x, z + 1800, 0, -1);
        send("keyPressed", UP);
        for (int i = 0; i < 30 && Scene.guns.size() == guns; i++) {
            wait(1);
        }
        send("keyReleased", UP);
        assertEquals("picked up", guns - 1, Scene.guns.size());
    }

    /**
     * Killed by a monster, the player starts level 2 (reached by finishing level 1) again at
     * START with full health, the enemies sent back; so too after picking up a weapon there, which
     * the player still holds.
     */
    public static void deathRestartsLevel() throws Exception {
        // LevelJobs' helpers take level 1 to its end. playing(2) returns the level 2 object that
        // each death must keep.
        GameLevel one = newGame();
        LevelJobs.findKeys();
        key(FIRE);
        LevelJobs.exit(one);
        GameLevel level = LevelJobs.playing(2);
        grounded();
        die(level);
        walkOnto(-3000, 2000);
        die(level);
        // After the second death the pistol is still selected, with the reserve it had after
        // pickup.
        assertEquals(1, GameConfig.currentWeapon);
        assertEquals(84 - 12, player().getInventory().getCurrentSlot().getReserve());
    }

    static void die(GameLevel level) throws Exception {
        Enemy m = enemy(Monster.class);
        synchronized (LOCK) {
            place(-3000, 3000, 0, -1);
            // The monster is placed 2000 behind the player at z 1000, while the player faces -z.
            // Health is set to 3 so that the monster's attacks end it soon.
            m.moveTo(new Vec3(-3000, FLOOR, 1000));
            player().setHealth(3);
        }
        for (int i = 0; i < 200 && !player().isDead(); i++) {
            wait(1);
        }
        assertTrue("dead", player().isDead());
        int z = pos().tz;
        // While the player is dead, holding UP must leave tz unchanged.
        hold(UP, 4);
        assertEquals("the dead do not walk", z, pos().tz);
        for (int i = 0; i < 100 && player().isDead(); i++) {
            wait(1);
        }
        synchronized (LOCK) {
            // The level must be the same GameLevel object, not a new one.
            assertSame(level, Settings.currentLevel);
            assertEquals(100, player().getHealth());
            // The player is back at START, (0, 4000).
            assertEquals(0, pos().tx);
            assertEquals(4000, pos().tz);
            Vector a = scene().getActors();
            for (int i = 0; i < a.size(); i++) {
                if (a.elementAt(i) instanceof Enemy) {
                    // Every enemy must be more than 3000 from the player. The comparison uses
                    // squares, 9,000,000.
                    assertTrue("enemies start again at spawn points", distSq((Actor) a.elementAt(i)) > 3000L * 3000);
                }
            }
        }
        grounded();
    }

    /** Body: falls to the highest floor below its centre, walls stop and slide it, overlapping bodies are pushed apart. */
    public static void bodyFloorsWallsPush() {
        newGame();
        synchronized (LOCK) {
            // Two quads share one array of eight vertices: a ground square 4000 wide at y -100,
            // and a platform 1000 wide at y 600 covering x and z from 0 to 1000.
            Vertex3[] v = new Vertex3[8];
            QuadFace ground = floor(v, 0, -2000, -2000, 2000, 2000, -100);
            QuadFace platform = floor(v, 4, 0, 0, 1000, 1000, 600);
            Scene two = MeshFactory.createScene(new Model[] {new Model(v, new Face2[] {ground, platform})});
            Body b = new Body(100, 100);
            // A body dropped from y 2000 over (500, 500) must stop on the platform at 600, with
            // its vertical speed cleared.
            assertEquals("on the platform", 600, fall(b, two, 500, 2000, 500, 0));
            assertTrue(b.isOnGround());
            assertEquals(0, b.getVelocity().y);
            // A body starting at 1000 with a vertical speed of -5000, many times the 400 gap in
            // one tick, must still land on the platform at 600.
            assertEquals("a fast fall does not pass it", 600, fall(b, two, 500, 1000, 500, -5000));
            // A body starting at -100 under the platform finds the ground. At (3000, 3000),
            // outside the ground's ±2000, it finds no floor.
            assertEquals("under it, the ground", -100, fall(b, two, 500, -100, 500, 0));
            assertEquals("beside it, the ground", -100, fall(b, two, -1000, 2000, -1000, 0));
            assertTrue("no floor: falls on", fall(b, two, 3000, 0, 3000, 0) < -1000);

            Scene s = scene();
            Body p = new Body(680, 1275);
            p.getTransform().setTranslation(0, FLOOR, 4000);
            // A move of +400 from z 4000 would put the body's edge at 4400 + 680 = 5080, past the
            // wall, so z stays at 4000.
            step(p, s, 0, 400);
            assertTrue(p.hasCollided());
            assertEquals("the wall at z 5000 stops it", 4000, p.getTransform().tz);
            // With x 300 and z 400, the z part is stopped while the x part goes through.
            step(p, s, 300, 400);
            assertEquals("and it slides along", 300, p.getTransform().tx);
            assertEquals(4000, p.getTransform().tz);
            step(p, s, 0, -400);
            assertFalse(p.hasCollided());
            assertEquals(3600, p.getTransform().tz);
            MeshInstance roomA = s.getMeshes()[0];
            // A y of 1175 is FLOOR plus 1275, the body's height. A sphere of radius 680 must miss
            // at x 0 and at x 2200, but touch the edge of the doorway at x 2500.
            assertFalse("the doorway is open", roomA.intersectsSphere(new Vec3(0, 1175, -5000), 680));
            assertTrue("the doorway's edge is near", roomA.intersectsSphere(new Vec3(2500, 1175, -5000), 680));
            assertFalse(roomA.intersectsSphere(new Vec3(2200, 1175, -5000), 680));

            Body a = new Body(680, 1275), c = new Body(680, 1275);
            c.getTransform().setTranslation(1000, 0, 0);
            // a is at the origin and c is 1000 along +x. The overlap is 1360 - 1000 = 360, split
            // as 180 each, pushing the two bodies apart.
            Body.collide(a, c);
            assertEquals(-180, a.getVelocity().x);
            assertEquals(180, c.getVelocity().x);
            c.getTransform().setTranslation(0, 0, 1500);
            // At 1500 apart, more than 1360, the bodies do not overlap, and a keeps the velocity
            // from the first push.
            Body.collide(a, c);
            assertEquals(-180, a.getVelocity().x);
            assertEquals(0, a.getVelocity().z);
        }
    }

    /** A floor quad as readMesh builds one drawn (x0,z0) (x0,z1) (x1,z1) (x1,z0) in the file. */
    static QuadFace floor(Vertex3[] v, int i, int x0, int z0, int x1, int z1, int y) {
        // The vertices are stored at index i to i + 3. The eight byte arguments are all set to 0.
        v[i] = new Vertex3(x1, y, z0);
        v[i + 1] = new Vertex3(x1, y, z1);
        v[i + 2] = new Vertex3(x0, y, z1);
        v[i + 3] = new Vertex3(x0, y, z0);
        byte o = 0;
        return new QuadFace(v[i], v[i + 1], v[i + 2], v[i + 3], o, o, o, o, o, o, o, o);
    }

    /** Lets the body fall under gravity, as the world does each tick, until it lands or 60 ticks pass. */
    static int fall(Body b, Scene s, int x, int y, int z, int vy) {
        b.getTransform().setTranslation(x, y, z);
        b.getVelocity().set(0, vy, 0);
        b.reset();
        for (int i = 0; i < 60 && !b.isOnGround(); i++) {
            // Each tick adds -20 to the vertical speed before the update.
            b.getVelocity().y -= 20;
            b.reset();
            b.update(0, s);
        }
        return b.getTransform().ty;
    }

    static void step(Body b, Scene s, int vx, int vz) {
        b.getVelocity().set(vx, 0, vz);
        b.reset();
        b.update(0, s);
    }

    /** Scene: the sector under a point, the nearest face along a ray through the region and its neighbours only. */
    public static void sectorsAndRays() {
        level(2);
        synchronized (LOCK) {
            Scene s = scene();
            // findSector's first argument is the hint sector. The third call finds sector 2 even
            // though the hint, sector 0, is not next to it. The last call returns -1 for a point
            // in no sector.
            assertEquals(0, s.findSector(-1, 0, 4000));
            assertEquals(1, s.findSector(0, 0, -10000));
            assertEquals("not a neighbour of the hint", 2, s.findSector(0, 5000, -20000));
            assertEquals(0, s.findSector(2, 0, 4000));
            assertEquals(-1, s.findSector(1, 0, 30000));

            // The ray from (5000, 500) heading -x stops 1000 away at x 4000, on the pillar, before
            // it reaches the far wall. A delta of 2 allows for rounding.
            HitRecord h = ray(s, 0, 5000, 0, 500, -32768, 0, 0);
            assertTrue(h.isHit());
            assertEquals("the pillar before the far wall", 1000, h.getDistance(), 2);
            assertEquals(4000, h.getPoint().x, 2);
            assertEquals(2000, ray(s, 0, 500, 0, 4000, 0, 0, 32768).getDistance(), 2);
            // Traced from region 0, a ray along -z does not reach room C. Traced from region 1, it
            // hits room C at 12000.
            assertFalse("room C is no neighbour of room A", ray(s, 0, 500, 0, 0, 0, 0, -32768).isHit());
            assertEquals("from the corridor it is", 12000, ray(s, 1, 500, 0, -8000, 0, 0, -32768).getDistance(), 2);
            // Rays point down from 1275 above the floor. One of length 1275 ends on the floor and
            // reports no hit, while one of length 2000 hits at 1275, so the direction's length
            // limits the ray.
            assertFalse("a ray ending on the floor", ray(s, 0, 500, 0, 4500, 0, -1275, 0).isHit());
            assertEquals(1275, ray(s, 0, 500, 0, 4500, 0, -2000, 0).getDistance(), 2);
        }
        place(5000, -20000, 0, -1);
        wait(3);
        // Three ticks after each placement, the player's cache key equals the sector found above
        // for that spot.
        assertEquals(2, player().getCacheKey());
        place(0, -10000, 0, -1);
        wait(3);
        assertEquals(1, player().getCacheKey());
    }

    /** A ray from 1275 above the floor point (x, z). */
    static HitRecord ray(Scene s, int region, int x, int y, int z, int dx, int dy, int dz) {
        HitRecord h = new HitRecord();
        h.getOrigin().set(x, FLOOR + 1275 + y, z);
        h.getDirection().set(dx, dy, dz);
        s.traceRay(region, h);
        return h;
    }

    /** Weapon and Cooldown: a shot starts only from idle, runs its cycle, and the clip reloads in chunks from the reserve. */
    public static void weaponCycleAndReload() {
        level(2);
        synchronized (LOCK) {
            Weapon w = GameConfig.weaponSpec(1);
            w.refill(30);
            // GameLevel.isTutorial is static. It is set back to false at once, so the jobs that
            // follow are unaffected.
            GameLevel.isTutorial = true;
            w.fire();
            assertEquals("no shot in the tutorial", -1, w.cooldown);
            GameLevel.isTutorial = false;
            // The first fire outside the tutorial starts the cycle at 0 and spends one round, 12
            // down to 11. The next fire is ignored because the cooldown is not idle.
            w.fire();
            w.fire();
            assertEquals(0, w.cooldown);
            assertEquals("one shot while it cycles", 11, w.getLoaded());
            // Each update moves the cooldown on: 1, then 2, then it jumps to -3 and counts up to
            // -1, where it stays.
            int[] cycle = {1, 2, -3, -2, -1, -1};
            for (int i = 0; i < cycle.length; i++) {
                w.update(scene(), player());
                assertEquals(cycle[i], w.cooldown);
            }

            Cooldown c = new Cooldown(12, 10);
            c.setPending(30);
            // consume moves one chunk of 12 out of the 30 pending, leaving 18.
            c.consume();
            assertEquals(12, c.getAmount());
            assertEquals(18, c.getPending());
            // reduce(12) empties the amount, so start begins a reload. The reload is still active
            // after 10 ticks, and the 11th tick ends it, moving the next 12 in and leaving 6
            // pending.
            c.reduce(12);
            c.start();
            for (int i = 0; i < 10; i++) {
                c.tick();
            }
            assertTrue(c.isActive());
            assertEquals(0, c.getAmount());
            c.tick();
            assertFalse(c.isActive());
            assertEquals(12, c.getAmount());
            assertEquals(6, c.getPending());
            c.reduce(12);
            c.start();
            for (int i = 0; i < 11; i++) {
                c.tick();
            }
            // The final chunk holds only what remains, 6.
            assertEquals("the last chunk", 6, c.getAmount());
            c.reduce(6);
            c.start();
            // With the amount emptied and nothing pending, start does not make the cooldown
            // active.
            assertFalse("nothing left to load", c.isActive());
        }
    }

    /** GameWorld, level 3: never more than ENEMY_COUNT enemies out of a larger pool. */
    public static void spawnLimit() throws Exception {
        level(3);
        assertEquals(4, pool().length);
        int most = 0;
        // For 40 ticks the job records the most living enemies; this must equal the limit of 3,
        // out of a pool of 4.
        for (int i = 0; i < 40; i++) {
            most = Math.max(most, living());
            wait(1);
        }
        assertEquals(3, world().getSpawnLimit());
        assertEquals(3, most);

        // The point (600, 0, 800) lies exactly 1000 away, because 600² + 800² = 1,000,000, so it
        // counts as within range. (800, 0, 800) lies about 1131 away and does not.
        assertTrue(GameLevel.isWithinRange(0, 0, 0, 600, 0, 800, 1000));
        assertFalse("box in, sphere out", GameLevel.isWithinRange(0, 0, 0, 800, 0, 800, 1000));
        assertFalse(GameLevel.isWithinRange(0, 0, 0, 1001, 0, 0, 1000));
        assertFalse("far in z", GameLevel.isWithinRange(0, 0, 0, 0, 0, 65536, 1000));
        assertFalse(GameLevel.isWithinRange(0, 0, 0, 0, 0, -1001, 1000));
    }

    /**
     * GameWorld, level 2, driven tick by tick after a restart: enemies outside the player's sector
     * and its neighbours are dropped, new ones come only at spawn points of those sectors farther
     * than 7 player radii.
     */
    public static void spawnRegionAndDistance() throws Exception {
        level(2);
        // room C (sector 2, neighbour 1) at (-6000, -17000): its point (-6000, -16000) is too near
        int[][] points = {{-4500, -4500}, {4500, -4500}, {0, -12000}, {-6000, -16000}, {6000, -24000}};
        // allowed gives, for each point above, whether a spawn there is accepted with the player
        // in room C. Spawns at the first two points are not accepted. The fourth point is 1000
        // from the player, inside 7 radii of 680 (4760).
        boolean[] allowed = {false, false, true, false, true};
        int dropped = 0;
        Enemy[] p = pool();
        synchronized (LOCK) {
            GameWorld w = world();
            Vector a = scene().getActors();
            for (int n = 0; n < 30; n++) {
                // Each round resets the world and runs one update with the player at START in
                // sector 0. It counts the pool enemies whose cache key is 0, meaning those
                // standing in sector 0.
                w.reset();
                place(0, 4000, 0, -1);
                w.updateWorld(player());
                for (int k = 0; k < p.length; k++) {
                    if (a.contains(p[k]) && p[k].getCacheKey() == 0) {
                        dropped++;
                    }
                }
                // After five updates with the player in room C, every enemy still in the scene
                // must be outside sector 0 and nearest to an allowed spawn point.
                place(-6000, -17000, 0, -1);
                for (int i = 0; i < 5; i++) {
                    w.updateWorld(player());
                }
                assertTrue(living() <= 3);
                for (int k = 0; k < p.length; k++) {
                    if (a.contains(p[k])) {
                        Transform t = p[k].getBody().getTransform();
                        assertTrue("dropped outside the sectors", p[k].getCacheKey() != 0);
                        int near = 0;
                        for (int j = 1; j < points.length; j++) {
                            // The nearest spawn point is chosen by the sum of the x and z
                            // distances.
                            if (Math.abs(t.tx - points[j][0]) + Math.abs(t.tz - points[j][1])
                                < Math.abs(t.tx - points[near][0]) + Math.abs(t.tz - points[near][1])) {
                                near = j;
                            }
                        }
                        assertTrue("spawned at " + t.tx + "," + t.tz, allowed[near]);
                    }
                }
            }
        }
        // At least one round must have had enemies in sector 0, or the drop check would have had
        // nothing to test.
        assertTrue(dropped > 0);
    }
}
