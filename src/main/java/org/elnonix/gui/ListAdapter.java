package org.elnonix.gui;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import org.elnonix.gui.listview.IListView;

/**
 * Base of every list adapter: it holds the screen and the items; subclasses draw the rows.
 */
public abstract class ListAdapter extends BaseAdapter {

	protected Activity actividad;
	protected ArrayList<IListView> lista;

	public ListAdapter(Activity actividad, ArrayList<IListView> lista) {
		this.actividad = actividad;
		this.lista = lista;
	}

	@Override
	public int getCount() {
		return lista.size();
	}

	@Override
	public Object getItem(int position) {
		return lista.get(position);
	}

	@Override
	public long getItemId(int position) {
		return lista.get(position).getId();
	}
}
