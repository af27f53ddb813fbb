package SyroRel;

import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that draws a MenuList plus two soft key labels.
 */
public class MenuScreen extends BaseCanvas {
    private MenuList menu;

    public MenuScreen() {
        this.setFullScreenMode(true);
    }

    public void release() {
        super.release();
        this.menu = null;
    }

    /**
     * Must run before paint or navigation, because menu is null until then and again after
     * release. The font goes to both the list and the canvas.
     */
    protected final void setup(TextFont font, String[] items, String leftLabel, String rightLabel) {
        this.menu = new MenuList(items);
        this.menu.setFont(font);
        this.setFont(font);
        this.setSoftKeys(leftLabel, rightLabel);
    }

    protected void paint(Graphics graphics) {
        this.menu.draw(graphics, 0, 0, this.getWidth(), this.getHeight());
        this.drawSoftKeys(graphics);
    }

    protected final void moveDown() {
        this.menu.moveDown();
        this.repaint();
    }

    protected final void moveUp() {
        this.menu.moveUp();
        this.repaint();
    }

    public final int getSelectedIndex() {
        return this.menu.getSelectedIndex();
    }

    public final String[] getItems() {
        return this.menu.getItems();
    }
}
