/*
 * Holds the id, name and description of a product group, which Simple XML reads and writes and
 * which lists show through the IListViewGrupo getters, returning the raw fields.
 */
package org.elnonix.core;

import org.elnonix.gui.listview.IListViewGrupo;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Product group. Group 1 holds every product; the name is also how groups are looked up.
 */
@Root
public class Grupo implements IListViewGrupo
{
	@Element
	private int id;
	
	/**
	 * Optional element: a group read from XML without it has a null name, and getListViewNombre
	 * returns that null.
	 */
	@Element(required=false)
	private String nombre;
	
	@Element(required=false)
	private String descripcion;
	
	public Grupo() {}
	
	public Grupo(int id, String nombre, String descripcion) 
	{
		this.id = id;
		this.nombre = nombre;
		this.descripcion = descripcion;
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

	public String getDescripcion() 
	{
		return descripcion;
	}

	public void setDescripcion(String descripcion) 
	{
		this.descripcion = descripcion;
	}

	@Override
	public String getListViewNombre() 
	{
		return nombre;
	}

	@Override
	public String getListViewDescripcion() 
	{
		return descripcion;
	}
}
