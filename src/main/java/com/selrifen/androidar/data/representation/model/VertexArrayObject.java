/*
 * Holds a triangle mesh's vertex attributes and indices in Java lists, packs them into one
 * interleaved float buffer plus a 16-bit index buffer, and uploads both as OpenGL buffer objects.
 * Callers fill positions, normals, texture coordinates, optional blend data and indices through
 * the setters or addIndice, which also groups every three indices into a Face. One of the build
 * methods, matching the GL flavour in use (desktop GL2ES2, desktop GL3, Android GLES 3.0 or
 * Android GLES 2.0), first runs loadIntoBuffers to choose the layout and fill the buffers, then
 * generates or reuses GL buffer names and uploads. The use flags, offsets, stride and
 * numUniqueVertices written by loadIntoBuffers are the state the upload and attribute setup read,
 * so they only hold meaningful values after a build. A static switch makes later builds drop the
 * CPU lists once they are packed.
 */
package com.selrifen.androidar.data.representation.model;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;

import com.selrifen.androidar.data.representation.graph.GL3.MeshRenderCallGL3;
import com.selrifen.androidar.data.representation.graph.GLES30.MeshRenderCallGLES30;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.shader.ShaderAnimatedMesh;
import com.selrifen.androidar.data.representation.shader.ShaderNormalMap;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL3;

public class VertexArrayObject extends Renderable {

	/**
	 * Static, so once releaseDataAfterLoadedIntoBuffers() is called, every instance's later
	 * loadIntoBuffers nulls its vertex, normal, texture-coordinate and index lists after packing;
	 * no shown code sets it back to false.
	 */
	private static boolean releaseDataAfterLoadedIntoBuffers = false;
	
	/**
	 * Highest Indice.getIndex() passed to addIndice; -1 means none added yet, and setIndices does
	 * not update it.
	 */
	protected int maxIndice = -1;
	
	public ArrayList<Integer> blendIndices;
	public ArrayList<Integer> blendWeights;
	
	public int numIndices = 0;
	
	public int indiceBufferSize = 0;
	/**
	 * Byte capacity of the index buffer after the last loadIntoBuffers; -1 until the first one.
	 */
	public int lastIndexBufferCapacity=-1;
	/**
	 * Set by loadIntoBuffers to the highest index plus one; it sizes both the interleaved buffer
	 * and the array-buffer upload.
	 */
	protected int numUniqueVertices=-1;
	
	public boolean GL11VBOsGenerated = false, GL20VBOsGenerated = false;
	
	public boolean loadedOntoGFX = false;
	private boolean reloadbuffers = false;
	
	/**
	 * GL usage constant handed to glBufferData by the GL3 builds; -1 means unset, in which case
	 * loadIntoBuffers applies setMeshUploadType(UPLOAD_STATIC).
	 */
	protected int meshUploadType = -1;
	
	public enum UPLOAD_TYPE 
	{UPLOAD_STATIC,UPLOAD_STREAM, UPLOAD_DYNAMIC};
	
	public UPLOAD_TYPE currentUploadType = UPLOAD_TYPE.UPLOAD_STATIC; //Set vbo default to static 
	
	
	//Data which needs to be loaded onto the graphics buffers/video memory
	private ByteBuffer ebb;//To be loaded as a single interleaved array -> element buffer binary, ebb
	private ByteBuffer ibb;
	
	
	//vbo id's
	public int  elementBufferObject = -1, 
			indiceBufferObject = -1, 
			colourBufferObject = -1;
	/**
	 * One-element array so glGenVertexArrays can write the generated name into it; stays -1 until
	 * a GL3 build creates the VAO.
	 */
	public int[] vao={-1};
	
	//Buffers filled in loadIntoBuffers
	private ByteBuffer elementBuffer;
	private ByteBuffer indexBuffer;
	private ByteBuffer colourBuffer;
	private ShortBuffer shortBuffer;

	//flag's to determine which handles to bind
	public boolean useVerts=false,useNormals=false,useTexCoords=false,useColours=false, useTanBiNormals = false, useBlendingIndices = false, useBlendingWeights = false;

	//element offsets
	public int
	vertOffset=0, normalOffset =3,texCoord0Offset = 6, tangentOffset = 8, binormalOffset = 11;
	/**
	 * Offsets are counted in floats. The defaults describe the full layout with every attribute
	 * present: 3 position + 3 normal + 2 texcoord + 3 tangent + 3 binormal floats put blend
	 * indices at 14 and weights at 18. loadIntoBuffers overwrites the offsets of the attributes
	 * actually present.
	 */
	public int
	blendIndOffset = 14, blendWghtOffset = 18;

	//element offsets in bytes
	public int vertOffsetBytes = -1, normalOffsetBytes = -1, texCoodOffsetBytes = -1, tangentOffsetBytes = -1, binormalOffsetBytes = -1, blendingIndOffsetBytes = -1, blendingWghtOffsetBytes = -1;
	
	protected ArrayList<Vertex> tangents, binormals;;
	/**
	 * Optional per-vertex tangents from setTangents; when set, loadIntoBuffers reads them by each
	 * Indice's vertex field instead of computing per-face tangents.
	 */
	protected ArrayList<Vector3f> tangentList;
	
	protected ArrayList<Face> faces;
	
	/**
	 * 16-bit copy of the index order that is written into the index buffer; it is reused across
	 * rebuilds while its length still matches.
	 */
	protected short[] indicesData;
	
	//element size(s)
	public final int 
	vertSize=3, 
	normalSize=3, 
	textCoordSize=2, 
	colourSize=4, 
	tangentSize = 3,
	binormalSize = 3,
	blendingIndSize = 4,
	blendingWeightSize = 4;
	
