/*
 * Extends IListViewPresupuesto with one more Context-taking text getter, getListViewEntregado.
 */
package org.elnonix.gui.listview;

import android.content.Context;

public interface IListViewAlbaran extends IListViewPresupuesto {
	public String getListViewEntregado(Context context);
}
