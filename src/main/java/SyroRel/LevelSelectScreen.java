/*
 * Lists one menu entry per available level over the shared background, labelled from the game
 * text. Choosing an entry gives a LevelLoader the level file path and number and makes the loader
 * the current screen. Going back restores the screen passed in at construction.
 */
package SyroRel;

import javax.microedition.lcdui.Graphics;

public final class LevelSelectScreen extends MenuScreen {
	private SilentEvil game;
	private Settings returnScreen;
	public Settings levelBackground;

	private Object selectedLevel;

	public LevelSelectScreen(SilentEvil parent, Settings backScreen, Settings bg) {
		this.game = parent;
		this.returnScreen = backScreen;
		this.levelBackground = bg;
		// Entry i takes the key LEVEL_NAME(i+1), so a count of 3 gives LEVEL_NAME1 to LEVEL_NAME3.
		String[] opts = new String[game.getAvailableLevelCount()];
		for (int i = 0; i < opts.length; i++) {
			opts[i] = game.getGameText().getString("LEVEL_NAME" + (i + 1));
		}
		GameConfig text = game.getGameText();
		setup(game.getFont(), opts, text.getString("SELECT"), text.getString("BACK"));
	}

	protected final void paint(Graphics g) {
		levelBackground.paintBackground(g);
		super.paint(g);
	}

	protected final void goBack() {
		this.game.setCurrent(returnScreen);
	}

	protected final void onSelect() {
		startLevel();
	}

	protected final void startLevel() {
		// Menu index 0 maps to level 1 and "/level/level_1.txt". selectedLevel is never assigned in
		// this class, so the loader gets null.
		int levelNumber = getSelectedIndex() + 1;
		String levelPath = "/level/level_" + levelNumber + ".txt";
		LevelLoader load = new LevelLoader(game, levelBackground, levelPath, levelNumber, selectedLevel);
		game.setCurrent(load);
	}

}
