/*
 * Mesh that pairs a vertex array object with a material, keeps the material that was first
 * replaced in originalMaterial, and tells registered MeshListener objects about enable, update and
 * face-rotation changes. When a material with a normal map is attached, the vertex array object is
 * switched to tangent-space data through setUseTBN, so it must already be set. Listeners live in a
 * list that is copied to an array on each add or remove, and the fire methods iterate that array.
 */
package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.graph.MeshNode;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.model.listeners.MeshListener;

import java.util.ArrayList;

public class Mesh extends Renderable {

	private static final long serialVersionUID = 1L;
	public Material material;
	public Material originalMaterial;
	protected String name = "DEFAULT_MESH";
	public VertexArrayObject vertAO;
	public boolean materialChanged = false;
	protected MeshNode.DRAW_ROTATIONS drawRotation = MeshNode.DRAW_ROTATIONS.CCW;

	/**
	 * The state of the mesh
	 */
	public boolean enabled = true;
	/**
	 * Array copy of the listeners, null until the first addListener call; while it is null the
	 * fire methods notify no one.
	 */
	private Object[] listenersList;
	private ArrayList<MeshListener> listeners = new ArrayList<MeshListener>();

	public Mesh() {
		vertAO = null;
		material = null;
	}

	public Mesh(VertexArrayObject vertAO, Material mat) {
		this.material = mat;
		this.originalMaterial = mat;
		this.vertAO = vertAO;
		// The null check covers only the material, so vertAO must be non-null whenever the
		// material has a normal map.
		if (mat!=null && mat.getNormalMap()!=null) {
			this.vertAO.setUseTBN();
		}
	}

	public void addListener(MeshListener listener) {
		listeners.add(listener);

		listenersList = listeners.toArray();
	}

	public void removeListener(MeshListener listener) {
		listeners.remove(listener);

		listenersList = listeners.toArray();
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void disableMesh() {

		enabled = false;
		Node.logNotification("Mesh", "Mesh Disabled!\n");
		fireMeshEnabled();
	}

	public void enableMesh() {
		enabled = true;
		fireMeshEnabled();
	}

	public boolean isMeshEnabled() {
		return enabled;
	}

	public Material getMaterial() {
		return material;
	}

	public Material getOriginalMaterial() {
		return originalMaterial;
	}

	public void setOverrideMaterial(Material mat) {
		// The material in place before the first override is kept once, and later overrides leave
		// originalMaterial unchanged; unlike setMaterial, a null mat here does clear material.
		if (originalMaterial == null) {
			originalMaterial = material;
		}
		material = mat;
		if (mat!=null && mat.getNormalMap()!=null) {
			vertAO.setUseTBN();
		}
		materialChanged = true;
	}

	public void setVAO(VertexArrayObject vao) {
		vertAO = vao;
		if (material!=null && material.getNormalMap()!=null) {
			vertAO.setUseTBN();
		}
	}

	public VertexArrayObject getVAO() {
		return this.vertAO;
	}

	public void setMaterial(Material mat) {
		if (originalMaterial == null) {
			originalMaterial = material;
		}
		// A null mat leaves the current material in place, yet materialChanged is still set below.
		if (mat != null) {
			material = mat;
		}

		if (mat!=null && mat.getNormalMap()!=null) {
			vertAO.setUseTBN();
		}
		materialChanged = true;
	}

	public void setMeshUpdated() {
		fireMeshUpdated();
	}

	public void destroyMesh() {

	}

	/**
	 * setVAO runs after setMaterial, so the copied VAO also gets TBN enabled when the material has
	 * a normal map. The copied VAO is assigned before setMaterial touches it, so it must then be
	 * non-null.
	 */
	public void copyFrom(Mesh mesh) {
		this.vertAO = mesh.getVAO();
		this.setMaterial(mesh.getMaterial());
		this.setName(mesh.getName());
		this.setVAO(mesh.getVAO());

		fireMeshUpdated();
	}

	public MeshNode.DRAW_ROTATIONS getDrawRotation() { return drawRotation; }

	/**
	 * Sets the rotation of the faces of this mesh.
	 * @param rotation
	 *            - the face rotation (CW or CCW)
	 */
	public void setDrawRotation(MeshNode.DRAW_ROTATIONS rotation) {
		drawRotation = rotation;
		fireDrawRotationChange();
		setDirty();
	}

	private void fireDrawRotationChange() {
		if (listenersList != null) {
			for (int i = 0; i < listenersList.length; i++) {
				((MeshListener) listenersList[i]).meshDrawRotationChanged();
			}
		}		
	}

	private void fireMeshUpdated() {
		setDirty();
		if (vertAO != null) {
			// Clearing loadedOntoGFX marks the vertex data as not on the graphics side, alongside
			// the dirty flag set above.
			vertAO.loadedOntoGFX = false;
		}


		if (listenersList != null) {
			for (int i = 0; i < listenersList.length; i++) {
				((MeshListener) listenersList[i]).meshUpdated();
			}
		}
	}

	private void fireMeshEnabled() {
		if (listenersList != null) {
			// Sends the current enabled value, so the same callback serves both enableMesh and
			// disableMesh.
			for (int i = 0; i < listenersList.length; i++) {
				((MeshListener) listenersList[i]).meshEnabled(this.enabled);
			}
		}
	}
}
