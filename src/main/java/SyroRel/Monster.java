/*
 * Drives a melee enemy built from mesh and stat data that is loaded statically and shared.
 * loadResources must run before any Monster is constructed, because the constructor unpacks the
 * static mesh codec and frame table into a morph for each instance. Each think call picks the
 * first target if it has none, then sets the state: attack when close, damage when closer,
 * otherwise move with a hop and random wandering. Damage lands every fourth frame.
 */
package SyroRel;

import java.util.Vector;

public final class Monster extends Enemy {

	private static final int STATE_IDLE = -1;
	private static final int STATE_MOVE = 1;
	private static final int STATE_DAMAGE = 2;
	private static final int STATE_ATTACK = 3;

	private static int  lifeValue;
	private static int damageValue;

	public static int[] lifeLevels;

	public static int[] damageLevels;

	public static int[] levelMultipliers;

	/**
	 * -1 is STATE_IDLE; think reassigns the state on every call.
	 */
	private int state = -1;
	
	private static ModelCodec meshBuffer;
	private static int bodyHeight;
	
	private static short[][] meshFrames;			/* This will store mesh data. */
	private ModelMorph morph;			/* Wrapper for mesh rendering. */
	
	private Player target = null;
	private Vec3	    targetPosition;		/* Target position taken when in attack range. */

	public int moveDirection;
	public Monster(Vec3 position) {

		targetPosition = new Vec3();

		// Each instance gets its own morph over the shared frame table, so animation frames can
		// differ from one monster to the next.
		morph = new ModelMorph(meshFrames, meshBuffer.unpack());
		
		moveTo(position);
	}
	
	public final void moveTo(Vec3 position) {
		
		super.moveTo(position);
		
		/* Reset properties. */
		
		setHealth(lifeValue);
		// Collision size comes from the model's vertical extent, measured at load time.
		setSize(bodyHeight);
		
	}
	
	public final void release() {
		
		lifeLevels = null;
		damageLevels = null;
		
		levelMultipliers = null;

		meshBuffer = null;
		meshFrames = null;

		super.release();
		
		target = null;
		
		morph.getModel().dispose();
		morph.release();
		morph = null;
	}
	
	public final void render(Renderer r, int offsetForMesh, int x, int y, int anim) {
		
		Transform t = r.transform(getBody().getTransform());

		r.project(morph.getModel(), t);
	
		r.addModel(morph.getModel(), offsetForMesh, x, y, anim);

		offsetPieces(morph.getModel(), 2500);

		playImpact(r, 1500);
		
	}
	
	protected final void think(GameWorld level) {
		
		Scene scene = level.getScene();
		
		Vector targets = scene.getActors();
		
		// A dead target is dropped so that a new one can be picked from the scene's actors in this
		// same call.
		if (target != null && target.isDead()) {
			
			target = null;	
		}
		
		/* Select target. */
		
		if (target == null) {
			
			target = findFirstTarget(targets);
		}
		
		if (target != null) {
			
			boolean canSeePlayer = canSee(scene, target);
			
			steerTo(targetPosition.x, targetPosition.z);		/* Get initial direction. */

			long distanceToTarget = getBody().distanceSq(target.getBody());	/* Usable if we should attack. */

			// Attack range is 45 times the squared sum of both radii; with radii 10 and 10 that is
			// 400 * 45 = 18000, compared against the squared distance. Inside that range the
			// monster records the target's position and moves by 140.
			if (canSeePlayer && distanceToTarget <= (square(getBody().getRadius() + target.getBody().getRadius()) * 45.0f)) {
				
				state = STATE_ATTACK;
				
				Transform t = target.getBody().getTransform();

				targetPosition.set(t.tx, t.ty, t.tz);
				
				getBody().move(140);
					
				morph.applyFrame(getFrames() * 140);
			}
			
			// Contact range uses the same squared sum times 1.2, so radii 10 and 10 give 480.
			// Since that lies inside the attack range, a close target passes both checks and ends
			// in STATE_DAMAGE.
			if (canSeePlayer && distanceToTarget <= (square(getBody().getRadius() + target.getBody().getRadius()) * 1.2f)) {	/* We're near.. Engage! */
				
				state = STATE_DAMAGE;
				
			} else {

				if (getBody().isOnGround()) {
					
					getBody().jump(140, 1.2f);
					
				}
				
				state = STATE_MOVE;
			}
			
		} else {

			state = STATE_IDLE;
		}
		
		/* Move, actually move. */
		
		if (state == STATE_MOVE) {
			
			/* No intentions to move, apply default movement. */
			moveRandomly();
		}

		if (state == STATE_DAMAGE) {	/* Damage player. */
			
			// Damage lands only on frames divisible by 4, which spaces hits out while the monster
			// stays in contact.
			if (getFrames() % 4 == 0) {
				
				target.takeDamage(this, damageValue);
			}
		}
	}

	protected final void idleAction(GameWorld level) {

		super.idleAction(level);
		
		state = -1;
	}
	
	static void loadResources() {
		
		GameConfig info = GameConfig.loadFromText("/Configs/monster.txt");

		lifeValue = info.getInt("LIFE");
		damageValue = info.getInt("DAMAGE");
		
		/* Parse levels. */
		
		lifeLevels = new int[] { 140, 180, 220 };

		levelMultipliers = new int[] { 1, 2, 3 };
		
		/* Material and texture. */
		
		Texture texture = Texture.loadScaled("/role/Monster.png");
		
		texture.setFiltered(true);

		Model[] models = MeshInstance.loadMeshes("/role/Monster.3d",
		4.5f, 4.5f, 4.5f);
		Model model = models[0];
		model.setTextures(new Texture[] { texture });
		
		bodyHeight = model.maxY() - model.minY();

		meshBuffer = new ModelCodec(model);

		meshFrames = ModelMorph.buildFrameData(models);
	}

		public void moveRandomly() {

			/* Randomize every 20 step. */
			
			if (getFrames() % 20 == 0) {
				
				// nextInt(5) gives 0 to 4. 0 matches no branch, so the monster stands still until
				// the next draw. 1 and 2 step back and forward, 3 and 4 sideways, each by 140.
				moveDirection = SilentEvil.random.nextInt(5);
			
			}
			
			if (moveDirection == 1) {

				getBody().move(0 -140);
				
				morph.applyFrame(getFrames() * (0-140));
			}
			
			if (moveDirection == 2) {

				getBody().move(140);
				
				morph.applyFrame(getFrames() * 140);

			}
			
			if (moveDirection == 3) {

			getBody().strafe(0-140);
			morph.applyFrame(getFrames() * (0-140));
			}
			
			if (moveDirection == 4) {

			getBody().strafe(140);
			morph.applyFrame(getFrames() * 140);
				
			}
			
		}
}
