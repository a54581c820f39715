/*
 * Adapts a list of invoice items to rows of the factura_elemento layout and lets the list be
 * narrowed through a Filter. Two references are kept: origFacturaList, the full list given to the
 * constructor, and facturaList, the list currently shown, which getView, getCount, getItem and
 * getItemId all read. FacturaFilter builds a new list from a constraint in performFiltering, and
 * publishResults swaps it into facturaList before notifying the view. Each row's buttons pass the
 * item at their position to static FacturasActivity handlers.
 */
package org.elnonix.gui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.elnonix.FacturasActivity;
import org.elnonix.R;
import org.elnonix.core.Factura;
import org.elnonix.gui.listview.IListView;
import org.elnonix.gui.listview.IListViewFactura;

public class ListAdapterFactura extends ListAdapter implements Filterable{

	/**
	 * Items currently displayed; replaced by every published filter result and pointed back at
	 * origFacturaList by resetData.
	 */
	private List<IListView> facturaList;
	/**
	 * Full list as passed in; every filter case except text search starts from it.
	 */
	private List<IListView> origFacturaList;
	
	private FacturaFilter facturaFilter;
	
	/**
	 * Both fields start as the same list object, so every item is shown until a filter result is
	 * published.
	 */
	public ListAdapterFactura(Activity actividad, ArrayList<IListView> lista) {
		super(actividad, lista);
		this.facturaList = lista;
		this.origFacturaList = lista;	
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = actividad.getLayoutInflater();
		// A new row is inflated on every call and convertView is never reused; with a null root
		// the inflated layout itself is returned.
		View view = inflater.inflate(R.layout.factura_elemento, null, true);
		
		// Final copy so the anonymous click listeners below can capture the row position.
		final int positionF = position;
		
		// Elements must implement IListViewFactura or this cast throws ClassCastException.
		final IListViewFactura actual = (IListViewFactura) facturaList.get(position);
		
		TextView codigo = view.findViewById(R.id.codigo_factura_elemento);
		TextView fecha  = view.findViewById(R.id.fecha_factura_elemento);
		TextView desprivada = view.findViewById(R.id.desprivada_factura_elemento);
		TextView cliente = view.findViewById(R.id.cliente_factura_elemento);
		TextView total = view.findViewById(R.id.total_factura_elemento);
		TextView total_sin_iva = view.findViewById(R.id.total_sin_iva_factura_elemento);
		TextView coste = view.findViewById(R.id.coste_factura_elemento);
		TextView margen = view.findViewById(R.id.margen_factura_elemento);
		TextView pagado = view.findViewById(R.id.pagado_factura_elemento);
		TextView recargo = view.findViewById(R.id.cliente_recargo_factura_elemento);
		TextView retencion = view.findViewById(R.id.cliente_retencion_factura_elemento);
		TextView descuento = view.findViewById(R.id.cliente_descuento_factura_elemento);

		// VER
		ImageView ver = view.findViewById(R.id.btView_factura_elemento);
    	ver.setOnClickListener(
		    		new OnClickListener(){
	    				public void onClick(View v) {
	    					// The item is fetched again at click time through getItem, so it comes
	    					// from whatever facturaList holds when the button is pressed, not from
	    					// when the row was drawn.
	    					Factura f=(Factura)getItem(positionF);
	    			    	FacturasActivity.visualizarFactura(f, actividad);
	    				}
		    		}
		    );

    	// MAIL
		ImageView mail = view.findViewById(R.id.btMail_factura_elemento);
    	mail.setOnClickListener(
		    		new OnClickListener(){
	    				public void onClick(View v) {
	    					Factura f=(Factura)getItem(positionF);
	    			    	FacturasActivity.mailFactura(f, actividad);
	    				}
		    		}
		    );
    	
    	// DROPBOX
		ImageView dropbox = view.findViewById(R.id.btDropbox_factura_elemento);
    	dropbox.setOnClickListener(
		    		new OnClickListener(){
	    				public void onClick(View v) {
	    					Factura f=(Factura)getItem(positionF);
	    			    	FacturasActivity.dropboxFactura(f, actividad);
	    				}
		    		}
		    );
    	
		// EDIT
		ImageView edit = view.findViewById(R.id.btEdit_factura_elemento);
    	edit.setOnClickListener(
		    		new OnClickListener(){
	    				public void onClick(View v) {
	    					Factura f=(Factura)getItem(positionF);
	    			    	// The current activity is asked to finish before the editor is opened
	    			    	// with it as context.
	    			    	actividad.finish();
	    			    	FacturasActivity.editarFactura(f, actividad);
	    				}
		    		}
		    );
    	
    	// DELETE
		ImageView delete = view.findViewById(R.id.btDelete_factura_elemento);
    	delete.setOnClickListener(
		    		new OnClickListener(){
	    				public void onClick(View v) {
	    					Factura f=(Factura)getItem(positionF);
	    					FacturasActivity.borrarFactura(f, actividad);
	    				}
		    		}
		    );
    	
		codigo.setText(actual.getListViewCodigo());
		desprivada.setText(actual.getListViewDesPrivada());
		fecha.setText(actual.getListViewFecha());
		cliente.setText(actual.getListViewCliente());
		total.setText(actual.getListViewTotal());
		total_sin_iva.setText(actual.getListViewTotalSinIva());
		coste.setText(actual.getListViewCoste());
		margen.setText(actual.getListViewMargen());
		pagado.setText(actual.getListViewPagado(actividad));
		recargo.setText(actual.getListViewAplicaRecargo(actividad));
		retencion.setText(actual.getListViewAplicaRetencion(actividad));
		descuento.setText(actual.getListViewDescuento());

		return view;
	}

