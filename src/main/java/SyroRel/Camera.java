/*
 * Builds a view transform on each update from a caller's frame. The frame is moved by the spawn
 * point of one of two level configs, then rotated about X by an accumulated zoom value. The
 * constructor loads both configs from /Configs/setting.txt into static fields, so each new Camera
 * replaces them for every instance. The static useSecondConfig flag picks which spawn update uses.
 * updateTarget reads the x and z that update left in viewFrame and asks the scene for the sector
 * there.
 */
package SyroRel;

/**
 * Camera keeps the eye, target and view transforms and places the view
 * using the offsets read from the setting configuration.
 */
public final class Camera {
   private Transform eyeFrame;
   private Transform targetFrame;
   private Transform viewFrame;
   private int zoomOffset;
   private int panX;
   private int panY;
   private int previousTargetIndex;
   private int currentTargetIndex;
   public int height;
   public static boolean useSecondConfig;
   public static Level normalConfig;
   public static Level alternateConfig;

   public Camera(Vec3 position) {
      GameConfig setting = GameConfig.loadFromText("/Configs/setting.txt");
      // Only the first level parsed from each key is kept: key "0" becomes the normal config and
      // key "1" the alternate.
      normalConfig = Level.parseUnits(setting.getString("0"), null)[0];
      alternateConfig = Level.parseUnits(setting.getString("1"), null)[0];
      this.eyeFrame = new Transform();
      this.targetFrame = new Transform();
      this.viewFrame = new Transform();
      this.zoomOffset = 0;
      // -1 means no sector has been looked up yet; updateTarget hands the previous index back to
      // findSector on each call.
      this.previousTargetIndex = -1;
      this.currentTargetIndex = -1;
      this.eyeFrame.setTranslation(position.x, position.y, position.z);
      this.targetFrame.setTranslation(position.x, position.y, position.z);
      this.viewFrame.setTranslation(position.x, position.y, position.z);
   }

   public final void update(Transform frame) {
      // The two checks cover both values of the flag, so exactly one spawn is copied. panX, panY
      // and height are overwritten on every call, so adjustPanX and adjustPanY deltas last only
      // until the next update.
      if (!useSecondConfig) {
         Vec3 spawn = normalConfig.spawn;
         this.panX = spawn.x;
         this.panY = spawn.y;
         this.height = spawn.z;
      }

      if (useSecondConfig) {
         Vec3 spawn = alternateConfig.spawn;
         this.panX = spawn.x;
         this.panY = spawn.y;
         this.height = spawn.z;
      }

      Transform eye = this.eyeFrame;
      // viewFrame is rebuilt from scratch each call: copy frame, translate by the spawn offset,
      // then multiply by targetFrame, whose rotation is set from zoomOffset just before.
      this.viewFrame.set(frame);
      this.viewFrame.translate(this.panX, this.panY, this.height);
      this.targetFrame.setRotationX(this.zoomOffset);
      this.viewFrame.multiply(this.targetFrame);
   }

   private static float distance(int dx, int dy, int dz) {
      //计算平方根
      return GeomUtil.invSqrt(dx * dx + dy * dy + dz * dz);
   }

   public final void adjustZoom(int delta) {
      this.zoomOffset += delta;
   }

   public final void adjustPanX(int delta) {
      this.panX += delta;
   }

   public final void adjustPanY(int delta) {
      this.panY += delta;
   }

   public final Transform getViewFrame() {
      return this.viewFrame;
   }

   public final void updateTarget(Scene scene) {
      this.currentTargetIndex = scene.findSector(this.previousTargetIndex, this.viewFrame.tx, this.viewFrame.tz);
      this.previousTargetIndex = this.currentTargetIndex;
   }

   public final int getCurrentTargetIndex() {
      return this.currentTargetIndex;
   }
}
