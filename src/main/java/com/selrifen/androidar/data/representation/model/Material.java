package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.vector.Vector4f;

/**
 * Represents a material instance It contains all the material properties and
 * maps needed to draw the material. It also contains the shader program (which
 * can be overridden) and maps
 */
public class Material extends Renderable {

	/**
	 * Required for Object serialization
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The diffuse texture map to use
	 */
	private Texture texture;
	/**
	 * The normal map to use
	 */
	private Texture normalMap;
	/**
	 * The emission map to use
	 */
	private Texture emissionMap;
	/**
	 * The specular map to use
	 */
	private Texture specularMap;
	/**
	 * The emission of the material
	 */
	public Vector4f emission;
	/**
	 * The ambient colour of the material
	 */
	public Vector4f ambientColour;
	/**
	 * The diffuse colour of the material
	 */
	public Vector4f diffuseColour;
	/**
	 * The specuar colour of the material
	 */
	public Vector4f specularColour;
	/**
	 * The shininess of the material
	 */
	public float shininess = 100000f;
	/**
	 * The opacity of the material
	 */
	public float opacity;
	/**
	 * The number of images using this material
	 */
	private int numImages;
	/**
	 * The width of the line when drawing lines (rendering the material as
	 * wireframe)
	 */
	private float lineWidth = 1;
	/**
	 * The illumination model to use for the material
	 */
	private int illuminationModel;
	/**
	 * Whether the material is lit or not
	 */
	private boolean lit = true;
	/**
	 * Whether the material is transparent or not
	 */
	private boolean transparent = false;
	/**
	 * The shader program to override the default program for the mesh
	 */
	public ShaderProgram overrideProgram = null;
	/**
	 * The name of the material
	 */
	private String name;
	/**
	 * The current material draw type (POLYGON_FILLED by default)
	 */
	private POLYGON_TYPE currentType = POLYGON_TYPE.POLYGON_FILLED;
	/**
	 * The actual GL type constant to use
	 */
	public int GL_POLYGON_TYPE = -1;
	/**
     *  The render model to use (Phong or vertex)
     */
    public RENDER_MODEL currentRenderType = RENDER_MODEL.PHONG;

	/**
	 * The draw types available
	 */
	public static enum POLYGON_TYPE {
		POLYGON_FILLED, POLYGON_WIREFRAME, POLYGON_LINE_LOOP
	};

    public static enum RENDER_MODEL {
        PHONG, VERTEX
    };

