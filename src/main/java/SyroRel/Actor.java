package SyroRel;

public abstract class Actor extends CachedSprite {

	static {
		Static.regClass(29);
		Actor.initStatics();
	}

	private final Body body = new Body(0, 0);

	public int health;

	protected static Transform shared;

	protected final void setSize(final int size) {
		// Integer division truncates: size 100 gives width 40 (100 / 2.5) and height 75 (100 *
		// 0.75).
		this.body.setDimensions((int) (size / 2.5f), (int) (size * 0.75f));
	}

	protected final void turn(final int degrees) {
		this.body.turn(degrees);
	}

	protected final void strafe(final int distance) {
		this.body.strafe(distance);
	}

	// The arguments are ignored; fixed values are always applied
	protected final void jump(int speed, float factor) {
		this.body.jump(150, 1.2f);
	}

	public int frames;

	public void update(final GameWorld gameWorld) {
		// The body is reset before every update, so collision state from the previous frame is not
		// carried over.
		this.body.reset();

		this.body.update(this.getCacheKey(), gameWorld.getScene());
		if (this.body.hasCollided()) {
			final Vec3 velocity = this.body.getVelocity();
			velocity.x /= 4;
			velocity.y /= 4;
			velocity.z /= 4;
		}

		++this.frames;
	}

	public boolean takeDamage(final Actor source, final int amount) {
		final boolean wasDead = this.isDead();
		this.health -= amount;

		if (this.health < 0)
			this.health = 0;

		// The frame count restarts only when this hit turns a living actor dead, so isRemovable
		// counts frames from the moment of death.
		if (wasDead != this.isDead()) {
			this.frames = 0;
			return true;
		}

		return true;
	}

	/**
	 * @return the body
	 */
	public final Body getBody() {
		return this.body;
	}

	/**
	 * @return the health
	 */
	public final int getHealth() {
		return this.health;
	}

	public final boolean isDead() {
		if (this.health <= 0)
			return true;

		return false;
	}

	/**
	 * Whether it can be removed
	 *
	 * @return if dead and more than 100 frames since
	 */
	public boolean isRemovable() {
		// Needs more than 100 updates after the killing hit, since update is what advances frames.
		if (isDead() && this.frames > 100)
			return true;
		return false;
	}

	/**
	 * @param health
	 *            the health to set
	 */
	public final void setHealth(final int health) {
		this.health = health;
	}

	/**
	 * @return the frames
	 */
	public final int getFrames() {
		return this.frames;
	}

	/**
	 * @return the width
	 */
	public final int getWidth() {
		return this.body.getRadius();
	}

	/**
	 * @return the height
	 */
	public final int getHeight() {
		return this.body.getHeight();
	}

	public static void initStatics() {
		shared = new Transform();
	}

	public static void clearStatics() {
		shared = null;
	}

}
