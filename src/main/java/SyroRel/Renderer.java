/*
 * Software 3D renderer over an int pixel buffer. A frame runs like this: updateCamera sets the
 * view, transform joins it with a model transform, and project writes screen coordinates into the
 * model's vertices. add or addModel then queue faces, flush depth-sorts the queue and asks each
 * face to draw itself with its texture, and draw copies the buffer to a Graphics, painting the sky
 * strips first in rgbMode. Queue entries come from 2048 preallocated objects, and transform
 * returns one shared scratch Transform.
 */
package SyroRel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Renderer
{
	int[] pixels;
	int width;
	int height;
	private Transform target;
	/**
	 * Inverse of the last camera transform, the view matrix read by transform and drawSkyline.
	 */
	private Transform camera;
	private Transform transformed;
	int focalX;
	int focalY;
	int centerX;
	int centerY;
	private TexturedVertex[] items;
	private int count;
    /**
     * Read only by projectWide; nothing here assigns them, so they are zero until a caller sets
     * them.
     */
    public int wideFocalX;
    public int wideFocalY;
    public static Image strip;
    public static int stripY;
    public static int stripX;
    public static Image strip2;
	public static Image strip3;
    public static Image strip4;
	public static float angle;
	public static Image stripSource;
	/**
	 * Gap sequence for flush; its leading 1 makes the final pass an insertion sort, so the order
	 * ends complete.
	 */
	private static int[] shellGaps;
    public static int stripSpan;  

	static
	{
		Static.regClass(20);
		initStatics();
	}
    
	public Renderer(int width, int height)
	{
		if (Level.rgbMode) {
			try {
	    	Renderer.strip = Image.createImage(Level.sky0);
	    	Renderer.strip2 = Image.createImage(Level.sky1);
	    	Renderer.strip3 = Image.createImage(Level.sky2);
	    	Renderer.strip4 = Image.createImage(Level.sky3);
			} catch (Throwable thrown) {
				throw SilentEvil.sneakyThrow(thrown);
			}
	    	Renderer.stripSpan = 0 + Renderer.strip.getWidth() + Renderer.strip.getWidth() + Renderer.strip.getWidth() + Renderer.strip.getWidth();
		}
    	Renderer.stripY = -110;
    	Renderer.stripX = 0;
    	Renderer.angle = 0;

		
		this.target = new Transform();
		this.camera = new Transform();
		this.transformed = new Transform();
		
		this.focalX = 150;
		this.focalY = 150;
		
		// Allocated once so queuing never allocates; faces past 2048 in a frame are dropped.
		this.items = new TexturedVertex[2048];
		this.count = 0;
		
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
		
		for (int i = 0; i < this.items.length; i++)
		{
			this.items[i] = new TexturedVertex();
		}
		
		this.centerX = this.width / 2;
		this.centerY = this.height / 2;
		
		// For width 240, centerX 120 gives focalX = 120 * 5000 >> 12 = 146; a width of at least 2
		// keeps it positive, so -depth + focal never reaches zero.
		this.focalX = this.centerX * 5000 >> 12;
		this.focalY = this.centerY * 5000 >> 12;
	}
	
	public final void release()
	{
		this.transformed = null;
		this.camera = null;
		this.target = null;
		
		for (int i = 0; i < this.items.length; i++)
		{
			this.items[i] = null;
		}
		
		this.items = null;
	}
	
	public final TexturedVertex[] getItems()
	{
		return this.items;
	}
	
	public final int getCount()
	{
		return this.count;
	}
	
	public final int getWidth()
	{
		return this.width;
	}
	
	public final int getHeight()
	{
		return this.height;
	}
	
	public final int[] getPixels()
	{
		return this.pixels;
	}
	
	public final Transform getTarget()
	{
		return this.target;
	}
	
	public final Transform getCamera()
	{
		return this.camera;
	}
	
	public final void updateCamera(Transform cameraTransform)
	{
		// target keeps the given transform and camera becomes its inverse.
		this.camera.set(cameraTransform);
		this.target.set(cameraTransform);
		this.camera.invert();
	}
	
	public final Transform transform(Transform transform)
	{
		// Each call overwrites the same scratch object, so a caller must use the result before
		// calling again.
		this.transformed.compose(this.camera, transform);
		
		return this.transformed;
	}
	
	public final void add(Face2 face)
	{
		// Only faces for which isCulled returns true are queued, and only while the pool has room.
		if (face.isCulled(0, 0, this.width, this.height) && this.count < this.items.length)
		{
			this.items[this.count++].face = face;
		}
	}
	
	public final void addModel(Model model, int scaleValue, int padding, int x, int y)
	{
		Texture[] textures = model.getTextures();
		Face2[] faces = model.getFaces();
		int faceCount = faces.length;
		TexturedVertex[] items = this.items;
		int capacity = items.length;
		
		for (int i = 0; i < faceCount; i++)
		{
			if (this.count >= capacity)
			{
				return;
			}
			
			Face2 face = faces[i];
			
			if (face.isCulled(0, 0, this.width, this.height))
			{
				TexturedVertex entry = items[this.count];
				entry.face = face;
				
				if (face instanceof QuadFace)
				{
					entry.texture = textures[((QuadFace) face).tex];
				}
				
				if (face instanceof TexturedTriangle)
				{
					entry.texture = textures[((TexturedTriangle) face).tex];
				}
				
				this.count += 1;
			}
		}
	}
	
	// Shell sort on the depth key, then draw the entries in reverse order
	public final void flush()
	{
		TexturedVertex[] items = this.items;
		int n = this.count;
		
		int gap = shellGaps.length;
		
		// With the pool capped at 2048, this stops at the first probe, index 12.
		while (shellGaps[--gap] < n)
		{
		}
		
		// Gaps not below n do nothing because the inner loop starts at g; for n = 100, only 57,
		// 23, 10, 4 and 1 move entries.
		while (--gap >= 0)
		{
			int g = shellGaps[gap];
			
			for (int i = g; i < n; i++)
			{
				int j = i;
				TexturedVertex f = items[i];
				int depthKey = f.face.sortKey;
				
				// Shifting while the earlier key is smaller sorts by descending sortKey.
				while (j >= g && items[j - g].face.sortKey < depthKey)
				{
					items[j] = items[j - g];
					j -= g;
				}
				
				items[j] = f;
			}
		}
		
		// Walking backward draws the smallest sortKey first and the largest last; count is zeroed
		// first so the next frame starts empty.
		int i = this.count - 1;
		this.count = 0;
		
		while (i >= 0)
		{
			TexturedVertex entry = items[i--];
			entry.face.draw(this, entry.texture);
		}
	}
	
	public final void draw(Graphics g, int x, int y)
	{
	    if (Level.rgbMode) {
	    	drawSkyline();
	    }
		// processAlpha follows rgbMode, so in that mode the buffer's alpha decides how much of
		// what lies beneath shows through.
		g.drawRGB(this.pixels, 0, this.width, x, y, this.width, this.height,
				Level.rgbMode);
	}
	
	public final void project(Model model, Transform transform)
	{
	   // Modes other than 0 and 1 leave the vertices untouched.
	   if (GameLevel.projectionMode == 0) {
	    	projectNarrow(model, transform);
		}
		
		if (GameLevel.projectionMode == 1) {
			projectWide(model, transform);
		}	
	}

	public static void initStatics()
	{
		shellGaps = new int[] { 1, 4, 10, 23, 57, 145, 356, 911, 1968, 4711,
				11969, 27901, 84801 };
	}
	
	public void projectWide(Model model, Transform transform)
	{
		Vertex3[] vertices = model.getVertices();
		int centerX = this.centerX;
		int centerY = this.centerY;
		int focalX = this.wideFocalX;
		int focalY = this.wideFocalY;
		// Entries act as 14-bit fixed point: the shift by 2 and the later shift by 12 together
		// divide by 16384, so an entry of 16384 leaves vx unchanged.
		int m00 = transform.m00 >> 2;
		int m01 = transform.m01 >> 2;
		int m02 = transform.m02 >> 2;
		int tx = transform.tx;
		int m10 = transform.m10 >> 2;
		int m11 = transform.m11 >> 2;
		int m12 = transform.m12 >> 2;
		int ty = transform.ty;
		int m20 = transform.m20 >> 2;
		int m21 = transform.m21 >> 2;
		int m22 = transform.m22 >> 2;
		int tz = transform.tz;
		int i = vertices.length - 1;
		
		while (i >= 0)
		{
			Vertex3 v = vertices[i--];
			int vx = v.posX;
			int vy = v.posY;
			int vz = v.posZ;
			int px = (vx * m00 >> 12) + (vy * m01 >> 12) + (vz * m02 >> 12) + tx;
			int py = (vx * m10 >> 12) + (vy * m11 >> 12) + (vz * m12 >> 12) + ty;
			int pz = (vx * m20 >> 12) + (vy * m21 >> 12) + (vz * m22 >> 12) + tz;
			int x;
			int y;
			
			// Only depth at or below zero gets the perspective divide; positive depth keeps the
			// plain offset from the centre.
			if (pz <= 0)
			{
				x = px * focalX / (-pz + focalX) + centerX;
				y = -py * focalY / (-pz + focalY) + centerY;
			}
			else
			{
				x = px + centerX;
				y = -py + centerY;
			}
			
			v.screenX = x;
			v.screenY = y;
			v.depth = pz;
		}
	} 
	
	public void projectNarrow(Model model, Transform transform)
	{
		Vertex3[] vertices = model.getVertices();
		int centerX = this.centerX;
		int centerY = this.centerY;
		int focalX = this.focalX;
		int focalY = this.focalY;
		int m00 = transform.m00 >> 2;
		int m01 = transform.m01 >> 2;
		int m02 = transform.m02 >> 2;
		int tx = transform.tx;
		int m10 = transform.m10 >> 2;
		int m11 = transform.m11 >> 2;
		int m12 = transform.m12 >> 2;
		int ty = transform.ty;
		int m20 = transform.m20 >> 2;
		int m21 = transform.m21 >> 2;
		int m22 = transform.m22 >> 2;
		int tz = transform.tz;
		int i = vertices.length - 1;
		
		while (i >= 0)
		{
			Vertex3 v = vertices[i--];
			int vx = v.posX;
			int vy = v.posY;
			int vz = v.posZ;
			int px = (vx * m00 >> 12) + (vy * m01 >> 12) + (vz * m02 >> 12) + tx;
			int py = (vx * m10 >> 12) + (vy * m11 >> 12) + (vz * m12 >> 12) + ty;
			int pz = (vx * m20 >> 12) + (vy * m21 >> 12) + (vz * m22 >> 12) + tz;
			int x;
			int y;
			
			if (pz <= 0)
			{
				// Example: focalX 146, centerX 120, px 146 and pz -146 give x = 146 * 146 / 292 +
				// 120 = 193.
				x = px * focalX / (-pz + focalX) + centerX;
				y = -py * focalY / (-pz + focalY) + centerY;
			}
			else
			{
				x = px + centerX;
				y = -py + centerY;
			}
			
			v.screenX = x;
			v.screenY = y;
			v.depth = pz;
		}
	}
	
	// Fills the pixel buffer, unrolled sixteen writes at a time
	public void fill(int color)
	{
		int[] pixels = this.pixels;
		int i = pixels.length - 1;
		
		// For 40 pixels, the block loop writes 39..24 and then 23..8, and the tail writes 7..0; an
		// empty buffer writes nothing.
		while (i >= 16)
		{
			pixels[i--] = color;
			pixels[i--] = color;
			pixels[i--] = color;
			pixels[i--] = color;
			pixels[i--] = color;
			pixels[i--] = color;
			pixels[i--] = color;
			pixels[i--] = color;
			pixels[i--] = color;
			pixels[i--] = color;
			pixels[i--] = color;
			pixels[i--] = color;
			pixels[i--] = color;
			pixels[i--] = color;
			pixels[i--] = color;
			pixels[i--] = color;
		}
		
		for (; i >= 0; i--)
		{
			pixels[i] = color;
		}
	}
	
    // Same projection as projectNarrow, with the depth shifted back by 2000
    public void projectOffset(Model model, Transform transform)
    {
        Vertex3[] vertices = model.getVertices();
        int centerX = this.centerX;
        int centerY = this.centerY;
        int focalX = this.focalX;
        int focalY = this.focalY;
        int m00 = transform.m00 >> 2;
        int m01 = transform.m01 >> 2;
        int m02 = transform.m02 >> 2;
        int tx = transform.tx;
        int m10 = transform.m10 >> 2;
        int m11 = transform.m11 >> 2;
        int m12 = transform.m12 >> 2;
        int ty = transform.ty;
        int m20 = transform.m20 >> 2;
        int m21 = transform.m21 >> 2;
        int m22 = transform.m22 >> 2;
        // Depths that were between 0 and 2000 now take the perspective branch.
        int tz = transform.tz - 2000;
        for(int i = vertices.length - 1; i >= 0; i--)
        {
            Vertex3 vertex3 = vertices[i];
            int vx = vertex3.posX;
            int vy = vertex3.posY;
            int vz = vertex3.posZ;
            int px = (vx * m00 >> 12) + (vy * m01 >> 12) + (vz * m02 >> 12) + tx;
            int py = (vx * m10 >> 12) + (vy * m11 >> 12) + (vz * m12 >> 12) + ty;
            int pz = (vx * m20 >> 12) + (vy * m21 >> 12) + (vz * m22 >> 12) + tz;
            
            int x;
            int y;
            if(pz <= 0)
            {
                x = (px * focalX) / (-pz + focalX) + centerX;
                y = (-py * focalY) / (-pz + focalY) + centerY;
            } else
            {
                x = px + centerX;
                y = -py + centerY;
            }
            vertex3.screenX = x;
            vertex3.screenY = y;
            vertex3.depth = pz;
        }
    }    
    
    public void drawSkyline() {
    	// Vertical position follows the view frame's m12 entry, one pixel per 64 units, less 175.
    	Renderer.stripY= -(Settings.currentLevel.camera.getViewFrame().m12 >> 6)-175;    
    
	    // Heading on a 2048-unit circle; if m02 and m22 are both zero, angleBetween divides by
	    // zero.
	    int playerAngle = Renderer.angleBetween(0, 0, camera.m02, camera.m22);
	    // Field of view in those units, scaled by aspect ratio: 455 * 240 / 320 = 341 for a 240 by
	    // 320 screen.
	    int fovDegrees = 455 * getWidth()/getHeight();
	    int FOV = 455;
	    // Maps the left-edge angle onto stripSpan pixels per turn; with 240-pixel strips, heading
	    // 512 gives (512 - 170.5) * 960 / 2048 = 160.
	    int skylineVal = (int) (((playerAngle-fovDegrees/2.0f) * (strip.getWidth()*4) / 2048.0f));
	    // From left to right the copies run strip4, strip, strip2, strip3, strip4, strip, starting
	    // at skylineVal - 4 widths, so the pattern repeats every stripSpan.
	    Settings.graphics.drawImage(strip, skylineVal+strip.getWidth(), Renderer.stripY, 0); 
    	Settings.graphics.drawImage(strip4, skylineVal, Renderer.stripY, 0);
        Settings.graphics.drawImage(strip3, skylineVal-strip.getWidth(), Renderer.stripY, 0);
        Settings.graphics.drawImage(strip2, skylineVal-strip.getWidth()*2, Renderer.stripY, 0);
        Settings.graphics.drawImage(strip, skylineVal-strip.getWidth()*3, Renderer.stripY, 0);
        Settings.graphics.drawImage(strip4, skylineVal-strip.getWidth()*4, Renderer.stripY, 0);
    }	
 
	    public static int angleBetween(int xFirst, int yFirst, int xSecond,
	            int ySecond) {
	        int tempAngle = 0;
	        final int CIRCLE_VIEW_TIMES_FOUR = 4000;
	        // Equal points make sum zero, and the divisions then throw ArithmeticException.
	        int sum = Math.abs(xFirst - xSecond) + Math.abs(yFirst - ySecond);
	        int normalizedX = CIRCLE_VIEW_TIMES_FOUR * (xFirst - xSecond) / sum;
	        int normalizedY = CIRCLE_VIEW_TIMES_FOUR * (yFirst - ySecond) / sum;
	        
	        if (normalizedX < CIRCLE_VIEW_TIMES_FOUR && normalizedX > 0){
	            if (normalizedY > 0){
	            	normalizedX =0;
	            }
	        }
	        // The weights by sign are 2048 for positive x, 1024 for negative x, 512 for positive y
	        // and 1536 for negative y. Example: second point (-1, -1) gives x = y = 2000, the
	        // quadrant rule above zeroes x, 512 * 2000 / 4000 = 256, and less 90 that is 166.
	        if (normalizedX > 0) {
	            tempAngle += 2048 * normalizedX;
	        }
	        if (normalizedX < 0) {
	            tempAngle -= 1024 * normalizedX;
	        }
	        if (normalizedY > 0) {
	            tempAngle += 512 * normalizedY;
	        }
	        if (normalizedY < 0) {
	            tempAngle -= 1536 * normalizedY;
	        }
	        
	        tempAngle /= CIRCLE_VIEW_TIMES_FOUR;
	        tempAngle -= 90;
	        
	        return normalizeAngle(tempAngle );
	    }
	    
	    public static int normalizeAngle(int angle) {
	        // Wraps into 0..2047, removing one whole turn per loop pass.
	        while (angle < 0) {
	            angle += 2048;
	        }
	        while (angle >= 2048) {
	            angle -= 2048;
	        }
	        return angle;
	    }
	    
	    public static int texelCoord(int coord, int size) {
			// Only the low 8 bits count: coord 300 gives 44, and size 64 then gives 64 * 44 / 256
			// = 11, always within 0..size-1 for positive size.
			int b =  (coord & 0xFF);
	        int texel = (int) (size * ((float)b / 256));
	        return texel;
	 }    

	    public void projectVertex(Vertex3 v, Transform m, int ox, int oy, int oz) {
	        int cX = this.centerX;
	        int cY = this.centerY;
	        int fX = this.focalX;
	        int fY = this.focalY;
	        int m00 = m.m00 >> 2;
	        int m01 = m.m01 >> 2;
	        int m02 = m.m02 >> 2;
	        int m03 = m.tx;
	        int m10 = m.m10 >> 2;
	        int m11 = m.m11 >> 2;
	        int m12 = m.m12 >> 2;
	        int m13 = m.ty;
	        int m20 = m.m20 >> 2;
	        int m21 = m.m21 >> 2;
	        int m22 = m.m22 >> 2;
	        int m23 = m.tz;
	        // The offset is added in model space before the transform, and the narrow focal
	        // lengths are used whatever projectionMode is.
	        int posX = v.posX + ox;
	        int posY = v.posY + oy;
	        int posZ = v.posZ + oz;
	        int newX = (posX * m00 >> 12) + (posY * m01 >> 12) + (posZ * m02 >> 12) + m03;
	        int newY = (posX * m10 >> 12) + (posY * m11 >> 12)+ (posZ * m12 >> 12) + m13;
	        int depth = (posX * m20 >> 12) + (posY * m21 >> 12)+ (posZ * m22 >> 12) + m23;
	        int screenX;
	        int screenY;
	        if (depth <= 0) {
	            screenX = newX * fX / (-depth + fX) + cX;
	            screenY = -newY * fY / (-depth + fY) + cY;
	        } else {
	            screenX = newX + cX;
	            screenY = -newY + cY;
	        }
	        v.screenX = screenX;
	        v.screenY = screenY;
	        v.depth = depth;
	    }
}
