/*
 * Fixed-point math for 3x4 rigid transforms, where 16384 stands for 1.0: a 3x3 rotation held in
 * the m fields plus a translation column, with sine and cosine tables at one-degree steps built
 * once in the static initializer. Transforms are composed by matrix product, rotated about Y,
 * translated along their own axes and inverted by transposition, and each step rescales its
 * products with a 14-bit right shift. Float helpers approximate atan and atan2 without Math.atan
 * and feed getHeading and angleBetween. faceNormal derives a triangle normal of length about 4096.
 */
package SyroRel;

public final class Transform {
    //==========================================================================
    // INTERNAL LOOKUP TABLES  (16-bit fixed-point, scale = 16384)
    //==========================================================================
    private static final short[] sinTable;
    /**
     * Both tables hold 360 entries, one per whole degree, so angles go through normalizeAngle
     * before indexing.
     */
    private static final short[] cosTable;

    //==========================================================================
    // MODEL MATRIX  (3x4)
    // [ m00 m01 m02 | tx ]   col0=(m00,m10,m20)  col1=(m01,m11,m21)
    // [ m10 m11 m12 | ty ]   col2=(m02,m12,m22)  col3=(tx,ty,tz)
    // [ m20 m21 m22 | tz ]
    //==========================================================================
    public int m00, m01, m02, tx;   // row 0 + translation X
    public int m10, m11, m12, ty;   // row 1 + translation Y
    public int m20, m21, m22, tz;   // row 2 + translation Z
    public static short[] angleTable = new short[]{   0, 4, 8, 12, 16, 20, 24, 28, 32, 36,
        40, 44, 48, 52, 56, 60, 64, 68, 72, 76, 80, 84, 88, 92, 96, 100, 104,
        108, 112, 116, 120, 124, 128, 132, 136, 140, 144, 148, 151, 155,
        159, 163, 167, 171, 175, 179, 183, 187, 191, 194, 198, 202, 206,
        210, 214, 218, 221, 225, 229, 233, 237, 240, 244, 248, 252, 256,
        259, 263, 267, 271, 274, 278, 282, 286, 289, 293, 297, 300, 304,
        308, 311, 315, 319, 322, 326, 329, 333, 337, 340, 344, 347, 351,
        355, 358, 362, 365, 369, 372, 376, 379, 383, 386, 390, 393, 397,
        400, 403, 407, 410, 414, 417, 420, 424, 427, 430, 434, 437, 440,
        444, 447, 450, 454, 457, 460, 463, 467, 470, 473, 476, 480, 483,
        486, 489, 492, 495, 499, 502, 505, 508, 511, 514, 517, 520, 523,
        526, 529, 532, 535, 538, 541, 544, 547, 550, 553, 556, 559, 562,
        565, 568, 571, 574, 577, 580, 582, 585, 588, 591, 594, 597, 599,
        602, 605, 608, 610, 613, 616, 619, 621, 624, 627, 629, 632, 635,
        637, 640, 643, 645, 648, 651, 653, 656, 658, 661, 663, 666, 669,
        671, 674, 676, 679, 681, 684, 686, 688, 691, 693, 696, 698, 701,
        703, 705, 708, 710, 713, 715, 717, 720, 722, 724, 727, 729, 731,
        734, 736, 738, 740, 743, 745, 747, 749, 752, 754, 756, 758, 760,
        762, 765, 767, 769, 771, 773, 775, 777, 780, 782, 784, 786, 788,
        790, 792, 794, 796, 798, 800, 802, 804};


    //==========================================================================
    // CONSTRUCTORS
    //==========================================================================

    /** Creates a transform initialised to the identity matrix. */
    public Transform() {
        // Identity.
        m00 = 16384;
        m01 = 0;
        m02 = 0;
        tx = 0;
        m10 = 0;
        m11 = 16384;
        m12 = 0;
        ty = 0;
        m20 = 0;
        m21 = 0;
        m22 = 16384;
        tz = 0;
    }

    /** Resets all fields to the identity state (no translation). */
    public final void reset() { 
        m00 = 16384;       m01 = 0;       m02 = 0;       tx = 0;
        m10 = 0;       m11 = 16384;       m12 = 0;       ty = 0;
        m20 = 0;       m21 = 0;       m22 = 16384;       tz = 0;
    }

