/*
 * Row contract adding two display strings, getListViewNombre and getListViewDescripcion, to the
 * id.
 */
package org.elnonix.gui.listview;

public interface IListViewGrupo extends IListView {
	String getListViewNombre();
	String getListViewDescripcion();
}
