package SyroRel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shows a loading line while a thread builds the level, then starts the level's music and hands
 * over to the game screen in its play state.
 */
public final class LevelLoader extends Canvas implements Runnable {
   private final SilentEvil game;
   private final Settings screen;
   private final String path;
   private final int level;
   private final Object playerData;
   private boolean started;

   public LevelLoader(SilentEvil game, Settings screen, String path, int level, Object playerData) {
      this.game = game;
      this.screen = screen;
      this.path = path;
      this.level = level;
      this.playerData = playerData;
      this.setFullScreenMode(true);
   }

   /** The first paint starts the build, so the loading line is on screen while it runs. */
   protected void paint(Graphics g) {
      this.screen.paintBackground(g);
      TextRenderer.drawAligned(this.game.getGameText().getString("LOADING"), this.getWidth() >> 1, this.getHeight() >> 1, 0, 8 | 4, g);
      if (!this.started) {
         this.started = true;
         new Thread(this).start();
      }
   }

   public void run() {
      Settings.currentLevel = new GameLevel(this.game, this.path, this.level, this.playerData);
      GameLevel.levelState = 0;
      GameLevel.menuState = 0;
      SilentEvil.soundManager.playMusic(Level.music);
      Settings.state = 1;
      this.game.setCurrent(this.screen);
   }
}
