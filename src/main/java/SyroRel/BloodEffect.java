/*
 * Draws a blood sprite that grows and rises above an actor for a few frames after it is triggered.
 * The texture is shared by every instance, loaded by the static block and released or reloaded
 * through initStatics and clearStatics, which Static selects by index 2. toggleMirror starts a run
 * by zeroing age, each render call advances it, and isAlive reports whether the run is still
 * going.
 */
package SyroRel;

public final class BloodEffect
{
    private static Texture sprite;
    private Actor owner;
    private int age;
    private TexturedSprite effectSprite;
    
    public BloodEffect(final Actor owner) {
        // An age of Integer.MAX_VALUE keeps isAlive false until toggleMirror resets age to 0.
        this.age = Integer.MAX_VALUE;
        this.effectSprite = new TexturedSprite(5);
        this.owner = owner;
        this.effectSprite.setTextures(new Texture[] { BloodEffect.sprite });
        this.effectSprite.setScale(5);
    }
    
    public final void reset() {
        this.effectSprite.setScale(5);
        this.age = Integer.MAX_VALUE;
    }
    
    public final void dispose() {
        this.owner = null;
        this.effectSprite.clear();
        this.effectSprite = null;
    }
    
    public final void toggleMirror() {
        this.age = 0;
        this.effectSprite.flipX = !this.effectSprite.flipX;
        this.effectSprite.flipY = !this.effectSprite.flipX;
    }
    
    public final void render(final Renderer renderer, final int depthOffset) {
        final Transform transform = this.owner.getBody().getTransform();
        this.effectSprite.getPosition().setPosition(transform.tx, transform.ty + this.owner.getBody().getHeight(), transform.tz);
        ++this.age;
        // Scale grows by 5 per call and the vertical offset moves 40 more each call; at age 3 the
        // scale is 15 and the offset is minus half the scaled height minus 120.
        this.effectSprite.setScale(5 * this.age);
        this.effectSprite.resetOffset(0, -this.effectSprite.getScaledHeight() / 2 - this.age * 40);
        this.effectSprite.update(renderer.getCamera(), renderer);
        renderer.add(this.effectSprite);
        this.effectSprite.sortKey += depthOffset;
    }
    
    public final boolean isAlive() {
        return this.age < 7;
    }
    
    public static void initStatics() {
        BloodEffect.sprite = Texture.load("/object/fx_blood.png");
    }
    
    public static void clearStatics() {
        BloodEffect.sprite = null;
    }
    
    static {
        Static.regClass(2);
        initStatics();
    }
}
