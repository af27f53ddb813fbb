/*
 * Base for self-rendering sprites that keeps an integer cache key and the last size seen, so
 * callers can detect stale cached output.
 */
package SyroRel;

public abstract class CachedSprite {
    public abstract void render(Renderer renderer, int x, int y, int scale, int zrot);

    // Used by an object to store cached-rendering information
    // specific to it.
    private int  cacheKey;
    private int  cachedWidth;
    private int  cachedHeight;
    
    
    public final int getCacheKey() {
        return cacheKey;
    }

    public final void setCacheKey(int key) {
        cacheKey = key;
    }
    
    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Returns true, and stores the new size, when width or height changed since the last call or
     * the key is -1.
     */
    protected boolean refreshCache() {
        int newWidth = getWidth(), newHeight = getHeight();
        
        if (cachedWidth != newWidth ||
            cachedHeight != newHeight ||
            cacheKey == -1) {
            cachedWidth = newWidth;
            cachedHeight = newHeight;
            return true;
        }
        
        return false;
    }
}
