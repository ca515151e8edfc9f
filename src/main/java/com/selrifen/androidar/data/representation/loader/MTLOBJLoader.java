package com.selrifen.androidar.data.representation.loader;

import android.content.res.AssetManager;
import android.util.Log;

import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.model.Indice;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.Model;
import com.selrifen.androidar.data.representation.model.Normal;
import com.selrifen.androidar.data.representation.model.Texture;
import com.selrifen.androidar.data.representation.model.TextureCoord;
import com.selrifen.androidar.data.representation.model.Vertex;
import com.selrifen.androidar.data.representation.model.VertexArrayObject;
import com.selrifen.androidar.data.representation.vector.Vector4f;
import com.selrifen.androidar.utils.ObjectSerialisation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Parses an OBJ file and the MTL file it names into a Model, with one Mesh per material picked by
 * "usemtl". The model, materials and meshes fields are replaced on each getModel call, so one
 * instance must not load two models at once.
 */
public class MTLOBJLoader implements ModelLoader {
	private AssetManager assetManager = null;
	private boolean runningAndroid = true; //Assume Android by default
	
	private boolean alwaysLoadSource = true; //Forces the class to load the source files each time
	private boolean autoCaching = false; //Disable auto caching by default
	
	public static boolean flipUCoord = true; // Negates the second texture coordinate of each "vt" entry
	/**
	 * Static, so it applies to every loader instance; optimizeMemoryFootprint only sets it, and
	 * nothing shown clears it again.
	 */
	private static boolean optimizeIndiceMemoryFootprint = false; //Setting to true will reuse duplicate indices instead of adding them again
	
	private int i = 0;
	
	private final Pattern wsPattern = Pattern.compile("\\s+");
	private final Pattern slashPattern = Pattern.compile("/");
	
	Model model;
	ArrayList<Material> materials;
	ArrayList<Mesh> meshes;
	
	protected int sceneIndex = 0;
	
	private static final int READ_BUFFER_SIZE = 8 * 1024;
	private static int BUFFER_SIZE = 80920;
	
	private String pathToModel = "";

	public MTLOBJLoader() {
		//Work out if we're running within an android environment
		Properties p = System.getProperties();
		p.keys();
		
		String jvm = (String)p.get("java.vm.name");
       
		runningAndroid = jvm.equals("Dalvik");
	}

	/**
	 * Forces the loader to load from source file rather than optimized cache files (Which may be out of date)
	 * @param loadFromSource - Enables load from source;
	 */
	public void alwaysLoadSource(boolean loadFromSource)
	{
		alwaysLoadSource = loadFromSource;
	}

	/**
	 * Enables or disables auto caching.
	 * @param allowCaching - Enables auto caching
	 */
	public void allowAutoCaching(boolean allowCaching)
	{
		autoCaching = allowCaching;
	}

	/**
	 * Obj allows duplicate entries for vertex information, this will reduce the memory footprint by not including
	 * them at all
	 */
	public static void optimizeMemoryFootprint()
	{
		optimizeIndiceMemoryFootprint = true;
	}

