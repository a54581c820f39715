/*
 * Holds the data of one client, which Simple XML reads and writes through the @Root and @Element
 * annotations and which lists show through the IListViewCliente getters. id, descuento, recargo
 * and retencion are primitives and required elements. Every String is optional, so a missing
 * element leaves it null, and the list getters pass such nulls on unchanged.
 */
package org.elnonix.core;

import java.text.NumberFormat;

import org.elnonix.R;
import org.elnonix.gui.listview.IListViewCliente;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import android.content.Context;

/**
 * Client. descuento is a percentage; recargo and retencion are 0/1 flags, on only when exactly 1.
 */
@Root
public class Cliente implements IListViewCliente
{
	/**
	 * Required element, so Simple XML rejects a client element without it; the tests create
	 * clients with -1 and read the id back after insertCliente.
	 */
	@Element
	private int id;
	
	@Element(required=false)
	private String nombre;
	
	@Element(required=false)
	private String direccion;
	
	@Element(required=false)
	private String poblacion;
	
	@Element(required=false)
	private String cp;
	
	@Element(required=false)
	private String provincia;
	
	@Element(required=false)
	private String telefono;
	
	@Element(required=false)
	private String fax;
	
	@Element(required=false)
	private String mail;
	
	@Element(required=false)
	private String cif;
	
	/**
	 * A percentage, not a fraction: 7.5 means 7.5 %.
	 */
	@Element
	private float descuento;
	
	@Element
	private int recargo;
	
	@Element
	private int retencion;
	
	@Element(required=false)
	private String cuenta;
	
	@Element(required=false)
	private String notas;
	
	/**
	 * No-argument constructor for the Simple XML reader, which builds the object and then fills
	 * the annotated fields.
	 */
	public Cliente() {}
	
	/**
	 * Fifteen positional arguments; the Strings after id are easy to swap unnoticed, and
	 * descuento, recargo and retencion come between cif and cuenta.
	 */
	public Cliente(int id, String nombre, String direccion, String poblacion, String cp, String provincia, String telefono, String fax, String mail, String cif, float descuento, int recargo, int retencion, String cuenta, String notas) 
	{
		this.id = id;
		this.nombre = nombre;
		this.direccion = direccion;
		this.poblacion = poblacion;
		this.cp = cp;
		this.provincia = provincia;
		this.telefono = telefono;
		this.fax = fax;
		this.mail = mail;
		this.cif = cif;
		this.descuento = descuento;
		this.recargo = recargo;
		this.retencion = retencion;
		this.cuenta = cuenta;
		this.notas = notas;
	}

	public int getId() 
	{
		return id;
	}

	public void setId(int id) 
	{
		this.id = id;
	}

	public String getNombre() 
	{
		return nombre;
	}

	public void setNombre(String nombre) 
	{
		this.nombre = nombre;
	}

	public String getDireccion() 
	{
		return direccion;
	}

	public void setDireccion(String direccion) 
	{
		this.direccion = direccion;
	}

	public String getPoblacion() 
	{
		return poblacion;
	}

	public void setPoblacion(String poblacion) 
	{
		this.poblacion = poblacion;
	}

	public String getCP() 
	{
		return cp;
	}

	public void setCP(String cp) 
	{
		this.cp = cp;
	}

	public String getProvincia() 
	{
		return provincia;
	}

	public void setProvincia(String provincia) 
	{
		this.provincia = provincia;
	}

	public String getTelefono() 
	{
		return telefono;
	}

	public void setTelefono(String telefono) 
	{
		this.telefono = telefono;
	}

	public String getFax() 
	{
		return fax;
	}

	public void setFax(String fax) 
	{
		this.fax = fax;
	}

	public String getMail() 
	{
		return mail;
	}

	public void setMail(String mail) 
	{
		this.mail = mail;
	}

	public String getCIF() 
	{
		return cif;
	}

	public void setCIF(String cif) 
	{
		this.cif = cif;
	}

	public float getDescuento() 
	{
		return descuento;
	}

	public void setDescuento(float descuento) 
	{
		this.descuento = descuento;
	}

	public int getRecargo() 
	{
		return recargo;
	}

	public void setRecargo(int recargo) 
	{
		this.recargo = recargo;
	}

	public int getRetencion() 
	{
		return retencion;
	}

	public void setRetencion(int retencion) 
	{
		this.retencion = retencion;
	}

	public String getCuenta() 
	{
		return cuenta;
	}

	public void setCuenta(String cuenta) 
	{
		this.cuenta = cuenta;
	}

	public String getNotas() 
	{
		return notas;
	}

	public void setNotas(String notas) 
	{
		this.notas = notas;
	}

	/**
	 * The list getters return the raw fields, null included; only descuento is formatted.
	 */
	@Override
	public String getListViewNombre() 
	{
		return nombre;
	}

	@Override
	public String getListViewCIF() 
	{
		return cif;
	}

	@Override
	public String getListViewPoblacion() 
	{
		return poblacion;
	}

	@Override
	public String getListViewCP() 
	{
		return cp;
	}

	@Override
	public String getListViewProvincia() 
	{
		return provincia;
	}

	@Override
	public String getListViewDescuento() 
	{
		// Default-locale format with at least two decimals and at most the default three: 7.5
		// becomes "7.50 %" in an English locale or "7,50 %" in a Spanish one, and 7.125 keeps
		// "7.125 %".
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMinimumFractionDigits(2);
		return nf.format(descuento) + " %";
	}

	@Override
	public String getListViewAplicaRecargo(Context context) 
	{
		// The yes and no texts come from string resources, so the row follows the device language.
		return recargo == 1 ? context.getString(R.string.si) : context.getString(R.string.no);
	}

	@Override
	public String getListViewAplicaRetencion(Context context) 
	{
		return retencion == 1 ? context.getString(R.string.si) : context.getString(R.string.no);
	}
}
