/*
 * Row contract with the same five display getters as IListViewProductoAlbaran and
 * IListViewProductoPresupuesto.
 */
package org.elnonix.gui.listview;

public interface IListViewProductoFactura extends IListView {
	String getListViewCodigo();
	String getListViewConcepto();
	String getListViewCantidad();
	String getListViewPrecio();
	String getListViewIva();
}
