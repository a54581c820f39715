/*
 * Adapts Iva items to rows of the iva_elemento layout showing concept, rate, surcharge and
 * withholding. A new row is inflated on every call; its edit button finishes the current activity
 * and then passes the item at that position to IvasActivity.editarIva, while its delete button
 * passes it to IvasActivity.borrarIva.
 */
package org.elnonix.gui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.elnonix.IvasActivity;
import org.elnonix.R;
import org.elnonix.core.Iva;
import org.elnonix.gui.listview.IListView;
import org.elnonix.gui.listview.IListViewIva;

public class ListAdapterIva extends ListAdapter {


	public ListAdapterIva(Activity actividad, ArrayList<IListView> lista) {
		super(actividad, lista);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = actividad.getLayoutInflater();
		View view = inflater.inflate(R.layout.iva_elemento, null, true);
		
		final int positionF = position;
		
		// Elements of the base class's lista must implement IListViewIva; the text is read once
		// here, while the click handlers fetch the item again through getItem when pressed.
		final IListViewIva item = (IListViewIva) lista.get(position);
		
		TextView concepto = view.findViewById(R.id.concepto_iva_elemento);
		TextView tipo = view.findViewById(R.id.tipo_iva_elemento);
		TextView recargo = view.findViewById(R.id.recargo_iva_elemento);
		TextView retencion = view.findViewById(R.id.retencion_iva_elemento);
		
		// OPCIONES
		
    	// EDIT
		ImageView edit = view.findViewById(R.id.btEdit_iva_elemento);
    	edit.setOnClickListener(
		    		new OnClickListener(){
	    				public void onClick(View v) {
	    					// The cast requires getItem to return an Iva instance.
	    					Iva i=(Iva)getItem(positionF);
	    			    	actividad.finish();
	    			    	IvasActivity.editarIva(i, actividad);
	    				}
		    		}
		    );
    	
    	// DELETE
		ImageView delete = view.findViewById(R.id.btDelete_iva_elemento);
    	delete.setOnClickListener(
		    		new OnClickListener(){
	    				public void onClick(View v) {
	    					Iva i=(Iva)getItem(positionF);
	    					IvasActivity.borrarIva(i, actividad);
	    				}
		    		}
		    );
    
    	// #END OPCIONES
    	
		concepto.setText(item.getListViewConcepto());
		tipo.setText(item.getListViewTipo());
		recargo.setText(item.getListViewRecargo());
		retencion.setText(item.getListViewRetencion());
		
		return view;
	}

	
}
