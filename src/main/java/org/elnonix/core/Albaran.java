/*
 * Extends Presupuesto with two int fields, a delivery mode and a delivered flag, which Simple XML
 * writes and reads as required elements next to the inherited ones. Totals, client data and
 * product lines all come from the superclass, and the list view reads the flag through
 * getListViewEntregado.
 */
package org.elnonix.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

import org.elnonix.R;
import org.elnonix.gui.listview.IListViewAlbaran;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Albaran extends Presupuesto implements IListViewAlbaran
{
	@Element
	private int modo_entrega;
	
	@Element
	private int entregado;

	/**
	 * No-argument constructor that lets Simple XML create the object before filling its fields
	 * from XML.
	 */
	public Albaran() {}
	
	public Albaran(int id, String codigo, Cliente cliente, Date fecha, int modo_entrega, ArrayList<ProductoPresupuesto> productos, int entregado, String des_privada, String des_publica) 
	{
		super(id, codigo, cliente, fecha, productos, des_privada, des_publica);
		this.modo_entrega = modo_entrega;
		this.entregado = entregado;
	}
	
	public int getModoEntrega() 
	{
		return modo_entrega;
	}

	public void setModoEntrega(int modo_entrega) 
	{
		this.modo_entrega = modo_entrega;
	}

	public int getEntregado()
	{
		return entregado;
	}

	public void setEntregado(int entregado) 
	{
		this.entregado = entregado;
	}

	@Override
	public String getListViewEntregado(Context context) 
	{
		// Any value above zero counts as delivered, so 2 shows R.string.si while 0 and -1 both
		// show R.string.no.
		return (entregado >0) ? context.getString(R.string.si) : context.getString(R.string.no);
	}
}
