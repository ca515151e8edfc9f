package com.selrifen.androidar.data.representation;

import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.graph.LODNode;
import com.selrifen.androidar.data.representation.graph.LODTransformNode;
import com.selrifen.androidar.data.representation.graph.MaterialNode;
import com.selrifen.androidar.data.representation.graph.MeshNode;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.graph.ShadowPassNode;
import com.selrifen.androidar.data.representation.graph.SkeletonAnimationNode;
import com.selrifen.androidar.data.representation.graph.TextureNode;
import com.selrifen.androidar.data.representation.graph.TransformNode;
import com.selrifen.androidar.data.representation.model.AnimatedTransform;
import com.selrifen.androidar.data.representation.model.BillboardTransform;
import com.selrifen.androidar.data.representation.model.ColourRGBA;
import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.model.Light;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.Model;
import com.selrifen.androidar.data.representation.model.SpriteTransform;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.resources.BoundingBox;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.NonLitDiffColShader;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.utils.Pair;
import com.selrifen.androidar.viewcomponents.helpers.BoxGLHelperComponent;

import java.util.Objects;

public abstract class SceneGraphOperations {
	/**
	 * Shared by all instances and only ever incremented.
	 */
	protected static int textureCounter = 0;
	protected static int lodCounter = 0;
	protected static int materialCounter = 0;
	protected static int meshCounter = 0;
	protected static int transformCounter = 0;
	protected static int lightCounter = 0;
	protected static int cameraCounter = 0;
	protected static int cullingCounter = 0;

	public SceneGraphOptions options;

	private Node<?> currentTouchParent;
	private Node<?> currentNormalParent;
	private Node<?> currentTransformParent;
	private Node<?> currentTransParent;
	private Camera currentCamera;

	/**
	 * Created on first use and shared by every debug box.
	 */
	static ShaderProgram debugMaterial;
	/**
	 * Shared by addMesh to decide which LODNode a new mesh is registered with; it must be set
	 * right before each addMesh call.
	 */
	private static LODNode lodNode;

