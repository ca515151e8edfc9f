/*
 * Builds and drives the scene-graph subtree that draws a screen quad with the deferred
 * directional-light shader: a material node, an optional scissor node, a half-scale transform and
 * the quad mesh. prePass multiplies the light position by the current model-view matrix into
 * lightPosMV and passes the untransformed position to the shadow node. preExecution turns off
 * depth testing and hands the shadow map, lightPosMV, the light direction and the light to
 * shaderManager. If the diffuse colour has no positive channel, preExecution disables the children
 * instead. traversePreRender turns the node on or off from the light's enabled flag.
 */
package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES30;

import com.selrifen.androidar.data.representation.matrix.Matrix;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.ColourRGBA;
import com.selrifen.androidar.data.representation.model.LightDirectional;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Scissor;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.model.VertexArrayObject;
import com.selrifen.androidar.data.representation.resources.Quad;
import com.selrifen.androidar.data.representation.resources.shaders.GL3.DeferredLightDirectional;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.FlatWhiteShader;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;
import com.selrifen.androidar.viewcomponents.helpers.BoxGLHelperComponent;

import javax.media.opengl.GL;
import javax.media.opengl.GL3;

public class DeferredLightDirectionalNode extends Node<LightDirectional>
{
	/**
	 * Static, so every directional light node shares these two programs; each node picks one in
	 * its constructor by whether it was given a shadow node.
	 */
	private static DeferredLightDirectional lightShaderShadow = new DeferredLightDirectional(true);
	private static DeferredLightDirectional lightShaderNonShadow = new DeferredLightDirectional(false);
	private static FlatWhiteShader debugWhite;
	public static boolean debugLightBox = false;

	private ShadowPassDirectionalNode shadowNode;
	private Vector3f position;

	private Quad lightBox;
	private Scissor scissorOp;

	/**
	 * Scratch values rewritten in each prePass: pos is the homogeneous light position, pos3f its
	 * xyz, and lightPosMV the model-view result handed to the shader.
	 */
	Vector4f pos = new Vector4f();
	Vector3f pos3f = new Vector3f();
	float[] tempMat = new float[16];
	float[] lightPosMV = new float[4];

