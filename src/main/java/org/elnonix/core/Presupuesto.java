/*
 * Holds a document made of a client, a date and a list of product lines, serialized by Simple XML,
 * and derives its money figures from those lines. getTotal, getTotalSinIva, getCoste and getMargen
 * each walk the product list and sum a per-line value times cantidad; the getListView methods
 * format those sums as currency for display. The client's discount, surcharge and withholding
 * settings feed the totals, and a missing client means no discount. Albaran and Factura inherit
 * all of this and add their own status fields.
 */
package org.elnonix.core;

import android.content.Context;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.elnonix.R;
import org.elnonix.gui.listview.IListViewPresupuesto;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Presupuesto implements IListViewPresupuesto
{
	@Element
	private int id;
	
	@Element
	private String codigo;
	
	/**
	 * Optional in XML; every method that reads the client checks for null first.
	 */
	@Element(required=false)
	private Cliente cliente;
	
	@Element(required=false)
	private Date fecha;
	
	/**
	 * Optional in XML, but every total iterates getProductos() directly, so the list must be set
	 * before any total is asked for.
	 */
	@ElementList(required=false)
	private ArrayList<ProductoPresupuesto> productos;

	@Element(required=false)
	private String des_privada;
	
	@Element(required=false)
	private String des_publica;
	
	public Presupuesto() {}
	
	public Presupuesto(int id, String codigo, Cliente cliente, Date fecha, ArrayList<ProductoPresupuesto> productos, String des_privada, String des_publica) 
	{
		this.id = id;
		this.codigo = codigo;
		this.cliente = cliente;
		this.fecha = fecha;
		// Stores the caller's list reference itself, so later changes to that list show up in the
		// totals.
		this.productos = productos;
		this.des_privada = des_privada;
		this.des_publica = des_publica;
	}

	public int getId() 
	{
		return id;
	}

	public void setId(int id) 
	{
		this.id = id;
	}

	public String getCodigo() 
	{
		return codigo;
	}

	public String getDesPrivada()
	{
		return des_privada;
	}

	public void setDesPrivada(String desprivada) 
	{
		this.des_privada = desprivada;
	}

	public String getDesPublica()
	{
		return des_publica;
	}

	public void setDesPublica(String despublica) 
	{
		this.des_publica = despublica;
	}
	
	public void setCodigo(String codigo) 
	{
		this.codigo = codigo;
	}

	public Cliente getCliente() 
	{
		return cliente;
	}

	public void setCliente(Cliente cliente) 
	{
		this.cliente = cliente;
	}
	
	public Date getFecha() 
	{
		return fecha;
	}

	public void setFecha(Date fecha) 
	{
		this.fecha = fecha;
	}
	
	@Override
	public String getListViewCodigo() 
	{
		return codigo;
	}
	
	@Override
	public String getListViewDesPrivada()
	{
		return des_privada;
	}
	
	@Override
	public String getListViewDesPublica()
	{
		return des_publica;
	}
	
	@Override
	public String getListViewCliente() 
	{
		return (cliente != null) ? cliente.getNombre() : "";
	}

	@Override
	public String getListViewFecha() 
	{
		// Always day/month/year with four-digit year, e.g. "05/03/2024"-style output regardless of
		// locale.
		SimpleDateFormat sdf = new SimpleDateFormat ("dd/MM/yyyy");
		return sdf.format(fecha);
	}
	
	public ArrayList<ProductoPresupuesto> getProductos() 
	{
		return productos;
	}


	@Override
	public String getListViewTotal() 
	{
		return formatFloat(getTotal());
	}
	
	/**
	 * The client's discount percentage and its surcharge and withholding flags are read once, each
	 * flag set only when the client value is exactly 1, and passed to each line's getPVP. Example:
	 * precio 100, discount 10, IVA 21 gives (100 - 10) * 1.21 = 108.9 per unit, and cantidad 2
	 * adds 217.8.
	 */
	public float getTotal()
	{
		Iterator<ProductoPresupuesto> productos = getProductos().iterator();
		float total = 0;
		float descuento=0;
		if ((getCliente() != null) && (getCliente().getDescuento()!=0))
			descuento = getCliente().getDescuento();
		boolean isRE=false;
		if ((getCliente() != null) && (getCliente().getRecargo()==1))
			isRE = true;
		boolean isRT=false;
		if ((getCliente() != null) && (getCliente().getRetencion()==1))
			isRT = true;
		while (productos.hasNext())
		{
			ProductoPresupuesto pp= productos.next();
			total = total + (pp.getPVP(descuento, isRE, isRT) * pp.getCantidad());
		}
		return total;
	}
	
	@Override
	public String getListViewTotalSinIva() 
	{
		return formatFloat(getTotalSinIva());
	}

	/**
	 * Applies the client discount but no tax: precio 100 with a 10 percent discount and cantidad 2
	 * adds 90 * 2 = 180.
	 */
	public float getTotalSinIva()
	{
		Iterator<ProductoPresupuesto> productos = getProductos().iterator();
		float totalSinIva = 0;
		float descuento=0;
		if ((getCliente() != null) && (getCliente().getDescuento()!=0))
			descuento = getCliente().getDescuento();
		while (productos.hasNext())
		{
			ProductoPresupuesto pp= productos.next();
			totalSinIva = totalSinIva + ((pp.getPrecio()-(pp.getPrecio()*(descuento/100))) * pp.getCantidad());
		}
		return totalSinIva;
	}
	
	@Override
	public String getListViewCoste() 
	{
		return formatFloat(getCoste());
	}

	/**
	 * Sums line cost times quantity with no discount or tax, e.g. coste 60 and cantidad 2 add 120.
	 */
	public float getCoste()
	{
		Iterator<ProductoPresupuesto> productos = getProductos().iterator();
		float coste = 0;
		while (productos.hasNext())
		{
			ProductoPresupuesto pp= productos.next();
			coste = coste + (pp.getCoste() * pp.getCantidad());
		}
		return coste;
	}

	@Override
	public String getListViewMargen() 
	{
		return formatFloat(getMargen());
	}

	/**
	 * Per unit, the discounted price minus the cost, times quantity; with precio 100, 10 percent
	 * off, coste 60 and cantidad 2 it adds (90 - 60) * 2 = 60. A discount deeper than the markup
	 * makes the line negative.
	 */
	public float getMargen()
	{
		Iterator<ProductoPresupuesto> productos = getProductos().iterator();
		float margen = 0;
		float descuento=0;
		if ((getCliente() != null) && (getCliente().getDescuento()!=0))
			descuento = getCliente().getDescuento();
		while (productos.hasNext())
		{
			ProductoPresupuesto pp= productos.next();
			margen = margen + ((pp.getPrecio()-(pp.getPrecio()*(descuento/100)) - pp.getCoste()) * pp.getCantidad());
		}
		return margen;
	}
	
	private String formatFloat(float f)
	{
		// Uses the device's default locale for the currency symbol and separators.
		NumberFormat format = NumberFormat.getCurrencyInstance();
		return format.format(f);	
	}
	
	/**
	 * With a client the discount shows at least two decimals, e.g. 5 becomes "5.00 %" in an
	 * English locale; without one the text is "0 %" with no decimals.
	 */
	@Override
	public String getListViewDescuento() 
	{
		String s;
		if (getCliente() != null)
		{
			NumberFormat format = NumberFormat.getInstance();
	        format.setMinimumFractionDigits(2);
			s = (format.format(getCliente().getDescuento())) + " %";
		}
		else
		{
			s = "0 %";
		}
		return s;
	}

	@Override
	public String getListViewAplicaRecargo(Context context) 
	{		
		// Delegates to the client's own text so the wording matches the client view; no client
		// means R.string.no.
		return  (getCliente() != null) ? getCliente().getListViewAplicaRecargo(context) : context.getString(R.string.no);
	}

	@Override
	public String getListViewAplicaRetencion(Context context) 
	{
		return  (getCliente() != null) ? getCliente().getListViewAplicaRetencion(context) : context.getString(R.string.no);
	}	
}
