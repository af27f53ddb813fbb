/*
 * Fixed-point geometry helpers for faces: a triangle normal scaled to length 4096, squared
 * point-to-segment distance with a 14-bit parameter, point-in-polygon tests, and a flat-shading
 * light level. The 3D inclusion tests pick the plane of the normal's largest component, drop that
 * axis, and reverse the vertex order when the normal's sign calls for it, so the 2D edge tests see
 * one winding. The 2D tests reject a point only when a cross product on some edge is positive, so
 * points on an edge count as inside. triangleHit and quadHit test in the X-Z plane of vertex
 * positions, with the winding sign choosing the vertex order.
 */
package SyroRel;

public final class GeomUtil {
	// Fast inverse square root approximation with one Newton step
	public static float invSqrt(float aX) {
		int lI = Float.floatToIntBits(aX);
		lI = 1597463007 - (lI >> 1);
		float lR = Float.intBitsToFloat(lI);
		// For aX = 4 the refined result lands near 0.5.
		lR *= (1.5F - 0.5F * aX * lR * lR);
		return lR;
	}

	// Normal of the triangle, scaled to a length of 4096
	public static Vec3 computeNormal(int aX1, int aY1, int aZ1, int aX2,
			int aY2, int aZ2, int aX3, int aY3, int aZ3) {
		// B and C run from the second and third vertex toward the first; the normal is B x C, so
		// its direction follows the vertex order.
		int lBx = aX1 - aX2;
		int lBy = aY1 - aY2;
		int lBz = aZ1 - aZ2;
		int lCx = aX1 - aX3;
		int lCy = aY1 - aY3;
		int lCz = aZ1 - aZ3;

		// Each product of int edge components fits in a long before conversion to double.
		double lNx = (long) lBy * lCz - (long) lBz * lCy;
		double lNy = (long) lBz * lCx - (long) lBx * lCz;
		double lNz = (long) lBx * lCy - (long) lBy * lCx;
		// Example: v1 (0,0,0), v2 (-1,0,0), v3 (0,-1,0) give B (1,0,0), C (0,1,0), normal (0,0,1),
		// lLen 1/4096 and a result of (0,0,4096). A degenerate triangle gives 0/0, which is NaN in
		// double and casts to 0, so the result is the zero vector.
		double lLen = Math.sqrt(lNx * lNx + lNy * lNy + lNz * lNz) / 4096.0D;
		double lFx = lNx / lLen;
		double lFy = lNy / lLen;
		double lFz = lNz / lLen;
		return new Vec3((int) lFx, (int) lFy, (int) lFz);
	}

