/*
 * Wraps a loaded Model with a world placement, a cached XZ bounding box and a walkability flag,
 * and answers spatial queries against that mesh. The box is copied from the mesh once, in the
 * constructor; collectHits, intersectsSphere, floorHeightAt and findFaceIndex each reject anything
 * outside it before handing the mesh to a finer per-face test. Placement set by setPlacement is
 * passed to the renderer by draw and drawMatching. The static loaders read meshes from a resource
 * stream of big-endian shorts and bytes through readMesh, which builds the vertices, triangles and
 * quads and joins them into one face array.
 */
package SyroRel;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class MeshInstance {
	private int id;
	private Model mesh;
	/**
	 * Separate from the mesh's own faces; set through setParts and disposed together with the mesh
	 * in dispose.
	 */
	private Face[] parts;
	private int x;
	private int y;
	private int z;
	private int angle;
	/**
	 * Copied from the mesh at construction; setPlacement never changes them, so every query
	 * compares its coordinates against the mesh's own extents.
	 */
	private int minX;
	private int maxX;
	private int minZ;
	private int maxZ;
	private boolean walkable;
	
	public MeshInstance(Model mesh, int id) {
		this.mesh = mesh;
		this.id = id;

		this.minX = mesh.minX();
		this.maxX = mesh.maxX();
		this.minZ = mesh.minZ();
		this.maxZ = mesh.maxZ();

		// Walkability is probed at the centre of the XZ box. Any face covering that point with
		// normalY above 2048 marks the instance unwalkable.
		int centerX = (this.maxX + this.minX) / 2;
		// Integer division truncates toward zero: minX -100 and maxX 300 give centerX 100, while
		// minX -3 and maxX 0 give -1.
		int centerZ = (this.maxZ + this.minZ) / 2;
		this.walkable = true;
		Face2[] faces = mesh.getFaces();

		// There is no early exit; every face is probed, and a single qualifying face is enough to
		// clear the flag.
		for (int faceIndex = 0; faceIndex < faces.length; faceIndex++) {
			Face2 face = faces[faceIndex];
			if (isHitByFace(centerX, centerZ, face) && face.normalY > 2048) {
				this.walkable = false;
			}
		}
	}
	
	public final void dispose() {
		this.mesh.dispose();
		this.mesh = null;

		for (int partIndex = 0; partIndex < this.parts.length; partIndex++) {
			this.parts[partIndex].dispose();
			this.parts[partIndex] = null;
		}

		this.parts = null;
	}
	
	public final void setParts(Face[] parts) {
		this.parts = parts;
	}
	
	public final Face[] getParts() {
		return this.parts;
	}
	
	public final Model getMesh() {
		return this.mesh;
	}
	
	public final int getId() {
		return this.id;
	}
	
	public final boolean isWalkable() {
		return this.walkable;
	}
	
	public final void setPlacement(int x, int y, int z, int angle) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.angle = angle;
	}
	
	public final void draw(Renderer renderer) {
		// The mesh is projected with the renderer's own camera before being queued with this
		// instance's position and angle.
		renderer.project(this.mesh, renderer.getCamera());
		renderer.addModel(this.mesh, this.x, this.y, this.z, this.angle);
	}
	
	public final void drawMatching(Renderer renderer, Vector cachedSprites) {
		// Scans the whole vector, so every cached sprite whose key equals this id is drawn at this
		// placement, duplicates included.
		for (int spriteIndex = 0; spriteIndex < cachedSprites.size(); spriteIndex++) {
			CachedSprite sprite;
			if ((sprite = (CachedSprite)cachedSprites.elementAt(spriteIndex)).getCacheKey() == this.id) {
				sprite.render(renderer, this.x, this.y, this.z, this.angle);
			}
		}
	}
	
	/**
	 * Builds the XZ box swept from the origin to the origin plus the direction. Faces are tested
	 * only if it overlaps this instance's box, with edges counting as overlap.
	 */
	public final void collectHits(HitRecord hit) {
		Vec3 position = hit.getOrigin();
		Vec3 delta = hit.getDirection();
		// Normalises the segment so a negative direction still gives min below max, e.g. origin x
		// 10 and direction x -30 give minX -20 and maxX 10.
		int minX = Math.min(position.x, position.x + delta.x);
		int minZ = Math.min(position.z, position.z + delta.z);
		int maxX = Math.max(position.x, position.x + delta.x);
		int maxZ = Math.max(position.z, position.z + delta.z);
		if ((minX <= this.maxX) && (minZ <= this.maxZ) && (maxX >= this.minX) && (maxZ >= this.minZ)) {
			HitCollector.collect(this.mesh, hit);
			return;
		}
	}
	
	public final boolean intersectsSphere(Vec3 position, int radius) {
		// Rejection uses the square of side 2*radius around the position in XZ only; Y is ignored
		// until the per-face sphere test.
		if ((position.x + radius < this.minX) || (position.z + radius < this.minZ) || (position.x - radius > this.maxX) || (position.z - radius > this.maxZ)) {
			return false;
		}
		return SphereTest.intersects(this.mesh, position, radius);
	}
	
	public final int floorHeightAt(int x, int y, int z) {
		// Outside the box the result is Integer.MAX_VALUE instead of a height; y is only passed on
		// to findFloorHeight.
		if ((x < this.minX) || (z < this.minZ) || (x > this.maxX) || (z > this.maxZ)) {
			return Integer.MAX_VALUE;
		}
		return GameWorld.findFloorHeight(this.mesh, x, y, z);
	}
	
	public final int findFaceIndex(int x, int z) {
		if ((x < this.minX) || (z < this.minZ) || (x > this.maxX) || (z > this.maxZ)) {
			return -1;
		}

		// Returns the first face in array order whose XZ projection holds the point, so triangles
		// win over quads because readMesh places them first.
		Face2[] faces = mesh.getFaces();

		for (int faceIndex = 0; faceIndex < faces.length; faceIndex++) {
			if (isHitByFace(x, z, faces[faceIndex])) {
				return faceIndex;
			}
		}

		return -1;
	}
	
	// The vertex order passed to the 2D test depends on the sign of normalY.
	private static boolean isHitByFace(int pointX, int pointZ, Face2 face) {
		if (face instanceof TexturedTriangle) {
			TexturedTriangle triangle = (TexturedTriangle)face;
			Vertex3 a = triangle.vertexA;
			Vertex3 b = triangle.vertexB;
			Vertex3 c = triangle.vertexC;
			short facing = triangle.normalY;
			// A normalY of zero never registers a hit. A negative one reverses the vertex order
			// given to the 2D test.
			if (facing > 0) {
				return GeomUtil.pointInTriangle2D(pointX, pointZ, a.posX, a.posZ, b.posX, b.posZ, c.posX, c.posZ);
			}
			if (facing < 0) {
				return GeomUtil.pointInTriangle2D(pointX, pointZ, c.posX, c.posZ, b.posX, b.posZ, a.posX, a.posZ);
			}
			return false;
		}
		// Quads follow the same rule as triangles, with all four vertices reversed when normalY is
		// negative.
		if (face instanceof QuadFace) {
			QuadFace quad = (QuadFace)face;
			Vertex3 a = quad.v0;
			Vertex3 b = quad.v1;
			Vertex3 c = quad.v2;
			Vertex3 d = quad.v3;
			short facing = quad.normalY;
			if (facing > 0) {
				return GeomUtil.pointInQuad2D(pointX, pointZ, a.posX, a.posZ, b.posX, b.posZ, c.posX, c.posZ, d.posX, d.posZ);
			}
			if (facing < 0) {
				return GeomUtil.pointInQuad2D(pointX, pointZ, d.posX, d.posZ, c.posX, c.posZ, b.posX, b.posZ, a.posX, a.posZ);
			}
			return false;
		}
		return false;
	}
	
	public final int getMinX() {
		return this.minX;
	}
	
	public final int getMinZ() {
		return this.minZ;
	}
	
	public final int getMaxX() {
		return this.maxX;
	}
	
	public final int getMaxZ() {
		return this.maxZ;
	}
	
	public MeshInstance() {
	}
	
	/**
	 * Any exception while reading is printed and the method returns null; errors from closing the
	 * streams are ignored.
	 */
	public static Model loadMesh(String path, float scaleX, float scaleY, float scaleZ) {
		Model mesh = null;

		InputStream inS = null;
		DataInputStream inD = null;
		try {
			try {
				// The path is resolved through Object's class, so a path without a leading slash
				// would be looked up relative to the java.lang package.
				inS = new Object().getClass().getResourceAsStream(path);
				inD = new DataInputStream(inS);
				mesh = readMesh(path, inD, scaleX, scaleY, scaleZ);
			} catch (Exception ex) {
				System.err.println("ERROR in Loader.Load: " + ex);
			}
		} finally {
			try {
				inD.close();
				inS.close();
			} catch (Exception ex) {
			}
		}
		return mesh;
	}
	
	public static Model[] loadMeshes(String path, float scaleX, float scaleY, float scaleZ) {
		Model[] meshes = null;

		InputStream inS = null;
		DataInputStream inD = null;
		try {
			try {
				inS = new Object().getClass().getResourceAsStream(path);
				inD = new DataInputStream(inS);
				// The file opens with an int count followed by that many meshes in readMesh
				// format.
				int meshCount = inD.readInt();
				// The array is assigned before the loop, so a failure part way through returns it
				// with null entries for the meshes not yet read.
				meshes = new Model[meshCount];
				for (int meshIndex = 0; meshIndex < meshes.length; meshIndex++) {
					meshes[meshIndex] = readMesh(path, inD, scaleX, scaleY, scaleZ);
				}
			} catch (Exception e) {
				System.err.println("ERROR in Loader.Load: " + e);
			}
		} finally {
			try {
				inD.close();
				inS.close();
			} catch (Exception e) {
			}
		}

		return meshes;
	}
	
	/**
	 * Vertex coordinates are shorts scaled by the per-axis factors and truncated by the int cast,
	 * e.g. 7 scaled by 1.5f becomes 10.
	 */
	private static Model readMesh(String path, DataInputStream inD, float scaleX, float scaleY, float scaleZ) throws IOException {
		short vertexCount = inD.readShort();
		Vertex3[] vertices = new Vertex3[vertexCount];
		for (int vertexIndex = 0; vertexIndex < vertices.length; vertexIndex++) {
			int vertexX = (int)(inD.readShort() * scaleX);
			int vertexY = (int)(inD.readShort() * scaleY);
			int vertexZ = (int)(inD.readShort() * scaleZ);
			vertices[vertexIndex] = new Vertex3(vertexX, vertexY, vertexZ);
		}

		short triangleCount = inD.readShort();
		TexturedTriangle[] triangles = new TexturedTriangle[triangleCount];
		short tex = 0;
		for (int triIdx = 0; triIdx < triangles.length; triIdx++) {
			short v0 = inD.readShort();
			// Short.MIN_VALUE in place of a first index is a marker: the next short becomes the
			// texture id for this face and all later triangles until another marker, and the real
			// index follows it.
			if (v0 == Short.MIN_VALUE) {
				tex = inD.readShort();
				v0 = inD.readShort();
			}
			short v1 = inD.readShort();
			short v2 = inD.readShort();
			byte u0 = inD.readByte();
			byte v0Tex = inD.readByte();
			byte u1 = inD.readByte();
			byte v1Tex = inD.readByte();
			byte u2 = inD.readByte();
			byte v2Tex = inD.readByte();
			// An index outside the vertex array throws, which the loaders catch and report.
			Vertex3 vertex0 = vertices[v0];
			Vertex3 vertex1 = vertices[v1];
			Vertex3 vertex2 = vertices[v2];

			// Vertices and their texture coordinates are handed over in reverse order, third to
			// first.
			triangles[triIdx] = new TexturedTriangle(vertex2, vertex1, vertex0, u2, v2Tex, u1, v1Tex, u0, v0Tex);
			triangles[triIdx].tex = tex;
		}

		short quadCount = inD.readShort();
		QuadFace[] quads = new QuadFace[quadCount];
		// Quads track their own texture id starting at 0, independent of the last triangle
		// texture.
		short texQuad = 0;
		for (int quadIdx = 0; quadIdx < quads.length; quadIdx++) {
			short v0 = inD.readShort();
			if (v0 == Short.MIN_VALUE) {
				texQuad = inD.readShort();
				v0 = inD.readShort();
			}
			short v1 = inD.readShort();
			short v2 = inD.readShort();
			short v3 = inD.readShort();
			byte u0 = inD.readByte();
			byte v0Tex = inD.readByte();
			byte u1 = inD.readByte();
			byte v1Tex = inD.readByte();
			byte u2 = inD.readByte();
			byte v2Tex = inD.readByte();
			byte u3 = inD.readByte();
			byte v3Tex = inD.readByte();
			Vertex3 vertex0 = vertices[v0];
			Vertex3 vertex1 = vertices[v1];
			Vertex3 vertex2 = vertices[v2];
			Vertex3 vertex3 = vertices[v3];

			quads[quadIdx] = new QuadFace(vertex3, vertex2, vertex1, vertex0, u3, v3Tex, u2, v2Tex, u1, v1Tex, u0, v0Tex);
			quads[quadIdx].tex = texQuad;
		}

		// Triangles fill the front of the array and quads follow, which fixes the indices
		// findFaceIndex reports.
		Face2[] faces = new Face2[triangles.length + quads.length];
		int faceIndex = 0;
		for (int triIndex = 0; triIndex < triangles.length; triIndex++) {
			faces[faceIndex] = triangles[triIndex];
			faceIndex++;
		}

		for (int quadIndex = 0; quadIndex < quads.length; quadIndex++) {
			faces[faceIndex] = quads[quadIndex];
			faceIndex++;
		}

		return new Model(vertices, faces);
	}
}
