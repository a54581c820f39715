/*
 * Adapts a list of IListView items to rows of the albaran_elemento layout. Each row shows the
 * item's text fields and six image buttons that pass the row's Albaran to static actions on
 * AlbaranesActivity or PresupuestosActivity. Two list references are kept: the original list given
 * to the constructor, and the shown list, which AlbaranFilter replaces after Android's background
 * filtering pass and resetData restores. getCount, getItem and getItemId all read the shown list,
 * so a row position always refers to the current filter result.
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

import org.elnonix.AlbaranesActivity;
import org.elnonix.PresupuestosActivity;
import org.elnonix.R;
import org.elnonix.core.Albaran;
import org.elnonix.gui.listview.IListView;
import org.elnonix.gui.listview.IListViewAlbaran;

public class ListAdapterAlbaran extends ListAdapter implements Filterable {

	/**
	 * Shown list. It starts as the same object as origAlbaranList and is swapped for the result
	 * list by publishResults.
	 */
	private List<IListView> albaranList;
	/**
	 * Full list from the constructor. Filtering reads it but never replaces it, so "_all_" or an
	 * empty query can always return to it.
	 */
	private List<IListView> origAlbaranList;
	/**
	 * Created lazily by getFilter and then reused on later calls.
	 */
	private AlbaranFilter albaranfilter;

	public ListAdapterAlbaran(Activity actividad, ArrayList<IListView> lista) {
		super(actividad, lista);
		albaranList = lista;
		origAlbaranList = lista;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int positionF = position;
		LayoutInflater inflater = actividad.getLayoutInflater();
		View view = inflater.inflate(R.layout.albaran_elemento, null, true);

		IListViewAlbaran item = ((IListViewAlbaran) albaranList.get(position));
		TextView codigo = view.findViewById(R.id.codigo_albaran_elemento);
		TextView fecha = view.findViewById(R.id.fecha_albaran_elemento);
		TextView desprivada = view.findViewById(R.id.desprivada_albaran_elemento);
		TextView cliente = view.findViewById(R.id.cliente_albaran_elemento);
		TextView total_sin_iva = view.findViewById(R.id.total_sin_iva_albaran_elemento);
		TextView entregado = view.findViewById(R.id.entregado_albaran_elemento);
		
		// Each listener looks the item up again through getItem at click time and casts it to
		// Albaran, so the shown list must hold Albaran objects and not only IListViewAlbaran
		// views.
		ImageView ver = view.findViewById(R.id.btView_albaran_elemento);
		ver.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Albaran a = (Albaran) getItem(positionF);
				AlbaranesActivity.visualizarAlbaran(a,actividad);
			}
		});
		
		ImageView mail = view.findViewById(R.id.btMail_albaran_elemento);
		mail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Albaran a = (Albaran) getItem(positionF);
				AlbaranesActivity.mailAlbaran(a,actividad);
			}
		});
		
		ImageView dropbox = view.findViewById(R.id.btDropbox_albaran_elemento);
		dropbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Albaran a = (Albaran) getItem(positionF);
				AlbaranesActivity.dropboxAlbaran(a,actividad);
			}
		});
		
		ImageView edit = view.findViewById(R.id.btEdit_albaran_elemento);
		// The current activity is finished before editarAlbaran receives it; the factura button
		// below uses the same order.
		edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Albaran a = (Albaran) getItem(positionF);
				actividad.finish();
				AlbaranesActivity.editarAlbaran(a,actividad);
			}
		});
		
		ImageView delete = view.findViewById(R.id.btDelete_albaran_elemento);
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Albaran a = (Albaran) getItem(positionF);
				AlbaranesActivity.borrarAlbaran(a,actividad);
			}
		});
		
		ImageView a_factura = view.findViewById(R.id.btFactura_albaran_elemento);
		a_factura.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				actividad.finish();
				Albaran a = (Albaran) getItem(positionF);
				PresupuestosActivity.transPresupuesto(a, actividad);
			}
		});
		
		codigo.setText(item.getListViewCodigo());
		desprivada.setText(item.getListViewDesPrivada());
		fecha.setText(item.getListViewFecha());
		cliente.setText(item.getListViewCliente());
		total_sin_iva.setText(item.getListViewTotalSinIva());
		// Unlike the other fields, the entregado text is built with the activity passed in.
		entregado.setText(item.getListViewEntregado(actividad));
		
		return view;
	}

	@Override
	public Filter getFilter() {
	    if (albaranfilter == null) {
	    	albaranfilter = new AlbaranFilter();
	    }
	    return albaranfilter;
	}
	
	/**
	 * Points the shown list back at the original without any notify call, so the list view only
	 * changes on its next refresh.
	 */
	public void resetData() {
        albaranList = origAlbaranList;
    }
	
	public int getCount() {
		return albaranList.size();
	}
	
	@Override
	public Object getItem(int index) {
		return albaranList.get(index);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the item's hashCode, so it depends on how the item class defines hashCode, and
		// equal items get the same id.
		return albaranList.get(position).hashCode();
	}
	
	private class AlbaranFilter extends Filter {
	    
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
	        if (constraint != null && constraint.length() != 0) {
	        	if(constraint.toString().equals("_latest_")) {
	        		List<IListView> nAlbaranList = new ArrayList<IListView>();
	    			
		        	int count = origAlbaranList.size();
		        	if (count > 0) {
			        	// The loop starts at count - 1 and stops before count, so it runs once;
			        	// with 5 items only index 4 is copied.
			        	for (int i=count - 1; i < count; i++) {
			        		Albaran albaran = (Albaran)origAlbaranList.get(i);
			        		
		    				nAlbaranList.add(albaran);
		    			}
			        	results.values = nAlbaranList;
						results.count = nAlbaranList.size();
		        	} else {
		        		// An empty original list is returned as is, giving a count of 0.
		        		results.values = origAlbaranList;
						results.count = origAlbaranList.size();
		        	}
		        }
	        	else if(constraint.toString().equals("_all_")){
	        		results.values = origAlbaranList;
					results.count = origAlbaranList.size();
	        	} else {
			        List<IListView> nAlbaranList = new ArrayList<IListView>();
		
			        // Matching walks albaranList, the shown list, not the original, so each search
			        // narrows the previous result. After "AB", a search for "C" only finds items
			        // that also matched "AB".
			        for (IListView a : albaranList) {
			        	IListViewAlbaran albaran = (IListViewAlbaran)a;
			          // Both sides are upper-cased, so "abc" matches a cliente text of "XABCY"
			          // anywhere in the string.
			          if (albaran.getListViewCliente().toUpperCase().contains(constraint.toString().toUpperCase()) || albaran.getListViewCodigo().toUpperCase().contains(constraint.toString().toUpperCase())) {
			            nAlbaranList.add(albaran);
			          }
			        }
			        results.values = nAlbaranList;
					results.count = nAlbaranList.size();
	        	}
	        } else {
	        	results.values = origAlbaranList;
				results.count = origAlbaranList.size();
	        }

    		
	        return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// When nothing matches, albaranList becomes the empty result and the view is
			// invalidated, so no rows remain.
			if (results.count == 0) {
				albaranList = (List<IListView>) results.values;
				notifyDataSetInvalidated();
			} else {
				// A non-empty result becomes the shown list, and notifyDataSetChanged makes the
				// list view read getCount and getView again.
				albaranList = (List<IListView>) results.values; 
				notifyDataSetChanged();
			}
		}

	  }
}
