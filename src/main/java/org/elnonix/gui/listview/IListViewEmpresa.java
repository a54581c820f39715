/*
 * Row contract with five text getters plus a Bitmap from getLogo, besides the inherited id.
 */
package org.elnonix.gui.listview;

import android.graphics.Bitmap;

public interface IListViewEmpresa extends IListView {
	String getListViewNombre();
	String getListViewCIF();
	String getListViewPoblacion();
	String getListViewCP();
	String getListViewProvincia();
	Bitmap getLogo();
}
