/*
 * Billboards the fx texture at scale 1200 at the given point, pushed 5000 units down z, and queues
 * it with the renderer on each render.
 */
package SyroRel;

public final class FxEffect
{
	private static Texture texture;

	private int age;
	private TexturedSprite sprite;
	
	public FxEffect()
	{
		texture = Texture.load("/object/fx.png");
	
		this.age = Integer.MAX_VALUE;
		this.sprite = new TexturedSprite(5);
		this.sprite.setTextures(new Texture[] {texture});
		this.sprite.setScale(5);
	}
	
	public final void place(int x, int y, int z)
	{
		Vec3 v = Level.shopFrame.spawn; 
		this.sprite.getPosition().setPosition(x, y, z - 5000);
		this.age = 0;
	}
	
	public final void render(Renderer renderer, int deltaTime)
	{
		this.age += 1;
		this.sprite.setScale(1200);
		this.sprite.resetOffset(0, -this.sprite.getScaledHeight() / 2 - this.age * 0);
		this.sprite.update(renderer.getCamera(), renderer);
		renderer.add(this.sprite);
		// Raising sortKey after add still counts because the renderer keeps the reference and
		// sorts only in flush; a larger key is drawn later, over lower keys.
		this.sprite.sortKey += 1200;
	}
	
	public final boolean isExpired()
	{
		return this.age < 0 ? true : false;
	}
}
