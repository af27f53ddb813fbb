package SyroRel;

/**
 * Tells whether a sphere touches any face of a model: the face's plane must lie within the radius,
 * and then the centre must project inside the face or lie within the radius of one of its edges.
 */
public final class SphereTest {

	static {
		Static.regClass(26);
		SphereTest.initStatics();
	}

	private static Vec3[] corners;
	private static Vec3 normal;
	private static Vec3 point;

	public static boolean intersects(Model model, Vec3 position, int radius) {
		Face2[] faces = model.getFaces();
		int radiusSq = radius * radius;
		for (int i = 0; i < faces.length; i++) {
			Face2 face = faces[i];
			int count = HitCollector.loadCorners(face, corners);
			if (count == 0) {
				continue;
			}
			Vec3 a = corners[0];
			// Distance of the centre from the plane; the normal is 4096 long
			long distance = ((long) face.normalX * (position.x - a.x) + (long) face.normalY * (position.y - a.y)
					+ (long) face.normalZ * (position.z - a.z)) >> 12;
			if (distance > radius || distance < -radius) {
				continue;
			}
			normal.set(face.normalX, face.normalY, face.normalZ);
			point.set(position.x - (int) (face.normalX * distance >> 12), position.y - (int) (face.normalY * distance >> 12),
					position.z - (int) (face.normalZ * distance >> 12));
			if (HitCollector.contains(count, corners, normal, point)) {
				return true;
			}
			for (int edge = 0; edge < count; edge++) {
				if (GeomUtil.pointSegmentDistSq(position, corners[edge], corners[(edge + 1) % count]) <= radiusSq) {
					return true;
				}
			}
		}
		return false;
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
