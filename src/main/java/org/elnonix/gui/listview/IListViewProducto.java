/*
 * Row contract for products; ListAdapterProductoParaPresupuesto shows eight of these strings and
 * filters on getListViewConcepto and getListViewCodigo.
 */
package org.elnonix.gui.listview;

public interface IListViewProducto extends IListView {
	String getListViewConcepto();
	String getListViewPrecio();
	String getListViewIva();
	String getListViewRetencion();
	String getListViewRecargo();
	String getListViewPVP();
	String getListViewCoste();
	String getListViewMargen();
	String getListViewCodigo();
	String getListViewFechamod();
}
