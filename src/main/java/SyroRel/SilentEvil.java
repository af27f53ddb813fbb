/*
 * MIDlet entry point and holder of the game's statics. The constructor publishes the instance,
 * display, random source and game screen through static fields, then counts level files by probing
 * resources. startApp runs its setup once: it loads saved settings, shows the game screen and
 * starts a thread that runs it. Settings are kept as a single RMS record of one boolean followed
 * by eleven ints. saveSettingToStore and loadSettingFromStore must write and read that sequence in
 * the same order.
 */
package SyroRel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * SilentEvil is the MIDlet entry point. It initializes the main game screen,
 * tracks unlock progress, and persists settings to the RMS.
 */
public final class SilentEvil extends MIDlet {
   private boolean started;
   public int levelCount;
   private boolean soundEnabled;
   public int displaySize;
   public int unlockedLevels;
   public static SoundManager soundManager;
   public static SilentEvil instance;
   public static Random random;
   public static int playerProgress;
   public static Display display;
   public static MIDlet midlet;
   public static Settings gameScreen;
   public Thread gameThread;
   public static int extraLevelCount;
   private GameConfig gameText;

   public SilentEvil() {
      instance = this;
      display = Display.getDisplay(this);
      midlet = this;
      random = new Random();
      this.started = false;
      gameScreen = new Settings();
      this.soundEnabled = false;
      this.displaySize = 100;
      this.unlockedLevels = 1;

      int levelIndex;
      // Counts consecutively numbered files from level_1.txt and stops at the first one missing or
      // at 50. If level_3.txt is missing, levelCount is 2 even when later files exist.
      for(levelIndex = 0; levelIndex < 50 && resourceExists("/level/level_" + (levelIndex + 1) + ".txt"); ++levelIndex) {
      }

      this.levelCount = levelIndex;

      // The same probe for extra levels, capped at 20.
      for(levelIndex = 0; levelIndex < 20 && resourceExists("/level/extra/extra_level_" + (levelIndex + 1) + ".txt"); ++levelIndex) {
      }

      extraLevelCount = levelIndex;
   }

   private static boolean resourceExists(String path) {
      try {
         InputStream stream;
         // Any exception counts as missing; an opened stream is closed at once because only its
         // existence matters.
         if ((stream = path.getClass().getResourceAsStream(path)) == null) {
            return false;
         } else {
            stream.close();
            return true;
         }
      } catch (Exception e) {
         return false;
      }
   }

   protected final void startApp() {
      // MIDP calls startApp again after each pause, so the flag keeps the load and the game thread
      // to the first call.
      if (!this.started) {
         // Defaults are set before loading so they stay in effect when no record has been saved
         // yet.
         this.soundEnabled = false;
         this.displaySize = 100;
         this.unlockedLevels = 1;
         this.loadSettingFromStore();
         display.setCurrent(gameScreen);
         (new Thread(gameScreen)).start();
         this.started = true;
      }

   }

   protected final void pauseApp() {
      SoundManager.stopMusicPlayer();
      Settings.pauseRequested = 1;
   }

   protected final void destroyApp(boolean unconditional) {
      if (unconditional) {
         this.notifyDestroyed();
      }

   }

   public final void setSound(boolean enabled) {
      this.soundEnabled = enabled;
      AudioFlags.musicEnabled = enabled;
      AudioFlags.effectsEnabled = enabled;
   }

   public final boolean isSound() {
      return this.soundEnabled;
   }

   public final void setDisplaySize(int size) {
      // Clamped to 50..100: 30 becomes 50 and 120 becomes 100.
      if (size < 50) {
         size = 50;
      }

      if (size > 100) {
         size = 100;
      }

      this.displaySize = size;
   }

   public final int getDisplaySize() {
      return this.displaySize;
   }

   /** The menu font: font 0. */
   public final TextFont getFont() {
      return TextRenderer.fonts[0];
   }

   /** The game text, read from /Configs/text.txt on first use. */
   public final GameConfig getGameText() {
      if (this.gameText == null) {
         this.gameText = GameConfig.loadFromText("/Configs/text.txt");
      }

      return this.gameText;
   }

   public final void setCurrent(Displayable displayable) {
      display.setCurrent(displayable);
   }

   public final int getAvailableLevelCount() {
      // Unlocked levels can exceed the files found; 7 unlocked with 5 files gives 5.
      return Math.min(this.unlockedLevels, this.levelCount);
   }

   public final void addAvailableLevel(int index) {
      // index is zero-based, so reaching index i makes i + 1 levels available. The count only
      // rises, stays within levelCount, and is saved only when it changes: with 3 unlocked, index
      // 3 saves 4, and index 1 does nothing.
      if (index + 1 > this.unlockedLevels && index + 1 <= this.levelCount) {
         this.unlockedLevels = index + 1;
         this.saveSettingToStore();
      }

   }

   public final boolean isLastLevel(int index) {
      return index >= this.levelCount;
   }

   public final void saveSettingToStore() {
      try {
         try {
            // Deleting the whole store keeps exactly one record; a new store numbers its first
            // record 1, which is the id loadSettingFromStore reads. A missing store on the first
            // save is expected.
            RecordStore.deleteRecordStore("SE_GAME");
         } catch (RecordStoreNotFoundException notFound) {
            // nothing saved yet
         }
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(buffer);
         // This write order is the record format; the reads in loadSettingFromStore must follow it
         // field for field.
         output.writeBoolean(this.soundEnabled);
         output.writeInt(this.unlockedLevels);
         output.writeInt(Player.money);
         output.writeInt(GameConfig.currentWeapon);
         output.writeInt(ShopScreen.pistolUnlocked);
         output.writeInt(ShopScreen.twoPistolUnlocked);
         output.writeInt(ShopScreen.crossbowUnlocked);
         output.writeInt(ShopScreen.m16Unlocked);
         output.writeInt(ShopScreen.shotgunUnlocked);
         output.writeInt(Settings.savedCounter);
         output.writeInt(playerProgress);
         output.writeInt(Settings.difficulty);
         byte[] data = buffer.toByteArray();
         output.close();
         buffer.close();
         RecordStore store = RecordStore.openRecordStore("SE_GAME", true);
         try {
            store.addRecord(data, 0, data.length);
         } finally {
            // The store is closed even if addRecord throws.
            store.closeRecordStore();
         }
      } catch (Throwable thrown) {
         // Checked I/O and RMS exceptions are rethrown unchanged without being declared.
         throw sneakyThrow(thrown);
      }
   }

   public final void loadSettingFromStore() {
      try {
         // An empty store leaves the defaults set in startApp.
         if (ModelCodec.getRecordCount("SE_GAME") != 0) {
            byte[] data = ModelCodec.readRecord("SE_GAME", 1);
            ByteArrayInputStream buffer = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(buffer);
            this.soundEnabled = input.readBoolean();
            this.unlockedLevels = input.readInt();
            Player.money = input.readInt();
            GameConfig.currentWeapon = input.readInt();
            ShopScreen.pistolUnlocked = input.readInt();
            ShopScreen.twoPistolUnlocked = input.readInt();
            ShopScreen.crossbowUnlocked = input.readInt();
            ShopScreen.m16Unlocked = input.readInt();
            ShopScreen.shotgunUnlocked = input.readInt();
            Settings.savedCounter = input.readInt();
            playerProgress = input.readInt();
            Settings.difficulty = input.readInt();
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows a checked exception without declaring it
   static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is inferred as RuntimeException at the call site and the cast is erased, so the original
      // throwable propagates as is. The return type lets callers write "throw sneakyThrow(...)";
      // the method never returns normally.
      throw (T) thrown;
   }
}
