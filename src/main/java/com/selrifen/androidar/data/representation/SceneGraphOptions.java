package com.selrifen.androidar.data.representation;

import com.selrifen.androidar.data.representation.cameras.Camera;

/**
 * Every option is a public field with its default set here.
 */
public class SceneGraphOptions {
	// Deferred rendering by default off
	public boolean useDeferredRendering = false;
	// Shadow mapping by default off
	public boolean useShadows = false;
	// Bloom post processing by default off
	public boolean useBloom = false;
	// Post processing by default off
	public boolean usePostProcessing = false;
	// Emission mapping on by default
	public boolean useEmissiveness = true;
	// gbuffer stencil opt
	public boolean stencilOptimiseMRT = true;
	// Do we use scissor for draw calls, deferred
	public boolean scissorDeferredLights = false;
	// Debug mode
	public boolean debug = false;
	// Draw MRT output on screen
	public boolean debugMRT = false;
	// Draw bounding boxes
	public boolean debugBoundingBoxes = false;
	// Display scissor operations
	public boolean debugScissorOps = false;

	// Normal mapping
	public boolean normalMapping = true;

	// If emmision texture bound
	public boolean emissiveMapping = true;

	// Should the shaders try vertex shading only?
	public boolean forceVertexShading = false;

	// If specular texture bound
	public boolean specularMapping = true;

	// Precision levels
	public enum PRECISION {
		/**
		 * Ordered from lowest to highest.
		 */
		LOW, MEDIUM, HIGH
	};

	// Precision
	public PRECISION positionPrecision = PRECISION.HIGH;
	/**
	 * Positions default to high precision, normals to medium, and colour and map lookups to low.
	 */
	public PRECISION normalPrecision = PRECISION.MEDIUM;
	public PRECISION diffusePrecision = PRECISION.LOW;
	public PRECISION emissivePrecision = PRECISION.LOW;
	public PRECISION specularPrecision = PRECISION.LOW;

	// Picture width/height
	public int width = 640;
	/**
	 * The default picture size is 640 by 480.
	 */
	public int height = 480;

	/** 3D Model information **/
	// Folder with models
	public String pathToModels = "./";

	/**
	 * Null until assigned by the user of these options.
	 */
	public Camera camera = null;

}