	/**
	 * elementSize counts floats per vertex record; stride is that times four bytes. Example:
	 * position, normal and texcoord give 8 floats and a 32-byte stride.
	 */
	public int elementSize=0,stride=0;//Computed in loadIntoBuffers, stride is in bytes
	
	/**
	 * Counts indices added since the last Face was formed; addIndice resets it to 0 on reaching
	 * three.
	 */
	int indiceCounter = 0;
	/**
	 * Cursor shared by both index scans in loadIntoBuffers, reset to 0 before each scan.
	 */
	private int indexPos = 0;
	
	/**
	 * Scratch out-parameter for glGenBuffers in the GL3 builds.
	 */
	int[] buffers = new int[1];
	
	public ArrayList<Vertex> vertices;
	public ArrayList<TextureCoord> textureCoords;
	public ArrayList<Normal> normals;
	protected ArrayList<ColourRGBA> colours;
	protected ArrayList<Indice> indices;
	/**
	 * Counts cached by the constructors and setters; the getNum methods instead read the current
	 * list sizes and return 0 for a null list.
	 */
	public int numVertices, numTextureCoords, numNormals;
	protected int numColours;
	
	/**
	 * Empty Constructor.
	 */
	public VertexArrayObject(){
		vertices = null;
		textureCoords= null;
		normals = null;
		colours = null;
		indices = new ArrayList<Indice>();
		numVertices = 0;
		numTextureCoords = 0;
		numNormals =  0;
		numIndices = 0;
		numColours = 0;
	}
	
	/**
	 * Keeps the given lists by reference and caches their sizes; each list must be non-null
	 * because size() is called on it. Colours stay null, so no colour buffer is built unless
	 * setColours is called.
	 */
	public VertexArrayObject(ArrayList<Vertex> verts,ArrayList<Normal> norms,ArrayList<TextureCoord> coords){
		vertices = verts;
		normals = norms;
		textureCoords = coords;
		colours = null;
		indices = new ArrayList<Indice>();
		numVertices =verts.size();
		numTextureCoords = coords.size();
		numNormals =  norms.size();
		numIndices = 0;
		numColours = 0;
	}

	/**
	 * Affects only builds that run after this call, not buffers that are already packed.
	 */
	public static void releaseDataAfterLoadedIntoBuffers()
	{
		releaseDataAfterLoadedIntoBuffers = true;
	}
	
	public ArrayList<Vertex> getVertices(){
		return vertices;
	}
	public ArrayList<Integer> getBlendIndices()
	{
		return blendIndices;
	}
	public ArrayList<Integer> getBlendWeights()
	{
		return blendWeights;
	}
	

	public ArrayList<ColourRGBA> getColours(){
		return colours;
	}
	
	public ArrayList<TextureCoord> getTextureCoords(){
		return textureCoords;
	}
	
	/**
	 * The list is consulted only when tangent output is on, indexed by each Indice's vertex field.
	 */
	public void setTangents(ArrayList<Vector3f> tangents)
	{
		this.tangentList = tangents;
	}
	
	public ArrayList<Vector3f> getTangents()
	{
		return tangentList;
	}

	public ArrayList<Normal> getNormals(){
		return normals;
	}
	
	
	
	public void setFaces(ArrayList<Face> faces){
		this.faces = faces;
	}
	
	public ArrayList<Indice> getIndices(){
		return indices;
	}
	
	/**
	 * A null argument is ignored. loadIntoBuffers takes index data from faces whenever faces is
	 * non-null, so faces built earlier by addIndice take precedence over a list set here.
	 */
	public void setIndices(ArrayList<Indice> indices){
		if(indices!=null){
			this.indices = indices;
			numIndices = indices.size();
			setDirty();
		}
	}
	
	public void setBlendingWeights(ArrayList<Integer> weights)
	{
		blendWeights = weights;
	}
	
	public void setBlendingIndices(ArrayList<Integer> indices)
	{
		this.blendIndices = indices;
	}
	
	/**
	 * Appends the index, raises maxIndice when needed, and on every third call since the last face
	 * wraps the last three indices in a Face. Example: adding 0, 1, 2 yields Face(0,1,2); the
	 * fourth and fifth calls form no face until the sixth.
	 */
	public void addIndice(Indice i) throws Exception{
		if(i.getIndex()>maxIndice){
			maxIndice = i.getIndex();
		}
		indices.add(i);
		numIndices++;
		indiceCounter++;
		if(indiceCounter>=3){
			if(faces==null){
				faces = new ArrayList<Face>();
			}
			// p1 is the newest index, so Face(p3,p2,p1) keeps the order in which the indices were
			// added.
			Indice p1=getIndices().get(getIndices().size() - 1);
			Indice p2=getIndices().get(getIndices().size() - 2);
			Indice p3=getIndices().get(getIndices().size() - 3);
			Face f = new Face(p3,p2,p1);
			faces.add(f);
			indiceCounter = 0;
		}
		setDirty();
	}
	
	/**
	 * List.remove(Object) drops the first element equal to i.
	 */
	public void removeIndice(Indice i){
		if(indices!=null){
			indices.remove(i);
			numIndices--;
			setDirty();
		}
	}
	
	public int getHighestIndice(){
		return maxIndice;
	}
	
	/**
	 * Once faces exist, loadIntoBuffers builds the index data from them rather than from the
	 * indices list.
	 */
	public void addFace(Face f){
		if(faces==null){
			faces = new ArrayList<Face>();
		}
		faces.add(f);
	}
	
	public void removeFace(Face f){
		if(faces!=null){
			faces.remove(f);
		}
	}
	
	public ArrayList<Face> getFaces(){
		return faces;
	}
	
