/*
 * Runs one playable level. The constructor loads HUD images and the world from a level path,
 * places the player and camera at the spawn point, and resets per-level static flags. Each update
 * applies held keys to the player, advances the world, runs proximity triggers for scream effects
 * and key pickups, counts the exit timers, and normally ends by calling render. render draws the
 * 3D view letterboxed on the screen, with HUD bands above and below, then overlays messages chosen
 * from the timers and static state. keyPressed and keyReleased feed the KeyHandler and the
 * lastKeyCode field that update polls. Once the exit timer passes 20, update saves progress,
 * releases this level and either returns to state 0 or builds the next GameLevel.
 */
package SyroRel;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameLevel implements Runnable {
   private final SilentEvil game;
   private TextFont viewport;
   public int levelIndex;
   private final Object playerData;
   private final int screenWidth;
   private final int screenHeight;
   private boolean needsRedraw;
   private KeyHandler keyInput;
   /**
    * Last pressed key, cleared on release; update polls it for '*', '#', '0' and '3'.
    */
   private int lastKeyCode;
   private int spareE;
   private int spareF;
   /**
    * Tilt inputs read by update; the axis with the larger magnitude decides between turning and
    * looking.
    */
   private int tiltX;
   private int tiltY;
   private Thread loopThread;
   private boolean spareFlag;
   private boolean redrawRequested;
   /**
    * Stays 0 until the player reaches the exit, then counts update calls; above 2 the HUD is
    * redrawn, and above 20 the level ends.
    */
   private int exitTimer;
   /**
    * Stays 0 until the world reports the exit open, then counts update calls; render shows hint
    * text 47 while it is between 1 and 44.
    */
   public int hintTimer;
   /**
    * Values recorded at the last redraw check; update compares the player's current health, ammo,
    * money and score against these four.
    */
   private int lastHealth;
   private int lastAmmo;
   private int lastMoney;
   private int lastScore;
   public Player player;
   public GameWorld world;
   private Image spareImage;
   private Image lifeBarEmpty;
   private Image pistolIcon;
   private Image moneyIcon;
   private Image extraImage;
   private AudioPlayer controls;
   /**
    * Keys picked up in this level. It is static, reset in the constructor, and compared with
    * Level.pointCounters.length to unlock the exit.
    */
   public static int keysFound;
   public int mode;
   public static int startMode;
   public static int lastKeyStatic;
   public static int projectionMode;
   public static int tick;
   private static Image[] weaponIcons;
   public static Graphics graphics;
   /**
    * 0 while keys remain and 1 once all are found in missionMode 0; update sets it back to 0 when
    * it moves to the next level.
    */
   public static int levelState;
   public static int messageShown;
   /**
    * Set to 1 while world.isAtShop reports the player at a shop and recomputed every update; it
    * gates the shop text and the '1' key.
    */
   public static int shopPrompt;
   public Image lifeBarFill;
   public Image lifePanel;
   public static int missionMode;
   /**
    * Set to 1 while the message box is open; update then skips all game logic and only renders.
    */
   public static int menuState;
   public static Image faceImage;
   public static ShopScreen shopScreen;
   public static int lookDirection;
   public static boolean playerHit;
   public static int snowMode;
   public Camera camera;
   public static boolean isTutorial;

   public GameLevel(SilentEvil game, String path, int levelIndex, Object playerData) {
      // Clears the renderer's static strips before the new world is loaded.
      Renderer.strip = null;
      Renderer.strip2 = null;
      Renderer.strip3 = null;
      Renderer.strip4 = null;
      isTutorial = false;
      // Level 1 counts as the tutorial, which hides the weapon icon and ammo counter in render.
      if (levelIndex == 1) {
         isTutorial = true;
      }

      // Static pickup state survives between instances, so it is reset for each new level.
      messageShown = 0;
      keysFound = 0;
      this.pistolIcon = this.loadImage("/image2d/hud_icon_pistol.png");
      faceImage = this.loadImage("/image2d/faces/0_0.png");
      weaponIcons = new Image[6];
      weaponIcons[0] = this.loadImage("/image2d/hud_icon_axe.png");
      weaponIcons[1] = this.loadImage("/image2d/hud_icon_pistol.png");
      weaponIcons[2] = this.loadImage("/image2d/hud_icon_pistol2.png");
      weaponIcons[3] = this.loadImage("/image2d/hud_icon_crossbow.png");
      weaponIcons[4] = this.loadImage("/image2d/hud_icon_m16.png");
      weaponIcons[5] = this.loadImage("/image2d/hud_icon_shotgun.png");
      projectionMode = 0;
      startMode = SilentEvil.random.nextInt(4);
      this.needsRedraw = true;
      this.redrawRequested = false;
      this.exitTimer = 0;
      this.hintTimer = 0;
      this.game = game;
      this.levelIndex = levelIndex;
      this.playerData = playerData;
      this.screenWidth = Settings.screenWidth;
      this.screenHeight = Settings.screenHeight;
      this.keyInput = new KeyHandler(Settings.hud);
      this.lifePanel = this.loadImage("/image2d/hud_life_panel.png");
      this.lifeBarEmpty = this.loadImage("/image2d/hud_bar_empty_life.png");
      this.lifeBarFill = this.loadImage("/image2d/hud_bar_life.png");
      this.moneyIcon = this.loadImage("/image2d/hud_money.png");
      try {
         // The viewport takes the full screen width and a height of screenHeight / 1.25, scaled by
         // the display-size percent. For example, height 320 at 100 gives 256, which leaves 64
         // rows for the HUD bands.
         this.world = Level.loadLevel(
            this.screenWidth, (int)((float)this.screenHeight / 1.25F * ((float)game.getDisplaySize() / 100.0F)), path
         );
      } catch (IOException e) {
         // An IOException from the level file is rethrown unchecked, so construction fails instead
         // of producing a level without a world.
         throw SilentEvil.sneakyThrow(e);
      }
      if (this.world.getScene().getSkybox() != null) {
         this.world.getScene().getSkybox().enable(true);
      }

      // The player is sized to the renderer and placed at the world's spawn. playerData is passed
      // on as given, and it is null when update builds the next level.
      this.player = new Player(
         this.world.getRenderer().getWidth(), this.world.getRenderer().getHeight(), this.world.getPlayerPosition(), this.playerData
      );
      this.world.getScene().setPlayer(this.player);
      startMode = levelIndex;
      this.camera = new Camera(this.world.getPlayerPosition());
      // Lays the box out at x 15, y screenHeight/2 - 50 (10 / 2 * 10 is 50 in integer maths),
      // width screenWidth - 28 and height 113. Its text is Level.pointText with each '*' turned
      // into a line break.
      Settings.messageBox
         .reset(15, (Settings.screenHeight >> 1) - 10 / 2 * 10, Settings.screenWidth - 28, 10 * 11 + 3, Level.pointText.replace('*', '\n'));
      Weapon.exitMarker = new EffectWithFrames();
   }

   public void run() {
   }

   /**
    * A missing image resource is rethrown unchecked, so a bad path aborts the constructor.
    */
   private Image loadImage(String path) {
      try {
         return Image.createImage(path);
      } catch (IOException e) {
         throw SilentEvil.sneakyThrow(e);
      }
   }

   /**
    * Disposes the world and player and drops several HUD images. world and player are null
    * afterwards, so render and update must not run on this instance again; update returns right
    * after calling it.
    */
   public void release() {
      this.world.dispose();
      this.world = null;
      this.player.dispose();
      this.player = null;
      this.extraImage = null;
      this.moneyIcon = null;
      this.pistolIcon = null;
      this.lifeBarEmpty = null;
      this.spareImage = null;

      // Empties every slot of the global sound manager's effect array but keeps the array's
      // length.
      for (int i = 0; i < SilentEvil.soundManager.sfxPlayers.length; i++) {
         SilentEvil.soundManager.sfxPlayers[i] = null;
      }
   }

   private final void drawMessage(Graphics graphics, String text) {
      // Wraps the text to the screen width minus 20 and centres the lines on the middle of the
      // screen.
      String[] lines = TextRenderer.wrapLines(text, Settings.screenWidth - 20);
      TextRenderer.drawAlignedLines(lines, Settings.screenWidth >> 1, Settings.screenHeight >> 1, 1, 24);
   }

   /**
    * Draws one frame. update calls it, and so does keyPressed directly.
    */
   public void render() {
      Renderer renderer = this.world.getRenderer();
      boolean dead = this.player.isDead();

      // The order matters here: the camera follows the player's current transform, then picks a
      // target from the scene, and only after that is the view frame given to the renderer, so the
      // frame shows this tick's position.
      Transform transform = this.player.getBody().getTransform();
      this.camera.update(transform);
      this.camera.updateTarget(this.world.getScene());
      renderer.updateCamera(this.camera.getViewFrame());
      // Vertical offset that centres the viewport. For example, a 320-row screen with a 256-row
      // viewport gives 32, leaving bands of 32 rows above and below.
      int offsetY = this.screenHeight / 2 - renderer.getHeight() / 2;
      this.world.getRenderer().fill(Level.skyColor);
      // Passes the camera's current target index, taken after updateTarget ran for this frame.
      this.world.updateRegion(this.camera.getCurrentTargetIndex());
      // playerHit is refreshed from the player on every frame, before the world is drawn.
      playerHit = this.player.consumeHitFlag();
      this.world.render(Settings.graphics, 0, offsetY);
      if (!dead) {
         // The inventory HUD is clipped to the viewport, then the clip is restored to the whole
         // screen for the bands and text that follow.
         Settings.graphics.setClip(0, offsetY, renderer.getWidth(), renderer.getHeight());
         this.player.getInventory().drawHud(Settings.graphics, offsetY, renderer.getWidth(), renderer.getHeight());
         Settings.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      }

      if (dead) {
         this.drawMessage(Settings.graphics, this.game.getGameText().getString("46"));
      } else {
         // Each triggered scream shows its image while its counter is between 1 and 6. Because
         // update advances the counters, the image stays for only a few updates after the trigger.
         if (Level.screamMode == 1) {
            for (int i = 0; i < Level.screamCounters.length; i++) {
               if (Level.screamCounters[i] > 0 && Level.screamCounters[i] < 7) {
                  Settings.graphics.drawImage(Level.screamImage, Settings.screenWidth / 2, Settings.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
               }
            }
         }

         // Black bands fill the space above and below the viewport. Money is drawn at the middle
         // of the top band, and weapon info at the middle of the bottom band (ry).
         Settings.graphics.setColor(0);
         Settings.graphics.fillRect(0, 0, this.screenWidth, offsetY);
         Settings.graphics.fillRect(0, offsetY + renderer.getHeight(), this.screenWidth, this.screenHeight - (offsetY + renderer.getHeight()));
         int centerY = offsetY / 2;
         Settings.graphics.drawImage(this.moneyIcon, 4, centerY, Graphics.VCENTER | Graphics.LEFT);
         TextRenderer.drawString(Settings.graphics, " " + this.player.getMoney(), 4 + this.moneyIcon.getWidth(), centerY - 5, 1);
         int ry = this.screenHeight - offsetY / 2;
         // The life panel and bar use fixed coordinates, unlike the bands, which depend on
         // offsetY.
         Settings.graphics.drawImage(this.lifePanel, 0, 288, 0);
         Settings.graphics.drawImage(this.lifeBarEmpty, 33, 296, 0);
         int iconWidth = this.lifeBarFill.getWidth();
         // The bar width scales with health out of 100; for example, health 50 with an 80-pixel
         // bar gives 40. Health must stay within 0..100 for the region to stay inside the image.
         int fillWidth = (int)((float)this.player.getHealth() / 100.0F * iconWidth);
         // Takes the rightmost fillWidth columns, mirrored. The region is anchored BOTTOM|LEFT at
         // (33, 307).
         Settings.graphics.drawRegion(this.lifeBarFill, iconWidth - fillWidth, 0, fillWidth, this.lifeBarFill.getHeight(), Sprite.TRANS_MIRROR, 33, 307, Graphics.BOTTOM | Graphics.LEFT);
         if (!isTutorial) {
            // GameConfig.currentWeapon must stay within 0..5 to index the six icons.
            Settings.graphics.drawImage(weaponIcons[GameConfig.currentWeapon], this.screenWidth - 4, ry, Graphics.VCENTER | Graphics.RIGHT);
            Weapon weapon = this.player.getInventory().getCurrentSlot();
            // Ammo shows only when meleeMode is 0, as loaded/reserve text placed to the left of
            // the weapon icon.
            if (Weapon.meleeMode == 0) {
               TextRenderer.drawString(
                  Settings.graphics,
                  new StringBuffer().append(weapon.getAmmo()).append("/").append(weapon.getReserve()).append(" ").toString(),
                  this.screenWidth - (weaponIcons[GameConfig.currentWeapon].getWidth() + 35),
                  ry - 5,
                  1
               );
            }
         }

         if (shopPrompt == 1) {
            // The shop prompt is drawn at the fixed point (40, 160) while shopPrompt is 1.
            TextRenderer.drawString(Settings.graphics, "Нажми \"1\" для входа в магазин", 40, 160, 1);
         }

         // A picked-up key shows its message while its counter is between 1 and 9. render itself
         // advances the counter, so extra renders from keyPressed shorten the display.
         for (int i = 0; i < Level.pointCounters.length; i++) {
            if (Level.pointCounters[i] > 0 && Level.pointCounters[i] < 10) {
               Level.pointCounters[i]++;
               String message = "Ключь найден, ищите ещё";
               String[] lines = TextRenderer.wrapLines(message, Settings.screenWidth - 20);
               TextRenderer.drawAlignedLines(lines, Settings.screenWidth >> 1, Settings.screenHeight >> 1, 1, 24);
            }
         }

         if (Settings.showFps == 1) {
            TextRenderer.drawString(Settings.graphics, new StringBuffer().append("FPS:").append(Settings.getFps()).toString(), 0, 30, 0);
         }

         // While the box is open, the listed key codes in Settings.keyCode scroll it by 100 on
         // every frame they are held. The area is then cleared, the box painted, and the same
         // rectangle outlined.
         if (menuState == 1) {
            Settings.graphics.setColor(0);
            Settings.graphics.fillRect(5, (Settings.screenHeight >> 1) - 10 / 2 * 10, Settings.screenWidth - 15, 10 * 11 + 3);
            if (Settings.keyCode == -2 || Settings.keyCode == Canvas.KEY_NUM8 || Settings.keyCode == 98 || Settings.keyCode == 118) {
               Settings.messageBox.scrollUp(100);
            }

            if (Settings.keyCode == -1 || Settings.keyCode == Canvas.KEY_NUM2 || Settings.keyCode == 121 || Settings.keyCode == 116) {
               Settings.messageBox.scrollDown(100);
            }

            Settings.messageBox.paint();
            Settings.graphics.setColor(-14328435);
            Settings.graphics.drawRect(5, (Settings.screenHeight >> 1) - 10 / 2 * 10, Settings.screenWidth - 15, 10 * 11 + 3);
         }

         if (menuState == 0) {
            // Once the exit timer is above 2, the HUD is reset and redrawn on every frame.
            if (this.exitTimer > 2) {
               Settings.hud.reset();
               Settings.hud.draw(Settings.graphics);
            }

            // Messages follow a priority: the exit reached (44, or 45 on the last level), then the
            // exit hint during its first counts, then a low-health warning at 15 health or less.
            if (this.exitTimer > 0) {
               if (!this.game.isLastLevel(this.levelIndex)) {
                  this.drawMessage(Settings.graphics, this.game.getGameText().getString("44"));
               } else {
                  this.drawMessage(Settings.graphics, this.game.getGameText().getString("45"));
               }
            } else if (this.hintTimer > 0 && this.hintTimer < 45) {
               this.drawMessage(Settings.graphics, this.game.getGameText().getString("47"));
            } else if (this.player.getHealth() <= 15) {
               // Blinks with the tick count: the message shows while tickCount / 8 is even, so
               // ticks 0 to 7 show it and ticks 8 to 15 hide it.
               if (this.world.getTickCount() / 8 % 2 == 0) {
                  this.drawMessage(Settings.graphics, this.game.getGameText().getString("48"));
               }
            } else if (this.player.getInventory().getCurrentSlot().getReserve() <= 20) {
            }
         }
      }
   }

   /**
    * Updates the static and instance key state, forwards the key to the KeyHandler, and may render
    * or open the shop.
    */
   public void keyPressed(int keyCode) {
      // Key '1' also opens the shop further down when shopPrompt is 1, so one press can do both.
      if (keyCode == Canvas.KEY_NUM1) {
         Camera.useSecondConfig = !Camera.useSecondConfig;
      }

      // Fire (-5) or '5' closes the message box, and the key still goes on to the handling below.
      if (menuState == 1 && (keyCode == -5 || keyCode == Canvas.KEY_NUM5)) {
         menuState = 0;
      }

      lastKeyStatic = keyCode;
      // Key -49 toggles projectionMode only when neither the message box nor the shop prompt is
      // active.
      if (menuState == 0 && shopPrompt == 0 && lastKeyStatic == -49) {
         projectionMode = projectionMode == 0 ? 1 : 0;
      }

      this.lastKeyCode = keyCode;
      this.keyInput.press(keyCode);
      // If the handler's lastKey matches this key, the frame is rendered at once. Only otherwise
      // can '1' at a shop open the shop screen and switch to state 16, and never while the player
      // is dead.
      if (this.lastKeyCode == this.keyInput.lastKey) {
         this.redrawRequested = true;
         this.render();
      } else if (shopPrompt == 1 && this.lastKeyCode == Canvas.KEY_NUM1 && !this.player.isDead()) {
         shopScreen = new ShopScreen(this.game, this.player);
         Settings.state = 16;
      }

      // Key -26 prints the player's x, y and z position to standard output.
      if (keyCode == -26) {
         Transform transform = this.player.getBody().getTransform();
         System.out.println(new StringBuffer().append(transform.tx).append(", ").append(transform.ty).append(", ").append(transform.tz).append(";").toString());
      }
   }

   public void keyReleased(int keyCode) {
      // Clearing lastKeyCode ends the held-key actions that update() repeats for '*', '#' and '0'.
      lastKeyStatic = 0;
      this.lastKeyCode = 0;
      this.keyInput.release(keyCode);
   }

   /**
    * Runs one game tick. Game logic runs only while menuState is 0, but render is called at the
    * end either way; the level-change path renders on its own before it returns.
    */
   public final void update() {
      if (menuState == 0) {
         System.currentTimeMillis();
         // Movement, aiming, jumping and weapon switching are skipped while the player is dead,
         // but the world still updates below.
         if (!this.player.isDead()) {
            if (this.keyInput.strafeLeftHeld()) {
               this.player.strafeLeft();
            }

            if (this.keyInput.strafeRightHeld()) {
               this.player.strafeRight();
            }

            if (this.keyInput.turnRightHeld()) {
               this.player.turnRight();
            }

            if (this.keyInput.turnLeftHeld()) {
               this.player.turnLeft();
            }

            if (this.keyInput.forwardHeld()) {
               this.player.walkForward();
            }

            if (this.keyInput.backHeld()) {
               this.player.walkBack();
            }

            if (this.keyInput.fireHeld()) {
               this.player.pullTrigger();
            }

            if (this.lastKeyCode == Canvas.KEY_STAR) {
               lookDirection = 1;
               this.player.lookVertical(-3);
            }

            if (this.lastKeyCode == Canvas.KEY_POUND) {
               lookDirection = 0;
               this.player.lookVertical(3);
            }

            if (this.lastKeyCode == Canvas.KEY_NUM0) {
               this.player.jump();
            }

            if (this.lastKeyCode == Canvas.KEY_NUM3) {
               // Clearing the key means one press moves one slot, even though update runs on every
               // tick while the key is held.
               this.lastKeyCode = 0;
               this.player.getInventory().nextSlot(this.world.getRenderer().getWidth(), this.world.getRenderer().getHeight());
               // Chooses the animation set for the new weapon index: 0 uses the axe set, 1 and 2
               // share the gun set, and 3 to 5 share a third set. Frame 1 is applied in each case.
               if (GameConfig.currentWeapon == 0) {
                  this.player.animator.frameData = Player.Goes_with_the_axe;
                  this.player.animator.applyFrame(1);
               }

               if (GameConfig.currentWeapon == 1) {
                  this.player.animator.frameData = Player.Comes_with_the_gun;
                  this.player.animator.applyFrame(1);
               }

               if (GameConfig.currentWeapon == 2) {
                  this.player.animator.frameData = Player.Comes_with_the_gun;
                  this.player.animator.applyFrame(1);
               }

               if (GameConfig.currentWeapon == 3) {
                  this.player.animator.frameData = Player.Goes_with_the_machine;
                  this.player.animator.applyFrame(1);
               }

               if (GameConfig.currentWeapon == 4) {
                  this.player.animator.frameData = Player.Goes_with_the_machine;
                  this.player.animator.applyFrame(1);
               }

               if (GameConfig.currentWeapon == 5) {
                  this.player.animator.frameData = Player.Goes_with_the_machine;
                  this.player.animator.applyFrame(1);
               }
            }

            // The tilt axis with the larger squared magnitude wins; for example, tiltX -3 and
            // tiltY 2 give 9 > 4, so the player turns right. Equal magnitudes fall to the vertical
            // branch, and zero on both axes does nothing.
            if (this.tiltX * this.tiltX > this.tiltY * this.tiltY) {
               if (this.tiltX < 0) {
                  this.player.turnRight();
               }

               if (this.tiltX > 0) {
                  this.player.turnLeft();
               }
            } else {
               if (this.tiltY > 0) {
                  this.player.lookVertical(-3);
               }

               if (this.tiltY < 0) {
                  this.player.lookVertical(3);
               }
            }
         }

         // When the player is removable, the world and player are reset to the spawn and both
         // timers are cleared, which restarts the level in place.
         if (this.player.isRemovable()) {
            this.hintTimer = 0;
            this.exitTimer = 0;
            this.world.reset();
            this.player.reset(this.world.getRenderer().getWidth(), this.world.getRenderer().getHeight(), this.world.getPlayerPosition(), this.playerData);
         }

         this.world.updateWorld(this.player);
         if (Level.screamMode == 1) {
            // A counter at 0 arms to 1 when the player comes within 5000 and is raised to 2 in the
            // same pass. The sound plays on the next update, when the counter is found at 2. The
            // counters keep rising after that, so each scream fires only once.
            for (int i = 0; i < Level.screamCounters.length; i++) {
               if (Level.screamCounters[i] == 2) {
                  SilentEvil.soundManager.playSfxDefault(5);
               }

               if (Level.screamCounters[i] == 0
                  && isWithinRange(
                     this.player.getBody().getTransform().tx,
                     this.player.getBody().getTransform().ty,
                     this.player.getBody().getTransform().tz,
                     Level.screamFrames[i].spawn.x,
                     Level.screamFrames[i].spawn.y,
                     Level.screamFrames[i].spawn.z,
                     5000
                  )) {
                  Level.screamCounters[i] = 1;
               }

               if (Level.screamCounters[i] > 0) {
                  Level.screamCounters[i]++;
               }
            }
         }

         // missionMode 1 needs only the exit, while missionMode 0 also needs every key first.
         if (missionMode == 1) {
            if (this.exitTimer == 0 && this.world.isAtExit(this.player)) {
               this.exitTimer = 1;
            }

            if (this.hintTimer == 0 && this.world.isExitOpen(this.player)) {
               this.hintTimer = 1;
            }

            if (this.exitTimer > 0) {
               this.exitTimer++;
            }

            if (this.hintTimer > 0) {
               this.hintTimer++;
            }

            // To leave the level, progress is saved and a last frame drawn, then release nulls
            // world and player, which is why each branch here returns.
            if (this.exitTimer > 20) {
               Player.money += 0;
               this.game.addAvailableLevel(this.levelIndex);
               this.player.saveHealth();
               this.player.saveState();
               this.render();
               this.release();
               Settings.pendingAction = 0;
               Settings.loadingLevel = 0;
               // The last level has no next one: the game ends and the main menu (state 0) returns.
               if (this.game.isLastLevel(this.levelIndex)) {
                  Settings.currentLevel = null;
                  Settings.state = 0;
                  return;
               }
               // The next level uses state 11 and the file /level/level_N.txt, where N is this
               // index plus 1; the new instance starts with null player data.
               Settings.nextLevel = this.levelIndex + 1;
               Settings.state = 11;
               String levelPath = new StringBuffer().append("/level/level_").append(this.levelIndex + 1).append(".txt").toString();
               Settings.currentLevel = new GameLevel(SilentEvil.instance, levelPath, this.levelIndex + 1, null);
               levelState = 0;
               return;
            }
         }

         if (missionMode == 0) {
            if (levelState == 0) {
               for (int i = 0; i < Level.pointCounters.length; i++) {
                  // Each key point within 2000 arms once and adds one to keysFound.
                  if (Level.pointCounters[i] == 0
                     && isWithinRange(
                        this.player.getBody().getTransform().tx,
                        this.player.getBody().getTransform().ty,
                        this.player.getBody().getTransform().tz,
                        Level.pointFrames[i].spawn.x,
                        Level.pointFrames[i].spawn.y,
                        Level.pointFrames[i].spawn.z,
                        2000
                     )) {
                     Level.pointCounters[i] = 1;
                     keysFound++;
                  }
               }

               // With an empty key array, 0 equals 0 and the exit unlocks on the first tick.
               if (Level.pointCounters.length == keysFound) {
                  levelState = 1;
               }
            }

            // The exit and hint timers start only once all keys are found.
            if (levelState == 1 && this.exitTimer == 0 && this.world.isAtExit(this.player)) {
               this.exitTimer = 1;
            }

            if (levelState == 1 && this.hintTimer == 0 && this.world.isExitOpen(this.player)) {
               this.hintTimer = 1;
            }

            if (this.exitTimer > 0) {
               this.exitTimer++;
            }

            if (this.hintTimer > 0) {
               this.hintTimer++;
            }

            // The collected-all-keys message box opens once per level. While menuState is 1, the
            // update logic is skipped until fire or '5' closes the box.
            if (messageShown == 0 && levelState == 1 && !this.player.isDead()) {
               menuState = 1;
               messageShown = 1;
            }

            // Runs the same exit sequence as in missionMode 1, with the same need to return once
            // release has run.
            if (this.exitTimer > 20) {
               Player.money += 0;
               this.game.addAvailableLevel(this.levelIndex);
               this.player.saveHealth();
               this.player.saveState();
               this.render();
               this.release();
               Settings.pendingAction = 0;
               Settings.loadingLevel = 0;
               // The last level has no next one: the game ends and the main menu (state 0) returns.
               if (this.game.isLastLevel(this.levelIndex)) {
                  Settings.currentLevel = null;
                  Settings.state = 0;
                  return;
               }
               Settings.nextLevel = this.levelIndex + 1;
               Settings.state = 11;
               String levelPath = new StringBuffer().append("/level/level_").append(this.levelIndex + 1).append(".txt").toString();
               Settings.currentLevel = new GameLevel(SilentEvil.instance, levelPath, this.levelIndex + 1, null);
               levelState = 0;
               return;
            }
         }

         // Recomputed on every tick, so the shop prompt disappears as soon as the player leaves
         // the shop.
         shopPrompt = this.world.isAtShop(this.player) ? 1 : 0;
         // While no redraw is pending, compares the current HUD values with the recorded ones; on
         // any change it stores the new values and flags a redraw.
         if (!this.needsRedraw) {
            Weapon weapon = this.player.getInventory().getCurrentSlot();
            this.needsRedraw = this.player.getHealth() != this.lastHealth
               || weapon.getAmmo() != this.lastAmmo
               || this.player.getMoney() != this.lastMoney
               || this.player.getScore() != this.lastScore;
            if (this.needsRedraw) {
               this.lastHealth = this.player.getHealth();
               this.lastAmmo = weapon.getAmmo();
               this.lastMoney = this.player.getMoney();
               this.lastScore = this.player.getScore();
            }
         }
      }

      if (this.exitTimer == 1) {
         Settings.hud.hintState = 0;
      }

      this.render();
   }

   public static final int max(int a, int b) {
      // Returns a when the two values are equal.
      return a >= b ? a : b;
   }

   /**
    * Draws a 41 by 51 outline (drawRect covers one extra pixel on each axis) in the colour also
    * used for the message box frame, with the icon inset by one pixel. anchorX is passed as the
    * image anchor, and a null icon leaves only the frame.
    */
   public static void drawIconBox(Image icon, int x, int y, int anchorX) {
      Settings.graphics.setColor(-14328435);
      Settings.graphics.drawRect(x, y, 40 + 1, 50 + 1);
      if (icon != null) {
         Settings.graphics.drawImage(icon, x + 1, y + 1, anchorX);
      }
   }

   /**
    * Returns true when the two points are within range of each other. The per-axis box test runs
    * first, so points far apart on x, y or z are rejected before any squares are taken. The final
    * test compares squared distance with range squared, avoiding a square root. For example, range
    * 2000 compares the sum against 4,000,000.
    */
   public static boolean isWithinRange(int x1, int y1, int z1, int x2, int y2, int z2, int range) {
      // Each difference is at most range per axis once the box test passes, so with range 5000 the
      // sum of squares is at most 75,000,000, which fits in an int.
      return Math.abs(x2 - x1) <= range
         && Math.abs(y2 - y1) <= range
         && Math.abs(z2 - z1) <= range
         ? (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1) + (z2 - z1) * (z2 - z1) <= range * range
         : false;
   }

   /**
    * Replaces only the first occurrence of toReplace, with the replacement argument given before
    * the target. If toReplace is absent, the source comes back unchanged. An empty toReplace
    * matches at index 0, so the replacement is prepended.
    */
   public static String replaceFirst(String source, String replacement, String toReplace) {
      int index = source.indexOf(toReplace);
      return index >= 0 ? new StringBuffer().append(source.substring(0, index)).append(replacement).append(source.substring(index + toReplace.length())).toString() : source;
   }
}
