/*
 * Enemy that chases and strikes the first target picked from the scene's actors. Stats and meshes
 * are static: loadAssets must run before any constructor, which unpacks the shared template into
 * the model the morph animates. Each think call drops a dead target and picks a new one. Out of
 * sight, it steers to the centre of the blocking face; near and in sight, it aims at the target's
 * position. In contact range it attacks every fourth frame, otherwise it hops and moves at the
 * difficulty's speed, and render animates the morph from the state set there.
 */
package SyroRel;

import java.util.Vector;

/**
 * Siren is an enemy whose walking speed scales with the difficulty level.
 */
public final class Siren extends Enemy {
   private static int life;
   private static int damage;
   private static short[][] meshData;
   private static ModelCodec modelTemplate;
   private static int modelHeight;
   /**
    * -1 no target, 1 moving toward the target point, 2 in striking range.
    */
   private int state = -1;
   private ModelMorph morph;
   private Player target = null;
   private Vec3 targetPoint = new Vec3();
   public static int[] speedByLevel;
   public static int[] damageByLevel;
   public static int[] cooldownByLevel;

   public Siren(Vec3 position) {
      this.morph = new ModelMorph(meshData, modelTemplate.unpack());
      this.moveTo(position);
   }

   public final void moveTo(Vec3 position) {
      super.moveTo(position);
      // Every move also restores full health and size, so a repositioned enemy starts fresh.
      this.setHealth(life);
      this.setSize(modelHeight);
   }

   public final void release() {
      speedByLevel = null;
      damageByLevel = null;
      modelTemplate = null;
      meshData = null;
      super.release();
      this.target = null;
      this.morph.getModel().dispose();
      this.morph.release();
      this.morph = null;
   }

   public final void render(Renderer renderer, int cameraX, int cameraY, int cameraZ, int viewDistance) {
      Transform transform = renderer.transform(this.getBody().getTransform());
      if (this.state == 1) {
         this.morph.applyFrame(this.getFrames() * 140);
      }

      if (this.state == 2) {
         // The animation frame grows with getFrames; the striking state runs five times faster
         // than walking.
         this.morph.applyFrame(this.getFrames() * 140 * 5);
      }

      renderer.project(this.morph.getModel(), transform);
      renderer.addModel(this.morph.getModel(), cameraX, cameraY, cameraZ, viewDistance);
      offsetPieces(this.morph.getModel(), 1000);
      this.playImpact(renderer, 1500);
   }

   protected final void think(GameWorld world) {
      Scene scene = world.getScene();
      Vector actors = scene.getActors();
      if (this.target != null && this.target.isDead()) {
         this.target = null;
      }

      if (this.target == null) {
         this.target = this.findFirstTarget(actors);
      }

      boolean visible;
      if (this.target != null) {
         if (canSee(scene, this.target)) {
            visible = true;
         } else {
            // Head for the centre of the face that blocks the view
            Face face = findPart(scene, this.getCacheKey(), this.target.getCacheKey());
            if (face != null) {
               computeCentroid(face, this.targetPoint);
            }
            visible = false;
         }

         this.steerTo(this.targetPoint.x, this.targetPoint.z);
         long distanceSq = this.getBody().distanceSq(this.target.getBody());
         // Compares squared distance with squared contact distance times a factor. With radii 100
         // and 100, contact is 200 and its square 40000, so aiming starts at distanceSq 1,800,000
         // (about 1342 units) and striking at 48,000 (about 219 units).
         if (visible && distanceSq <= square(this.getBody().getRadius() + this.target.getBody().getRadius()) * 45.0F) {
            Transform transform = this.target.getBody().getTransform();
            this.targetPoint.set(transform.tx, transform.ty, transform.tz);
         }

         if (visible && distanceSq <= square(this.getBody().getRadius() + this.target.getBody().getRadius()) * 1.2F) {
            this.state = 2;
         } else {
            if (this.getBody().isOnGround()) {
               // While moving, the enemy jumps each time it touches the ground.
               this.getBody().jump(140, 1.2F);
            }

            this.state = 1;
         }
      } else {
         this.state = -1;
      }

      if (this.state == 1) {
         // Settings.difficulty indexes a three-entry table, so it must be 0, 1 or 2.
         this.getBody().move(speedByLevel[Settings.difficulty]);
      }

      if (this.state == 2 && this.getFrames() % 4 == 0) {
         // Uses the DAMAGE value from the config, once every four frames while striking.
         this.target.takeDamage(this, damage);
      }

   }

   protected final void idleAction(GameWorld world) {
      super.idleAction(world);
      this.state = -1;
   }

   static void loadAssets() {
      GameConfig config = GameConfig.loadFromText("/Configs/siren.txt");
      life = config.getInt("LIFE");
      damage = config.getInt("DAMAGE");
      speedByLevel = new int[]{140, 180, 220};
      damageByLevel = new int[]{8, 12, 16};
      cooldownByLevel = new int[]{10, 10, 10};
      Texture texture = Texture.loadScaled("/role/siren.png");
      texture.setFiltered(true);
      Model[] models = MeshInstance.loadMeshes("/role/siren.3d", 4.5F, 4.5F, 4.5F);
      Model model = models[0];
      model.setTextures(new Texture[]{texture});
      // Height spans the first mesh's y extent and becomes the size set in moveTo.
      modelHeight = model.maxY() - model.minY();
      modelTemplate = new ModelCodec(model);
      // All loaded meshes become morph frame data; the first also serves as the base model.
      meshData = ModelMorph.buildFrameData(models);
   }
}
