/*
 * Billboards one sprite 800 units above the finish spawn, showing altFrames instead of frames once
 * the level's hintTimer exceeds 2. place positions it and zeroes age, render queues it each frame,
 * and isExpired reports a negative age.
 */
package SyroRel;

public final class EffectWithFrames
{
	public static Texture[] frames;
	public static Texture[] altFrames;
	private int age;
	private TexturedSprite sprite;
	
	public EffectWithFrames()
	{
		EffectWithFrames.frames = new Texture[] { Texture.load(Level.exit1) };
		EffectWithFrames.altFrames = new Texture[] { Texture.load(Level.exit2) };
		
		// From MAX_VALUE, a single render before place wraps age to MIN_VALUE, so isExpired stays
		// true until place sets it to 0.
		this.age = Integer.MAX_VALUE;
		this.sprite = new TexturedSprite(5);
		this.sprite.setScale(5);
	}
	
	public final void place(int x, int y, int z)
	{
		Vec3 v = Settings.currentLevel.world.finish.spawn; 
		this.sprite.getPosition().setPosition(v.x, v.y + 800, v.z);
		this.age = 0;
	}
	
	public final void render(Renderer renderer, int deltaTime)
	{
		this.sprite.setTextures(EffectWithFrames.frames);
		if (Settings.currentLevel.hintTimer > 2)
		{
			this.sprite.setTextures(EffectWithFrames.altFrames);
		}
		
		this.age += 1;
		this.sprite.setScale(12);
		this.sprite.resetOffset(0, -this.sprite.getScaledHeight() / 2 - this.age * 0);
		this.sprite.update(renderer.getCamera(), renderer);
		renderer.add(this.sprite);
		this.sprite.sortKey += 0;
	}
	
	public final boolean isExpired()
	{
		return this.age < 0 ? true : false;
	}
}
