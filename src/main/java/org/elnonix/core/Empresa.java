/*
 * Holds the data of one company: Simple XML reads and writes the annotated fields, and the
 * IListViewEmpresa getters feed list rows with the raw name, CIF, town, postcode and province.
 * Only id is a required element; each String may be absent and then stays null.
 */
package org.elnonix.core;

import org.elnonix.gui.listview.IListViewEmpresa;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import android.graphics.Bitmap;

/**
 * Company. The logo is not written to XML backups.
 */
@Root
public class Empresa implements IListViewEmpresa
{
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
	
	@Element(required=false)
	private String cuenta;
	
	private Bitmap logo;
	
	/**
	 * Needed by the Simple XML reader to create the object before it fills the fields.
	 */
	public Empresa() {}
	
	/**
	 * logo may be null, as the tests pass it; the other arguments are mostly Strings in a fixed
	 * order, so swapping two still compiles.
	 */
	public Empresa(int id, String nombre, String direccion, String poblacion, String cp, String provincia, String telefono, String fax, String mail, String cif, String cuenta, Bitmap logo) 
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
		this.cuenta = cuenta;
		this.logo = logo;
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

	public String getCuenta() 
	{
		return cuenta;
	}

	public void setCuenta(String cuenta) 
	{
		this.cuenta = cuenta;
	}

	/**
	 * Null when no logo was set or when the object came from XML.
	 */
	public Bitmap getLogo() 
	{
		return logo;
	}

	public void setLogo(Bitmap logo) 
	{
		this.logo = logo;
	}

	/**
	 * Returns the field as is, null included, like the other list getters below.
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
}
