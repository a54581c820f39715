/*
 * Adapts a list of IListViewEmpresa items to rows of the empresa_elemento layout and highlights
 * the row whose id equals idEmpresaSeleccionada. There is no filter here; rows read the list held
 * by ListAdapter directly. The edit, delete and select buttons pass the row's Empresa to static
 * EmpresasActivity actions.
 */
package org.elnonix.gui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.elnonix.EmpresasActivity;
import org.elnonix.R;
import org.elnonix.core.Empresa;
import org.elnonix.gui.listview.IListView;
import org.elnonix.gui.listview.IListViewEmpresa;

public class ListAdapterEmpresa extends ListAdapter {

	/**
	 * Holds Java's default of 0 until setIdEmpresaSeleccionada is called, so an item with id 0 is
	 * highlighted before then.
	 */
	private int idEmpresaSeleccionada;
	
	public ListAdapterEmpresa(Activity actividad, ArrayList<IListView> lista) {
		super(actividad, lista);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int positionF = position;
		LayoutInflater inflater = actividad.getLayoutInflater();
		View view = inflater.inflate(R.layout.empresa_elemento, null, true);

		IListViewEmpresa item = ((IListViewEmpresa) lista.get(position));
		RelativeLayout layout = view.findViewById(R.id.empresa_elemento);
		// Only the row whose id matches gets rounded_background_selected; every other row
		// explicitly gets rounded_background.
		if (item.getId() == idEmpresaSeleccionada) {
			layout.setBackgroundResource(R.drawable.rounded_background_selected);
		} else {
			layout.setBackgroundResource(R.drawable.rounded_background);
		}
		
		TextView nombre = view.findViewById(R.id.nombre_empresa_elemento);
		TextView poblacion = view.findViewById(R.id.poblacion_empresa_elemento);
		TextView provincia = view.findViewById(R.id.provincia_empresa_elemento);
		TextView cp = view.findViewById(R.id.cp_empresa_elemento);
		TextView cif = view.findViewById(R.id.cif_empresa_elemento);
		
		ImageView edit = view.findViewById(R.id.btEdit_empresa_elemento);
		edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each listener reads the item through getItem at click time and casts it to
				// Empresa.
				Empresa e = (Empresa) getItem(positionF);
				// Edit finishes the activity before calling editarEmpresa; delete and select leave
				// it open.
				actividad.finish();
				EmpresasActivity.editarEmpresa(e,actividad);
			}
		});
		
		ImageView delete = view.findViewById(R.id.btDelete_empresa_elemento);
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Empresa e = (Empresa) getItem(positionF);
				EmpresasActivity.borrarEmpresa(e,actividad);
			}
		});
		
		ImageView select = view.findViewById(R.id.btSelect_empresa_elemento);
		select.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Empresa e = (Empresa) getItem(positionF);
				EmpresasActivity.seleccionarEmpresa(e,actividad);
			}
		});
		
		ImageView logo = view.findViewById(R.id.logo_empresa_elemento);
		logo.setImageBitmap(item.getLogo());
		
		nombre.setText(item.getListViewNombre());
		poblacion.setText(item.getListViewPoblacion());
		provincia.setText(item.getListViewProvincia());
		cp.setText(item.getListViewCP());
		// String.valueOf turns the CIF value into text before it is set.
		cif.setText(String.valueOf(item.getListViewCIF()));
		
		return view;
	}

	/**
	 * Only stores the id; backgrounds change when getView runs again, since nothing is notified
	 * here.
	 */
	public void setIdEmpresaSeleccionada(int idEmpresaSeleccionada) {
		this.idEmpresaSeleccionada = idEmpresaSeleccionada;
	}
}
