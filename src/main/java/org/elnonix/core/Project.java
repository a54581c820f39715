/*
 * Moves the whole database to and from a single XML file with the Simple XML framework. writeXML
 * builds a Project, fills its eight annotated lists from the SQLite helpers, serializes it to
 * external storage and offers the file through a share chooser. readXML deserializes a file back
 * into a Project, empties all eight tables through deleteAll and reinserts the lists through save.
 * The load methods read the context field, so setContext must run before them, while deleteAll and
 * save take the context as a parameter. Every helper is opened, used once and closed within the
 * same method.
 */
package org.elnonix.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.elnonix.R;
import org.elnonix.bbdd.AlbaranSQLite;
import org.elnonix.bbdd.ClienteSQLite;
import org.elnonix.bbdd.EmpresaSQLite;
import org.elnonix.bbdd.FacturaSQLite;
import org.elnonix.bbdd.GrupoSQLite;
import org.elnonix.bbdd.IvaSQLite;
import org.elnonix.bbdd.PresupuestoSQLite;
import org.elnonix.bbdd.ProductoSQLite;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

@Root
public class Project {
	
	/**
	 * Read only by the load methods. It carries no Simple annotation, so it is not part of the
	 * XML.
	 */
	private Context context;
	
	/**
	 * Each list becomes one element list in the XML. After readXML these hold whatever the file
	 * contained, and save hands each one to its matching helper.
	 */
	@ElementList private ArrayList<Producto>   productos;
	@ElementList private ArrayList<Grupo>      grupos;
	@ElementList private ArrayList<Cliente>    clientes;
	@ElementList private ArrayList<Empresa>    empresas;
	@ElementList private ArrayList<Iva>        ivas;
	@ElementList private ArrayList<Albaran>    albaranes;
	@ElementList private ArrayList<Factura>    facturas;
	@ElementList private ArrayList<Presupuesto> presupuestos;
	
	/**
	 * Simple instantiates the class through this no-argument constructor when reading a file.
	 */
	public Project(){}
	
	/**
	 * Inicializamos el contexto de la clase, necesario para acceder a las bases de datos
	 * @param context
	 */
	public void setContext(Context context){
		this.context=context;
	}
	
	/**
	 * Each load method opens its helper on the current context, replaces its list with the whole
	 * table and closes the helper. A null context here means setContext was not called first.
	 */
	private void loadProductos(){
		
		ProductoSQLite p = new ProductoSQLite(context);
		productos = p.getAllProductos();
		p.close();
	}

	private void loadGrupos(){
		
		GrupoSQLite p = new GrupoSQLite(context);
		grupos = p.getAllGrupos();
		p.close();
	}
	
	private void loadAlbaranes(){
		AlbaranSQLite p = new AlbaranSQLite(context);
		albaranes = p.getAllAlbaranes();
		p.close();
	}
	
	private void loadIvas(){
		IvaSQLite p = new IvaSQLite(context);
		ivas = p.getAllIvas();
		p.close();	
	}
	
	private void loadEmpresas(){
		EmpresaSQLite p = new EmpresaSQLite(context);
		empresas = p.getAllEmpresas(false);
		p.close();	
	}
	
	private void loadClientes(){
		ClienteSQLite p = new ClienteSQLite(context);
		clientes = p.getAllClientes();
		p.close();			
	}
	
	private void loadFacturas(){
		FacturaSQLite p = new FacturaSQLite(context);
		facturas = p.getAllFacturas();
		p.close();			
	}
	
	private void loadPresupuestos(){
		PresupuestoSQLite p = new PresupuestoSQLite(context);
		presupuestos = p.getAllPresupuestos();
		p.close();			
	}
	
