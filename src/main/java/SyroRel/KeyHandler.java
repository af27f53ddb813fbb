package SyroRel;

import javax.microedition.lcdui.Canvas;

/**
 * Held-key state of the game view (MicroEmulator codes): up -1 or '2' walks forward, down -2 or
 * '8' back, left -3 or '4' and right -4 or '6' turn, '7' and '9' step sideways, fire -5 or '5'
 * shoots. lastKey is the last code pressed among these; other keys, '1' among them, leave it.
 */
public final class KeyHandler {
   public int lastKey;
   private final Hud hud;
   private boolean forward;
   private boolean back;
   private boolean left;
   private boolean right;
   private boolean strafeLeft;
   private boolean strafeRight;
   private boolean fire;

   public KeyHandler(Hud hud) {
      this.hud = hud;
   }

   public void press(int code) {
      if (this.set(code, true)) {
         this.lastKey = code;
      }
   }

   public void release(int code) {
      this.set(code, false);
   }

   /** Returns false for a key it does not map. */
   private boolean set(int code, boolean held) {
      switch (code) {
         case -1:
         case Canvas.KEY_NUM2:
            this.forward = held;
            break;
         case -2:
         case Canvas.KEY_NUM8:
            this.back = held;
            break;
         case -3:
         case Canvas.KEY_NUM4:
            this.left = held;
            break;
         case -4:
         case Canvas.KEY_NUM6:
            this.right = held;
            break;
         case Canvas.KEY_NUM7:
            this.strafeLeft = held;
            break;
         case Canvas.KEY_NUM9:
            this.strafeRight = held;
            break;
         case -5:
         case Canvas.KEY_NUM5:
            this.fire = held;
            break;
         default:
            return false;
      }
      return true;
   }

   public boolean strafeLeftHeld() {
      return this.strafeLeft;
   }

   public boolean strafeRightHeld() {
      return this.strafeRight;
   }

   public boolean turnLeftHeld() {
      return this.left;
   }

   public boolean turnRightHeld() {
      return this.right;
   }

   public boolean forwardHeld() {
      return this.forward;
   }

   public boolean backHeld() {
      return this.back;
   }

   public boolean fireHeld() {
      return this.fire;
   }
}
