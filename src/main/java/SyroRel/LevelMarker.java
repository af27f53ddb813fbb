/*
 * Draws a textured sprite floating above one level point. It shows only while missionMode and
 * levelState are both 0 and that point's counter is still 0, and each such render repositions,
 * offsets and queues the sprite.
 */
package SyroRel;

public final class LevelMarker {

	private static Texture markerTexture;
	private int cooldown;
	public int index;
	private TexturedSprite markerSprite;

	public LevelMarker(int idx) {

		markerTexture = Texture.load(Level.pointImage);

		cooldown = Integer.MAX_VALUE;

		index = idx;

		markerSprite = new TexturedSprite(5);
		markerSprite.setTextures(new Texture[] { markerTexture });
		markerSprite.setScale(5);
	}

	public void render(Renderer r) {

		if (GameLevel.missionMode == 0 && GameLevel.levelState == 0 && Level.pointCounters[index] == 0) {

			Vec3 pos = Level.pointFrames[index].spawn;

			markerSprite.getPosition().setPosition(pos.x, pos.y + 1500, pos.z);
			markerSprite.setScale(5);
			// The negative y offset raises the sprite by half its scaled height plus cooldown
			// times 40.
			markerSprite.resetOffset(0, -markerSprite.getScaledHeight() / 2 - cooldown * 40);

			markerSprite.update(r.getCamera(), r);
			r.add(markerSprite);
			markerSprite.sortKey += 0;
		}

	}
}
