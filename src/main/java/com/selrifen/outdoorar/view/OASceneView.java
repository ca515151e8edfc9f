package com.selrifen.outdoorar.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import com.selrifen.androidar.data.representation.SceneGraph;
import com.selrifen.androidar.data.representation.TouchEvent;
import com.selrifen.androidar.data.representation.TouchListener;
import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.SceneData;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The AR component's 3D view: a see-through GL surface whose renderer draws the engine's scene
 * graph. Work for the scene graph (new scenes, touches) is queued from any thread and run on the
 * GL thread at the start of the next frame.
 */
public class OASceneView extends GLSurfaceView implements GLSurfaceView.Renderer {

	/** Hears the scene picked by each touch, or null for a touch on nothing, on the GL thread. */
	public interface OnScenePickedListener {
		void onScenePicked(SceneData scene);
	}

	private final SceneGraph sceneGraph;
	private final ConcurrentLinkedQueue<Runnable> glQueue = new ConcurrentLinkedQueue<Runnable>();
	private OnScenePickedListener pickListener;

	/** The scene hit by the touch being run, collected over the passes that report it. */
	private SceneData picked;
	private boolean picking = false;
	private int viewHeight;

	public OASceneView(Context context, String pathToModels, Camera camera) {
		super(context);
		setEGLContextClientVersion(2);
		// An alpha channel and a translucent surface let a camera preview show through.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setZOrderMediaOverlay(true);
		// The scene graph keeps the GL objects it made, so the context outlives a pause.
		setPreserveEGLContextOnPause(true);

		sceneGraph = new SceneGraph(pathToModels, camera);
		sceneGraph.addTouchListener(new TouchListener() {
			@Override
			public void touched(TouchEvent event) {
				if (picking && picked == null)
					picked = event.getScene();
			}
		});
		setRenderer(this);
	}

	public SceneGraph getSceneGraph() {
		return sceneGraph;
	}

	public void setOnScenePickedListener(OnScenePickedListener listener) {
		pickListener = listener;
	}

	public void setClearColour(float r, float g, float b, float a) {
		sceneGraph.setClearColour(r, g, b, a);
	}

	/**
	 * Picks the scene under the view pixel (x, y), y counted down from the top, on the next frame.
	 * Safe from any thread.
	 */
	public void triggerTouch(final int x, final int y) {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				picked = null;
				picking = true;
				// The scene graph counts y up from the bottom, as GL does.
				sceneGraph.touch(x, viewHeight - y);
				picking = false;
				if (pickListener != null)
					pickListener.onScenePicked(picked);
			}
		});
	}

	/**
	 * Runs the task on the GL thread before the next frame is drawn.
	 */
	public void runOnGLThread(Runnable task) {
		glQueue.add(task);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		viewHeight = height;
		sceneGraph.updateViewSize(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		for (Runnable task = glQueue.poll(); task != null; task = glQueue.poll())
			task.run();
		sceneGraph.render();
	}
}
