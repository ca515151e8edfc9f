package com.selrifen.androidar.data.representation.loader;

import com.selrifen.androidar.data.ModelData;
import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.SceneLocation;
import com.selrifen.androidar.data.representation.GeoCoords;
import com.selrifen.androidar.data.representation.animation.Animated;
import com.selrifen.androidar.data.representation.animation.AnimationTimer;
import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.loader.iqm.IQMLoader;
import com.selrifen.androidar.data.representation.model.AnimatedTransform;
import com.selrifen.androidar.data.representation.model.BillboardTransform;
import com.selrifen.androidar.data.representation.model.GeoLocationTransform;
import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.Model;
import com.selrifen.androidar.data.representation.model.SpriteTransform;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.vector.Vector2i;
import com.selrifen.androidar.data.representation.vector.Vector4f;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.LinkedList;
import java.util.concurrent.Callable;

/**
 * Builds one LOD from a SceneData. Through the cache, each model path is loaded by only one
 * thread, and other threads copy its meshes. Loading errors are logged, not thrown.
 */
public class LoadingThread implements Callable<LOD> {

    // Rotate loaded models 90 degrees about the Y axis to correct their orientation
	public static boolean OLD_MODEL_ORIENTATION_FIX = true;

	
	public interface LoadingListener {
		public void onModelLoaded(String modelName, String path);
	}
	
	private SceneData scene;
	private LoaderCache cache;
	private Camera camera;
	private LOD loadingIndicator;
	private String pathModel;
	private int sceneIndex;
	private AnimationTimer timer;

	private ModelLoader loader;
	/**
	 * Each instance has its own loaders; the loader field points at one of them per model.
	 */
	private ModelLoader loaderOBJ = new MTLOBJLoader();
	private ModelLoader loaderIQM = new IQMLoader();
	
	/** The name of the custom file to load */
	private static String customModelFileName = null;
	
	private static String modelNameOBJ = "model.obj";
	private static String modelNameIQM = "model.iqm";
	
	/**
	 * Static. Listeners are called from call(), on the thread running it.
	 */
	private static ArrayList<LoadingListener> loadingListeners = new ArrayList<LoadingListener>();
	
	/**
	 * Adding a listener that is already registered does nothing.
	 */
	public static void addListener(LoadingListener l) {
		synchronized (loadingListeners) {
			if (!loadingListeners.contains(l))
				loadingListeners.add(l);
		}
	}
	
	public static void removeListener(LoadingListener l) {
		synchronized (loadingListeners) {
			loadingListeners.remove(l);
		}
	}
	
	/**
	 * Returns the custom model file name being loaded.
	 * 
	 * @deprecated use {@link #getCustomModelFileName()}
	 */
	@Deprecated
	public static String getModelFileName() {
		return customModelFileName;
	}
	
	/**
	 * Sets the custom model file name the loader will load.
	 * 
	 * @deprecated use {@link #setCustomModelFileName(String)}
	 */
	@Deprecated
	public static void setModelFileName(String newModelFileName) {
		customModelFileName = newModelFileName;
	}
	
	/**
	 * Returns the custom model file name being loaded, or null if the default file name for the model format is used.
	 */
	public static String getCustomModelFileName() {
		return customModelFileName;
	}
	
	/**
	 * Sets the file the loader will load. When null, the default file name for the model format is used.
	 */
	public static void setCustomModelFileName(String newModelFileName) {
		customModelFileName = newModelFileName;
	}

	/**
	 * pathModel is joined to each model id with no separator, e.g. "dir/" + "a" gives the key
	 * "dir/a".
	 */
	public LoadingThread(SceneData scene, LoaderCache cache, Camera camera, int sceneIndex, AnimationTimer animTimer, String pathModel, LOD loadingIndicator) {
		this.scene = scene;
		this.cache = cache;
		this.camera = camera;
		this.sceneIndex = sceneIndex;
		this.pathModel = pathModel;
		this.timer = animTimer;
		this.loadingIndicator = loadingIndicator;
	}

