/*
 * Holds a mesh as vertex and face arrays with an optional texture list, and reports the mesh's
 * bounds per axis. Also provides static text helpers used across the program: reading a resource
 * into a String and splitting strings on a single separator character.
 */
package SyroRel;

import java.io.InputStream;
import java.util.Vector;

public class Model {
	private Texture[] textures;

	private Vertex3[] vertices;

	private Face2[] faces;

	public Model() {

	}

	/**
	 * Carriage-return bytes are dropped, and bytes 192 to 255 are shifted up by 0x350, so byte 192
	 * becomes char 0x410; all other bytes map directly to chars. Any failure, including a missing
	 * resource (which makes read throw a NullPointerException), is printed and returns null.
	 */
	public static String readResource(final String path) {

		InputStream inputstream = null;
		try {
			final byte b = 13;
			inputstream = new Object().getClass().getResourceAsStream(path);
			final StringBuffer buff = new StringBuffer();
			int i;
			while ((i = inputstream.read()) != -1)
				if (i != b)
					buff.append((char) ((i < 192 || i > 255) ? i : i + 0x350));
			inputstream.close();
			return buff.toString();
		} catch (final Exception exception) {
			System.out.println(new StringBuffer().append("ERROR in getStr: ").append(exception).toString());
			if (inputstream != null)
				try {
					inputstream.close();
				} catch (final Exception _ex) {
				}

		}
		return null;
	}

	/**
	 * Runs of the separator are skipped and empty pieces are never added, so "a;;b;" gives
	 * ["a","b"] and a string made only of separators gives an empty Vector.
	 */
	private static Vector split(final String value, final char ch) {
		final Vector ss = new Vector();
		int i = 0;
		while (i < value.length()) {
			for (; i < value.length() && value.charAt(i) == ch; i++)
				;

			final int i0 = i;
			for (; i < value.length() && value.charAt(i) != ch; i++)
				;

			final int i1 = i;
			if (i0 < i1) {
				ss.addElement(value.substring(i0, i1));
			}
		}
		return ss;
	}

	public static String[] splitStrings(final String value, final char ch) {
		final Vector ss = split(value, ch);
		final String[] result = new String[ss.size()];
		ss.copyInto(result);
		return result;
	}

	/**
	 * Each piece is parsed with Integer.parseInt, so a non-numeric piece throws
	 * NumberFormatException.
	 */
	public static int[] splitInts(final String value, final char ch) {
		final Vector ss = split(value, ch);
		final int[] result = new int[ss.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = Integer.parseInt((String) ss.elementAt(i));

		return result;
	}

	public Model(final Vertex3[] vertices, final Face2[] faces) {
		this.vertices = vertices;
		this.faces = faces;
	}

	/**
	 * Array slots are cleared before the arrays themselves are dropped; after this the bounds
	 * methods throw NullPointerException because the arrays are null.
	 */
	public void dispose() {

		this.textures = null;

		for (int i = 0; i < faces.length; ++i)
			this.faces[i] = null;

		this.faces = null;

		for (int i = 0; i < vertices.length; ++i)
			this.vertices[i] = null;

		this.vertices = null;
	}

	/**
	 * @param textures
	 *            the textures to set
	 */
	public void setTextures(final Texture[] textures) {
		this.textures = textures;
	}

	public int maxX() {

		// Starts from the smallest int, so an empty vertex array returns Integer.MIN_VALUE; the
		// other bound methods likewise return their starting extreme when there are no vertices.
		int v = Integer.MIN_VALUE;

		for (int i = 0; i < this.vertices.length; ++i)
			if (this.vertices[i].posX > v)
				v = this.vertices[i].posX;

		return v;
	}

	public int maxY() {
		int v = Integer.MIN_VALUE;

		for (int i = 0; i < this.vertices.length; ++i)
			if (this.vertices[i].posY > v)
				v = this.vertices[i].posY;

		return v;
	}
	public int maxZ() {
		int v = Integer.MIN_VALUE;

		for (int i = 0; i < this.vertices.length; ++i)
			if (this.vertices[i].posZ > v)
				v = this.vertices[i].posZ;

		return v;
	}

	public int minX() {
		int v = Integer.MAX_VALUE;

		for (int i = 0; i < this.vertices.length; ++i)
			if (this.vertices[i].posX < v)
				v = this.vertices[i].posX;

		return v;
	}

	public int minY() {

		int v = Integer.MAX_VALUE;

		for (int i = 0; i < this.vertices.length; ++i)
			if (this.vertices[i].posY < v)
				v = this.vertices[i].posY;
		return v;
	}

	public int minZ() {
		int v = Integer.MAX_VALUE;

		for (int i = 0; i < this.vertices.length; ++i)
			if (this.vertices[i].posZ < v)
				v = this.vertices[i].posZ;
		return v;
	}

	/**
	 * @return the textures
	 */
	public Texture[] getTextures() {
		return this.textures;
	}

	/**
	 * @return the vertices
	 */
	public Vertex3[] getVertices() {
		return this.vertices;
	}

	/**
	 * @return the faces
	 */
	public Face2[] getFaces() {
		return this.faces;
	}

}
