/*
 * Tracks OpenGL ES style matrix operations on the CPU by keeping separate model-view, projection
 * and texture MatrixStack objects and forwarding every transform, load, push, pop and query call
 * to whichever stack is current. glMatrixMode chooses the current stack, so callers must switch
 * mode before issuing calls meant for the projection or texture stacks; until then everything goes
 * to model-view. Float and fixed-point variants are passed through as given, leaving all the math
 * to MatrixStack. A static tracking-only flag set through trackingOnly is shared by every
 * instance.
 */
package com.selrifen.androidar.data.representation.matrix;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class MatrixTrackingCPU {

    public enum MATRIX_MODE {
        MODEL, PROJECTION, TEXTURE
    }

    ;

    /**
     * Static, so setting it through any instance changes it for all instances.
     */
    public static boolean onlyTrack = false ;
    private MatrixStack mModelView = new MatrixStack() ;
    private MatrixStack mProjection = new MatrixStack() ;
    private MatrixStack mTexture = new MatrixStack() ;
    /**
     * Starts on model-view to match the MODEL default below; the two must change together, since
     * getMatrixMode reports one while calls act on the other.
     */
    private MatrixStack mCurrent = mModelView ;
    private MATRIX_MODE mMatrixMode = MATRIX_MODE.MODEL ;

    public MatrixTrackingCPU () {

    }


    public void glFrustumf(float left, float right, float bottom, float top, float near, float far) {
        mCurrent.glFrustumf(left, right, bottom, top, near, far);    }

    public void glFrustumx(int left, int right, int bottom, int top, int near, int far) {
        mCurrent.glFrustumx(left, right, bottom, top, near, far);
    }

    public void glLoadIdentity() {
        mCurrent.glLoadIdentity();
    }

    public void glLoadMatrixf(float[] m, int offset) {
        mCurrent.glLoadMatrixf(m, offset);
    }

    ByteBuffer mByteBuffer ;
    FloatBuffer mFloatBuffer ;
    public void glLoadMatrixf(FloatBuffer m) {
        // The position is saved and restored so the caller's buffer position is the same after the
        // load as before, whatever MatrixStack does to it.
        int position = m.position() ;
        mCurrent.glLoadMatrixf(m);
        m.position(position);
    }


    public void glLoadMatrixx(int[] m, int offset) {
        mCurrent.glLoadMatrixx(m, offset);
    }

    public void glLoadMatrixx(IntBuffer m) {
        int position = m.position() ;
        mCurrent.glLoadMatrixx(m);
        m.position(position);
    }

    /**
     * mMatrixMode is updated only after a stack is chosen; a null mode fails in the switch itself
     * with a NullPointerException, leaving both fields unchanged.
     */
    public void glMatrixMode(MATRIX_MODE mode) {
        switch (mode) {
            case MODEL:
                mCurrent = mModelView;
                break;
            case PROJECTION:
                mCurrent = mProjection;
                break;
            case TEXTURE:
                mCurrent = mTexture;
                break;
            default:
                throw new IllegalArgumentException("Unknown matrix mode: " + mode);
        }
        mMatrixMode = mode;
    }

    public void glMultMatrixf(float[] m, int offset) {
        mCurrent.glMultMatrixf(m, offset);
    }

    public void glMultMatrixf(FloatBuffer m) {
        mCurrent.glMultMatrixf(m);
    }


    public void glMultMatrixx(int[] m, int offset) {
        mCurrent.glMultMatrixx(m, offset);
    }

    public void glMultMatrixx(IntBuffer m) {
        mCurrent.glMultMatrixx(m);
    }

    public void glOrthof(float left, float right, float bottom, float top, float near, float far) {
        mCurrent.glOrthof(left, right, bottom, top, near, far);
    }

    public void glOrthox(int left, int right, int bottom, int top, int near, int far) {
        mCurrent.glOrthox(left, right, bottom, top, near, far);
    }

    public void glPopMatrix() {
        mCurrent.glPopMatrix();
    }

    public void glPushMatrix() {
        mCurrent.glPushMatrix();
    }

    public void glRotatef(float angle, float x, float y, float z) {
        // A zero axis has no direction, so the call is skipped and the matrix stays as it was; for
        // example glRotatef(90, 0, 0, 0) changes nothing.
        if (x != 0.0f || y != 0.0f || z != 0.0f)
            mCurrent.glRotatef(angle, x, y, z);
    }

    public void glRotatex(int angle, int x, int y, int z) {
        mCurrent.glRotatex(angle, x, y, z);
    }

    public void glScalef(float x, float y, float z) {
        mCurrent.glScalef(x, y, z);
    }

    public void glScalex(int x, int y, int z) {
        mCurrent.glScalex(x, y, z);
    }

    public void glTranslatef(float x, float y, float z) {
        mCurrent.glTranslatef(x, y, z);
    }

    public void glTranslatex(int x, int y, int z) {
        mCurrent.glTranslatex(x, y, z);
    }


    public void gluPerspective(float fovy, float aspect, float zNear, float zFar) {
        mCurrent.gluPerspective(fovy, aspect, zNear, zFar);
    }

    public void gluLookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY, float upZ) {
        mCurrent.gluLookAt(eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
    }

    /**
     * Reads whichever stack the last glMatrixMode call selected.
     */
    public void getMatrix(float[] m, int offset) {
        mCurrent.getMatrix(m, offset);
    }

    public float[] getMatrix() {
        return mCurrent.getMatrix();
    }

    public MATRIX_MODE getMatrixMode() {
        return mMatrixMode;
    }

    public void trackingOnly(boolean trackingOnly) {
        onlyTrack = trackingOnly ;
    }
}
