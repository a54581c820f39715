/*
 * Renders each entry of the list given to ListAdapter as a row showing code, concept, quantity,
 * unit price and IVA, with edit and delete icons that call static methods of
 * ProductosAlbaranActivity. The constructor only hands the activity and list to the superclass,
 * and getView reads them back through the inherited actividad and lista fields, so rows follow the
 * list's own order with no filtering.
 */
package org.elnonix.gui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.elnonix.ProductosAlbaranActivity;
import org.elnonix.R;
import org.elnonix.core.ProductoAlbaran;
import org.elnonix.gui.listview.IListView;
import org.elnonix.gui.listview.IListViewProductoAlbaran;

/**
 * Clase que implementa la vista para la lista de productos asignados a un albaran durante su generación
 */
public class ListAdapterProductoAlbaran extends ListAdapter {

    /**
     * Constructor de la clase
     * @param actividad     Objeto Activity con la actividad a la que va asociado
     * @param lista         Listado de artículos contenidos en el albaran
     */
    public ListAdapterProductoAlbaran(Activity actividad, ArrayList<IListView> lista) {
        super(actividad,lista);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int positionF = position;

        LayoutInflater inflater = actividad.getLayoutInflater();
        // A fresh row is inflated on every call and convertView is not reused; with a null root
        // the attach flag has no effect.
        View view = inflater.inflate(R.layout.productoalbaran_elemento, null, true);

        // Each entry must implement IListViewProductoAlbaran, or this cast throws
        // ClassCastException while the row is built.
        IListViewProductoAlbaran item = (IListViewProductoAlbaran)lista.get(position);

        TextView codigo = view.findViewById(R.id.codigo_producto_albaran_elemento);
        TextView concepto = view.findViewById(R.id.concepto_producto_albaran_elemento);
        TextView cantidad = view.findViewById(R.id.cantidad_producto_albaran_elemento);
        TextView precio_unitario = view.findViewById(R.id.precio_unitario_producto_albaran_elemento);
        TextView iva = view.findViewById(R.id.iva_producto_albaran_elemento);

        ImageView edit = view.findViewById(R.id.btEdit_producto_albaran_elemento);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is looked up at click time from the position captured when the row was
                // built, and it must be a ProductoAlbaran.
                ProductoAlbaran p = (ProductoAlbaran)getItem(positionF);
                // The activity is finished before editarCantidad runs, so that call receives an
                // activity already marked as finishing.
                actividad.finish();
                ProductosAlbaranActivity.editarCantidad(p,actividad);
            }
        });

        ImageView delete = view.findViewById(R.id.btDelete_producto_albaran_elemento);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductoAlbaran p = (ProductoAlbaran)getItem(positionF);
                // Unlike edit, delete leaves the current activity open.
                ProductosAlbaranActivity.borrarProducto(p,actividad);
            }
        });

        codigo.setText(item.getListViewCodigo());
        concepto.setText(item.getListViewConcepto());
        cantidad.setText(item.getListViewCantidad());
        precio_unitario.setText(item.getListViewPrecio());
        iva.setText(item.getListViewIva());

        return view;
    }
}
