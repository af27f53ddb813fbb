package SyroRel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * entity for the player character
 * handles:
 * - movement
 * - camera
 * - weapon animations
 * - health / score
 * - save/load
 */
public final class Player extends Actor
{

   /**
    * saved score, restored from a saved state
    */
   public int savedScore;

   /**
    * current score for level
    */
   private int score;

   /**
    * weapon inventory
    */
   public SlotManager inventory;

   /**
    * true if the player was hit since the last check
    */
   private boolean hit;

   /**
    * money, kept between levels
    */
   public static int money;

   /**
    * starting score per level
    */
   public static int[] startScores;

   /**
    * base player mesh data for animation
    */
   public static ModelCodec skeleton;

   /**
    * player idle frames
    */
   public static short[][] Normal;

   /**
    * player body height
    */
   public static int modelHeight;

   /**
    * animation handler for character
    */
   public ModelMorph animator;

   /**
    * first person axe mesh
    */
   public static Model axeMesh;

   /**
    * gun weapon player frames
    */
   public static short[][] Comes_with_the_gun;

   /**
    * machine weapon player frames
    */
   public static short[][] Goes_with_the_machine;

   /**
    * axe weapon player frames
    */
   public static short[][] Goes_with_the_axe;

   /**
    * axe attack animation frames
    */
   public static short[][] Attacks_with_an_axe;

   /**
    * sitting animation frames
    */
   public static short[][] Is_sitting;

   /**
    * axe animation frames
    */
   public static short[][] axe;

   /**
    * axe animator
    */
   public ModelMorph axeAnimator;

   /**
    * elapsed swing time for axe animation
    */
   public int axeSwings;

   /**
    * first person machine gun mesh
    */
   public static Model ak47Mesh;

   /**
    * first person shotgun mesh
    */
   public static Model drobMesh;

   /**
    * first person pistol mesh
    */
   public static Model pistolMesh;

   /**
    * blood effects
    */
   public BloodEffect blood;

   /**
    * first person crossbow mesh
    */
   public static Model arbaletMesh;

   /**
    * alternate crossbow mesh
    */
   public static Model arbaletAltMesh;

   /**
    * temporary transform used to apply player rotation
    */
   public static Transform position;

   static
   {
      // Indexed by GameLevel.missionMode in reset, so that value must stay within 0..3.
      startScores = new int[]
      {
         10000, 10000, 1, 0
      };
      Texture tex; // текстура для сетки

      // загрузка модели игрока
      Model[] models;
      tex = Texture.loadScaled("/role/Player.png");
      tex.setFiltered(true);
      models = MeshInstance.loadMeshes("/role/Player.3d", -5, 5, -5);
      models[0].setTextures(new Texture[]
      {
         tex
      });
      modelHeight = models[0].maxY() - models[0].minY();
      skeleton = new ModelCodec(models[0]);
      Normal = ModelMorph.buildFrameData(new Model[]
      {
         models[0], models[1]
      }); // стоя с пистолетом
      Comes_with_the_gun = ModelMorph.buildFrameData(new Model[]
      {
         models[2], models[3]
      }); // стоя с ружьем
      Goes_with_the_machine = ModelMorph.buildFrameData(new Model[]
      {
         models[14], models[15]
      }); // стоя с автоматом
      Goes_with_the_axe = ModelMorph.buildFrameData(new Model[]
      {
         models[4], models[5]
      }); // стоя с топором
      Attacks_with_an_axe = ModelMorph.buildFrameData(new Model[]
      {
         models[6], models[7]
      }); // бьет топором
      Is_sitting = ModelMorph.buildFrameData(new Model[]
      {
         models[10], models[11]
      }); // анимация сидячего положения

      // загрузка модели топора
      tex = Texture.loadScaled("/object/axe.png");
      tex.setFiltered(true);
      models = MeshInstance.loadMeshes("/object/axe.3d", -5, 5, -5);
      models[0].setTextures(new Texture[]
      {
         tex
      });
      axeMesh = models[0];
      axe = ModelMorph.buildFrameData(models);

      // загрузка модели ак47
      tex = Texture.loadScaled("/object/ak47.png");
      tex.setFiltered(true);
      models = MeshInstance.loadMeshes("/object/ak47.3d", -5, 5, -5);
      models[0].setTextures(new Texture[]
      {
         tex
      });
      ak47Mesh = models[0];

      // загрузка модели пистолета
      tex = Texture.loadScaled("/object/pistol.png");
      tex.setFiltered(true);
      models = MeshInstance.loadMeshes("/object/pistol.3d", -5, 5, -5);
      models[0].setTextures(new Texture[]
      {
         tex
      });
      pistolMesh = models[0];

      tex = Texture.loadScaled("/object/drob.png");
      tex.setFiltered(true);
      models = MeshInstance.loadMeshes("/object/drob.3d", -5, 5, -5);
      models[0].setTextures(new Texture[]
      {
         tex
      });
      drobMesh = models[0];

      // arbalet, uses the drob texture
      models = MeshInstance.loadMeshes("/object/arbalet.3d", -5, 5, -5);
      models[0].setTextures(new Texture[]
      {
         tex
      });
      arbaletMesh = models[0];
      models[1].setTextures(new Texture[]
      {
         tex
      });
      arbaletAltMesh = models[1];

      System.gc();
      // A single shared transform for all players. The constructor and dispose reset it, and
      // render overwrites its translation each frame.
      position=new Transform();
   }

