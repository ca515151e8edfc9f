package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.vector.Vector2f;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * One loaded 3D asset: its shared vertex, normal and texture coordinate lists, its meshes, the
 * transforms and animations set on it, and an optional skeleton. The model id is the key of the
 * loader cache.
 * <p>
 * The geometry lists are live: meshes built while loading hold them and see later additions.
 * The size pairs hold (x = minimum, y = maximum) per axis and grow with every vertex added and
 * with the vertices of every mesh added; they stay (0, 0) for an empty model.
 */
public class Model extends Renderable {

	private static final long serialVersionUID = 1L;

	/** 0 = normal model, 1 = sprite, 2 = billboard. */
	private int type = 0;

	private String id;

	/** Name of the skeletal animation to play first; "" plays the first one. */
	public String defaultAnimation = "";
	/** Mirror the model on every repeat of its skeletal animation. */
	public boolean flipAnimOnRepeat = false;
	/** Whether the loader reads skeletal animations at all. */
	public boolean loadAnimations = true;

	private ArrayList<Vertex> vertices = new ArrayList<Vertex>();
	private ArrayList<Normal> normals = new ArrayList<Normal>();
	private ArrayList<TextureCoord> textureCoords = new ArrayList<TextureCoord>();

	private int numVertices;
	private int numNormals;
	private int numTextureCoords;
	private int numIndices;
	private int numColours;

	private ArrayList<Mesh> meshes = new ArrayList<Mesh>();
	private ArrayList<Transform> transforms = new ArrayList<Transform>();
	private ArrayList<AnimatedTransform> animations = new ArrayList<AnimatedTransform>();
	private AnimatedMeshSkeleton animatedSkeleton;
	private Transform boundingBox;
	private Material overrideMaterial;

	private String verticesFile;
	private String materialsFile;

	private Vector2f xSize = new Vector2f();
	private Vector2f ySize = new Vector2f();
	private Vector2f zSize = new Vector2f();
	private boolean sizeSet = false;

	/** Set while a thread loads the model, so other threads wait for it. */
	private volatile boolean loaded = true;

