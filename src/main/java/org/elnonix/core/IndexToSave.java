/*
 * Stores pairs of old and new integer ids and looks them up.
 */
package org.elnonix.core;

import java.util.HashMap;

public class IndexToSave
{
	private HashMap<Integer, Integer> relation;
	
	public IndexToSave()
	{
		relation = new HashMap<Integer, Integer>();
	}
	
	public void add(int idAnt, int idNew)
	{
		relation.put(idAnt, idNew);
	}
	
	/**
	 * Unknown ids pass through unchanged: getNewIndex(7) returns 7 until add(7, 12) is called.
	 */
	public int getNewIndex(int idAnt)
	{
		if (relation.containsKey(idAnt))
			return relation.get(idAnt);
		else
			return idAnt;
	}
}
