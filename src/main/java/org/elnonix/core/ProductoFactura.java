/*
 * Product line of a Factura, reusing every field of ProductoPresupuesto.
 */
package org.elnonix.core;

import org.elnonix.gui.listview.IListViewProductoFactura;
import org.simpleframework.xml.Root;

@Root
public class ProductoFactura extends ProductoPresupuesto implements IListViewProductoFactura
{
	public ProductoFactura() {}
	
	public ProductoFactura(int id, String codigo, String concepto, float precio, Iva iva, float cantidad, int id_factura, int id_producto, float coste, Grupo grupo, Empresa empresa, long fechamod) 
	{
		super(id, codigo, concepto, precio, iva, cantidad, id_factura, id_producto, coste, grupo, empresa, fechamod);
	}

	/**
	 * Aliases the inherited id_presupuesto, so both getters read the same stored value.
	 */
	public int getId_Factura() 
	{
		return getId_Presupuesto();
	}

	public void setId_Factura(int id_factura) 
	{
		setId_Presupuesto(id_factura);
	}
}
