/*
 * Adapts group items to rows of the grupo_elemento layout, inflating a new row on every call and
 * filling in the name and description. The edit and delete buttons hand the item at the row's
 * position to static GruposActivity handlers, edit finishing the current activity first. The row
 * whose item has id 1 hides both buttons.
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

import org.elnonix.GruposActivity;
import org.elnonix.R;
import org.elnonix.core.Grupo;
import org.elnonix.gui.listview.IListView;
import org.elnonix.gui.listview.IListViewGrupo;

public class ListAdapterGrupo extends ListAdapter{
	
	
	public ListAdapterGrupo(Activity actividad, ArrayList<IListView> lista) {
		super(actividad, lista);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = actividad.getLayoutInflater();
		View view = inflater.inflate(R.layout.grupo_elemento, null, true);
		
		final int positionF = position;
		
		// Row text comes from the base class's lista, whose elements must implement
		// IListViewGrupo; the click handlers instead fetch the item through getItem when pressed.
		final IListViewGrupo item = (IListViewGrupo) lista.get(position);
		
		TextView nombre = view.findViewById(R.id.nombre_grupo_elemento);
		TextView descripcion = view.findViewById(R.id.descripcion_grupo_elemento);
		
		// OPCIONES
		
    	// EDIT
		ImageView edit = view.findViewById(R.id.btEdit_grupo_elemento);
    	edit.setOnClickListener(
		    		new OnClickListener(){
	    				public void onClick(View v) {
	    					// The cast requires getItem to return a Grupo instance.
	    					Grupo g=(Grupo)getItem(positionF);
	    			    	actividad.finish();
	    			    	GruposActivity.editarGrupo(g, actividad);
	    				}
		    		}
		    );
    	
    	// DELETE
		ImageView delete = view.findViewById(R.id.btDelete_grupo_elemento);
    	delete.setOnClickListener(
		    		new OnClickListener(){
	    				public void onClick(View v) {
	    					Grupo g=(Grupo)getItem(positionF);
	    					GruposActivity.borrarGrupo(g, actividad);
	    				}
		    		}
		    );
    	
    	// SIN GRUPO
    	if (item.getId() == 1){
    		// INVISIBLE rather than GONE keeps the buttons' space, so this row stays aligned with
    		// the others.
    		edit.setVisibility(View.INVISIBLE);
    		delete.setVisibility(View.INVISIBLE);
    	}
    
    	// #END OPCIONES
    	
		nombre.setText(item.getListViewNombre());
		descripcion.setText(item.getListViewDescripcion());
		
		return view;
	}
	
}