	public int getNumColours(){
		int ret=0;
		if(colours!=null){
			ret=colours.size();
		}
		return ret;
	}
	
	public int getNumVertices(){
		int ret=0;
		if(vertices!=null){
			ret=vertices.size();
		}
		return ret;
	}
	
	public int getNumNormals(){
		int ret=0;
		if(normals!=null){
			ret=normals.size();
		}
		return ret;
	}
	
	public int getNumTextureCoords(){
		int ret=0;
		if(textureCoords!=null){
			ret=textureCoords.size();
		}
		return ret;
	}
	
	public int getNumIndices(){
		int ret=0;
		if(indices!=null){
			ret=indices.size();
		}
		return ret;
	}
	
	/**
	 * A null argument keeps the previous list but still marks the mesh dirty; the other setters
	 * below follow the same pattern.
	 */
	public void setVertices(ArrayList<Vertex> vertices){
		if(vertices!=null){
			this.vertices = vertices;
			numVertices = vertices.size();
		}
		setDirty();
	}
	
	public void setTextureCoords(ArrayList<TextureCoord> textureCoords){
		if(textureCoords!=null){
			this.textureCoords= textureCoords;
			numTextureCoords = textureCoords.size();
		}
		setDirty();
	}
	
	public void setNormals(ArrayList<Normal> normals){
		if(normals!=null){
			this.normals = normals;
			numNormals = normals.size();
		}
		setDirty();
	}
	
	public void setColours(ArrayList<ColourRGBA> colours){
		if(colours!=null){
			this.colours = colours;
			numColours = colours.size();
		}
		setDirty();
	}
	
	//enables tangent data, only when texture coordinates are present
	public void setUseTBN()
	{
		// The flag is one-way, since nothing shown clears it. findTBN derives tangents from UV
		// deltas, which is why texture coordinates are required; faces must also exist at build
		// time unless setTangents supplied a list.
		if(!useTanBiNormals && getNumTextureCoords()>0)
		{
			this.useTanBiNormals = true;
			setDirty();
		}
	}
	
	/**
	 * Solves Edge1 = dU1·T + dV1·B and Edge2 = dU2·T + dV2·B for the tangent T by Cramer's rule,
	 * then normalizes both outputs in place. Example: Edge1=(1,0,0), Edge2=(0,1,0) with UV deltas
	 * (1,0) and (0,1) give det 1 and tangent (1,0,0). If the UV deltas are parallel the
	 * determinant is 0, 1.0f/0 is infinite, and the outputs become infinite or NaN.
	 */
	private void findTBN(Vertex[] vertices, TextureCoord[] texCoords, Vector3f biTangentOutput, Vector3f tangentOutPut)
	{
		// Shortcuts for vertices
	    Vertex v0 = vertices[0];
	    Vertex v1 = vertices[1];
	    Vertex v2 = vertices[2];
	 
	    // Shortcuts for UVs
	    TextureCoord t0 = texCoords[0];
	    TextureCoord t1 = texCoords[1];
	    TextureCoord t2 = texCoords[2];
	 
	    // Edges of the triangle : postion delta
	    Vector4f Edge1 = new Vector4f();
	    Vector4f Edge2 = new Vector4f();
	    
	    // Edges are taken relative to v0, and only their x, y and z components are read below.
	    v1.subtract(v0, Edge1);
	    v2.subtract(v0, Edge2);
	    
	    // UV delta
	    float DeltaU1 = t1.u() - t0.u();
	    float DeltaV1 = t1.v() - t0.v();
	    float DeltaU2 = t2.u() - t0.u();
	    float DeltaV2 = t2.v() - t0.v();
	 
	    float invDet = 1.0f / (DeltaU1 * DeltaV2 - DeltaU2 * DeltaV1);
	    tangentOutPut.x( (Edge1.x() * DeltaV2 - Edge2.x() * DeltaV1)*invDet );
	    tangentOutPut.y( (Edge1.y() * DeltaV2 - Edge2.y() * DeltaV1)*invDet );
	    tangentOutPut.z( (Edge1.z() * DeltaV2 - Edge2.z() * DeltaV1)*invDet );
	    
	    biTangentOutput.x( (-DeltaU2 * Edge1.x() - Edge2.x()* DeltaU1)*invDet );
	    biTangentOutput.y( (-DeltaU2 * Edge1.y() - Edge2.y()* DeltaU1)*invDet );
	    biTangentOutput.z( (-DeltaU2 * Edge1.z() - Edge2.z()* DeltaU1)*invDet );
	 
	
	    tangentOutPut.normalize();
	    biTangentOutput.normalize();
	}
	