   /**
    * создает обьект игрока
    *
    * @param slotX
    * @param slotY
    * @param pos
    * @param savedState
    */
   public Player(int slotX, int slotY, Vec3 pos, Object savedState)
   {
      position.reset();

      blood = new BloodEffect(this);
      axeAnimator = new ModelMorph(axe, axeMesh);

      savedScore = money; // general score
      score = 0; // current score
      axeSwings = 0; // счетчик взмахов топора
      hit = false;
      // Runs before animator is created; reset does not touch animator.
      reset(slotX, slotY, pos, savedState);
      animator = new ModelMorph(Normal, skeleton.unpack());

      // currentWeapon selects the pose: 0 axe, 1-2 gun, 3-5 machine. The tutorial check below
      // overrides all of these.
      if (GameConfig.currentWeapon == 0)
      {
         animator.frameData = (Goes_with_the_axe);
         animator.applyFrame(1);
      }
      if (GameConfig.currentWeapon == 1)
      {
         animator.frameData = (Comes_with_the_gun);
         animator.applyFrame(1);
      }
      if (GameConfig.currentWeapon == 2)
      {
         animator.frameData = (Comes_with_the_gun);
         animator.applyFrame(1);
      }
      if (GameConfig.currentWeapon == 3)
      {
         animator.frameData = (Goes_with_the_machine);
         animator.applyFrame(1);
      }
      if (GameConfig.currentWeapon == 4)
      {
         animator.frameData = (Goes_with_the_machine);
         animator.applyFrame(1);
      }
      if (GameConfig.currentWeapon == 5)
      {
         animator.frameData = (Goes_with_the_machine);
         animator.applyFrame(1);
      }

      // для уровня "Tutorial" стоячую анимацию с пистолетом
      if (GameLevel.isTutorial)
      {
         animator.frameData = (Normal);
         animator.applyFrame(1);
      }
      Weapon.weaponPoint.setPosition(-2000, 0, -10000);
      position.rotateY(-10);
      // анимация огня
      fireSprite = new SpriteAdd3D(5);
      fireSprite.setFrames(new Texture[]
      {
         Texture.load("/object/fx_fire.png")
      });
   }

