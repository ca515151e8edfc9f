/*
 * Parses a scene manifest in XML into a list of SceneData, each holding ModelData entries with a
 * location, extra attributes and a first transform, and can write that list back to a file. The
 * source is fixed by type_loading: 0 fetches the XML from path by an HTTP PUT inside the
 * constructor and keeps it in data, 1 reads path as a local file, and 2 opens path from the assets
 * of a given Context. readManifest runs a namespace-aware SAX parse with this object as the
 * content handler. startElement and endElement raise and lower one flag per known tag, and
 * characters writes the current text into bufferScene or bufferModel according to which flags are
 * up. endElement appends each finished model to its scene and each finished scene to scenes, which
 * readManifest returns and saveData serialises through generateXML.
 */
package com.selrifen.androidar.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.util.Xml;

import com.selrifen.androidar.data.ModelData;
import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class SceneXMLReader extends DefaultHandler implements Serializable{
	
	private static final long serialVersionUID = 1L;



	/**
	 * Each flag is true between the start and end tag of the element with that local name;
	 * characters tests them to decide where text goes. Flags are keyed by tag name only, so X, Y
	 * and Z are shared by translation, rotation and scale, and the enclosing flag picks the
	 * vector.
	 */
	private boolean inScenes=false;
	private boolean inCategory=false;
	private boolean inAdress=false;
	private boolean inPhonenumber=false;
	private boolean inWebsite=false;
	private boolean inScene=false;
	private boolean inIDScene=false;
	private boolean inNameScene=false;
	private boolean inDescriptionScene=false;
	private boolean inCreatorScene=false;
	private boolean inRateScene=false;
	private boolean inNumberModel=false;
	private boolean inModels=false;
	private boolean inModel=false;
	private boolean inLocationScene=false;
	private boolean inLongitudeLocationScene=false;
	private boolean inLatitudeLocationScene=false;
	private boolean inAltitudeLocationScene=false;
	private boolean inIDModel=false;
	private boolean inNameModel=false;
	private boolean inTypeModel=false;
	private boolean inTransformationModel=false;
	private boolean inAnimationModel=false;
	private boolean inTranslationModel=false;
	private boolean inRotationModel=false;
	private boolean inScaleModel=false;
	private boolean inX=false;
	private boolean inY=false;
	private boolean inZ=false;

	
	private int type_loading=0; //Default is getting from server


	//Context
	private Context assetContext = null;

	/**
	 * A URL when type_loading is 0, a file system path when 1, and an asset name when 2.
	 */
	private String path;
	/**
	 * Turns on debug logging, including the logging of parse errors in readManifest.
	 */
	private boolean comment;
	/**
	 * Each entry must contain a space; only the text before the first space is sent to the server
	 * as a category.
	 */
	private ArrayList<String> categorySelected;
	/**
	 * Result list; scenes are appended at their end tags and never removed.
	 */
	private ArrayList<SceneData> scenes;
	/**
	 * Scene being filled; it is replaced at every scene start tag.
	 */
	private SceneData bufferScene;
	private ModelData bufferModel;
    private XMLReader xr;
    /**
     * Server response body with its lines joined without separators; it stays null if the request
     * fails before reading starts.
     */
    private String data;
    /**
     * Holds the text seen since the last start or end tag.
     */
    private StringBuilder textBuffer = new StringBuilder();
    private String list_id;
    private int targetFlag;


	/**
	 * With type_ 0 this sends the categories and downloads the XML before returning. Any other
	 * value does no network work, and because assetContext stays null here, type_ 2 makes
	 * readManifest return an empty list.
	 */
	public SceneXMLReader(String pathXML, ArrayList<String> categorySelected,boolean comment, int type_) throws IOException 
	{
		this.path = pathXML;
	    this.comment = comment;
	    this.categorySelected = categorySelected;
	    this.scenes = new ArrayList<SceneData>();
	    this.bufferScene = new SceneData();
	    
	    
	    this.bufferModel = new ModelData();
	    this.type_loading=type_;
	    if(this.type_loading==0) GetXMLInformationFromServer();
       
		if(comment) Log.e("", "MANIFEST READER");
	}
	
	
	/**
	 * With an empty category list, the request body sent for type_ 0 is an empty string.
	 */
	public SceneXMLReader(String pathXML,boolean comment, int type_) throws IOException 
	{
		this.path = pathXML;
	    this.comment = comment;
	    // No category filter: the server's scenes are read whatever their category.
	    this.categorySelected = new ArrayList<String>();
	    this.scenes = new ArrayList<SceneData>();
	    this.bufferScene = new SceneData();
	    
	    
	    this.bufferModel = new ModelData();
	    this.type_loading=type_;
	    if(this.type_loading==0) GetXMLInformationFromServer();
       
		if(comment) Log.e("", "MANIFEST READER");
	}
	
	/**
	 * Asset source: readManifest opens path through this context's AssetManager. categorySelected
	 * stays null, which is harmless because no server request is made for type 2.
	 */
	public SceneXMLReader(String pathXML, boolean comment, Context context) throws IOException 
	{
		this.path = pathXML;
	    this.comment = comment;
	    this.list_id = "";
	    assetContext = context;
	    type_loading=2;
	    
	    scenes = new ArrayList<SceneData>();
	    bufferScene = new SceneData();	    
	    
	    bufferModel = new ModelData();
	}
	
	//LOADING FROM SELECTED FILES
	public SceneXMLReader(String pathXML, boolean comment) throws IOException 
	{
		// readManifest opens this path with a FileInputStream; no request is sent.
		this.path = pathXML;
	    this.comment = comment;
	    this.list_id = "";
	    this.type_loading=1;
	    
	    scenes = new ArrayList<SceneData>();
	    bufferScene = new SceneData();	    
	    
	    bufferModel = new ModelData();
	}
	
	 
	/**
	 * Only logs; by this point every scene has already been stored at its end tag.
	 */
	@Override
	public void endDocument() throws SAXException {
		if(comment) Log.e("", "End READER");
		super.endDocument();
	}
	/**
	 * Clears textBuffer so the element's text starts empty, then raises the flag matching the
	 * local name. Unknown tags change nothing.
	 */
	@Override
	public void startElement(String uri,String localName,String name,Attributes attributes) throws SAXException{
		if(comment) Log.e("", "oulala"+"START:"+localName);
		textBuffer.setLength(0);
		
		if(localName.trim().equals("scenes")) inScenes = true;
		if(localName.trim().equals("scene"))
		{
			// A new object is needed because the previous scene is already referenced from scenes
			// and must not be overwritten.
			bufferScene= null;
			bufferScene = new SceneData();
			inScene = true;
		}
		else if (localName.trim().equals("id")) { inIDScene = true; }
		else if (localName.trim().equals("name")) { inNameScene = true; } 
		else if (localName.trim().equals("category")) { inCategory = true; } 
		else if (localName.trim().equals("description")) { inDescriptionScene = true; }
		else if (localName.trim().equals("phone")) {inPhonenumber = true;} 
		else if (localName.trim().equals("adress")) {inAdress = true;} 
		else if (localName.trim().equals("website")) {inWebsite = true;} 
		else if (localName.trim().equals("creator")) { inCreatorScene = true; } 
		else if (localName.trim().equals("rate_average_scene")) { inRateScene = true; }
		else if (localName.trim().equals("models")) {inModels = true;}
		else if (localName.trim().equals("model"))
		{
			// Replaced rather than reset, because the finished model is already referenced from
			// its scene's models list.
			bufferModel=null;bufferModel = new ModelData();
			inModel = true;
		}
		else if (localName.trim().equals("number")) {inNumberModel = true;}	
		else if (localName.trim().equals("id_model")) { inIDModel = true; } 
		else if (localName.trim().equals("name_model")) { inNameModel = true; }
		else if (localName.trim().equals("type")) { inTypeModel = true; }
		else if (localName.trim().equals("location")) {inLocationScene = true;}
		else if (localName.trim().equals("longitude")) { inLongitudeLocationScene = true; }
		else if (localName.trim().equals("latitude")) { inLatitudeLocationScene = true; }
		else if (localName.trim().equals("altitude")) { inAltitudeLocationScene = true; }
		else if (localName.trim().equals("transformation")) {inTransformationModel = true;}
		else if (localName.trim().equals("animation")) {inAnimationModel = true;}
		else if (localName.trim().equals("translation")) {inTranslationModel = true;}
		else if (localName.trim().equals("rotation")) {inRotationModel = true;}
		else if (localName.trim().equals("scale")) {inScaleModel = true;}
		else if (localName.trim().equals("X")) {inX = true;}
		else if (localName.trim().equals("Y")) {inY = true;}
		else if (localName.trim().equals("Z")) {inZ = true;}

		super.startElement(uri, localName, name, attributes);
	}
	/**
	 * The second parameter is the local name. Clearing textBuffer here means whitespace between
	 * tags never joins an element's text.
	 */
	@Override
	public void endElement(String uri,String name,String qName) throws SAXException{
		
		textBuffer.setLength(0);
		if (name.trim().equals("model"))
		{
			inModel = false;
			// The model is added to whichever scene was opened last, so a model tag must sit
			// inside a scene.
			bufferScene.models.add(bufferModel);
		}
		if (name.trim().equals("models")) { inModels = false; } 
		
		else if (name.trim().equals("scene"))
		{ 
			//Add Scene to full list
			scenes.add(bufferScene);			
			inScene = false;
		}
		else if (name.trim().equals("id")) { inIDScene = false; }
		else if (name.trim().equals("name")) { inNameScene = false; }
		else if (name.trim().equals("category")) { inCategory = false; } 
		else if (name.trim().equals("description")) { inDescriptionScene = false; } 
		else if (name.trim().equals("phone")) {inPhonenumber = false;} 
		else if (name.trim().equals("website")) {inWebsite = false;} 
		else if (name.trim().equals("adress")) {inAdress = false;}
		else if (name.trim().equals("creator")) { inCreatorScene = false; } 
		else if (name.trim().equals("rate_average_scene")) { inRateScene = false; }
		else if (name.trim().equals("number")) {inNumberModel = false;}
		else if (name.trim().equals("id_model")) { inIDModel = false; }
		else if (name.trim().equals("name_model")) { inNameModel = false; }
		else if (name.trim().equals("type")) { inTypeModel = false; }
		else if (name.trim().equals("location")) {inLocationScene = false;}
		else if (name.trim().equals("longitude")) { inLongitudeLocationScene = false; }
		else if (name.trim().equals("latitude")) { inLatitudeLocationScene = false; }
		else if (name.trim().equals("altitude")) { inAltitudeLocationScene = false; }
		else if (name.trim().equals("transformation")) {inTransformationModel = false;}
		else if (name.trim().equals("animation")) {inAnimationModel = false;}
		else if (name.trim().equals("translation")) {inTranslationModel = false;}
		else if (name.trim().equals("rotation")) {inRotationModel = false;}
		else if (name.trim().equals("scale")) {inScaleModel = false;}
		else if (name.trim().equals("X")) {inX = false;}
		else if (name.trim().equals("Y")) {inY = false;}
		else if (name.trim().equals("Z")) {inZ = false;}

	}
	
	/**
	 * chars is all text collected since the last tag, so a value split across calls is written
	 * again and again, each time longer. For example, a name delivered as "Par" then "is" is set
	 * to "Par" and then to "Paris".
	 */
	@Override	
	public void characters(char ch[],int start,int length)
	{		

		// Text delivered over several calls is collected until the next tag, so the element's text stays whole.
		textBuffer.append(ch, start, length);
		final String chars = textBuffer.toString();
		try{
		// Text outside any scene is ignored.
		if(inScene)
			{
				// Location is checked before models, so a location nested inside a model is still
				// written to the scene.
				if(inLocationScene)
				{
					if(inLongitudeLocationScene) bufferScene.location.setLongitude(Double.valueOf(chars));
					if(inLatitudeLocationScene) bufferScene.location.setLatitude(Double.valueOf(chars));
					if(inAltitudeLocationScene) bufferScene.location.setAltitude(Double.valueOf(chars));
				}
				else if (inModels)
					{
						// Text directly under models but outside a model, such as number, is
						// dropped.
						if(inModel)
						{
							if(comment)Log.e("","on passsse:"+chars);
							if(inNameModel) this.bufferModel.name=chars;
							if(inIDModel) this.bufferModel.id=chars;
							// Integer.valueOf rejects surrounding whitespace, so a padded type
							// throws NumberFormatException here; the exception is caught below.
							if(inTypeModel) this.bufferModel.setModelType(Integer.valueOf(chars));
							if(inTransformationModel)
							{
								// Only the first transform is used. It is created on the first
								// text seen inside transformation, which may be the whitespace
								// before a nested tag.
								if(this.bufferModel.getTransforms().isEmpty())
								{
									this.bufferModel.addTransform(new Transform());
								}
								if(inTranslationModel)
								{
									// Each vector is created only when text first arrives inside
									// its element, so an absent translation, rotation or scale
									// keeps whatever ModelData's transform holds.
									if(this.bufferModel.getTransforms().get(0).getTranslation()==null)this.bufferModel.getTransforms().get(0).setTranslation(new Vector3f());
									if(inX)this.bufferModel.getTransforms().get(0).getTranslation().setX(Float.valueOf(chars));
									if(inY)this.bufferModel.getTransforms().get(0).getTranslation().setY(Float.valueOf(chars));
									if(inZ)this.bufferModel.getTransforms().get(0).getTranslation().setZ(Float.valueOf(chars));
								}
								if(inRotationModel)
								{
									// Rotation is a Vector4f, but only X, Y and Z are read from
									// the XML.
									if(this.bufferModel.getTransforms().get(0).getRotation()==null)this.bufferModel.getTransforms().get(0).setRotation(new Vector4f());
									if(inX)this.bufferModel.getTransforms().get(0).getRotation().setX(Float.valueOf(chars));
									if(inY)this.bufferModel.getTransforms().get(0).getRotation().setY(Float.valueOf(chars));
									if(inZ)this.bufferModel.getTransforms().get(0).getRotation().setZ(Float.valueOf(chars));
								}
								if(inScaleModel)
								{
									if(this.bufferModel.getTransforms().get(0).getScale()==null)this.bufferModel.getTransforms().get(0).setScale(new Vector3f());
									if(inX)this.bufferModel.getTransforms().get(0).getScale().setX(Float.valueOf(chars));
									if(inY)this.bufferModel.getTransforms().get(0).getScale().setY(Float.valueOf(chars));
									if(inZ)this.bufferModel.getTransforms().get(0).getScale().setZ(Float.valueOf(chars));
								}
							}
						}
					}
				else if(inIDScene) 
				{
					// Trimmed because Integer.valueOf rejects whitespace. Double.valueOf and
					// Float.valueOf above accept surrounding whitespace.
					this.bufferScene.id=Integer.valueOf(chars.trim());
				}
				else if(inNameScene) { this.bufferScene.name =chars; }
				else if(inCategory) { this.bufferScene.category=chars.trim(); }
				else if(inPhonenumber) { this.bufferScene.addExtraAttrib("PHONE_NUMBER", chars); }
				else if (inAdress) {this.bufferScene.addExtraAttrib("ADDRESS", chars);}
				else if (inWebsite) {this.bufferScene.addExtraAttrib("WEBSITE", chars);}
				else if (inDescriptionScene) {this.bufferScene.description = chars;}
				else if(inCreatorScene) { this.bufferScene.creator = chars; }
				else if(inRateScene) { if(!chars.equals("-1"))this.bufferScene.addExtraAttrib("RATING", chars); }
				
			}
		}catch(NumberFormatException e)
		{
			// A malformed number is only printed. The field keeps its earlier value, and parsing
			// goes on with the next event.
			e.printStackTrace();
		}
	}

	/**
	 * Parses the selected source and returns scenes. No exception reaches the caller; on failure
	 * the list holds the scenes completed before the error, or is empty.
	 */
	public ArrayList<SceneData> readManifest() 
	{
	
	    InputStream stream = null;
	    try {
	        SAXParserFactory spf = SAXParserFactory.newInstance();
	        // With namespace processing on, the parser fills localName, which startElement matches
	        // against.
	        spf.setNamespaceAware(true);
	        SAXParser sp = spf.newSAXParser();
	        xr = sp.getXMLReader();
	        // The handler methods in this class receive the parse events.
	        xr.setContentHandler(this);
	        
	        InputSource file = null;
	        
	        if(type_loading==1)
	        {
	        	// Opening a missing file raises FileNotFoundException, which is caught below.
	        	stream = new FileInputStream(path);
	        	file = new InputSource(stream);
	        }
	        else if(type_loading==2)
	        {
	        	// Only the Context constructor sets assetContext, so type 2 from the other
	        	// constructors ends here.
	        	if(assetContext == null){
	        		Log.e("SceneXMLReader", "No context provided for loading from assets.");
	        		return scenes;
	        	}
	        	AssetManager am = assetContext.getAssets();
	        	InputStream istream = am.open(this.path);
	        	stream = istream;
	        	file = new InputSource(istream);
	        }
	        else if(type_loading==0)
	        {
	        	// data is null when the server request failed before reading began; an empty list
	        	// is returned then.
	        	if(this.data == null) return scenes;
	        	file = new InputSource(new StringReader(this.data));
	        }
	        
	        // Blocks until the whole document has been handled; scenes is filled through the
	        // callbacks.
	        xr.parse(file);
	        	
	    } catch (SAXException e) {
	        // Errors are logged only when comment is true.
	        if(comment) Log.e("NewsDroid",e.toString());
	    } catch (ParserConfigurationException e) {
	    	if(comment) Log.e("NewsDroid",e.toString());
	    } catch (FileNotFoundException e) {
	    	if(comment) Log.e("NewsDroid",e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace(); 
			if(comment) Log.e("NewsDroid",e.toString());
		} finally {
			// Only file and asset streams are closed; the server path reads from a StringReader,
			// so stream stays null.
			if(stream != null) {
				try { stream.close(); } catch (IOException e) { }
			}
		}
		return scenes;

	}
	
	private String writeXml(SceneData modelPreferences){
	    XmlSerializer serializer = Xml.newSerializer();
	    StringWriter writer = new StringWriter();
	        
	        	 try {
	     	    	serializer.setOutput(writer);
	     	        serializer.startDocument("UTF-8", true);
	     	        serializer.startTag("", "messages");
	     	        serializer.endTag("", "messages");

	     	        serializer.endDocument();
	     	        return writer.toString();
	     	    	}
	     	    	
	     	    	catch (Exception e) {
	     	    	      throw new RuntimeException(e);
	     	    	    }
	     
	}
	
	/**
	 * Sends the category list as the body of an HTTP PUT to path, with an XML content type, and
	 * stores the response body in data. Network failures are printed and not rethrown, so data may
	 * stay null or hold only part of the body.
	 */
	public void GetXMLInformationFromServer() throws IOException
	{
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try{
			String categories="";
			for(String cat : this.categorySelected)
			{
				// For entries "Food 12" and "Art x", the body becomes
				// "<category>Food</category><category>Art</category>". An entry without a space
				// makes indexOf return -1, and substring then throws
				// StringIndexOutOfBoundsException, which is not among the exceptions caught.
				categories=categories+"<category>"+cat.substring(0, cat.indexOf(" "))+"</category>";
			}
			HttpPut httpput = new HttpPut(this.path);
			StringEntity st=new StringEntity(categories);
			System.out.println(st.toString());
			httpput.setEntity(st);
			httpput.setHeader("Content-Type","application/xml");
			HttpResponse response = httpClient.execute(httpput);
			HttpEntity entity = response.getEntity();
			// Read response data into buffer
			String line = null;
			BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
			// Reset before reading so that a repeated call does not keep earlier text. readLine
			// strips line breaks, so the lines are joined directly.
			this.data="";
			while ((line = br.readLine()) != null) {
			System.out.println(line);
			this.data=this.data+line;
			}
			br.close();
			System.out.println("data final:"+data);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
			e.printStackTrace();
			} finally {
			// Releases the client's connections whether the request succeeded or not.
			httpClient.getConnectionManager().shutdown();
			}		
	}
	
	private void GetListXMLInformationFromServer() throws IOException
	{
		   // text to place in your request entity
		        try{
		           DefaultHttpClient httpClient = new DefaultHttpClient();
		           HttpPut httpput = new HttpPut(this.path);
		           StringEntity st=new StringEntity("<listID>"+this.list_id+"</listID>");
		           System.out.println(st.toString());
		           httpput.setEntity(st);
		           httpput.setHeader("Content-Type","application/xml");
		           HttpResponse response = httpClient.execute(httpput);
		           HttpEntity entity = response.getEntity();
		           
		           // Read response data into buffer
		            String line = null;
		            BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
		            this.data="";
		            while ((line = br.readLine()) != null) {
		    		
		            	System.out.println(line);
		    		
		            	this.data=this.data+line;
		    		}

		           System.out.println("data final:"+data);

		           } catch (UnsupportedEncodingException e) {
		            e.printStackTrace();
		           } catch (ClientProtocolException e) {
		            e.printStackTrace();
		           } catch (IOException e) {
		            e.printStackTrace();
		           }		
	}
	
	
	/**
	 * Overwrites nameFile with the XML from generateXML. IOException is printed, but exceptions
	 * thrown while building the XML reach the caller.
	 */
	public void saveData(String nameFile)
	{
		
		StringBuilder outPut= generateXML();
		try {
		    // Create file 
		    FileWriter fstream = new FileWriter(nameFile);
		        BufferedWriter out = new BufferedWriter(fstream);
		    out.write(outPut.toString());
		    //Close the output stream
		    out.close();
		}catch (IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the same tag names the handler reads, except category, location and extra attributes,
	 * which are left out, so reading the file back yields scenes without them.
	 */
	private StringBuilder generateXML()
	{
		StringBuilder outPut = new StringBuilder();
		outPut.append("<scenes>");
		for(SceneData myscene : this.scenes)
		{
			outPut.append("<scene>");
			outPut.append("<id>").append(myscene.id).append("</id>");
			outPut.append("<name>").append(escapeXml(myscene.name)).append("</name>");
			outPut.append("<description>").append(escapeXml(myscene.description)).append("</description>");
			outPut.append("<creator>").append(escapeXml(myscene.creator)).append("</creator>");
			outPut.append("<models>");
			// The count is only informative; characters ignores text under models that is outside
			// a model.
			outPut.append("<number>").append(myscene.models.size()).append("</number>");
			for(ModelData mymodel : myscene.models) {
				outPut.append("<model>");
				outPut.append("<name_model>").append(escapeXml(mymodel.name)).append("</name_model>");
				outPut.append("<id_model>").append(escapeXml(mymodel.id)).append("</id_model>");
				outPut.append("<type>").append(mymodel.getModelType()).append("</type>");
				outPut.append("<transformation>");
				outPut.append("<translation>");
				// Each model needs a first transform with non-null translation, rotation and
				// scale; otherwise building the output throws.
				outPut.append("<X>").append(mymodel.getTransforms().get(0).getTranslation().getX()).append("</X>");
				outPut.append("<Y>").append(mymodel.getTransforms().get(0).getTranslation().getY()).append("</Y>");
				outPut.append("<Z>").append(mymodel.getTransforms().get(0).getTranslation().getZ()).append("</Z>");
				outPut.append("</translation>");
				outPut.append("<rotation>");
				outPut.append("<X>").append(mymodel.getTransforms().get(0).getRotation().getX()).append("</X>");
				outPut.append("<Y>").append(mymodel.getTransforms().get(0).getRotation().getY()).append("</Y>");
				outPut.append("<Z>").append(mymodel.getTransforms().get(0).getRotation().getZ()).append("</Z>");
				outPut.append("</rotation>");
				outPut.append("<scale>");
				outPut.append("<X>").append(mymodel.getTransforms().get(0).getScale().getX()).append("</X>");
				outPut.append("<Y>").append(mymodel.getTransforms().get(0).getScale().getY()).append("</Y>");
				outPut.append("<Z>").append(mymodel.getTransforms().get(0).getScale().getZ()).append("</Z>");
				outPut.append("</scale>");
				outPut.append("</transformation>");
				outPut.append("</model>");
			}
			outPut.append("</models>");
			outPut.append("</scene>");
		}
		outPut.append("</scenes>");
		return 	outPut;
	}

	/**
	 * A null value becomes the text "null". The ampersand is replaced first so the entities added
	 * later are not escaped twice; "A&B<C" becomes "A&amp;B&lt;C".
	 */
	private static String escapeXml(Object value)
	{
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