	/**
	 * Exceptions during loading are caught and logged. The LOD built up to that point is still
	 * attached to the scene and returned.
	 */
	public LOD call() throws Exception {
		LOD bufferLOD = new LOD();

		if (!scene.getCullingEnabled())
			bufferLOD.setAutoCull(false);
		
		try {
			new GeoCoords();

			// The scene's transform list is copied into a new list.
			bufferLOD.setTransforms(new LinkedList<Transform>(scene.getTransforms()));
			bufferLOD.setAnimations(scene.getAnimations());

			// Set the scene index in the LOD
			bufferLOD.setIndex(sceneIndex);

			// Set the scene's bounding box
			if (scene.getBoundingBox() != null)
				bufferLOD.setBoundingBox(scene.getBoundingBox());
     
            // Add a geolocation transform when the scene has a location (999 marks an unset coordinate)
            if (scene.location.getLatitude() != SceneLocation.UNDEFINED
                    && scene.location.getLongitude() != SceneLocation.UNDEFINED) {
                GeoLocationTransform transform = new GeoLocationTransform(camera, scene.location);
                bufferLOD.addTransform(transform);
            }

			bufferLOD.setTouchable(scene.getTouchable());

			// Set the rendering context
			bufferLOD.setRenderContext(scene.getRenderContext());
			bufferLOD.physicalProfile = scene.physicalProfile;
			bufferLOD.mass = scene.mass;
			
			// Apply old model loading fix for correct orientation if required
			Transform bufferTransform = new Transform();
			if (OLD_MODEL_ORIENTATION_FIX) {  
				bufferTransform.setRotation(new Vector4f(0, 1, 0, 90));
				bufferLOD.addTransform(bufferTransform);
			}
				
			// To set scene lighting
			if (!scene.getSceneLit())
				bufferLOD.setLightingType(LOD.LOD_NOLIGHTS);

			// Loop through all the models we want to create in this scene
			for (ModelData modelData : scene.models) {
				Model model;

				// Preloaded models bypass both the cache and the loaders.
				if (modelData.getPreloadedModel() != null)
					model = modelData.getPreloadedModel();
				else {
					boolean threadOwnsModel = false;

					// Try accessing the cache
					synchronized (cache) {
						// Lookup and placeholder insert share one lock, so exactly one thread
						// becomes the owner of a given key.
						model = cache.getModel(pathModel + modelData.id);
						if (model == null) {
							model = new Model(pathModel + modelData.id);
							// Marked loading before it enters the cache, so other threads find it
							// and wait.
							model.setLoading();
							
							// This ensures only one thread loads this model
							threadOwnsModel = true;
							cache.addModel(model);
						}
					}

					// Non-owners build a separate Model sharing the owner's VAOs. Materials and
					// transforms set on the copy then do not touch the cached model.
					if (!threadOwnsModel) {

						// Construct a new version of the other model
						Model otherModel = model;
						// The wait below polls every 4 ms with no timeout. It ends only when the
						// owner calls setLoaded, whether or not its load succeeds.
						model = new Model(pathModel + modelData.id);

						// Wait for the other model to finish loading
						while (!otherModel.loaded())
							Thread.sleep(4);
               
                			
						// ArrayList of new meshes
						ArrayList<Mesh> meshes = new ArrayList<Mesh>();

						// Loop through all meshes in other model and create independent copies, share the VAOs though.
						for (Mesh m1 : otherModel.getMeshes()) {
							// The copy shares the VAO but gets its own material: the original one,
							// or the override when given.
							Mesh m = new Mesh();
							m.setVAO(m1.getVAO());

							// If override material is specified, override the material
							if (modelData.getOverrideMaterial() == null)
								m.setMaterial(m1.getOriginalMaterial());
							else
								m.setOverrideMaterial(modelData.getOverrideMaterial());

							meshes.add(m);
						}

						// Set the meshes
						model.setMeshes(meshes);

						// Copy all the model data from the previously loaded model
						model.setXSize(otherModel.getxSize());
						model.setYSize(otherModel.getySize());
						model.setZSize(otherModel.getzSize());
						model.setNumColours(otherModel.getNumColours());
						model.setNumIndices(otherModel.getNumIndices());
						model.setNumNormals(otherModel.getNumNormals());
						model.setNumTextureCoords(otherModel.getNumTextureCoords());
						model.setNumVertices(otherModel.getNumVertices());
						model.setId(otherModel.getId());
						model.setOverrideMaterial(otherModel.getOverrideMaterial());

					} else {
						// Use the custom file name, falling back to the format default below
						String modelFileName = customModelFileName;
						
						// Picks the loader and, when no custom name is set, that format's default
						// file name. Any other format is treated as OBJ.
						switch (modelData.format) {
						case OBJ:
							loader = loaderOBJ;
							if (modelFileName == null)
								modelFileName = modelNameOBJ;
							break;
						case IQM:
							loader = loaderIQM;
							if (modelFileName == null)
								modelFileName = modelNameIQM;
							break;
						default:
							loader = loaderOBJ;
							if (modelFileName == null)
								modelFileName = modelNameOBJ;
							break;
						}

						// These parameters to control animation behaviour per model
						model.defaultAnimation = modelData.defaultAnimation;
						model.flipAnimOnRepeat = modelData.animFlipHorizontallyOnRepeat;

						// To control whether we load animations at all for better performance
						model.loadAnimations = modelData.loadAnimations;
						
						// Load the model using the requested loader
						try {
							loader.getModel(modelFileName, pathModel + modelData.id, model);
						} catch (Exception e) {
							model.setLoaded();
							throw e;
						}

						// If override material is specified, override the material
						if (modelData.getOverrideMaterial() != null)
							model.setOverrideMaterial(modelData.getOverrideMaterial());
						
						// Fires only for models this thread loaded itself, not for copies or
						// preloaded models. With id "a" and the OBJ default, the path is pathModel
						// + "a/model.obj".
						ArrayList<LoadingListener> listeners;
						synchronized (loadingListeners) {
							listeners = new ArrayList<LoadingListener>(loadingListeners);
						}
						for (LoadingListener l : listeners)
							l.onModelLoaded(modelData.id, pathModel + modelData.id + "/" + modelFileName);
					}
				}

				// The override material replaces each mesh's material here, for owned, copied and
				// preloaded models alike. Its texture, and the material itself, get the timer when
				// they are Animated.
				for (Mesh mesh : model.getMeshes()) {
					if (modelData.getOverrideMaterial() != null) {
						mesh.setMaterial(modelData.getOverrideMaterial());

						if (modelData.getOverrideMaterial().getTexture() instanceof Animated)
							((Animated) modelData.getOverrideMaterial().getTexture()).setAnimationTimer(timer);

						if (modelData.getOverrideMaterial() instanceof Animated)
							((Animated) modelData.getOverrideMaterial()).setAnimationTimer(timer);

					} else if (mesh.getMaterial() == null) {
						// Set blank material (for texture/solid colour models)
						mesh.setMaterial(new Material("fake"));
					}

					// The scene's lit flag is written into each mesh's material, including an
					// override material shared by several meshes.
					mesh.getMaterial().setLit(scene.getSceneLit());
				}

				model.setType(modelData.getModelType());
				model.setTransforms(modelData.getTransforms());

				// Sprite and billboard transforms need the camera.
				for (Transform m : modelData.getTransforms()) {
					if (m instanceof SpriteTransform)
						((SpriteTransform) m).setCamera(camera);
					else if (m instanceof BillboardTransform)
						((BillboardTransform) m).setCamera(camera);
				}

				if (modelData.getAnimations() != null) {
					for (AnimatedTransform anim : modelData.getAnimations())
						anim.setAnimationTimer(timer);
					
					model.setAnimations(modelData.getAnimations());
				}

				// Set animation timer on skeletal animations
				if (model.getAnimatedSkeleton() != null) 
					model.getAnimatedSkeleton().setAnimationTimer(timer);

				// Set the models bounding box
				if (modelData.getBoundingBox() != null)
					model.setBoundingBox(modelData.getBoundingBox());

				// On success, setLoaded below runs only after the model is fully configured here. That is what
				// releases threads waiting on this cache entry.
				bufferLOD.addModel(model, new Vector2i(0, 9999));
				bufferLOD.setName(scene.name);

				// Model is finished loading and can be used by other models (if it was) 
				model.setLoaded();

				// Set the ModelDatas associated model so we can make adjustments later
				modelData.setAssociatedModel(model);
			}

		} catch (ConcurrentModificationException e) {
			Node.logError("thread", "Concurrent modification exception, probably opening the AR view after closing it with out letting it load " + e.getMessage());
		} catch (Exception e) {
			Node.logError("thread", "Error during scene loading, " + ((cache == null) ? "cache : null" : "cache : not null") + " : " + e.getMessage());
			e.printStackTrace();
		}

		// Runs after success or a caught failure, so the scene always gets a LOD, possibly holding
		// only some of its models.
		scene.setAssociatedLOD(bufferLOD);

		return bufferLOD;
	}
}
