/*
 * Each label reads "name: value", built from values held in SilentEvil and in Settings statics. A
 * selection reads the item's current value, writes back the next one, then rebuilds that label and
 * repaints. Values change at once but are only written to OptionsStore when the player goes back.
 */
package SyroRel;

import javax.microedition.lcdui.Graphics;

/**
 * The six saved player settings, each shown with its value. Selecting an item steps its value;
 * going back saves them (OptionsStore) and returns to the main menu.
 */
public final class OptionsScreen extends MenuScreen {
   private static final String[] KEYS = {"SOUND", "DISPLAY_SIZE", "SHOW_FPS", "TEXTURE_FILTER", "DIFFICULTY", "HALF_TEXTURES"};
   private final SilentEvil game;
   private final Settings returnScreen;

   public OptionsScreen(SilentEvil game, Settings returnScreen) {
      this.game = game;
      this.returnScreen = returnScreen;
      GameConfig text = game.getGameText();
      // The items start as an array of nulls sized to KEYS; the loop below fills every label
      // before the constructor returns.
      this.setup(game.getFont(), new String[KEYS.length], text.getString("SELECT"), text.getString("BACK"));
      for (int i = 0; i < KEYS.length; i++) {
         this.updateItem(i);
      }
   }

   /**
    * Indices 0 to 4 are matched explicitly; any other index, 5 in practice, reads halfTextures.
    * Sound is given as 1 or 0.
    */
   private int getValue(int item) {
      switch (item) {
         case 0:
            return this.game.isSound() ? 1 : 0;
         case 1:
            return this.game.getDisplaySize();
         case 2:
            return Settings.showFps;
         case 3:
            return Settings.textureFilter;
         case 4:
            return Settings.difficulty;
         default:
            return Settings.halfTextures;
      }
   }

   /** The list holds the same array getItems returns, so the label changes in place. */
   private void updateItem(int item) {
      this.getItems()[item] = this.game.getGameText().getString(KEYS[item]) + ": " + this.getValue(item);
   }

   protected final void paint(Graphics g) {
      // The background is painted first so that the list drawn by super.paint lands on top of it.
      this.returnScreen.paintBackground(g);
      super.paint(g);
   }

   protected final void onSelect() {
      int item = this.getSelectedIndex();
      int value = this.getValue(item);
      switch (item) {
         case 0:
            // A current value of 0 means sound is off, so this flips it.
            this.game.setSound(value == 0);
            break;
         case 1:
            // Steps up by 10 and wraps from 100 or more back to 50, so 90 becomes 100 and 100
            // becomes 50.
            this.game.setDisplaySize(value >= 100 ? 50 : value + 10);
            break;
         case 2:
            // 1 - value toggles between 0 and 1; the same holds for the two flags below.
            Settings.showFps = 1 - value;
            break;
         case 3:
            Settings.textureFilter = 1 - value;
            break;
         case 4:
            // Cycles 0, 1, 2 and back to 0.
            Settings.difficulty = (value + 1) % 3;
            break;
         default:
            Settings.halfTextures = 1 - value;
      }

      // The label must be rebuilt because its text embeds the value just changed.
      this.updateItem(item);
      this.repaint();
   }

   protected final void goBack() {
      // All settings are saved once on leaving, not after each change.
      new OptionsStore().save();
      this.game.setCurrent(this.returnScreen);
   }
}