	/**
	 * Gets the model files
	 * @param vertFile - The name of the obj file to load
	 * @param modelPath - The directory in which to find the obj file
	 * @param model - The model to place the data
	 */
	@Override
	public void getModel(String vertFile, String modelPath, Model model) {

		this.model = model;

		// Backslashes become slashes and a trailing slash is added, so plain concatenation builds
		// paths. For example, "models\car" becomes "models/car/".
		String pathToModel = modelPath.replace("\\", "/");
		String verticesFileName = vertFile.replace("\\", "/");
		
		if(pathToModel.endsWith("/"))
		{
			this.pathToModel = pathToModel;
		}
		else
		{
			this.pathToModel = pathToModel + "/";
		}
		
		String verticesFileFullPath = this.pathToModel + verticesFileName;
		
		materials = new ArrayList<Material>();
		meshes = new ArrayList<Mesh>();
	
		if(runningAndroid == false)
		{
			System.out.println("Getting model: " + verticesFileFullPath);
		}
		else
		{
			Log.i("MTLOBJLoader", "Getting model: " + verticesFileFullPath);
		}
		
		//If asset loading check to see if the manager has been set correctly
		if(LoaderProperties.loaderSource == 2)
		{
			if(LoaderProperties.assetContext != null)
			{
				assetManager = LoaderProperties.assetContext.getAssets();
			}
			else if(runningAndroid)
			{
				Log.e("mtlobjloader", "No context provided for loading from assets. " + this.pathToModel);
			}
			else
			{
				System.out.print("mtlobjloader : Loader.ASSET_LOCAL has been set, yet you are not running an android environment. Please set use the function loadFromLocalFile");
			}
		}
		
		// For example, "models/car/car.obj" gives "models/car/car.obj.cache".
		String cacheFile = verticesFileFullPath.concat(".cache");
		
		//Attempt to load from cache if we haven't set always load from source
		if(alwaysLoadSource == true || loadModelFromCache(cacheFile) == false)
		{
			try {
				loadVerticesFromSource(verticesFileFullPath);
			} catch (IOException e) {
				// The IOException is not rethrown. The meshes collected so far, possibly none, are
				// still set on the model below.
				e.printStackTrace();
				if(runningAndroid)
				{
					Log.i("mtlobjloader", "Unable to load the vertices / material files for this object. Check they are named correctly and it the proper locations, vertices : " + verticesFileFullPath);
				}
				else
				{
					System.out.print("mtlobjloader : Unable to load the vertices / material files for this object, vertices : " + verticesFileFullPath);
				}
			}
			
			//set the model
			
			model.setMeshes(meshes);
			
			model.setVerticesFile(verticesFileFullPath);
			
		}

		if(runningAndroid)
		{
			Log.i("MTLOBJLoader", "Finished loading the model " + verticesFileFullPath + ", Loaded " + model.getNumVertices() + "Vertices " + model.getNumNormals() + "Normals " + model.getNumIndices() + "Indicies" );
		}
		else
		{
			System.out.print("MTLOBJLoader : Finished loading the model " + verticesFileFullPath + ", Loaded " + model.getNumVertices() + "Vertices " + model.getNumNormals() + "Normals " + model.getNumIndices() + "Indicies" );
		}
	}
	
