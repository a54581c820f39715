/*
 * Extends IListViewPresupuesto with one more Context-taking text getter, getListViewPagado.
 */
package org.elnonix.gui.listview;

import android.content.Context;

public interface IListViewFactura extends IListViewPresupuesto {
	public String getListViewPagado(Context context);
}
