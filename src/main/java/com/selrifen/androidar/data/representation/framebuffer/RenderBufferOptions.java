package com.selrifen.androidar.data.representation.framebuffer;

/**
 * The settings a RenderBuffer is created with. The fields are read when RenderBuffer.initialise
 * runs, which also rewrites textureFormat and componentDataType to match internalFormat.
 */
public class RenderBufferOptions
{
	/**
	 * The type of each pixel component handed to GL with a texture.
	 */
	public static enum DATA_TYPE
	{
		FLOAT, UNSIGNED_INT, UNSIGNED_BYTE, UNSIGNED_SHORT, INT, SHORT, HALF_FLOAT, INT_24_8
	}

	/**
	 * The pixel format of a texture's data.
	 */
	public static enum FORMAT
	{
		RGB, RGBA, DEPTH_COMPONENT, LUMINANCE_ALPHA, LUMINANCE, ALPHA, DEPTH_STENCIL, STENCIL_INDEX, RGBA_INTEGER
	}

	/**
	 * The format GL stores the buffer in.
	 */
	public static enum INTERNAL_FORMAT
	{
		RGB, RGBA4, RGB565, RGB5_A1, DEPTH16, STENCIL_INDEX8, RGBA, RGBA32F, RGBA16F, DEPTH24, DEPTH24_STENCIL8, DEPTH32, RGBA16I, RGBA32I, RGBA32UI, RGBA16UI
	}

	/**
	 * Texture minification and magnification filters; the MIP_ ones sample mipmaps.
	 */
	public static enum TEXTURE_FILTER_TYPE
	{
		NEAREST, LINEAR, MIP_LINEAR_LINEAR, MIP_NEAREAST_NEAREST, MIP_NEAREAST_LINEAR, MIP_LINEAR_NEAREST
	}

	/**
	 * True backs the buffer with a texture that shaders can sample; false with a GL renderbuffer.
	 */
	public boolean storeAsTexture = false;

	/**
	 * Names the buffer's texture path.
	 */
	public String renderBufferName = "renderbuffer";

	public int width = 0;
	public int height = 0;

	public INTERNAL_FORMAT internalFormat = INTERNAL_FORMAT.RGBA;
	public FORMAT textureFormat = FORMAT.RGBA;
	public DATA_TYPE componentDataType = DATA_TYPE.UNSIGNED_BYTE;

	public TEXTURE_FILTER_TYPE minFilter = TEXTURE_FILTER_TYPE.LINEAR;
	public TEXTURE_FILTER_TYPE magFilter = TEXTURE_FILTER_TYPE.LINEAR;
}
