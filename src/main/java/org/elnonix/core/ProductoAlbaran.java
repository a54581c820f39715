/*
 * Product line of an Albaran, reusing every field of ProductoPresupuesto.
 */
package org.elnonix.core;

import org.elnonix.gui.listview.IListViewProductoAlbaran;
import org.simpleframework.xml.Root;

@Root
public class ProductoAlbaran extends ProductoPresupuesto implements IListViewProductoAlbaran
{
	public ProductoAlbaran() {}
	
	public ProductoAlbaran(int id, String codigo, String concepto, float precio, Iva iva, float cantidad, int id_albaran, int id_producto, float coste, Grupo grupo, Empresa empresa, long fechamod) 
	{
		super(id, codigo, concepto, precio, iva, cantidad, id_albaran, id_producto, coste, grupo, empresa, fechamod);
	}

	/**
	 * Aliases the inherited id_presupuesto, so both getters read the same stored value.
	 */
	public int getId_Albaran() 
	{
		return getId_Presupuesto();
	}

	public void setId_Albaran(int id_albaran) 
	{
		setId_Presupuesto(id_albaran);
	}
}
