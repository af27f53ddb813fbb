package SyroRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/** Menus, options, saves and the MIDlet's life, as a player meets them. */
public class MenuJobs extends Play {
    /** Waits until the display shows a screen of this class. */
    static Object shown(Class type) {
        for (int i = 0; i < 200 && !type.isInstance(SilentEvil.display.getCurrent()); i++) {
            wait(1);
        }
        assertTrue("shown " + SilentEvil.display.getCurrent(), type.isInstance(SilentEvil.display.getCurrent()));
        return SilentEvil.display.getCurrent();
    }

    /** Calls the host's MIDletAccess (the emulator's copy, as Play.send does). */
    static Object host(String method) throws Exception {
        ClassLoader host = ClassLoader.getSystemClassLoader();
        Object access = host.loadClass("org.microemu.MIDletBridge").getMethod("getMIDletAccess", MIDlet.class)
            .invoke(null, SilentEvil.instance);
        return host.loadClass("org.microemu.MIDletAccess").getMethod(method).invoke(access);
    }

    /** Puts the player at x, z of the level. */
    static void at(Player player, int x, int z) {
        Transform t = player.getBody().getTransform();
        t.setTranslation(x, t.ty, z);
        wait(3);
    }

    // Every option steps once, then Back saves them.
    public static void optionsChange() throws Exception {
        menu(2);
        shown(OptionsScreen.class);
        for (int i = 0; i < 6; i++) {
            key(FIRE);
            key(DOWN);
        }
        key(SOFT_RIGHT);
        assertSame(SilentEvil.gameScreen, shown(Settings.class));
        assertTrue(SilentEvil.instance.isSound());
        assertTrue(AudioFlags.musicEnabled);
        assertEquals(50, SilentEvil.instance.getDisplaySize());
        // The main menu still has Options selected.
        key(UP);
        key(UP);
        GameLevel level = newGame();
        assertEquals(128, level.world.getRenderer().getHeight());
        Texture texture = level.world.getScene().getMeshes()[0].getMesh().getTextures()[0];
        assertTrue(texture.filtered);
        assertEquals(32, texture.width);
        assertEquals(1, Settings.difficulty);
        // The frame counter runs once the loop draws the level, with the FPS line shown.
        java.lang.reflect.Field last = FpsCounter.class.getDeclaredField("lastTime");
        last.setAccessible(true);
        for (int i = 0; i < 20 && System.currentTimeMillis() - last.getLong(null) >= 1000; i++) {
            wait(1);
        }
        assertTrue(System.currentTimeMillis() - last.getLong(null) < 1000);
    }

    public static void optionsKept() {
        waitState(0);
        assertTrue(SilentEvil.instance.isSound());
        assertEquals(50, SilentEvil.instance.getDisplaySize());
        assertEquals(1, Settings.showFps);
        assertEquals(1, Settings.textureFilter);
        assertEquals(1, Settings.difficulty);
        assertEquals(1, Settings.halfTextures);
    }

    public static void aboutScrollsAndGoesBack() {
        menu(3);
        AboutScreen about = (AboutScreen) shown(AboutScreen.class);
        // Each paint moves the credits by 1 and asks for the next one; they wrap within -500..500.
        float y = about.creditsScrollY;
        wait(3);
        assertTrue(about.creditsScrollY != y);
        assertTrue(about.creditsScrollY >= -501 && about.creditsScrollY <= 500);
        StringBuffer credits = new StringBuffer();
        for (int i = 0; i < 3; i++) {
            credits.append(AboutScreen.creditsLines[i]).append(' ');
        }
        assertTrue(credits.toString(), credits.toString().indexOf("v 1.0.0") > 0);
        key(SOFT_RIGHT);
        assertSame(SilentEvil.gameScreen, shown(Settings.class));
        assertEquals(0, Settings.state);
    }

    // Money and a bought pistol, hurt, level 1 finished.
    public static void progressSave() {
        GameLevel level = newGame();
        Player player = level.player;
        Player.money = 100;
        at(player, -3500, 3500);
        key(49);
        assertEquals(16, Settings.state);
        key(RIGHT);
        key(FIRE);
        key(49);
        assertEquals(70, Player.money);
        assertEquals(1, ShopScreen.pistolUnlocked);
        player.setHealth(60);
        at(player, -3500, -3000);
        at(player, 3500, 1000);
        key(FIRE);
        at(player, 0, -13000);
        for (int i = 0; i < 100 && Settings.state == 1; i++) {
            wait(1);
        }
        assertEquals(2, SilentEvil.instance.getAvailableLevelCount());
    }

