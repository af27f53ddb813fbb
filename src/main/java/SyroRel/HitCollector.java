package SyroRel;

/**
 * Traces the hit record's segment, from its origin to the origin plus its direction, through a
 * model's faces and keeps the nearest crossing in the record.
 */
public final class HitCollector {

	static {
		Static.regClass(24);
		HitCollector.initStatics();
	}

	private static Vec3[] corners;
	private static Vec3 normal;
	private static Vec3 point;

	public static void collect(Model model, HitRecord hit) {
		Vec3 start = hit.getOrigin();
		Vec3 delta = hit.getDirection();
		double length = Math.sqrt((double) delta.x * delta.x + (double) delta.y * delta.y + (double) delta.z * delta.z);
		Face2[] faces = model.getFaces();
		for (int i = 0; i < faces.length; i++) {
			Face2 face = faces[i];
			Vertex3 a = face.vertexA;
			// Signed distances of both ends from the face's plane, in normal units (4096)
			long s0 = (long) face.normalX * (start.x - a.posX) + (long) face.normalY * (start.y - a.posY)
					+ (long) face.normalZ * (start.z - a.posZ);
			long s1 = s0 + (long) face.normalX * delta.x + (long) face.normalY * delta.y + (long) face.normalZ * delta.z;
			// Only a strict crossing counts: a segment that ends on a plane, as a sight line to
			// feet standing on a floor does, does not hit it.
			if (s0 == 0 || s1 == 0 || (s0 > 0) == (s1 > 0)) {
				continue;
			}
			// t is 0..16384 along the segment
			long t = (s0 << 14) / (s0 - s1);
			int distance = (int) (length * t / 16384.0);
			if (distance >= hit.distance) {
				continue;
			}
			point.set(start.x + (int) (delta.x * t >> 14), start.y + (int) (delta.y * t >> 14), start.z + (int) (delta.z * t >> 14));
			normal.set(face.normalX, face.normalY, face.normalZ);
			if (contains(loadCorners(face, corners), corners, normal, point)) {
				hit.hit = true;
				hit.distance = distance;
				hit.point.copy(point);
			}
		}
	}

	/**
	 * Copies the corners of a quad (4) or a triangle (3) into out and returns how many; other
	 * faces give 0.
	 */
	static int loadCorners(Face2 face, Vec3[] out) {
		if (face instanceof QuadFace) {
			QuadFace quad = (QuadFace) face;
			set(out[0], quad.v0);
			set(out[1], quad.v1);
			set(out[2], quad.v2);
			set(out[3], quad.v3);
			return 4;
		}
		if (face instanceof TexturedTriangle) {
			set(out[0], face.vertexA);
			set(out[1], face.vertexB);
			set(out[2], face.vertexC);
			return 3;
		}
		return 0;
	}

	/** Whether point, on the face's plane, lies inside the count corners. */
	static boolean contains(int count, Vec3[] corners, Vec3 normal, Vec3 point) {
		return count == 4 ? GeomUtil.pointInQuad3D(corners[0], corners[1], corners[2], corners[3], normal, point)
				: count == 3 && GeomUtil.pointInTriangle3D(corners[0], corners[1], corners[2], normal, point);
	}

	private static void set(Vec3 vector, Vertex3 vertex) {
		vector.set(vertex.posX, vertex.posY, vertex.posZ);
	}

	public static void initStatics() {
		corners = new Vec3[] { new Vec3(), new Vec3(), new Vec3(), new Vec3() };
		normal = new Vec3();
		point = new Vec3();
	}

	public static void clearStatics() {
		corners = null;
		normal = null;
		point = null;
	}
}
