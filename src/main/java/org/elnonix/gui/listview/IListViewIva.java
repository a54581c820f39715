/*
 * Row contract exposing four display strings alongside the inherited integer id.
 */
package org.elnonix.gui.listview;

public interface IListViewIva extends IListView {
	String getListViewConcepto();
	String getListViewTipo();
	String getListViewRetencion();
	String getListViewRecargo();
}
