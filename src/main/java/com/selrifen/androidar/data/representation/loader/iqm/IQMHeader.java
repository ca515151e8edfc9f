package com.selrifen.androidar.data.representation.loader.iqm;

/**
 * Field names below are indices into variables, not values; read a field as variables[num_meshes].
 */
public class IQMHeader {

	// indices into variables
	public static int version 		= 0; // format version
	public static int filesize 		= 1; // full size of file
	public static int flags 		= 2; // flags about file
	public static int num_text 		= 3; // number of text strings
	public static int ofs_text 		= 4; // offset to text strings
	public static int num_meshes 	= 5; // Number of meshes (IqmMesh structures)
	public static int ofs_meshes 	= 6; // Offset to meshes
	public static int num_vertexarrays 	= 7; // Number of vertex arrays
	public static int num_vertices 	= 8; // number of vertices in arrays
	public static int ofs_vertexarrays 	= 9; // offset to vertex arrays
	public static int num_triangles 	= 10; // Number of triangles
	public static int ofs_triangles 	= 11; // offset to triangle structures
	public static int ofs_adjacency 	= 12; // offset to adjacency info
	public static int num_joints 	= 13; // Number of joints
	public static int ofs_joints 	= 14; // offset to joint structures
	public static int num_poses 	= 15; // number of pose structures
	public static int ofs_poses 	= 16; // offset to pose structures
	public static int num_anims 	= 17; // number of animation structures
	public static int ofs_anims 	= 18; // offset to animation structures
	public static int num_frames 	= 19; // number of frames
	public static int num_framechannels = 20; // number of frame channels
	public static int ofs_frames 	= 21; // offset to frame structures
	public static int ofs_bounds 	= 22; // offset to bounds
	public static int num_comment 	= 23; // comments
	public static int ofs_comment 	= 24;
	public static int num_extensions = 25; // Number of meta data extensions
	public static int ofs_extensions = 26; // offset to iqmextensions

	/**
	 * 124 bytes: the 16-byte IQM magic plus 27 four-byte unsigned fields (27 * 4 = 108).
	 */
	public static int header_size 	= 124;





	/**
	 * One slot per index constant above, 0 through 26, so adding a field means growing this array
	 * too. The slots are long so unsigned 32-bit values stay non-negative.
	 */
	public long[] variables = new long[27];

	public String magic = "";

	/**
	 * Lists the counts only, one per line; the offsets are left out.
	 */
	public String dumpHeader() 
	{
		String result = "Version :" + variables[version] + "\n";
		result += "FileSize :" + variables[filesize] + "\n" ;
		result += "Flags :" + variables[flags] + "\n" ;
		result += "Number Texts :" + variables[num_text] + "\n" ;
		result += "Number of Meshes :" + variables[num_meshes]+ "\n" ;
		result += "Number verts :" + variables[num_vertices]+ "\n" ;
		result += "Number vert arrays :" + variables[num_vertexarrays]+ "\n" ;
		result += "Number Triangles :" + variables[num_triangles]+ "\n" ;
		result += "Number of joints :" + variables[num_joints]+ "\n" ;
		result += "Number of poses :" + variables[num_poses]+ "\n" ;
		result += "Number of Animations :" + variables[num_anims]+ "\n" ;
		result += "Number of Frames :" + variables[num_frames]+ "\n" ;
		result += "Number of frame channels :" + variables[num_framechannels] + "\n";
		result += "Number of Comments :" + variables[num_comment] + "\n";
		result += "Number of Extensions :" + variables[num_extensions] + "\n";

		return result;
	}


}
