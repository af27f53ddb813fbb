/*
 * Counts frames and reports a frames-per-second figure. Each getFps call adds the time since the
 * previous call, and once at least a second has built up, the frame count becomes the reported
 * value and both tallies restart.
 */
package SyroRel;

public final class FpsCounter {
    private static long lastTime;
    private static long elapsedMs;
    private static int frames;
    private static int fps;
    
    static {
        Static.regClass(16);
        initStatics();
    }
    
    public static int getFps() {
        final long currentTimeMillis = System.currentTimeMillis();
        final long timeDifference = currentTimeMillis - lastTime;
        lastTime = currentTimeMillis;
        elapsedMs += timeDifference;
        ++frames;
        if (elapsedMs >= 1000L) {
            fps = frames;
            frames = 0;
            elapsedMs = 0L;
        }
        return fps;
    }
    
    public static void initStatics() {
        elapsedMs = 0L;
    }
    
    public static void clearStatics() {
        FpsCounter.lastTime = 0L;
        FpsCounter.elapsedMs = 0L;
        frames = 0;
        fps = 0;
    }
}
