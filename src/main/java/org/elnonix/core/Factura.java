/*
 * Extends Presupuesto with two int fields, a payment mode and a paid flag, which Simple XML writes
 * and reads as required elements. Totals, client data and product lines come from the superclass,
 * and the list view reads the flag through getListViewPagado.
 */
package org.elnonix.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

import org.elnonix.R;
import org.elnonix.gui.listview.IListViewFactura;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Factura extends Presupuesto implements IListViewFactura
{
	@Element
	private int modo_pago;
	
	@Element
	private int pagado;

	/**
	 * No-argument constructor that lets Simple XML create the object before filling its fields
	 * from XML.
	 */
	public Factura() {}
	
	public Factura(int id, String codigo, Cliente cliente, Date fecha, int modo_pago, ArrayList<ProductoPresupuesto> productos, int pagado, String des_privada, String des_publica) 
	{
		super(id, codigo, cliente, fecha, productos, des_privada, des_publica);
		this.modo_pago = modo_pago;
		this.pagado = pagado;
	}
	
	public int getModoPago() 
	{
		return modo_pago;
	}

	public void setModoPago(int modo_pago) 
	{
		this.modo_pago = modo_pago;
	}

	public int getPagado() {
		return pagado;
	}

	public void setPagado(int pagado) 
	{
		this.pagado = pagado;
	}

	@Override
	public String getListViewPagado(Context context) 
	{
		// Any value above zero counts as paid, so 1 shows R.string.si while 0 and -3 both show
		// R.string.no.
		return (pagado >0) ? context.getString(R.string.si) : context.getString(R.string.no);
	}
}
