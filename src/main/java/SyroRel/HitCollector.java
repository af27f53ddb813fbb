package SyroRel;

/**
 * Traces the hit record's segment, from scratch A to scratch A plus scratch B, through a model's
 * faces and keeps the nearest crossing in the record.
 */
public final class HitCollector {

	static {
		Static.regClass(24);
		HitCollector.cinitclone();
	}

	private static Vec3 v0;
	private static Vec3 v1;
	private static Vec3 v2;
	private static Vec3 v3;
	private static Vec3 normal;
	private static Vec3 point;

	public static void collect(Model model, HitRecord hit) {
		Vec3 start = hit.getScratchA();
		Vec3 delta = hit.getScratchB();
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
			boolean inside;
			if (face instanceof QuadFace) {
				QuadFace quad = (QuadFace) face;
				set(v0, quad.v0);
				set(v1, quad.v1);
				set(v2, quad.v2);
				set(v3, quad.v3);
				inside = GeomUtil.pointInQuad3D(v0, v1, v2, v3, normal, point);
			} else if (face instanceof TexturedTriangle) {
				set(v0, a);
				set(v1, face.vertexB);
				set(v2, face.vertexC);
				inside = GeomUtil.pointInTriangle3D(v0, v1, v2, normal, point);
			} else {
				inside = false;
			}
			if (inside) {
				hit.hit = true;
				hit.distance = distance;
				hit.point.copy(point);
			}
		}
	}

	static void set(Vec3 vector, Vertex3 vertex) {
		vector.set(vertex.posX, vertex.posY, vertex.posZ);
	}

	public static void cinitclone() {
		v0 = new Vec3();
		v1 = new Vec3();
		v2 = new Vec3();
		v3 = new Vec3();
		normal = new Vec3();
		point = new Vec3();
	}

	public static void clears() {
		v0 = null;
		v1 = null;
		v2 = null;
		v3 = null;
		normal = null;
		point = null;
	}
}
