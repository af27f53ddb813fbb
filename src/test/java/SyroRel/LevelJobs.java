/*
 * Drives the running game the way a player would, from inside the MIDlet's class loader. Helpers
 * move the player, wait for frames or level changes, capture a drawn frame and read RMS records;
 * each public static method is one job that uses them and asserts on the game's statics. Jobs run
 * on the test thread while the game loop runs on its own, so helpers that touch the player or the
 * drawing target lock the game screen. Every wait is a bounded loop followed by an assert. Some
 * jobs only check what an earlier job of the same test left in the shared record store.
 */
package SyroRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/** Level flow and level features, run inside the started MIDlet. */
public class LevelJobs extends Play {
    /**
     * The key code of the '1' key; in the shop job it opens the shop at the shop point and closes
     * it again.
     */
    static final int KEY_1 = 49;
    /** The 3D view's pixels of the frame that frame() caught. */
    static int[] view;

    /**
     * Null once the game has left the last level, as finishLevels asserts, so callers that may run
     * then must check it.
     */
    static GameLevel level() {
        return Settings.currentLevel;
    }

    /** Puts the player at a point at once, feet at the floor (-100). */
    static void place(Vec3 at) {
        // The game screen's lock keeps the loop from running a frame while the transform changes;
        // only x and z of the point are used, y is fixed.
        synchronized (SilentEvil.gameScreen) {
            level().player.getBody().getTransform().setTranslation(at.x, -100, at.z);
        }
    }

    /** Walks to every key point of the level; the last one opens the message box. */
    static void findKeys() {
        // Each key point gets up to 100 waits for its counter to leave 0; a point already found
        // passes at once, and one never reached moves on after the timeout, leaving the later
        // asserts to fail.
        for (int i = 0; i < Level.pointFrames.length; i++) {
            place(Level.pointFrames[i].spawn);
            for (int t = 0; t < 100 && Level.pointCounters[i] == 0; t++) {
                wait(1);
            }
        }
        // Two more waits give the game time to open the message box after the last key.
        wait(2);
    }

    /** Walks to the level's exit and waits until the level is left. */
    static void exit(GameLevel from) {
        // Bounded at 200 waits; the caller asserts on what follows, so a level that never ends
        // fails there rather than hanging.
        place(from.world.finish.spawn);
        for (int i = 0; i < 200 && Settings.currentLevel == from; i++) {
            wait(1);
        }
    }

    /** Waits until the level numbered index plays. */
    static GameLevel playing(int index) {
        // level() is tested for null before levelIndex is read, since between levels there is
        // none; on timeout the asserts below fail with the values seen.
        for (int i = 0; i < 200 && (Settings.state != 1 || level() == null || level().levelIndex != index); i++) {
            wait(1);
        }
        assertEquals(1, Settings.state);
        assertEquals(index, level().levelIndex);
        return level();
    }

    /** Chooses a level in the level list of the main menu. */
    static GameLevel choose(int index) {
        // Index 1 is the first list item and needs no Down press; index 3 needs two.
        menu(1);
        for (int i = 1; i < index; i++) {
            key(DOWN);
        }
        key(FIRE);
        return playing(index);
    }

