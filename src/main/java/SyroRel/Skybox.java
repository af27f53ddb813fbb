/*
 * Draws a textured sky mesh that turns with the camera but does not move with it, into a screen
 * rectangle gathered through expandBounds. A requestReset call makes the next expandBounds replace
 * the rectangle instead of growing it. isReady reports false until that happens.
 */
package SyroRel;

public class Skybox {
	private Transform transform;
	private int left;
	private int top;
	private int right;
	private int bottom;
	private Texture texture;
	private Model skyMesh;
	private boolean enabled;
	private int frame;
	private boolean pendingReset;

	public Skybox() {
	}

	public Skybox(String modelPath, String texturePath) {
		this.enabled = false;
		this.transform = new Transform();
		this.frame = 0;
		this.pendingReset = false;
		this.texture = Texture.load(texturePath);
		this.texture.setFiltered(false);
		Model[] models = MeshInstance.loadMeshes(modelPath, 1.0F, 1.0F, 1.0F);
		this.skyMesh = models[0];
		this.skyMesh.setTextures(new Texture[] { this.texture });
	}

	public void dispose() {
		this.transform = null;
		this.texture.release();
		this.texture = null;
		this.skyMesh.dispose();
		this.skyMesh = null;
	}

	public void requestReset() {
		this.pendingReset = true;
	}

	/**
	 * Without a pending reset the rectangle only grows: bounds (10,10,50,50) followed by
	 * (0,20,40,60) give (0,10,50,60).
	 */
	public void expandBounds(int left, int top, int right, int bottom) {
		if (this.pendingReset) {
			this.pendingReset = false;
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		} else {
			if (left < this.left) {
				this.left = left;
			}
			if (top < this.top) {
				this.top = top;
			}
			if (right > this.right) {
				this.right = right;
			}
			if (bottom > this.bottom) {
				this.bottom = bottom;
			}
		}
	}

	public void render(Renderer renderer) {
		this.transform.set(renderer.getCamera());
		// Zeroing the translation keeps only the camera rotation, so the sky stays centred on the
		// viewer.
		this.transform.setTranslation(0, 0, 0);
		renderer.project(this.skyMesh, this.transform);
		renderer.addModel(this.skyMesh, this.left, this.top, this.right, this.bottom);
	}

	public void enable(boolean value) {
		this.enabled = value;
	}

	public boolean isReady() {
		return !this.pendingReset;
	}
}
