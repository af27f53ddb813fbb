package SyroRel;

/**
 * pairs a face with a texture
 */
public final class TexturedVertex
{
   /**
    * face
    */
   public Face2 vertex;
   /**
    * texture
    */
   public Texture texture;
}