	/**
	 * Loads every table, writes them to a timestamped .fya file under the "elnonix" folder on
	 * external storage, then opens a share chooser. The toast is already shown if a later step
	 * throws.
	 */
	public static void writeXML(final Context context) throws Exception{
		Toast.makeText(context, context.getString(R.string.creando_fya),  Toast.LENGTH_LONG).show();
 
 		// A fresh instance per export, so no list from an earlier call can end up in the file.
 		Project project = new Project();
 		project.setContext(context);
 		project.loadProductos();
 		project.loadGrupos();
 		project.loadClientes();
 		project.loadEmpresas();
 		project.loadFacturas();
 		project.loadIvas();
 		project.loadPresupuestos();
 		project.loadAlbaranes();
 		 		
 		// Resolves to the "elnonix" folder directly under the external storage root.
 		File folder=new File(Environment.getExternalStorageDirectory().toString()+File.separator+"elnonix");
	  
		//Se crea el directorio si este no existe
		if (!folder.exists()) {
			   // The result of mkdirs is not checked. If the folder still does not exist,
			   // createNewFile below throws and the exception leaves writeXML.
			   folder.mkdirs();
		}
			
 		//Se obtiene el archivo
 		File file=new File(folder,File.separator+(new Date()).getTime()+".fya");
 		file.createNewFile();
 		
 		Persister persister = new org.simpleframework.xml.core.Persister();            
 		// Writes only the eight annotated lists. A serialization failure propagates after the
 		// empty file has already been created.
 		persister.write(project, file);   
 		
 		Uri uri=Uri.fromFile(file);
 		Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("application/fya");
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.enviar)));
 
	}
	
	/**
	 * The file is parsed first; every table is emptied only once it reads, so a bad file leaves the data.
	 */
	public static void readXML(Context context,File file) throws Exception {
		
		Persister persister = new org.simpleframework.xml.core.Persister();
		Project project =persister.read(Project.class, file);
		
		deleteAll(context);
		
		project.save(context);

	}

	/**
	 * Empties the eight tables with documents first (albaranes, presupuestos, facturas), then
	 * clients, products, groups, companies and taxes. This is roughly the reverse of the order in
	 * which save inserts them.
	 */
	public static void deleteAll(Context context){

		AlbaranSQLite d = new AlbaranSQLite(context);
		d.deleteAll();
		d.close();
				
		PresupuestoSQLite presupuestoSQLite = new PresupuestoSQLite(context);
		presupuestoSQLite.deleteAll();
		presupuestoSQLite.close();
		
		FacturaSQLite f = new FacturaSQLite(context);
		f.deleteAll();
		f.close();

		ClienteSQLite c = new ClienteSQLite(context);
		c.deleteAll();
		c.close();
		

		ProductoSQLite p = new ProductoSQLite(context);
		p.deleteAll();
		p.close();
		
		GrupoSQLite g = new GrupoSQLite(context);
		g.deleteAll();
		g.close();
		
		EmpresaSQLite e = new EmpresaSQLite(context);
		e.deleteAll();
		e.close();

		IvaSQLite i = new IvaSQLite(context);
		i.deleteAll();
		i.close();
		

	}

	
	/**
	 * Inserts in dependency order. Taxes, companies and groups come first because the product save
	 * takes their IndexToSave results. Clients and products come before facturas, presupuestos and
	 * albaranes, which take those two results. Moving a call earlier would hand it a result that
	 * has not been produced yet.
	 */
	private void save(Context context){
		
		IvaSQLite i = new IvaSQLite(context);
		IndexToSave ivaToSave = i.save(ivas);		
		i.close();
		
		EmpresaSQLite e = new EmpresaSQLite(context);
		IndexToSave empresaToSave = e.save(empresas);
		e.close();

		GrupoSQLite g = new GrupoSQLite(context);
		IndexToSave grupoToSave = g.save(grupos);
		g.close();

		ProductoSQLite p = new ProductoSQLite(context);
		IndexToSave productoToSave = p.save(productos, ivaToSave, grupoToSave, empresaToSave);
		p.close();

		ClienteSQLite c = new ClienteSQLite(context);
		IndexToSave clienteToSave = c.save(clientes);
		c.close();
		
		FacturaSQLite f = new FacturaSQLite(context);
		f.save(facturas, clienteToSave, productoToSave);
		f.close();
		
		PresupuestoSQLite presupuestoSQLite = new PresupuestoSQLite(context);
		presupuestoSQLite.save(presupuestos, clienteToSave, productoToSave);
		presupuestoSQLite.close();

		AlbaranSQLite albaranSQLite = new AlbaranSQLite(context);
		albaranSQLite.save(albaranes, clienteToSave, productoToSave);
		albaranSQLite.close();
		
	}
	
}
