/*
 * Holds an organisation's id, name and the ids of its member users and scene lists.
 * recursivePopulate resets the resolved members and lists to empty and does not use the loader it
 * is given.
 */
package com.selrifen.androidar.data.representation.security;

import com.selrifen.androidar.data.management.DataLoader;

import java.util.ArrayList;
import java.util.List;

public class Organisation {
	private int id;
	private List<Integer> memberIds=new ArrayList<Integer>();
	private List<User> members=new ArrayList<User>();
	private List<Integer> listIds=new ArrayList<Integer>();
	private List<SceneList> lists=new ArrayList<SceneList>();
	private String name;
	
	
	public Organisation(int id,String name,List<Integer> memberIds,List<Integer> listIds)
	{
		this.id=id;
		this.name=name;
		
		// The caller's id lists are stored as given; this constructor does not copy them.
		this.memberIds=memberIds;
		this.listIds=listIds;
		
		
	}
	
	public void recursivePopulate(DataLoader sceneDBHandler)
	{
		members=new ArrayList<User>();
		lists=new ArrayList<SceneList>();
	}
	
	public String getName() {
		return name;
	}

	public int getId()
	{
		return id;
	}

}
