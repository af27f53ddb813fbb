package SyroRel;

public final class SplinterEffect {
	private static Texture splinterTexture = Texture.load("/object/fx_splinter.png");
	private int age;
	private TexturedSprite splinter;

	public SplinterEffect() {
		// Starting at the maximum keeps isActive false until spawn is called.
		age = Integer.MAX_VALUE;
		splinter = new TexturedSprite(5);
		splinter.setTextures(new Texture[] { splinterTexture });
		splinter.setScale(5);
	}

	public final void spawn(int aX, int aY, int aZ) {
		splinter.getPosition().setPosition(aX, aY, aZ);
		age = 0;
	}

	public final void render(Renderer aRenderer, int aHeight) {
		if (Weapon.meleeMode == 0) {
			// Age counts render calls since spawn: each grows the scale by 5 and lifts the sprite
			// 40 more units. Nothing advances outside meleeMode 0.
			age++;
			splinter.setScale(5 * age);
			int lHalfH = splinter.getScaledHeight() / 2;
			splinter.resetOffset(0, -lHalfH - age * 40);
			splinter.update(aRenderer.getCamera(), aRenderer);
			aRenderer.add(splinter);
			splinter.sortKey += 1500;
		}
	}

	public final boolean isActive() {
		if (age < 3) {
			return true;
		}
		return false;
	}
}
