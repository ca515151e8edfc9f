/*
 * Switches a set of LODs on or off together, iterating an array copy refreshed on each addLod.
 */
package com.selrifen.androidar.data.representation.model;

import java.util.ArrayList;

public class LODGroup extends Object
{

	Object[] lodsList;
	private boolean enabled = true;

	ArrayList<LOD> lods = new ArrayList<LOD>();

	public void addLod(LOD lod)
	{
		lods.add(lod);

		// Adding a disabled LOD marks the group disabled; adding an enabled one does not turn it
		// back on.
		if (!lod.isEnabled())
		{
			enabled = false;
		}

		lodsList = lods.toArray();
	}

	public void disableLods()
	{
		for (int i = 0; i < lodsList.length; i++)
		{
			LOD lod = (LOD) lodsList[i];
			lod.disable();
		}
		enabled = false;
	}

	public void enableLods()
	{
		for (int i = 0; i < lodsList.length; i++)
		{
			LOD lod = (LOD) lodsList[i];
			lod.enable();
		}
		enabled = true;
	}

	public boolean isEnabled()
	{
		return enabled;
	}
}
