/*
 * Converts a Model into flat arrays and back: vertex positions become x, y, z triples in an int
 * array, textured triangles and quads become short arrays of vertex indices and texture
 * coordinates, and the texture array from getTextures is stored as returned. unpack builds fresh
 * Vertex3 objects and faces from these arrays, letting faces share vertices by index, and returns
 * a Model with triangles first and quads after, whatever their order in the source face list.
 * Faces of other Face2 subtypes are not packed. Two static helpers read the record count or one
 * record of a named RMS record store, creating the store if absent.
 */
package SyroRel;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ModelCodec {
	/**
	 * Vertex i sits at 3i, 3i+1 and 3i+2; the indices in the face arrays refer to that i.
	 */
	private int[] vertexCoords;
	private short[] triangleData;
	private short[] quadData;
	private Texture[] textures;

	public ModelCodec(Model aModel) {
		Vertex3[] lVertices = aModel.getVertices();
		Face2[] lFaces = aModel.getFaces();
		vertexCoords = flattenVertices(lVertices);
		triangleData = packTriangles(lVertices, lFaces);
		quadData = packQuads(lVertices, lFaces);
		textures = aModel.getTextures();
	}

	private static int[] flattenVertices(Vertex3[] aVertices) {
		int lCount = aVertices.length;
		int[] lCoords = new int[lCount * 3];
		for (int i = 0; i < lCount; i++) {
			Vertex3 lVertex = aVertices[i];
			lCoords[i * 3] = lVertex.posX;
			lCoords[i * 3 + 1] = lVertex.posY;
			lCoords[i * 3 + 2] = lVertex.posZ;
		}
		return lCoords;
	}

	// Each triangle is stored as 9 shorts: three vertex indices followed by six bytes, the UVs in
	// the constructor's order u1, v1, u2, v2, u3, v3
	private static short[] packTriangles(Vertex3[] aVertices, Face2[] aFaces) {
		// The first pass collects matching faces so the array can be sized exactly; triangles keep
		// their relative order.
		Vector lTris = new Vector();
		for (int i = 0; i < aFaces.length; i++) {
			if (aFaces[i] instanceof TexturedTriangle) {
				lTris.addElement(aFaces[i]);
			}
		}
		short[] lData = new short[lTris.size() * 9];
		for (int i = 0; i < lTris.size(); i++) {
			TexturedTriangle lTri = (TexturedTriangle) lTris.elementAt(i);
			// indexOf matches by identity, so a face must hold the same Vertex3 objects as the
			// model's vertex array. Stored as short, an index stays exact only up to 32767.
			lData[i * 9] = (short) indexOf(aVertices, lTri.vertexA);
			lData[i * 9 + 1] = (short) indexOf(aVertices, lTri.vertexB);
			lData[i * 9 + 2] = (short) indexOf(aVertices, lTri.vertexC);
			lData[i * 9 + 3] = lTri.u1;
			lData[i * 9 + 4] = lTri.v1;
			lData[i * 9 + 5] = lTri.u2;
			lData[i * 9 + 6] = lTri.v2;
			lData[i * 9 + 7] = lTri.u3;
			lData[i * 9 + 8] = lTri.v3;
		}
		return lData;
	}

	// Each quad is stored as 12 shorts: four vertex indices followed by eight bytes, u and v of each
	// corner in turn as the constructor takes them
	private static short[] packQuads(Vertex3[] aVertices, Face2[] aFaces) {
		Vector lQuads = new Vector();
		for (int i = 0; i < aFaces.length; i++) {
			if (aFaces[i] instanceof QuadFace) {
				lQuads.addElement(aFaces[i]);
			}
		}
		short[] lData = new short[lQuads.size() * 12];
		for (int i = 0; i < lQuads.size(); i++) {
			QuadFace lQuad = (QuadFace) lQuads.elementAt(i);
			lData[i * 12] = (short) indexOf(aVertices, lQuad.v0);
			lData[i * 12 + 1] = (short) indexOf(aVertices, lQuad.v1);
			lData[i * 12 + 2] = (short) indexOf(aVertices, lQuad.v2);
			lData[i * 12 + 3] = (short) indexOf(aVertices, lQuad.v3);
			lData[i * 12 + 4] = lQuad.v0u;
			lData[i * 12 + 5] = lQuad.v0v;
			lData[i * 12 + 6] = lQuad.v1u;
			lData[i * 12 + 7] = lQuad.v1v;
			lData[i * 12 + 8] = lQuad.v2u;
			lData[i * 12 + 9] = lQuad.v2v;
			lData[i * 12 + 10] = lQuad.v3u;
			lData[i * 12 + 11] = lQuad.v3v;
		}
		return lData;
	}

	/**
	 * Linear scan by reference, not equals; returns the first match, or -1 when the target is
	 * absent.
	 */
	private static int indexOf(Object[] aArray, Object aTarget) {
		for (int i = 0; i < aArray.length; i++) {
			if (aArray[i] == aTarget) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Each call builds new vertices and faces, so two unpacked models share only the texture
	 * array. Example: an 18-short triangleData yields 2 triangles whose entries 0..2 and 9..11
	 * index the rebuilt vertices.
	 */
	public final Model unpack() {
		Vertex3[] lVertices = new Vertex3[vertexCoords.length / 3];
		for (int i = 0; i < lVertices.length; i++) {
			lVertices[i] = new Vertex3(vertexCoords[i * 3],
					vertexCoords[i * 3 + 1], vertexCoords[i * 3 + 2]);
		}
		short[] lData = triangleData;

		Vertex3 lVertexA;
		Vertex3 lVertexB;
		Vertex3 lVertexC;
		TexturedTriangle[] lTris = new TexturedTriangle[lData.length / 9];
		for (int i = 0; i < lTris.length; i++) {
			short lIdxA = lData[i * 9];
			short lIdxB = lData[i * 9 + 1];
			short lIdxC = lData[i * 9 + 2];
			lVertexA = lVertices[lIdxA];
			lVertexB = lVertices[lIdxB];
			lVertexC = lVertices[lIdxC];
			// Narrowed back to byte for the constructor, matching the byte-sized values the pack
			// step stored.
			int lU1 = lData[i * 9 + 3];
			int lV1 = lData[i * 9 + 4];
			int lU2 = lData[i * 9 + 5];
			int lV2 = lData[i * 9 + 6];
			int lU3 = lData[i * 9 + 7];
			int lV3 = lData[i * 9 + 8];
			lTris[i] = new TexturedTriangle(lVertexA, lVertexB, lVertexC,
					(byte) lU1, (byte) lV1, (byte) lU2,
					(byte) lV2, (byte) lU3, (byte) lV3);
		}
		short[] lQuadData = quadData;
		QuadFace[] lQuads = new QuadFace[lQuadData.length / 12];
		for (int i = 0; i < lQuads.length; i++) {
			short lIdxA = lQuadData[i * 12];
			short lIdxB = lQuadData[i * 12 + 1];
			short lIdxC = lQuadData[i * 12 + 2];
			short lIdxD = lQuadData[i * 12 + 3];
			lVertexA = lVertices[lIdxA];
			lVertexB = lVertices[lIdxB];
			lVertexC = lVertices[lIdxC];
			Vertex3 lVertexD = lVertices[lIdxD];
			int lU0 = lQuadData[i * 12 + 4];
			int lV0 = lQuadData[i * 12 + 5];
			int lU1 = lQuadData[i * 12 + 6];
			int lV1 = lQuadData[i * 12 + 7];
			lQuads[i] = new QuadFace(lVertexA, lVertexB, lVertexC, lVertexD,
					(byte) lU0, (byte) lV0, (byte) lU1,
					(byte) lV1, (byte) lQuadData[i * 12 + 8],
					(byte) lQuadData[i * 12 + 9], (byte) lQuadData[i * 12 + 10],
					(byte) lQuadData[i * 12 + 11]);
		}
		Face2[] lFaces = new Face2[lTris.length + lQuads.length];
		int lOut = 0;
		for (int i = 0; i < lTris.length; i++) {
			lFaces[lOut++] = lTris[i];
		}
		for (int i = 0; i < lQuads.length; i++) {
			lFaces[lOut++] = lQuads[i];
		}
		Model lModel = new Model(lVertices, lFaces);
		lModel.setTextures(textures);
		return lModel;
	}

	public ModelCodec() {
	}

	/**
	 * Opening with create set to true makes a missing store exist, empty, so the count is 0; a
	 * store error also returns 0.
	 */
	public static int getRecordCount(String aStoreName) {
		try {
			RecordStore lStore = RecordStore.openRecordStore(aStoreName, true);
			int lCount = lStore.getNumRecords();
			lStore.closeRecordStore();
			return lCount;
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns the record bytes, or null if opening or reading throws, including for a record id
	 * that doesn't exist; errors are printed, not passed on.
	 */
	public static byte[] readRecord(String aStoreName, int aRecordId) {
		byte[] lRecord = null;
		RecordStore lStore = null;
		try {
			lStore = RecordStore.openRecordStore(aStoreName, true);
			lRecord = lStore.getRecord(aRecordId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				lStore.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lRecord;
	}
}