	/**
	 * Projects the point onto the segment with t in 14-bit fixed point, 16384 being the end,
	 * clamps t to 0..16384 so the nearest point stays on the segment, and uses t = 0, the start,
	 * for a zero-length segment. Example: segment (0,0,0)-(10,0,0) and point (5,3,0) give 50 << 14
	 * / 100 = 8192, closest point (5,0,0), result 9.
	 */
	public static int pointSegmentDistSq(Vec3 aPoint, Vec3 aSegStart,
			Vec3 aSegEnd) {
		int lDx = aSegEnd.x - aSegStart.x;
		int lDy = aSegEnd.y - aSegStart.y;
		int lDz = aSegEnd.z - aSegStart.z;
		int lPx = aPoint.x - aSegStart.x;
		int lPy = aPoint.y - aSegStart.y;
		int lPz = aPoint.z - aSegStart.z;

		long lLenSq = (long) lDx * lDx + (long) lDy * lDy + (long) lDz * lDz;
		long lT = 0L;
		if (lLenSq != 0L) {
			// The shift applies to the whole dot-product sum, since + binds tighter than <<.
			long lDot = (long) lPx * lDx + (long) lPy * lDy + (long) lPz * lDz << 14;
			lT = lDot / lLenSq;
		}
		if (lT < 0L) {
			lT = 0L;
		}
		if (lT > 16384L) {
			lT = 16384L;
		}
		// lDx * lT is a long product, so it cannot overflow before the shift back by 14.
		int lClosestX = aSegStart.x + (int) (lDx * lT >> 14);
		int lClosestY = aSegStart.y + (int) (lDy * lT >> 14);
		int lClosestZ = aSegStart.z + (int) (lDz * lT >> 14);
		int lDistX = lClosestX - aPoint.x;
		int lDistY = lClosestY - aPoint.y;
		int lDistZ = lClosestZ - aPoint.z;
		// Taken in long and capped, so a far segment cannot wrap to a small or negative result.
		long lDistSq = (long) lDistX * lDistX + (long) lDistY * lDistY + (long) lDistZ * lDistZ;
		return lDistSq > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) lDistSq;
	}

	// Same as pointSegmentDistSq, but the third argument is the segment direction
	public static int pointSegmentDistSqAlt(Vec3 aPoint, Vec3 aSegStart,
			Vec3 aSegEnd) {
		int lDx = aSegEnd.x;
		int lDy = aSegEnd.y;
		int lDz = aSegEnd.z;
		int lPx = aPoint.x - aSegStart.x;
		int lPy = aPoint.y - aSegStart.y;
		int lPz = aPoint.z - aSegStart.z;

		long lLenSq = (long) lDx * lDx + (long) lDy * lDy + (long) lDz * lDz;
		long lT = 0L;
		if (lLenSq != 0L) {
			lT = (long) lPx * lDx + (long) lPy * lDy + (long) lPz * lDz;
			lT = lT << 14;
			lT = lT / lLenSq;
		}
		if (lT < 0L) {
			lT = 0L;
		}
		if (lT > 16384L) {
			lT = 16384L;
		}
		// The nearest point is aSegStart plus t/16384 of the direction vector, not of an end-point
		// difference.
		int lClosestX = aSegStart.x + (int) (lDx * lT >> 14);
		int lClosestY = aSegStart.y + (int) (lDy * lT >> 14);
		int lClosestZ = aSegStart.z + (int) (lDz * lT >> 14);
		int lDistX = lClosestX - aPoint.x;
		int lDistY = lClosestY - aPoint.y;
		int lDistZ = lClosestZ - aPoint.z;
		return lDistX * lDistX + lDistY * lDistY + lDistZ * lDistZ;
	}

	// Projects onto the plane of the dominant normal axis and tests in 2D
	public static boolean pointInTriangle3D(Vec3 aV0, Vec3 aV1, Vec3 aV2,
			Vec3 aNormal, Vec3 aPoint) {
		// The x and y axes keep the given order for a non-negative normal component, while z keeps
		// it for a non-positive one; this keeps the projected winding what the 2D test expects.
		int lAbsNx = aNormal.x > 0 ? aNormal.x : -aNormal.x;
		int lAbsNy = aNormal.y > 0 ? aNormal.y : -aNormal.y;
		int lAbsNz = aNormal.z > 0 ? aNormal.z : -aNormal.z;

		// Ties go to the axis tested first: x before y before z.
		if (lAbsNx >= lAbsNy && lAbsNx >= lAbsNz) {
			if (aNormal.x >= 0) {
				return pointInTriangle2D(aPoint.z, aPoint.y, aV0.z, aV0.y,
						aV1.z, aV1.y, aV2.z, aV2.y);
			} else {
				return pointInTriangle2D(aPoint.z, aPoint.y, aV2.z, aV2.y,
						aV1.z, aV1.y, aV0.z, aV0.y);
			}
		} else if (lAbsNy >= lAbsNx && lAbsNy >= lAbsNz) {
			if (aNormal.y >= 0) {
				return pointInTriangle2D(aPoint.x, aPoint.z, aV0.x, aV0.z,
						aV1.x, aV1.z, aV2.x, aV2.z);
			} else {
				return pointInTriangle2D(aPoint.x, aPoint.z, aV2.x, aV2.z,
						aV1.x, aV1.z, aV0.x, aV0.z);
			}
		} else if (lAbsNz >= lAbsNx && lAbsNz >= lAbsNy) {
			if (aNormal.z <= 0) {
				return pointInTriangle2D(aPoint.x, aPoint.y, aV0.x, aV0.y,
						aV1.x, aV1.y, aV2.x, aV2.y);
			} else {
				return pointInTriangle2D(aPoint.x, aPoint.y, aV2.x, aV2.y,
						aV1.x, aV1.y, aV0.x, aV0.y);
			}
		}
		return true;
	}

	/**
	 * Each test is the 2D cross product of an edge with the vector to the point; a positive value
	 * puts the point outside that edge. Example: triangle (0,0), (0,10), (10,0) and point (2,2)
	 * give -20, -60 and -20, none positive, so the point is inside.
	 */
	public static boolean pointInTriangle2D(int aPx, int aPy, int aV0x,
			int aV0y, int aV1x, int aV1y, int aV2x, int aV2y) {
		if ((aV1x - aV0x) * (aPy - aV0y) - (aPx - aV0x) * (aV1y - aV0y) > 0) {
			return false;
		}
		if ((aV2x - aV1x) * (aPy - aV1y) - (aPx - aV1x) * (aV2y - aV1y) > 0) {
			return false;
		}
		if ((aV0x - aV2x) * (aPy - aV2y) - (aPx - aV2x) * (aV0y - aV2y) > 0) {
			return false;
		}
		return true;
	}

	/**
	 * Same axis choice and sign rules as pointInTriangle3D; reversal passes the corners as v3, v2,
	 * v1, v0.
	 */
	public static boolean pointInQuad3D(Vec3 aV0, Vec3 aV1, Vec3 aV2, Vec3 aV3,
			Vec3 aNormal, Vec3 aPoint) {
		int lAbsNx = aNormal.x > 0 ? aNormal.x : -aNormal.x;
		int lAbsNy = aNormal.y > 0 ? aNormal.y : -aNormal.y;
		int lAbsNz = aNormal.z > 0 ? aNormal.z : -aNormal.z;

		if (lAbsNx >= lAbsNy && lAbsNx >= lAbsNz) {
			if (aNormal.x >= 0) {
				return pointInQuad2D(aPoint.z, aPoint.y, aV0.z, aV0.y, aV1.z,
						aV1.y, aV2.z, aV2.y, aV3.z, aV3.y);
			} else {
				return pointInQuad2D(aPoint.z, aPoint.y, aV3.z, aV3.y, aV2.z,
						aV2.y, aV1.z, aV1.y, aV0.z, aV0.y);
			}
		} else if (lAbsNy >= lAbsNx && lAbsNy >= lAbsNz) {
			if (aNormal.y >= 0) {
				return pointInQuad2D(aPoint.x, aPoint.z, aV0.x, aV0.z, aV1.x,
						aV1.z, aV2.x, aV2.z, aV3.x, aV3.z);
			} else {
				return pointInQuad2D(aPoint.x, aPoint.z, aV3.x, aV3.z, aV2.x,
						aV2.z, aV1.x, aV1.z, aV0.x, aV0.z);
			}
		} else if (lAbsNz >= lAbsNx && lAbsNz >= lAbsNy) {
			if (aNormal.z <= 0) {
				return pointInQuad2D(aPoint.x, aPoint.y, aV0.x, aV0.y, aV1.x,
						aV1.y, aV2.x, aV2.y, aV3.x, aV3.y);
			} else {
				return pointInQuad2D(aPoint.x, aPoint.y, aV3.x, aV3.y, aV2.x,
						aV2.y, aV1.x, aV1.y, aV0.x, aV0.y);
			}
		}
		return true;
	}

	/**
	 * Adds a fourth edge from v3 back to v0; a point passes only if no edge sees it on its outer
	 * side, which for a convex quad means its interior and border.
	 */
	public static boolean pointInQuad2D(int aPx, int aPy, int aV0x, int aV0y,
			int aV1x, int aV1y, int aV2x, int aV2y, int aV3x, int aV3y) {
		if ((aV1x - aV0x) * (aPy - aV0y) - (aPx - aV0x) * (aV1y - aV0y) > 0) {
			return false;
		}
		if ((aV2x - aV1x) * (aPy - aV1y) - (aPx - aV1x) * (aV2y - aV1y) > 0) {
			return false;
		}
		if ((aV3x - aV2x) * (aPy - aV2y) - (aPx - aV2x) * (aV3y - aV2y) > 0) {
			return false;
		}
		if ((aV0x - aV3x) * (aPy - aV3y) - (aPx - aV3x) * (aV0y - aV3y) > 0) {
			return false;
		}
		return true;
	}

	/**
	 * Uses posX and posZ of the vertices; a positive winding keeps the order, a negative one
	 * reverses it, and zero returns false.
	 */
	public static boolean triangleHit(int aPx, int aPy, Vertex3 aV0,
			Vertex3 aV1, Vertex3 aV2, int aWinding) {
		if (aWinding > 0) {
			return pointInTriangle2D(aPx, aPy, aV0.posX, aV0.posZ, aV1.posX,
					aV1.posZ, aV2.posX, aV2.posZ);
		} else if (aWinding < 0) {
			return pointInTriangle2D(aPx, aPy, aV2.posX, aV2.posZ, aV1.posX,
					aV1.posZ, aV0.posX, aV0.posZ);
		}
		return false;
	}

	/**
	 * Quad counterpart of triangleHit with the same winding rule.
	 */
	public static boolean quadHit(int aPx, int aPy, Vertex3 aV0, Vertex3 aV1,
			Vertex3 aV2, Vertex3 aV3, int aWinding) {
		if (aWinding > 0) {
			return pointInQuad2D(aPx, aPy, aV0.posX, aV0.posZ, aV1.posX,
					aV1.posZ, aV2.posX, aV2.posZ, aV3.posX, aV3.posZ);
		} else if (aWinding < 0) {
			return pointInQuad2D(aPx, aPy, aV3.posX, aV3.posZ, aV2.posX,
					aV2.posZ, aV1.posX, aV1.posZ, aV0.posX, aV0.posZ);
		}
		return false;
	}

	public static int calcLight(int aNx, int aNy, int aNz, int aLx, int aLy,
			int aLz) {
		// Divisors are forced to at least 1, so vectors whose component sum is below 255 avoid
		// division by zero. The result is the dot product of the two vectors, each scaled to a
		// component sum of about 255, over 255: light along the normal gives the most. It is
		// clamped to 0..254, the range the faces keep in a byte.
		int lN = Math.abs(aNx) + Math.abs(aNy) + Math.abs(aNz);
		int lL = Math.abs(aLx) + Math.abs(aLy) + Math.abs(aLz);
		// The integer division makes the scaling coarse: a component sum of 509 still divides by
		// 1.
		int lNA = lN / 255;
		int lLA = lL / 255;
		if (lNA == 0) {
			lNA = 1;
		}
		if (lLA == 0) {
			lLA = 1;
		}

		// Example: normal (0,4096,0) and light (0,255,0) give lNA 16 and lLA 1, so (4096/16) * 255
		// / 255 = 256, clamped to 254.
		int lResult = (aNx / lNA * (aLx / lLA) + aNy / lNA * (aLy / lLA) + aNz / lNA * (aLz / lLA)) / 255;
		if (lResult < 0) {
			lResult = 0;
		}
		if (lResult > 254) {
			lResult = 254;
		}
		return lResult;
	}
}