	/**
	 * Packs the CPU lists in six steps: choose the layout and stride, count unique vertices,
	 * optionally compute per-face tangents, write one interleaved record per new index, build the
	 * 16-bit index array, and finally handle colours and release. Every build method calls this
	 * first, so the flags, offsets and numUniqueVertices it sets are what the upload uses.
	 */
	private void loadIntoBuffers() throws OutOfMemoryError{

		if(meshUploadType==-1){
			setMeshUploadType(UPLOAD_TYPE.UPLOAD_STATIC);
		}
		
		byte[] colours = null;
		
		// Running float count: each present attribute records its offset here and then advances
		// it. Example with position, normal and texcoord: offsets 0, 3 and 6 floats (0, 12 and 24
		// bytes), ending at 8.
		int eSize =0;

		if(getNumVertices()>0){
			//Load Vertices interleaved at the beginning
			useVerts=true;
			vertOffset = eSize;
			vertOffsetBytes = vertOffset*4;
			eSize+=vertSize;
		}
		if(getNumNormals()>0){
			useNormals=true;
			normalOffset = eSize;
			normalOffsetBytes = normalOffset*4;
			eSize+=normalSize;
		}
		if(getNumTextureCoords()>0){
			//We accept just one texCoord array,
			//but it can be optimized
			useTexCoords=true;
			texCoord0Offset = eSize;
			texCoodOffsetBytes = texCoord0Offset*4;
			eSize+=textCoordSize;
		}
		
		// Once tangents are switched on, faces must be non-null for the tangent pass below.
		if(useTanBiNormals)
		{
			tangentOffset = eSize;
			tangentOffsetBytes = tangentOffset*4;
			eSize+=tangentSize;
		}
		
		// Blend indices and weights are laid out independently, but the GL3 builds enable them
		// only as a pair.
		if(blendIndices!=null && blendIndices.size()>0)
		{
			useBlendingIndices = true;
			blendIndOffset = eSize;
			blendingIndOffsetBytes = blendIndOffset*4;
			eSize+=blendingIndSize;
		}
		
		if(blendWeights!=null && blendWeights.size()>0)
		{
			useBlendingWeights = true; 
			blendWghtOffset = eSize;
			blendingWghtOffsetBytes = blendWghtOffset*4;
			eSize+=blendingWeightSize;
		}
		
		if(getNumColours()>0){
			//Colour data is allocated but not filled yet
			colours = new byte[getNumIndices()*4];
		}
		
		this.elementSize = eSize;
		// Stride in bytes, at four bytes per float.
		stride = eSize*4;
		
		int currIndex = -1;
		//find the highest index to count unique vertices
		indexPos = 0;
		// First scan: the highest Indice.getIndex() plus one becomes numUniqueVertices, so an
		// empty index list gives -1+1 = 0.
		while(indexPos < getIndices().size())
		{
			Indice i = getIndices().get(indexPos);
			if(i.getIndex()>currIndex)
			{
				currIndex = i.getIndex();
			}
			indexPos++;
		}
		
		numUniqueVertices = currIndex+1;
		
		currIndex = -1;
		int index = 0;
		
		
		
		Vertex[] vertexBi = new Vertex[3];
		TextureCoord[] textBi = new TextureCoord[3];
		
		int vertexCount = 0;
		
		HashMap<Indice, Vector3f> tempMap = null;
		
		// Per-face tangents are computed only when no list was supplied. Each face maps its three
		// Indice keys to the same tangent, so when faces share a key the later face replaces the
		// earlier value; nothing is averaged.
		if(useTanBiNormals && tangentList == null)
		{
			tempMap = new HashMap<Indice, Vector3f>();
			
			for(index = 0; index < faces.size(); index++)
			{
				//calculate the tangent for each face.
				Vector3f binormal = new Vector3f();
				Vector3f tangent = new Vector3f();
		
				Face f = faces.get(index);

				for(int j = 0; j < 3; j++)
				{
					// Each corner looks up its position and its texture coordinate separately, so
					// one corner may point at different positions in the two lists.
					vertexBi[j] =getVertices().get(f.getIndices()[j].getVerticeIndex());
					textBi[j] = getTextureCoords().get(f.getIndices()[j].getTexCoordIndex());
				}
		
				findTBN(vertexBi, textBi, binormal, tangent);
				Indice[] faceIndices = f.getIndices();
				tempMap.put(faceIndices[0], tangent);
				tempMap.put(faceIndices[1], tangent);
				tempMap.put(faceIndices[2], tangent);
			}
		}
		/**
		 * 
		 * Interleave vertex, normal and texture coord data in that order
		 * 
		 */
		if(ebb==null || elementBuffer==null || ebb.capacity()<numUniqueVertices*this.elementSize*4)
		{
			// Reallocated only when missing or too small, so a rebuild with fewer vertices keeps
			// the larger buffer. Example: 4 unique vertices at 8 floats need 4*8*4 = 128 bytes.
			// Native byte order matches what GL reads from a direct buffer.
			this.ebb=ByteBuffer.allocateDirect((numUniqueVertices)*(this.elementSize*4));
			ebb.order(ByteOrder.nativeOrder());
			this.elementBuffer=ebb;
		}
		
		elementBuffer.position(0);
		indexPos = 0;
		// Second scan: it writes one record per index that exceeds every earlier index and skips
		// repeats and lower values. Records are appended in order, so record k matches index k
		// only when new indices first appear as 0, 1, 2, … in sequence. Example: indices
		// 0,1,2,2,1,3 write records for 0, 1, 2 and 3 and skip the middle two.
		while(indexPos < this.indices.size())
		{
			Indice i = this.indices.get(indexPos);
			if(i.getIndex()>currIndex)
			{
				if(useVerts)
				{
					Vertex vert = getVertices().get(i.getVerticeIndex());	
					
					elementBuffer.putFloat(vert.getX());
					elementBuffer.putFloat(vert.getY());
					elementBuffer.putFloat(vert.getZ());
				}
				
				// A negative normal or texcoord index writes zeros instead, which keeps every
				// record the same length so the stride stays valid.
				if(useNormals && i.getNormalIndex()>=0)
				{
					Normal norm = getNormals().get(i.getNormalIndex());	
					
					elementBuffer.putFloat(norm.getxNormal());
					elementBuffer.putFloat(norm.getyNormal());
					elementBuffer.putFloat(norm.getzNormal());
				
				}
				
				if(useNormals && i.getNormalIndex()<0)
				{
					elementBuffer.putFloat(0.0f);
					elementBuffer.putFloat(0.0f);
					elementBuffer.putFloat(0.0f);
				}
				
				if(useTexCoords && i.getTexCoordIndex()>=0)
				{
					TextureCoord texC = getTextureCoords().get(i.getTexCoordIndex());
					
					elementBuffer.putFloat(texC.getuPoint());
					elementBuffer.putFloat(texC.getvPoint());
				}
				
				if(useTexCoords && i.getTexCoordIndex()<0)
				{
					elementBuffer.putFloat(0.0f);
					elementBuffer.putFloat(0.0f);
				}
				
				// tempMap lookups depend on Indice equality; a key that belongs to no face, or a
				// null list entry, gets a zero tangent.
				if(useTanBiNormals)
				{
					Vector3f tan;
					if(tangentList == null)
					{
						tan = tempMap.get(i);
					}
					else
					{
						tan = tangentList.get(i.vertex);
					}
					if(tan!=null)
					{
						elementBuffer.putFloat(tan.x());
						elementBuffer.putFloat(tan.y());
						elementBuffer.putFloat(tan.z());
					}
					else
					{
						elementBuffer.putFloat(0.0f);
						elementBuffer.putFloat(0.0f);
						elementBuffer.putFloat(0.0f);
					}
				}
				
				
				// Blend data holds four entries per vertex, flattened at vertex index times four.
				// Each index is written as a float, as GLES 2.0 has no integer vertex attributes.
				if(useBlendingIndices)
				{
					elementBuffer.putFloat(blendIndices.get(i.getVerticeIndex()*4));
					elementBuffer.putFloat(blendIndices.get(i.getVerticeIndex()*4+1));
					elementBuffer.putFloat(blendIndices.get(i.getVerticeIndex()*4+2));
					elementBuffer.putFloat(blendIndices.get(i.getVerticeIndex()*4+3));
				}
				
				if(useBlendingWeights)
				{
					// Integer weights 0..255 become floats 0..1; for example, 128/255f ≈ 0.502.
					elementBuffer.putFloat(blendWeights.get(i.getVerticeIndex()*4)/255f);
					elementBuffer.putFloat(blendWeights.get(i.getVerticeIndex()*4+1)/255f);
					elementBuffer.putFloat(blendWeights.get(i.getVerticeIndex()*4+2)/255f);
					elementBuffer.putFloat(blendWeights.get(i.getVerticeIndex()*4+3)/255f);
				}
				
				currIndex = i.getIndex();
				vertexCount++;
			}
			indexPos++;
		}
		
		// Rewinds so that glBufferData reads from the start of the packed data.
		elementBuffer.position(0);
		
		//Cleanup data
		if(releaseDataAfterLoadedIntoBuffers)
		{
			// Only the references held by this object are dropped, and System.gc() is just a
			// request to the runtime.
			vertices = null;
			normals = null;
			textureCoords = null;
			if(useTanBiNormals)
			{
			}
			
			System.gc();
			Log.i("Mesh", "Vertex, normal and texture coordinate data released after loaded into buffers.");
		}
		/**
		 * Fill index data
		 */
		
		if(faces==null){
			//Allocate our indice buffer;
			if(indicesData==null || indicesData.length != this.indices.size()){
				indicesData=new short[this.indices.size()];
			}
			// Without faces, the index order is the indices list as it was added.
			for(index=0;index<this.indices.size();index++)
			{
				// The short cast keeps only the low 16 bits, so each index must fit in 16 bits to
				// come through unchanged.
				indicesData[index] = (short) this.indices.get(index).getIndex();
			}
		}else
		{
			//Allocate our indice buffer;
			if(indicesData==null || indicesData.length != faces.size()*3)
			{
				indicesData=new short[faces.size()*3];
			}
			// Each face f fills positions 3f, 3f+1 and 3f+2.
			for(index=0;index<faces.size();index++)
			{
				Indice[] faceIndices = faces.get(index).getIndices();
				indicesData[index*3] = (short) faceIndices[0].getIndex();
				indicesData[index*3+1] = (short) faceIndices[1].getIndex();
				indicesData[index*3+2] = (short) faceIndices[2].getIndex();
			}
		}
		
		
		

		if(indicesData!=null)
		{
			this.indiceBufferSize = indicesData.length;
    	//Load all our data up into bytebuffers
			if(indexBuffer==null || indexBuffer.capacity()!=indicesData.length*2)
			{
				// Two bytes per index; for example, 2 faces give 6 shorts in a 12-byte buffer.
				// shortBuffer is a view sharing indexBuffer's content, so puts through it fill
				// indexBuffer.
				if(faces!=null)
				{
					indexBuffer = ByteBuffer.allocate(faces.size()*2*3);
				}
				else
				{
					indexBuffer = ByteBuffer.allocate(this.indices.size()*2);
				}
		    	indexBuffer.order(ByteOrder.nativeOrder());
		    	shortBuffer = indexBuffer.asShortBuffer();
			}
			shortBuffer.position(0);

			shortBuffer.put(indicesData);    		
			shortBuffer.position(0);
			lastIndexBufferCapacity = indexBuffer.capacity();
		}
		else{
			this.indiceBufferSize = 0;
		}

		if(colours!=null){	
			//Only support one array of colours in this version
			ByteBuffer cbb=ByteBuffer.allocateDirect(getNumIndices()*4*4);
			cbb.order(ByteOrder.nativeOrder());
			colourBuffer=cbb;
			colourBuffer.put(colours);	
			colourBuffer.position(0);
		}
		else{
			colourBuffer=null;
		}
		
		// numIndices is refreshed from the list before the list may be released, so the count
		// stays valid afterwards.
		this.numIndices = this.indices.size();
		if(releaseDataAfterLoadedIntoBuffers)
		{
			indices = null;
			System.gc();
			Log.i("Mesh", "Index data released after loaded into buffers.");
		}

	}
	