    /** Copies all fields from {@code src} into this transform. */
    public final void set(Transform src) {
        m00 = src.m00;  m01 = src.m01;  m02 = src.m02;  tx = src.tx;
        m10 = src.m10;  m11 = src.m11;  m12 = src.m12;  ty = src.ty;
        m20 = src.m20;  m21 = src.m21;  m22 = src.m22;  tz = src.tz;
    }

    /**
     * Inverts a rigid transform: the translation becomes the negated
     * translation rotated by the transposed matrix, then the rotation
     * part is transposed.
     */
    public final void invert() {
        // The new translation is the negated old translation multiplied by the transposed
        // rotation, read from the untransposed matrix, so this must run before the swaps below.
        // With an identity rotation and tx=100, the result is tx=-100. The transpose is the
        // inverse only when the rotation part is orthonormal.
        long x = ((long) m00 * tx >> 14) + ((long) m10 * ty >> 14) + ((long) m20 * tz >> 14);
        long y = ((long) m01 * tx >> 14) + ((long) m11 * ty >> 14) + ((long) m21 * tz >> 14);
        long z = ((long) m02 * tx >> 14) + ((long) m12 * ty >> 14) + ((long) m22 * tz >> 14);
        tx = (int) -x;
        ty = (int) -y;
        tz = (int) -z;
        int t01 = m01;
        m01 = m10;
        m10 = t01;
        int t02 = m02;
        m02 = m20;
        m20 = t02;
        int t12 = m12;
        m12 = m21;
        m21 = t12;
    }

    //==========================================================================
    // MATRIX MATHS
    //==========================================================================

    public final void multiply(Transform b) {
    	// Becomes this times b, so b is applied to points first and this is applied after.
    	compose(this,b);
    }

    /**
     * Every entry is computed into locals before any field is written, so this may be a or b
     * itself.
     */
    public final void compose(Transform a, Transform b){
    	
    	// rotation terms use int products; the translation column is computed in 64 bits
    	long r00_64 = (a.m00 * b.m00) +(a.m01 * b.m10) +(a.m02 * b.m20);
    	long r01_64 = (a.m00 * b.m01) +(a.m01 * b.m11) +(a.m02 * b.m21);
    	long r02_64 = (a.m00 * b.m02) +(a.m01 * b.m12) +(a.m02 * b.m22);
    	// b's translation is rotated by a, and a's translation is shifted left 14 bits so both
    	// terms share the 16384*16384 scale before the final >>14.
    	long r03_64 = ((long)a.m00 * (long)b.tx) +((long)a.m01 * (long)b.ty) +((long)a.m02 * (long)b.tz)+ ((long)a.tx <<  14);

    	long r10_64 = (a.m10 * b.m00) +(a.m11 * b.m10) +(a.m12 * b.m20);
    	long r11_64 = (a.m10 * b.m01) +(a.m11 * b.m11) +(a.m12 * b.m21);
    	long r12_64 = (a.m10 * b.m02) +(a.m11 * b.m12) +(a.m12 * b.m22);
    	long r13_64 = ((long)a.m10 * (long)b.tx) +((long)a.m11 * (long)b.ty) +((long)a.m12 * (long)b.tz)+ ((long)a.ty <<  14);

    	long r20_64 = (a.m20 * b.m00) +(a.m21 * b.m10) +(a.m22 * b.m20);
    	long r21_64 = (a.m20 * b.m01) +(a.m21 * b.m11) +(a.m22 * b.m21);
    	long r22_64 = (a.m20 * b.m02) +(a.m21 * b.m12) +(a.m22 * b.m22);
    	long r23_64 = ((long)a.m20 * (long)b.tx) +((long)a.m21 * (long)b.ty) +((long)a.m22 * (long)b.tz)+ ((long)a.tz <<  14);

    	//storage of result
    	//first column
    	this.m00 = (int)(r00_64 >> 14);
        this.m10 = (int)(r10_64 >> 14);
        this.m20 = (int)(r20_64 >> 14);

        //2nd column
        this.m01 = (int)(r01_64 >> 14);
        this.m11 = (int)(r11_64 >> 14);
        this.m21 = (int)(r21_64 >> 14);

        //third column
        this.m02 = (int)(r02_64 >> 14);
        this.m12 = (int)(r12_64 >> 14);
        this.m22 = (int)(r22_64 >> 14);

        //translation
        this.tx  = (int)(r03_64 >> 14);
        this.ty  = (int)(r13_64 >> 14);
        this.tz  = (int)(r23_64 >> 14);


    }