	public LODTransformNode addLODNode(LOD toAdd, Node<?> touchParent, Node<?> transparencyParent, Node<?> normalParent,
			Node<?> lodTransformParent, Camera camera) {

		// These fields are read by makeBoundBox, which in debug mode calls addLODNode again with
		// them, so they must be set before buildTouchNodeTree runs.
		currentNormalParent = normalParent;
		currentTouchParent = touchParent;
		currentTransParent = transparencyParent;
		currentTransformParent = lodTransformParent;
		currentCamera = camera;
		if (toAdd == null)
			System.out.println("Oh no, LOD is null!\n");
		if (transparencyParent == null)
			System.out.println("Oh no, TR NODE is null!\n");
		if (normalParent == null)
			System.out.println("Oh no, normal parent NODE is null!\n");
		if (camera == null)
			System.out.println("Oh no, camrea NODE is null!\n");
		// First add an LODTransformNode
		LODTransformNode lodTransformNode = new LODTransformNode();
		Node<?> transform = addLODTransforms(toAdd, lodTransformParent);
		transform.addChild(lodTransformNode);
		// Build a touch node tree if the model is marked as touchable
		if (toAdd.getTouchable()) {
			buildTouchNodeTree(toAdd, lodTransformNode, touchParent, camera);
		}
		// Now add two new LODNodes, one for normal rendering, one for
		// transparent (those won't have any meshes that aren't semi transparent)
		int lodIndex = 0;
		LODNode transparentLODNode = new LODNode(toAdd, lodIndex, camera);
		// The transparent LOD node never culls, while the normal one keeps its default.
		transparentLODNode.setCulls(false);

		LODNode normalLODNode = new LODNode(toAdd, lodIndex, camera);
		toAdd.addAssociatedNode(normalLODNode);
		// set the LOD node as associated node in the LOD object
		toAdd.addAssociatedNode(transparentLODNode);
		transparentLODNode.setAssociatedTransformNode(lodTransformNode);
		normalLODNode.setAssociatedTransformNode(lodTransformNode);

		// One count for each of the two LOD nodes created above.
		lodCounter++;
		lodCounter++;
		// and add those as children to the respective graphs
		normalParent.addChild(normalLODNode);
		transparencyParent.addChild(transparentLODNode);

		// Now go through all models and see if they are transparent somewhere, then add
		// appropriate transformation nodes and meshes.
		for (Model model : toAdd.getModels()) {
			Node<?> transformParent = addModelTransforms(toAdd, model, normalLODNode, camera, model.getType());
			Node<?> transformParentTransparent = addModelTransforms(toAdd, model, transparentLODNode, camera,
					model.getType());
			for (Mesh mesh : model.getMeshes()) {
				// This runs once per mesh, and both parents move down each time, so a skinned
				// model with three meshes gets three nested skeleton nodes on each tree.
				if (model.getAnimatedSkeleton() != null) {
					SkeletonAnimationNode skeleNodeTrans = new SkeletonAnimationNode(model.getAnimatedSkeleton());
					transformParentTransparent.addChild(skeleNodeTrans);
					transformParentTransparent = skeleNodeTrans;
					SkeletonAnimationNode skeleNode = new SkeletonAnimationNode(model.getAnimatedSkeleton());
					transformParent.addChild(skeleNode);
					transformParent = skeleNode;
				}
				// Any opacity below 1.0 sends the mesh to the transparent tree; each mesh lands in
				// exactly one of the two trees.
				if (mesh.getMaterial().getOpacity() < 1.0f) {
					// add the mesh and material states under the transparency parent node
					lodNode = transparentLODNode;
					// Only the subtree root is locked, and only while the mesh, material and
					// texture nodes are being attached.
					transparencyParent.getLock().lock();
					addMesh(mesh, addMaterialNode(mesh, addTextureNode(mesh, transformParentTransparent)), toAdd.getIndex());
					transparencyParent.getLock().unlock();
				} else {
					// add the mesh and material states under the normal parent node
					lodNode = normalLODNode;
					normalParent.getLock().lock();
					addMesh(mesh, addMaterialNode(mesh, addTextureNode(mesh, transformParent)), toAdd.getIndex());
					normalParent.getLock().unlock();
				}
			}
			lodIndex++;
		}
		return lodTransformNode;
	}

	public static void addLODToShadowNode(ShadowPassNode parent, LOD lod, LODTransformNode lodTransform, Camera camera) {
		// First add an LODNode for static geometry only
		LODNode shadowLODNode = new LODNode(lod, 0, camera);
		lod.addAssociatedNode(shadowLODNode);
		shadowLODNode.setAssociatedTransformNode(lodTransform);
		lodCounter++;
		parent.getStaticTree().addChild(shadowLODNode);
		LODNode lodTransformsStatic = shadowLODNode;
		LODNode lodTransformsAnimated = null;
		// Now go through all models and see if they are animated, then add
		// appropriate transformation nodes and meshes.
		for (Model model : lod.getModels()) {
			// Check if we want to add static or animated nodes first, set up trees
			// accordingly
			if (model.getAnimatedSkeleton() != null) {
				// The animated shadow tree is created at the first skinned model and shared by all
				// later ones; static models always go under the static tree.
				if (lodTransformsAnimated == null) {
					// add a new shadow LOD tree
					LODNode shadowLODAnimatedNode = new LODNode(lod, 0, camera);
					lod.addAssociatedNode(shadowLODAnimatedNode);
					shadowLODAnimatedNode.setAssociatedTransformNode(lodTransform);
					lodCounter++;
					parent.getSkeleAnimTree().addChild(shadowLODAnimatedNode);
					lodTransformsAnimated = shadowLODAnimatedNode;
				}
				shadowLODNode = lodTransformsAnimated;
			} else {
				shadowLODNode = lodTransformsStatic;
			}
			Node<?> transformParentShadow = shadowLODNode;
			if (shadowLODNode != null) {
				transformParentShadow = addModelTransforms(lod, model, shadowLODNode, camera, model.getType());
			}
			// Unlike addLODNode, one skeleton node is added per model here, above all of its
			// meshes.
			if (model.getAnimatedSkeleton() != null) {
				SkeletonAnimationNode skeleNodeTrans = new SkeletonAnimationNode(model.getAnimatedSkeleton());
				transformParentShadow.addChild(skeleNodeTrans);
				transformParentShadow = skeleNodeTrans;
			}

			for (Mesh mesh : model.getMeshes()) {
				// add the mesh under the node to be drawn, no material nodes
				// are added as no materials get applied in the shadow pass
				if (transformParentShadow != null) {
					parent.getLock().lock();
					addMesh(mesh, transformParentShadow, lod.getIndex());
					parent.getLock().unlock();
				}
			}
		}
	}

