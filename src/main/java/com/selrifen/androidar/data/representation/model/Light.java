package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.graph.LightTransformNode;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;

import java.util.ArrayList;

/**
 * Represents a generic light source 
 */
public class Light extends Renderable{

	/**
	 * Required for Object serialization
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The light's position in the scene graph
	 */
	protected Vector3f position;
	/**
	 * The light's ambient component
	 */
	protected Vector4f lightAmbient = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
	/**
	 * The light's specular component
	 */
	protected Vector4f lightSpecular = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
	/**
	 * The light's diffuse component
	 */
	protected Vector4f lightDiffuse = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
	/**
	 * The light's attenuation components
	 */
	protected Vector3f lightAtt = new Vector3f(1.0f, 0.22f, 0.20f);
	/**
	 * the light's range
	 */
	protected float range = 10;
	/**
	 * Whether the light is enabled or not
	 */
	protected boolean enabled = true;
	/**
	 * Whether the light should cast shadows or not
	 */
	protected boolean castShadows = false;
	/**
	 * Whether the light should draw debug or not
	 */
	protected boolean debug = false;
	/**
	 * Whether to draw the shadow buffer as a debug quad
	 */
	public boolean debugShadowBuffer = false;
	/**
	 * The lighting model to use (GL_LIGHT_MODEL_AMBIENT by default)
	 */
	protected int lightModel;
	/**
	 * The up direction of the light
	 */
	protected Vector3f lightUpDir = new Vector3f(0.0f, 1.0f, 0.0f);
	/**
	 * Shadow map X Resolution
	 */
	int shadowResX = 1024;
	/**
	 * Shadow map Y Resolution
	 */
	int shadowResY = 1024;
	/**
	 * The shadow map being used ( used for shadow mapping )
	 */
	private int textureID = -1;
	/**
	 * The FrameBufferID to use ( used for shadow mapping )
	 */
	private int fboID = -1;
	/**
	 * The renderbuffer ID to use ( used for shadow mapping and MRT )
	 */
	private int renderID = -1;
	/**
	 * The shadow texture to use
	 */
	private Texture shadowTexture = null;
	/**
	 * Whether the light has been initialised
	 */
	private boolean initialised = false;
	/**
	 * The light map texture in the case of light mapping
	 */
	private Texture lightMapTexture = null;
	/**
	 * The parent LOD it is attached to
	 */
	public LOD parentLOD = null;
	/**
	 * The nodes that are currently "lit" by this light for drawing shadow maps
	 */
	public ArrayList<Node<?>> associatedNodes = new ArrayList<Node<?>>();
	/**
	 * The light transformer associated with the light
	 */
	public LightTransformNode associatedLightTransformNode;
	/**
	 * The additional light transformations to perform on the light
	 */
	public ArrayList<Transform> lightTransforms;

	/**
	 * Sets a white ambient, specular and diffuse colour and the ambient lighting model. The
	 * position is a new vector owned by this light.
	 */
	public Light(float x, float y, float z, float angle) {
		position = new Vector3f(x,y,z);
		this.lightAmbient = new Vector4f(1.0f,1.0f,1.0f,1.0f);
		this.lightSpecular = new Vector4f(1.0f,1.0f,1.0f,1.0f);
		this.lightDiffuse = new Vector4f(1.0f,1.0f,1.0f,1.0f);
		this.lightModel = 2899; // GL_LIGHT_MODEL_AMBIENT
		this.associatedNodes = new ArrayList<Node<?>>();
	}

	/**
	 * The colour vectors are stored by reference, not copied, so later changes to the caller's
	 * vectors change this light too.
	 */
	public Light(float x, float y, float z, float angle, Vector4f lightAmbient,
			Vector4f lightSpecular, Vector4f lightDiffuse) {
		position = new Vector3f(x,y,z);
		this.lightAmbient = lightAmbient;
		this.lightSpecular = lightSpecular;
		this.lightDiffuse = lightDiffuse;
		this.lightModel = 2899; // GL_LIGHT_MODEL_AMBIENT
	}

