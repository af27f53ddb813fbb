package SyroRel;

import java.util.Vector;

/**
 * Builds the world scene: one MeshInstance per model, joined by portals wherever two models share
 * vertices with the same coordinates.
 */
public final class MeshFactory {

	public static Scene createScene(Model[] models) {
		MeshInstance[] meshes = new MeshInstance[models.length];
		for (int i = 0; i < models.length; i++) {
			meshes[i] = new MeshInstance(models[i], i);
		}
		Vector parts = new Vector();
		Vector shared = new Vector();
		for (int i = 0; i < meshes.length; i++) {
			parts.removeAllElements();
			for (int j = 0; j < meshes.length; j++) {
				// Sectors whose boxes do not even touch share no vertex.
				if (j == i || meshes[j].getMinX() > meshes[i].getMaxX() || meshes[j].getMaxX() < meshes[i].getMinX()
						|| meshes[j].getMinZ() > meshes[i].getMaxZ() || meshes[j].getMaxZ() < meshes[i].getMinZ()) {
					continue;
				}
				collectShared(models[i].getVertices(), models[j].getVertices(), shared);
				if (!shared.isEmpty()) {
					Vertex3[] vertices = new Vertex3[shared.size()];
					shared.copyInto(vertices);
					parts.addElement(new Face(vertices, meshes[j]));
				}
			}
			Face[] faces = new Face[parts.size()];
			parts.copyInto(faces);
			meshes[i].setParts(faces);
		}
		return new Scene(meshes);
	}

	/**
	 * Fills shared with the vertices of own found at the same coordinates in other, each position
	 * once.
	 */
	private static void collectShared(Vertex3[] own, Vertex3[] other, Vector shared) {
		shared.removeAllElements();
		for (int i = 0; i < own.length; i++) {
			Vertex3 v = own[i];
			if (indexAt(other, v, other.length) != -1 && indexAt(own, v, i) == -1) {
				shared.addElement(v);
			}
		}
	}

	// Index of the first of the first count vertices at v's position, or -1
	private static int indexAt(Vertex3[] vertices, Vertex3 v, int count) {
		for (int i = 0; i < count; i++) {
			Vertex3 w = vertices[i];
			if (w.posX == v.posX && w.posY == v.posY && w.posZ == v.posZ) {
				return i;
			}
		}
		return -1;
	}
}
