/*
 * Groups models into one renderable object and keeps its bounds, own transforms, material
 * overrides and scene-graph children in step. Each addModel runs the model's transforms into a
 * matrix, pushes the model's min and max corners through it and widens the sizeX, sizeY and sizeZ
 * extents, then findMaxRadius turns those extents and the accumulated scale into a bounding
 * radius. Own transforms are split into plain and animated lists, each mirrored by an array copy,
 * with translations folded into position and scales into scale as they arrive. Adding models or
 * transforms and changing lighting, culling, enabling or bounding box raise the inherited dirty
 * flag.
 */
package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.GeoCoords;
import com.selrifen.androidar.data.representation.graph.LODNode;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.matrix.Matrix;
import com.selrifen.androidar.data.representation.vector.Vector2f;
import com.selrifen.androidar.data.representation.vector.Vector2i;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class LOD extends Renderable {

	/**
	 * Values for setLightingType; the default is LOD_LIGHTS.
	 */
	public final static int LOD_NOLIGHTS = 0, LOD_LIGHTS = 1;
	private int index;

	public enum RENDER_CONTEXT{
		BACKGROUND,
		WORLD,
		FOREGROUND
	};

	/**
	 * Parallel to models: entry n is the range passed with model n. Created on the first addModel,
	 * so getRanges returns null until then.
	 */
	private ArrayList<Vector2i> ranges;

	/**
	 * Nodes to hang under the associated transform node, kept here so they can be attached
	 * whenever that node is set.
	 */
	public ArrayList<Node<?>> transformChildren = new ArrayList<>();

	public void addTransformChild(final Node<?> childNode){
		transformChildren.add(childNode);
		// If the node already exists the child is attached now; otherwise
		// setAssociatedTransformNode attaches it later.
		if(associatedTransformNode != null){
			associatedTransformNode.addChild(childNode);
		}
	}

	public void removeTransformChild(final Node<?> childNode){
		// Only forgets the child; a node it was already added to keeps it.
		transformChildren.remove(childNode);
	}

	public enum LOD_PHYSICAL_TYPE {
		SPHERE,
		CUBE,
		COMPOUND_OBJECT,
		CYLINDER
	};

	private float radius = 0;

	public boolean debugLODBounds = false;
	public boolean insertIntoOct = false;

	private int LOD_LIGHTING = LOD_LIGHTS;
	private boolean autoCull = true;
	private boolean enabled = true;
	private boolean touchable = true;
	/**
	 * Starts true; dynamic or animated transforms and setDynamic clear it, and only setStatic sets
	 * it back.
	 */
	private boolean isStatic = true;

	private boolean hasShadow = true;
	private boolean receivesShadow = true;
	
	private Vector2f viewCoordPosition;

	private String id;

	public float mass = 1;
	public LOD_PHYSICAL_TYPE physicalProfile = LOD_PHYSICAL_TYPE.CUBE;

	private RENDER_CONTEXT renderContext = RENDER_CONTEXT.WORLD;
	
	private boolean preInitialise = true;
	
	
	private String name = "Default";// default name

	/**
	 * Scratch matrices reused by every addModel call; matrixTemp holds a copy because multiplyMM
	 * must not write into one of its own inputs.
	 */
	private float[] matrixBuf = new float[16];
	private float[] matrixTemp = new float[16];
	/**
	 * Eight bounding-box corners, rebuilt on each findMaxRadius call.
	 */
	Vector3f points[] = new Vector3f[8]; // for AABB

	private ArrayList<Model> models = new ArrayList<Model>();

	private Vector3f position = new Vector3f();
	private Vector3f screenSpacePosition;
	private ArrayList<AnimatedTransform> animations =null;

	private Vector3f scale = new Vector3f(1, 1, 1);

	private Vector2f sizeX = new Vector2f();
	private Vector2f sizeY = new Vector2f();
	private Vector2f sizeZ = new Vector2f();

	private int i = 0;

	/**
	 * Plain transforms; AnimatedTransform instances passed to addTransform go to animations
	 * instead.
	 */
	private LinkedList<Transform> transforms = new LinkedList<Transform>();

	private ArrayList<LODNode> associatedNodes = new ArrayList<LODNode>();
	
	private GeoCoords geoCoords;

	private Transform boundingBoxTransform;

	private Node<?> associatedTransformNode;
		
	/**
	 * Array copies of transforms and animations, rebuilt after each change, so a caller holding an
	 * older array keeps the old contents.
	 */
	private Object[] transformsList, animationsList;

	/**
	 * Mesh-to-material snapshot taken on the first overrideMaterial call; null until then.
	 */
	private HashMap<Mesh, Material> originalMaterials;
	
	private HashMap<String, Object> userObjects; //!! not thread friendly, don't add whilst in rendering cycle!! 
	
	
	/**
	 * HUD elements also turn auto-culling off; the other context setters leave it as it is.
	 */
	public void setAsHUDElement(){
		renderContext = RENDER_CONTEXT.FOREGROUND;
		setAutoCull(false);
	}
	
	public boolean isHudElement(){
		return renderContext == RENDER_CONTEXT.FOREGROUND;
	}
	
	public void setAsBackGroundElement(){
		renderContext = RENDER_CONTEXT.BACKGROUND;
	}
	
	public boolean isBackGroundElement(){
		return renderContext == RENDER_CONTEXT.BACKGROUND;
	}
	
	public void setAsWorldElement(){
		renderContext = RENDER_CONTEXT.WORLD;
	}
	
	public boolean isWorldElement(){
		return renderContext == RENDER_CONTEXT.WORLD;
	}
	
	public void setRenderContext(final RENDER_CONTEXT context){
		renderContext = context;
	}
	
	public RENDER_CONTEXT getRenderContext(){
		return renderContext;
	}
	
	public void restoreOriginalMaterials(){
		// Each mesh gets back the material recorded for it; a mesh added after the snapshot has no
		// entry and receives null. The map is kept, so later overrides reuse the same snapshot.
		if(originalMaterials != null){
			for (Model model : models) {
		    	for (Mesh m : model.getMeshes()) {
		    		m.setOverrideMaterial(originalMaterials.get(m));
		    	}
		    }
		}else{
			return;
		}
	}
	
	public void overrideMaterial(final Material mat){
		// Snapshot taken only once, so the saved materials are those from before the first
		// override, however many overrides follow.
		if(originalMaterials == null){
			originalMaterials = new HashMap<Mesh, Material>();
			for (Model model : models) {
		    	for (Mesh m : model.getMeshes()) {
		    		originalMaterials.put(m, m.getMaterial());
		    	}
		    }
		}
		
		for (Model model : models) {
	    	for (Mesh m : model.getMeshes()) {
	    		m.setOverrideMaterial(mat);
	    	}
	    }		
	}
	
	/**
	 * Appends a model with its range, widens the extents by the model's transformed corners and
	 * recomputes the radius; returns the result of adding to models.
	 */
	public boolean addModel(final Model model, final Vector2i range)
	{
		if (ranges == null)
		{
			ranges = new ArrayList<Vector2i>();
		}
		
		// platform 2 uses the local Matrix implementation instead of android.opengl.Matrix
		if(Node.platform == Node.PLATFORM_DESKTOP){
			Matrix.setIdentityM(matrixBuf, 0);
		}else{
			android.opengl.Matrix.setIdentityM(matrixBuf, 0);
		}
		
		// Transforms apply in list order, and within one transform as translate, then scale, then
		// rotate, then the full matrix; changing that order changes the resulting box.
		for (final Transform transform : model.getTransforms())
		{
			if(Node.platform == Node.PLATFORM_DESKTOP){
				if (transform.isTranslation())
				{	        		       	        		
					Matrix.translateM(matrixBuf, 0, transform.getTranslation().points[0], transform.getTranslation().points[1], transform.getTranslation().points[2]);
				}

				if (transform.isScale())
				{
					Matrix.scaleM(matrixBuf, 0, transform.getScale().points[0], transform.getScale().points[1], transform.getScale().points[2]);
				}
				if (transform.isRotation())
				{
					Matrix.rotateM(matrixBuf, 0, transform.getRotationAngle(), transform.getRotation().points[0], transform.getRotation().points[1], transform.getRotation().points[2]);
				}

				if (transform.isMatrix())
				{
					System.arraycopy(matrixBuf, 0, matrixTemp, 0, 16);
					Matrix.multiplyMM(matrixBuf, 0, matrixTemp, 0, transform.getMatrix(), 0);
				}

			}else{
				if (transform.isTranslation())
				{	        		       	        		
					android.opengl.Matrix.translateM(matrixBuf, 0, transform.getTranslation().points[0], transform.getTranslation().points[1], transform.getTranslation().points[2]);
				}

				if (transform.isScale())
				{
					android.opengl.Matrix.scaleM(matrixBuf, 0, transform.getScale().points[0], transform.getScale().points[1], transform.getScale().points[2]);
				}
				if (transform.isRotation())
				{
					android.opengl.Matrix.rotateM(matrixBuf, 0, transform.getRotationAngle(), transform.getRotation().points[0], transform.getRotation().points[1], transform.getRotation().points[2]);
				}

				if (transform.isMatrix())
				{
					System.arraycopy(matrixBuf, 0, matrixTemp, 0, 16);
					android.opengl.Matrix.multiplyMM(matrixBuf, 0, matrixTemp, 0, transform.getMatrix(), 0);
				}
			}
		}

		ranges.add(range);
		// Homogeneous min and max corners of the model's own box; w = 1 so translations in
		// matrixBuf take effect.
		final float lower[] = { model.getxSize().x, model.getySize().x, model.getzSize().x, 1 };
		final float upper[] = { model.getxSize().y, model.getySize().y, model.getzSize().y, 1 };

		final Vector4f lo = new Vector4f();
		final Vector4f up = new Vector4f();

		if(Node.platform == Node.PLATFORM_DESKTOP){
			Matrix.multiplyMV(lo.points, matrixBuf, lower);
			Matrix.multiplyMV(up.points, matrixBuf, upper);

		}else{
			android.opengl.Matrix.multiplyMV(lo.points, 0, matrixBuf, 0, lower, 0);
			android.opengl.Matrix.multiplyMV(up.points, 0, matrixBuf, 0, upper, 0);
		}

		// Min and max are taken over both transformed corners because a negative scale or a
		// rotation can swap them: with x scale -1, lower x -1 becomes 1 and upper 1 becomes -1,
		// and the merge still yields -1 to 1. The merge only ever widens the existing extents.
		sizeX.x = Math.min(sizeX.x, Math.min(lo.x(), up.x()));
		sizeX.y = Math.max(sizeX.y, Math.max(lo.x(), up.x()));
		sizeY.x = Math.min(sizeY.x, Math.min(lo.y(), up.y()));
		sizeY.y = Math.max(sizeY.y, Math.max(lo.y(), up.y()));
		sizeZ.x = Math.min(sizeZ.x, Math.min(lo.z(), up.z()));
		sizeZ.y = Math.max(sizeZ.y, Math.max(lo.z(), up.z()));
		
		findMaxRadius();
		dirty = true;
		return models.add(model);
	}

	/**
	 * Stores and returns the distance from the local origin to the farthest scaled box corner.
	 * Example: x -1 to 1, y 0 to 2, z -1 to 1 and scale 1 give corner (1,2,1), length √6 ≈ 2.449.
	 * Scale changes made later by addTransform or setTransforms show up only at the next call.
	 */
	public float findMaxRadius(){
		float currentSize = 0f;

		this.points[0] = new  Vector3f(this.sizeX.x, this.sizeY.x, this.sizeZ.x);
		this.points[1] = new  Vector3f(this.sizeX.x, this.sizeY.x, this.sizeZ.y);
		this.points[2] = new  Vector3f(this.sizeX.x, this.sizeY.y, this.sizeZ.x);
		this.points[3] = new  Vector3f(this.sizeX.x, this.sizeY.y, this.sizeZ.y);
		this.points[4] = new  Vector3f(this.sizeX.y, this.sizeY.x, this.sizeZ.x);
		this.points[5] = new  Vector3f(this.sizeX.y, this.sizeY.x, this.sizeZ.y);
		this.points[6] = new  Vector3f(this.sizeX.y, this.sizeY.y, this.sizeZ.x);
		this.points[7] = new  Vector3f(this.sizeX.y, this.sizeY.y, this.sizeZ.y);

		for(int i = 0; i < points.length ; i++){
			points[i].multiplyByVec3(this.scale);// scale the bounding box corners
			if(points[i].getLength()>currentSize){
				currentSize = points[i].getLength();
			}
		}
		radius = currentSize;
		return radius;
	}
	
	public boolean removeModel(final Model model)
	{
		// The position is looked up before the model is removed so the range in the same slot goes
		// with it; the int overload removes by position. A model not in the list gives -1, which
		// ArrayList.remove rejects with IndexOutOfBoundsException.
		ranges.remove(models.indexOf(model));
		return models.remove(model);
	}
	
	
	/**
	 * Map created on first use; a repeated key replaces the earlier object.
	 */
	public void addUserObject(Object object, String key){
		if(userObjects==null){
			userObjects = new HashMap<String, Object>();
		}
		userObjects.put(key, object);
	}
	
	/**
	 * Returns null both when nothing was ever added and when the key is absent.
	 */
	public Object getUserObject(String key){
		Object ret = null;
		if(userObjects != null){
			ret = userObjects.get(key);
		}
		return ret;
	}

	public Node<?> getAssociatedTransformNode(){
		return associatedTransformNode;
	}

	public boolean preInitialise() {
		return preInitialise;
	}

	public void setPreInitialise(boolean preInitialise) 
	{
		this.preInitialise = preInitialise;
	}

	public void setGeoCoords(GeoCoords coords){
		this.geoCoords = coords;
		this.dirty = true;
	}

	public GeoCoords getGeoCoords(){
		return this.geoCoords;
	}

	/**
	 * Live list; adding through it bypasses ranges, extents and radius.
	 */
	public ArrayList<Model> getModels()
	{
		return models;
	}

	public ArrayList<Vector2i> getRanges()
	{
		return ranges;
	}

	public float getRadius(){
		return radius;
	}

	public Model getModel(int index)
	{
		return models.get(index);
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * Files the transform and folds its effect into position and scale. Example: translations
	 * (1,0,0) then (0,2,0) move position by (1,2,0); scales (2,2,2) then (0.5,1,1) take scale from
	 * (1,1,1) to (1,2,2). Radius is not recomputed here.
	 */
	public void addTransform(final Transform mesh)
	{
		if(!mesh.isStatic){
			isStatic = false;//Non static transform detected
		}
		if(mesh instanceof AnimatedTransform)
		{
			if(animations == null)
			{
				animations = new ArrayList<AnimatedTransform>();
			}
			animations.add((AnimatedTransform) mesh);
			animationsList = animations.toArray();
		}else{
			transforms.add(mesh);
			transformsList = transforms.toArray();
		}
		if(mesh.isTranslation()){
			position.add(mesh.getTranslation());
		}
		if(mesh.isScale()){
			scale.multiplyByVec3(mesh.getScale());
		}
		dirty = true;
	}

	public void setAnimations(ArrayList<AnimatedTransform> anims)
	{
		// Null is ignored; an empty list replaces the animations without clearing isStatic.
		if(anims != null){
			if(anims.size() > 0) isStatic = false; //Animations
			this.animations = anims;
			animationsList = animations.toArray();
			this.dirty = true;
		}
	}

	public ArrayList<AnimatedTransform> getAnimations(){
		return animations;
	}

	/**
	 * Only the plain list is searched, and position and scale keep whatever the transform added to
	 * them.
	 */
	public boolean removeTransform(final Transform mesh)
	{
		dirty = true;
		boolean ret = transforms.remove(mesh);
		transformsList = transforms.toArray();
		return ret;
	}
	
	public LinkedList<Transform> getTransforms()
	{
		return transforms;
	}

	/**
	 * Replaces the plain list outright. Unlike addTransform, translations are not added to
	 * position, and scales multiply the current scale rather than a reset one; animated transforms
	 * in the list stay in it.
	 */
	public void setTransforms(final LinkedList<Transform> transforms){
		this.transforms = transforms;
		for(Transform transform : transforms){
			if(transform instanceof AnimatedTransform || !transform.isStatic){
				isStatic = false;//Animations/non static transform detected
			}
			
			if(transform.isScale())
			{
				scale.multiplyByVec3(transform.getScale());
			}
		}
		this.transformsList = transforms.toArray();
		dirty = true;
	}

	public void setDynamic(){
		isStatic = false;
	}
	public void setStatic(){
		isStatic = true;
	}
	public Vector3f getPosition(){
		return position;
	}

	public void updatePosition(Vector3f newPosition){
		position.clone(newPosition);
	}
	
	/**
	 * Writes into the existing position object, so holders of getPosition see the change; w is
	 * dropped.
	 */
	public void updatePosition(Vector4f newPosition){
		position.x(newPosition.x());
		position.y(newPosition.y());
		position.z(newPosition.z());
	}
	
	public int getIndex(){
		return index;
	}

	public void setIndex(int index){
		this.index = index;
	}

	public void setLightingType(int lighting){
		this.LOD_LIGHTING = lighting;
		dirty = true;
	}

	public int getLightingType(){
		return LOD_LIGHTING;
	}

	public void setBoundingBox(Transform boundingBox){
		this.boundingBoxTransform = boundingBox;
		dirty = true;
	}

	public Transform getBoundingBox(){
		return this.boundingBoxTransform;
	}
	
	public void addAssociatedNode(LODNode node)
	{
		associatedNodes.add(node);
		this.dirty = true;
	}
	
	public ArrayList<LODNode> getAssociatedLODNodes(){
		return associatedNodes;
	}

	public void setAutoCull(boolean cull){
		autoCull = cull;
		dirty=true;
	}

	public boolean getAutoCull(){
		return autoCull;
	}

	public void disable(){
		this.enabled = false;
		dirty = true;
	}


	public void enable(){
		this.enabled = true;
		dirty = true;
	}

	/**
	 * Same effect as setCastsShadowing.
	 */
	public void setShadowing(final boolean shadow){
		hasShadow = shadow;
	}
	
	public boolean hasShadow(){
		return hasShadow;
	}
	
	public boolean receivesShadow(){
		return receivesShadow;
	}
	
	public void setCastsShadowing(final boolean shadow){
		hasShadow = shadow;
	}
	
	public void setReceivesShadowing(final boolean shadow){
		receivesShadow = shadow;
	}
	
	public boolean isEnabled(){
		return enabled;
	}

	public Vector2f getSizeX() {
		return sizeX;
	}

	/**
	 * Replacing an extent does not recompute radius until findMaxRadius is called again.
	 */
	public void setSizeX(Vector2f sizeX) {
		this.sizeX = sizeX;
	}

	public Vector2f getSizeY() {
		return sizeY;
	}

	public void setSizeY(Vector2f sizeY) {
		this.sizeY = sizeY;
	}

	public Vector2f getSizeZ() {
		return sizeZ;
	}

	public void setSizeZ(Vector2f sizeZ) {
		this.sizeZ = sizeZ;
	}

	public void setName(String string){
		name = string;
	}

	public String getName(){
		return name;
	}

	public boolean getTouchable() {
		return touchable;
	}

	public void setTouchable(boolean value) {
		touchable = value;
	}

	public Vector3f getScreenSpacePosition() {
		return screenSpacePosition;
	}

	public void setScreenSpacePosition(Vector3f pos) {
		this.screenSpacePosition = pos;
	}
	
	public Vector2f getViewCoordPosition() {
		return viewCoordPosition;
	}

	public void setViewCoordPosition(Vector2f pos) {
		this.viewCoordPosition = pos;
	}
	
	/**
	 * Each recorded transform child is attached to a non-null node; passing null only clears the
	 * reference.
	 */
	public void setAssociatedTransformNode(Node<?> node){
		this.associatedTransformNode = node;
		if(node != null){
			for(Node<?> c : transformChildren){
				node.addChild(c);	
			}
		}
	}
}