    public static void progressKept() {
        waitState(0);
        assertEquals(2, SilentEvil.instance.getAvailableLevelCount());
        assertEquals(70, Player.money);
        assertEquals(1, ShopScreen.pistolUnlocked);
        menu(1);
        shown(LevelSelectScreen.class);
        key(DOWN);
        key(FIRE);
        waitState(1);
        for (int i = 0; i < 200 && Settings.currentLevel == null; i++) {
            wait(1);
        }
        Player player = Settings.currentLevel.player;
        assertEquals(2, Settings.currentLevel.levelIndex);
        assertEquals(60, player.getHealth());
        Weapon pistol = player.getInventory().getSlots()[1];
        assertEquals(84, pistol.getReserve() + pistol.getLoaded());
    }

    public static void pauseAndResume() throws Exception {
        GameLevel level = newGame();
        wait(5);
        host("pauseApp");
        wait(2);
        int tick = level.world.getTickCount();
        wait(10);
        assertEquals(tick, level.world.getTickCount());
        key(RIGHT);
        wait(5);
        assertTrue(level.world.getTickCount() > tick);

        // A new track frees the one before, even one that was stopped; the sound classes load on
        // a phone without the supports.mixing property.
        AudioFlags.musicEnabled = true;
        SilentEvil.soundManager.playMusic("/sounds/music/level.mid");
        Field music = SoundManager.class.getDeclaredField("musicPlayer");
        music.setAccessible(true);
        javax.microedition.media.Player old = (javax.microedition.media.Player) music.get(null);
        old.stop();
        SilentEvil.soundManager.playMusic("/sounds/music/level.mid");
        assertEquals(javax.microedition.media.Player.CLOSED, old.getState());
        assertNull(System.getProperty("supports.mixing"));
        new AudioPlayer("/sounds/music/level.mid").release();
    }

    public static void exitEndsMidlet() throws Exception {
        waitState(0);
        for (int i = 0; i < 4; i++) {
            key(DOWN);
        }
        send("keyPressed", FIRE);
        wait(3);
        // The emulator drops the context of a destroyed MIDlet.
        assertNull(ClassLoader.getSystemClassLoader().loadClass("org.microemu.MIDletBridge")
            .getMethod("getMIDletContext", MIDlet.class).invoke(null, SilentEvil.instance));
    }

    static Image image;

    /** A black image to draw on; callers hold the game screen's lock, so the loop draws nothing meanwhile. */
    static Graphics paper(int w, int h) {
        image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        return g;
    }

    /** The first and last lit column of row y, or -1, -1. */
    static int[] lit(int y) {
        int w = image.getWidth();
        int[] row = new int[w];
        image.getRGB(row, 0, w, 0, y, w, 1);
        int first = -1, last = -1;
        for (int x = 0; x < w; x++) {
            if ((row[x] & 0xFFFFFF) != 0) {
                last = x;
                first = first < 0 ? x : first;
            }
        }
        return new int[] {first, last};
    }

