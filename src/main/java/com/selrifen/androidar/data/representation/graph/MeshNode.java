package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.selrifen.androidar.data.representation.graph.Callables.MeshRenderCall;
import com.selrifen.androidar.data.representation.graph.GL3.MeshRenderCallGL3;
import com.selrifen.androidar.data.representation.graph.GLES20.MeshRenderCallGLES20;
import com.selrifen.androidar.data.representation.graph.GLES20.MeshRenderCallGLES20Desktop;
import com.selrifen.androidar.data.representation.graph.GLES30.MeshRenderCallGLES30;
import com.selrifen.androidar.data.representation.matrix.Matrix;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.VertexArrayObject;

import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL3;

/**
 * Draws one mesh. The pre-render pass takes the model-view (world) matrix and the
 * projection x camera x model-view matrix at this place in the tree; the render pass uploads the
 * mesh if needed and draws it through the render call for the GL version.
 */
public class MeshNode extends Node<Mesh> {

	/**
	 * The winding of a mesh's front faces.
	 */
	public enum DRAW_ROTATIONS {
		CW, CCW
	}

	/**
	 * When true every mesh is drawn as lines.
	 */
	public static boolean useWireframeMode = false;

	/**
	 * Marks the hit-box meshes of the touch tree.
	 */
	public boolean isTouchMesh = false;

	private static int matrixCounter = 0;

	/**
	 * Sixteen matrix values and, in element 16, a number that changes whenever the matrix
	 * changes; the render calls skip uploading a matrix whose number they uploaded last.
	 */
	private final float[] mvpMatrix = new float[17];
	private final float[] mvMatrix = new float[17];
	private final float[] eyeMatrix = new float[16];
	private final float[] scratch = new float[16];

	private MeshRenderCall meshRenderCall;

	public MeshNode(Mesh mesh) {
		super();
		this.object = mesh;
		this.type = NODE_MESH;
		this.nodeName = "MeshNode";
		switch (Node.glVersion) {
		case NODE_ANDROID_GLES20:
			meshRenderCall = new MeshRenderCallGLES20();
			break;
		case NODE_DESKTOP_GLES20:
			meshRenderCall = new MeshRenderCallGLES20Desktop();
			break;
		case NODE_DESKTOP_GL3:
			meshRenderCall = new MeshRenderCallGL3();
			break;
		case NODE_ANDROID_GLES30:
			meshRenderCall = new MeshRenderCallGLES30();
			break;
		}
	}

	@Override
	public void prePass(MatrixTrackingCPU glCPU) {
		super.prePass(glCPU);
		matGrabber.getCurrentModelView(glCPU);
		matGrabber.getCurrentProjection(glCPU);

		store(matGrabber.mModelView, mvMatrix);

		if (CameraNode.getCurrent() != null) {
			Matrix.multiplyMM(eyeMatrix, CameraNode.getCurrent().getCameraMatrix(), matGrabber.mModelView);
		} else {
			System.arraycopy(matGrabber.mModelView, 0, eyeMatrix, 0, 16);
		}
		Matrix.multiplyMM(scratch, matGrabber.mProjection, eyeMatrix);
		store(scratch, mvpMatrix);
	}

	/**
	 * Copies a matrix into a 17 element array, giving it a new change number if it differs.
	 */
	private static void store(float[] matrix, float[] target) {
		boolean changed = false;
		for (int i = 0; i < 16; i++) {
			if (target[i] != matrix[i]) {
				target[i] = matrix[i];
				changed = true;
			}
		}
		if (changed) {
			matrixCounter = (matrixCounter + 1) & 0xFFFFFF;
			target[16] = matrixCounter;
		}
	}

	@Override
	public void preExecution() {
		super.preExecution();
		Mesh mesh = this.object;
		if (meshRenderCall == null || mesh == null || mesh.vertAO == null || !mesh.isMeshEnabled()) {
			return;
		}
		VertexArrayObject vao = mesh.vertAO;
		int frontFace = mesh.getDrawRotation() == DRAW_ROTATIONS.CW ? GLES20.GL_CW : GLES20.GL_CCW;
		// The GLES 2.0 render calls do not upload the mesh themselves.
		switch (Node.glVersion) {
		case NODE_ANDROID_GLES20:
			GLES20.glFrontFace(frontFace);
			if (!vao.GL20VBOsGenerated || vao.dirty()) {
				vao.buildForGLES20();
				vao.setClean();
			}
			break;
		case NODE_DESKTOP_GLES20:
			((GL2ES2) Node.glContext).glFrontFace(frontFace);
			if (!vao.GL20VBOsGenerated || vao.dirty()) {
				vao.buildforDesktopGLES20();
				vao.setClean();
			}
			break;
		case NODE_DESKTOP_GL3:
			((GL3) Node.glContext).glFrontFace(frontFace);
			break;
		case NODE_ANDROID_GLES30:
			GLES30.glFrontFace(frontFace);
			break;
		}
		meshRenderCall.render(mesh, mvpMatrix, mvMatrix);
	}

	/**
	 * glVertexAttribPointer with a byte offset into the bound buffer.
	 */
	public static void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, int offset) {
		GLES20.glVertexAttribPointer(indx, size, type, normalized, stride, offset);
	}

	/**
	 * glDrawElements with a byte offset into the bound index buffer.
	 */
	public static void glDrawElements(int mode, int count, int type, int offset) {
		GLES20.glDrawElements(mode, count, type, offset);
	}
}
