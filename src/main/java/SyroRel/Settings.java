/*
 * run fills the shared statics (graphics, screen size, fonts, sound manager, saved options, hud,
 * message box, main menu), then loops. Each pass ticks the current state under the canvas lock,
 * flushes the buffer and sleeps out the rest of about 50 ms. The key handlers take the same lock,
 * so a key event never lands in the middle of a tick. The main menu starts the loader, level list,
 * options or about screen, or exits.
 */
package SyroRel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game screen, shown first, and the game loop that SilentEvil runs in its own thread. Game
 * code draws on the static graphics outside paint; each tick ends with flushGraphics.
 * States: 0 main menu, 1 play, 11 the next level was built and is shown loading, 16 shop.
 */
public final class Settings extends GameCanvas implements Runnable {
   public static Graphics graphics;
   public static int screenWidth;
   public static int screenHeight;
   /** The key held in play, 0 when none. */
   public static int keyCode;
   public static int state;
   public static int pendingAction;
   /** Ticks the loading screen of state 11 has been shown. */
   public static int loadingLevel;
   public static int nextLevel;
   public static GameLevel currentLevel;
   public static Hud hud;
   public static List messageBox;
   public static int difficulty;
   public static int savedCounter;
   public static int textureFilter;
   public static int showFps;
   /**
    * 1 freezes ticking; the next key press clears it and, outside the main menu, restarts the
    * level music.
    */
   public static int pauseRequested;
   /** 1 loads textures at half size. */
   public static int halfTextures;
   private MenuList menu;
   private boolean running;

   public Settings() {
      // Passing false keeps key events coming to keyPressed and keyReleased.
      super(false);
      this.setFullScreenMode(true);
   }

   public static int min(int a, int b) {
      return Math.min(a, b);
   }

   public static int getFps() {
      return FpsCounter.getFps();
   }

   /** The level's SNOW overlay. */
   public static void drawOverlay(Graphics g) {
      if (Weapon.fxImage != null) {
         g.drawImage(Weapon.fxImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
      }
   }

   /** The menu background, also drawn under the level list, the about screen and loading. */
   public void paintBackground(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
   }

   public void run() {
      // A GameCanvas's graphics draw into an off-screen buffer that appears only after
      // flushGraphics.
      graphics = this.getGraphics();
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
      TextRenderer.addFont("/font/font.png", 0xFFFFFF, 15, 16);
      // Same image loaded twice, once in white and once in a yellow-orange colour.
      TextRenderer.addFont("/font/font.png", 0xFFCC00, 15, 16);
      SilentEvil.soundManager = new SoundManager();
      SilentEvil.soundManager.setMusicVolume(100);
      SilentEvil.soundManager.setSfxVolume(100);
      new OptionsStore().load();
      hud = new Hud();
      messageBox = new List(0, 0, 0, 0, null);
      GameConfig text = SilentEvil.instance.getGameText();
      this.menu = new MenuList(new String[] {
         text.getString("NEW_GAME"), text.getString("CHOOSE_LEVEL"), text.getString("OPTIONS"), text.getString("ABOUT"), text.getString("EXIT")
      });
      this.menu.setFont(SilentEvil.instance.getFont());
      state = 0;
      this.running = true;

      while (this.running) {
         long start = System.currentTimeMillis();
         // While another screen such as the loader or options is current, the loop neither updates
         // nor draws, but still sleeps.
         if (this.isShown()) {
            synchronized (this) {
               this.tick();
            }
            this.flushGraphics();
         }

         // A 30 ms tick sleeps 20 ms; a 60 ms tick gives -10, so it sleeps 1 ms and still yields.
         long wait = 50L - (System.currentTimeMillis() - start);
         try {
            Thread.sleep(wait > 0L ? wait : 1L);
         } catch (InterruptedException e) {
         }
      }
   }

   private void tick() {
      // While paused the last frame stays until a key resumes.
      if (pauseRequested == 1) {
         return;
      }

      if (state == 0) {
         // The last level ends here with the level music still on.
         if (SoundManager.isMusicPlaying()) {
            SoundManager.stopMusicPlayer();
         }

         this.paintBackground(graphics);
         this.menu.draw(graphics, 0, 0, screenWidth, screenHeight);
      } else if (state == 11) {
         this.paintBackground(graphics);
         GameConfig text = SilentEvil.instance.getGameText();
         // The level number is appended to the key, so nextLevel 2 looks up "LEVEL_NAME2".
         TextRenderer.drawAligned(text.getString("LEVEL_NAME" + nextLevel), screenWidth >> 1, screenHeight >> 1, 0, 8 | 4, graphics);
         TextRenderer.drawAligned(text.getString("LOADING"), screenWidth >> 1, (screenHeight >> 1) + 30, 0, 8 | 4, graphics);
         // Pre-increment: counting from 0 it switches on the 21st tick, about one second.
         if (++loadingLevel > 20) {
            SilentEvil.soundManager.playMusic(Level.music);
            state = 1;
         }
      } else if (state == 16) {
         GameLevel.shopScreen.paint();
      } else {
         // Play, and any state number not handled above, runs the level.
         currentLevel.update();
      }
   }

   protected synchronized void keyPressed(int code) {
      // A key that resumes is used up and does nothing else.
      if (pauseRequested == 1) {
         pauseRequested = 0;
         if (state != 0) {
            SilentEvil.soundManager.playMusic(Level.music);
         }
         return;
      }

      if (state == 0) {
         if (code == -1 || code == KEY_NUM2) {
            this.menu.moveUp();
         } else if (code == -2 || code == KEY_NUM8) {
            this.menu.moveDown();
         } else if (code == -5 || code == KEY_NUM5 || code == -6) {
            this.select(this.menu.getSelectedIndex());
         }
      } else if (state == 16) {
         if (code == -3 || code == KEY_NUM4) {
            GameLevel.shopScreen.previousItem();
         } else if (code == -4 || code == KEY_NUM6) {
            GameLevel.shopScreen.nextItem();
         } else if (code == -5 || code == KEY_NUM5 || code == -6) {
            GameLevel.shopScreen.purchase();
         } else if (code == -7 || code == KEY_NUM1) {
            state = 1;
         }
      } else if (state == 1) {
         // Recorded only in play; any release below clears it to 0, whichever key was released.
         keyCode = code;
         currentLevel.keyPressed(code);
      }
   }

   protected synchronized void keyReleased(int code) {
      keyCode = 0;
      if (currentLevel != null) {
         currentLevel.keyReleased(code);
      }
   }

   private void select(int item) {
      SilentEvil game = SilentEvil.instance;
      if (item == 0) {
         // A new game always starts at level 1 with no carried player data.
         game.setCurrent(new LevelLoader(game, this, "/level/level_1.txt", 1, null));
      } else if (item == 1) {
         game.setCurrent(new LevelSelectScreen(game, this, this));
      } else if (item == 2) {
         game.setCurrent(new OptionsScreen(game, this));
      } else if (item == 3) {
         game.setCurrent(new AboutScreen(game, this));
      } else {
         // Ends the loop after the current pass, then shuts the application down.
         this.running = false;
         game.destroyApp(true);
      }
   }
}