	public Model(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	// ---- geometry ----

	public ArrayList<Vertex> getVertices() {
		return vertices;
	}

	public ArrayList<Normal> getNormals() {
		return normals;
	}

	public ArrayList<TextureCoord> getTextureCoords() {
		return textureCoords;
	}

	public void addVertex(Vertex vertex) {
		vertices.add(vertex);
		numVertices = vertices.size();
		growSize(vertex);
		setDirty();
	}

	public void addNormal(Normal normal) {
		normals.add(normal);
		numNormals = normals.size();
		setDirty();
	}

	public void addTextureCoord(TextureCoord coord) {
		textureCoords.add(coord);
		numTextureCoords = textureCoords.size();
		setDirty();
	}

	public int getNumVertices() {
		return numVertices;
	}

	public void setNumVertices(int numVertices) {
		this.numVertices = numVertices;
	}

	public int getNumNormals() {
		return numNormals;
	}

	public void setNumNormals(int numNormals) {
		this.numNormals = numNormals;
	}

	public int getNumTextureCoords() {
		return numTextureCoords;
	}

	public void setNumTextureCoords(int numTextureCoords) {
		this.numTextureCoords = numTextureCoords;
	}

	/**
	 * @return the indices of all meshes, counted as they were set or added.
	 */
	public int getNumIndices() {
		return numIndices;
	}

	public void setNumIndices(int numIndices) {
		this.numIndices = numIndices;
	}

	/**
	 * @return the vertex colours of all meshes, counted as they were set or added.
	 */
	public int getNumColours() {
		return numColours;
	}

	public void setNumColours(int numColours) {
		this.numColours = numColours;
	}

	// ---- meshes ----

	public ArrayList<Mesh> getMeshes() {
		return meshes;
	}

	/**
	 * Replaces the meshes, recounts their indices and colours, and grows the size by their
	 * vertices.
	 */
	public void setMeshes(ArrayList<Mesh> meshes) {
		this.meshes = meshes;
		numIndices = 0;
		numColours = 0;
		IdentityHashMap<Object, Boolean> measured = new IdentityHashMap<Object, Boolean>();
		measured.put(vertices, Boolean.TRUE);
		for (Mesh mesh : meshes)
			measureMesh(mesh, measured);
		setDirty();
	}

	public void addMesh(Mesh mesh) {
		meshes.add(mesh);
		IdentityHashMap<Object, Boolean> measured = new IdentityHashMap<Object, Boolean>();
		measured.put(vertices, Boolean.TRUE);
		measureMesh(mesh, measured);
		setDirty();
	}

	/**
	 * Counts the mesh's indices and colours and grows the size by its vertices. A vertex list in
	 * measured (the model's own list, whose vertices grew the size as they were added, or a list
	 * that another mesh shares) is not walked again.
	 */
	private void measureMesh(Mesh mesh, IdentityHashMap<Object, Boolean> measured) {
		VertexArrayObject vao = mesh.getVAO();
		if (vao == null)
			return;
		numIndices += vao.getNumIndices();
		numColours += vao.getNumColours();
		ArrayList<Vertex> meshVertices = vao.getVertices();
		if (meshVertices != null && measured.put(meshVertices, Boolean.TRUE) == null) {
			for (Vertex vertex : meshVertices)
				growSize(vertex);
		}
	}

	private void growSize(Vertex vertex) {
		float x = vertex.points[0], y = vertex.points[1], z = vertex.points[2];
		if (!sizeSet) {
			xSize.x = xSize.y = x;
			ySize.x = ySize.y = y;
			zSize.x = zSize.y = z;
			sizeSet = true;
			return;
		}
		if (x < xSize.x) xSize.x = x;
		if (x > xSize.y) xSize.y = x;
		if (y < ySize.x) ySize.x = y;
		if (y > ySize.y) ySize.y = y;
		if (z < zSize.x) zSize.x = z;
		if (z > zSize.y) zSize.y = z;
	}

	// ---- size ----

	public Vector2f getxSize() {
		return xSize;
	}

	public Vector2f getySize() {
		return ySize;
	}

	public Vector2f getzSize() {
		return zSize;
	}

	public void setXSize(Vector2f xSize) {
		this.xSize = xSize;
		sizeSet = true;
	}

	public void setYSize(Vector2f ySize) {
		this.ySize = ySize;
		sizeSet = true;
	}

	public void setZSize(Vector2f zSize) {
		this.zSize = zSize;
		sizeSet = true;
	}

	// ---- transforms and animation ----

	public ArrayList<Transform> getTransforms() {
		return transforms;
	}

	public void setTransforms(ArrayList<Transform> transforms) {
		this.transforms = transforms;
		setDirty();
	}

	public ArrayList<AnimatedTransform> getAnimations() {
		return animations;
	}

	public void setAnimations(ArrayList<AnimatedTransform> animations) {
		this.animations = animations;
		setDirty();
	}

	public AnimatedMeshSkeleton getAnimatedSkeleton() {
		return animatedSkeleton;
	}

	public void setAnimatedSkeleton(AnimatedMeshSkeleton animatedSkeleton) {
		this.animatedSkeleton = animatedSkeleton;
		setDirty();
	}

	/**
	 * @return the transform of the model's touch box, or null to use the model's size.
	 */
	public Transform getBoundingBox() {
		return boundingBox;
	}

	public void setBoundingBox(Transform boundingBox) {
		this.boundingBox = boundingBox;
	}

	public Material getOverrideMaterial() {
		return overrideMaterial;
	}

	public void setOverrideMaterial(Material overrideMaterial) {
		this.overrideMaterial = overrideMaterial;
	}

	// ---- source files ----

	public String getVerticesFile() {
		return verticesFile;
	}

	public void setVerticesFile(String verticesFile) {
		this.verticesFile = verticesFile;
	}

	public String getMaterialsFile() {
		return materialsFile;
	}

	public void setMaterialsFile(String materialsFile) {
		this.materialsFile = materialsFile;
	}

	// ---- loading handshake ----

	public void setLoading() {
		loaded = false;
	}

	public void setLoaded() {
		loaded = true;
	}

	public boolean loaded() {
		return loaded;
	}
}
