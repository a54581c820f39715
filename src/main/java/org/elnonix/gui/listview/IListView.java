/*
 * Common base of every row contract: each row exposes an integer id.
 */
package org.elnonix.gui.listview;

public interface IListView {
	int getId();
	
}
