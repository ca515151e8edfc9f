/*
 * Holds a scene list's id, name, owner id and scene ids. owner is never assigned in this class, so
 * getOwner returns null.
 */
package com.selrifen.androidar.data.representation.security;

import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.management.DataLoader;

import java.util.ArrayList;
import java.util.List;

public class SceneList {
	private int ownerId;
	private User owner;
	private String name="";
	private List<Integer> sceneIds=new ArrayList<Integer>();
	private List<SceneData> scenes=new ArrayList<SceneData>();
	protected int id;

	
	
	public SceneList(int id,String name,int ownerId,List<Integer> sceneIds)
	{
		this.id=id;
		this.sceneIds=sceneIds;
		this.ownerId=ownerId;
		this.name=name;
		
		
	}
	
	public void recursivePopulate(DataLoader sceneDBHandler)
	{
		scenes=new ArrayList<SceneData>();
	}
	
	/**
	 * Returns the internal list itself; recursivePopulate swaps in a new list, so a reference
	 * fetched earlier keeps the old one.
	 */
	public List<SceneData> getScenes()
	{
		return scenes;
	}

	public String getName() {
		return name;
	}
	
	public User getOwner() {
		return owner;
	}
	
}