	private BoundingBox makeBoundBox(LOD toAdd) {
		if (debugMaterial == null)
			debugMaterial = new NonLitDiffColShader();
		// In debug mode the box is also added as a visible wireframe LOD
		BoundingBox box = null;
		if (options.debugBoundingBoxes && toAdd.getTouchable()) {
			// Size pairs hold the minimum in x and the maximum in y, so the box spans from the
			// three minima to the three maxima.
			box = new BoundingBox(new ColourRGBA(153, 204, 255, 255),
					new Vector3f(toAdd.getSizeX().x, toAdd.getSizeY().x, toAdd.getSizeZ().x),
					new Vector3f(toAdd.getSizeX().y, toAdd.getSizeY().y, toAdd.getSizeZ().y));
			BoxGLHelperComponent boxLOD = new BoxGLHelperComponent(new ColourRGBA(153, 204, 255, 255),
					new Vector3f(toAdd.getSizeX().x, toAdd.getSizeY().x, toAdd.getSizeZ().x),
					new Vector3f(toAdd.getSizeX().y, toAdd.getSizeY().y, toAdd.getSizeZ().y), new Vector3f());
			boxLOD.setTransforms(toAdd.getTransforms());
			boxLOD.setAnimations(toAdd.getAnimations());
			// Keeping the helper box untouchable stops the nested addLODNode call from building a
			// touch tree, which would call makeBoundBox and add yet another box.
			boxLOD.setTouchable(false);
			try {
				boxLOD.getBoxMesh().getMaterial().setDrawType(Material.POLYGON_TYPE.POLYGON_WIREFRAME);
			} catch (Exception e) {
				e.printStackTrace();
			}
			boxLOD.getBoxMesh().getMaterial().setOverrideProgram(debugMaterial);
			// Adds the box as a separate wireframe LOD under the same parents and camera as the
			// LOD being built.
			addLODNode(boxLOD, currentTouchParent, currentTransParent, currentNormalParent, currentTransformParent,
					currentCamera);
		} else {
			// Every channel holds the LOD index plus one, so index 0 gives (1,1,1,1) instead of
			// all zeros, and index 4 gives (5,5,5,5).
			box = new BoundingBox(
					new ColourRGBA(toAdd.getIndex() + 1, toAdd.getIndex() + 1, toAdd.getIndex() + 1,
							toAdd.getIndex() + 1),
					new Vector3f(toAdd.getSizeX().y, toAdd.getSizeY().y, toAdd.getSizeZ().y));
		}
		if (options.debugBoundingBoxes && toAdd.getTouchable()) {

			try {
				box.getMaterial().setDrawType(Material.POLYGON_TYPE.POLYGON_WIREFRAME);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return box;
	}

	private void buildTouchNodeTree(LOD toAdd, LODTransformNode lodTransformNode, Node<?> touchParent, Camera camera) {
		// We are building a tree as follows:
		// Touch parent
		// \_ LODNode for hit test only
		// \_\_ Model Transform Node
		// \_\_\_\_ Material Node with a touchable material
		// \_\_\_\_\_\_ MeshNode with the touchable mesh
		int lodIndex = 0;
		// Cleared because the touch tree attaches its own mesh nodes and registers them through
		// addHitBox, not through addMesh.
		lodNode = null;
		LODNode touchLODNode = null;

		// First add an LODNode for hit testing only
		touchLODNode = new LODNode(toAdd, lodIndex, camera);
		touchLODNode.setCulls(false);
		toAdd.addAssociatedNode(touchLODNode);
		touchLODNode.setAssociatedTransformNode(lodTransformNode);
		lodCounter++;

		// A box on the LOD covers the whole object; a box on a model covers that model; if neither
		// exists, a box is derived from each model's size.
		if (toAdd.getBoundingBox() != null) {
			Node<?> touchTransformNode = touchLODNode;
			BoundingBox box = makeBoundBox(toAdd);
			MaterialNode matNode = new MaterialNode(box.getMaterial());
			materialCounter++;
			Transform modelTrans = toAdd.getBoundingBox();
			Node<?> modelTransNode = new TransformNode(modelTrans);
			transformCounter++;
			MeshNode boxMeshNode = new MeshNode(box);
			boxMeshNode.isTouchMesh = true;
			meshCounter++;

			touchTransformNode.addChild(modelTransNode);
			modelTransNode.addChild(matNode);
			matNode.addChild(boxMeshNode);
			touchLODNode.addHitBox(box, boxMeshNode);
		}

		// Now go through all models and see if they can be hit, then add
		// appropriate transformation nodes and meshes.
		for (Model model : toAdd.getModels()) {
			if (model.getBoundingBox() != null) {
				Node<?> touchTransformNode = addModelTransforms(toAdd, model, touchLODNode, camera, model.getType());

				BoundingBox box = makeBoundBox(toAdd);
				MaterialNode matNode = new MaterialNode(box.getMaterial());
				materialCounter++;
				Transform modelTrans = model.getBoundingBox();
				Node<?> modelTransNode = new TransformNode(modelTrans);
				transformCounter++;
				MeshNode boxMeshNode = new MeshNode(box);
				boxMeshNode.isTouchMesh = true;
				meshCounter++;
				touchTransformNode.addChild(modelTransNode);
				modelTransNode.addChild(matNode);
				matNode.addChild(boxMeshNode);
				touchLODNode.addHitBox(box, boxMeshNode);
			}

			for (Mesh mesh : model.getMeshes()) {
				// The derived box is rebuilt for every mesh of the model, although every mesh gets
				// the same size.
				if (toAdd.getBoundingBox() == null && model.getBoundingBox() == null) {
					Node<?> touchTransformNode = addModelTransforms(toAdd, model, touchLODNode, camera, model.getType());

					// no bounding box given, derive one from the model size
					BoundingBox box = makeBoundBox(toAdd);
					MaterialNode matNode = new MaterialNode(box.getMaterial());
					materialCounter++;
					Model touchMesh = model;
					Transform modelTrans = new Transform();
					Node<?> modelTransNode = new TransformNode(modelTrans);
					transformCounter++;
					// Half the extent plus a 0.1 margin: an x range from -1 to 3 gives scale 2.1
					// and translation 1, the centre of the range.
					modelTrans.setScale(new Vector3f((touchMesh.getxSize().y - touchMesh.getxSize().x) / 2.0f + 0.1f,
							(touchMesh.getySize().y - touchMesh.getySize().x) / 2.0f + 0.1f,
							(touchMesh.getzSize().y - touchMesh.getzSize().x) / 2.0f + 0.1f));

					modelTrans.setTranslation(new Vector3f((touchMesh.getxSize().y + touchMesh.getxSize().x) / 2.0f,
							(touchMesh.getySize().y + touchMesh.getySize().x) / 2.0f,
							(touchMesh.getzSize().y + touchMesh.getzSize().x) / 2.0f));

					MeshNode boxMeshNode = new MeshNode(box);
					boxMeshNode.isTouchMesh = true;
					meshCounter++;
					touchLODNode.addHitBox(box, boxMeshNode);
					touchTransformNode.addChild(modelTransNode);
					modelTransNode.addChild(matNode);
					matNode.addChild(boxMeshNode);

				}
			}
			lodIndex++;
		}
		// attach the touch tree to the touch parent
		touchParent.getLock().lock();
		touchParent.addChild(touchLODNode);
		touchParent.getLock().unlock();

	}

	/**
	 * Function to add a texture node to the graph or return an existing one
	 * if one with the same texture exsists.
	 * 
	 *
	 */
	private Node<?> addTextureNode(Mesh mesh, Node<?> parent) {
		// Returns the parent when no texture applies, or the deepest node of the new texture
		// chain.
		boolean uniqueTexture = true;
		Node<?> bufferTexNode = parent;
		for (Node<?> texNode : parent.getChildren()) {
			// check if these are texture nodes (type 1) and if they match
			if (texNode.getNodeType() == Node.NODE_TEXTURE) {
				if (((TextureNode) texNode).getTexture() == null) {
					Node.logError("texturenode", "Texture in node is null");
				}
				if (mesh.getMaterial().getTexture() == null) {
					Node.logError("texturenode", "Mesh texture is null");
				}
				if (mesh.getMaterial().getTexture() != null) {
					if (Objects.equals(((TextureNode) texNode).getTexture().getTextureFilePath(), mesh.getMaterial().getTexture()
							.getTextureFilePath())) {
						uniqueTexture = false;
						bufferTexNode = texNode;
					}
				}
			}
		}
		// if there were no matching textures, add a new diffuse node; other maps are always added
		{
			// The maps are chained in a fixed order, diffuse, normal, emission, specular, on units
			// 0 to 3, each nested under the one before.
			if (uniqueTexture && mesh.getMaterial().getTexture() != null) {
				TextureNode difTexNode = new TextureNode(mesh.getMaterial().getTexture());
				difTexNode.setTextureUnit(0);
				difTexNode.setMultiTextureIndex(0);
				textureCounter++;
				bufferTexNode.addChild(difTexNode);
				bufferTexNode = difTexNode;
			}
			if (mesh.getMaterial().getNormalMap() != null) {
				TextureNode normalNode = new TextureNode(mesh.getMaterial().getNormalMap());
				normalNode.setTextureUnit(1);
				normalNode.setMultiTextureIndex(1);
				textureCounter++;
				bufferTexNode.addChild(normalNode);
				bufferTexNode = normalNode;
			}
			if (mesh.getMaterial().getEmissionMap() != null) {
				TextureNode emissionNode = new TextureNode(mesh.getMaterial().getEmissionMap());
				emissionNode.setTextureUnit(2);
				emissionNode.setMultiTextureIndex(2);
				textureCounter++;
				bufferTexNode.addChild(emissionNode);
				bufferTexNode = emissionNode;
			}
			if (mesh.getMaterial().getSpecularMap() != null) {
				TextureNode specularNode = new TextureNode(mesh.getMaterial().getSpecularMap());
				specularNode.setTextureUnit(3);
				specularNode.setMultiTextureIndex(3);
				textureCounter++;
				bufferTexNode.addChild(specularNode);
				bufferTexNode = specularNode;
			}

		}
		return bufferTexNode;
	}

	/**
	 * Function to add a material node to the graph or return an existing one
	 * if one with the same material name exsists.
	 * 
	 *
	 */
	private Node<?> addMaterialNode(Mesh mesh, Node<?> parent) {
		MaterialNode bufferMatNode = null;
		boolean uniqueMaterial = true;
		// check if these are material nodes (type 8) and if they match
		for (Node<?> matNode : parent.getChildren()) {
			// Materials are matched by name only, so two materials with the same name share one
			// node even if their other settings differ; the last match wins.
			if (matNode.getNodeType() == Node.NODE_MATERIAL) {
				// we have a match in models, skip them and reuse that node, only add the mesh
				if (((MaterialNode) matNode).getMaterial().getName().equals(mesh.getMaterial().getName())) {
					uniqueMaterial = false;
					bufferMatNode = (MaterialNode) matNode;
				}
			}
		}
		// if there were no matching material, add a new
		if (uniqueMaterial) {
			bufferMatNode = new MaterialNode(mesh.getMaterial());
			materialCounter++;
			parent.addChild(bufferMatNode);
		}
		return bufferMatNode;
	}

	/**
	 * Function to add all transform nodes for a light node to the graph,
	 * returns the parent if there is no transform associated with this light
	 * 
	 *
	 */
	protected Node<?> addLightTransforms(Light light, Node<?> parent) {
		Node<?> currentTransNode = null;
		if (light != null) {
			if (light.lightTransforms != null) {
				for (Transform transform : light.lightTransforms) {
					TransformNode bufferTransNode = new TransformNode(transform);
					transformCounter++;
					if (currentTransNode == null) {
						parent.addChild(bufferTransNode);
						currentTransNode = bufferTransNode;
					} else {
						currentTransNode.addChild(bufferTransNode);
						currentTransNode = bufferTransNode;
					}
				}
			}
		}
		if (currentTransNode == null) {
			currentTransNode = parent;
		}
		return currentTransNode;
	}

	/**
	 * Function to add all transform and animation nodes for an LOD to the graph,
	 * returns the parent if there is no transform associated with this LOD
	 * 
	 *
	 */
	private Node<?> addLODTransforms(LOD lod, Node<?> parent) {
		// Static transforms come first and animations are nested below them, so animations apply
		// inside the static frame.
		Node<?> currentTransNode = null;
		if (lod != null) {
			for (Transform transform : lod.getTransforms()) {
				TransformNode bufferTransNode = new TransformNode(transform);
				transformCounter++;
				if (currentTransNode == null) {
					parent.addChild(bufferTransNode);
					currentTransNode = bufferTransNode;
				} else {
					currentTransNode.addChild(bufferTransNode);
					currentTransNode = bufferTransNode;
				}
			}
			if (lod.getAnimations() != null) {
				for (AnimatedTransform animation : lod.getAnimations()) {
					TransformNode animNode = new TransformNode(animation);
					transformCounter++;
					if (currentTransNode == null) {
						parent.addChild(animNode);
						currentTransNode = animNode;
					} else {
						currentTransNode.addChild(animNode);
						currentTransNode = animNode;
					}
				}
			}
		}
		// Records the deepest transform on the LOD, or null when it has none, although the caller
		// then receives the parent.
		lod.setAssociatedTransformNode(currentTransNode);
		if (currentTransNode == null) {
			currentTransNode = parent;
		}
		return currentTransNode;
	}

	/**
	 * Function to build a detached chain of transform nodes for an LOD,
	 * returns the first and the last node of the chain
	 * 
	 *
	 */
	private Pair<Node<?>, Node<?>> getLODTransformStack(LOD lod, Model model, Camera camera, int modelType) {
		// Nothing is attached to the graph; both ends of the pair are null when the LOD has no
		// transforms or animations.
		Node<?> currentTransNode = null;
		Node<?> first = null;
		if (lod != null) {
			for (Transform transform : lod.getTransforms()) {
				TransformNode bufferTransNode = new TransformNode(transform);
				transformCounter++;
				if (currentTransNode == null) {
					first = bufferTransNode;
					currentTransNode = bufferTransNode;
				} else {
					currentTransNode.addChild(bufferTransNode);
					currentTransNode = bufferTransNode;
				}
			}
			if (lod.getAnimations() != null) {
				for (AnimatedTransform animation : lod.getAnimations()) {
					TransformNode animNode = new TransformNode(animation);
					transformCounter++;
					if (currentTransNode == null) {
						first = animNode;
						currentTransNode = animNode;
					} else {
						currentTransNode.addChild(animNode);
						currentTransNode = animNode;
					}
				}
			}
		}
		if (currentTransNode == null) {
			currentTransNode = first;
		}
		return new Pair<Node<?>, Node<?>>(first, currentTransNode);
	}

	/**
	 * Function to add all transform nodes for a model node to the graph,
	 * returns the parent if there is no transform associated with this model
	 * 
	 *
	 */
	private static Node<?> addModelTransforms(LOD lod, Model model, Node<?> parent, Camera camera, int modelType) {
		// The order is model transforms, then animations, then the skeleton flip, then the sprite
		// or billboard transform, each nested under the one before.
		Node<?> currentTransNode = null;
		if (model != null) {
			for (Transform modelTransform : model.getTransforms()) {
				TransformNode bufferTransNode = new TransformNode(modelTransform);
				transformCounter++;
				if (currentTransNode == null) {
					parent.addChild(bufferTransNode);
					currentTransNode = bufferTransNode;
				} else {
					currentTransNode.addChild(bufferTransNode);
					currentTransNode = bufferTransNode;
				}
			}
			// getAnimations is iterated without a null check, so the model must return a
			// collection, possibly empty.
			for (AnimatedTransform animation : model.getAnimations()) {
				TransformNode animNode = new TransformNode(animation);
				transformCounter++;
				if (currentTransNode == null) {
					parent.addChild(animNode);
					currentTransNode = animNode;
				} else {
					currentTransNode.addChild(animNode);
					currentTransNode = animNode;
				}
			}
			if (model.getAnimatedSkeleton() != null) {
				TransformNode flipNode = new TransformNode(model.getAnimatedSkeleton().flipTransform);
				if (currentTransNode == null) {
					parent.addChild(flipNode);
				} else {
					currentTransNode.addChild(flipNode);
				}
				currentTransNode = flipNode;
			}
			// model type 1: sprite, add a new sprite transform
			if (modelType == 1) {
				// Create the transform and insert into parent
				SpriteTransform spriteTransform = new SpriteTransform(camera, lod.getPosition());
				TransformNode spriteTransformNode = new TransformNode(spriteTransform);
				transformCounter++;
				if (currentTransNode == null) {
					parent.addChild(spriteTransformNode);
					currentTransNode = spriteTransformNode;
				} else {
					currentTransNode.addChild(spriteTransformNode);
					currentTransNode = spriteTransformNode;
				}
			} else if (modelType == 2) {
				// model type 2: billboard
				BillboardTransform billboardTransform = new BillboardTransform(camera, lod.getPosition());
				TransformNode billboardTransformNode = new TransformNode(billboardTransform);
				transformCounter++;
				if (currentTransNode == null) {
					parent.addChild(billboardTransformNode);
					currentTransNode = billboardTransformNode;
				} else {
					currentTransNode.addChild(billboardTransformNode);
					currentTransNode = billboardTransformNode;
				}
			}
		}

		if (currentTransNode == null) {
			currentTransNode = parent;
		}
		return currentTransNode;
	}

	/**
	 * Function to add a mesh node under the given parent and register it
	 * with the current LOD node, if any
	 * 
	 *
	 */
	private static Node<?> addMesh(Mesh mesh, Node<?> parent, int id) {
		// Registered with lodNode when one is set; the mesh is always attached to the parent.
		Node<?> bufferMeshNode = new MeshNode(mesh);
		if (lodNode != null) {
			lodNode.addMeshNode((MeshNode) bufferMeshNode);
		}
		meshCounter++;
		parent.addChild(bufferMeshNode);
		return bufferMeshNode;
	}

	protected void disableChildNodesWithID(Node<?> parent, int id) {
		// Depth first: descendants are handled before the node itself; the starting parent is
		// never checked.
		for (Node<?> node : parent.getChildren()) {
			disableChildNodesWithID(node, id);
			if (node.getID() == id)
				node.deactivate();
		}
	}

	protected void enableChildNodesWithID(Node<?> parent, int id) {
		for (Node<?> node : parent.getChildren()) {
			enableChildNodesWithID(node, id);
			if (node.getID() == id)
				node.activate();
		}
	}

}
