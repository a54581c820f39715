/*
 * Adapts a list of budget items to rows of the presupuesto_elemento layout and lets the list be
 * narrowed through a Filter. origPresupuestoList holds the full list from the constructor and
 * presupuestoList the one currently shown, which getView, getCount, getItem and getItemId read.
 * PresupuestoFilter computes a new list from a constraint and publishResults installs it before
 * notifying the view. Row buttons pass the item at their position to static PresupuestosActivity
 * handlers, including one that hands it to transPresupuesto.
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

import org.elnonix.PresupuestosActivity;
import org.elnonix.R;
import org.elnonix.core.Presupuesto;
import org.elnonix.gui.listview.IListView;
import org.elnonix.gui.listview.IListViewPresupuesto;

public class ListAdapterPresupuesto extends ListAdapter implements Filterable{

	/**
	 * Items currently displayed; replaced by each published filter result and reset to the
	 * original by resetData.
	 */
	private List<IListView> presupuestoList;
	/**
	 * Full list as passed in; all filter cases except text search read from it.
	 */
	private List<IListView> origPresupuestoList;
	
	private PresupuestoFilter presupuestoFilter;
	
	/**
	 * Both fields start as the same list object, so nothing is filtered out until a result is
	 * published.
	 */
	public ListAdapterPresupuesto(Activity actividad, ArrayList<IListView> lista) {
		super(actividad, lista);
		this.presupuestoList = lista;
		this.origPresupuestoList = lista;	
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = actividad.getLayoutInflater();
		// A new row is inflated on every call and convertView is ignored; with a null root the
		// inflated layout is returned directly.
		View view = inflater.inflate(R.layout.presupuesto_elemento, null, true);
		
		final int positionF = position;
		
		// Elements must implement IListViewPresupuesto or this cast throws ClassCastException.
		final IListViewPresupuesto actual = (IListViewPresupuesto) presupuestoList.get(position);
		
		TextView codigo = view.findViewById(R.id.codigo_presupuesto_elemento);
		TextView desprivada = view.findViewById(R.id.desprivada_presupuesto_elemento);
		TextView fecha  = view.findViewById(R.id.fecha_presupuesto_elemento);
		TextView cliente = view.findViewById(R.id.cliente_presupuesto_elemento);
		TextView total = view.findViewById(R.id.total_presupuesto_elemento);
		TextView total_sin_iva = view.findViewById(R.id.total_sin_iva_presupuesto_elemento);
		TextView coste = view.findViewById(R.id.coste_presupuesto_elemento);
		TextView margen = view.findViewById(R.id.margen_presupuesto_elemento);
		TextView recargo = view.findViewById(R.id.cliente_recargo_presupuesto_elemento);
		TextView retencion = view.findViewById(R.id.cliente_retencion_presupuesto_elemento);
		TextView descuento = view.findViewById(R.id.cliente_descuento_presupuesto_elemento);

		// VER
        ImageView ver = view.findViewById(R.id.btView_presupuesto_elemento);
	    ver.setOnClickListener(
			    new OnClickListener(){
	    			public void onClick(View v){
	    				// The item is looked up at click time, so it reflects presupuestoList as
	    				// it is when the button is pressed.
	    				Presupuesto p = (Presupuesto)getItem(positionF);
	    			    PresupuestosActivity.visualizarPresupuesto(p, actividad);
	    			    }
	    			}
	    );

	    // MAIL
        ImageView mail = view.findViewById(R.id.btMail_presupuesto_elemento);
    	mail.setOnClickListener(
		    		new OnClickListener(){
	    				public void onClick(View v) {
	    					Presupuesto p = (Presupuesto)getItem(positionF);
	    			    	PresupuestosActivity.mailPresupuesto(p, actividad);
	    				}
		    		}
		    );
    	
    	 // DROPBOX
        ImageView dropbox = view.findViewById(R.id.btDropbox_presupuesto_elemento);
    	dropbox.setOnClickListener(
		    		new OnClickListener(){
	    				public void onClick(View v) {
	    					Presupuesto p = (Presupuesto)getItem(positionF);
	    			    	PresupuestosActivity.dropboxPresupuesto(p, actividad);
	    				}
		    		}
		    );
    	

	    // EDIT
        ImageView edit = view.findViewById(R.id.btEdit_presupuesto_elemento);
    	edit.setOnClickListener(
		    		new OnClickListener(){
	    				public void onClick(View v) {
	    					// Unlike the other edit handlers, finish is requested before the item
	    					// is fetched; the item is then handed to the editor with this activity
	    					// as context.
	    					actividad.finish();
	    					Presupuesto p=(Presupuesto)getItem(positionF);
	    			    	PresupuestosActivity.editarPresupuesto(p, actividad);
	    				}
		    		}
		    );
	
	    // DELETE
        ImageView delete = view.findViewById(R.id.btDelete_presupuesto_elemento);
    	delete.setOnClickListener(
		    		new OnClickListener(){
	    				public void onClick(View v) {
	    					Presupuesto p=(Presupuesto)getItem(positionF);
	    					PresupuestosActivity.borrarPresupuesto(p, actividad);
	    				}
		    		}
		    );
    	
       	// A FACTURA
        ImageView aFactura = view.findViewById(R.id.btFactura_presupuesto_elemento);
	    aFactura.setOnClickListener(
			    new OnClickListener(){
	    			public void onClick(View v){
	    				// Like edit, this button asks the current activity to finish before
	    				// handing the item to transPresupuesto.
	    				actividad.finish();
				    	Presupuesto p = (Presupuesto)getItem(positionF);
				    	PresupuestosActivity.transPresupuesto(p, actividad);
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
		recargo.setText(actual.getListViewAplicaRecargo(actividad));
		retencion.setText(actual.getListViewAplicaRetencion(actividad));
		descuento.setText(actual.getListViewDescuento());

		return view;
	}

	/**
	 * A single filter is created on first call and reused afterwards.
	 */
	public Filter getFilter() {
		if (presupuestoFilter == null)
			presupuestoFilter = new PresupuestoFilter();
 
        return presupuestoFilter;
	}


	/**
	 * Points the shown list back at the full list but does not notify the adapter, so the view
	 * updates only on a later notify or redraw.
	 */
	public void resetData() {
		presupuestoList = origPresupuestoList;
	}
	
	/**
	 * Same four cases as the invoice filter: null or empty and _all_ return the full list,
	 * _latest_ keeps only the last item, and any other text is a case-insensitive search.
	 */
	private class PresupuestoFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
 
			if (constraint == null || constraint.length() == 0) {
                results.values = origPresupuestoList;
                results.count = origPresupuestoList.size();
            } else if (constraint.toString().equals("_latest_")) {
            	
	        	List<IListView> nPresupuestoList = new ArrayList<IListView>();
	        	
	        	Presupuesto presupuesto;
	        	
	        	// The loop runs from size-1 to size-1, once: with size 3 only index 2 is kept.
	        	// With size 0 the full, empty list is returned instead.
	        	int size = origPresupuestoList.size();
	        	
	        	if (size > 0){
	        		for (int i=size-1; i<size; i++){
	        			// Elements must be Presupuesto instances here, not just
	        			// IListViewPresupuesto.
	        			presupuesto = (Presupuesto) origPresupuestoList.get(i);
	        			nPresupuestoList.add(presupuesto);
	        		}
	        		
	        		results.values = nPresupuestoList;
	                results.count = nPresupuestoList.size();
	        	}
	        	else {
		            results.values = origPresupuestoList;
		            results.count = origPresupuestoList.size();
		        }
	        } 

            else if (constraint.toString().equals("_all_")) {
	        	results.values = origPresupuestoList;
	            results.count = origPresupuestoList.size();
	         }
        	else {
		            List<IListView> nPresupuestoList = new ArrayList<IListView>();
		            
		            IListViewPresupuesto presupuesto;
		 
		            // Iterates the currently shown list, so successive searches narrow each other;
		            // an empty constraint or _all_ restores every item.
		            for (IListView i : presupuestoList) {
		            	presupuesto = (IListViewPresupuesto) i;
		                // Upper-casing both sides makes the match case-insensitive: constraint
		                // "p0" matches code "P012". Either client or code may contain it.
		                if (presupuesto.getListViewCliente().toUpperCase().contains(constraint.toString().toUpperCase()) || presupuesto.getListViewCodigo().toUpperCase().contains(constraint.toString().toUpperCase()))
		                    nPresupuestoList.add(presupuesto);
		            }
		 
		            results.values = nPresupuestoList;
		            results.count = nPresupuestoList.size();
            	}
	        
			return results;
		}

		/**
		 * Runs on the UI thread; both branches install the new list, and an empty result calls
		 * notifyDataSetInvalidated instead of notifyDataSetChanged.
		 */
		@Override
		protected void publishResults(CharSequence constraint,FilterResults results) {
			if (results.count == 0) {
				presupuestoList = (List<IListView>) results.values;
                notifyDataSetInvalidated();
            } else {
            	presupuestoList = (List<IListView>) results.values;
                notifyDataSetChanged();
            }
		}
		
	}
	

	
	@Override
	public int getCount() {
		// Size of the filtered list, so only current matches are shown.
		return presupuestoList.size();
	}

	@Override
	public Object getItem(int index) {
		return presupuestoList.get(index);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the item's hashCode, not from its position.
		return presupuestoList.get(position).hashCode();
	}
}