	/**
	 * One filter instance is created lazily on first call and returned on every later call.
	 */
	public Filter getFilter() {
		if (facturaFilter == null)
			facturaFilter = new FacturaFilter();
 
        return facturaFilter;
	}


	/**
	 * Restores the full list without notifying the adapter, so the view only changes once
	 * something else triggers a notify or redraw.
	 */
	public void resetData() {
		facturaList = origFacturaList;
	}
	
	/**
	 * Handles four kinds of constraint: null or empty, the keyword _latest_, the keyword _all_,
	 * and any other text, which is treated as a case-insensitive search.
	 */
	private class FacturaFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
 
			// Si no hay datos devolvemos toda la información.
            if (constraint == null || constraint.length() == 0) {
                results.values = origFacturaList;
                results.count = origFacturaList.size();
            }
            
            // Solo la última factura de la lista.
            else if (constraint.toString().equals("_latest_")) {
	        	
	        	List<IListView> nFacturaList = new ArrayList<IListView>();
	        	
	        	Factura factura;
	        	
	        	// Keeps only the last element: with size 5 the loop starts and ends at i = 4, so
	        	// it runs once. An empty list falls to the else branch and is returned unchanged.
	        	int size = origFacturaList.size();
	        
	        	if (size > 0){
	        		for (int i=size-1; i<size; i++){
	        			// Elements must be Factura instances here, a stricter cast than the
	        			// IListViewFactura used elsewhere.
	        			factura = (Factura) origFacturaList.get(i);
	        			nFacturaList.add(factura);
	        		}
	        		
	        		results.values = nFacturaList;
	                results.count = nFacturaList.size();
	        	}
	        	
	        	else {
	        		results.values = origFacturaList;
	                results.count = origFacturaList.size();
	        	}
	        	
	        } 
	        
	        // Todas las facturas
	        else if (constraint.toString().equals("_all_")) {
	        	results.values = origFacturaList;
	            results.count = origFacturaList.size();
	         }
		        // Búsqueda por texto.
	        	else {
		            List<IListView> nFacturaList = new ArrayList<IListView>();
		            
		            IListViewFactura factura;
		 
		            // Searches facturaList, the list currently shown, rather than the original, so
		            // a search run after another one only narrows the earlier result; an empty
		            // constraint or _all_ brings every item back.
		            for (IListView i : facturaList) {
		            	factura = (IListViewFactura)i;
		                // Both sides are upper-cased, so the constraint "ab" matches the client
		                // "Cabrera" because "CABRERA" contains "AB"; a match in either the client
		                // or the code is enough.
		                if (factura.getListViewCliente().toUpperCase().contains(constraint.toString().toUpperCase()) || factura.getListViewCodigo().toUpperCase().contains(constraint.toString().toUpperCase()))
		                    nFacturaList.add(factura);
		            }
		 
		            results.values = nFacturaList;
		            results.count = nFacturaList.size();
            	}
	        
			return results;
		}

		/**
		 * Called on the UI thread after performFiltering finishes, so facturaList is only replaced
		 * here and never from the filtering thread.
		 */
		@Override
		protected void publishResults(CharSequence constraint,FilterResults results) {
			// Sin resultados se invalida la vista; si no, se actualiza la lista mostrada.
			if (results.count == 0) {
				facturaList = (List<IListView>) results.values;
                notifyDataSetInvalidated();
            } else {
            	facturaList = (List<IListView>) results.values;
                notifyDataSetChanged();
            }
		}
		
	}
	

	// A partir de aqui sobreescribimos las funciones que necesitamos.
	
	@Override
	public int getCount() {
		// Counts the filtered list, so the list view shows only the current matches.
		return facturaList.size();
	}

	@Override
	public Object getItem(int index) {
		return facturaList.get(index);
	}

	@Override
	public long getItemId(int position) {
		// The id is the item's hashCode rather than its position in the list.
		return facturaList.get(position).hashCode();
	}
	
}
