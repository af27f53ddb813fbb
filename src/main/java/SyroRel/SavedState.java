/*
 * Pairs a score with an ammo array, stored as given.
 */
package SyroRel;

public final class SavedState {
	public int score;
	public int[] ammo;
	public SavedState(int score, int[] ammo) {
		this.score = score;
		this.ammo = ammo;
	}
}
