/*
 * Enemy that wanders until its target is close and in sight, then walks at it and strikes. Static
 * stats and meshes must be loaded by loadAssets before construction. Each think call drops a dead
 * target and picks a new one. Within the wider range it moves forward and animates; in contact
 * range it damages the target every fourth frame. Otherwise state 1 hands movement to randomMove.
 * Unlike render in similar enemies, render here draws the model without changing its animation
 * frame; think and randomMove advance it.
 */
package SyroRel;

import java.util.Vector;

/**
 * Spiderman is an enemy that wanders randomly until it gets close to its target.
 */
public final class Spiderman extends Enemy {
   private static int life;
   private static int damage;
   private static short[][] meshData;
   private static ModelCodec modelTemplate;
   private static int modelHeight;
   /**
    * -1 no target, 1 wandering, 2 striking; 3 is set in think but replaced in the same call.
    */
   private int state = -1;
   private ModelMorph morph;
   private Player target = null;
   private Vec3 targetPoint = new Vec3();
   public static int[] speedByLevel;
   public static int[] damageByLevel;
   public static int[] cooldownByLevel;
   /**
    * 0 until first chosen; 0 matches no branch in randomMove, so the enemy stands still.
    */
   public int moveChoice;

   public Spiderman(Vec3 position) {
      this.morph = new ModelMorph(meshData, modelTemplate.unpack());

      this.moveTo(position);
   }

   public final void moveTo(Vec3 position) {
      super.moveTo(position);
      this.setHealth(life);
      this.setSize(modelHeight);
   }

   public final void release() {
      speedByLevel = null;
      damageByLevel = null;
      cooldownByLevel = null;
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
      renderer.project(this.morph.getModel(), transform);
      renderer.addModel(this.morph.getModel(), cameraX, cameraY, cameraZ, viewDistance);
      offsetPieces(this.morph.getModel(), 2500);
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
            visible = false;
         }

         // targetPoint changes only when the target is seen within the wider range, so until then
         // it steers toward the point's starting value.
         this.steerTo(this.targetPoint.x, this.targetPoint.z);
         long distanceSq = this.getBody().distanceSq(this.target.getBody());
         // 45 times the squared contact distance is about 6.7 times the contact distance; here the
         // enemy steps forward and animates.
         if (visible && distanceSq <= square(this.getBody().getRadius() + this.target.getBody().getRadius()) * 45.0F) {
            Transform transform = this.target.getBody().getTransform();
            this.targetPoint.set(transform.tx, transform.ty, transform.tz);

            this.getBody().move(140);
            this.morph.applyFrame(this.getFrames() * 140);
            // The check below always replaces this state with 2 or 1 before the method ends.
            this.state = 3;
         }

         if (visible && distanceSq <= square(this.getBody().getRadius() + this.target.getBody().getRadius()) * 1.2F) {
            this.state = 2;
         } else {
            // While not in striking range, it jumps each time it touches the ground.
            if (this.getBody().isOnGround()) {
               this.getBody().jump(140, 1.2F);
            }

            this.state = 1;
         }
      } else {
         this.state = -1;
      }

      if (this.state == 1) {
         // Wandering uses a fixed step of 140, so speedByLevel does not apply here.
         this.randomMove();
      }

      if (this.state == 2 && this.getFrames() % 4 == 0) {
         // Applies the config's DAMAGE once every four frames while striking.
         this.target.takeDamage(this, damage);
      }

   }

   protected final void idleAction(GameWorld world) {
      super.idleAction(world);
      this.state = -1;
   }

   static void loadAssets() {
      GameConfig config = GameConfig.loadFromText("/Configs/spiderman.txt");
      life = config.getInt("LIFE");
      damage = config.getInt("DAMAGE");
      speedByLevel = new int[]{140, 180, 220};
      damageByLevel = new int[]{8, 12, 16};
      // Unlike the other tables, the cooldowns here differ by difficulty.
      cooldownByLevel = new int[]{1, 2, 3};
      Texture texture = Texture.loadScaled("/role/Spiderman.png");
      texture.setFiltered(true);
      Model[] models = MeshInstance.loadMeshes("/role/Spiderman.3d", 4.5F, 4.5F, 4.5F);
      Model model = models[0];
      model.setTextures(new Texture[]{texture});
      modelHeight = model.maxY() - model.minY();
      modelTemplate = new ModelCodec(model);
      // All loaded meshes become morph frame data; the first also serves as the base model.
      meshData = ModelMorph.buildFrameData(models);
   }
   // Picks a new random direction every 20 ticks and keeps moving that way
   public void randomMove()
   {
       // nextInt(5) gives 0..4, and the choice lasts 20 frames. Choice 0 stands still; 1 and 2
       // move back and forward, and 3 and 4 strafe left and right.
       if (this.getFrames() % 20 == 0) {
           moveChoice=SilentEvil.random.nextInt(5);
         }
     
     if(moveChoice==1)
     {
    	    this.getBody().move(-140);
    	    // A negative step with a negative frame runs the animation backward to match the
    	    // direction.
    	    this.morph.applyFrame(this.getFrames() * -140);
    }
     if(moveChoice==2)
     {
  	    this.getBody().move(140);
  	    this.morph.applyFrame(this.getFrames() * 140);
  }
     if(moveChoice==3)
     {
  	    this.getBody().strafe(-140);
  	    this.morph.applyFrame(this.getFrames() * -140);
     }
     if(moveChoice==4)
     {
       	    this.getBody().strafe(140);
       	    this.morph.applyFrame(this.getFrames() * 140);
       }
   }
}
