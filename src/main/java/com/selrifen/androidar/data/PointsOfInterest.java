/*
 * Keeps the points of interest built from scene data, plus a selection index, for stepping between
 * scenes and finding them. All three fields are static, so every instance shares one list, one
 * array snapshot and one selection, and constructing an instance clears them for all. Most reads
 * loop over the array snapshot, while selection stepping and index lookups use the list, so each
 * method that changes the list rebuilds the snapshot afterwards. The selection is a position in
 * the list, and -1 means nothing is selected.
 */
package com.selrifen.androidar.data;

import com.selrifen.androidar.utils.SceneXMLReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PointsOfInterest implements Serializable {
	private static final long serialVersionUID = 1L;

	private static ArrayList<PointOfInterest> scenes_available = new ArrayList<PointOfInterest>();
	private static Object[] scenes_available_list;
	private static int objectSelected = -1; 


	public PointsOfInterest() {
		scenes_available = new ArrayList<PointOfInterest>();
		// Snapshot of the now empty list, so loops over it run zero times instead of meeting null.
		scenes_available_list = scenes_available.toArray();

		objectSelected = -1;
	}

	/**
	 * Return all Points of Interests available
	 * @return
	 */
	public Object[] getScenesAndDistancesFromUserAvailable() {
		// Returns the snapshot itself; it is empty after loadGPSPositionObjects(SceneXMLReader).
		return scenes_available_list;
	}


	/**
	 * Return the points of interest available that the user wants to be displayed
	 * @return
	 */
	public ArrayList<PointOfInterest> getScenesAndDistancesFromUserDisplayed() {
		ArrayList<PointOfInterest> ScenesAndDistancesFromUserDisplayed = new ArrayList<PointOfInterest>();
		if(scenes_available_list!=null && scenes_available_list.length!=0)
		{

			for(int i = 0 ; i < scenes_available_list.length ; i++)
			{
				PointOfInterest object = (PointOfInterest)scenes_available_list[i];
				if(object.isDisplayed)
				{
					ScenesAndDistancesFromUserDisplayed.add(object);
				}
			}
			return ScenesAndDistancesFromUserDisplayed;
		}
		return ScenesAndDistancesFromUserDisplayed;
	}


	/**
	 * Clears the points of interest; the manifest is not read.
	 *
	 * @param manifest the manifest
	 */
	public void loadGPSPositionObjects(SceneXMLReader manifest)
	{
		scenes_available = new ArrayList<PointOfInterest>();
		scenes_available_list = scenes_available.toArray();
	}


	public void loadGPSPositionObjects(List<? extends SceneData> scene_list)
	{

		// Appends without clearing, so calling twice with the same scenes lists them twice. Only
		// touchable scenes with at least one model become points, and the scene id is stored as
		// its decimal string.
		for (SceneData sd : scene_list) 
		{
			if (sd.getTouchable() && sd.models != null && sd.models.size() >= 1)
			{
				PointOfInterest scene = new PointOfInterest(sd.location.getLatitude(), sd.location.getLongitude(), sd.name, Integer.toString(sd.id), "15", false, 0,false,0, sd.description, "Jordan Smith");
				scenes_available.add(scene);
			}
		}

		// Rebuilt after the loop so the snapshot holds the new points too.
		scenes_available_list = scenes_available.toArray();
	}


	public void updatePositionObjects(double latitude, double longitude)
	{
		if(scenes_available!=null)
		{
			for(int i = 0 ; i < scenes_available_list.length ; i++)
			{
				PointOfInterest object = (PointOfInterest)scenes_available_list[i];
				object.updatePositionObject(latitude, longitude);
			}
		}
	}


	// ====================================================================================
	// CONTROLLING SCENES
	// ====================================================================================


	public boolean selectScene(SceneData sceneToSelect)
	{
		int cpt=0;
		for(int i = 0 ; i < scenes_available_list.length ; i++)
		{
			PointOfInterest poi = (PointOfInterest)scenes_available_list[i];
			// Matches on the decimal form of the id, e.g. id 7 matches "7". The first match
			// becomes the selection; when nothing matches, the selection is left unchanged.
			if(poi.id_scene.equals(""+sceneToSelect.id))
			{
				objectSelected = cpt;
				return true;
			}
			else
			{
				cpt++;
			}

		}
		return false;
	}


	public boolean selectScene(String id_scene)
	{
		int cpt=0;
		for(int i = 0 ; i < scenes_available_list.length ; i++)
		{
			PointOfInterest poi = (PointOfInterest)scenes_available_list[i];
			if(poi.id_scene.equals(id_scene))
			{
				objectSelected = cpt;
				return true;
			}
			else
			{
				cpt++;
			}
		}
		return false;
	}

	/**
	 * Returns the next displayed point of interest after the selected one.
	 * @return
	 */
	public PointOfInterest selectNextScene(int jump)
	{
		PointOfInterest scene = null;
		// The visible count guards the recursion below: with at least one displayed point,
		// stepping forward around the list reaches one.
		if(countNbObjectsVisible() > 0)
		{
			int numberOfObject = scenes_available.size();
			
			// The candidate index is (selection + 1 + jump) mod size, and a hidden candidate
			// recurses with jump + 1. E.g. with 4 points, selection 2 and index 3 hidden: jump 0
			// tests index 3, then jump 1 tests (2+1+1)%4 = 0. With no selection (-1) the first
			// test is index 0. The selection itself is not moved.
			scene = (((objectSelected+1+jump)%numberOfObject)==numberOfObject)?
					((scenes_available.get(0).isDisplayed)?
							scenes_available.get(0):
								selectNextScene(jump+1)):
								(scenes_available.get((objectSelected+1+jump)%numberOfObject).isDisplayed)?
										scenes_available.get((objectSelected+1+jump)%numberOfObject):selectNextScene(jump+1);
		}

		return scene;
	}
	
	
	/**
	 * Returns the previous displayed point of interest before the selected one.
	 * @return
	 */
	public PointOfInterest selectPreviousScene(int jump)
	{
		PointOfInterest scene = null;
		if(countNbObjectsVisible() > 0)
		{
			int numberOfObject = scenes_available.size();
			System.out.println("((objectSelected-1+jump)%numberOfObject)"+((objectSelected-1+jump)%numberOfObject));
			System.out.println("((objectSelected+jump))"+((objectSelected+jump)));
			
			// The wrap uses a local copy of the selection: with 4 points, selection 0 and jump 0,
			// the copy becomes 4 before indexing.
			int selected = objectSelected;
			if(selected+jump<=0)
				selected+=numberOfObject;
			
			// A negative index wraps to the last point.
			if((selected-1+jump)<0)
			{
				if(scenes_available.get(numberOfObject-1).isDisplayed)
				{
					System.out.println("we check the first one");
					scene = scenes_available.get(numberOfObject-1);
				}
				else
					scene = selectPreviousScene(jump-1);
			}
			else 
			{
				// A hidden candidate recurses with jump - 1, stepping one further back. As in
				// selectNextScene, the selection is not moved.
				if(scenes_available.get(selected-1+jump).isDisplayed)
				{
					System.out.println("get the one before");
					scene = scenes_available.get(selected-1+jump);
				}
				else
					scene = selectPreviousScene(jump-1);
			}

		}

		return scene;
	}
	/**
	 * count the number of objects visible in order to know if we could make a change of object
	 * @return
	 */
	public int countNbObjectsVisible()
	{
		int cpt=0;
		if(scenes_available!=null)
		{
			for(int i = 0 ; i < scenes_available_list.length ; i++)
			{
				PointOfInterest poi = (PointOfInterest)scenes_available_list[i];
				if(poi.isDisplayed)
				{
					cpt++;
				}
			}
			return cpt;
		}
		return 0;
	}


	/**
	 * Return the object closest to the user depending on the compass direction 
	 * @param compassDirection
	 * @return
	 */
	public PointOfInterest getClosestObjectFromUser(float compassDirection)
	{
		int objClosest=0;
		float angleMinimum = 360;
		int cpt = 0;

		if(scenes_available!=null)
		{	
			for(int i = 0 ; i < scenes_available_list.length ; i++)
			{
				PointOfInterest poi = (PointOfInterest)scenes_available_list[i];
				// The angle is reduced mod 360 and compared against a starting minimum of 360, so
				// on a tie the earliest point keeps the win.
				float angle = poi.GetAnglebetweenObjectAndCompass(compassDirection, poi.getAngle())%360;
				if(angle<angleMinimum)
				{
					angleMinimum=angle;
					objClosest=cpt;
				}
				cpt++;
			}
		}

		// With an empty list objClosest stays 0, and getSceneSelected then returns null.
		objectSelected=objClosest;
		
		return getSceneSelected();
	}

	/**
	 * Return the scene selected
	 * @return
	 */
	public PointOfInterest getSceneSelected()
	{
		PointOfInterest object = null;

		// The bounds check covers -1 (no selection) and indices left over after the list was
		// cleared or shrank, returning null for both.
		if(objectSelected>=0 && objectSelected<scenes_available.size())
		{
			object = scenes_available.get(objectSelected);
		}

		return object;
	}

	public void setObjectSelected(int objectSelected) {
		// Accepts any int without a range check; an out-of-range value only makes getSceneSelected
		// return null.
		PointsOfInterest.objectSelected = objectSelected;
	}

	public void hideScene(String id_scene)
	{
		// Only displayed points are searched, so hiding an already hidden point does nothing. A
		// null id matches points whose id is null.
		ArrayList<PointOfInterest> objects = getScenesAndDistancesFromUserDisplayed();

		for(PointOfInterest object:objects)
		{

			if(id_scene != null ? id_scene.equals(object.id_scene) : object.id_scene == null)
			{
				object.hideScene();
			}
		}

	}

	public void showScene(String id_scene)
	{
		// Searches every point, displayed or not.
		Object[] objects = getScenesAndDistancesFromUserAvailable();
		for(int i = 0 ; i<objects.length ; i++)
		{
			PointOfInterest object = (PointOfInterest)objects[i];

			if(id_scene != null ? id_scene.equals(object.id_scene) : object.id_scene == null)
			{
				object.showScene();
			}
		}

	}

	public void setObjectSelected(PointOfInterest poi)
	{
		// Replaces the point at the selection and rebuilds the snapshot. With no selection (-1),
		// ArrayList.set throws IndexOutOfBoundsException.
		scenes_available.set(objectSelected, poi);
		scenes_available_list = scenes_available.toArray();
	}
	
	public PointOfInterest getScene(int latitude, int longitude)
	{
		Object[] objects = getScenesAndDistancesFromUserAvailable();
		for(int i = 0 ; i<objects.length ; i++)
		{
			PointOfInterest object = (PointOfInterest)objects[i];

			// Coordinates are compared in microdegrees truncated to int, as GeoPoint uses them,
			// e.g. latitude 51.5 gives 51500000. The first point matching both wins; otherwise
			// null is returned.
			if((int)(object.getLatitude() * 1E6) ==latitude && (int)(object.getLongitude() * 1E6) ==longitude)
			{
				return object;
			}
		}
		return null;
	}

}