	/**
	 * Appends every "newmtl" block to materials. If loaderSource is neither 1 nor 2, istream stays
	 * null and nothing is read.
	 */
	private void loadMaterials(String materialsFile) throws IOException {
		InputStream istream = null;
		
		if(LoaderProperties.loaderSource == 1)
		{
			File file = new File(materialsFile);
			istream = new FileInputStream(file);
		}
		else if(LoaderProperties.loaderSource == 2)
		{
			if(assetManager != null)
			{
				istream = assetManager.open(materialsFile);
			}
			else
			{
				return;
			}
		}
		
		if(istream != null)
		{
		BufferedReader br = new BufferedReader(new InputStreamReader(istream), READ_BUFFER_SIZE);
		String newline = "";
		String[] substrings = null;
		int substringsCount = 0;
		String subFilePath;

		int len = 0;
		int keywordLen = 0;
		char keyword = 0;
		
		// This placeholder is never added to materials, so attributes that come before the first
		// "newmtl" are discarded.
		Material bufferMaterial = new Material("UNIDENTIFIED");	//	Material currently being filled
		
		try {
			while ((newline = br.readLine()) != null) {
				newline = newline.trim();
				len = newline.length();
				if (len == 0 || '#' == newline.charAt(0)) {
					continue;
				}

				// Splits on any whitespace run, so a map path containing spaces keeps only its
				// first token.
				substrings = wsPattern.split(newline, 0);
				substringsCount = substrings.length;
				
				// A keyword with no value is ignored.
				if (substringsCount >= 2) {
					keywordLen = substrings[0].length();

					// Keywords are sorted by token length first, then matched with startsWith
					// against the whole line.
					if (keywordLen == 8) {
						//	Normal map
						if(len > 9)
						{
							if (newline.startsWith("map_Bump", 0) || newline.startsWith("map_Disp", 0) || newline.startsWith("bump", 0) || newline.startsWith("map_bump", 0))
							{
								subFilePath = substrings[1].replace("\\", "/");
								
								if (subFilePath.startsWith("./", 0) || subFilePath.startsWith(".\\", 0))
								{
									// Drops a leading "./", so "./tex/a.png" resolves as
									// pathToModel + "tex/a.png".
									subFilePath = subFilePath.substring(2).replace("\\", "/");
								}
								
								System.out.println("Normal map loaded from OBJ");
								
								Texture tex = new Texture(pathToModel + subFilePath);
								// Texture type codes used in this method: 0 diffuse, 1 normal, 2
								// emission, 3 specular.
								tex.setType(1);
								tex.setPathType(Texture.PATH_LOADER);
								
								bufferMaterial.setNormalMap(tex);
							}
						}
					} else if (keywordLen == 6) {
						// Check for six letter key words
						if (substrings[0].startsWith("newmtl", 0)) {
							//	'newmtl' statement found. This starts a new material.
							bufferMaterial = new Material(substrings[1]);
							
							// The material is listed as soon as it is created, so the statements
							// that follow modify the listed instance.
							materials.add(bufferMaterial);
							continue;
						}
						
						if(len > 7)
						{
							//	Diffuse map
							if(newline.startsWith("map_Kd", 0))
							{
								subFilePath = substrings[1].replace("\\", "/");
								
								if (subFilePath.startsWith("./", 0) || subFilePath.startsWith(".\\", 0))
								{
									subFilePath = subFilePath.substring(2).replace("\\", "/");
								}
								
								Texture tex = new Texture(pathToModel + subFilePath);
								tex.setType(0);
								tex.setPathType(Texture.PATH_LOADER);
								
								bufferMaterial.setTexture(tex);
							}
							
							//	Specular color map
							if(newline.startsWith("map_Ks", 0))
							{
								subFilePath = substrings[1].replace("\\", "/");
								
								if (subFilePath.startsWith("./", 0) || subFilePath.startsWith(".\\", 0))
								{
									subFilePath = subFilePath.substring(2).replace("\\", "/");
								}
								
								Texture tex = new Texture(pathToModel + subFilePath);
								tex.setType(3);
								tex.setPathType(Texture.PATH_LOADER);
								
								bufferMaterial.setSpecularMap(tex);
							}

							//	Emission map
							if(newline.startsWith("map_Ke", 0))
							{
								subFilePath = substrings[1].replace("\\", "/");
								
								if (subFilePath.startsWith("./", 0) || subFilePath.startsWith(".\\", 0))
								{
									subFilePath = subFilePath.substring(2).replace("\\", "/");
								}
								
								Texture tex = new Texture(pathToModel + subFilePath);
								tex.setType(2);
								tex.setPathType(Texture.PATH_LOADER);
								
								bufferMaterial.setEmissionMap(tex);
							}

							//	Normal map
							//	The following key words are used to define normal maps.
							if (newline.startsWith("bump", 0) || newline.startsWith("map_Bump", 0) || newline.startsWith("map_Disp", 0)|| newline.startsWith("map_bump", 0))
							{
								subFilePath = substrings[1].replace("\\", "/");
								
								if (subFilePath.startsWith("./", 0) || subFilePath.startsWith(".\\", 0))
								{
									subFilePath = subFilePath.substring(2).replace("\\", "/");
								}
								
								System.out.println("Normal map loaded from OBJ");
								
								Texture tex = new Texture(pathToModel + subFilePath);
								tex.setType(1);
								tex.setPathType(Texture.PATH_LOADER);
								
								bufferMaterial.setNormalMap(tex);
							}
						}
					} else if (keywordLen == 4) {
						if(len > 5)
						{
							//	Normal map
							if (newline.startsWith("bump", 0))
							{
								subFilePath = substrings[1].replace("\\", "/");
								
								if (subFilePath.startsWith("./", 0) || subFilePath.startsWith(".\\", 0))
								{
									subFilePath = subFilePath.substring(2).replace("\\", "/");
								}
								
								System.out.println("Normal map loaded from OBJ");
								
								Texture tex = new Texture(pathToModel + subFilePath);
								tex.setType(1);
								tex.setPathType(Texture.PATH_LOADER);
								
								bufferMaterial.setNormalMap(tex);
							}
						}

					} else if (keywordLen == 2) {
						// Colours and shininess

						if(newline.startsWith("Ka", 0))
						{
							Vector4f ambient_Color_Ka = bufferMaterial.getAmbientColour();
							
							// Needs three values after the keyword. A shorter line throws, the
							// outer catch ends parsing, and the rest of the file is skipped.
							ambient_Color_Ka.setX(Float.parseFloat(substrings[1]));
							ambient_Color_Ka.setY(Float.parseFloat(substrings[2]));
							ambient_Color_Ka.setZ(Float.parseFloat(substrings[3]));
							continue;
						}
						if(newline.startsWith("Kd", 0))
						{
							Vector4f diffuse_Color_Kd = bufferMaterial.getDiffuseColour();
							
							diffuse_Color_Kd.setX(Float.parseFloat(substrings[1]));
							diffuse_Color_Kd.setY(Float.parseFloat(substrings[2]));
							diffuse_Color_Kd.setZ(Float.parseFloat(substrings[3]));
							continue;
						}
						if(newline.startsWith("Ks", 0))
						{
							Vector4f specular_Color_Ks = bufferMaterial.getSpecularColour();
							
							specular_Color_Ks.setX(Float.parseFloat(substrings[1]));
							specular_Color_Ks.setY(Float.parseFloat(substrings[2]));
							specular_Color_Ks.setZ(Float.parseFloat(substrings[3]));
							continue;
						}
						if(newline.startsWith("Ns", 0))
						{
							//	Shininess is stored inverted from the OBJ range of 0 to 1000
							bufferMaterial.setShininess(1000.0f - Float.parseFloat(substrings[1]));
							continue;
						}
					} else if (keywordLen == 1 ) {
						//	Alpha or 'dissolve', 0 being invisible to 1 being fully opaque
						keyword = newline.charAt(0);
						
						if (keyword == 'd')
						{
							bufferMaterial.setOpacity(Float.parseFloat(substrings[1]));
							continue;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			// Any parse error stops the loop. Materials read before the error are kept.
			Log.e("MTLOBJLoader", "Error while parsing " + materialsFile + " at line: " + newline);
		}
		
		// The close calls still run after a parse error, because the catch takes every Exception
		// from the loop.
		br.close();
		istream.close();
		
		}
	}

	
	private void loadVerticesFromSource(String verticesFile) throws IOException
	{
		InputStream istream = null;
		
		if(LoaderProperties.loaderSource == 1)
		{
			File file = new File(verticesFile);
			istream = new FileInputStream(file);
		}
		else if(LoaderProperties.loaderSource == 2)
		{
			if(assetManager != null)
			{
				istream = assetManager.open(verticesFile);
			}
			else
			{
				return;
			}
		}
		
		if(istream != null)
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(istream), READ_BUFFER_SIZE);
			String newline = "";
			String[] substrings = null;
			String[] indices = null;
			int substringsCount = 0;
			String subFilePath;
			String materialsFile = "";
	
			int len = 0;
			int keywordLen = 0;
			char keyword = 0;
			
			// Faces that come before the first matching "usemtl" go to this starting mesh, with a
			// default material. It joins meshes with its first face.
			Mesh bufferMesh = new Mesh(new VertexArrayObject(model.getVertices(), model.getNormals(), model.getTextureCoords()), new Material(""));	//	Mesh that receives the following faces
			
			// The next output index inside the current mesh. It is a short whose bits are read as
			// unsigned, as the draw calls read them, so it holds values up to 65535.
			short cachedIndex = 0;

			// Cleared on each "usemtl", so it only holds indices of the current mesh.
			ArrayList<Indice> foundIndices = new ArrayList<Indice>();
			
			try {
				while ((newline = br.readLine()) != null) {
					newline = newline.trim();
					len = newline.length();
					if (len == 0 || '#' == newline.charAt(0)) {
						continue;
					}

					substrings = wsPattern.split(newline, 0);
					substringsCount = substrings.length;
					if (substringsCount >= 2) {
						keywordLen = substrings[0].length();
						if (keywordLen == 6) {
							// Check for six letter key words
							if (substrings[0].startsWith("mtllib", 0)) {
								subFilePath = substrings[1];
								
								if (subFilePath.startsWith("./", 0) || subFilePath.startsWith(".\\", 0))
								{
									subFilePath = subFilePath.substring(2);
								}
								materialsFile = pathToModel + subFilePath;
								model.setMaterialsFile(materialsFile);
								loadMaterials(materialsFile);
								continue;
							} 
							else if (substrings[0].startsWith("usemtl", 0)) 
							{
								//	'usemtl' statement found. The following faces go to the mesh of the named material,
								//	which is created if it doesn't exist yet.
								String materialName = substrings[1];
								foundIndices.clear();

								boolean alreadyCached = false;
								// There is no break, so the last mesh with that material name
								// wins.
								for(Mesh cacheMesh: meshes)
								{
									if(cacheMesh.getMaterial().getName().equals(materialName))
									{
										alreadyCached = true;
										bufferMesh = cacheMesh;

										// Numbering resumes after the mesh's highest index. If the
										// highest is 41, the next face corner gets 42.
										cachedIndex = (short) (cacheMesh.getVAO().getHighestIndice() + 1);
									}
								}
								
								if(alreadyCached == false)
								{
									// A name with no matching material creates no mesh.
									for (Material mat:materials)
									{
										if(mat.getName().equals(materialName))
										{
											// The new VAO takes the model's current vertex, normal
											// and coordinate lists.
											bufferMesh = new Mesh(new VertexArrayObject(model.getVertices(), model.getNormals(), model.getTextureCoords()), mat);
											meshes.add(bufferMesh);
											bufferMesh.setName(verticesFile + mat.getName());
											cachedIndex = 0;
										}
									}
								}
								
								continue;
							}
						} 
						else if (keywordLen == 2) 
						{
							// Texture coordinates and normals

							if(substrings[0].startsWith("vt", 0))
							{
								TextureCoord coord = new TextureCoord(
										Float.valueOf(substrings[1]),
										flipUCoord?Float.valueOf(substrings[2]) * -1:Float.valueOf(substrings[2]));
								model.addTextureCoord(coord);
	
								continue;
							}
							if(substrings[0].startsWith("vn", 0))
							{
								model.addNormal(new Normal(Float.valueOf(substrings[1]), Float.valueOf(substrings[2]), Float.valueOf(substrings[3])));
								continue;
							}
						} 
						else if (keywordLen == 1) 
						{
							// Vertices and faces
							keyword = substrings[0].charAt(0);
							if (keyword == 'v')
							{
								model.addVertex(new Vertex(Float.valueOf(substrings[1]), Float.valueOf(substrings[2]), Float.valueOf(substrings[3])));
								
								continue;
							}
							if (keyword == 'f')
							{
								if (!meshes.contains(bufferMesh))
								{
									meshes.add(bufferMesh);
								}
								// Keep the mesh's data in sync with the model's data
								if (model.getNumVertices() != bufferMesh.getVAO().getNumVertices())
								{
									bufferMesh.getVAO().setVertices(model.getVertices());
								}
								if (model.getNumNormals() != bufferMesh.getVAO().getNumNormals()) 
								{
									bufferMesh.getVAO().setNormals(model.getNormals());
								}
								if(model.getNumTextureCoords() != bufferMesh.getVAO().getNumTextureCoords())
								{
									bufferMesh.getVAO().setTextureCoords(model.getTextureCoords());
								}

								// Cycle through the vertices of the face
								for(int i = 1; i < substrings.length; i++)
								{
									// "1//3" splits to ["1","","3"] and "1/2" to ["1","2"].
									// Trailing empty parts are dropped, so "1/2/" also gives two
									// parts.
									indices = slashPattern.split(substrings[i], 0);
	
									int indicesCount = indices.length;
	
									int vertexIndice = 0;
	
									int texCoordIndice = 0;
									int normalIndice = 0;
	
									if (indicesCount == 3) {
	
										if(indices[1].length() == 0)
										{
											//String indices do not contain TextureCoords (String space between vertex and normal indices)
											vertexIndice = Integer.valueOf(indices[0]);
											normalIndice = Integer.valueOf(indices[2]);
										}
										else
										{
											//String indices contain TexureCoords
											vertexIndice = Integer.valueOf(indices[0]);
	
											texCoordIndice = Integer.valueOf(indices[1]);
	
											// With an empty list, the index falls back to 0, which
											// points at the placeholder added after the loop.
											if(model.getNumTextureCoords() == 0)
											{
												texCoordIndice = 0;
											}
	
											normalIndice = Integer.valueOf(indices[2]);
											
											if(model.getNumNormals() == 0)
											{
												normalIndice = 0;
											}
										}
									} else if (indicesCount == 2) {
										// String indices do not contain Normals
	
										vertexIndice = Integer.valueOf(indices[0]);
	
										texCoordIndice = Integer.valueOf(indices[1]);
	
									} else if (indicesCount == 1)
									{
										vertexIndice = Integer.valueOf(indices[0]);
	
									}
									else
									{
										// A corner with more than three parts is skipped without
										// being counted.
										continue;
									}
	
									// Negative indices are relative to the end of the lists
									if (vertexIndice < 0)
										vertexIndice += (model.getNumVertices() + 1);
	
									if (normalIndice < 0)
										normalIndice += (model.getNumNormals() + 1);
	
									if (texCoordIndice < 0)
										texCoordIndice += (model.getNumTextureCoords() + 1);
	
									// OBJ indices start at 1
									if (vertexIndice > 0)
										--vertexIndice;
	
									if (normalIndice > 0)
										--normalIndice;
	
									if (texCoordIndice > 0)
										--texCoordIndice;
	
									// Each Indice carries the output index it will have in this
									// mesh.
									Indice newIndice = new Indice(vertexIndice, normalIndice, texCoordIndice, cachedIndex);
									
									if(optimizeIndiceMemoryFootprint == true)
									{
										boolean foundExistingIndice = false;
										for(Indice indice: foundIndices)
										{
											if(indice.compare(newIndice))
											{
												// A reused Indice keeps its earlier output index, so
												// cachedIndex does not advance.
												bufferMesh.getVAO().addIndice(indice);
												foundExistingIndice = true;
												break;
											}
										}
										
										if(foundExistingIndice == false)
										{
											foundIndices.add(newIndice);
											bufferMesh.getVAO().addIndice(newIndice);
											cachedIndex++;
											
										}
									}
									else
									{
										bufferMesh.getVAO().addIndice(newIndice);
										cachedIndex++;
									}
									
								}
							}
						}
					}
				}
				
				// These placeholders make sure index 0 is valid when the file has no "vt" or "vn"
				// lines.
				if(model.getNumTextureCoords() == 0)
				{
					model.addTextureCoord(new TextureCoord(0.0f, 0.0f));
				}
				
				if(model.getNumNormals() == 0)
				{
					model.addNormal(new Normal(0.0f, 0.0f, 0.0f));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				
				// A non-numeric value or a missing coordinate stops parsing here. Data read before
				// that point is kept.
				Node.logError("MTLOBJLoader", "Error while parsing " + verticesFile + " at line: " + newline);
			}
			
			br.close();
			istream.close();
		}
	}
	
	private boolean loadModelFromCache(String cacheFile)
	{
		// The result reports whether the cache file could be opened and read.
		boolean returnValue = true;
		InputStream istream = null;
		
		if(LoaderProperties.loaderSource == 1)
		{
			try
			{
				File file = new File(cacheFile);
				istream = new FileInputStream(file);
			}
			catch(IOException e)
			{
				e.printStackTrace();
				if(runningAndroid)
				{
					Log.i("mtlloader", "Unable to load cache file from disk, reverting to source OBJ file");
				}
				else
				{
					System.out.println("MTLOBJLoader : Unable to load cache file from disk, reverting to source OBJ file");
				}
				
				returnValue = false;
			}
			
		}
		else if(LoaderProperties.loaderSource == 2)
		{
			if(assetManager == null)
			{
				returnValue = false;
			}
			
			if(returnValue)
			{
				try
				{
					istream = assetManager.open(cacheFile);
				}
				catch(Exception e)
				{
					if(runningAndroid)
					{
						Log.i("mtlloader", "Asset Manager Present but no cache file dfound. Will now attempt to load from source obj file");
					}
					else
					{
						System.out.println("MTLOBJLoader: Asset Manager Present but no cache file dfound. Will now attempt to load from source obj file");
					}

					returnValue = false;
				}
			} 
		}
		
		if(istream != null)
		{
			long start = System.currentTimeMillis();
			
			Model bufferModel;
			
			try {
				bufferModel = (Model) ObjectSerialisation.deserializeObject(istream);
				if (bufferModel == null) {
					bufferModel = new Model("");
					returnValue = false;
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
				// If deserialisation fails, an empty Model("") stands in, and false is
				// returned, so the source is parsed.
				bufferModel = new Model("");
				returnValue = false;
			}
			 
			
			long end = System.currentTimeMillis();
			
			if(runningAndroid)
			{
				Log.i("mtlobjloader", "Object deserialisation took: " + (end - start) + "ms");
			}
			

			// Copy the cached meshes and file names into the model
			model.setMeshes(bufferModel.getMeshes());
			model.setMaterialsFile(bufferModel.getMaterialsFile());
			model.setVerticesFile(bufferModel.getVerticesFile());
		}
		
		return returnValue;
	}
	
}
