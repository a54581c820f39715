/*
 * Row contract with the same five display getters as IListViewProductoFactura and
 * IListViewProductoPresupuesto.
 */
package org.elnonix.gui.listview;

public interface IListViewProductoAlbaran extends IListView {
	String getListViewCodigo();
	String getListViewConcepto();
	String getListViewCantidad();
	String getListViewPrecio();
	String getListViewIva();
}
