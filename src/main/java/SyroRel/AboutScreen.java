package SyroRel;

import javax.microedition.lcdui.Graphics;

public final class AboutScreen extends BaseCanvas {

    private int lastPointerY;
    private SilentEvil midlet;
    private Settings returnScreen;

    private ScrollText commandHandler;
    public static String[] creditsLines;
    public float creditsScrollY = 0.0F;
    public float creditsScrollY2 = 500.0F;

    public AboutScreen(SilentEvil midlet, Settings returnScreen) {
        this.midlet = midlet;
        this.returnScreen = returnScreen;

        setFont(midlet.getFont());
        setSoftKeys(null, midlet.getGameText().getString("BACK"));

        int marginX = getWidth() / 15;
        int marginY = getHeight() / 13;
        int innerWidth = getWidth() - (marginX * 2);
        int innerHeight = getHeight() - (marginY * 2);
        // The credits text, a replacement made of "v " plus the MIDlet-Version property, and the
        // marker "#MIDLET_VERSION" go to GameConfig.replaceFirst; the result is wrapped to a width
        // of Settings.screenWidth - 34.
        creditsLines = TextRenderer.wrapLines(GameConfig.replaceFirst(
                "Версия игры #MIDLET_VERSION\n" +
                "© 2016 идея и разработка модинг групы «НОРД ГЕЙМС» на базе игрового движка EXTENDED ICEBERG ENGINE®. SILENT EVIL™ и EXTENDED ICEBERG ENGINE® являются зарегистрированными товарными знаками модинг групы «НОРД ГЕЙМС». Все права сохраняются. Дополнительная информация на www.nord-games.example\n" +
                "\n-Идея-\nLumen\nOrion\n\n\n" +
                "\n-Программирование-\nOrion\n\n\n" +
                "\n-Диалоги-\nLumen\n\n\n" +
                "\n-Графика-\nLumen\nOrion\n\n\n" +
                "\n-Музыка и эффекты-\nLumen\n\n\n\n" +
                "\n-Тестирование-\nLumen\nOrion", new StringBuffer().append("v ").append(midlet.getAppProperty("MIDlet-Version")).toString(), "#MIDLET_VERSION"),
                Settings.screenWidth - 34);
    }

    protected final void paint(Graphics graphics) {
        returnScreen.paintBackground(graphics);
        drawCredits(graphics);
        drawSoftKeys(graphics);
    }

    protected final void onRightSoftKey() {
        midlet.setCurrent(returnScreen);
    }

    protected final void onLeftSoftKey() {
    }

    protected final void onFireKey() {
    }

    protected final void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
        lastPointerY = y;
    }

    protected final void pointerDragged(int x, int y) {
        int delta = y - lastPointerY;
        lastPointerY = y;
        serviceRepaints();
    }
    /**
     * Each offset steps down by one per call and jumps to 500 on passing -500, so it cycles
     * through the 1001 values 500 down to -500. Started at 0 and 500, the two copies stay 500
     * apart within that cycle, one entering as the other leaves.
     */
    public void drawCredits(Graphics graphics) {
        creditsScrollY -= 1;
        creditsScrollY2 -= 1;

        if ((int) creditsScrollY < -500)
            creditsScrollY = 500;

        if ((int) creditsScrollY2 < -500)
            creditsScrollY2 = 500;

        TextRenderer.drawLines(graphics, creditsLines, 0, ((int) creditsScrollY), 1);
        TextRenderer.drawLines(graphics, creditsLines, 0, ((int) creditsScrollY2), 1);

        repaint();
    }

    public static void initStatics() {
    }

    public static void clearStatics() {
        // Only the lines are dropped; the next AboutScreen constructor rebuilds them.
        creditsLines = null;
    }

    static {
        Static.regClass(7);
        initStatics();
    }
}
