package SyroRel;

import java.util.Vector;

/**
 * The world: one MeshInstance per sector (index = sector id), each sector's neighbours through
 * its portals, the actors, the weapon pickups and the skybox.
 */
public final class Scene {

	/**
	 * Weapon pickups lying in the level. A gun removes itself when it is picked up, so they are
	 * walked backwards.
	 */
	public static Vector guns;

	private static final MeshInstance[] NONE = new MeshInstance[0];

	private MeshInstance[] meshes;

	private MeshInstance[][] neighbors;

	private Vector actors;

	private Skybox skybox;

	public Scene(MeshInstance[] meshes) {
		this.meshes = meshes;
		this.actors = new Vector();
		this.neighbors = new MeshInstance[meshes.length][];
		for (int i = 0; i < meshes.length; i++) {
			Face[] parts = meshes[i].getParts();
			this.neighbors[i] = new MeshInstance[parts.length];
			for (int j = 0; j < parts.length; j++) {
				this.neighbors[i][j] = parts[j].getGroup();
			}
		}
	}

	public final Vector getActors() {
		return this.actors;
	}

	public final void addActor(Actor actor) {
		this.actors.addElement(actor);
	}

	public final void removeActor(Actor actor) {
		this.actors.removeElement(actor);
	}

	/**
	 * The player is an actor like the others; its sector is looked up at once.
	 */
	public final void setPlayer(Player player) {
		addActor(player);
		updateActor(player);
	}

	/**
	 * Sets the actor's cache key to the sector under it, -1 when it is outside every sector.
	 */
	public final void updateActor(Actor actor) {
		Transform t = actor.getBody().getTransform();
		actor.setCacheKey(findSector(actor.getCacheKey(), t.tx, t.tz));
	}

	public final MeshInstance[] getMeshes() {
		return this.meshes;
	}

	/**
	 * The sectors joined to this one by a portal; none for -1.
	 */
	public final MeshInstance[] getNeighbors(int region) {
		if (region < 0) {
			return NONE;
		}
		return this.neighbors[region];
	}

	/**
	 * Queues the skybox, the region and its neighbours with the actors standing in them, then the
	 * guns. Outside every sector (-1) all sectors are queued. Returns the number of sectors queued.
	 */
	public final int render(Renderer renderer, int region) {
		if (this.skybox != null) {
			this.skybox.render(renderer);
		}
		int count;
		if (region < 0) {
			for (count = 0; count < this.meshes.length; count++) {
				drawSector(renderer, this.meshes[count]);
			}
		} else {
			drawSector(renderer, this.meshes[region]);
			MeshInstance[] near = this.neighbors[region];
			for (int i = 0; i < near.length; i++) {
				drawSector(renderer, near[i]);
			}
			count = near.length + 1;
		}
		for (int i = guns.size() - 1; i >= 0; i--) {
			((Gun) guns.elementAt(i)).render(renderer);
		}
		return count;
	}

	private void drawSector(Renderer renderer, MeshInstance mesh) {
		mesh.draw(renderer);
		mesh.drawMatching(renderer, this.actors);
	}

	/**
	 * Traces the hit record's segment through the region and its neighbours (all sectors for -1),
	 * keeping the nearest hit.
	 */
	public final void traceRay(int region, HitRecord hit) {
		if (region < 0) {
			for (int i = 0; i < this.meshes.length; i++) {
				this.meshes[i].collectHits(hit);
			}
			return;
		}
		this.meshes[region].collectHits(hit);
		MeshInstance[] near = this.neighbors[region];
		for (int i = 0; i < near.length; i++) {
			near[i].collectHits(hit);
		}
	}

	/**
	 * The sector whose faces cover (x, z): the hint first, then its neighbours, then all. -1 when
	 * none does.
	 */
	public final int findSector(int hint, int x, int z) {
		if (hint >= 0 && hint < this.meshes.length) {
			if (this.meshes[hint].findFaceIndex(x, z) != -1) {
				return hint;
			}
			MeshInstance[] near = this.neighbors[hint];
			for (int i = 0; i < near.length; i++) {
				if (near[i].findFaceIndex(x, z) != -1) {
					return near[i].getId();
				}
			}
		}
		for (int i = 0; i < this.meshes.length; i++) {
			if (this.meshes[i].findFaceIndex(x, z) != -1) {
				return i;
			}
		}
		return -1;
	}

	public final void setTextures(Texture[] textures) {
		for (int i = 0; i < this.meshes.length; i++) {
			this.meshes[i].getMesh().setTextures(textures);
		}
	}

	public final void setSkybox(Skybox skybox) {
		this.skybox = skybox;
	}

	public final Skybox getSkybox() {
		return this.skybox;
	}

	/**
	 * After this call the scene must not be used again.
	 */
	public final void release() {
		for (int i = 0; i < this.meshes.length; i++) {
			this.meshes[i].dispose();
			this.meshes[i] = null;
		}
		this.meshes = null;
		this.neighbors = null;
		this.actors.removeAllElements();
		this.actors = null;
		for (int i = 0; i < guns.size(); i++) {
			((Gun) guns.elementAt(i)).dispose();
		}
		guns.removeAllElements();
		if (this.skybox != null) {
			this.skybox.dispose();
			this.skybox = null;
		}
	}
}