	public void setAttenuation(Vector3f atten) {
		this.lightAtt = atten;
	}

	public void setLightUpDirection(Vector3f up) {
		this.lightUpDir = up;
	}

	public Vector3f getLightUpDirection() {
		return this.lightUpDir;
	}

	public Vector3f getAttenuation() {
		return lightAtt;
	}

	public void setLightMapTexture(Texture lightMap) {
		this.lightMapTexture = lightMap;
	}

	public Texture getLightMapTexture() {
		return this.lightMapTexture;
	}

	/**
	 * Returns the stored vector itself. Changing it moves the light without calling setDirty,
	 * unlike setPosition; LightSun writes into it this way.
	 */
	public Vector3f getPosition() {
		return position;
	}

	public void disableLight() {
		enabled = false;
	}

	public void enableLight() {
		enabled = true;
	}

	public boolean enabled() {
		return enabled;
	}

	public float getRange() {
		return range;
	}

	public void setRange(float range) {
		this.range = range;
	}

	/**
	 * Returns whether the light casts shadows or not
	 * 
	 * @return - whether the light casts shadows or not
	 */
	public boolean castsShadows() {
		return castShadows;
	}

	/**
	 * The transform list is created on first use; null means there are no extra transforms.
	 */
	public void addTransform(Transform transform) {
		if (lightTransforms == null) {
			lightTransforms = new ArrayList<Transform>();
		}

		lightTransforms.add(transform);
	}

	/**
	 * Removes one matching entry. The list goes back to null once it is empty, so readers must
	 * treat null as "no transforms", never as an error.
	 */
	public void removeTransform(Transform transform) {
		if (lightTransforms != null) {
			lightTransforms.remove(transform);

			if (lightTransforms.size() < 1) {
				lightTransforms = null;
			}
		}
	}

	/**
	 * Sets the light's ability to cast shadows
	 * 
	 * @param casts
	 *            - if true will cast shadows
	 */
	public void setCastShadows(boolean casts) {
		this.castShadows = casts;
	}

	/**
	 * Only position and shadow-resolution changes call setDirty here; the colour, range,
	 * attenuation and flag setters do not.
	 */
	public void setPosition(Vector3f position) {
		this.position = position;
		setDirty();
	}

	public void setLightingModel(int lightModel) {
		this.lightModel = lightModel;
	}

	public Vector4f getAmbient() {
		return lightAmbient;
	}

	public Vector4f getSpecular() {
		return lightSpecular;
	}

	public Vector4f getDiffuse() {
		return lightDiffuse;
	}

	public void setDiffuse(Vector4f colour) {
		this.lightDiffuse = colour;
	}

	public void setAmbient(Vector4f colour) {
		this.lightAmbient = colour;
	}

	public void setSpecular(Vector4f colour) {
		this.lightSpecular = colour;
	}

	public boolean debug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setParentLOD(LOD parent) {
		this.parentLOD = parent;
	}

	public LOD getParentLOD() {
		return this.parentLOD;
	}

	public int getLightModel() {
		return lightModel;
	}

	/**
	 * The FBO and render-buffer IDs start at -1 until a caller sets them; this class never creates
	 * them itself.
	 */
	public void setRenderBufferID(int renID) {
		this.renderID = renID;
	}

	public void setFBOID(int fboID) {
		this.fboID = fboID;
	}

	public int getFBOID() {
		return fboID;
	}

	public int getRenderBufferID() {
		return renderID;
	}

	/**
	 * Nothing in this class sets this flag; it stays false until a caller sets it.
	 */
	public void setInitialised(boolean initialised) {
		this.initialised = initialised;
	}

	public boolean initialised() {
		return initialised;
	}
	
	public int getShadowResX() {
		return shadowResX;
	}

	public int getShadowResY() {
		return shadowResY;
	}

	/**
	 * The shadow map defaults to 1024 by 1024; changing either side calls setDirty.
	 */
	public void setShadowResX(int resX) {
		shadowResX = resX;
		setDirty();
	}

	public void setShadowResY(int resY) {
		shadowResY = resY;
		setDirty();
	}
}