    /** Wraps {@code deg} into [0, 359]. */
    private static int normalizeAngle(int deg) {
        while (deg < 0) deg += 360;
        while (deg >= 360) deg -= 360;
        return deg;
    }

    /** Rotates around the Y axis by angle (degrees). */
        public final void rotateY(int angle) {
            // Wraps the angle into 0..359, so -90 becomes 270 and 725 becomes 5.
            int a0 = normalizeAngle(angle);
            int c = cosTable[a0];
            int s = sinTable[a0];

            // Only rows 0 and 2 change: row0 becomes c*row0 + s*row2 and row2 becomes c*row2 -
            // s*row0, which left-multiplies by a Y rotation and leaves the translation alone. At
            // 90 degrees (c=0, s=16384) the identity gets m02=16384 and m20=-16384.
            int n00 = (m00 * c + m20 * s) >> 14;
            int n01 = (m01 * c + m21 * s) >> 14;
            int n02 = (m02 * c + m22 * s) >> 14;
            int n20 = (m20 * c - m00 * s) >> 14;
            int n21 = (m21 * c - m01 * s) >> 14;
            int n22 = (m22 * c - m02 * s) >> 14;

            m00 = n00; m01 = n01; m02 = n02;
            m20 = n20; m21 = n21; m22 = n22;
        }

    /** Overwrites the three translation parameters. */
    public final void setTranslation(int x, int y, int z) {
        tx = x;  ty = y;  tz = z;
    }

    /**
     * setAxisX, setAxisY and setAxisZ each overwrite one column of the rotation part and leave the
     * translation unchanged.
     */
    public final void setAxisX(int x0, int y0, int z0) {
        m00=x0; m10=y0; m20=z0;
    }

    public final void setAxisY(int x0, int y0, int z0) {
        m01=x0; m11=y0; m21=z0;
    }


    public final void setAxisZ(int x0, int y0, int z0) {
        m02=x0; m12=y0; m22=z0;
    }


    
    /** Sets this transform to a rotation around the X axis by angle (degrees). */
    public final void setRotationX(int angle) {
        // Replaces the whole matrix, translation included, with a pure X rotation.
        int a0 = normalizeAngle(angle);
        m00 = 16384; m01 = 0; m02 = 0; tx = 0;
        m10 = 0; m11 = cosTable[a0]; m12 = -sinTable[a0]; ty = 0;
        m20 = 0; m21 = sinTable[a0]; m22 =  cosTable[a0]; tz = 0;
    }
    
    public Transform(Transform src) { set(src); }

    public static Vec3 faceNormal(Vec3 p1, Vec3 p2, Vec3 p3)
    {
    	Vec3 res = new Vec3();
        faceNormal(res,p1,p2,p3);
        return res;
    }

    public static void faceNormal(Vec3 res,Vec3 p1, Vec3 p2, Vec3 p3)
  
    {
           // u is the cross product (p1-p2) x (p1-p3) in 64 bits, and dividing by length/4096
           // scales it to about 4096. A degenerate triangle gives len 0, 0/0.0 is NaN, and the int
           // casts then yield (0,0,0).
           long ux = ((long)(p1.y - p2.y)*(p1.z - p3.z) - (long)(p1.z - p2.z)*(p1.y - p3.y)),
           uy = ((long)(p1.z - p2.z)*(p1.x - p3.x) - (long)(p1.x - p2.x)*(p1.z - p3.z)),
           uz = ((long)(p1.x - p2.x)*(p1.y - p3.y) - (long)(p1.y - p2.y)*(p1.x - p3.x));

           double len = (Math.sqrt((double)(ux*ux + uy*uy + uz*uz)))/4096.0;
           res.x = (int)(ux/len); res.y = (int)(uy/len); res.z = (int)(uz/len);
    }

