/*
 * Tracks a pending quantity and a timed countdown that moves part of it into amount. start arms
 * the countdown when something is pending, and tick advances it. Once elapsed passes duration,
 * consume transfers at most maxTime from pending to amount. isActive and progressPercent report on
 * the countdown, and an elapsed of -1 means idle.
 */
package SyroRel;

public final class Cooldown
{
    private final short maxTime;
    private short pending;
    private short amount;
    private final short duration;
    private short elapsed;
    
    public Cooldown(final int maxTime, final int duration) {
        this.elapsed = -1;
        this.maxTime = (short)maxTime;
        this.duration = (short)duration;
    }
    
    public final void setPending(final int value) {
        this.pending = (short)value;
    }
    
    public final void addPending(final int value) {
        this.pending += value;
    }
    
    /**
     * Starts counting only when something is pending and no countdown is running; currentWeapon 0,
     * 1, 3 or 4 also plays sound 6.
     */
    final void start() {
        if (this.pending == 0) {
            return;
        }
        if (this.elapsed == -1) {
            if (GameConfig.currentWeapon == 0 || GameConfig.currentWeapon == 1 || GameConfig.currentWeapon == 3 || GameConfig.currentWeapon == 4) {
                if (SilentEvil.instance.isSound()) {
                    SilentEvil.soundManager.playSfxDefault(6);
                }
            }
            this.elapsed = 0;
        }
    }
    
    final void tick() {
        if (this.elapsed >= 0) {
            ++this.elapsed;
        }
        // Example: with duration 30 the countdown finishes on the 31st tick after start; with
        // maxTime 6 and pending 10, amount becomes 6 and pending 4.
        if (this.elapsed > this.duration) {
            this.elapsed = -1;
            this.consume();
        }
    }
    
    final void consume() {
        // amount is replaced, not increased, by the transferred quantity.
        this.amount = (short)Math.min(this.maxTime, this.pending);
        this.pending -= this.amount;
    }
    
    final boolean isActive() {
        return this.elapsed != -1;
    }
    
    final int progressPercent() {
        // duration must be nonzero; a 30-tick countdown at elapsed 15 gives 50, and while idle the
        // -1 gives a negative result (-3 here).
        return 100 * this.elapsed / this.duration;
    }
    
    final int currentLoad() {
        // Only currentWeapon 1 through 5 report the real amount; any other value reports 1.
        if (GameConfig.currentWeapon == 1 || GameConfig.currentWeapon == 2 || GameConfig.currentWeapon == 3 || GameConfig.currentWeapon == 4 || GameConfig.currentWeapon == 5) {
            return this.amount;
        }
        return 1;
    }
    
    final int getPending() {
        return this.pending;
    }
    
    final void reduce(final int value) {
        this.amount -= value;
    }
    
    public int getAmount() {
        return this.amount;
    }
    
    public void setAmount(final int value) {
        this.amount = (short)value;
    }
}
