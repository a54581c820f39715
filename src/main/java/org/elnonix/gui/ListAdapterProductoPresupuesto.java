/*
 * Renders budget line items from the inherited lista, each row with edit and delete buttons that
 * hand the clicked item to static methods of ProductosPresupuestoActivity. Every element must
 * implement IListViewProductoPresupuesto for display and be a ProductoPresupuesto for the button
 * actions, as both casts are made.
 */
package org.elnonix.gui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.elnonix.ProductosPresupuestoActivity;
import org.elnonix.R;
import org.elnonix.core.ProductoPresupuesto;
import org.elnonix.gui.listview.IListView;
import org.elnonix.gui.listview.IListViewProductoPresupuesto;

public class ListAdapterProductoPresupuesto extends ListAdapter {

	public ListAdapterProductoPresupuesto(Activity actividad,
			ArrayList<IListView> lista) {
		super(actividad, lista);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final copy captured by both listeners, which use it to look the item up again through
		// getItem when clicked.
		final int positionF = position;
		//Se obtienen el nuevo inflater
		LayoutInflater inflater = actividad.getLayoutInflater();
		//Se genera la vista con los datos introducidos
		View view = inflater.inflate(R.layout.productopresupuesto_elemento, null, true);
		//Se recoge el elemento seleccionado
		IListViewProductoPresupuesto item = (IListViewProductoPresupuesto)lista.get(position);
		//Se recuperan todos los elementos necesarios para dibujar en la vista
		TextView codigo = view.findViewById(R.id.codigo_producto_presupuesto_elemento);
		TextView concepto = view.findViewById(R.id.concepto_producto_presupuesto_elemento);
		TextView cantidad = view.findViewById(R.id.cantidad_producto_presupuesto_elemento);
		TextView precio_unitario = view.findViewById(R.id.precio_unitario_producto_presupuesto_elemento);
		TextView iva = view.findViewById(R.id.iva_producto_presupuesto_elemento);
		// Edit and delete stay visible and active here, unlike in
		// ListAdapterProductoParaPresupuesto.
		ImageView edit = view.findViewById(R.id.btEdit_producto_presupuesto_elemento);
		edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProductoPresupuesto p = (ProductoPresupuesto)getItem(positionF);
				// The current activity is finished first, and editarCantidad still receives that
				// finished activity as its argument.
				actividad.finish();
				ProductosPresupuestoActivity.editarCantidad(p,actividad);
			}
		});
		ImageView delete = view.findViewById(R.id.btDelete_producto_presupuesto_elemento);
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProductoPresupuesto p = (ProductoPresupuesto)getItem(positionF);
				// Unlike edit, delete does not finish the activity before the call.
				ProductosPresupuestoActivity.borrarProducto(p,actividad);
			}
		});
		//Se dibuja en la vista el listview de este elemento
		codigo.setText(item.getListViewCodigo());
		concepto.setText(item.getListViewConcepto());
		cantidad.setText(item.getListViewCantidad());
		precio_unitario.setText(item.getListViewPrecio());
		iva.setText(item.getListViewIva());
		return view;
	}

}