	/**
	 * Defaults are: emission all zero including alpha, black opaque ambient and specular, white
	 * opaque diffuse, and opacity 1. The shininess here, 10000, replaces the field's 100000.
	 */
	public Material(String matName) {
		this.name = matName;

		emission = new Vector4f(0.0f, 0.0f, 0.0f, 0.0f);
		ambientColour = new Vector4f(0.0f, 0.0f, 0.0f, 1.0f);
		diffuseColour = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
		specularColour = new Vector4f(0.0f, 0.0f, 0.0f, 1.0f);
		shininess = 10000.0f;
		opacity = 1.0f;

		// The GL type depends on Node.glVersion at construction time. If glVersion is not 2 to 5,
		// GL_POLYGON_TYPE stays -1.
		processDrawType();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * setLineWidth, setTransparent and setLit do not set dirty, unlike the colour, map and shader
	 * setters.
	 */
	public void setLineWidth(float width) {
		this.lineWidth = width;
	}

	public float getLineWidth() {
		return this.lineWidth;
	}

	public void setOverrideProgram(ShaderProgram program) {
		overrideProgram = program;
		this.dirty = true;
	}

	public boolean getTransparent() {
		return this.transparent;
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	public ShaderProgram getOverrideProgram() {
		return overrideProgram;
	}

	public Vector4f getAmbientColour() {
		return ambientColour;
	}

	public void setAmbientColour(Vector4f colour) {
		this.ambientColour = colour;
		this.dirty = true;
	}

	public Vector4f getDiffuseColour() {
		return diffuseColour;
	}

	public void setDiffuseColour(Vector4f colour) {
		this.diffuseColour = colour;
		this.dirty = true;
	}

	public Vector4f getSpecularColour() {
		return specularColour;
	}

	public void setSpecularColour(Vector4f colour) {
		this.specularColour = colour;
		this.dirty = true;

	}

	public float getShininess() {
		return shininess;
	}

	public void setShininess(float shininess) {
		this.shininess = shininess;
		this.dirty = true;
	}

	public float getOpacity() {
		return opacity;
	}

	/**
	 * Writes the alpha into the ambient, specular and diffuse vectors in place, so any object
	 * sharing those vectors sees the change. The emission alpha is left as it is.
	 */
	public void setOpacity(float opacity) {
		this.ambientColour.setW(opacity);
		this.specularColour.setW(opacity);
		this.diffuseColour.setW(opacity);
		this.opacity = opacity;
		this.dirty = true;
	}

	public int getNumImages() {
		return numImages;
	}

	public void setNumImages(int numImages) {
		this.numImages = numImages;
	}

	public int getIlluminationModel() {
		return illuminationModel;
	}

	public void setIlluminationModel(int illuminationModel) {
		this.illuminationModel = illuminationModel;
		this.dirty = true;
	}

	public Texture getTexture() {
		return texture;
	}

	public Texture getNormalMap() {
		return normalMap;
	}

	public Texture getEmissionMap() {
		return emissionMap;
	}

	public Texture getSpecularMap() {
		return specularMap;
	}

	/**
	 * The map setters call setType on the argument, so null throws NullPointerException. Type
	 * codes: 0 diffuse, 1 normal, 2 emission, 3 specular.
	 */
	public void setTexture(Texture texture) {
		this.texture = texture;
		this.texture.setType(0); // diffuse map
		this.dirty = true;
	}

	public void setNormalMap(Texture normalMap) {
		this.normalMap = normalMap;
		this.normalMap.setType(1); // normal map
		this.dirty = true;
	}

	public void setEmissionMap(Texture emissionMap) {
		this.emissionMap = emissionMap;
		this.emissionMap.setType(2); // emission map
		this.dirty = true;
	}

	public void setSpecularMap(Texture specularMap) {
		this.specularMap = specularMap;
		this.specularMap.setType(3); // specular map
		this.dirty = true;
	}

	public Vector4f getEmissiveness() {
		return emission;
	}

	public void setEmissiveness(Vector4f emissiveness) {
		this.emission = emissiveness;
		this.dirty = true;
	}

	/**
	 * Returns the GL primitive constant, not the POLYGON_TYPE enum; the value is -1 if no mapping
	 * was applied.
	 */
	public int getDrawType() {
		return GL_POLYGON_TYPE;
	}

	/**
	 * Set the material draw type
	 * 
	 * @param drawType
	 *            - the material draw type
	 */
	public void setDrawType(POLYGON_TYPE drawType) {
		// The GL constant is derived again with the current Node.glVersion, which may differ from
		// the one seen at construction.
		this.currentType = drawType;
		this.dirty = true;
		this.processDrawType();
	}

	// Maps the draw type to GL_TRIANGLES (4), GL_LINES (1) or GL_LINE_LOOP (2)
	private void processDrawType() {
		// All four versions map the same way. For any other version the previous GL_POLYGON_TYPE
		// is kept.
		switch (Node.glVersion) {
		case Node.NODE_ANDROID_GLES20:
			switch (currentType) {
			case POLYGON_FILLED:
				GL_POLYGON_TYPE = 4;
				break;
			case POLYGON_WIREFRAME:
				GL_POLYGON_TYPE = 1;
				break;
			case POLYGON_LINE_LOOP:
				GL_POLYGON_TYPE = 2;
				break;
			}
			break;

		case Node.NODE_DESKTOP_GLES20:
			switch (currentType) {
			case POLYGON_FILLED:
				GL_POLYGON_TYPE = 4;
				break;
			case POLYGON_WIREFRAME:
				GL_POLYGON_TYPE = 1;
				break;
			case POLYGON_LINE_LOOP:
				GL_POLYGON_TYPE = 2;
				break;
			}
			break;

		case Node.NODE_DESKTOP_GL3:
			switch (currentType) {
				case POLYGON_FILLED:
					GL_POLYGON_TYPE = 4;
					break;
				case POLYGON_WIREFRAME:
					GL_POLYGON_TYPE = 1;
					break;
				case POLYGON_LINE_LOOP:
					GL_POLYGON_TYPE = 2;
					break;
			}
		    break;

        case Node.NODE_ANDROID_GLES30:
            switch (currentType) {
                case POLYGON_FILLED:
                    GL_POLYGON_TYPE = 4;
                    break;
                case POLYGON_WIREFRAME:
                    GL_POLYGON_TYPE = 1;
                    break;
                case POLYGON_LINE_LOOP:
                    GL_POLYGON_TYPE = 2;
                    break;
            }
		    break;
		}
	}

	/**
	 * Sets whether the material is lit or not
	 * 
	 * @param enabled
	 *            - enables - if true will be lit
	 */
	public void setLit(boolean enabled) {
		this.lit = enabled;
	}

	/**
	 * Returns whether the material is lit or not
	 * 
	 * @return - whether the material is lit or not
	 */
	public boolean getLit() {
		return this.lit;
	}
}
