/*
 * Shows products as rows, each with a button that adds that product to the current budget, and
 * supports prefix search. getView, getCount, getItem and getItemId all read productoList,
 * ProductoFilter swaps that field for a filtered list, and origProductoList keeps the list given
 * at construction. resetData and an empty search both point productoList back at that list. Every
 * element must implement IListViewProducto for display and be a Producto for the add button, since
 * both casts are made.
 */
package org.elnonix.gui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.elnonix.ProductosParaPresupuestoActivity;
import org.elnonix.R;
import org.elnonix.bbdd.PresupuestoSQLite;
import org.elnonix.core.Producto;
import org.elnonix.gui.listview.IListView;
import org.elnonix.gui.listview.IListViewProducto;

public class ListAdapterProductoParaPresupuesto extends ListAdapter implements Filterable {
	
	private List<IListView> productoList;
	/**
	 * Holds the list passed to the constructor; productoList starts as the very same object, so
	 * the two alias each other until a filter publishes a new list.
	 */
	private List<IListView> origProductoList;
	private ProductoFilter productoFilter;

	public ListAdapterProductoParaPresupuesto(Activity actividad,
			ArrayList<IListView> lista) {
		super(actividad, lista);
		this.productoList = lista;
		this.origProductoList = lista;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final copy so the click listener can use it; the listener calls getItem with it, which
		// reads productoList as it stands when the button is pressed.
		final int positionF = position;
		//Se obtienen el nuevo inflater
		LayoutInflater inflater = actividad.getLayoutInflater();
		//Se genera la vista con los datos introducidos
		View view = inflater.inflate(R.layout.producto_elemento, null, true);
		//Se recoge el elemento seleccionado
		IListViewProducto item = (IListViewProducto)productoList.get(position);
		//Se recuperan todos los elementos necesarios para dibujar en la vista
		TextView codigo = view.findViewById(R.id.codigo_producto_elemento);
		TextView concepto = view.findViewById(R.id.concepto_producto_elemento);
		TextView precio_unitario = view.findViewById(R.id.precio_unitario_producto_elemento);
		TextView iva = view.findViewById(R.id.iva_producto_elemento);
		TextView pvp = view.findViewById(R.id.pvp_producto_elemento);
		TextView coste = view.findViewById(R.id.coste_producto_elemento);
		TextView margen = view.findViewById(R.id.margen_producto_elemento);
		TextView fechamod = view.findViewById(R.id.fechamod_producto_elemento);
		ImageView add = view.findViewById(R.id.btAddOne_producto_elemento);
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Producto p = (Producto)getItem(positionF);
				PresupuestoSQLite presupuestoSQLite = new PresupuestoSQLite(actividad);
				// Adds a quantity of 1 with the product's current price and cost to the budget id
				// held by the hosting activity, so that activity must be a
				// ProductosParaPresupuestoActivity. A new database helper is opened for each click
				// and closed right after the insert.
				presupuestoSQLite.insertProducto(((ProductosParaPresupuestoActivity)actividad).getIdPresupuesto(), p.getId(), p.getPrecio(), p.getCoste(), 1.0F);
				presupuestoSQLite.close();
			}
		});
		ImageView edit = view.findViewById(R.id.btEdit_producto_elemento);
		// Edit and delete are hidden here; INVISIBLE, unlike GONE, keeps their layout space, so
		// rows line up with layouts that show them.
		edit.setVisibility(View.INVISIBLE);
		ImageView delete = view.findViewById(R.id.btDelete_producto_elemento);
		delete.setVisibility(View.INVISIBLE);
		//Se dibuja en la vista el listview de este elemento
		codigo.setText(item.getListViewCodigo());
		concepto.setText(item.getListViewConcepto());
		precio_unitario.setText(item.getListViewPrecio());
		iva.setText(item.getListViewIva());
		pvp.setText(item.getListViewPVP());
		coste.setText(item.getListViewCoste());
		margen.setText(item.getListViewMargen());
		fechamod.setText(item.getListViewFechamod());
		return view;
	}

	@Override
	public Filter getFilter() {
		if(productoFilter==null)
			productoFilter = new ProductoFilter();
		return productoFilter;
	}
	
	public void resetData() {
		productoList = origProductoList;
	}
	
	@Override
	public int getCount() {
		return productoList.size();
	}

	@Override
	public Object getItem(int index) {
		return productoList.get(index);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the element's hashCode, not from its getId.
		return productoList.get(position).hashCode();
	}
	
	private class ProductoFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			
			if(constraint==null || constraint.length()==0) {
				results.values = origProductoList;
				results.count = origProductoList.size();
			}
			else {
				List<IListView> nProductoList = new ArrayList<IListView>();
				// Scans the current productoList rather than the original, so if "AB" has left two
				// rows, a following constraint "A" is tested against just those two; only an empty
				// constraint brings back the full list.
				for(IListView p : productoList) {
					IListViewProducto producto =(IListViewProducto)p;
					// Case-insensitive prefix match on concept or code: constraint "ta" keeps a
					// product whose code is "TAB-1" even when its concept starts otherwise.
					if(producto.getListViewConcepto().toUpperCase().startsWith(constraint.toString().toUpperCase()) ||
							producto.getListViewCodigo().toUpperCase().startsWith(constraint.toString().toUpperCase())) {
						nProductoList.add(producto);
					}
				}
				results.values = nProductoList;
				results.count = nProductoList.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// With no matches productoList becomes the empty result, and the view is invalidated.
			if(results.count == 0) {
				productoList = (List<IListView>)results.values;
				notifyDataSetInvalidated();
			}
			else {
				// A non-empty result replaces productoList and asks the list to redraw with the
				// new rows.
				productoList = (List<IListView>)results.values;
				notifyDataSetChanged();
			}
		}
		
	}
}