    // Text: font widths, wrapping and centring, the message box's wrapping and scrolling.
    public static void textRules() {
        waitState(0);
        TextFont font = TextRenderer.fonts[0];
        assertEquals(0, font.getTextWidth(""));
        assertEquals(45, font.getTextWidth("Az~"));
        assertEquals(90, font.getTextWidth("\u041f\u0440\u0438\u0432\u0435\u0442"));
        assertEquals(30, font.getTextWidth("\u041f\u0440\u0438\u0432\u0435\u0442", 2, 4));
        String[] lines = TextRenderer.wrapLines("ab abcd\nxy", 100);
        assertEquals(3, lines.length);
        assertEquals("ab", lines[0]);
        assertEquals("abcd", lines[1]);
        assertEquals("xy", lines[2]);
        synchronized (SilentEvil.gameScreen) {
            Graphics screen = Settings.graphics;
            // A glyph cell is 15 wide: '\u042f' draws, the space and '\u0401' (no glyph) only advance.
            TextFont.graphics = paper(75, 16);
            font.drawText("\u042f \u0401a", 0, 0);
            assertEquals(0, lit(8)[0]);
            assertEquals(59, lit(8)[1]);
            int[] row = new int[75];
            image.getRGB(row, 0, 75, 0, 8, 75, 1);
            assertEquals(0, row[22] & 0xFFFFFF);
            assertEquals(0, row[37] & 0xFFFFFF);
            // Centred lines sit evenly about the centre column, bordered (2) ones too.
            for (int align = 8; align <= 10; align += 2) {
                Settings.graphics = paper(240, 48);
                TextRenderer.drawAlignedLines(lines, 120, 0, 0, align);
                Settings.graphics = screen;
                assertEquals(105, lit(8)[0]);
                assertEquals(134, lit(8)[1]);
                assertEquals(90, lit(24)[0]);
                assertEquals(149, lit(24)[1]);
            }
            // A font's colour changes for the glyphs drawn after.
            TextRenderer.setFontColor(1, 0x00FF00);
            TextFont.graphics = paper(15, 16);
            TextRenderer.fonts[1].drawText("\u042f", 0, 0);
            int[] glyph = new int[1];
            image.getRGB(glyph, 0, 1, 7, 8, 1, 1);
            assertEquals(0x00FF00, glyph[0] & 0xFFFFFF);
        }
        // The message box: new lines, carriage returns, wrapping at the last space within its width.
        List box = new List(15, 110, 212, 113, "a\r\nb c");
        assertEquals(2, box.lines.length);
        assertEquals("a", box.lines[0]);
        assertEquals("b c", box.lines[1]);
        box.scrollUp(100);
        assertEquals(0, box.scrollOffset);
        box.reset(15, 110, 212, 113, "aaaa bbbb cccc dddd");
        assertEquals("aaaa bbbb cccc", box.lines[0]);
        assertEquals("dddd", box.lines[1].trim());
        // A line that starts at a space before a word too wide for the box breaks inside the word.
        box.reset(15, 110, 212, 113, "aaaaaaaaaaaaaa bbbbbbbbbbbbbbbbbbbb");
        assertEquals("aaaaaaaaaaaaaa", box.lines[0]);
        assertEquals(" bbbbbbbbbbbbb", box.lines[1]);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 40; i++) {
            text.append("\u0441\u043b\u043e\u0432\u043e ");
        }
        box.reset(15, 110, 212, 113, text.toString());
        int height = box.lines.length * font.getLineHeight();
        assertTrue(height > 113);
        for (int i = 0; i < box.lines.length; i++) {
            assertTrue(box.lines[i], font.getTextWidth(box.lines[i].trim()) <= 215);
        }
        box.scrollUp(100);
        assertEquals(-10, box.scrollOffset);
        box.scrollUp(9);
        assertEquals(-10, box.scrollOffset);
        box.scrollUp(100000);
        assertEquals(113 - height, box.scrollOffset);
        box.scrollDown(100);
        assertEquals(123 - height, box.scrollOffset);
        box.scrollDown(100000);
        assertEquals(0, box.scrollOffset);
    }

    // Keys of the menu screens: '8'/'2' and Down/Up move (wrapping), '5', fire and the left soft key choose,
    // the right soft key goes back; the about screen only knows Back.
    public static void keyRules() {
        waitState(0);
        key('8');
        key('8');
        key('5');
        OptionsScreen options = (OptionsScreen) shown(OptionsScreen.class);
        key('8');
        assertEquals(1, options.getSelectedIndex());
        key('2');
        assertEquals(0, options.getSelectedIndex());
        key(UP);
        assertEquals(5, options.getSelectedIndex());
        key(DOWN);
        assertEquals(0, options.getSelectedIndex());
        key('5');
        assertTrue(SilentEvil.instance.isSound());
        assertTrue(options.getItems()[0].endsWith(": 1"));
        key(SOFT_LEFT);
        assertFalse(SilentEvil.instance.isSound());
        key(FIRE);
        assertTrue(SilentEvil.instance.isSound());
        key(SOFT_RIGHT);
        shown(Settings.class);
        key('8');
        key('5');
        AboutScreen about = (AboutScreen) shown(AboutScreen.class);
        key(FIRE);
        key(SOFT_LEFT);
        key('5');
        assertSame(about, SilentEvil.display.getCurrent());
        key(SOFT_RIGHT);
        shown(Settings.class);
    }

    // OptionsStore: with nothing stored the settings stand; load gives back each value save wrote, the newest save.
    public static void optionsStoreRules() {
        waitState(0);
        SilentEvil game = SilentEvil.instance;
        new OptionsStore().load();
        assertFalse(game.isSound());
        assertEquals(100, game.getDisplaySize());
        assertEquals(0, Settings.showFps + Settings.textureFilter + Settings.difficulty + Settings.halfTextures);
        game.setSound(true);
        game.setDisplaySize(70);
        Settings.showFps = 1;
        Settings.difficulty = 2;
        Settings.halfTextures = 1;
        new OptionsStore().save();
        Settings.textureFilter = 1;
        Settings.difficulty = 1;
        new OptionsStore().save();
        game.setSound(false);
        game.setDisplaySize(100);
        Settings.showFps = 0;
        Settings.textureFilter = 0;
        Settings.difficulty = 0;
        Settings.halfTextures = 0;
        new OptionsStore().load();
        assertTrue(game.isSound());
        assertEquals(70, game.getDisplaySize());
        assertEquals(1, Settings.showFps);
        assertEquals(1, Settings.textureFilter);
        assertEquals(1, Settings.difficulty);
        assertEquals(1, Settings.halfTextures);
    }

    static Vertex3 v(int x, int y, int depth) {
        Vertex3 p = new Vertex3(x, y, depth);
        p.screenX = x;
        p.screenY = y;
        p.depth = depth;
        return p;
    }

    static TexturedTriangle tri(int depth) {
        return tri(v(0, 0, depth), v(200, 0, depth), v(0, 200, depth));
    }

    static TexturedTriangle tri(Vertex3 a, Vertex3 b, Vertex3 c) {
        return new TexturedTriangle(a, b, c, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
    }

    static QuadFace quad(Vertex3 a, Vertex3 b, Vertex3 c, Vertex3 d) {
        return new QuadFace(a, b, c, d, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
    }

    // Culling (drawn only facing the eye, in front of it, within sight and the clip), light, angles and the far-first sort.
    public static void rendererRules() {
        newGame();
        TexturedTriangle t = tri(-1000);
        // Culled by the nearest corner: one behind the eye rejects the face, one past sight does not.
        assertFalse(tri(v(0, 0, -1000), v(200, 0, 500), v(0, 200, -1000)).isCulled(0, 0, 240, 200));
        assertTrue(tri(v(0, 0, -1000), v(200, 0, -Level.visible - 10), v(0, 200, -1000)).isCulled(0, 0, 240, 200));
        assertTrue(t.isCulled(0, 0, 240, 200));
        assertEquals(-4000, t.sortKey);
        Vertex3 a = v(0, 0, -1000), b = v(60, 0, -1000), c = v(60, 60, -1000), d = v(0, 60, -1000);
        assertFalse(tri(a, d, b).isCulled(0, 0, 240, 200));
        assertFalse(tri(500).isCulled(0, 0, 240, 200));
        assertFalse(tri(-Level.visible - 10).isCulled(0, 0, 240, 200));
        assertFalse(tri(-1000).isCulled(300, 0, 540, 200));
        assertFalse(tri(-1000).isCulled(0, 300, 240, 500));
        assertTrue(tri(-1000).isCulled(199, 199, 240, 240));
        QuadFace quad = quad(a, b, c, d);
        assertTrue(quad.isCulled(0, 0, 240, 200));
        assertTrue(Math.abs(quad.sortKey + 4000) <= 5);
        assertFalse(quad(a, d, c, b).isCulled(0, 0, 240, 200));
        assertFalse(quad.isCulled(61, 0, 240, 200));
        assertFalse(quad(a, b, c, v(0, 60, 500)).isCulled(0, 0, 240, 200));
        assertTrue(quad(a, b, v(60, 60, -Level.visible - 10), d).isCulled(0, 0, 240, 200));
        // Light: most along the face's normal, less at a slant, none at a right angle.
        assertEquals(254, GeomUtil.calcLight(0, 4096, 0, 0, 4096, 0));
        assertEquals(128, GeomUtil.calcLight(0, 4096, 0, 0, 4096, 4096));
        assertEquals(0, GeomUtil.calcLight(0, 4096, 0, 4096, 0, 0));
        // Angles from the second point to the first, 0..359 degrees.
        assertEquals(63, Transform.angleBetween(1, 2, 0, 0));
        assertEquals(135, Transform.angleBetween(-5, 5, 0, 0));
        // Faces over the same pixels, queued in no order: the nearest is drawn last, over the others.
        Texture floor = Texture.load("/textures/floor.png"), wall = Texture.load("/textures/wall.png");
        int[] depths = {-3000, -9000, -1500, -800, -4000, -2000, -6000};
        for (int round = 0; round < 2; round++) {
            Renderer renderer = new Renderer(64, 64);
            for (int i = 0; i < depths.length; i++) {
                renderer.add(tri(depths[i]));
                renderer.getItems()[renderer.getCount() - 1].texture = (depths[i] == -800) == (round == 0) ? wall : floor;
            }
            renderer.flush();
            Texture top = round == 0 ? wall : floor;
            assertEquals(top.pixels[0] & 0xFFFFFF, renderer.getPixels()[10 * 64 + 10] & 0xFFFFFF);
        }
    }
}
