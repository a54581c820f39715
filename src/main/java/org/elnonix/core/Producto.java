/*
 * Holds a catalogue product with price, cost, an optional tax entry, group, company and a
 * modification time, serialized by Simple XML. getPVP turns the price into a selling price after a
 * discount percentage and the IVA rate, and the list-view getters format price, cost, margin and
 * rates for display. ProductoPresupuesto extends it with quantity and document links, and
 * Presupuesto sums those lines.
 */
package org.elnonix.core;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

import org.elnonix.gui.listview.IListViewProducto;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Producto implements IListViewProducto
{
	@Element
	private int id;
	
	@Element
	private String codigo;
	
	@Element(required=false)
	private String concepto;
	
	@Element
	private float precio;
	
	/**
	 * Optional in XML; with no Iva the selling price equals the net price and the rate texts are
	 * empty.
	 */
	@Element(required=false)
	private Iva iva;
	
	@Element
	private float coste;
	
	@Element(required=false)
	private Grupo grupo;
	
	@Element(required=false)
	private Empresa empresa;
	
	@Element(required=false)
	private long fechamod; //Fecha modificación
	
	public Producto() 
	{}
	
	public Producto(int id, String codigo, String concepto, float precio, Iva iva, float coste, Grupo grupo, Empresa empresa, long fechamod) 
	{
		this.id = id;
		this.codigo = codigo;
		this.concepto = concepto;
		this.precio = precio;
		this.iva = iva;
		this.coste = coste;
		this.grupo = grupo;
		this.empresa = empresa;
		this.fechamod = fechamod;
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

	public void setCodigo(String codigo) 
	{
		this.codigo = codigo;
	}

	public String getConcepto() 
	{
		return concepto;
	}

	public void setConcepto(String concepto) 
	{
		this.concepto = concepto;
	}

	public float getPrecio() 
	{
		return precio;
	}

	public void setPrecio(float precio) 
	{
		this.precio = precio;
	}

	public float getCoste() 
	{
		return coste;
	}

	public void setCoste(float coste) 
	{
		this.coste = coste;
	}

	public Iva getIva() 
	{
		return iva;
	}

	public void setIva(Iva iva) 
	{
		this.iva = iva;
	}

	public Grupo getGrupo() 
	{
		return grupo;
	}

	public void setGrupo(Grupo grupo) {
		this.grupo = grupo;
	}

	@Override
	public String getListViewCodigo() 
	{
		return codigo;
	}

	@Override
	public String getListViewConcepto() 
	{
		return concepto;
	}

	@Override
	public String getListViewPrecio() 
	{
		return formatFloat(precio);
	}

	@Override
	public String getListViewIva() 
	{
		return (iva==null) ? "" : iva.getTipo() + "%";
	}
	
	private String formatFloat(float f)
	{
		NumberFormat format = NumberFormat.getCurrencyInstance();
		return format.format(f);	
	}
	
	@Override
	public String getListViewPVP() 
	{
		// Shows the catalogue selling price with no discount.
		return formatFloat(getPVP(0, false, false));
	}

	/**
	 * The discount is a percentage taken off before tax, then the IVA rate is added. Example:
	 * precio 50, descuento 20, IVA 21 gives (50 - 10) * 1.21 = 48.4; with descuento 0 the first
	 * branch gives 50 * 1.21 = 60.5, which the second formula would also give.
	 */
	public float getPVP(float descuento, boolean conRE, boolean conRT)
	{
		float total=0;
		if (descuento == 0)
		{
			total = (iva==null) ? precio : (precio*(((iva.getTipo()/100)+1)));
		}
		else
		{
			total = (iva==null) ? precio-(precio*(descuento/100)) : (precio-(precio*(descuento/100)))*(((iva.getTipo()/100)+1));
		}
		return total;
	}

	@Override
	public String getListViewCoste() 
	{
		return formatFloat(coste);
	}

	@Override
	public String getListViewMargen() 
	{
		// Net price minus cost, ignoring tax, e.g. 80 - 55 shows as 25 in currency format.
		return formatFloat(precio - coste);
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public long getFechamod() 
	{
		return fechamod;
	}

	public void setFechamod(long fechamod) 
	{
		this.fechamod = fechamod;
	}

	@Override
	public String getListViewFechamod()
	{
		// Short date style of the default locale, so the layout changes with device settings.
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
		return df.format(new Date(fechamod));
	}

	@Override
	public String getListViewRecargo() 
	{
		return (iva==null) ? "" : iva.getRecargo() + "%";
	}

	@Override
	public String getListViewRetencion()
	{
		return (iva==null) ? "" : iva.getRetencion() + "%";
	}
}
