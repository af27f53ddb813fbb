package SyroRel;

public final class Vertex3 {
	public int posX;
	public int posY;
	public int posZ;
	public int screenX;
	public int screenY;
	public int depth;

	public Vertex3() {
	}

	public Vertex3(int aX, int aY, int aZ) {
		setPosition(aX, aY, aZ);
	}

	public final void setPosition(int aX, int aY, int aZ) {
		posX = aX;
		posY = aY;
		posZ = aZ;
	}

	public final void transform(Transform aT) {
		// Shifting each entry by 2 and each product by 12 treats 16384 as 1.0: an m00 of 16384
		// becomes 4096 and maps posX to itself. The early shift leaves two more bits before posX
		// times an entry overflows int.
		int lM00 = aT.m00 >> 2;
		int lM01 = aT.m01 >> 2;
		int lM02 = aT.m02 >> 2;
		int lTx = aT.tx;
		int lM10 = aT.m10 >> 2;
		int lM11 = aT.m11 >> 2;
		int lM12 = aT.m12 >> 2;
		int lTy = aT.ty;
		int lM20 = aT.m20 >> 2;
		int lM21 = aT.m21 >> 2;
		int lM22 = aT.m22 >> 2;
		int lTz = aT.tz;

		// screenX, screenY and depth hold camera-space values until project overwrites the first
		// two with pixel coordinates, so project must run once per transform.
		screenX = (posX * lM00 >> 12) + (posY * lM01 >> 12)
				+ (posZ * lM02 >> 12) + lTx;
		screenY = (posX * lM10 >> 12) + (posY * lM11 >> 12)
				+ (posZ * lM12 >> 12) + lTy;
		depth = (posX * lM20 >> 12) + (posY * lM21 >> 12)
				+ (posZ * lM22 >> 12) + lTz;
	}

	// Perspective projection for points in front of the camera, plain offset otherwise
	public final void project(Renderer aRenderer) {
		if (GameLevel.projectionMode == 0) {
			// The divisor is the focal value plus the distance in front; focalX 200 and depth -200
			// halve screenX. Only projectionMode 0 and 1 project; any other value leaves camera
			// coordinates in place.
			if (depth > 0) {
				screenX += aRenderer.centerX;
				screenY = -screenY + aRenderer.centerY;
			} else {
				screenX = screenX * aRenderer.focalX
						/ (aRenderer.focalX + -depth) + aRenderer.centerX;
				screenY = -screenY * aRenderer.focalY
						/ (aRenderer.focalY + -depth) + aRenderer.centerY;
			}
		}
		if (GameLevel.projectionMode == 1) {
			if (depth > 0) {
				screenX += aRenderer.centerX;
				screenY = -screenY + aRenderer.centerY;
			} else {
				screenX = screenX * aRenderer.wideFocalX
						/ (aRenderer.wideFocalX + -depth) + aRenderer.centerX;
				screenY = -screenY * aRenderer.wideFocalY
						/ (aRenderer.wideFocalY + -depth) + aRenderer.centerY;
			}
		}
	}
}
