package SyroRel;

/**
 * An actor's physical state: a transform whose origin is the feet, a velocity, and a radius and
 * height. Walls are tested with a sphere of the radius centred at the feet raised by the height;
 * the floor is the highest one below that centre.
 */
public final class Body {

	static {
		Static.regClass(28);
		Body.initStatics();
	}

	private static Vec3 center;

	private final Transform transform;

	private final Vec3 velocity;

	private int radius;

	private int height;

	private boolean collided;

	private boolean onGround;

	public Body(int radius, int height) {
		this.transform = new Transform();
		this.velocity = new Vec3();
		setDimensions(radius, height);
	}

	public final Transform getTransform() {
		return this.transform;
	}

	public final Vec3 getVelocity() {
		return this.velocity;
	}

	public final void setDimensions(int radius, int height) {
		this.radius = radius;
		this.height = height;
	}

	public final int getRadius() {
		return this.radius;
	}

	public final int getHeight() {
		return this.height;
	}

	/**
	 * Clears the per-tick flags only; position and velocity stay.
	 */
	public final void reset() {
		this.collided = false;
		this.onGround = false;
	}

	/**
	 * Applies the velocity in the region and its neighbours. A horizontal step into a wall is
	 * retried along x alone, then z alone, and undone if both fail. The horizontal velocity is
	 * spent by the step; the vertical one is kept (the caller adds gravity) until a floor or a
	 * ceiling stops it.
	 */
	public final void update(int region, Scene scene) {
		Transform t = this.transform;
		Vec3 v = this.velocity;
		MeshInstance[] meshes = scene.getNeighbors(region);
		MeshInstance own = region < 0 ? null : scene.getMeshes()[region];
		int oldX = t.tx;
		int oldY = t.ty;
		int oldZ = t.tz;

		if (v.x != 0 || v.z != 0) {
			t.tx = oldX + v.x;
			t.tz = oldZ + v.z;
			if (hitsWall(own, meshes)) {
				this.collided = true;
				t.tz = oldZ;
				if (v.x == 0 || hitsWall(own, meshes)) {
					t.tx = oldX;
					t.tz = oldZ + v.z;
					if (v.z == 0 || hitsWall(own, meshes)) {
						t.tz = oldZ;
					}
				}
			}
			v.x = 0;
			v.z = 0;
		}

		t.ty = oldY + v.y;
		// A rising body that strikes a ceiling stays where it was.
		if (v.y > 0 && hitsWall(own, meshes)) {
			this.collided = true;
			t.ty = oldY;
			v.y = 0;
		}

		// The highest floor under the sphere centre, from before or after the vertical step, so a
		// fast fall cannot pass through it.
		int top = (oldY > t.ty ? oldY : t.ty) + this.height;
		int floor = Integer.MIN_VALUE;
		if (own != null) {
			floor = floorAt(own, floor, top);
		}
		for (int i = 0; i < meshes.length; i++) {
			floor = floorAt(meshes[i], floor, top);
		}
		if (floor != Integer.MIN_VALUE && t.ty <= floor) {
			t.ty = floor;
			if (v.y < 0) {
				v.y = 0;
			}
			this.onGround = true;
		}
	}

	private int floorAt(MeshInstance mesh, int floor, int top) {
		int y = mesh.floorHeightAt(this.transform.tx, top, this.transform.tz);
		if (y != Integer.MAX_VALUE && y > floor) {
			return y;
		}
		return floor;
	}

	private boolean hitsWall(MeshInstance own, MeshInstance[] meshes) {
		center.set(this.transform.tx, this.transform.ty + this.height, this.transform.tz);
		if (own != null && own.intersectsSphere(center, this.radius)) {
			return true;
		}
		for (int i = 0; i < meshes.length; i++) {
			if (meshes[i].intersectsSphere(center, this.radius)) {
				return true;
			}
		}
		return false;
	}

	public final boolean hasCollided() {
		return this.collided;
	}

	public final boolean isOnGround() {
		return this.onGround;
	}

	/**
	 * Steps along the flat part of the Z axis: negative is forward for the player, whose view
	 * looks down -Z; an enemy's Z axis points at what it steers to.
	 */
	public final void move(int d) {
		center.set(this.transform.m02, 0, this.transform.m22);
		center.normalize(d);
		this.velocity.x += center.x;
		this.velocity.z += center.z;
	}

	/**
	 * Steps sideways along the flat part of the X axis.
	 */
	public final void strafe(int d) {
		center.set(this.transform.m00, 0, this.transform.m20);
		center.normalize(d);
		this.velocity.x += center.x;
		this.velocity.z += center.z;
	}

	/**
	 * Turns about the world Y axis by the given degrees.
	 */
	public final void turn(int degrees) {
		this.transform.rotateY(degrees);
	}

	/**
	 * A jump: only a body standing on a floor takes off, with speed times f upwards.
	 */
	public final void jump(int speed, float f) {
		if (this.onGround) {
			this.velocity.y = (int) (speed * f);
			this.onGround = false;
		}
	}

	public final boolean isPushable() {
		return this.radius > 0;
	}

	public final long distanceSq(Body other) {
		long dx = other.transform.tx - this.transform.tx;
		long dy = other.transform.ty - this.transform.ty;
		long dz = other.transform.tz - this.transform.tz;
		return dx * dx + dy * dy + dz * dz;
	}

	/**
	 * Two bodies closer in XZ than their summed radii are pushed apart, half the overlap each,
	 * through their velocities so that walls still stop them.
	 */
	public static void collide(Body a, Body b) {
		int dx = b.transform.tx - a.transform.tx;
		int dz = b.transform.tz - a.transform.tz;
		int reach = a.radius + b.radius;
		long distSq = (long) dx * dx + (long) dz * dz;
		if (reach <= 0 || distSq >= (long) reach * reach) {
			return;
		}
		int dist = (int) Math.sqrt(distSq);
		if (dist == 0) {
			dx = 1;
			dist = 1;
		}
		int push = (reach - dist) / 2;
		int px = (int) ((long) dx * push / dist);
		int pz = (int) ((long) dz * push / dist);
		if (a.isPushable()) {
			a.velocity.x -= px;
			a.velocity.z -= pz;
		}
		if (b.isPushable()) {
			b.velocity.x += px;
			b.velocity.z += pz;
		}
	}

	public static void initStatics() {
		center = new Vec3();
	}

	public static void clearStatics() {
		center = null;
	}
}
