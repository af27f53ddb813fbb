package SyroRel;

/**
 * A portal: the vertices a sector shares with a neighbouring sector (its group).
 */
public final class Face {

	private Vertex3[] vertices;

	private MeshInstance group;

	public Face(Vertex3[] vertices, MeshInstance group) {
		this.vertices = vertices;
		this.group = group;
	}

	public final Vertex3[] getVertices() {
		return this.vertices;
	}

	public final MeshInstance getGroup() {
		return this.group;
	}

	public final void dispose() {
		this.vertices = null;
		this.group = null;
	}
}
