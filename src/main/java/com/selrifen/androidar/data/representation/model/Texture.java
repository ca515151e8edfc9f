/*
 * Holds one image used as an OpenGL texture and takes it through two stages: a decode into a
 * Bitmap or ETC1 compressed data, then an upload on the GL thread that creates a texture handle.
 * On Android, loadBitmap queues the decode on a shared pool, and callers poll bitmapLoaded() or
 * processingTextureFile() before calling loadTextureGLES20 or loadTextureAndroidGL3; desktop GL3
 * reads the file itself in loadTextureDesktopGL3. Node.glVersion picks the GL binding for each GL
 * call, and the static compressionFormat is shared by all instances. The volatile flags carry
 * progress between threads, and loaded is also set on failure, so it means that loading has ended,
 * not that it worked.
 */
package com.selrifen.androidar.data.representation.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.util.Log;

import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.graph.TextureNode;
import com.selrifen.androidar.data.representation.loader.LoaderProperties;
import com.selrifen.androidar.utils.BitmapUtil;
import com.jogamp.opengl.util.texture.TextureData;
import com.jogamp.opengl.util.texture.TextureIO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL3;

/**
 * The GL texture name is kept in gl20TextureNumber for every backend, GLES30 and desktop GL3
 * included.
 */
public class Texture extends Renderable{

	/**
	 * Tells loadBitmap where to read textureFilePath: PATH_LOADER defers to
	 * LoaderProperties.loaderSource (1 reads a file, 2 an asset), and the other two force a file
	 * or an asset.
	 */
	public static final int PATH_LOADER = 0;
	public static final int PATH_FILE_ABSOLUTE = 1;
	public static final int  PATH_ASSET_ABSOLUTE = 2;
	/**
	 * When false, determineTextureCompressionFormats leaves compressionFormat null, so neither the
	 * loader thread nor loadTextureAndroidGL3 compresses anything.
	 */
	public static boolean allowTextureCompression = true;
	/**
	 * Null until the first upload calls determineTextureCompressionFormats; after that, every
	 * later decode or GLES30 upload compresses to ETC1 while it is neither null nor UNCOMPRESSED.
	 */
	public static TEXTURE_FORMAT compressionFormat = null;


	/**
	 * Shared by all textures; destroyTexture shuts it down for everyone, and loadBitmap builds a
	 * new pool with nThreads workers when it finds it shut.
	 */
	private static ExecutorService loaderThreadPool = Executors.newFixedThreadPool(2);
	private String textureFilePath;
	private int pathType = PATH_LOADER;
	private Bitmap bitmap;
	private com.jogamp.opengl.util.texture.Texture joglTexture; 
	private ArrayList<TextureNode> associatedTextureNodes;
	/**
	 * Rebuilt on each add, so readers get a plain array snapshot; stays null until the first node
	 * is added.
	 */
	private Object[] assocTexNodeList;
	private BINDTYPE bindType = BINDTYPE.TEXTURE_2D;
	public static enum BINDTYPE {
		TEXTURE_2D,
		TEXTURE_3D,
		TEXTURE_EXTERNAL_OES
	}
	public static enum TEXTURE_FORMAT {
		ETC1,
		PVRTC,
		ATITC,
		S3TC,
		UNCOMPRESSED
	}
	/**
	 * Written by the loader thread and read by the GL thread; true once a bitmap or ETC1 data is
	 * ready, or once desktop loading needs no decode.
	 */
	protected volatile boolean bitmapLoaded = false;
	protected volatile boolean loaded = false;
	/**
	 * Set when a decode is queued and cleared only lazily by processingTextureFile.
	 */
	protected boolean loading = false;
	private InputStream istream = null;
	/**
	 * Stream for the sibling .pkm file; when it opens and parses, the raw image in istream is
	 * never decoded.
	 */
	private InputStream istreamCached = null;
	private Thread bitmapLoader = null;
	private static final int nThreads = 2;
	public boolean useMipMap = true;
	public TEXTURE_FORMAT overrideFormat = null;

	/**
	 * -1 means no GL texture exists for this object.
	 */
	protected int gl20TextureNumber = -1;
	public static final int TYPE_DIFFUSE = 0x0;
	public static final int TYPE_NORMAL_MAP = 0x1;
	public static final int TYPE_EMISSION_MAP = 0x2;
	public static final int TYPE_SPECULAR = 0x3;

