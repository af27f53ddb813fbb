package SyroRel;

/**
 * pairs a face with a texture
 */
public final class TexturedVertex
{
   /**
    * face
    */
   public Face2 face;
   /**
    * texture
    */
   public Texture texture;
}
