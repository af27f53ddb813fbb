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
    }
}