   /**
    * (Re-)sets the player at the given position with a new inventory.
    * If there is a savedState, the saved score and inventory are restored from it.
    *
    * @param slotX
    * @param slotY
    * @param pos
    * @param savedState
    */
   public final void reset(int slotX, int slotY, Vec3 pos, Object savedState)
   {
      getBody().reset();
      Transform transform = getBody().getTransform();
      transform.setTranslation(pos.x,pos.y,pos.z);
      setHealth(100); //max health
      loadHealth();
      savedScore = money;

      // инициализация очков для каждого уровня
      // Each level starts with its own score, for example 10000 when missionMode is 0.
      score = startScores[GameLevel.missionMode];
      setSize(modelHeight);
      // Releases the previous inventory before replacing it, so repeated resets do not keep old
      // slots.
      if (inventory != null)
      {
         inventory.release();
         this.inventory = null;
      }
      inventory = new SlotManager(slotX, slotY);
      // проверка загрузки состояния
      if (savedState != null)
      {
         // The ammo array must have at least as many entries as there are slots. Each entry is the
         // total of reserve plus loaded rounds, as written by saveState.
         savedScore = ((SavedState) savedState).score;
         int[] ammo = ((SavedState) savedState).ammo;
         Weapon[] slots = inventory.getSlots();
         // замена всех оружий
         for (int i = 0; i < slots.length; ++i)
         {
            if (slots[i] != null)
            {
               slots[i].clearState();
            }
            // -1 означает пустой слот
            if (ammo[i] == -1)
            {
               // удаляем из этого слота
               slots[i] = null;
            }
            else
            {
               // A fresh weapon is created for each non-empty slot and filled with the saved
               // total.
               slots[i] = GameConfig.weaponSpec(i);
               slots[i].refill(ammo[i]);
            }
         }
         inventory.getCurrentSlot().setSpread(slotX, slotY);
      }
   }

   public final void dispose()
   {
      position.reset();
      inventory.release();
      inventory = null;

      blood.dispose();
      blood = null;
   }

   /**
    * render the player, including their weapon overlay and effects
    *
    * @param renderer
    * @param clipDistanceX
    * @param clipDistanceY
    * @param vis
    * @param far
    */
   public final void render(Renderer renderer, int clipDistanceX, int clipDistanceY, int vis, int far)
   {

      Weapon.renderOverlays(renderer);
      Transform pForm = getBody().getTransform();
      // Only the translation is copied; the rotation built by turnLeft/turnRight stays in
      // position.
      position.setTranslation(pForm.tx, pForm.ty, pForm.tz);
      Transform tmp = renderer.transform(position);
      renderer.project(animator.getModel(), tmp);
      renderer.addModel(animator.getModel(), clipDistanceX, clipDistanceY, vis, far);

      // Runs after addModel, so face depths are raised by 1000 after this frame's model has been
      // added.
      shiftFaces(animator.getModel(), 1000);
      // Moves the weapon point in front of the camera for the overlay meshes. The call below sets
      // it back to zero.
      renderer.projectVertex(Weapon.weaponPoint, tmp, 0, 1000, -2000);
      // Только если уровень НЕ "Tutorial"
      if (!GameLevel.isTutorial)
      {
         if (GameConfig.currentWeapon == 0)
         {
            renderer.project(axeAnimator.getModel(), tmp);
            renderer.addModel(axeAnimator.getModel(), clipDistanceX, clipDistanceY, vis, far);
            // A cooldown of -1 means the weapon is not firing.
            boolean nofire = inventory.getCurrentSlot().cooldown == -1;
            if (nofire == false)
            {
               axeSwings++;
               // The frame index grows every rendered frame while the weapon fires: 300 per swing
               // step for the axe and 200 for the body. For example, 3 swings give frames 900 and
               // 600.
               axeAnimator.applyFrame(axeSwings * 300);// ускорение рукоятки движения
               animator.frameData = (Attacks_with_an_axe);
               animator.applyFrame(axeSwings * 200);//ускорение перемещения топора
            }
            if (nofire == true)
            {
               animator.frameData = (Goes_with_the_axe);
               // Resetting to zero lets the next swing start from its first frame.
               axeSwings = 0; // разблокируем возможность следующих ударов
            }
            shiftFaces(axeAnimator.getModel(), 2000);
         }

         if (GameConfig.currentWeapon == 4)
         {
            renderer.project(ak47Mesh, tmp);
            renderer.addModel(ak47Mesh, clipDistanceX, clipDistanceY, vis, far);
            shiftFaces(ak47Mesh, 2000);
         }
         if (GameConfig.currentWeapon == 5)
         {
            renderer.project(drobMesh, tmp);
            renderer.addModel(drobMesh, clipDistanceX, clipDistanceY, vis, far);
            shiftFaces(drobMesh, 2000);
         }
         if (GameConfig.currentWeapon == 1 || GameConfig.currentWeapon == 2)
         {
            renderer.project(pistolMesh, tmp);
            renderer.addModel(pistolMesh, clipDistanceX, clipDistanceY, vis, far);
            shiftFaces(pistolMesh, 2000);
         }
         if (GameConfig.currentWeapon == 3)
         {
            boolean nofire = inventory.getCurrentSlot().cooldown == -1;
            // While cooling down, the crossbow is drawn with the alternate mesh.
            if (nofire == false)
            {
               renderer.project(arbaletAltMesh, tmp);
               renderer.addModel(arbaletAltMesh, clipDistanceX, clipDistanceY, vis, far);
               shiftFaces(arbaletAltMesh, 2000);
            }
            if (nofire == true)
            {
               renderer.project(arbaletMesh, tmp);
               renderer.addModel(arbaletMesh, clipDistanceX, clipDistanceY, vis, far);
               shiftFaces(arbaletMesh, 2000);
            }
         }
         if (blood.isAlive())
         {
            blood.render(renderer, 2250);
         }
      }
      renderer.projectVertex(Weapon.weaponPoint, tmp, 0, 0, 0);
      if (inventory.getCurrentSlot().cooldown != -1)
      {
         // Only the pistol/gun (1, 2), machine (4) and drob (5) weapons show a muzzle flash; the
         // axe and crossbow do not.
         if (GameConfig.currentWeapon == 5 || GameConfig.currentWeapon == 4 || GameConfig.currentWeapon == 1 || GameConfig.currentWeapon == 2)
         {
            // The second term is always zero, so the vertical offset is half the sprite width. For
            // example, a width of 64 gives -32.
            fireSprite.setOffset(0, -fireSprite.getWidth() / 2 - 0 * 40);
            if (GameConfig.currentWeapon == 1 || GameConfig.currentWeapon == 2)
            {
               fireSprite.getPosition().setPosition(0, 1625, -1000);
            }
            if (GameConfig.currentWeapon == 4)
            {
               fireSprite.getPosition().setPosition(-15, 1680, -1080);
            }
            if (GameConfig.currentWeapon == 5)
            {
               fireSprite.getPosition().setPosition(-30, 1680, -1200);
            }
            fireSprite.update(renderer.transform(position), renderer);
            renderer.add(fireSprite);
         }
      }
   }