	public void buildForGL11()
	{
	}
	/**
	 * Packs the data, then uploads both buffers with GL_STATIC_DRAW on the desktop GL2ES2 context
	 * taken from Node. Buffer names are generated only on the first build and reused afterwards.
	 * No VAO or attribute pointers are set up here.
	 */
	public void buildforDesktopGLES20() throws OutOfMemoryError
	{
		GL2ES2 gl20d = (GL2ES2)Node.getDesktopGLContext();

		loadIntoBuffers();	
		int[] myBuff = new int[1];			
		
		if(indexBuffer!=null)
		{	
			//TODO look at finer grained update buffer method, for now lets just allocate once

			if(indiceBufferObject==-1)
			{
				gl20d.glGenBuffers(1, myBuff, 0);
				indiceBufferObject=myBuff[0];	
			}
			
			gl20d.glBindBuffer(GL2ES2.GL_ELEMENT_ARRAY_BUFFER, indiceBufferObject);
			// indexBuffer.capacity() equals the index count times two bytes, so the whole index
			// array is sent.
			gl20d.glBufferData(GL2ES2.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity(), indexBuffer, GL2ES2.GL_STATIC_DRAW);
			
		}
    	//Load our interleaved element buffer into graphics memory
		if(elementBuffer!=null)
    	{
			if(elementBufferObject==-1)
			{
    		gl20d.glGenBuffers( 1, myBuff, 0);  
    		elementBufferObject = myBuff[0];
			}

    		gl20d.glBindBuffer(GL2ES2.GL_ARRAY_BUFFER, elementBufferObject);
    		
    		// Sends only numUniqueVertices records, even when a reused buffer is larger.
    		gl20d.glBufferData(GL2ES2.GL_ARRAY_BUFFER, 
    				numUniqueVertices*elementSize*4,
    				elementBuffer, 
    				GL2ES2.GL_STATIC_DRAW);
    	}
    	
    	gl20d.glBindBuffer(GL2ES2.GL_ARRAY_BUFFER, 0);
		gl20d.glBindBuffer(GL2ES2.GL_ELEMENT_ARRAY_BUFFER, 0);
    	
		GL20VBOsGenerated = true;
		loadedOntoGFX = true;
	}
	/**
	 * Like the GL2ES2 build, but it also records the attribute layout in a VAO. Each enabled
	 * attribute uses the shared stride, its offset times four bytes, and the location the given
	 * shader reports. Tangents are attached only for a ShaderNormalMap, and blend data only when
	 * both blend lists exist and the shader is a ShaderAnimatedMesh. Usage comes from
	 * meshUploadType.
	 */
	public void buildforDesktopGL3(ShaderProgram current) throws OutOfMemoryError
	{
		GL3 gl20d = (GL3)Node.getDesktopGLContext();

		loadIntoBuffers();	
		
		if(indexBuffer!=null)
		{	
			if(indiceBufferObject==-1)
			{
				gl20d.glGenBuffers(1, buffers, 0);
				indiceBufferObject=buffers[0];	
			}
			
			// The VAO name is created once and reused on rebuilds; binding it before the attribute
			// calls below makes it record their pointers.
			if(vao[0] == -1)
			{
				gl20d.glGenVertexArrays(1, vao, 0);
			}
			
			gl20d.glBindVertexArray(vao[0]);
			
			gl20d.glBindBuffer(GL2ES2.GL_ELEMENT_ARRAY_BUFFER, indiceBufferObject);
			gl20d.glBufferData(GL2ES2.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity(), indexBuffer, meshUploadType);
			
		}
    	//Load our interleaved element buffer into graphics memory
		if(elementBuffer!=null)
    	{
			if(elementBufferObject==-1)
			{
    		gl20d.glGenBuffers( 1, buffers, 0);  
    		elementBufferObject = buffers[0];
			}

    		gl20d.glBindBuffer(GL2ES2.GL_ARRAY_BUFFER, elementBufferObject);
    		
    		if(useVerts())
    		{
    			gl20d.glEnableVertexAttribArray(current.getVPos());
    			// Offsets here are float counts times four, equal to the byte offsets
    			// loadIntoBuffers computed.
    			gl20d.glVertexAttribPointer(current.getVPos(), vertSize, GL2ES2.GL_FLOAT, false, this.stride(), this.vertOffset()*4);
    		}
    		if(this.useNormals())
    		{
    			gl20d.glEnableVertexAttribArray(current.getNPos());
    			gl20d.glVertexAttribPointer(current.getNPos(), normalSize, GL2ES2.GL_FLOAT, false, this.stride(), this.normalOffset()*4);
    		}
    		if(this.useTexCoords())
    		{
    			gl20d.glEnableVertexAttribArray(current.getTPos());
    			gl20d.glVertexAttribPointer(current.getTPos(), textCoordSize, GL2ES2.GL_FLOAT, false, this.stride(), this.texCoord0Offset()*4);
    		}
    		if(useTanBiNormals && current instanceof ShaderNormalMap)
    		{
    			gl20d.glEnableVertexAttribArray(((ShaderNormalMap)current).getATangentPos());
    			gl20d.glVertexAttribPointer(((ShaderNormalMap)current).getATangentPos(), tangentSize, GL2ES2.GL_FLOAT, false, this.stride(), tangentOffset*4);
    		}
    		
    		if(this.useBlendingIndices && this.useBlendingWeights && current instanceof ShaderAnimatedMesh)
    		{
    			gl20d.glEnableVertexAttribArray(((ShaderAnimatedMesh)current).getBlendingIndexPos());
    			gl20d.glVertexAttribPointer(((ShaderAnimatedMesh)current).getBlendingIndexPos(), blendingIndSize, GL2ES2.GL_FLOAT, false, this.stride(), this.blendIndOffset*4);
    			
    			gl20d.glEnableVertexAttribArray(((ShaderAnimatedMesh)current).getBlendingWeightPos());
    			gl20d.glVertexAttribPointer(((ShaderAnimatedMesh)current).getBlendingWeightPos(), blendingWeightSize, GL2ES2.GL_FLOAT, false, this.stride(), this.blendWghtOffset*4);
    		}
    		

    		// The data is uploaded after the pointers are set. A pointer stores only the bound
    		// buffer and an offset into it, so this order does not affect it.
    		gl20d.glBufferData(GL2ES2.GL_ARRAY_BUFFER, 
    				numUniqueVertices*elementSize*4,
    				elementBuffer, 
    				meshUploadType);
    	}
    	
    	gl20d.glBindBuffer(GL2ES2.GL_ARRAY_BUFFER, 0);
		gl20d.glBindBuffer(GL2ES2.GL_ELEMENT_ARRAY_BUFFER, 0);
    	gl20d.glBindVertexArray(0);
    	
    	//Reset the issued render call vao as well
    	MeshRenderCallGL3.lastVAO = null;
		GL20VBOsGenerated = true;
		loadedOntoGFX = true;
	}
	
