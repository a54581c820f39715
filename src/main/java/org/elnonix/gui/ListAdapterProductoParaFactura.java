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

import org.elnonix.ProductosParaFacturaActivity;
import org.elnonix.R;
import org.elnonix.bbdd.FacturaSQLite;
import org.elnonix.core.Producto;
import org.elnonix.gui.listview.IListView;
import org.elnonix.gui.listview.IListViewProducto;

/**
 * Clase que implementa la vista para la lista de productos existentes para ser añadidos a una factura
 */
public class ListAdapterProductoParaFactura extends ListAdapter implements Filterable {
    /**
     * productoList is what the list shows, and what getCount, getItem and getItemId read.
     * origProductoList keeps the full list, which resetData and empty search text bring back.
     */
    private List<IListView> productoList;
    private List<IListView> origProductoList;

    private ProductoFilter productoFilter;

    /**
     * Constructor de la clase
     * @param actividad     Objeto Activity con la actividad a la que va asociada
     * @param lista         Listado de artículos existentes
     */
    public ListAdapterProductoParaFactura(Activity actividad,ArrayList<IListView> lista) {
        super(actividad,lista);
        // Both fields start as the same list object that is also passed to the base class.
        this.productoList  = lista;
        this.origProductoList = lista;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int positionF = position;
        LayoutInflater inflater = actividad.getLayoutInflater();
        View view = inflater.inflate(R.layout.producto_elemento, null, true);

        IListViewProducto item = (IListViewProducto)productoList.get(position);

        TextView codigo = view.findViewById(R.id.codigo_producto_elemento);
        TextView concepto = view.findViewById(R.id.concepto_producto_elemento);
        TextView precio_unitario = view.findViewById(R.id.precio_unitario_producto_elemento);
        TextView iva = view.findViewById(R.id.iva_producto_elemento);
        TextView pvp = view.findViewById(R.id.pvp_producto_elemento);
        TextView coste = view.findViewById(R.id.coste_producto_elemento);
        TextView margen = view.findViewById(R.id.margen_producto_elemento);
        TextView fechamod = view.findViewById(R.id.fechamod_producto_elemento);

        ImageView add = view.findViewById(R.id.btAddOne_producto_elemento);
        // Each click adds one unit (1.0) of the product to the factura whose id the hosting
        // activity gives, copying the product's price and cost at click time. The activity must be
        // a ProductosParaFacturaActivity or the cast fails.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Producto p = (Producto)getItem(positionF);
                FacturaSQLite facturaSQLite = new FacturaSQLite(actividad);
                facturaSQLite.insertProducto(((ProductosParaFacturaActivity)actividad).getIdFactura(),p.getId(),p.getPrecio(),p.getCoste(),1.0F);
                // The database helper is opened for each click and closed right after the insert.
                facturaSQLite.close();
            }
        });

        ImageView edit = view.findViewById(R.id.btEdit_producto_elemento);
        // INVISIBLE rather than GONE keeps the space of the hidden buttons, so the shared
        // producto_elemento row keeps its layout.
        edit.setVisibility(View.INVISIBLE); //No se usa

        ImageView delete = view.findViewById(R.id.btDelete_producto_elemento);
        delete.setVisibility(View.INVISIBLE); //No se usa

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

    /**
     * Permite filtrar el contenido de la lista cuando se usa el SearchView
     * @return      Objeto Filter personalizado por la clase
     */
    @Override
    public Filter getFilter() {
        // Created on first use and then reused for every search.
        if (productoFilter == null) {
            productoFilter = new ProductoFilter();
        }
        return productoFilter;
    }

    /**
     * Recarga todos los elementos originales que contenga la lista
     */
    public void resetData() {
        productoList = origProductoList;
    }

    /**
     * Obtiene la cantidad de elementos que contiene la lista
     * @return      Cantidad de elementos
     */
    @Override
    public int getCount() {
        return productoList.size();
    }

    /**
     * Obtiene un objeto concreto de la lista de artículos que muestra la lista
     * @param index     Posición del objeto en la lista
     * @return          Objeto encontrado
     */
    @Override
    public Object getItem(int index) {
        return productoList.get(index);
    }

    /**
     * Obtiene el identificador de un elemento de la lista (su hashCode)
     * @param position  Posición del objeto en la lista
     * @return          Identificador del objeto (su hashCode)
     */
    @Override
    public long getItemId(int position) {
        // The id comes from the item's hashCode widened to long, so it follows the object rather
        // than its position.
        return productoList.get(position).hashCode();
    }


    /**
     * Clase interna para implementar los métodos de búsqueda en la lista de productos
     */
    private class ProductoFilter extends Filter {
        /**
         * Realiza el filtrado de la lista de según los parámetros pasados, buscando aquellos productos
         * que empiecen con los caracteres introducidos en el SearchView
         * @param constraint        Cadena con los caracteres de filtrado
         * @return                  Lista de productos resultado del filtrado
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Text matches when the concept or the code starts with it, ignoring case: "ab"
            // matches code "AB12" but not "XAB1". No special keywords such as "_all_" are
            // recognised here.
            if (constraint != null && constraint.length() != 0) {
                List<IListView> nProductoList = new ArrayList<IListView>();

                IListViewProducto producto;
                // The search runs over productoList, the list currently shown, so new text is
                // matched against what the previous filter left.
                for (IListView p : productoList) {
                    producto = (IListViewProducto)p;
                    if (producto.getListViewConcepto().toUpperCase().startsWith(constraint.toString().toUpperCase()) ||
                            producto.getListViewCodigo().toUpperCase().startsWith(constraint.toString().toUpperCase())) {
                        nProductoList.add(producto);
                    }
                }
                results.values = nProductoList;
                results.count  = nProductoList.size();
                return results;
            }
            else {
                // Null or empty text shows the full list.
                results.values = origProductoList;
                results.count  = origProductoList.size();
                return results;
            }
        }

        /**
         * Muestra la lista filtrada
         * @param constraint        Cadena con el texto de filtrado
         * @param results           Resultados del filtrado
         */
        @Override
        protected void publishResults(CharSequence constraint,FilterResults results) {
            // The shown list is replaced by the results; with no matches it is empty and the
            // view is invalidated.
            if (results.count == 0) {
                productoList = (List<IListView>) results.values;
                notifyDataSetInvalidated();
            } else {
                productoList = (List<IListView>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
