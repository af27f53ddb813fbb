package SyroRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The jobs a player does, one each, run inside the started MIDlet. */
public class Jobs extends Play {
    public static void startShowsMenu() {
        waitState(0);
        assertSame(SilentEvil.gameScreen, SilentEvil.display.getCurrent());
        assertEquals(240, Settings.screenWidth);
        assertEquals(320, Settings.screenHeight);
    }

    public static void newGamePlaysLevelOne() {
        GameLevel level = newGame();
        assertNotNull(level);
        assertEquals(1, level.levelIndex);
        assertTrue(GameLevel.isTutorial);
        // One frame as the loop draws it: floor below the sky in the 3D view, the life panel at
        // the bottom.
        javax.microedition.lcdui.Image shot = LevelJobs.frame(null);
        int[] px = new int[3];
        shot.getRGB(px, 0, 1, 120, 70, 1, 1);
        shot.getRGB(px, 1, 1, 120, 250, 1, 1);
        shot.getRGB(px, 2, 1, 120, 300, 1, 1);
        assertTrue(px[0] != px[1]);
        assertTrue((px[2] & 0xFFFFFF) != 0);
    }
}