	private int type = TYPE_DIFFUSE;
	
	/**
	 * Compressed data waiting for upload; loadTextureGLES20 clears it once the data is on the GPU.
	 */
	private ETC1Util.ETC1Texture ETC1TEX = null;

	/**
	 * DO NOT USE THIS CONSTRUCTOR UNLESS YOU KNOW WHAT YOU ARE DOING!
	 * 
	 */
	public Texture(int glNumber)
	{
		// Wraps an existing GL texture name, so both flags start true and no decode or upload
		// takes place.
		associatedTextureNodes = new ArrayList<TextureNode>();
		gl20TextureNumber = glNumber;
		bitmapLoaded = true;
		loaded = true;
	}
	public Texture(String filePath)
	{
		// Nothing is read here; the file is opened only when loadBitmap runs.
		textureFilePath = filePath;
		associatedTextureNodes = new ArrayList<TextureNode>();
		loaded = false;
	}
	
	public Texture(String name, Drawable drawable) {
		// The empty path is not used for reading, because the image comes from the drawable and
		// initWithBitmap already marks the bitmap as ready.
		this("");
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) drawable;
			initWithBitmap(bd.getBitmap());
		} else {
			// Drawables that are not bitmaps are drawn at their intrinsic size, e.g. a 100x50
			// shape into a 100x50 ARGB_8888 bitmap, which initWithBitmap may then rescale.
			Bitmap map = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(map);
			drawable.setBounds(0,0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);

			initWithBitmap(map);
			// The rasterized source is freed once initWithBitmap has built this.bitmap from it.
			map.recycle();
		}
	}
	
	/**
	 * The first call on any texture fixes compressionFormat as ETC1 for the whole process; later
	 * calls find it non-null and do nothing.
	 */
	private void determineTextureCompressionFormats()
	{
	
		if(compressionFormat == null && compressionFormat != TEXTURE_FORMAT.UNCOMPRESSED  && allowTextureCompression)
		{
			// The extension string is queried, but ETC1 is always selected.
			switch (Node.glVersion)
			{
				case Node.NODE_ANDROID_GLES20:
					GLES20.glGetString(GLES20.GL_EXTENSIONS);
					break;
				case Node.NODE_DESKTOP_GL3:
				{
					GL3 desktopContext = (GL3)Node.glContext;
					desktopContext.glGetString(GL3.GL_EXTENSIONS);
				} break;
				case Node.NODE_ANDROID_GLES30:
					GLES30.glGetString(GLES30.GL_EXTENSIONS);
					break;
				default: break;
			}
			compressionFormat = TEXTURE_FORMAT.ETC1;
			Node.logNotification("Texture", "Texture compression format compatible : ETC1");
		}
	}
	
	public Texture(String name, Bitmap bitmap) {
        this("");
        initWithBitmap(bitmap);
	}
	
	public void setBindType(BINDTYPE type)
	{
		bindType = type;
	}
	
	public BINDTYPE getBindType()
	{
		return bindType;
	}
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Images whose sides are not powers of two are rescaled first, and the rows are flipped
	 * because GL texture rows start at the bottom while bitmap rows start at the top.
	 */
	private void initWithBitmap(Bitmap bitmap) {
		if (!BitmapUtil.isPowerOfTwo(bitmap)) {
			Bitmap tempresized = BitmapUtil.scaleToPowerOfTwo(bitmap);
			this.bitmap = BitmapUtil.flipVertical(tempresized);
			
			// Only the intermediate scaled copy is freed; the caller's bitmap is left alone.
			tempresized.recycle();
		} else {
			this.bitmap = BitmapUtil.flipVertical(bitmap);
		}
		bitmapLoaded = true;
		// If no bitmap came out, loaded is set so that pollers stop waiting and the upload later
		// reports handle -1.
		if (this.bitmap == null)
			loaded = true;
	}
	
	public void addAssociatedTextureNode(TextureNode node)
	{
		associatedTextureNodes.add(node);
		assocTexNodeList = associatedTextureNodes.toArray();
	}
	
	public Object[] getAssociatedTextureNodes()
	{
		return assocTexNodeList;
	}
	
	/**
	 * Binds this texture and builds its mip chain; only the GLES30 and desktop GL3 branches also
	 * switch the min filter to trilinear, while the GLES20 branches keep whatever filter the
	 * caller set.
	 */
	public void generateMipMaps()
	{
		switch (Node.glVersion)
		{
			case Node.NODE_ANDROID_GLES20:
			{
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.gl20TextureNumber);
				GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
			} break;
			case Node.NODE_DESKTOP_GLES20:
			{
				GL2ES2 glContext = (GL2ES2) Node.glContext;
				glContext.glBindTexture(GL2ES2.GL_TEXTURE_2D, this.gl20TextureNumber);
				glContext.glGenerateMipmap(GL2ES2.GL_TEXTURE_2D);
			} break;
			case Node.NODE_ANDROID_GLES30:
			{
				GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, this.gl20TextureNumber);
				GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR_MIPMAP_LINEAR);
				GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
				GLES30.glGenerateMipmap(GLES30.GL_TEXTURE_2D);
			} break;
			case Node.NODE_DESKTOP_GL3:
			{
				GL3 glContext = (GL3) Node.glContext;
				glContext.glBindTexture(GL3.GL_TEXTURE_2D, this.gl20TextureNumber);
				glContext.glTexParameterf(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_MIN_FILTER, GL3.GL_LINEAR_MIPMAP_LINEAR);
				glContext.glTexParameterf(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_MAG_FILTER, GL3.GL_LINEAR);
				glContext.glGenerateMipmap(GL3.GL_TEXTURE_2D);
			}
			break;

			default: break;
		}

		// Records the binding so that other code can see which texture is bound without querying
		// GL.
		TextureNode.currentBoundTexture = this.gl20TextureNumber;
	}

	
	/**
	 * Builds a decode task that reads either a .pkm ETC1 file or a raw image; only the Android GL
	 * versions run it, on the shared pool.
	 */
	public void loadBitmap() {
		bitmapLoader = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean loadFromLocalFile = false;
				boolean loadFromLocalAsset = false;
				String filePath = getTextureFilePath();
				if (getPathType() == PATH_FILE_ABSOLUTE) {
					loadFromLocalFile = true;
				}
				if (getPathType() == PATH_ASSET_ABSOLUTE) {
					loadFromLocalAsset = true;
				}
				// With PATH_LOADER the global loader source decides; any other value leaves both
				// flags false, and the task ends with no image.
				if (getPathType() == PATH_LOADER) {

					if (LoaderProperties.loaderSource == 1) {
						loadFromLocalFile = true;
					} else if (LoaderProperties.loaderSource == 2) {
						loadFromLocalAsset = true;
					}

				}
				if (loadFromLocalFile) {
					File file = new File(filePath);
					try {
						// See if we have a compressed texture
						String szNewFullPath = file.getAbsolutePath().substring(0,
								file.getAbsolutePath().lastIndexOf("."));
						szNewFullPath = szNewFullPath + ".pkm";
						istreamCached = new FileInputStream(szNewFullPath);

					} catch (FileNotFoundException e2) {
						// Set a null pointer for the compressed cache stream 
						// Use default texture handling instead. 
						istreamCached = null;
						Node.logNotification("Texture", "No ETC1 compressed .pkm texture found, falling back to raw " + file.getAbsolutePath() );
					}
					try {
						istream = new FileInputStream(file);
					} catch (FileNotFoundException e) {
						try
						{
							e.printStackTrace();
							// Falls back to a placeholder image relative to the working directory.
							istream = new FileInputStream("missing_texture.png");
						}
						catch (FileNotFoundException e1) {
							e1.printStackTrace();
							//If we already have a cached texture, then don't halt 
							// the load process 
							if (istreamCached == null) {
								loaded = true;
								return;
							}
						}
					}
				} else if (loadFromLocalAsset) {
					Context context = LoaderProperties.assetContext;

					if (context == null) {
						Log.e("TextureNode", "No context provided for loading from assets.");
						loaded = true;
						return;
					} else {
						AssetManager assets = context.getAssets();

						if (assets == null) {
							Log.e("TextureNode", "No asset manager available for loading from assets. " + filePath);
							loaded = true;
							return;
						}

						// See if we have a compressed texture
						try {
							// Same .pkm lookup as the file case, but done inside the asset tree.
							String szNewFullPath = filePath.substring(0,  filePath.lastIndexOf(".") );
							szNewFullPath = szNewFullPath + ".pkm";
							istreamCached = assets.open(szNewFullPath);
						} catch (IOException e2) {
							// Set a null pointer for the compressed cache stream 
							// Use default texture handling instead. 
							istreamCached = null;
							Node.logNotification("Texture", "No ETC1 compressed .pkm texture found, falling back to raw " + filePath );
						}

						try {
							istream = assets.open(filePath);
						} catch (IOException e) {
							e.printStackTrace();
							try
							{
								istream = assets.open("missing_texture.png");
							}
							catch (IOException e1) {
								e1.printStackTrace();
								//If we already have a cached texture, then don't halt 
								// the load process 
								if (istreamCached == null) {
									loaded = true;
									return;
								}
							}
						}
					}

				} else {
					// Every branch here marks loading finished with no image, so a later upload
					// gets handle -1.
					if (LoaderProperties.loaderSource == 1) {
						//sdcard
						loaded = true;
						return;
					} else if (LoaderProperties.loaderSource == 2){
						//assets
						loaded = true;
						return;
					} else {
						loaded = true;
						return;
					}
				}

				// A .pkm file is preferred; when it parses, bitmapLoaded is set, and the raw
				// stream is only closed further down.
				if (istreamCached != null) {
					try {
						Node.logNotification("Texture", "Loading cached ETC1 texture from cached file " + filePath );
						ETC1TEX = ETC1Util.createTexture(istreamCached);
						bitmapLoaded = true;

						try {
							istreamCached.close();
						} catch (IOException e) {
							e.printStackTrace();
							Node.logError("Texture", "Unable to load ETC1 texture : " + filePath );
							loaded = true;
							return;
						}

					} catch (IOException e) {
						// Fall back to decoding the raw image
						try {
							istreamCached.close();
						} catch (IOException e3) {
							e3.printStackTrace();
						}
						// On a parse failure the ETC1 state is reset so that the raw image below
						// gets decoded instead.
						ETC1TEX = null;
						bitmapLoaded = false;
						e.printStackTrace();
					}
				}
				
				
				if (istream != null) {
					if(!bitmapLoaded)
					{
						Bitmap temp = null;
						try {
							// BitmapFactory returns null rather than throwing for data it cannot
							// decode.
							temp = BitmapFactory.decodeStream(istream);
						} catch (Exception e) {
							Log.e("Texture", "Cannot load bitmap: " + e.getLocalizedMessage() + "/" + e.getMessage());
							e.printStackTrace();
							loaded = true;
							return;
						} finally {
							try {
								istream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// Non-power-of-two images are rescaled here too, but unlike initWithBitmap
						// the rows are not flipped.
						if (BitmapUtil.isPowerOfTwo(temp)) {
							bitmap = temp;
						} else {
							bitmap = BitmapUtil.scaleToPowerOfTwo(temp);
						}

						if (bitmap == null) {
							//error
							Node.logError("Texture", "Failed to load texture as power of two bitmap");
							loaded = true;
						} else {
							
							try {
								istream.close();
							} catch (IOException e) {
								e.printStackTrace();
								loaded = true;
								return;
							}
				
		
							if (bitmap != null) {

								// Compresses on the loader thread only if an earlier upload has
								// already chosen a format; the first texture in a process is still
								// null here, so it stays a bitmap.
								if (compressionFormat != null && compressionFormat != TEXTURE_FORMAT.UNCOMPRESSED
										&& ETC1TEX == null) {
									Bitmap workBitmap = null;
									// Other configs are copied to ARGB_8888 first, and the
									// original is freed to cap peak memory.
									if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
										workBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);

										bitmap.recycle();
										bitmap = null;
										Runtime.getRuntime().gc();
									} else {
										workBitmap = bitmap;
									}

									// Three bytes per pixel, so a 256x256 image needs 196608
									// bytes.
									ByteBuffer image = ByteBuffer.allocateDirect(workBitmap.getWidth()
											* 3 * workBitmap.getHeight());

									image.order(ByteOrder.nativeOrder());
									// Pack each ARGB pixel as three RGB bytes
									for (int i = 0; i < workBitmap.getHeight(); i++) {
										for (int j = 0; j < workBitmap.getWidth(); j++) {
											int color = workBitmap.getPixel(j, i);
											// For a pixel 0xAARRGGBB, the byte casts keep the low
											// 8 bits, so r takes RR from color>>16, g takes GG
											// from color>>8, and color itself gives BB.
											int g = (color >> 8);
											int r = (color >> 16);

											image.put((byte) r);
											image.put((byte) g);
											image.put((byte) color);
										}
									}

									image.position(0);

									// Pixel size 3 and a row stride of width*3 match the packed
									// buffer above.
									ETC1TEX = ETC1Util.compressTexture(image, workBitmap.getWidth(),
											workBitmap.getHeight(), 3, workBitmap.getWidth() * 3);

									compressionFormat = TEXTURE_FORMAT.ETC1;
									workBitmap.recycle();
									// Dropping the bitmap makes the upload methods take the
									// ETC1TEX path.
									bitmap = null;
									Runtime.getRuntime().gc();
								}
								bitmapLoaded = true;
							}
							if (!bitmapLoaded) {
								Node.logError("Textre", "No appropriate course of action, returning." + filePath );
								loaded = true;
								bitmapLoaded = true;
								if (istream != null) {
									try {
										istream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
									istream = null;
								}
							}
						}
					} else {
						// An ETC1 file was already loaded, so the raw image is not decoded and its
						// stream is only closed.
						try {
							istream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}, "TextureBitmapLoader:" + this.getTextureFilePath());

		// Desktop profiles mark the bitmap ready without running the task; NODE_DESKTOP_GLES20
		// falls through into the GL3 case.
		switch (Node.glVersion)
		{
		case Node.NODE_DESKTOP_GLES20:
			bitmapLoaded = true;
		case Node.NODE_DESKTOP_GL3:
			bitmapLoaded = true;
		break;
		case Node.NODE_ANDROID_GLES20: {
			if (loaderThreadPool == null || loaderThreadPool.isShutdown())
			{
				loaderThreadPool = Executors.newFixedThreadPool(nThreads);
			}
			// The Thread object is used only as a Runnable: the pool calls run() on one of its own
			// workers, and the Thread is never started.
			loaderThreadPool.execute(bitmapLoader);
			loading = true;
		}
		break;
		case Node.NODE_ANDROID_GLES30: {
			if (loaderThreadPool == null || loaderThreadPool.isShutdown()) 
			{
				loaderThreadPool = Executors.newFixedThreadPool(nThreads);
			}
			loaderThreadPool.execute(bitmapLoader);
			loading = true;
		}
		break;
		}
	
	}


	/**
	 * Must run on the GL thread after bitmapLoaded is true; ETC1 data is uploaded in preference to
	 * a bitmap.
	 */
	public void loadTextureGLES20()
	{
		if (bitmap == null && ETC1TEX == null) {
			// Bad Bitmap, or an unavailable Texture.
			// or we had no files
			gl20TextureNumber = -1;
		} else {
			determineTextureCompressionFormats();
			int[] textureHandle = new int[1];

			GLES20.glGenTextures(1, textureHandle, 0);

			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);

			gl20TextureNumber = textureHandle[0];

			if (ETC1TEX != null)
			{
				// ETC1Util uploads the compressed data when the device supports ETC1, and
				// otherwise decodes it to RGB unsigned bytes.
				ETC1Util.loadTexture(GLES20.GL_TEXTURE_2D, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, ETC1TEX);
			}
			else
			{
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			}

			// The GLES20 branch of generateMipMaps keeps this NEAREST min filter, while the GLES30
			// branch replaces it with trilinear.
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
					GLES20.GL_NEAREST);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
					GLES20.GL_LINEAR);

			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
					GLES20.GL_REPEAT);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
					GLES20.GL_REPEAT);

			generateMipMaps();

			// CPU copies are dropped after the upload, so a second call finds both null and sets
			// the handle to -1.
			if (bitmap != null) {
				{
					bitmap.recycle();
				}
				bitmap = null;
			}

			if (ETC1TEX != null)
			{
				ETC1TEX=null;
			}

		}

		// Set on success and on failure alike; the handle tells which case happened.
		loaded = true;
	}

	public void loadTextureAndroidGL3() {
		// ETC1 data from the loader thread goes through the GLES20 upload path instead.
		if (ETC1TEX != null) {
			loadTextureGLES20();
			return;
		}
		if (bitmap != null) {
			synchronized (bitmap) {
				determineTextureCompressionFormats();
				int[] textureHandle = new int[1];
				GLES30.glGenTextures(1, textureHandle, 0);

				GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureHandle[0]);
				gl20TextureNumber = textureHandle[0];

				// Unlike loadTextureGLES20, the bitmap is compressed to ETC1 here on the GL thread
				// when a format has been chosen.
				if (compressionFormat != null && compressionFormat != TEXTURE_FORMAT.UNCOMPRESSED)
				{
					//TODO - We currently only support RGB textures.
					Bitmap workBitmap = null;
					if (bitmap.getConfig() !=  Bitmap.Config.ARGB_8888)
					{
						workBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
					}
					else
					{
						workBitmap = bitmap;
					}

					ByteBuffer image = ByteBuffer.allocateDirect(workBitmap.getWidth()* 3 * workBitmap.getHeight());
					// copyPixelsToBuffer writes getRowBytes() bytes for each row, four per pixel
					// for ARGB_8888.
					ByteBuffer buffImage = ByteBuffer.allocateDirect(workBitmap.getRowBytes() * workBitmap.getHeight());
					image.order(ByteOrder.nativeOrder());
					buffImage.order(ByteOrder.nativeOrder());
					workBitmap.copyPixelsToBuffer(buffImage);
					//Drop the alpha byte of each 4-byte pixel, keeping the 3 colour bytes
					buffImage.position(0);
					byte[] check = new byte[3];


					// Each pass copies three bytes and advances i by three in total, or skips one
					// byte when i+1 is a multiple of 4, so a 2x1 bitmap gives 8 bytes in and 6
					// bytes out.
					for (int i = 0; i < buffImage.capacity(); i++)
					{
						if ((i+1)% 4 == 0)
						{
							buffImage.position(buffImage.position()+1);
						}
						else
						{
							buffImage.get(check);
							image.put(check);
							i+=2;
						}
					}
					image.position(0);
					ETC1Util.ETC1Texture tex = ETC1Util.compressTexture(image, workBitmap.getWidth(), workBitmap.getHeight(), 3, workBitmap.getWidth() * 3);


					ETC1Util.loadTexture(GLES20.GL_TEXTURE_2D, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, tex);
					compressionFormat = TEXTURE_FORMAT.ETC1;
					// When workBitmap is a copy, the original bitmap is still freed below.
					workBitmap.recycle();
				}
				else
				{
					GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);
				}

				// generateMipMaps then changes the min filter to LINEAR_MIPMAP_LINEAR for GLES30.
				GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_NEAREST);
				GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
				GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_REPEAT);
				GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_REPEAT);

				generateMipMaps();
				bitmap.recycle();
				bitmap = null;
			}
				
		} else {
			// Bad Bitmap, or an unavailable Texture.
			// or we had no files
			gl20TextureNumber = -1;
		}

		loaded = true;
	}


	/**
	 * Reads the file synchronously on the calling GL thread, using the text after the last dot
	 * (for example png) as the format suffix; the handle is created before the read.
	 */
	public com.jogamp.opengl.util.texture.Texture loadTextureDesktopGL3(GL3 context) {
		determineTextureCompressionFormats();
		int[] textureHandle = new int[] { -1 };
		context.glGenTextures(1, textureHandle, 0);
		context.glBindTexture(GL3.GL_TEXTURE_2D, textureHandle[0]);

		gl20TextureNumber = textureHandle[0];

		TextureData textureData = null;
		com.jogamp.opengl.util.texture.Texture texture = null;
		try {
			File file  = new File(this.textureFilePath);
		    textureData = TextureIO.newTextureData(context.getGLProfile(), file, true, this.textureFilePath.substring(this.textureFilePath.lastIndexOf(".") + 1));
		} catch (Exception e) {
			Node.logError("Texture" ,"Couldn't load texture :" +this.textureFilePath );
			e.printStackTrace();

			// If the texture cannot be read, a placeholder relative to the working directory is
			// tried instead.
			File file  = new File("missing_texture.png");

			try {
				textureData = TextureIO.newTextureData(context.getGLProfile(), file, true, null);
			} catch (IOException e1) {
				e1.printStackTrace();
				// Setting loaded here also skips the upload below, leaving the generated handle
				// with no image.
				loaded = true;
			}
		}
		
		// Also skips the upload when an earlier call has already set loaded.
		if (!loaded) {
			context.glTexImage2D(GL3.GL_TEXTURE_2D, 0,	
						textureData.getInternalFormat(),

				textureData.getWidth(), textureData.getHeight(),
				0, 
				textureData.getPixelFormat(),
				textureData.getPixelType(), textureData.getBuffer());

			
			if (useMipMap) {
				context.glTexParameterf(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_MIN_FILTER, GL3.GL_LINEAR_MIPMAP_LINEAR);
				context.glTexParameterf(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_MAG_FILTER, GL3.GL_LINEAR);
				context.glGenerateMipmap(GL3.GL_TEXTURE_2D);
			} else {
				context.glTexParameterf(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_MIN_FILTER, GL3.GL_LINEAR);
				context.glTexParameterf(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_MAG_FILTER, GL3.GL_LINEAR);
			}

			context.glTexParameterf(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_WRAP_S, GL3.GL_REPEAT);
			context.glTexParameterf(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_WRAP_T, GL3.GL_REPEAT);

			// Unbinds so that later GL calls do not change this texture by accident.
			context.glBindTexture(GL3.GL_TEXTURE_2D, 0);
			loaded = true;
		}
		this.joglTexture = texture;
		return texture;

		}
	
	
	
	public String getTextureFilePath() {
		return textureFilePath;
	}
	public void setTextureFilePath(String textureFilePath) {
		this.textureFilePath = textureFilePath;
	}
	public int getPathType() {
		return pathType;
	}
	public void setPathType(int type) {
		pathType = type;
	}
	
	public int getGlTextureNumber() {
		return gl20TextureNumber;
	}

	public com.jogamp.opengl.util.texture.Texture getJOGLTexture() {
		return this.joglTexture;
	}
	
	/**
	 * Adopting an outside handle marks both flags, so no decode or upload is tried.
	 */
	public void setGLTextureNumber(int num) {
		gl20TextureNumber = num;
		bitmapLoaded = true;
		loaded = true;
	}
	
	public boolean bitmapLoaded() {
		return bitmapLoaded;
	}
	
	public boolean glTextureLoaded() {
		return loaded;
	}
	
	/**
	 * True only while a queued decode has not yet produced a bitmap or ETC1 data.
	 */
	public boolean processingTextureFile() {
		if (bitmapLoaded)
			this.loading = false;
		
		return loading;
	}
	
	/**
	 * Shutting down the static pool affects every texture until the next loadBitmap builds a new
	 * one.
	 */
	public void destroyTexture()
	{
		//cleanup the texture pool if this is called
		if (!loaderThreadPool.isShutdown())
		{
			loaderThreadPool.shutdown();
		}
		int texIDs[] = { gl20TextureNumber };
		switch (Node.glVersion)
		{
		case Node.NODE_ANDROID_GLES20:
		{
			GLES20.glDeleteTextures(1, texIDs, 0);
		} break;
		case Node.NODE_DESKTOP_GLES20:
		{
			GL2ES2 glContext = (GL2ES2) Node.glContext;
			glContext.glDeleteTextures(1, texIDs, 0);
		} break;
		case Node.NODE_ANDROID_GLES30:
		{
			GLES30.glDeleteTextures(1, texIDs, 0);
		} break;
			case Node.NODE_DESKTOP_GL3:
			{
				GL3 glContext = (GL3) Node.glContext;
				glContext.glDeleteTextures(1, texIDs, 0);
			} break;
		}
		// Resets the state so that this object reads as never loaded.
		bitmapLoaded = false;
		loaded = false;
		gl20TextureNumber = -1;
	}
}