	/**
	 * Android GLES 3.0 counterpart of buildforDesktopGL3, with the same VAO and attribute setup
	 * through the static GLES30 bindings, and the same reset of the render call's lastVAO.
	 */
	public void buildforAndroidGL3(ShaderProgram current) throws OutOfMemoryError
	{
		loadIntoBuffers();	
		 
		if(indexBuffer!=null)
		{	
			if(indiceBufferObject==-1)
			{
				GLES30.glGenBuffers(1, buffers, 0);
				indiceBufferObject=buffers[0];	
			}
			
			if(vao[0] == -1)
			{
				GLES30.glGenVertexArrays(1, vao, 0);
			}
			
			GLES30.glBindVertexArray(vao[0]);
			
			GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, indiceBufferObject);
			GLES30.glBufferData(GLES30.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity(), indexBuffer, meshUploadType);
			
		}
    	//Load our interleaved element buffer into graphics memory
		if(elementBuffer!=null)
    	{
			if(elementBufferObject==-1)
			{
				GLES30.glGenBuffers( 1, buffers, 0);  
    		elementBufferObject = buffers[0];
			}

			GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, elementBufferObject);
    		
    		if(useVerts())
    		{
    			GLES30.glEnableVertexAttribArray(current.getVPos());
    			GLES30.glVertexAttribPointer(current.getVPos(), vertSize, GLES30.GL_FLOAT, false, this.stride(), this.vertOffset()*4);
    		}
    		if(this.useNormals())
    		{

    			GLES30.glEnableVertexAttribArray(current.getNPos());
    			GLES30.glVertexAttribPointer(current.getNPos(), normalSize, GLES30.GL_FLOAT, false, this.stride(), this.normalOffset()*4);
    		}
    		if(this.useTexCoords())
    		{

    			GLES30.glEnableVertexAttribArray(current.getTPos());
    			GLES30.glVertexAttribPointer(current.getTPos(), textCoordSize, GLES30.GL_FLOAT, false, this.stride(), this.texCoord0Offset()*4);
    		}
    		if(useTanBiNormals && current instanceof ShaderNormalMap)
    		{

    			GLES30.glEnableVertexAttribArray(((ShaderNormalMap)current).getATangentPos());
    			GLES30.glVertexAttribPointer(((ShaderNormalMap)current).getATangentPos(), tangentSize, GLES30.GL_FLOAT, false, this.stride(), tangentOffset*4);
    		}
    		
