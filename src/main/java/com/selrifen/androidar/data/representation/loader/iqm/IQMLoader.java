/*
 * Reads an IQM binary model from a local file or an Android asset and fills the given Model with
 * meshes, placeholder materials and, when requested, an animated skeleton. getModel opens the
 * stream, parses the fixed header, then copies the rest of the file into one little-endian buffer
 * whose position 0 is the first byte after the header. Each section is found through dataOffset,
 * which rebases the header's absolute offset and checks the block fits. Vertex arrays fill shared
 * lists that every mesh's vertex array object points to, while each mesh only gets the faces of
 * its own triangle range. Joints give base and inverse base matrices, which the per-frame pose
 * pass combines into skinning matrices before the animation sequences are attached.
 */
package com.selrifen.androidar.data.representation.loader.iqm;

import android.content.res.AssetManager;
import android.util.Log;

import com.selrifen.androidar.data.representation.graph.MeshNode;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.loader.LoaderProperties;
import com.selrifen.androidar.data.representation.loader.ModelLoader;
import com.selrifen.androidar.data.representation.matrix.Matrix;
import com.selrifen.androidar.data.representation.model.AnimatedMeshSkeleton;
import com.selrifen.androidar.data.representation.model.Face;
import com.selrifen.androidar.data.representation.model.Indice;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.Model;
import com.selrifen.androidar.data.representation.model.Normal;
import com.selrifen.androidar.data.representation.model.SkeletonAnimSequence;
import com.selrifen.androidar.data.representation.model.Texture;
import com.selrifen.androidar.data.representation.model.TextureCoord;
import com.selrifen.androidar.data.representation.model.Vertex;
import com.selrifen.androidar.data.representation.model.VertexArrayObject;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Loads models from .iqm files.
 */
public class IQMLoader implements ModelLoader {


	/**
	 * Static, so one setting applies to every loader; when set, the second component of each
	 * texture coordinate is negated as it is read.
	 */
	public static boolean flipUCoord = true;

	/**
	 * Format codes compared with a vertex array's format field; only DATA_TY_FLOAT and
	 * DATA_TY_UBYTE are tested below.
	 */
	public final static int       DATA_TY_BYTE   = 0;
	public final static int       DATA_TY_UBYTE  = 1;
	public final static int       DATA_TY_SHORT  = 2;
	public final static int       DATA_TY_USHORT = 3;
	public final static int       DATA_TY_INT    = 4;
	public final static int       DATA_TY_UINT   = 5;
	public final static int       DATA_TY_HALF   = 6;
	public final static int       DATA_TY_FLOAT  = 7;
	public final static int       DATA_TY_DOUBLE = 8;

	/**
	 * Type codes of a vertex array, used both to pick its per-vertex byte stride and to choose
	 * which list its values go into.
	 */
	public final static int       VA_TY_POS      = 0;
	public final static int       VA_TY_TEXC     = 1;
	public final static int       VA_TY_NORM     = 2;
	public final static int       VA_TY_TAN      = 3;
	public final static int       VA_TY_BLENDIND = 4;
	public final static int       VA_TY_BLENDWGHT= 5;
	public final static int       VA_TY_COL      = 6;
	public final static int       VA_TY_CUSTOM   = 16;

	/**
	 * Set on each getModel call; meshes and the skeleton are added to it as parsing goes on.
	 */
	Model model;

	/**
	 * Directory prefix for the model and its textures, always ending in "/" once getModel has run.
	 */
	String pathToModel = "";
	private AssetManager assetManager = null;

	ArrayList<Material> materials = null;
	ArrayList<Mesh> meshes = null;

	float[] tangents = null;

	/**
	 * Chooses between Log and System.out for the first status message.
	 */
	boolean runningAndroid = false;

	/**
	 * Chunk size used by readData; a value below 1 is treated as 1.
	 */
	public static int bufferSize = 2048;

	/**
	 * Detects Android by the VM name, so that the Android log is used there.
	 */
	public IQMLoader() {
		Properties p = System.getProperties();
		p.keys();

		if (((String) p.get("java.vm.name")).equals("Dalvik"))
			runningAndroid = true;

	}