	public DeferredLightDirectionalNode(LightDirectional light, ShadowPassDirectionalNode shadowNode,Vector3f position)
	{
		object = light;
		
		this.shadowNode = shadowNode;
		
		// A non-null override position on the light wins over the constructor argument.
		if (light.getOverridePosition() == null) {
			this.position = position;
		} else {
			this.position = light.getOverridePosition();
		}
		
		Material mat = new Material("DEFERRED_LIGHT_MAT");

		mat.setLit(false);
		mat.setDiffuseColour(new Vector4f(1, 1, 1, 1));
		
		// The shader variant is fixed here; adding or removing a shadow node later does not switch
		// it.
		if (shadowNode != null) {
			mat.setOverrideProgram(lightShaderShadow);
		} else {
			mat.setOverrideProgram(lightShaderNonShadow);
		}

		lightBox = new Quad(mat);
		
		//Generate a big static vertex buffer
		lightBox.vertAO.setMeshUploadType(VertexArrayObject.UPLOAD_TYPE.UPLOAD_STATIC);
		
		lightBox.setName("Differed Light directional mesh");
		
		// Scale the quad to half size
		Transform quadCenteringTransform = new Transform();
		quadCenteringTransform.setScale(new Vector3f(0.5f, 0.5f, 1));
		TransformNode quadCenteringNode = new TransformNode(quadCenteringTransform);
		
		MaterialNode matNode = new MaterialNode(mat);
		MeshNode lightBoxMesh = new MeshNode(lightBox);


		// With scissoring on, the scissor node sits between the material and the centering
		// transform, and starts out covering the whole viewport (options.width by options.height).
		if(currentSceneGraph.options.scissorDeferredLights)
		{
			scissorOp = new Scissor();
			scissorOp.x = 0;
			scissorOp.y = 0;
			scissorOp.sizeX = currentSceneGraph.options.width;
			scissorOp.sizeY = currentSceneGraph.options.height;
			ScissorOpNode scissorOpNode = new ScissorOpNode(scissorOp);
			addChild(matNode);
			matNode.addChild(scissorOpNode);
			scissorOpNode.addChild(quadCenteringNode);
			quadCenteringNode.addChild(lightBoxMesh);
		}else
		{
			addChild(matNode);
			matNode.addChild(quadCenteringNode);
			quadCenteringNode.addChild(lightBoxMesh);
		}
		
		// TESTING ONLY
		if (object.debug()) {
			if (debugWhite == null) {
				debugWhite = new FlatWhiteShader();
			}
			
			Material debugMat = new Material("DEFERRED_LIGHT_MAT_DEBUG");
			debugMat.setLit(false);
			debugMat.setDiffuseColour(object.getDiffuse());
			debugMat.setLineWidth(1f);

			try {
				debugMat.setDrawType(Material.POLYGON_TYPE.POLYGON_LINE_LOOP);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			debugMat.setOverrideProgram(debugWhite);
			
			BoxGLHelperComponent debugBox = new BoxGLHelperComponent(new ColourRGBA(1, 1, 1, 1), new Vector3f(1,1,1), new Vector3f());
			Transform debugTransform = new Transform();
			debugTransform.setScale(new Vector3f(light.getBoxWidth(), light.getBoxHeight(), (light.getBoxFar() - light.getBoxNear()) / 2));
			debugTransform.setTranslation(pos3f);
			debugTransform.setDynamic();
			
			debugBox.addTransform(debugTransform);
			
			debugBox.getBoxMesh().setOverrideMaterial(debugMat);
			
			if (currentSceneGraph != null) {
				currentSceneGraph.queueLodForNodeTree(debugBox);
			}
		}
	}

	@Override
	public void preExecution()
	{
		// The scissor is reset to the full viewport on every execution, so it follows later
		// changes to options.width and options.height.
		if(currentSceneGraph.options.scissorDeferredLights && scissorOp != null)
		{
			scissorOp.x = 0;
			scissorOp.y = 0;
			scissorOp.sizeX = currentSceneGraph.options.width;
			scissorOp.sizeY = currentSceneGraph.options.height;
		}

		// Disable depth testing for the light pass
		switch (glVersion) {
			case NODE_DESKTOP_GL3:
				GL3 context = (GL3) Node.glContext;
				context.glDisable(GL.GL_DEPTH_TEST);
				break;
			case NODE_ANDROID_GLES30:
				GLES30.glDisable(GL.GL_DEPTH_TEST);
				break;
		}
		
		// A light with no positive red, green or blue component adds nothing, so its quad is
		// skipped and no shader state is set; for example, diffuse (0, 0, 0) disables the
		// children.
		if (object.getDiffuse().getX() > 0 || object.getDiffuse().getY() > 0 || object.getDiffuse().getZ() > 0) {
			enableChildren();
			if (shadowNode != null) {
				shaderManager.setShadowMap(shadowNode);
			} else {
				shaderManager.setShadowMap(null);
			}
			shaderManager.setDeferredLightPos(lightPosMV);
			shaderManager.setDeferredLightDir(object.getDirection().points);
			shaderManager.setLight(object);
		} else {
			disableChildren();
		}
		
		super.preExecution();
	}  

	@Override
	public void prePass(MatrixTrackingCPU glCPU)
	{
		// w = 1 so that the translation part of the model-view matrix is applied in the multiply
		// below.
		pos.copyFromV3f(position, 1);
		
		// Light transform
		Matrix.multiplyMV(lightPosMV, matGrabber.mModelView, pos.ToArray());
				
		// pos3f takes the untransformed position held in pos, not lightPosMV.
		pos3f.clone(pos.ToArray());

		// The shadow pass only gets the position when a shadow node exists and the light casts
		// shadows.
		if (shadowNode != null && object.castsShadows()) {
			shadowNode.setLightPosition(pos3f.points);
		}

		super.prePass(glCPU);
	}

	@Override
	public String toString()
	{
		return "\"DeferredDirectionalLight Node" + this.getID() + "\"";
	}

	@Override
	public void traversePreRender(MatrixTrackingCPU glCPU) {
		// The enabled flag is applied before the base traversal, so a disabled light's subtree is
		// handled in its off state this frame.
		setNodeState(object.enabled()); 
		super.traversePreRender(glCPU);
	}
}
