/*
 * Adapts a list of IListView items to rows of the cliente_elemento layout. Each row shows client
 * text fields and four image buttons that hand the row's Cliente to static ClientesActivity
 * actions. Like the albaran adapter, it keeps the constructor's list as the original and a
 * separate shown list that ClienteFilter replaces and resetData restores. Count, item and id
 * lookups all go through the shown list.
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

import org.elnonix.ClientesActivity;
import org.elnonix.R;
import org.elnonix.core.Cliente;
import org.elnonix.gui.listview.IListView;
import org.elnonix.gui.listview.IListViewCliente;

public class ListAdapterCliente extends ListAdapter implements Filterable {

	/**
	 * Shown list, replaced by each filter result; the rows and click handlers index into it.
	 */
	private List<IListView> clienteList;
	/**
	 * Constructor list, kept so "_all_", an empty query or resetData can bring back every item.
	 */
	private List<IListView> origClienteList;
	private ClienteFilter clientefilter;

	public ListAdapterCliente(Activity actividad, ArrayList<IListView> lista) {
		super(actividad, lista);
		clienteList = lista;
		origClienteList = lista;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int positionF = position;
		LayoutInflater inflater = actividad.getLayoutInflater();
		View view = inflater.inflate(R.layout.cliente_elemento, null, true);

		IListViewCliente item = ((IListViewCliente) clienteList.get(position));
		TextView nombre = view.findViewById(R.id.nombre_cliente_elemento);
		TextView poblacion = view.findViewById(R.id.poblacion_cliente_elemento);
		TextView provincia = view.findViewById(R.id.provincia_cliente_elemento);
		TextView cp = view.findViewById(R.id.cp_cliente_elemento);
		TextView cif = view.findViewById(R.id.cif_cliente_elemento);
		TextView descuento = view.findViewById(R.id.descuento_cliente_elemento);
		TextView recargo = view.findViewById(R.id.recargo_cliente_elemento);
		TextView retencion = view.findViewById(R.id.retencion_cliente_elemento);
		
		ImageView edit = view.findViewById(R.id.btEdit_cliente_elemento);
		// Listeners fetch the item with getItem when clicked and cast it to Cliente, which fails
		// if the shown list holds other IListViewCliente types.
		edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Cliente c = (Cliente) getItem(positionF);
				// Edit, select and totales finish the activity before calling the ClientesActivity
				// method; delete leaves it open.
				actividad.finish();
				ClientesActivity.editarCliente(c,actividad);
			}
		});
		
		ImageView delete = view.findViewById(R.id.btDelete_cliente_elemento);
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Cliente c = (Cliente) getItem(positionF);
				ClientesActivity.borrarCliente(c,actividad);
			}
		});
		
		ImageView select = view.findViewById(R.id.btSelect_cliente_elemento);
		select.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Cliente c = (Cliente) getItem(positionF);
				actividad.finish();
				ClientesActivity.seleccionarCliente(c,actividad);
			}
		});
		
		ImageView totales = view.findViewById(R.id.btTotales_cliente_elemento);
		totales.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Cliente c = (Cliente) getItem(positionF);
				actividad.finish();
				ClientesActivity.totalesCliente(c,actividad);
			}
		});
		
		nombre.setText(item.getListViewNombre());
		poblacion.setText(item.getListViewPoblacion());
		provincia.setText(item.getListViewProvincia());
		cp.setText(item.getListViewCP());
		cif.setText(item.getListViewCIF());
		descuento.setText(item.getListViewDescuento());
		// The recargo and retencion texts need the activity to be built, unlike the plain fields
		// above.
		recargo.setText(item.getListViewAplicaRecargo(actividad));
		retencion.setText(item.getListViewAplicaRetencion(actividad));
		
		return view;
	}

	@Override
	public Filter getFilter() {
	    if (clientefilter == null) {
	        clientefilter = new ClienteFilter();
	    }

	    return clientefilter;
	}
	
	/**
	 * Only restores the reference; with no notify call here, the rows update at the next refresh.
	 */
	public void resetData() {
        clienteList = origClienteList;
    }
	
	public int getCount() {
		return clienteList.size();
	}
	
	@Override
	public Object getItem(int index) {
		return clienteList.get(index);
	}
	
	@Override
	public long getItemId(int position) {
		// Ids come from hashCode, so equal Cliente objects share an id.
		return clienteList.get(position).hashCode();
	}
	
	private class ClienteFilter extends Filter {
	    
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			
	        if (constraint != null && constraint.length() != 0) {
	        	if(constraint.toString().equals("_latest_")) {
	        		List<IListView> nClienteList = new ArrayList<IListView>();
	    			
		        	int count = origClienteList.size();
		        	if (count > 0) {
			        	// Runs once from index count - 1; for 3 clients only index 2 is kept.
			        	for (int i=count - 1; i < count; i++) {
			        		Cliente cliente = (Cliente)origClienteList.get(i);
			        		
			        		nClienteList.add(cliente);
		    			}
			        	results.values = nClienteList;
						results.count = nClienteList.size();
		        	} else {
		        		results.values = origClienteList;
						results.count = origClienteList.size();
		        	}
		        } else if(constraint.toString().equals("_all_")){
	        		results.values = origClienteList;
					results.count = origClienteList.size();
	        	} else {
	    		  List<IListView> nClienteList = new ArrayList<IListView>();
	
			        // Searches the shown list rather than the original, so a new query only sees
			        // what the previous filter left.
			        for (IListView p : clienteList) {
			          IListViewCliente cliente = (IListViewCliente)p;
			          // Upper-casing both sides makes "mad" match a poblacion of "XMADY", and a
			          // match in either field is enough.
			          if (cliente.getListViewNombre().toUpperCase().contains(constraint.toString().toUpperCase()) || cliente.getListViewPoblacion().toUpperCase().contains(constraint.toString().toUpperCase())) {
			            nClienteList.add(cliente);
			          }
			        }
			        results.values = nClienteList;
					results.count = nClienteList.size();
	        	}
	        } else {
	        	results.values = origClienteList;
				results.count = origClienteList.size();
	        }

    		
	        return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// An empty result also replaces clienteList, and the view is invalidated, so no old
			// rows remain.
			if (results.count == 0) {
				clienteList = (List<IListView>) results.values;
				notifyDataSetInvalidated();
			} else {
				// Non-empty results become the shown list, and notifyDataSetChanged redraws the
				// rows.
				clienteList = (List<IListView>) results.values; 
				notifyDataSetChanged();
			}
		}

	  }
}