    /**
     * Reads the sine table at index (x * 256) and scales it down by 1024.
     */
    public static float sinLookup(int x)
    {
      return sinTable[256*x] / 1024.0f;
    }

    /**
     * Arctangent of t for -1 <= t <= 1 (CLDC has no Math.atan), within 0.0015 radians and exact
     * at 0 and 1.
     */
    static float atan(float t)
    {
      float a = Math.abs(t);
      return 0.7853982f * t - t * (a - 1.0f) * (0.2447f + 0.0663f * a);
    }

    /**
     * Same as {@link #atan2Radians(int, int)}, converted to degrees.
     */
    public static float atan2Degrees(int x, int y)
    {
      float rad;

      // The branches split the plane into four sectors bounded by the diagonals, so the ratio
      // passed to atan always lies in [-1,1]. The result is the angle of the point whose
      // horizontal coordinate is x and vertical is y, in the range (-180, 180].
      if ( (x == 0) && (y == 0) )
        rad = 0.0f;
      else if ( x >= y )
        if ( x >= -y )
          rad = atan((float) y / x);
        else
          rad = -1.5707964f - atan((float) x / y);
      else
        if ( x >= -y )
          rad = 1.5707964f - atan((float) x / y);
        else
          if ( y >= 0 )
            rad = 3.1415927f + atan((float) y / x);
          else
            rad = -3.1415927f + atan((float) y / x);

      return (float)Math.toDegrees(rad);
    }

    public int getHeading()
    {
      // On the identity, x=0 and y=16384 select the 1.5707964 - atan(0) branch, so the heading is
      // 90. The int cast truncates toward zero, and negative results are shifted up by 360.
      int heading = (int) atan2Degrees(-m20, m00);

      // keep the heading from 0 to 360
      if (heading > 360) heading -= 360;
      if (heading < 0) heading = 360 + heading;
      return heading;
    }

    public static float atan2Radians(int x, int y)
    {
      float rad;

      if ((x == 0) && (y == 0))
        rad = 0.0f;
      else if (x >= y)
        if (x >= -y)
          rad = atan((float) y / x);
        else
          rad = -1.5707964f - atan((float) x / y);
      else if (x >= -y)
        rad = 1.5707964f - atan((float) x / y);
      else if (y >= 0)
        rad = 3.1415927f + atan((float) y / x);
      else
        rad = -3.1415927f + atan((float) y / x);

      return rad;
    }

    public static short angleBetween(int Ax,int Ay, int Bx, int By)
    {
      short theta;
   
      // Measures the direction of A as seen from B. The short cast truncates toward zero, and a
      // negative value is moved into 0..359. For A=(0,0) and B=(1,0), x=-1 and y=0 take the pi +
      // atan branch, giving 180.
      theta =(short) Math.toDegrees(atan2Radians((Ax - Bx), (Ay - By)));

      if (theta < 0) theta += 360;
      return theta; 
    }

    public void translate(int x0, int y0, int z0) {
        // Moves along the transform's own axes: each nonzero offset adds the matching rotation
        // column, scaled by offset/16384, to the translation. On the identity, translate(0,0,100)
        // adds 100 to tz.
        if (x0!=0) { tx+=(m00*x0)>>14; ty+=(m10*x0)>>14; tz+=(m20*x0)>>14;
}
        if (y0!=0) { tx+=(m01*y0)>>14; ty+=(m11*y0)>>14; tz+=(m21*y0)>>14; }
        if (z0!=0) { tx+=(m02*z0)>>14; ty+=(m12*z0)>>14; tz+=(m22*z0)>>14; }
    }
    
    static {
        // Each value is scaled by 16384, and the peak of 16384 fits in a short. The cast truncates
        // toward zero, so cos 90 comes out exactly 0. This block runs after the field initialisers
        // above it, angleTable included.
        sinTable = new short[360];
        cosTable = new short[360];
        for (int i = 0; i < 360; i++) {
            sinTable[i] = (short)(Math.sin(Math.toRadians(i)) * 16384.0);
            cosTable[i] = (short)(Math.cos(Math.toRadians(i)) * 16384.0);
        }
    }
}
