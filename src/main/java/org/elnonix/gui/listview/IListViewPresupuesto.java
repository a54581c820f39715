/*
 * Row contract extended by IListViewAlbaran and IListViewFactura; every getter yields display
 * text, and only the retention and surcharge getters take a Context argument.
 */
package org.elnonix.gui.listview;

import android.content.Context;

public interface IListViewPresupuesto extends IListView {
	String getListViewCodigo();
	String getListViewFecha();
	String getListViewTotalSinIva();
	String getListViewTotal();
	String getListViewCliente();
	String getListViewDescuento();
	String getListViewAplicaRetencion(Context context);
	String getListViewAplicaRecargo(Context context);
	String getListViewCoste();
	String getListViewMargen();
	String getListViewDesPublica();
	String getListViewDesPrivada();
}