	/**
	 * Any IOException is caught and printed, so a bad file returns quietly, and meshes already
	 * added before the failure stay in the model.
	 */
	@Override
	public void getModel(String vertFile, String modelPath, Model model) {
		InputStream istream = null;
		this.model = model;

		// Backslashes become forward slashes so that Windows-style paths work with File and with
		// AssetManager.
		vertFile = vertFile.replace("\\", "/");
		modelPath = modelPath.replace("\\", "/");

		// Ensures exactly one separator between the directory and the file name, e.g. "models"
		// plus "a.iqm" gives "models/a.iqm".
		if(modelPath.endsWith("/"))
			pathToModel = modelPath;
		else
			pathToModel = modelPath + "/";

		String verticesFileName = vertFile;
		String verticesFileFullPath = pathToModel + verticesFileName;

		materials = new ArrayList<Material>();
		meshes 	  = new ArrayList<Mesh>();

		if(!runningAndroid)
			System.out.println("Getting model: " + verticesFileFullPath);
		else
			Log.i("IQMLoader", "Getting model: " + verticesFileFullPath);


		// Source 1 reads from the file system and source 2 from the app's assets; with any other
		// value, or when opening fails, istream stays null and nothing is parsed.
		if(LoaderProperties.loaderSource == 1){
			File file = new File(verticesFileFullPath);
			try {
				istream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		} else if(LoaderProperties.loaderSource == 2) {
			// Asset loading needs a context taken from LoaderProperties; without it only an error
			// is reported.
			if(LoaderProperties.assetContext != null) {
				assetManager = LoaderProperties.assetContext.getAssets();
				try {
					istream = assetManager.open(verticesFileFullPath);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} else if(runningAndroid) {
				Log.e("IQMLoader", "No context provided for loading from assets. " + pathToModel);
			} else {
				System.out.print("IQMLoader : Loader.ASSET_LOCAL has been set, yet you are not running an android environment. Please set use the function loadFromLocalFile");
			}
		}

		IQMHeader header = new IQMHeader();

		if(istream != null) {

			try {
				long startTime = System.currentTimeMillis();

				ByteBuffer buffer;

				byte[] buf = new byte[IQMHeader.header_size];

				// Reads the fixed-size header on its own, since the file size it holds decides how
				// much more to read.
				istream.read(buf);

				buffer = ByteBuffer.wrap(buf);
				buffer.order(ByteOrder.LITTLE_ENDIAN);

				// The magic is the first 16 bytes, each widened to a char.
				for(int i = 0; i < 16; i++){
					header.magic += (char) buffer.get();
				}

				// Each header field is an unsigned 32-bit value; masking into a long keeps large
				// values positive, e.g. a stored 0xFFFFFFFF becomes 4294967295 and not -1.
				for(int i = 0; i < 27; i++){
					header.variables[i] = ((long) buffer.getInt()) & 0xffffffffL;
				}

				System.out.println(header.dumpHeader());
				System.out.println(header.magic);

				/** Header is complete! Now to the entire file! **/

				// Dump the rest of the file into another buffer

				long fileSize = header.variables[IQMHeader.filesize];
				// The check keeps the cast to int below from going negative or wrapping.
				if(fileSize < IQMHeader.header_size || fileSize > Integer.MAX_VALUE)
					throw new IOException("Invalid IQM file size: " + fileSize);

				// The header bytes are already consumed, so only the remainder is read; if the
				// stream ends early the array is shorter, and dataOffset then rejects blocks
				// beyond its capacity.
				byte[] entireFile = readData(istream, (int) fileSize - IQMHeader.header_size);
				istream.close();

				buffer = ByteBuffer.wrap(entireFile);
				buffer.order(ByteOrder.LITTLE_ENDIAN);

				/** Read the text! **/
				int numTexts = (int) header.variables[IQMHeader.num_text];
				// The text block is a run of zero-terminated names; mesh, material and animation
				// names are offsets into this array, read back with getTextFromCharArray.
				char[] text  = new char[numTexts];
				((Buffer) buffer).position(dataOffset(buffer, header.variables[IQMHeader.ofs_text], header.variables[IQMHeader.num_text], 1));
				for(int i = 0; i < numTexts; i++) {
					text[i] = (char) buffer.get();
				}

				// Each vertex array header takes 20 bytes, read as five 32-bit fields.
				int vasStart = dataOffset(buffer, header.variables[IQMHeader.ofs_vertexarrays], header.variables[IQMHeader.num_vertexarrays], 20);

				IQMVertexArray[] vas = new IQMVertexArray[ (int) header.variables[IQMHeader.num_vertexarrays] ];

				((Buffer) buffer).position(vasStart);
				for(int i = 0; i < header.variables[IQMHeader.num_vertexarrays]; i++){
					vas[i] = new IQMVertexArray();
					for(int j = 0; j < 5; j++){
						vas[i].variables[j] = ((long) buffer.getInt()) & 0xffffffffL;
					}
				}

				int numVertices = (int) header.variables[IQMHeader.num_vertices];

				ArrayList<Vertex> 		verticesList 		= new ArrayList<Vertex>();
				ArrayList<Normal> 		normalsList			= new ArrayList<Normal>();
				ArrayList<TextureCoord> texCoordsList 		= new ArrayList<TextureCoord>();
				ArrayList<Integer>      blendIndexes        = new ArrayList<Integer>();
				ArrayList<Integer>      blendWeights        = new ArrayList<Integer>();
				ArrayList<Vector3f> 	tangents			= new ArrayList<Vector3f>();

				// Every array is laid out as one fixed-size record per vertex, so its stride times
				// num_vertices gives the size that dataOffset checks.
				for(int i = 0; i < vas.length; i++){
					IQMVertexArray va = vas[i];

					long vaStride;
					// Strides in bytes: three floats for positions and normals, two for texture
					// coordinates, four for tangents, four bytes for blend data and colours.
					// Unknown types get 0, which skips the size check.
					switch((int)va.variables[IQMVertexArray.type]){
					case IQMLoader.VA_TY_POS:
					case IQMLoader.VA_TY_NORM:
						vaStride = 12;
						break;
					case IQMLoader.VA_TY_TEXC:
						vaStride = 8;
						break;
					case IQMLoader.VA_TY_TAN:
						vaStride = 16;
						break;
					case IQMLoader.VA_TY_BLENDIND:
					case IQMLoader.VA_TY_BLENDWGHT:
					case IQMLoader.VA_TY_COL:
						vaStride = 4;
						break;
					default:
						vaStride = 0;
					}

					// Seek to this vertex array's data
					((Buffer) buffer).position(dataOffset(buffer, va.variables[IQMVertexArray.offset], header.variables[IQMHeader.num_vertices], vaStride));

					// Each list is appended in vertex order, so entry j of every list belongs to
					// vertex j.
					switch((int)va.variables[IQMVertexArray.type]){
					case IQMLoader.VA_TY_POS:
						if(va.variables[IQMVertexArray.format] == IQMLoader.DATA_TY_FLOAT || va.variables[IQMVertexArray.size] == 3){
							for(int j = 0; j < numVertices; j++){
								Vertex vert = new Vertex(buffer.getFloat(), buffer.getFloat(),buffer.getFloat());
								verticesList.add(vert);
							}
						}
						break;
					case IQMLoader.VA_TY_TEXC:
						if(va.variables[IQMVertexArray.format] == IQMLoader.DATA_TY_FLOAT || va.variables[IQMVertexArray.size] == 2){
							for(int j = 0; j < numVertices; j++){
								TextureCoord texCoord;
								// Java evaluates the arguments left to right, so the first float
								// read is the first coordinate and only the second is negated.
								texCoord = new TextureCoord(buffer.getFloat(), flipUCoord ? buffer.getFloat() * -1f : buffer.getFloat());
								texCoordsList.add(texCoord);
							}
						}
						break;
					case IQMLoader.VA_TY_NORM:
						if(va.variables[IQMVertexArray.format] == IQMLoader.DATA_TY_FLOAT || va.variables[IQMVertexArray.size] == 3){
							for(int j = 0; j < numVertices ; j++){
								Normal normal = new Normal(buffer.getFloat(), buffer.getFloat(), buffer.getFloat());
								normalsList.add(normal);
							}
						}
						break;
					case IQMLoader.VA_TY_TAN:
						if(va.variables[IQMVertexArray.format] == IQMLoader.DATA_TY_FLOAT || va.variables[IQMVertexArray.size] == 4){
							for(int j = 0; j < numVertices ; j++){
								// Tangents are stored as four floats; the first three form the
								// vector and the fourth is read and dropped to keep the buffer
								// aligned.
								Vector3f tangent = new Vector3f(buffer.getFloat(), buffer.getFloat(), buffer.getFloat());

								buffer.getFloat();
								tangents.add(tangent);
							}
						}
						break;
					case IQMLoader.VA_TY_BLENDIND:
						if(va.variables[IQMVertexArray.format] == IQMLoader.DATA_TY_UBYTE || va.variables[IQMVertexArray.size] == 4){
							// Four unsigned bytes per vertex are kept flat, so the entries for
							// vertex j are at 4*j to 4*j+3; masking with 0xff gives 0 to 255.
							for(int j = 0; j < numVertices*4; j++){
								blendIndexes.add( buffer.get() & 0xff );
							}
						}
						break;
					case IQMLoader.VA_TY_BLENDWGHT:
						if(va.variables[IQMVertexArray.format] == IQMLoader.DATA_TY_UBYTE || va.variables[IQMVertexArray.size] == 4){
							for(int j = 0; j < numVertices*4; j++){
								blendWeights.add(buffer.get() & 0xff);
							}
						}
						break;
					case IQMLoader.VA_TY_COL:
						if(va.variables[IQMVertexArray.format] == IQMLoader.DATA_TY_UBYTE || va.variables[IQMVertexArray.size] == 4){
							buffer.get();
						}
						break;
					}
				}

				System.out.println("Offset triangles " + header.variables[IQMHeader.ofs_vertexarrays]);
				// Triangles are three 32-bit vertex indices each, 12 bytes per triangle.
				int numFaces = (int) header.variables[IQMHeader.num_triangles];
				((Buffer) buffer).position(dataOffset(buffer, header.variables[IQMHeader.ofs_triangles], header.variables[IQMHeader.num_triangles], 12));

				Face[] faces 		  = new Face[numFaces];
				ArrayList<Indice> indices = new ArrayList<Indice>(); // Separate faces such that each face is a traditional OpenGL triangle

				int one;
				int two;
				int three;

				Indice indiceOne;
				Indice indiceTwo;
				Indice indiceThree;

				// Face i uses the entries 3*i, 3*i+1 and 3*i+2 of the indices list.
				for(int i = 0; i < numFaces; i++){
					one = buffer.getInt();
					two = buffer.getInt();
					three = buffer.getInt();

					// The range check keeps faces from pointing past the vertex lists built above.
					if(one < 0 || one >= numVertices || two < 0 || two >= numVertices || three < 0 || three >= numVertices)
						throw new IOException("IQM triangle references a missing vertex");

					// The same index is used for vertex, normal and texture coordinate, since all
					// arrays in the file are indexed per vertex.
					indiceOne = new Indice(one,one,one, (short)(i*3) );
	                indices.add(indiceOne);
	                indiceTwo = new Indice(two,two,two, (short)(i*3+1) );
	                indices.add(indiceTwo);
	                indiceThree = new Indice(three,three,three, (short)(i*3+2) );
	                indices.add(indiceThree);
	                Face newFace = new Face(indiceOne, indiceTwo, indiceThree);

					faces[i] = newFace;
				}

				// Mesh records are six 32-bit fields, 24 bytes each.
				int numMeshes = (int) header.variables[IQMHeader.num_meshes];
				int numJoints = (int) header.variables[IQMHeader.num_joints];

				// The joint block is range-checked now but read only after the meshes, since
				// reading meshes moves the buffer position.
				int jointsStart = dataOffset(buffer, header.variables[IQMHeader.ofs_joints], header.variables[IQMHeader.num_joints], 48);

				IQMJoint[] joints = new IQMJoint[numJoints];

				((Buffer) buffer).position(dataOffset(buffer, header.variables[IQMHeader.ofs_meshes], header.variables[IQMHeader.num_meshes], 24));

				for(int i = 0; i < numMeshes; i++){
					IQMMesh newMesh = new IQMMesh();

					newMesh.name           = buffer.getInt();
					newMesh.material       = buffer.getInt();
					newMesh.first_vertex   = buffer.getInt();
					newMesh.num_vertices   = buffer.getInt();
					newMesh.first_triangle = buffer.getInt();
					newMesh.num_triangles  = buffer.getInt();

					// Create for new mesh
					VertexArrayObject vao = new VertexArrayObject();
					// All meshes share the whole vertex, normal, texture coordinate and blend
					// lists; only the faces added below differ per mesh.
					vao.setVertices(verticesList);
					vao.setTangents(tangents);
					vao.setNormals(normalsList);
					vao.setTextureCoords(texCoordsList);

					vao.setIndices(indices);
					vao.setBlendingIndices(blendIndexes);
					vao.setBlendingWeights(blendWeights);

					// Rejects a negative or overrunning triangle range before faces are indexed.
					if(newMesh.first_triangle < 0 || newMesh.num_triangles < 0 || newMesh.first_triangle + newMesh.num_triangles > numFaces)
						throw new IOException("IQM mesh references missing triangles");

					for(int j = 0; j < newMesh.num_triangles; j++)
						vao.addFace(faces[(int) newMesh.first_triangle + j]);

					// Create associated materials
					Material mat = new Material("PLACEHOLDER");

					mat.setDiffuseColour(new Vector4f(1.0f, 1.0f, 1.0f, 1.0f));

					// The material field is a text offset naming the diffuse texture, relative to
					// the model directory.
					String diffTexture = pathToModel + getTextFromCharArray(text, (int) newMesh.material);

					if(diffTexture.length() > 0){
						// ".tga" is added when the file name after the last "/" has no dot.
						if(diffTexture.lastIndexOf(".") <= diffTexture.lastIndexOf("/"))
							diffTexture += ".tga";

						Node.logNotification("IQMLoader", "Fetching texture :" + diffTexture);

						// The name is split into a base and its extension so that suffixed maps
						// can be looked up; e.g. "models/skin.png" gives base "models/skin" and
						// ext ".png", then "models/skin_norm.png" and so on are tried.
						String ext = diffTexture.substring( diffTexture.lastIndexOf("."), diffTexture.length());
						diffTexture = diffTexture.substring( 0, diffTexture.lastIndexOf(".") );

						// Each map is set only when its file exists; "_local" is checked after
						// "_norm" and "_s" after "_spec", so the later one wins when both exist.
						if(LoaderProperties.loaderSource == 1){

							if((new File( diffTexture + ext )).exists())
								mat.setTexture(new Texture(diffTexture + ext));

							// Load other textures if they're in the same directory
							if((new File( diffTexture + "_norm" + ext )).exists())
								mat.setNormalMap(new Texture( diffTexture + "_norm" + ext ));
							if((new File( diffTexture + "_local" + ext )).exists())
								mat.setNormalMap(new Texture( diffTexture + "_local" + ext ));
							if((new File( diffTexture + "_emiss" + ext )).exists())
								mat.setEmissionMap(new Texture( diffTexture + "_emiss" + ext ));
							if((new File( diffTexture + "_spec" + ext )).exists())
								mat.setSpecularMap(new Texture( diffTexture + "_spec" + ext ));
							if((new File( diffTexture + "_s" + ext )).exists())
								mat.setSpecularMap(new Texture( diffTexture + "_s" + ext ));

						} else if(LoaderProperties.loaderSource == 2) {

							// For assets, existence is tested by opening the stream; a failed open
							// is ignored and leaves that map unset.
							assetManager = LoaderProperties.assetContext.getAssets();

							try{ 
								istream = assetManager.open(diffTexture + ext);
								mat.setTexture(new Texture( diffTexture + ext ));
								istream.close();
							}catch(IOException e){
							}

							try{ 
								istream = assetManager.open(diffTexture + "_norm" + ext);
								mat.setNormalMap(new Texture( diffTexture + "_norm" + ext ));
								istream.close();
							}catch(IOException e){
							}

							try{ 
								istream = assetManager.open(diffTexture + "_local" + ext);
								mat.setNormalMap(new Texture( diffTexture + "_local" + ext ));
								istream.close();
							}catch(IOException e){
							}

							try{ 
								istream = assetManager.open(diffTexture + "_emiss" + ext);
								mat.setEmissionMap(new Texture( diffTexture + "_emiss" + ext ));
								istream.close();
							}catch(IOException e){
							}

							try{ 
								istream = assetManager.open(diffTexture + "_spec" + ext);
								mat.setSpecularMap(new Texture( diffTexture + "_spec" + ext ));
								istream.close();
							}catch(IOException e){
							}

							try{ 
								istream = assetManager.open(diffTexture + "_s" + ext);
								mat.setSpecularMap(new Texture( diffTexture + "_s" + ext ));
								istream.close();
							}catch(IOException e){
							}

						}
					}

					mat.setName( getTextFromCharArray(text, (int) newMesh.name) );
					mat.shininess = 20.0f;

					Mesh mesh = new Mesh(vao, mat);
					mesh.setDrawRotation(MeshNode.DRAW_ROTATIONS.CW);
					model.addMesh(mesh);
				}

				// Scratch matrices reused for every joint and pose to avoid allocating one per
				// step.
				float[] bufferMat    = new float[16];
				float[] bufferMatTwo = new float[16];

				// baseFrame holds each joint's bind transform in model space, and inverseBaseFrame
				// its inverse, indexed by joint.
				float[][] baseFrame = new float[numJoints][16];
				float[][] inverseBaseFrame = new float[numJoints][16];

				((Buffer) buffer).position(jointsStart);

				// Joint records are 48 bytes: name, parent, three translation, four rotation and
				// three scale values.
				for(int i = 0; i < numJoints; i++){
					IQMJoint newJoint = new IQMJoint();

					newJoint.name      = buffer.getInt();
					newJoint.parent    = buffer.getInt();
					newJoint.translate.points[0] = buffer.getFloat();
					newJoint.translate.points[1] = buffer.getFloat();
					newJoint.translate.points[2] = buffer.getFloat();
					newJoint.rotate.points   [0] = buffer.getFloat();
					newJoint.rotate.points   [1] = buffer.getFloat();
					newJoint.rotate.points   [2] = buffer.getFloat();
					newJoint.rotate.points   [3] = buffer.getFloat();
					newJoint.scale.points    [0] = buffer.getFloat();
					newJoint.scale.points    [1] = buffer.getFloat();
					newJoint.scale.points    [2] = buffer.getFloat();

					// A negative parent marks a root joint; a parent at or beyond numJoints is
					// rejected.
					if(newJoint.parent >= numJoints)
						throw new IOException("IQM joint references a missing parent");

					joints[i] = newJoint;

					// The rotation is normalised and marked dirty so that getMatrix4x4 rebuilds
					// its matrix from the new values.
					newJoint.rotate.normalise();
					newJoint.rotate.setDirty();

					{
						// The local joint matrix is translate * scale * rotate, built with the
						// project Matrix on every platform.
						Matrix.setIdentityM(bufferMat, 0);
						Matrix.translateM(bufferMat, 0, newJoint.translate.points[0],newJoint.translate.points[1],newJoint.translate.points[2]);
						Matrix.scaleM(bufferMat, 0, newJoint.scale.points[0],newJoint.scale.points[1],newJoint.scale.points[2]);

						Matrix.multiplyMM(bufferMatTwo,0, bufferMat,0, newJoint.rotate.getMatrix4x4().matrix, 0);

						System.arraycopy(bufferMatTwo, 0, baseFrame[i], 0, 16);

						// The inverse is taken of the local matrix only; for a child it is then
						// combined with the parent's inverse.
						Matrix.invertM(inverseBaseFrame[i],0, baseFrame[i], 0);

						// Uses the parent's entries as already computed, so it relies on every
						// parent coming before its child. A child gets parentBase * local, and its
						// inverse becomes inverse(local) * inverse(parentBase).
						if(newJoint.parent >= 0){
							Matrix.multiplyMM(baseFrame[i],0, baseFrame[newJoint.parent],0, bufferMatTwo,0);
							System.arraycopy(inverseBaseFrame[i], 0, bufferMat, 0, 16);
							Matrix.multiplyMM(inverseBaseFrame[i],0, bufferMat,0, inverseBaseFrame[newJoint.parent],0);
						}
					}
				}

				// Animation data is parsed only when the model asks for it, and only when every
				// joint has a matching pose.
				if(model.loadAnimations){
					//read poses
					if( (int) header.variables[IQMHeader.num_poses] == (int) header.variables[IQMHeader.num_joints] ){
						// Frame data is num_framechannels unsigned 16-bit values per frame, so the
						// stride is twice that in bytes.
						int framesStart = dataOffset(buffer, header.variables[IQMHeader.ofs_frames], header.variables[IQMHeader.num_frames], 2 * header.variables[IQMHeader.num_framechannels]);
						if( header.variables[IQMHeader.num_frames] * header.variables[IQMHeader.num_poses] > Integer.MAX_VALUE )
							throw new IOException("IQM frame count out of range");
						IQMPose[][] poses = new IQMPose[(int) header.variables[IQMHeader.num_frames]][(int) header.variables[IQMHeader.num_poses]];
						int numFrames = (int) header.variables[IQMHeader.num_frames];
						int numPoses  = (int) header.variables[IQMHeader.num_poses];
						// Holds every frame's channel values one after another; channelInc below
						// walks it across all frames in order.
						int[] frameData = new int[(int) header.variables[IQMHeader.num_frames] * (int) header.variables[IQMHeader.num_framechannels]];

						((Buffer) buffer).position(framesStart);
						// Masking with 0xffff keeps values unsigned, e.g. a stored 0xFFFF becomes
						// 65535 and not -1.
						for(int i = 0; i < frameData.length; i++){
							frameData[i] = buffer.getShort() & 0xffff;
						}

						if(header.variables[IQMHeader.ofs_bounds] > 0){
							IQMBounds[] boundss = new IQMBounds[(int) header.variables[IQMHeader.num_frames]];
						}

						// One 4x4 matrix per pose per frame, the matrix of pose i in frame k at
						// index k*numPoses + i.
						float[][] frames = new float[numFrames * numPoses][16];
						AnimatedMeshSkeleton skeleton = new AnimatedMeshSkeleton();
						skeleton.setNumJoints(numJoints);

						// Pose records are 88 bytes: parent and mask, ten base channel values and
						// ten channel scales.
						int posesStart = dataOffset(buffer, header.variables[IQMHeader.ofs_poses], header.variables[IQMHeader.num_poses], 88);

						// For each frame the pose records are read again from posesStart, so every
						// frame starts from the same base values before its own channel deltas are
						// added.
						for(int k = 0, channelInc = 0; k < numFrames; k++){
							((Buffer) buffer).position(posesStart);
							for(int i = 0; i < numPoses; i++){
								IQMPose newPose = new IQMPose();

								newPose.parent		   = buffer.getInt();
								newPose.mask    	   = buffer.getInt() & 0x00000000FFFFFFFFL;
								newPose.translation.points[0] = buffer.getFloat();
								newPose.translation.points[1] = buffer.getFloat();
								newPose.translation.points[2] = buffer.getFloat();
								newPose.rotation.points   [0] = buffer.getFloat();
								newPose.rotation.points   [1] = buffer.getFloat();
								newPose.rotation.points   [2] = buffer.getFloat();
								newPose.rotation.points   [3] = buffer.getFloat();
								newPose.scale.points      [0] = buffer.getFloat();
								newPose.scale.points      [1] = buffer.getFloat();
								newPose.scale.points      [2] = buffer.getFloat();

								// Ten scales, one per channel in the same order as the mask bits:
								// three translation, four rotation, three scale.
								float[] channelScale = new float[10];
								for(int j = 0; j < 10; j++)
									channelScale[j] = buffer.getFloat();

								// Counts the set bits in the low ten mask bits to confirm enough
								// frame values remain, e.g. mask 0x0009 uses two values, for
								// translation x and rotation x, with channelScale 0 and 3.
								if( newPose.parent >= numPoses || channelInc + Integer.bitCount((int) newPose.mask & 0x03FF) > frameData.length )
									throw new IOException("IQM pose data out of range");

								// Each set mask bit consumes the next value from the frame data
								if( ((int) newPose.mask&(0x0001)) > 0)
									newPose.translation.points[0] += frameData[channelInc++]*channelScale[0];
								if( ((int) newPose.mask&(0x0002)) > 0)
									newPose.translation.points[1] += frameData[channelInc++]*channelScale[1];
								if( ((int) newPose.mask&(0x0004)) > 0)
									newPose.translation.points[2] += frameData[channelInc++]*channelScale[2];

								if( ((int) newPose.mask&(0x0008)) > 0)
									newPose.rotation.points[0] += frameData[channelInc++]*channelScale[3];
								if( ((int) newPose.mask&(0x0010)) > 0)
									newPose.rotation.points[1] += frameData[channelInc++]*channelScale[4];
								if( ((int) newPose.mask&(0x0020)) > 0)
									newPose.rotation.points[2] += frameData[channelInc++]*channelScale[5];
								if( ((int) newPose.mask&(0x0040)) > 0)
									newPose.rotation.points[3] += frameData[channelInc++]*channelScale[6];

								if( ((int) newPose.mask&(0x0080)) > 0)
									newPose.scale.points[0]    += frameData[channelInc++]*channelScale[7];
								if( ((int) newPose.mask&(0x0100)) > 0)
									newPose.scale.points[1]    += frameData[channelInc++]*channelScale[8];
								if( ((int) newPose.mask&(0x0200)) > 0)
									newPose.scale.points[2]    += frameData[channelInc++]*channelScale[9];

								//Now we need to normalise the rotation quaternion
								newPose.rotation.normalise();
								newPose.rotation.setDirty();

								poses[k][i] = newPose;

								{
									// Builds the pose's local matrix in the same translate, scale,
									// rotate order as the joint matrices.
									Matrix.setIdentityM(bufferMat, 0);
									Matrix.translateM(bufferMat, 0, newPose.translation.points[0],newPose.translation.points[1],newPose.translation.points[2]);
									Matrix.scaleM(bufferMat, 0, newPose.scale.points[0],newPose.scale.points[1],newPose.scale.points[2]);

									Matrix.multiplyMM(bufferMatTwo,0, bufferMat,0, newPose.rotation.getMatrix4x4().matrix, 0);

									// A child's matrix composes the parent's base frame, its local
									// pose and its own inverse base frame, then is prefixed by the
									// parent's matrix for this frame, which must already be
									// filled; a root uses local pose times inverse base frame.
									if(newPose.parent >= 0) {
										Matrix.multiplyMM(bufferMat, baseFrame[newPose.parent], bufferMatTwo);
										Matrix.multiplyMM(bufferMatTwo, bufferMat, inverseBaseFrame[i]);
										Matrix.multiplyMM(frames[k*numPoses + i], frames[k*numPoses + newPose.parent], bufferMatTwo);
									} else {
										Matrix.multiplyMM(frames[k*numPoses + i], bufferMatTwo, inverseBaseFrame[i]);
									}
								}
							}
						}
						skeleton.setFrames(frames);

						// Animation records are 20 bytes: name offset, first frame, frame count,
						// frame rate and flags.
						int numAnims = (int) header.variables[IQMHeader.num_anims];
						((Buffer) buffer).position(dataOffset(buffer, header.variables[IQMHeader.ofs_anims], header.variables[IQMHeader.num_anims], 20));
						SkeletonAnimSequence[] anims = new SkeletonAnimSequence[numAnims];

						for(int i = 0; i < numAnims; i++){
							SkeletonAnimSequence anim = new SkeletonAnimSequence();

							// The name offset indexes the text block; an offset outside it gives
							// an empty name.
							anim.name        = getTextFromCharArray(text, buffer.getInt());
							anim.first_frame = buffer.getInt() & 0x00000000FFFFFFFFL;
							anim.num_frames  = buffer.getInt() & 0x00000000FFFFFFFFL;
							anim.framerate   = buffer.getFloat();
							anim.flags       = buffer.getInt() & 0x00000000FFFFFFFFL;

							Node.logNotification("IQMLoader", "Animation : " + anim.name + ", Length : " + anim.num_frames + " frames @" + anim.framerate + "fps");
							anims[i] = anim;
						}

						skeleton.setAnimationSequences(anims);
						skeleton.addAssociatedMesh(model);
						// An unknown default animation falls back to the first sequence, as does
						// an empty name. Without any sequence, no skeleton is set.
						if(numAnims > 0 && !model.defaultAnimation.equals("")){
							// Selection also passes flipAnimOnRepeat from the model, so the chosen
							// sequence uses the model's repeat setting.
							if(skeleton.getAnimationSequence(model.defaultAnimation) != null){
								skeleton.selectAnimationSequence(model.defaultAnimation, model.flipAnimOnRepeat);
							} else {
								Node.logError("IQMLoader", "Default animation does not exist : " + model.defaultAnimation);
								skeleton.selectAnimationSequence(anims[0].name, model.flipAnimOnRepeat);
							}
						} else if(numAnims > 0) {
							skeleton.selectAnimationSequence(anims[0].name, model.flipAnimOnRepeat);
						}
						if(numAnims > 0)
							model.setAnimatedSkeleton(skeleton);

					} else {
						Node.logError("IQMLoader", "ERROR : Number of poses does not equal the number of joints! This probably means there's no animations with this model");
					}
				}

				// Recorded only after a parse that reached this point without an exception.
				model.setVerticesFile(verticesFileFullPath);

				System.out.println("Loading took " + (System.currentTimeMillis() - startTime) + "ms");
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					istream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void loadVerticesFromSource(){
	}
	
	/**
	 * Collects chars from offset up to the first zero or the array end; e.g. for chars 0,'a','b',0
	 * an offset of 1 gives "ab", and a negative or too-large offset gives "".
	 */
	private String getTextFromCharArray(char[] chars, int offset){
		String ret = "";

		for(int i = offset; i >= 0 && i < chars.length && chars[i] != '\0'; i++)
			ret += chars[i];

		return ret;
	}

	/**
	 * Converts an absolute file offset into a position in the post-header buffer and checks that
	 * count records of stride bytes fit. With a header size of H, offset H+40, count 3, stride 12
	 * and capacity 100, start is 40 and (100-40)/12 is 5, so it returns 40.
	 */
	private static int dataOffset(ByteBuffer buffer, long offset, long count, long stride) throws IOException {
		// An empty section returns 0 without checking its offset, which may then be anything.
		if(count == 0)
			return 0;
		long start = offset - IQMHeader.header_size;
		// Dividing the remaining bytes by stride avoids the overflow that count * stride could
		// cause.
		if(start < 0 || start > buffer.capacity() || count < 0 || count > Integer.MAX_VALUE
				|| (stride > 0 && count > (buffer.capacity() - start) / stride))
			throw new IOException("IQM data block lies outside the file");
		return (int) start;
	}

	/**
	 * Reads up to length bytes in chunks and returns only what the stream supplied.
	 */
	private static byte[] readData(InputStream in, int length) throws IOException {
		byte[] chunk = new byte[Math.max(bufferSize, 1)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, chunk.length));
		// Each read asks for no more than is still missing, so the result never exceeds length.
		while(out.size() < length) {
			int n = in.read(chunk, 0, Math.min(chunk.length, length - out.size()));
			if(n < 0)
				break;
			out.write(chunk, 0, n);
		}
		return out.toByteArray();
	}
}
