package org.elnonix.bbdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.elnonix.core.Cliente;
import org.elnonix.core.IndexToSave;
import org.elnonix.core.Presupuesto;
import org.elnonix.core.Producto;
import org.elnonix.core.ProductoFactura;
import org.elnonix.core.ProductoPresupuesto;

/**
 * Opens the "ddbb_presupuesto" database, with one header table of presupuestos and one row table
 * linking each presupuesto to catalog products with its own quantity, price and cost.
 */
public class PresupuestoSQLite extends SQLiteOpenHelper {

	/**
	 * Kept so that ProductoSQLite and ClienteSQLite can be opened to fill in product and client
	 * data when rows are read.
	 */
	private Context mContext;
	
	public PresupuestoSQLite(Context context) {
		// Schema version 6; raising it makes onUpgrade run on existing installs.
		super(context, "ddbb_presupuesto", null,6);
        this.mContext=context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Script to create table.
		String sqlPresupuesto = "create table presupuesto " +
				"(_id integer primary key autoincrement, codigo text, " +
				"cliente_id integer, fecha long, des_privada text, des_publica text)";
		db.execSQL(sqlPresupuesto);
		String sqlPresupuesto_producto = "create table presupuesto_producto " +
				"(_id integer primary key autoincrement, presupuesto_id integer, " +
				"producto_id integer, cantidad float, precio float, coste float)";
		db.execSQL(sqlPresupuesto_producto);		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion<2) {
			String sqlPresupuesto_v2 = "ALTER TABLE presupuesto ADD COLUMN des_privada text;";
			db.execSQL(sqlPresupuesto_v2);
			sqlPresupuesto_v2 = "ALTER TABLE presupuesto ADD COLUMN des_publica text;";
			db.execSQL(sqlPresupuesto_v2);		
		}
		if(oldVersion<3) {
			String sqlPresupuesto_v3 = "ALTER TABLE presupuesto_producto ADD COLUMN precio float;";
			db.execSQL(sqlPresupuesto_v3);
			sqlPresupuesto_v3 = "ALTER TABLE presupuesto_producto ADD COLUMN coste float;";
			db.execSQL(sqlPresupuesto_v3);		
			// The new precio and coste columns start empty; each row is filled from the current
			// catalog price and cost of its product, because getProductos(db) takes those from the
			// catalog rather than from the row.
			Iterator<ProductoPresupuesto> pps = getProductos(db).iterator();
			while (pps.hasNext()) {
				ProductoPresupuesto productoPresupuesto = pps.next();
				executeUpdate(productoPresupuesto,db);				
			}
		}
	}

	// Metodo para insertar un nuevo presupuesto
	public void insertPresupuesto(Presupuesto f) {
		if(f!=null) {
			executeInsert(f);
		}
	}

	// Metodo para borrar un presupuesto
	public void deletePresupuesto(int idPresupuesto) {
		// AUTOINCREMENT ids start at 1, so ids below 1 are ignored.
		if(idPresupuesto>=1) {
			// Product rows go first, so no row is left pointing at a deleted presupuesto.
			deleteProductos(idPresupuesto);
			String sql = getDeleteSqlString(idPresupuesto);
			executeSql(sql);
		}
	}
	
	private void deleteProductos(int idPresupuesto) {
		String sqlProductos = getDeleteSqlStringProductos(idPresupuesto);
		executeSql(sqlProductos);
		
	}

	public void deleteProducto(int id_presupuesto_producto) {
		String sqlProductos = getDeleteSqlStringProducto(id_presupuesto_producto);
		executeSql(sqlProductos);
		
	}
	
	private String getDeleteSqlStringProductos(int idPresupuesto) {
		return String.format("DELETE FROM presupuesto_producto WHERE presupuesto_id = %s",
				idPresupuesto);
	}
	
	private String getDeleteSqlStringProducto(int id_presupuesto_producto) {
		return String.format("DELETE FROM presupuesto_producto WHERE _id = %s",
				id_presupuesto_producto);
	}
	
	private String getDeleteAllSqlStringProducto() {
		return String.format("DELETE FROM presupuesto_producto");
	}
	
	// Metodo para borrar un presupuesto
	public void deletePresupuesto(Presupuesto f) {
		if(f!=null) {
			deletePresupuesto(f.getId());
		}
	}
	
	// Metodo para actualizar un presupuesto
	public void updatePresupuesto(Presupuesto f) {
		// All product rows are deleted and inserted again, so every ProductoPresupuesto gets a new
		// _id; ids held from before this call no longer match.
		if(f!=null) {
			deleteProductos(f.getId());
			// Es necesario borrar los productos que tiene para luego introducir los esctualizados.
			SQLiteDatabase db = getWritableDatabase();
			Iterator<ProductoPresupuesto> it = f.getProductos().iterator();
			while (it.hasNext()) {
				ProductoPresupuesto productoPresupuesto = it.next();
				// The row is linked through the product's own presupuesto id, so each product must
				// already carry f's id.
				executeInsert(db,productoPresupuesto);
			}
			// Despues actualizo el resto de datos del presupuesto
			ContentValues cv = new ContentValues();
			cv.put("codigo", f.getCodigo());
			// With no client, cliente_id is left out of the update and the stored value stays as
			// it was.
			if(f.getCliente()!=null) {
				cv.put("cliente_id", f.getCliente().getId());
			}
			cv.put("fecha", f.getFecha().getTime());
			cv.put("des_privada", f.getDesPrivada());
			cv.put("des_publica", f.getDesPublica());
			String condition = "_id="+f.getId();
		    db.update("presupuesto", cv, condition, null); //actualizando la base de datos
			db.close();			
		}
	}
	
	// Metodo para obtener todods los productos de un presupuesto. The helper's database is left
	// open, because the presupuesto readers call this while their own cursor on it is still open.
	public ArrayList<ProductoPresupuesto> getProductos(int id_presupuesto) {
		ArrayList<ProductoPresupuesto> productos = new ArrayList<ProductoPresupuesto>();
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT _id, presupuesto_id, producto_id, cantidad, precio, coste FROM presupuesto_producto " +
				"WHERE presupuesto_id = "+id_presupuesto;
		Cursor cursor = db.rawQuery(sql, null); //ejecutando la consulta
		ProductoSQLite db_producto = new ProductoSQLite(mContext);
		while (cursor.moveToNext()) {
			int id_producto = cursor.getInt(2);
			if(id_producto>0) { //En el caso de que tenga producto asignado lo cargamos
				Producto producto = db_producto.getProducto(id_producto);
				if(producto!=null) {
	                ProductoPresupuesto productoPresupuesto = new ProductoPresupuesto(
	                		cursor.getInt(0), producto.getCodigo(), producto.getConcepto(),
	                		cursor.getFloat(4), producto.getIva(), cursor.getFloat(3),
	                		id_presupuesto, producto.getId(), cursor.getFloat(5),
	                		producto.getGrupo(),producto.getEmpresa(),producto.getFechamod());
	                productos.add(productoPresupuesto);
				}
			}
		}
		db_producto.close();
		cursor.close(); //cerrando cursor		
		return productos;
	}	

	/**
	 * Used during upgrade with the database being upgraded, so it must not close db. Price and
	 * cost come from the catalog, not the row, and rows for all presupuestos are returned.
	 */
	public ArrayList<ProductoPresupuesto> getProductos(SQLiteDatabase db) {
		ArrayList<ProductoPresupuesto> productos = new ArrayList<ProductoPresupuesto>();
		String sql = "SELECT _id, presupuesto_id, producto_id, cantidad, precio, coste FROM presupuesto_producto";
		Cursor cursor = db.rawQuery(sql, null); //ejecutando la consulta
		ProductoSQLite db_producto = new ProductoSQLite(mContext);
		while (cursor.moveToNext()) {
			int id_producto = cursor.getInt(2);
			if(id_producto>0) { //En el caso de que tenga producto asignado lo cargamos
				Producto producto = db_producto.getProducto(id_producto);
				if(producto!=null) {
	                ProductoPresupuesto productoPresupuesto = new ProductoPresupuesto(
	                		cursor.getInt(0), producto.getCodigo(), producto.getConcepto(),
	                		producto.getPrecio(), producto.getIva(), cursor.getFloat(3),
	                		cursor.getInt(1), producto.getId(), producto.getCoste(),
	                		producto.getGrupo(),producto.getEmpresa(),producto.getFechamod());
	                productos.add(productoPresupuesto);
				}
			}
		}
		db_producto.close();
		cursor.close(); //cerrando cursor		
		return productos;
	}	

	// Metodo para obtener un presupuesto
	public Presupuesto getPresupuesto(int id) {
		Presupuesto f = null;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT _id, codigo, cliente_id, fecha, des_privada, des_publica FROM presupuesto	WHERE _id = "+id;
		Cursor cursor = db.rawQuery(sql, null); //ejecutando la consulta
		// Returns null when no presupuesto has this id.
		if (cursor.moveToNext()) {
			ClienteSQLite db_cliente = new ClienteSQLite(mContext);
			int id_cliente = cursor.getInt(2);
			Cliente c = null;
			if(id_cliente>0) { //En el caso de que tenga cliente asignado lo cargamos
				c = db_cliente.getCliente(id_cliente);
			}
			db_cliente.close();
			f = new Presupuesto(cursor.getInt(0), cursor.getString(1), 
		    		c, new Date(cursor.getLong(3)), getProductos(cursor.getInt(0)), cursor.getString(4), cursor.getString(5));
		}
		cursor.close(); //cerrando cursor		
		db.close(); //cerrando conexion
		return f;
	}
	
	// Metodo que ejecuta una sentencia SQL.
	private void executeSql(String sql) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}

	// Metodo que ejecuta el insert de un objero presupuesto completo
	private void executeInsert(Presupuesto f) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("codigo", f.getCodigo());
		if(f.getCliente()!=null) {
			cv.put("cliente_id", f.getCliente().getId());
		}
		if(f.getFecha()!=null) {
			cv.put("fecha", f.getFecha().getTime());
		}
		cv.put("des_privada", f.getDesPrivada());
		cv.put("des_publica", f.getDesPublica());
		long id = db.insert("presupuesto", null, cv);
		
		Iterator<ProductoPresupuesto> it = f.getProductos().iterator();
		while (it.hasNext()) {
			ProductoPresupuesto productoPresupuesto = it.next();
			productoPresupuesto.setId_Presupuesto((int) id);
			executeInsert(db,productoPresupuesto);
		}
		// The new id is written back only after the products are inserted.
		f.setId((int) id); //actualizando el valor del id en el objeto a recuperar
		db.close();		
	}
	
	// Metodo que ejecuta la insercion de un producto de un presupuesto
	private void executeInsert(SQLiteDatabase db, ProductoPresupuesto pf) {
		ContentValues cv = new ContentValues();
		cv.put("presupuesto_id", pf.getId_Presupuesto());
		cv.put("producto_id", pf.getId_Producto());
		cv.put("cantidad", pf.getCantidad());
		cv.put("precio", pf.getPrecio());
		cv.put("coste", pf.getCoste());
		long id = db.insert("presupuesto_producto", null, cv);
		// insert returns -1 on failure, and that value is stored as the id.
		pf.setId((int) id); //actualizando el valor del id en el objeto a recuperar	
	}
	
	// Metodo que ejecuta el update de un producto de un presupuesto
		private void executeUpdate(ProductoPresupuesto pf, SQLiteDatabase db) {
			if (pf != null) {
				String sql = getUpdateSqlString(pf);
				db.execSQL(sql);
			}
		}	
	
	// Metodo que devuelve la sentencia para actualizar un producto de un presupuesto
		private String getUpdateSqlString(ProductoPresupuesto pf) {
			// %s formats floats with Float.toString, which always uses a dot, so 2.5f becomes
			// "2.5" whatever the locale.
			return String.format("UPDATE presupuesto_producto SET " +
					"presupuesto_id = %s, " +
					"producto_id = %s, " +
					"cantidad = %s, " +
					"precio = %s, " +
					"coste = %s " +
					"WHERE _id = %s",
					pf.getId_Presupuesto(), pf.getId_Producto(), 
					pf.getCantidad(), pf.getPrecio(), pf.getCoste(),
					pf.getId());
		}
		
	// Metodo que devuelve la sentencia para borrar un presupuesto
	private String getDeleteSqlString(int idPresupuesto) {
			return String.format("DELETE FROM presupuesto WHERE _id = %s", idPresupuesto);
	}
	
	// Metodo que devuelve la sentencia para borrar todos los presupuestos
	private String getDeleteAllSqlString() {
			return String.format("DELETE FROM presupuesto");
	}

	// Metodo que devuelve la sentencia para actualizar la cantidad de un producto de un presupuesto
    private String getUpdateProductoSqlString(int id_presupuesto_producto, float cantidad) {
            return String.format("UPDATE presupuesto_producto SET "+
                            "cantidad = %s " +
                            "WHERE _id = %s ",
                            cantidad, id_presupuesto_producto);
    }
        
        // Metodo para obtener la lista de todas los presupuestos
	public ArrayList<Presupuesto> getAllPresupuestos() {
		ArrayList<Presupuesto> presupuestos = new ArrayList<Presupuesto>();
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT _id, codigo, cliente_id, fecha, des_privada, des_publica " +
				"FROM presupuesto ORDER BY fecha";
		Cursor cursor = db.rawQuery(sql, null); //ejecutando la consulta
		ClienteSQLite db_cliente = new ClienteSQLite(mContext);
		while (cursor.moveToNext()) {
			int id_cliente = cursor.getInt(2);
			Cliente c = null;
			if(id_cliente > 0) { //En el caso de que tenga cliente asignado lo cargamos
				c = db_cliente.getCliente(id_cliente);
			}
			Presupuesto f = new Presupuesto(cursor.getInt(0), cursor.getString(1), 
		    		c, new Date(cursor.getLong(3)), getProductos(cursor.getInt(0)), cursor.getString(4), cursor.getString(5));
		    presupuestos.add(f);
		}
		db_cliente.close();
		cursor.close(); //cerrando cursos
		db.close(); //cerrando conexion
		return presupuestos;
	}
	
	// Metodo para obtener la lista de todas los presupuestos
	public ArrayList<Presupuesto> getAllPresupuestos(boolean sfi, long date_inicio, boolean sff, long date_fin) {
		ArrayList<Presupuesto> presupuestos = new ArrayList<Presupuesto>();
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT _id, codigo, cliente_id, fecha, des_privada, des_publica FROM presupuesto";
		String where = "";
		if(!sfi) {
			where +=" "+date_inicio +" <= fecha";
		}
		if(!sff) {
			if(where.equals("")) {
				where +=" fecha <= "+date_fin;
			} else {
				where +=" AND fecha <= "+date_fin;
			}
		}
		if(!where.equals("")) {
			sql+= " WHERE"+where;
		}
		// _id breaks ties between presupuestos with the same date.
		sql += " ORDER BY fecha, _id";
		Cursor cursor = db.rawQuery(sql, null); //ejecutando la consulta
		ClienteSQLite db_cliente = new ClienteSQLite(mContext);
		while (cursor.moveToNext()) {
			int id_cliente = cursor.getInt(2);
			Cliente c = null;
			if(id_cliente > 0) { //En el caso de que tenga cliente asignado lo cargamos
				c = db_cliente.getCliente(id_cliente);
			}
			Presupuesto f = new Presupuesto(cursor.getInt(0), cursor.getString(1), 
		    		c, new Date(cursor.getLong(3)), getProductos(cursor.getInt(0)), cursor.getString(4), cursor.getString(5));
		    presupuestos.add(f);
		}
		db_cliente.close();
		cursor.close(); //cerrando cursos
		db.close(); //cerrando conexion
		return presupuestos;
	}

	/**
	 * When the presupuesto already holds this product, the existing row id is returned and its
	 * quantity, price and cost are left unchanged; otherwise a new row is inserted and its id
	 * returned.
	 */
	public long insertProducto(int id_presupuesto, int id_producto, float precio, float coste, float cantidad) {
			SQLiteDatabase db = getWritableDatabase();
			String sqlExists = "select _id, cantidad from presupuesto_producto where producto_id="+id_producto+
					" and presupuesto_id="+id_presupuesto;
			Cursor cursor = db.rawQuery(sqlExists, null); //ejecutando la consulta
			long id=0;
			if (cursor.moveToNext()) {
				id = cursor.getInt(0);
			} else {
				ContentValues cv = new ContentValues();
				cv.put("presupuesto_id", id_presupuesto);
				cv.put("producto_id", id_producto);
				cv.put("cantidad", cantidad);
				cv.put("precio", precio);
				cv.put("coste", coste);
				id = db.insert("presupuesto_producto", null, cv);
			}
			cursor.close();
			db.close();
			return id;
	}
	
    public void updateCantidad(int id_presupuesto_producto, float cantidad) {
        String sql = getUpdateProductoSqlString(id_presupuesto_producto, cantidad);
        executeSql(sql);
    }
    
    /**
     * Returns the position of the presupuesto's client in the list from getAllClientes. It returns
     * 0 both when there is no client or no match and when the client is first.
     */
    public int getIndexOfByPresupuesto(Presupuesto presupuesto) {
    	ClienteSQLite clienteSQLite = new ClienteSQLite(mContext);
    	ArrayList<Cliente> clientes = clienteSQLite.getAllClientes();
    	int pos = 0;
    	for (int i = 0; i < clientes.size(); i++) {
			if(presupuesto.getCliente()!=null && presupuesto.getCliente().getId() == clientes.get(i).getId()) {
				pos = i;
				break;
			}
		}
   		clienteSQLite.close();
    	return pos;
    }

	/**
	 * Returns null when no row has this id or its product no longer exists.
	 */
	public ProductoPresupuesto getProductoPresupuesto(int id_presupuesto_producto) {
		SQLiteDatabase db;
		db = this.getReadableDatabase();
		String sql = "SELECT _id, presupuesto_id, producto_id, cantidad, precio, coste FROM presupuesto_producto " +
				"WHERE _id = "+id_presupuesto_producto;
		Cursor cursor = db.rawQuery(sql, null); //ejecutando la consulta
		ProductoSQLite db_producto = new ProductoSQLite(mContext);
		ProductoPresupuesto productoPresupuesto=null;
		if (cursor.moveToNext()) {
			Producto producto = db_producto.getProducto(cursor.getInt(2));
			if(producto!=null)
				productoPresupuesto = new ProductoPresupuesto(
            		cursor.getInt(0), producto.getCodigo(), producto.getConcepto(),
            		cursor.getFloat(4), producto.getIva(), cursor.getFloat(3),
            		cursor.getInt(1), producto.getId(), cursor.getFloat(5),
            		producto.getGrupo(),producto.getEmpresa(),producto.getFechamod());
		}
		db_producto.close();
		cursor.close(); //cerrando cursor		
		db.close(); //cerrando conexion
        return productoPresupuesto;
	}
	
	// Metodo para obtener la lista de todas los presupuestos del cliente pasado por parametro
	public ArrayList<Presupuesto> getPresupuestosByCliente(int idCliente) {
		ArrayList<Presupuesto> presupuestos = new ArrayList<Presupuesto>();
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT _id, codigo, cliente_id, fecha, des_privada, des_publica " +
				"FROM presupuesto WHERE cliente_id ="+idCliente+"  ORDER BY codigo";
		Cursor cursor = db.rawQuery(sql, null); //ejecutando la consulta
		ClienteSQLite db_cliente = new ClienteSQLite(mContext);
		while (cursor.moveToNext()) {
			int id_cliente = cursor.getInt(2);
			Cliente c = null;
			if(id_cliente > 0) { //En el caso de que tenga cliente asignado lo cargamos
				c = db_cliente.getCliente(id_cliente);
			}
			Presupuesto f = new Presupuesto(cursor.getInt(0), cursor.getString(1), 
		    		c, new Date(cursor.getLong(3)), getProductos(cursor.getInt(0)), cursor.getString(4), cursor.getString(5));
		    presupuestos.add(f);
		}
		db_cliente.close();
		cursor.close(); //cerrando cursos
		db.close(); //cerrando conexion
		return presupuestos;
	}

	public ArrayList<ProductoPresupuesto> getProductosPresupuestoByProducto(int idProducto) {
		ArrayList<ProductoPresupuesto> productos = new ArrayList<ProductoPresupuesto>();
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT _id, presupuesto_id, producto_id, cantidad, precio, coste FROM presupuesto_producto " +
				"WHERE producto_id = "+idProducto;
		Cursor cursor = db.rawQuery(sql, null); //ejecutando la consulta
		ProductoSQLite db_producto = new ProductoSQLite(mContext);
		while (cursor.moveToNext()) {
			int id_producto = cursor.getInt(2);
			if(id_producto>0) { //En el caso de que tenga producto asignado lo cargamos
				Producto producto = db_producto.getProducto(id_producto);
				if(producto!=null) {
	                ProductoFactura productoFactura = new ProductoFactura(
	                		cursor.getInt(0), producto.getCodigo(), producto.getConcepto(),
	                		cursor.getFloat(4), producto.getIva(), cursor.getFloat(3),
	                		cursor.getInt(1), producto.getId(), cursor.getFloat(5),
	                		producto.getGrupo(),producto.getEmpresa(),producto.getFechamod());
	                productos.add(productoFactura);
				}
			}
		}
		db_producto.close();
		cursor.close(); //cerrando cursor		
		db.close(); //cerrando conexion
		return productos;
	}

	/**
	 * Import: each presupuesto gets a new id, and client and product ids are mapped through the
	 * given indexes. The returned index maps each old presupuesto id to its new one.
	 */
	public IndexToSave save(ArrayList<Presupuesto> presupuestos, IndexToSave clienteIndex, IndexToSave productoIndex ) {
		IndexToSave indexToSave = new IndexToSave();
		SQLiteDatabase db = getWritableDatabase();
		for (int i = 0; i < presupuestos.size(); i++) {
			Presupuesto presupuesto = presupuestos.get(i);
			ContentValues cv = new ContentValues();
			cv.put("codigo", presupuesto.getCodigo());
			if(presupuesto.getCliente()!=null) {
				cv.put("cliente_id", clienteIndex.getNewIndex(presupuesto.getCliente().getId()));
			}
			cv.put("fecha", presupuesto.getFecha().getTime());
			cv.put("des_privada", presupuesto.getDesPrivada());
			cv.put("des_publica", presupuesto.getDesPublica());
			int idAnt = presupuesto.getId();
			// The header is inserted first because its new id is needed to re-point the product
			// rows.
			long id = db.insert("presupuesto", null, cv);
			indexToSave.add(idAnt, (int) id);
			
			Iterator<ProductoPresupuesto> it = presupuesto.getProductos().iterator();
			while (it.hasNext()) {
				ProductoPresupuesto productoPresupuesto = it.next();
				productoPresupuesto.setId_Presupuesto((int) id);
				productoPresupuesto.setId_Producto(productoIndex.getNewIndex(productoPresupuesto.getId_Producto()));
				executeInsert(db,productoPresupuesto);
			}
			presupuesto.setId((int) id); //actualizando el valor del id en el objeto a recuperar
		}
		db.close();		
		return indexToSave;
	}

	/**
	 * Returns the largest _id now stored, not that value plus one, and 0 when the table is empty.
	 */
	public int getNextID() {
		SQLiteDatabase db;
		db = this.getReadableDatabase();
		String query = "SELECT MAX(_id) AS max_id FROM presupuesto";
		Cursor cursor = db.rawQuery(query, null); //ejecutando la consulta
		int id = 0;
		if (cursor.moveToFirst()) {
		    do {
		        id = cursor.getInt(0);
		    } while (cursor.moveToNext());
		}
		cursor.close();
		db.close();		
		return id;
	}

	/**
	 * The comparison is exact and case-sensitive.
	 */
	public boolean existsCodigo(Presupuesto p) {
		SQLiteDatabase db = this.getReadableDatabase();
		boolean existe = false;
		String sql = "SELECT _id, codigo FROM presupuesto";
		Cursor cursor = db.rawQuery(sql, null); //ejecutando la consulta
		while (cursor.moveToNext()) {
			// Comprobamos que sea otro presupuesto con el mismo codigo, si fuese el que estamos editando no hay conflicto
			if(cursor.getInt(0) != p.getId()) { 
				if(cursor.getString(1).equals(p.getCodigo())) {
					existe = true;
					break;
				}
			} 
		}
		cursor.close();
		db.close();
		return existe;
	}

	public void deleteAll() {
		String sql = getDeleteAllSqlString();
		executeSql(sql);
		sql = getDeleteAllSqlStringProducto();
		executeSql(sql);		
	}

	/**
	 * Deletes through deletePresupuesto, so the product rows of each matching presupuesto go as
	 * well; the flags and dates work as in getAllPresupuestos.
	 */
	public void deleteAll(boolean sfi, long date_inicio, boolean sff, long date_fin) {
		for (Iterator<Presupuesto> iterator = getAllPresupuestos(sfi, date_inicio, sff, date_fin).iterator(); iterator.hasNext();) {
			Presupuesto presupuesto = iterator.next();
			deletePresupuesto(presupuesto);
		}
		
	}

}