    		if(useTanBiNormals && current instanceof ShaderNormalMap)
    		{
    			GLES30.glEnableVertexAttribArray(((ShaderNormalMap)current).getATangentPos());
    			GLES30.glVertexAttribPointer(((ShaderNormalMap)current).getATangentPos(), tangentSize, GLES30.GL_FLOAT, false, this.stride(), tangentOffset*4);
    		}
    		if(this.useBlendingIndices && this.useBlendingWeights && current instanceof ShaderAnimatedMesh)
    		{
    			GLES30.glEnableVertexAttribArray(((ShaderAnimatedMesh)current).getBlendingIndexPos());
    			GLES30.glVertexAttribPointer(((ShaderAnimatedMesh)current).getBlendingIndexPos(), blendingIndSize, GLES30.GL_FLOAT, false, this.stride(), this.blendIndOffset*4);
    			
    			GLES30.glEnableVertexAttribArray(((ShaderAnimatedMesh)current).getBlendingWeightPos());
    			GLES30.glVertexAttribPointer(((ShaderAnimatedMesh)current).getBlendingWeightPos(), blendingWeightSize, GLES30.GL_FLOAT, false, this.stride(), this.blendWghtOffset*4);
    		}
    		

    		GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, 
    				numUniqueVertices*elementSize*4,
    				elementBuffer, 
    				meshUploadType);
    	}
    	
    	GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
		GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, 0);
    	GLES30.glBindVertexArray(0);
    	
    	//Reset the issued render call vao as well
    	MeshRenderCallGLES30.lastVAO = null;
		GL20VBOsGenerated = true;
		loadedOntoGFX=true;
	}
	
	public int getVAO()
	{
		return vao[0];
	}
	
	/**
	 * Android GLES 2.0 path: packs the data, then uploads the index and interleaved buffers with
	 * GL_STATIC_DRAW, generating buffer names on first use. No VAO or attribute pointers are set
	 * up here.
	 */
	public void buildForGLES20() throws OutOfMemoryError
	{
		loadIntoBuffers();	
		
		int[] myBuff = new int[1];			
		
		if(indexBuffer!=null)
		{	
			//TODO look at finer grained update buffer method, for now lets just allocate once
			if(indiceBufferObject==-1)
			{
				GLES20.glGenBuffers(1, myBuff, 0);
				indiceBufferObject=myBuff[0];	
			}
			
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indiceBufferObject);
			GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity(), indexBuffer, GLES20.GL_STATIC_DRAW);
			
		}
    	
    	//Load our interleaved element buffer into graphics memory
		if(elementBuffer!=null)
    	{
			if(elementBufferObject==-1)
			{
				GLES20.glGenBuffers( 1, myBuff, 0);  
				elementBufferObject = myBuff[0];
			}
			
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, elementBufferObject);

			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 
					(numUniqueVertices)*elementSize*4, 
					elementBuffer, 
					GLES20.GL_STATIC_DRAW);
    	}
    	
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    	
		GL20VBOsGenerated = true;
		
	}
	
	/**
	 * Translates the enum into a glBufferData usage constant, picking the binding class according
	 * to Node.glVersion. For a version not listed, meshUploadType keeps its previous value.
	 */
	public void setMeshUploadType(UPLOAD_TYPE type){
		
		switch (Node.glVersion){
		
		case Node.NODE_ANDROID_GLES20:
			if(type==UPLOAD_TYPE.UPLOAD_DYNAMIC){
				this.meshUploadType =GL2ES2.GL_DYNAMIC_DRAW;
			}
			if(type==UPLOAD_TYPE.UPLOAD_STATIC){
				this.meshUploadType = GL2ES2.GL_STATIC_DRAW;
			}
			if(type==UPLOAD_TYPE.UPLOAD_STREAM){
				this.meshUploadType = GL2ES2.GL_STREAM_DRAW;
			}
			break;
			
		case Node.NODE_DESKTOP_GLES20:
			if(type==UPLOAD_TYPE.UPLOAD_DYNAMIC){
				this.meshUploadType =GL3.GL_DYNAMIC_DRAW;
			}
			if(type==UPLOAD_TYPE.UPLOAD_STATIC){
				this.meshUploadType = GL3.GL_STATIC_DRAW;
			}
			if(type==UPLOAD_TYPE.UPLOAD_STREAM){
				this.meshUploadType = GL3.GL_STREAM_DRAW;
			}
			break;
			
		case Node.NODE_DESKTOP_GL3:
			if(type==UPLOAD_TYPE.UPLOAD_DYNAMIC){
				this.meshUploadType =GLES30.GL_DYNAMIC_DRAW;
			}
			if(type==UPLOAD_TYPE.UPLOAD_STATIC){
				this.meshUploadType = GLES30.GL_STATIC_DRAW;
			}
			if(type==UPLOAD_TYPE.UPLOAD_STREAM){
				this.meshUploadType = GLES30.GL_STREAM_DRAW;
			}
			break;
			
		case Node.NODE_ANDROID_GLES30:
			if(type==UPLOAD_TYPE.UPLOAD_DYNAMIC){
				this.meshUploadType =GLES30.GL_DYNAMIC_DRAW;
			}
			if(type==UPLOAD_TYPE.UPLOAD_STATIC){
				this.meshUploadType = GLES30.GL_STATIC_DRAW;
			}
			if(type==UPLOAD_TYPE.UPLOAD_STREAM){
				this.meshUploadType = GLES30.GL_STREAM_DRAW;
			}
			
			break;
			
		}
		
	}
	
	public boolean useVerts(){
		return useVerts;
	}
	
	public boolean useNormals(){
		return useNormals;
	}
	
	public boolean useTexCoords(){
		return useTexCoords;
	}
	
	public int stride(){
		return stride;
	}
	
	public int vertOffset(){
		return vertOffset;
	}
	
	public int normalOffset(){
		return normalOffset;
	}
	
	public int texCoord0Offset(){
		return texCoord0Offset;
	}
	
	public int vertSize(){
			return vertSize;
	}
	
	public int textCoordSize()
	{
		return textCoordSize;
	}
	
	public int getElementBuffer(){
		return elementBufferObject;
	}
	
	public int getIndiceBuffer(){
		return indiceBufferObject;
	}
	
	public boolean gl20VBOGenerated(){
		
		return GL20VBOsGenerated;
	
	}
	
	public boolean gl11VBOGenerated(){
		
		return GL11VBOsGenerated;
	
	}
	
	/**
	 * Drops the CPU-side interleaved and colour buffers and zeroes the counters and VBO flags. GL
	 * buffer names and the VAO id are kept, so a later build reuses them; because elementBuffer is
	 * now null, the next loadIntoBuffers allocates a fresh interleaved buffer. The index buffer
	 * and the short array are kept.
	 */
	public void destroyVAO()
	{
		if(colourBuffer!=null){
			colourBuffer.clear();
			colourBuffer = null;
		}
		
		if(elementBuffer!=null){
			elementBuffer.clear();
			elementBuffer=null;
		}
		GL11VBOsGenerated = false;
		GL20VBOsGenerated = false;
		numColours = 0;
		numIndices = 0;
		numNormals = 0;
		numTextureCoords = 0;
		numUniqueVertices = 0;
		numVertices = 0;
	}
	
	public UPLOAD_TYPE getUploadType()
	{
		return this.currentUploadType;
	}
	
	/**
	 * Returns the GL usage constant, or -1 if no upload type has been set yet.
	 */
	public int getGLUploadType(){
		return meshUploadType;
	}
}