   public SpriteAdd3D fireSprite;

   /*
    * сдвигает все Face2 на delta вперед
    */
   public static void shiftFaces(Model mesh, int delta)
   {
      Face2[] faces = mesh.getFaces();
      for (int i = 0; i < faces.length; i++)
      {
         faces[i].sortKey = (faces[i].sortKey + delta);
      }
   }

   /**
    * update the player state
    *
    * @param world
    */
   public final void update(GameWorld world)
   {

      super.update(world);
      Weapon w = inventory.getCurrentSlot();
      // Each non-null result from the weapon update adds 10 points.
      if (w.update(world.getScene(), this) != null)
      {
         score += 10;
      }
   }

   public final boolean takeDamage(Actor attacker, int damage)
   {
      blood.toggleMirror();
      hit = true;
      return super.takeDamage(attacker, damage);
   }

   public final boolean consumeHitFlag()
   {
      boolean f = hit;
      hit = false;
      return f;
   }

   public final int getMoney()
   {
      return money;
   }

   public final int getScore()
   {
      return score;
   }

   public final void spend(int amount)
   {
      money -= amount;
   }

   public final SlotManager getInventory()
   {
      return inventory;
   }

   public final boolean isRemovable()
   {
      // A dead player is removed only after more than 45 frames.
      if (isDead() && getFrames() > 45)
      {
         return true;
      }
      return false;
   }

   public final void pullTrigger()
   {
      Weapon w = inventory.getCurrentSlot();
      w.fire();
   }

   public final void jump()
   {
      jump(150, 1.2f);
   }

   public final void turnRight() // вправо
   {
      // Each turn moves the global angle by 34.3 and rotates the shared transform by -10 (a
      // positive rotateY turns left). turnLeft does the opposite, so paired turns cancel.
      Renderer.angle += 34.3f;
      turn(-10);
      position.rotateY(-10);
   }

