/*
 * Runs one level: it owns the renderer and scene, a fixed pool of enemies, and the spawn points
 * that place those enemies around the player. updateWorld is the per-tick step. In order, it culls
 * actors away from the player's region, spawns pool enemies at spawn points nearby, then updates,
 * collides and applies gravity to every actor. updateRegion draws the scene into the renderer, and
 * render copies that to the screen. Position tests compare the player with the finish, shop, arena
 * and anchor points.
 */
package SyroRel;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GameWorld {

    private Random random;
    private Vector candidates;
    private Enemy[] enemies;
    /**
     * Counts updateWorld calls; culling runs when the count is a multiple of 5.
     */
    private int tickCount;
    private Renderer renderer;
    private Scene scene;
    /**
     * Lowest Y of the scene meshes, set by printWorldBounds; actors below twice this value are
     * culled.
     */
    private int floorY;
    public Level start;
    public Level finish;
    private Level[] spawnPoints;
    private int difficulty;
    /**
     * Caps spawnCount and is also the score that opens the exit.
     */
    private int spawnLimit;
    /**
     * Counts enemies spawned and still living in the scene; updateWorld keeps it from spawning
     * past spawnLimit.
     */
    private int spawnCount;
    private int lastRegion;
    public static Level referencePoint;
    public static int hitCount;
    public static int killCount;
    public static int comboCount;
    public static int lastPlayerZ;

    GameWorld(int width, int height, Scene scene, Level start, Level finish, Level[] spawnPoints, int spawnLimit, int difficulty) {
        random = new Random();
        candidates = new Vector();
        tickCount = 0;
        renderer = new Renderer(width, height);
        this.scene = scene;
        this.start = start;
        this.finish = finish;
        this.spawnPoints = spawnPoints;
        this.spawnLimit = spawnLimit;
        this.difficulty = difficulty;

        // This must run before any use of floorY.
        printWorldBounds(scene);
        // One LevelMarker is created per Level.pointCounters entry, indexed to match.
        Weapon.keyMarkers = new LevelMarker[Level.pointCounters.length];
        for (int index = 0; index < Weapon.keyMarkers.length; index++) {
            Weapon.keyMarkers[index] = new LevelMarker(index);
        }
        // Each enemy kind loads its resources only when the level places at least one of it.
        if (Level.monsterCount != 0) {
            Monster.loadResources();
        }
        if (Level.ghostCount != 0) {
            GhostEnemy.loadConfig();
        }
        if (Level.sirenCount != 0) {
            Siren.loadAssets();
        }
        if (Level.spidermanCount != 0) {
            Spiderman.loadAssets();
        }
        // The enemy pool is built once, in the order Monster, Ghost, Siren, Spiderman. Its size
        // never changes afterwards.
        Vector spawned = new Vector();
        for (int index = 0; index < Level.monsterCount; index++) {
            spawned.addElement(new Monster(new Vec3()));
        }
        for (int index = 0; index < Level.ghostCount; index++) {
            spawned.addElement(new GhostEnemy(new Vec3()));
        }
        for (int index = 0; index < Level.sirenCount; index++) {
            spawned.addElement(new Siren(new Vec3()));
        }
        for (int index = 0; index < Level.spidermanCount; index++) {
            spawned.addElement(new Spiderman(new Vec3()));
        }
        enemies = new Enemy[spawned.size()];
        for (int index = 0; index < spawned.size(); index++) {
            enemies[index] = (Enemy) spawned.elementAt(index);
        }
    }

    public final void reset() {
        // Every Enemy is removed from the scene's actor list and other actors stay. index advances
        // only when nothing was removed, since a removal shifts the next element into the same
        // slot.
        Vector actors = scene.getActors();

        int index = 0;
        while (index < actors.size()) {
            if (actors.elementAt(index) instanceof Enemy) {
                actors.removeElementAt(index);
            } else {
                index++;
            }
        }
        tickCount = 0;
        spawnCount = 0;
        lastRegion = -1;
    }

    /**
     * After this call, renderer, scene and enemies are null, and the GameWorld must not be used
     * again.
     */
    public final void dispose() {
        renderer.release();
        renderer = null;

        scene.release();
        scene = null;

        for (int index = 0; index < enemies.length; index++) {
            enemies[index].release();
            enemies[index] = null;
        }
        enemies = null;
    }

    /**
     * X and Z extents come from the mesh instances and Y from their models. With no meshes, the
     * minimums stay at Integer.MAX_VALUE, and floorY with them.
     */
    private void printWorldBounds(Scene scene) {
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;

        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;

        int minZ = Integer.MAX_VALUE;
        int maxZ = Integer.MIN_VALUE;

        MeshInstance[] parts = scene.getMeshes();
        for (int index = 0; index < parts.length; index++) {
            MeshInstance part = parts[index];
            Model mesh = part.getMesh();

            minX = Math.min(minX, part.getMinX());
            minY = Math.min(minY, mesh.minY());
            minZ = Math.min(minZ, part.getMinZ());
            maxX = Math.max(maxX, part.getMaxX());
            maxY = Math.max(maxY, mesh.maxY());
            maxZ = Math.max(maxZ, part.getMaxZ());
        }

        System.out.println("World size:");
        System.out.println(new StringBuffer().append("Size X ").append(maxX - minX).toString());
        System.out.println(new StringBuffer().append("Size Y ").append(maxY - minY).toString());
        System.out.println(new StringBuffer().append("Size Z ").append(maxZ - minZ).toString());
        floorY = minY;
    }

    private int randomIndex(int bound) {
        // The remainder lies strictly between -bound and bound, and abs folds it into 0 to bound -
        // 1: nextInt -13 with bound 8 gives -5, then 5. bound must be positive.
        return Math.abs(random.nextInt() % bound);
    }

    public final Vec3 getPlayerPosition() {
        // The start level's spawn Vec3 is returned as is, not copied.
        return start.spawn;
    }

    private void collectSpawnsForRegion(int region, Vector spawns) {
        // Matches are appended without clearing, so callers can gather several regions into one
        // Vector.
        for (int index = 0; index < spawnPoints.length; index++) {
            Level spawnPoint = spawnPoints[index];
            if (spawnPoint.spawnIndex == region) {
                spawns.addElement(spawnPoint);
            }
        }
    }

    public final int updateRegion(int region) {
        // The renderer is flushed before the value from scene.render for that region is returned.
        int result = scene.render(renderer, region);
        renderer.flush();
        return result;
    }

    public final void render(Graphics graphics, int x, int y) {
        renderer.draw(graphics, x, y);
    }

    public final void updateWorld(Player player) {
        // A cache key of -1 means the player has no region. Then nothing spawns, and every actor
        // is culled on the next culling tick.
        int currentRegion = player.getCacheKey();
        Vector actors = scene.getActors();
        // every fifth tick, drop actors that left the player's region and its neighbours or fell below the floor
        if (tickCount % 5 == 0) {
            for (int index = 0; index < actors.size(); index++) {
                Actor actor = (Actor) actors.elementAt(index);
                int actorRegion = actor.getCacheKey();
                boolean connected;
                // An actor stays connected when its region is the player's, or when its region
                // lists the player's region among its neighbours. An unknown region on either side
                // disconnects it.
                if (actorRegion != -1 && currentRegion != -1) {
                    if (actorRegion != currentRegion) {
                        connected = false;
                        MeshInstance[] neighbours = scene.getNeighbors(actorRegion);
                        for (int k = 0; k < neighbours.length; k++) {
                            if (neighbours[k].getId() == currentRegion) {
                                connected = true;
                                break;
                            }
                        }
                    } else {
                        connected = true;
                    }
                } else {
                    connected = false;
                }
                // floorY << 1 is twice floorY: with floorY -300, actors with ty below -600 are
                // culled. Only living actors give back a spawn slot.
                if (!connected || actor.getCacheKey() == -1 || actor.getBody().getTransform().ty < floorY << 1) {
                    if (!actor.isDead()) {
                        spawnCount--;
                    }
                    scene.removeActor(actor);
                    // The next actor moved into this slot, so it is checked next.
                    index--;
                }
            }
        }
        int cursor = 0;
        while (cursor < actors.size()) {
            Actor actor;
            if ((actor = (Actor) actors.elementAt(cursor)).isRemovable()) {
                scene.removeActor(actor);
                // There is no cursor step here. This relies on removeActor taking the actor out of
                // this same Vector, which moves the next actor into the cursor slot.
                continue;
            }
            cursor++;
        }
        int playerX = player.getBody().getTransform().tx;
        int playerZ = player.getBody().getTransform().tz;
        // Spawn points within 7 player radii horizontally are skipped.
        int spawnRange = player.getBody().getRadius() * 7;
        if (spawnCount < spawnLimit) {
            for (int index = 0; index < enemies.length && spawnCount < spawnLimit; index++) {
                Enemy enemy;
                // sirens and ghosts only get a one-in-eight chance to spawn
                if ((!((enemy = enemies[index]) instanceof Siren) && !(enemy instanceof GhostEnemy) || randomIndex(8) == 0)
                        && !actors.contains(enemy)) {
                    Level spawnPoint;
                    if (currentRegion == -1) {
                        spawnPoint = null;
                    } else {
                        candidates.removeAllElements();
                        collectSpawnsForRegion(currentRegion, candidates);
                        MeshInstance[] spawnMeshes = scene.getNeighbors(currentRegion);
                        for (int k = 0; k < spawnMeshes.length; k++) {
                            collectSpawnsForRegion(spawnMeshes[k].getId(), candidates);
                        }
                        // Candidates are the spawn points of the player's region and its
                        // neighbours, and one is chosen at random. With no candidates, this enemy
                        // is skipped this tick.
                        spawnPoint = candidates.isEmpty() ? null : (Level) candidates.elementAt(randomIndex(candidates.size()));
                    }
                    if (spawnPoint != null) {
                        Vec3 spawnPos = spawnPoint.spawn;
                        int spawnX = spawnPos.x;
                        int spawnZ = spawnPos.z;
                        int dxSpawn = playerX - spawnX;
                        int dzSpawn = playerZ - spawnZ;
                        // With radius 50, the range is 350 and its square 122500. A point 300 by
                        // 200 away gives 130000, so the enemy spawns there. The point's Y is not
                        // considered.
                        if (dxSpawn * dxSpawn + dzSpawn * dzSpawn > spawnRange * spawnRange) {
                            enemy.moveTo(spawnPos);
                            scene.addActor(enemy);
                            spawnCount++;
                        }
                    }
                }
            }
        }
        lastRegion = currentRegion;
        for (int index = 0; index < actors.size(); index++) {
            Actor actor = (Actor) actors.elementAt(index);
            scene.updateActor(actor);
        }
        // Each unordered pair of living actors is collided once, because the inner loop starts
        // after the outer index.
        for (int index = 0; index < actors.size(); index++) {
            Actor first;
            if (!(first = (Actor) actors.elementAt(index)).isDead()) {
                for (int second = index + 1; second < actors.size(); second++) {
                    Actor other;
                    if (!(other = (Actor) actors.elementAt(second)).isDead()) {
                        Body.collide(first.getBody(), other.getBody());
                    }
                }
            }
        }
        for (int index = 0; index < actors.size(); index++) {
            Actor actor;
            (actor = (Actor) actors.elementAt(index)).getBody().getVelocity().y -= 20;
            actor.update(this);
        }
        tickCount++;
    }

    public final Scene getScene() {
        return scene;
    }

    public final Renderer getRenderer() {
        return renderer;
    }

    public final int getTickCount() {
        return tickCount;
    }

    public final int getSpawnLimit() {
        return spawnLimit;
    }

    /**
     * The cheap per-axis box check rejects far points before squaring, then a sphere test against
     * the player radius decides. A true result also needs score >= spawnLimit. lastPlayerZ
     * always receives the player's tz as a side effect.
     */
    public final boolean isAtExit(Player candidate) {
        Body player = candidate.getBody();
        Transform transform = player.getTransform();
        Vec3 anchor = finish.spawn;
        lastPlayerZ = transform.tz;
        int range = player.getRadius();
        int dx = anchor.x - transform.tx;
        int dy = anchor.y - transform.ty;
        int dz = anchor.z - transform.tz;
        if ((Math.abs(dx) <= range && Math.abs(dy) <= range && Math.abs(dz) <= range
                ? dx * dx + dy * dy + dz * dz <= range * range : false)
                && isExitOpen(candidate)) {
            return true;
        }
        return false;
    }

    public final boolean isExitOpen(Player candidate) {
        // spawnLimit doubles as the required score: with a limit of 12, the exit opens at score
        // 12.
        return candidate.getScore() >= spawnLimit;
    }

    /**
     * Leaves every field null or zero, so methods that use the renderer, scene, enemies or levels
     * cannot run on such an instance.
     */
    public GameWorld() {
    }

    /**
     * Among faces whose XZ footprint covers (x, z), returns the highest plane height still below
     * y, or Integer.MAX_VALUE when none qualifies. Only triangles and quads are tested.
     */
    public static int findFloorHeight(Model model, int x, int y, int z) {
        Face2[] faces = model.getFaces();
        int nearest = Integer.MIN_VALUE;
        for (int index = 0; index < faces.length; index++) {
            Face2 face;
            if (((face = faces[index]) instanceof TexturedTriangle)) {
                TexturedTriangle triangle = (TexturedTriangle) face;
                int height;
                if (GeomUtil.triangleHit(x, z, triangle.vertexA, triangle.vertexB, triangle.vertexC, triangle.normalY)
                        && (height = planeHeight(triangle.vertexA, triangle.normalX, triangle.normalY, triangle.normalZ, x, y, z)) < y
                        && height > nearest) {
                    nearest = height;
                }
            }
            if (face instanceof QuadFace) {
                QuadFace quad = (QuadFace) face;
                int height;
                if (GeomUtil.quadHit(x, z, quad.v0, quad.v1, quad.v2, quad.v3, quad.normalY)
                        && (height = planeHeight(quad.v0, quad.normalX, quad.normalY, quad.normalZ, x, y, z)) < y
                        && height > nearest) {
                    nearest = height;
                }
            }
        }
        if (nearest != Integer.MIN_VALUE) {
            return nearest;
        }
        return Integer.MAX_VALUE;
    }

    private static int planeHeight(Vertex3 vertex, int dirX, int dirY, int dirZ, int originX, int originY, int originZ) {
        // A non-negative normalY gives Integer.MAX_VALUE, which never passes the below-y check in
        // findFloorHeight, so only faces with negative normalY count as floors.
        if (dirY >= 0) {
            return Integer.MAX_VALUE;
        }
        // Solves the face plane for Y under the origin. With vertex (0,0,0), normal (0,-16384,0)
        // and origin (0,100,0), the dot product is -1638400; divided by -16384 that gives 100, and
        // 100 - 100 = 0.
        return originY - ((originX - vertex.posX) * dirX + (originY - vertex.posY) * dirY + (originZ - vertex.posZ) * dirZ) / dirY;
    }

    public boolean isWithinArena(Player candidate) {
        Body player = candidate.getBody();
        Transform transform = player.getTransform();
        // referencePoint is static and must be set before this call.
        Vec3 anchor = referencePoint.spawn;
        int range = 10000;
        int dx = anchor.x - transform.tx;
        int dy = anchor.y - transform.ty;
        int dz = anchor.z - transform.tz;
        // The per-axis check caps each difference at 10000, so the squared sum stays at most
        // 300000000 and fits in an int.
        if ((Math.abs(dx) <= range && Math.abs(dy) <= range && Math.abs(dz) <= range
                ? dx * dx + dy * dy + dz * dz <= range * range : false)) {
            return true;
        }
        return false;
    }

    /**
     * This is the same box-then-sphere test, against the first of Level.pointFrames with the player
     * radius.
     */
    public boolean isNearAnchor(Player candidate) {
        Body player = candidate.getBody();
        Transform transform = player.getTransform();
        // Level.pointFrames needs at least one entry.
        Vec3 anchor = Level.pointFrames[0].spawn;
        int range = player.getRadius();
        int dx = anchor.x - transform.tx;
        int dy = anchor.y - transform.ty;
        int dz = anchor.z - transform.tz;
        if ((Math.abs(dx) <= range && Math.abs(dy) <= range && Math.abs(dz) <= range
                ? dx * dx + dy * dy + dz * dz <= range * range : false)) {
            return true;
        }
        return false;
    }

    /**
     * This is the same box-then-sphere test, against Level.shopFrame with the player radius. It
     * returns true when the player is inside that radius.
     */
    public boolean isAtShop(Player candidate) {
        Body player = candidate.getBody();
        Transform transform = player.getTransform();
        Vec3 anchor = Level.shopFrame.spawn;
        int range = player.getRadius();
        int dx = anchor.x - transform.tx;
        int dy = anchor.y - transform.ty;
        int dz = anchor.z - transform.tz;
        if ((Math.abs(dx) <= range && Math.abs(dy) <= range && Math.abs(dz) <= range
                ? dx * dx + dy * dy + dz * dz <= range * range : false)) {
            return true;
        }
        return false;
    }
}
