package org.elnonix.gui.listview;

import android.content.Context;

/**
 * Esta clase serve para amosar os datos dos clientes no ListView
 */
public interface IListViewCliente extends IListView {
	/**
	 * Every value is display text. The two flag getters need a Context to build their text.
	 */
	String getListViewNombre();
	String getListViewCIF();
	String getListViewPoblacion();
	String getListViewCP();
	String getListViewProvincia();
	String getListViewDescuento();
	String getListViewAplicaRetencion(Context context);
	String getListViewAplicaRecargo(Context context);
}