   public final void turnLeft() // влево
   {
      Renderer.angle -= 34.3f;
      turn(10);
      position.rotateY(10);
   }

   public final void lookVertical(int verticalRotate) //верх\вниз
   {
      // lookDirection 1 turns one way and 0 the other. Each stops once m12 passes about plus or
      // minus 60 degrees.
      if (GameLevel.lookDirection == 1)
      {
         if (getBody().getTransform().m12 < 10922) //угол 60 градусов: (60/360)*65535
         {
            Renderer.stripY -= 10;
            shared.setRotationX(verticalRotate);
            getBody().getTransform().multiply(shared);
         }
      }
      if (GameLevel.lookDirection == 0)
      {
         if (getBody().getTransform().m12 > -10922) //угол 60 градусов: (60/360)*65535
         {
            Renderer.stripY += 10;
            shared.setRotationX(verticalRotate);
            getBody().getTransform().multiply(shared);
         }
      }
   }

   public final void strafeLeft()  // движение влево боком
   {
      strafe(-180);
      inventory.getCurrentSlot().trigger();
      // The frame index follows getFrames, and the sign of 180 sets the direction in which the
      // walk cycle plays.
      animator.applyFrame(getFrames() * 180);
   }

   public final void strafeRight() // движение вправо боком
   {
      strafe(180);
      inventory.getCurrentSlot().trigger();
      animator.applyFrame(getFrames() * -180);
   }

   public final void walkForward()    // вперед
   {
      // A negative step moves forward and a positive step moves back.
      getBody().move(-180);
      inventory.getCurrentSlot().trigger();
      animator.applyFrame(getFrames() * -180);
   }

   public final void walkBack()  // назад
   {
      getBody().move(180);
      inventory.getCurrentSlot().trigger();
      animator.applyFrame(getFrames() * 180);
   }

   public final Object saveState()
   {
      // Runs before the slots are read.
      inventory.saveState();
      Weapon[] slots = inventory.getSlots();
      int[] ammo = new int[slots.length];
      for (int i = 0; i < slots.length; ++i)
      {
         if (slots[i] != null)
         {
            // Reserve and loaded rounds are stored as one total; reset refills the slot with that
            // total.
            ammo[i] = slots[i].getReserve() + slots[i].getAmmo();
         }
         else
         {
            // -1 marks an empty slot, and reset clears that slot when it reads it back.
            ammo[i] = -1;
         }
      }
      // score + list of ammo
      return new SavedState(savedScore, ammo);
   }

   public void loadHealth()
   {
      try
      {
         // The value is read only if the store already has a record; otherwise the health set by
         // the caller stays unchanged.
         if (ModelCodec.getRecordCount("SE_LIFE") != 0)
         {
            byte[] buf = ModelCodec.readRecord("SE_LIFE", 1);
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            DataInputStream dis = new DataInputStream(bais);
            setHealth(dis.readInt());
         }
      }
      catch (Throwable e)
      {
         throw sneakyThrow(e);
      }
   }

   public void saveHealth()
   {
      try
      {
         // The store is deleted and then recreated so that it holds a single record. That record
         // gets id 1, the id loadHealth reads.
         try
         {
            RecordStore.deleteRecordStore("SE_LIFE");
         }
         catch (RecordStoreNotFoundException notFound)
         {
            // nothing saved yet
         }
         byte[] buf;
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(baos);
         dos.writeInt(this.getHealth());
         buf = baos.toByteArray();
         dos.close();
         baos.close();
         RecordStore rs = RecordStore.openRecordStore("SE_LIFE", true);
         try
         {
            rs.addRecord(buf, 0, buf.length);
         }
         finally
         {
            rs.closeRecordStore();
         }
      }
      catch (Throwable e)
      {
         throw sneakyThrow(e);
      }
   }

   // rethrows any exception, checked ones included, without wrapping it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
   {
      // T is inferred as RuntimeException at the call site, so checked exceptions leave without a
      // throws clause. The return type only lets callers write "throw sneakyThrow(e)", which tells
      // the compiler the method ends there.
      throw (T) thrown;
   }
}