    /**
     * Has the game draw its next frame into an image (the screen as it would show it), after
     * putting the player at a point if one is given; view gets that frame's 3D view.
     */
    static Image frame(Vec3 at) {
        // The image has the screen's size, so the loop draws into it what it would draw on the
        // screen.
        Image image = Image.createImage(Settings.screenWidth, Settings.screenHeight);
        Graphics screen;
        int tick;
        // Swapping the target and reading the tick under one lock means the loop's next frame goes
        // wholly into the image, and the tick read is the one before that frame.
        synchronized (SilentEvil.gameScreen) {
            if (at != null) {
                place(at);
            }
            screen = Settings.graphics;
            Settings.graphics = image.getGraphics();
            tick = level().world.getTickCount();
        }
        // Polls up to 500 times, 5 ms apart, so for at least 2.5 s, for the tick count to change,
        // which is taken as the sign that the loop ran a frame into the image.
        for (int i = 0; i < 500; i++) {
            synchronized (SilentEvil.gameScreen) {
                if (level().world.getTickCount() != tick) {
                    // The screen's target goes back before returning; the pixels are cloned so
                    // later frames do not change what the job inspects.
                    Settings.graphics = screen;
                    view = (int[]) level().world.getRenderer().getPixels().clone();
                    return image;
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("no frame");
    }

    /**
     * Drops the alpha, so an opaque white pixel gives 0xFFFFFF, as the scream check expects.
     */
    static int pixel(Image image, int x, int y) {
        int[] argb = new int[1];
        image.getRGB(argb, 0, 1, x, y, 1, 1);
        return argb[0] & 0xFFFFFF;
    }

    /**
     * Joins with no separator, so the message box's lines must carry their own spaces to give back
     * the whole sentence.
     */
    static String join(String[] lines) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(lines[i]);
        }
        return text.toString();
    }

    /**
     * Wraps record 1 of the store so its fields can be read in the order they were written.
     */
    static DataInputStream record(String store) {
        return new DataInputStream(new ByteArrayInputStream(ModelCodec.readRecord(store, 1)));
    }

    /**
     * Deleting first leaves a store whose only record is the one added, so it gets id 1, where
     * record() and readRecord(store, 1) look; a store that does not exist yet throws, which is
     * ignored.
     */
    static void writeRecord(String store, byte[] data) throws Exception {
        try {
            RecordStore.deleteRecordStore(store);
        } catch (Exception e) {
            // none yet
        }
        RecordStore rs = RecordStore.openRecordStore(store, true);
        rs.addRecord(data, 0, data.length);
        rs.closeRecordStore();
    }

    // Key points open the message box with the level's text; Fire closes it.
    public static void keyPointsOpenMessage() {
        newGame();
        place(Level.pointFrames[0].spawn);
        wait(3);
        // The first key point counts at once, but the box stays shut (menuState 0) until the last
        // point; findKeys revisits point 0, so keysFound 2 means two distinct points were counted.
        assertEquals(1, GameLevel.keysFound);
        assertEquals(0, GameLevel.menuState);
        findKeys();
        assertEquals(2, GameLevel.keysFound);
        assertEquals(1, GameLevel.menuState);
        // "Найдите ключи и выход." from level_1.txt (cp1251)
        assertEquals("\u041d\u0430\u0439\u0434\u0438\u0442\u0435 \u043a\u043b\u044e\u0447\u0438 \u0438 \u0432\u044b\u0445\u043e\u0434.",
            join(Settings.messageBox.lines));
        // Fire closes the box and returns menuState to 0.
        key(FIRE);
        assertEquals(0, GameLevel.menuState);
    }

    // The exit saves progress, shows the next level loading, then plays it; the last ends the game.
    public static void finishLevels() throws IOException {
        GameLevel one = newGame();
        findKeys();
        // Fire closes the message box before the exit is sought.
        key(FIRE);
        exit(one);
        // State 11 is the loading screen between levels; level 2 is queued and already counted as
        // unlocked.
        assertEquals(11, Settings.state);
        assertEquals(2, Settings.nextLevel);
        assertEquals(2, SilentEvil.instance.unlockedLevels);
        // The saved record begins with a boolean, skipped here, then the unlocked count, already
        // 2.
        DataInputStream saved = record("SE_GAME");
        saved.readBoolean();
        assertEquals(2, saved.readInt());
        GameLevel two = playing(2);
        findKeys();
        key(FIRE);
        exit(two);
        // Level 3 runs in mission mode, so its exit works without any key points; leaving it
        // returns to the main menu (state 0) with no current level.
        GameLevel three = playing(3);
        assertEquals(1, GameLevel.missionMode);
        exit(three);
        assertEquals(0, GameLevel.menuState);
        assertNull(Settings.currentLevel);
        assertEquals(0, Settings.state);
    }

    /**
     * Runs as the next step in a fresh MIDlet on the same store, so 3 here can only come from what
     * finishLevels saved.
     */
    public static void progressKept() {
        waitState(0);
        assertEquals(3, SilentEvil.instance.getAvailableLevelCount());
    }

    // The shop sells weapons, refills and the medicine chest for money.
    public static void shop() {
        GameLevel level = newGame();
        place(Level.shopFrame.spawn);
        wait(3);
        assertEquals(1, GameLevel.shopPrompt);
        Player.money = 100;
        key(KEY_1);
        assertEquals(16, Settings.state);
        // Read once before buying; slot 1 is later found filled, so this is the live inventory
        // array.
        Weapon[] slots = level.player.getInventory().getSlots();
        key(RIGHT);
        key(FIRE);
        // Buying the pistol takes 30: 100 to 70, and slot 1 and the unlock flag are set.
        assertEquals(70, Player.money);
        assertNotNull(slots[1]);
        assertEquals(1, ShopScreen.pistolUnlocked);
        // Fire again on the same item takes 10 more, 70 to 60.
        key(FIRE);
        assertEquals(60, Player.money);
        key(LEFT);
        key(LEFT);
        // Two items to the left, Fire at full health takes no money.
        key(FIRE);
        assertEquals(60, Player.money);
        level.player.setHealth(40);
        // Hurt to 40, the same item costs 20 (60 to 40) and restores health to 100.
        key(FIRE);
        assertEquals(40, Player.money);
        assertEquals(100, level.player.getHealth());
        key(LEFT);
        key(LEFT);
        // Two further left, Fire buys nothing: money stays 40 and slot 4 stays empty.
        key(FIRE);
        assertEquals(40, Player.money);
        assertNull(slots[4]);
        // '1' leaves the shop for play (state 1) and opens it again; the right soft key also
        // leaves.
        key(KEY_1);
        assertEquals(1, Settings.state);
        key(KEY_1);
        assertEquals(16, Settings.state);
        key(SOFT_RIGHT);
        assertEquals(1, Settings.state);
    }

    public static void unlockAll() {
        waitState(0);
        // Leaves three levels unlocked in the store, which the steps after it in the same test
        // rely on.
        SilentEvil.instance.addAvailableLevel(2);
    }

    // The level list shows the unlocked levels and starts the chosen one.
    public static void levelList() {
        menu(1);
        LevelSelectScreen list = (LevelSelectScreen) SilentEvil.display.getCurrent();
        // The list has one item per unlocked level.
        assertEquals(3, list.getItems().length);
        assertEquals("\u0423\u0440\u043e\u0432\u0435\u043d\u044c 2", list.getItems()[1]);
        // Back returns to the main menu on the level entry, so Fire reopens the list and Down then
        // Fire picks level 2.
        key(SOFT_RIGHT);
        assertSame(SilentEvil.gameScreen, SilentEvil.display.getCurrent());
        key(FIRE);
        key(DOWN);
        key(FIRE);
        playing(2);
        assertFalse(GameLevel.isTutorial);
        assertEquals(1, Level.screamMode);
    }

    // Level 2: scream, snow, object sprite, fog.
    public static void levelTwoFeatures() {
        GameLevel level = choose(2);
        Image image = frame(null);
        assertEquals(1, GameLevel.snowMode);
        assertNotNull(Weapon.fxImage);
        // the snow overlay brightens the view: a screen pixel is lighter than the 3D view's
        int seen = pixel(image, 5, 40), drawn = view[(40 - 32) * 240 + 5] & 0xFFFFFF;
        assertTrue(Integer.toHexString(seen) + " over " + Integer.toHexString(drawn), (seen >> 8 & 0xFF) > (drawn >> 8 & 0xFF));
        // The first face of the first mesh may be either face type, so each check reads fog from
        // whichever it is.
        Face2 face = level.world.getScene().getMeshes()[0].getMesh().getFaces()[0];
        assertEquals(1, face instanceof QuadFace ? ((QuadFace) face).fog : ((TexturedTriangle) face).fog);
        assertEquals(0x5A5A64, face instanceof QuadFace ? ((QuadFace) face).fogColor : ((TexturedTriangle) face).fogColor);
        // Counter 0 before the scream point, 2 once the frame there is drawn, with the screen
        // centre white; eight waits later it is no longer white.
        assertEquals(0, Level.screamCounters[0]);
        image = frame(Level.screamFrames[0].spawn);
        assertEquals(2, Level.screamCounters[0]);
        assertEquals(0xFFFFFF, pixel(image, 120, 160));
        wait(8);
        assertTrue(pixel(frame(null), 120, 160) != 0xFFFFFF);
        assertEquals(1, Level.objectMode);
        Vec3 object = Level.object1Frame.spawn;
        // Stands 3000 past the object along z for the frame in which magenta is counted: red and
        // blue above 0xC0, green under 0x40.
        place(new Vec3(object.x, 0, object.z + 3000));
        wait(5);
        frame(null);
        int magenta = 0;
        for (int i = 0; i < view.length; i++) {
            if ((view[i] >> 16 & 0xFF) > 0xC0 && (view[i] >> 8 & 0xFF) < 0x40 && (view[i] & 0xFF) > 0xC0) {
                magenta++;
            }
        }
        assertTrue("object sprite pixels " + magenta, magenta > 50);
    }

    // Level 3: sky strips; the 3D view leaves its sky transparent for them, its walls opaque.
    public static void levelThreeSky() {
        choose(3);
        assertTrue(Level.rgbMode);
        assertEquals(256, Renderer.strip.getWidth());
        assertNotNull(Renderer.strip4);
        frame(null);
        // Pixel 0 is fully transparent, alpha included, where the sky shows; >>> keeps the alpha
        // of pixel 48120 as 0xFF, where >> would give -1.
        assertEquals(0, view[0]);
        assertEquals(0xFF, view[200 * 240 + 120] >>> 24);
    }

    // Rules: GameConfig KEY=value reading, Level.parseUnits / parseGuns formats.
    public static void configParsing() {
        waitState(0);
        // The later A=2 replaces A=1; key and value are trimmed and split at the first '=', so B
        // is x=y.
        GameConfig config = new GameConfig("A=1\n B = x=y \r\nno pair\nA=2\nF=2.5\n");
        assertEquals("2", config.getString("A"));
        assertEquals("x=y", config.getString("B"));
        assertEquals(2.5f, config.getFloat("F"), 0f);
        assertNull(config.getString("C"));
        // A missing key reaches the number parsers as null: Integer.parseInt throws
        // NumberFormatException, Float.parseFloat NullPointerException.
        try {
            config.getInt("C");
            fail();
        } catch (NumberFormatException e) {
            // missing key
        }
        try {
            config.getFloat("C");
            fail();
        } catch (NullPointerException e) {
            // missing key
        }
        // "Новая игра" in cp1251 bytes
        assertEquals("\u041d\u043e\u0432\u0430\u044f \u0438\u0433\u0440\u0430", SilentEvil.instance.getGameText().getString("NEW_GAME"));

        int[] ints = Model.splitInts("4;-5", ';');
        assertEquals(2, ints.length);
        assertEquals(-5, ints[1]);

        // Units are ';'-separated x,y,z triples with spaces allowed; the trailing ';' adds no
        // unit, and fewer than three values overflow the array read.
        Level[] units = Level.parseUnits(" 1, 2, 3; 4,5,-6;", null);
        assertEquals(2, units.length);
        assertEquals(-6, units[1].spawn.z);
        assertEquals(-1, units[0].spawnIndex);
        assertNull(Level.parseUnits(null, null));
        try {
            Level.parseUnits("1,2", null);
            fail();
        } catch (ArrayIndexOutOfBoundsException e) {
            // fewer than three values
        }
        // parseGuns appends to Scene.guns, so it starts from an empty vector; null adds nothing.
        Scene.guns = new java.util.Vector();
        Level.parseGuns("1, 2,3,0;4,5,6,4");
        Level.parseGuns(null);
        assertEquals(2, Scene.guns.size());
        Gun gun = (Gun) Scene.guns.elementAt(1);
        // Values are x, y, z, type: the type is stored plus one (4 gives 5), y minus 1200 (5 gives
        // -1195).
        assertEquals(5, gun.weaponType);
        assertEquals(5 - 1200, gun.transform.ty);
        try {
            Level.parseGuns("1,2,3");
            fail();
        } catch (ArrayIndexOutOfBoundsException e) {
            // fewer than four values
        }
    }

    // Rules: without MISION the exit and hint wait for all key points, each counted once.
    public static void exitNeedsKeys() {
        GameLevel level = newGame();
        place(level.world.finish.spawn);
        // 25 waits at the exit with no keys change nothing: same level, no hint timer.
        wait(25);
        assertSame(level, Settings.currentLevel);
        assertEquals(0, level.hintTimer);
        // Point 0, the shop point, then point 0 again: the key is counted once, and levelState
        // stays 0 until findKeys has reached every point.
        place(Level.pointFrames[0].spawn);
        wait(3);
        place(Level.shopFrame.spawn);
        wait(3);
        place(Level.pointFrames[0].spawn);
        wait(3);
        assertEquals(1, GameLevel.keysFound);
        assertEquals(0, GameLevel.levelState);
        findKeys();
        assertEquals(1, GameLevel.levelState);
        assertTrue(level.hintTimer > 0);
    }

    // Rules: RMS record layouts of SilentEvil, SlotManager and Player; short records fail.
    public static void recordLayouts() throws Exception {
        waitState(0);
        SilentEvil game = SilentEvil.instance;
        game.setSound(true);
        game.unlockedLevels = 2;
        Player.money = 77;
        GameConfig.currentWeapon = 4;
        ShopScreen.pistolUnlocked = 1;
        ShopScreen.m16Unlocked = 1;
        Settings.savedCounter = 5;
        SilentEvil.playerProgress = 6;
        Settings.difficulty = 2;
        game.saveSettingToStore();
        // The SE_GAME record comes to 45 bytes; zeroing the fields and loading shows each value
        // comes back, with twoPistolUnlocked, never set here, reading 0.
        assertEquals(45, ModelCodec.readRecord("SE_GAME", 1).length);
        game.setSound(false);
        game.unlockedLevels = Player.money = GameConfig.currentWeapon = ShopScreen.pistolUnlocked = ShopScreen.m16Unlocked = 0;
        Settings.savedCounter = SilentEvil.playerProgress = Settings.difficulty = 0;
        game.loadSettingFromStore();
        assertTrue(game.isSound());
        assertEquals(2, game.unlockedLevels);
        assertEquals(77, Player.money);
        assertEquals(4, GameConfig.currentWeapon);
        assertEquals(1, ShopScreen.pistolUnlocked);
        assertEquals(0, ShopScreen.twoPistolUnlocked);
        assertEquals(1, ShopScreen.m16Unlocked);
        assertEquals(5, Settings.savedCounter);
        assertEquals(6, SilentEvil.playerProgress);
        assertEquals(2, Settings.difficulty);

        SlotManager slots = new SlotManager(240, 256);
        slots.getSlots()[1].setReserve(17);
        slots.getSlots()[1].setLoaded(3);
        slots.getSlots()[4].setReserve(40);
        slots.saveState();
        // A new SlotManager loads the saved slots itself, with no load call; slot 2 was never
        // filled and stays null.
        slots = new SlotManager(240, 256);
        assertEquals(17, slots.getSlots()[1].getReserve());
        assertEquals(3, slots.getSlots()[1].getLoaded());
        assertEquals(40, slots.getSlots()[4].getReserve());
        assertNull(slots.getSlots()[2]);

        // The first save of the health, with no store yet; a record is read by its id.
        Player player = new Player(240, 256, new Vec3(), null);
        RecordStore.deleteRecordStore("SE_LIFE");
        player.setHealth(42);
        player.saveHealth();
        player.setHealth(100);
        player.loadHealth();
        assertEquals(42, player.getHealth());
        // The health save wrote record 1, so a record added after it gets id 2.
        RecordStore rs = RecordStore.openRecordStore("SE_LIFE", true);
        rs.addRecord(new byte[] {7}, 0, 1);
        rs.closeRecordStore();
        assertEquals(7, ModelCodec.readRecord("SE_LIFE", 2)[0]);

        // Each store gets a two-byte record, too short for its loader, which must fail with
        // EOFException; catching Throwable also catches fail's AssertionError, which the
        // instanceof check then rejects.
        String[] stores = {"SE_GAME", "SE_PATRONS", "SE_LIFE"};
        for (int i = 0; i < stores.length; i++) {
            writeRecord(stores[i], new byte[] {1, 0});
            try {
                if (i == 0) {
                    game.loadSettingFromStore();
                } else if (i == 1) {
                    slots.loadState();
                } else {
                    player.loadHealth();
                }
                fail(stores[i]);
            } catch (Throwable e) {
                assertTrue(stores[i] + ": " + e, e instanceof EOFException);
            }
        }
    }

    // Rules: the unlocked count only grows, stops at the level count; the last level is the count.
    public static void levelCountRules() {
        waitState(0);
        SilentEvil game = SilentEvil.instance;
        // A fresh store starts with one level; adding 0 changes nothing and writes no record,
        // adding 1 unlocks the second and writes one.
        assertEquals(1, game.getAvailableLevelCount());
        game.addAvailableLevel(0);
        assertEquals(1, game.unlockedLevels);
        assertEquals(0, ModelCodec.getRecordCount("SE_GAME"));
        game.addAvailableLevel(1);
        assertEquals(2, game.unlockedLevels);
        assertEquals(1, ModelCodec.getRecordCount("SE_GAME"));
        // Adding 3 past the three levels and adding 0 leave 2; a count of 9 is reported as 3, and
        // only level 3 is the last.
        game.addAvailableLevel(3);
        game.addAvailableLevel(0);
        assertEquals(2, game.unlockedLevels);
        game.unlockedLevels = 9;
        assertEquals(3, game.getAvailableLevelCount());
        assertFalse(game.isLastLevel(2));
        assertTrue(game.isLastLevel(3));
    }
}
