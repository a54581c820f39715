/*
 * Five display getters that ListAdapterProductoPresupuesto reads, in this same order, to fill each
 * row.
 */
package org.elnonix.gui.listview;

public interface IListViewProductoPresupuesto extends IListView {
	String getListViewCodigo();
	String getListViewConcepto();
	String getListViewCantidad();
	String getListViewPrecio();
	String getListViewIva();
}
