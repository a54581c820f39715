/*
 * Holds a tax rate with its surcharge and withholding percentages, serialized by Simple XML, and
 * formats each one for the list view. Two entries are equal when their tipo and concepto match,
 * whatever their id or other rates.
 */
package org.elnonix.core;

import org.elnonix.gui.listview.IListViewIva;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Iva implements IListViewIva
{
	@Element
	private int id;
	
	/**
	 * Optional in XML, so concepto may be null after reading; equals and hashCode both handle
	 * null.
	 */
	@Element(required=false)
	private String concepto;
	
	@Element
	private float tipo;
	
	@Element
	private float recargo;
	
	@Element
	private float retencion;
	
	public Iva() {}
	
	public Iva(int id, String concepto, float tipo, float recargo, float retencion) 
	{
		this.id = id;
		this.concepto = concepto;
		this.tipo = tipo;
		this.recargo = recargo;
		this.retencion = retencion;
	}

	public int getId() 
	{
		return id;
	}

	public void setId(int id) 
	{
		this.id = id;
	}

	public String getConcepto() 
	{
		return concepto;
	}

	public void setConcepto(String concepto) 
	{
		this.concepto = concepto;
	}

	public float getTipo() 
	{
		return tipo;
	}

	public void setTipo(float tipo) 
	{
		this.tipo = tipo;
	}

	public float getRecargo() 
	{
		return recargo;
	}

	public void setRecargo(float recargo) 
	{
		this.recargo = recargo;
	}

	public float getRetencion() 
	{
		return retencion;
	}

	public void setRetencion(float retencion) 
	{
		this.retencion = retencion;
	}

	@Override
	public String getListViewConcepto() 
	{
		return  concepto;
	}

	@Override
	public String getListViewTipo() 
	{
		// Uses float-to-string conversion, so a tipo of 21 shows as "21.0%".
		return tipo + "%";
	}

	@Override
	public String getListViewRecargo()
	{
		return recargo + "%";
	}

	@Override
	public String getListViewRetencion()
	{
		return retencion + "%";
	}
	
	/**
	 * Ignores id, recargo and retencion, so two rows with the same rate and concepto but different
	 * ids compare equal. Floats are compared with ==.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof Iva)
		{
			Iva oIva = (Iva)o;
			if ((this.tipo==oIva.tipo) && (this.concepto == null ? oIva.concepto == null : this.concepto.equals(oIva.concepto)))
			{
				return true;
			}
		}
		return false;
	}

	/** Built from tipo and concepto only, as equals is, so equal entries hash alike. */
	@Override
	public int hashCode()
	{
		// The rate is scaled by 100 and truncated, so 21.0 contributes 2100 and 10.5 contributes
		// 1050.
		return 31 * (int) (tipo * 100) + (concepto == null ? 0 : concepto.hashCode());
	}
}
