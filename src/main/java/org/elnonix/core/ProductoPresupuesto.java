/*
 * Extends Producto into a document line: the product's data copied at the time plus a quantity,
 * the id of the owning document and the id of the source product. Presupuesto multiplies each
 * line's prices by cantidad, and ProductoAlbaran and ProductoFactura reuse id_presupuesto as their
 * own document id.
 */
package org.elnonix.core;

import java.text.NumberFormat;

import org.elnonix.gui.listview.IListViewProductoPresupuesto;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ProductoPresupuesto extends Producto implements IListViewProductoPresupuesto
{
	/**
	 * A float, so fractional quantities such as 2.5 are allowed.
	 */
	@Element
	private float cantidad;
	
	@Element
	private int id_presupuesto;	
	
	@Element
	private int id_producto;
	
	
	public ProductoPresupuesto() {}
	
	public ProductoPresupuesto(int id, String codigo, String concepto, float precio, Iva iva, float cantidad, int id_presupuesto, int id_producto, float coste, Grupo grupo, Empresa empresa, long fechamod) 
	{
		super(id, codigo, concepto, precio, iva, coste, grupo, empresa, fechamod);
		this.cantidad = cantidad;
		this.id_presupuesto = id_presupuesto;
		this.id_producto = id_producto;
	}
	
	
	public int getId_Presupuesto()
	{
		return id_presupuesto;
	}

	public void setId_Presupuesto(int id_presupuesto) 
	{
		this.id_presupuesto = id_presupuesto;
	}
	
	public int getId_Producto() 
	{
		return id_producto;
	}
	
	public void setId_Producto(int id_producto) 
	{
		this.id_producto = id_producto;
	}
	
	public float getCantidad() 
	{
		return cantidad;
	}
	
	@Override
	public String getListViewCantidad() 
	{
		// Float-to-string conversion, so a quantity of 3 shows as "3.0".
		return String.valueOf(cantidad);
	}
	
	
	/**
	 * Net price times quantity, with no discount or tax: 12.5 * 3 shows as 37.5 in currency
	 * format.
	 */
	public String getListViewPrecioTotal()
	{
		return formatFloat(getPrecio() * cantidad);
	}
	
	private String formatFloat(float f)
	{
		NumberFormat format = NumberFormat.getCurrencyInstance();
		return format.format(f);	
	}
}
