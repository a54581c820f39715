/*
 * Stores invoices and their product lines in two SQLite tables through an Android
 * SQLiteOpenHelper. Lines in factura_producto point to an invoice through factura_id and to a
 * product through producto_id. The readers rebuild Factura and ProductoFactura objects by looking
 * up clients through ClienteSQLite and products through ProductoSQLite, opening each helper with
 * the stored context. Writers insert the invoice header first so its new _id can be written into
 * each line. Most methods open the helper's database and close it again before returning;
 * getProductos(int) is the exception and leaves it open.
 */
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
import org.elnonix.core.Factura;
import org.elnonix.core.IndexToSave;
import org.elnonix.core.Producto;
import org.elnonix.core.ProductoFactura;
import org.elnonix.core.ProductoPresupuesto;

public class FacturaSQLite extends SQLiteOpenHelper {

	/**
	 * Context used to build the client and product helpers and to read the shared preferences in
	 * getNextID.
	 */
	private Context mContext;
	
	public FacturaSQLite(Context context) {
		// Raising the version number from 6 makes Android run onUpgrade with the stored version on
		// existing databases.
		super(context, "ddbb_factura", null, 6);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// fecha holds Date.getTime() milliseconds, and cliente_id stays NULL when an invoice has
		// no client.
		db.execSQL("CREATE TABLE factura (_id INTEGER PRIMARY KEY AUTOINCREMENT, codigo TEXT, cliente_id INTEGER, fecha LONG, modo_pago INTEGER, pagado INTEGER, des_privada TEXT, des_publica TEXT)");
		db.execSQL("CREATE TABLE factura_producto (_id INTEGER PRIMARY KEY AUTOINCREMENT, factura_id INTEGER, producto_id INTEGER, cantidad FLOAT, precio FLOAT, coste FLOAT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The blocks are cumulative. A version 1 database runs the first three in order, a version
		// 4 database runs only the precio/coste block, and a version 5 database runs only the last
		// block.
		if(oldVersion < 2) {
			db.execSQL("ALTER TABLE factura ADD COLUMN pagado INTEGER;");
		}
		
		if(oldVersion < 3) {
			db.execSQL("ALTER TABLE factura ADD COLUMN des_privada TEXT;");
			db.execSQL("ALTER TABLE factura ADD COLUMN des_publica TEXT;");
		}
		
		// The new precio and coste columns start as NULL on old rows, which is why they are filled
		// right away.
		if(oldVersion < 5) {
			db.execSQL("ALTER TABLE factura_producto ADD COLUMN precio FLOAT;");
			db.execSQL("ALTER TABLE factura_producto ADD COLUMN coste FLOAT;");
			
			// Fill precio and coste of the stored lines from their current product data
			for(ProductoFactura productoFactura : getProductos(db)) {
				// getProductos(db) builds each line with the product's current precio and coste,
				// so this writes those values into the line. It is given the upgrade's db because
				// the helper's own database is still being opened here.
				executeUpdate(productoFactura, db);
			}
		}
		
		// Version 5 databases already have the columns, so their line prices and costs are only
		// refilled from the current products.
		if(oldVersion == 5) {
			for(ProductoFactura productoFactura : getProductos(db)) {
				executeUpdate(productoFactura, db);
			}
		}
	}

	/**
	 * A null invoice is ignored. Otherwise executeInsert writes the new _id back into f and into
	 * each of its lines.
	 */
	public void insertFactura(Factura f) {
		if (f != null) {
			executeInsert(f);
		}
	}
	
	public void deleteFactura(int idFactura) {
		// Ids below 1 are ignored, since AUTOINCREMENT ids start at 1. Lines are deleted before
		// the header, and each statement opens and closes the database on its own.
		if (idFactura >= 1) {	
			deleteProductos(idFactura);
			String sql = getDeleteSqlString(idFactura);
			executeSql(sql);
		}	
	}
	
	private void deleteProductos(int idFactura) {
		String sqlProductos = getDeleteSqlStringProductos(idFactura);
		executeSql(sqlProductos);
	}
	
	/**
	 * Deletes one line by its own _id, not all lines of an invoice.
	 */
	public void deleteProducto(int id_factura_producto) {
		String sqlProductos = getDeleteSqlStringProducto(id_factura_producto);
		executeSql(sqlProductos);
	}
	
	private String getDeleteSqlStringProductos(int idFactura) {
		return String.format("DELETE FROM factura_producto WHERE factura_id = %s", idFactura);
	}
	
	private String getDeleteSqlStringProducto(int id_factura_producto) {
		return String.format("DELETE FROM factura_producto WHERE _id = %s", id_factura_producto);
	}

	private String getDeleteAllSqlStringProducto() {
		return "DELETE FROM factura_producto";
	}
	
	public void deleteFactura(Factura f) {
		if (f != null) {
			deleteFactura(f.getId());
		}		
	}

	/**
	 * Replaces every stored line of the invoice with the ones in f. Each line is inserted with the
	 * factura_id it already carries and gets a new _id.
	 */
	public void updateFactura(Factura f) {
		if (f != null) {
			// deleteProductos opens and closes the database itself, so it runs before the writable
			// database is taken here.
			deleteProductos(f.getId());
						
			SQLiteDatabase db = getWritableDatabase();
			
			for(ProductoPresupuesto pp : f.getProductos()) {
				// Every product in f must be a ProductoFactura, or the cast throws
				// ClassCastException.
				executeInsert(db, (ProductoFactura) pp);
			}
			
			ContentValues cv = new ContentValues();
			cv.put("codigo", f.getCodigo());
			// Without a client, cliente_id is left out of the update, so the stored value is kept
			// as it was.
			if(f.getCliente() != null)
				cv.put("cliente_id", f.getCliente().getId());
			
			cv.put("fecha", f.getFecha().getTime());
			cv.put("modo_pago", f.getModoPago());
			cv.put("pagado", f.getPagado());
			cv.put("des_privada", f.getDesPrivada());
			cv.put("des_publica", f.getDesPublica());
			
			String condition = "_id=" + f.getId();
  
			db.update("factura", cv, condition, null);
			
			db.close();
		}
	}

	/**
	 * Price and cost come from the stored line. Code, concept, IVA and the rest come from the
	 * current product. Lines with producto_id <= 0 or a missing product are dropped. The helper's
	 * database is left open, because the invoice readers call this while their own cursor on it is
	 * still open.
	 */
	public ArrayList<ProductoPresupuesto> getProductos(int id_factura) {
		ArrayList<ProductoPresupuesto> productos = new ArrayList<ProductoPresupuesto>();
		SQLiteDatabase db = getReadableDatabase();
		// Column positions used below are 0 _id, 1 factura_id, 2 producto_id, 3 cantidad, 4 precio
		// and 5 coste.
		String sql = "SELECT _id, factura_id, producto_id, cantidad, precio, coste " + "FROM factura_producto WHERE factura_id = " + id_factura;
		Cursor cursor = db.rawQuery(sql, null);
		ProductoSQLite db_producto = new ProductoSQLite(mContext);
		while (cursor.moveToNext()) {
			int id_producto = cursor.getInt(2);
			if (id_producto > 0) {
				Producto producto = db_producto.getProducto(id_producto);
				if (producto != null) {
					// The argument order puts precio (4) before cantidad (3), followed by coste
					// (5).
					ProductoFactura productoFactura = new ProductoFactura(cursor.getInt(0),
							producto.getCodigo(), producto.getConcepto(), cursor.getFloat(4), 
							producto.getIva(), cursor.getFloat(3), id_factura, producto.getId(), 
							cursor.getFloat(5), producto.getGrupo(), 
							producto.getEmpresa(), producto.getFechamod());
					productos.add(productoFactura);
				}
			}
		}
		db_producto.close();
		cursor.close();
		return productos;
	}
	
	/**
	 * Reads every line of every invoice through the caller's database, which it does not close.
	 * Unlike getProductos(int), precio and coste come from the current product, not from the
	 * stored line.
	 */
	public ArrayList<ProductoFactura> getProductos(SQLiteDatabase db) {
		ArrayList<ProductoFactura> productos = new ArrayList<ProductoFactura>();
		String sql = "SELECT _id, factura_id, producto_id, cantidad, precio, coste " + "FROM factura_producto";
		Cursor cursor = db.rawQuery(sql, null);
		ProductoSQLite db_producto = new ProductoSQLite(mContext);
		while (cursor.moveToNext()) {
			int id_producto = cursor.getInt(2);
			if (id_producto > 0) {
				Producto producto = db_producto.getProducto(id_producto);
				if (producto != null) {
					ProductoFactura productoFactura = new ProductoFactura(cursor.getInt(0),
							producto.getCodigo(), producto.getConcepto(), producto.getPrecio(), 
							producto.getIva(), cursor.getFloat(3), cursor.getInt(1), producto.getId(), 
							producto.getCoste(), producto.getGrupo(), producto.getEmpresa(), producto.getFechamod());
					productos.add(productoFactura);
				}
			}
		}
		db_producto.close();
		cursor.close();
		return productos;
	}
	
	/**
	 * Returns null when no invoice has this id.
	 */
	public Factura getFactura(int id) {
		Factura f = null;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT _id, codigo, cliente_id, fecha, modo_pago, pagado, des_privada, des_publica FROM factura WHERE _id = " + id;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			ClienteSQLite db_cliente = new ClienteSQLite(mContext);
			int id_cliente = cursor.getInt(2);
			Cliente c = null;
			// getInt reads a NULL cliente_id as 0, so invoices without a client get a null
			// Cliente.
			if(id_cliente > 0)
				c = db_cliente.getCliente(id_cliente);
			db_cliente.close();
			// getProductos runs while this cursor is still open, which works because it leaves the
			// database open.
			f = new Factura(cursor.getInt(0), cursor.getString(1), c, new Date(cursor.getLong(3)), cursor.getInt(4), getProductos(cursor.getInt(0)), cursor.getInt(5), cursor.getString(6), cursor.getString(7));
		}
		cursor.close();
		db.close();
		return f;
	}

	private void executeSql(String sql) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}
	
	/**
	 * Compares codigo in Java against every stored invoice, skipping the row with f's own id. For
	 * example, f with id 7 and code "12" is not a duplicate of row 7 "12", but is a duplicate of
	 * row 3 "12".
	 */
	public boolean existsCodigo(Factura f) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT _id, codigo FROM factura"; 
		Cursor cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext()) {
			if((cursor.getInt(0) != f.getId()) && (cursor.getString(1).equals(f.getCodigo()))) {
				cursor.close();
				db.close();
				return true;
			}
		}
		cursor.close();
		db.close();
		
		return false;
	}

	/**
	 * Lines are inserted with the id produced by this insert, which is written into each of them.
	 */
	private void executeInsert(Factura f) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("codigo", f.getCodigo());
		if(f.getCliente() != null)
			cv.put("cliente_id", f.getCliente().getId());
		cv.put("fecha", f.getFecha().getTime());
		cv.put("modo_pago", f.getModoPago());
		cv.put("pagado", f.getPagado());
		cv.put("des_privada", f.getDesPrivada());
		cv.put("des_publica", f.getDesPublica());
		// insert returns the new row id, or -1 if the row could not be inserted.
		long id = db.insert("factura", null, cv);
		
		for(ProductoPresupuesto pp : f.getProductos()) {
			((ProductoFactura) pp).setId_Factura((int) id);
			executeInsert(db, (ProductoFactura) pp);
		}

		f.setId((int) id);
		db.close();
	}
	
	/**
	 * Uses the caller's open database and leaves it open, then writes the new line _id back into
	 * pf.
	 */
	private void executeInsert(SQLiteDatabase db, ProductoFactura pf) {
		ContentValues cv = new ContentValues();
		cv.put("factura_id", pf.getId_Factura());
		cv.put("producto_id", pf.getId_Producto());
		cv.put("cantidad", pf.getCantidad());
		cv.put("precio", pf.getPrecio());
		cv.put("coste", pf.getCoste());
		long id = db.insert("factura_producto", null, cv);
		pf.setId((int) id);
	}

	/**
	 * Overwrites all stored fields of the line whose _id is pf.getId(). A null line is skipped.
	 */
	private void executeUpdate(ProductoFactura pf, SQLiteDatabase db) {
		if (pf != null) {
			String sql = getUpdateSqlString(pf);
			db.execSQL(sql);
		}
	}
	
	private String getUpdateSqlString(ProductoFactura pf) {
		// %s formats the floats with Float.toString, so a cantidad of 2.5 is written as 2.5.
		return String.format("UPDATE factura_producto SET factura_id = %s, producto_id = %s, cantidad = %s, precio = %s, coste = %s WHERE _id = %s", 
				pf.getId_Factura(), pf.getId_Producto(), 
				pf.getCantidad(), pf.getPrecio(), pf.getCoste(), pf.getId());
	}
	
	private String getDeleteSqlString(int idFactura) {
		return String.format("DELETE FROM factura WHERE _id = %s", idFactura);
	}	
	
	private String getDeleteAllSqlString() {
		return "DELETE FROM factura"; 
	}
	
	private String getUpdateProductoSqlString(int id_factura_producto, float cantidad) {
		return String.format("UPDATE factura_producto SET cantidad = %s WHERE _id = %s ", cantidad, id_factura_producto); 
	}
	
	public ArrayList<Factura> getAllFacturas() {
		ArrayList<Factura> facturas = new ArrayList<Factura>();
		SQLiteDatabase db = getReadableDatabase();
		// Only the date orders the result.
		String sql = "SELECT _id, codigo, cliente_id, fecha, modo_pago, pagado, des_privada, des_publica FROM factura ORDER BY fecha";
		Cursor cursor = db.rawQuery(sql, null);
		ClienteSQLite db_cliente = new ClienteSQLite(mContext);
		while (cursor.moveToNext()) {
			int id_cliente = cursor.getInt(2);
			Cliente c = null;
			if(id_cliente > 0)
				c = db_cliente.getCliente(id_cliente);
			Factura f = new Factura(cursor.getInt(0), cursor.getString(1), c, new Date(cursor.getLong(3)), cursor.getInt(4), getProductos(cursor.getInt(0)), cursor.getInt(5), cursor.getString(6), cursor.getString(7));
			facturas.add(f);
		}
		db_cliente.close();
		cursor.close();
		db.close();
		return facturas;
	}
	
	/**
	 * sfi and sff mean no start and no end bound; a bound is applied only when its flag is false.
	 * With sfi false at 1000 and sff false at 2000, the query ends in " WHERE 1000 <= fecha AND
	 * fecha <= 2000 ORDER BY fecha, _id", and both bounds are inclusive.
	 */
	public ArrayList<Factura> getAllFacturas(boolean sfi, long date_inicio, boolean sff, long date_fin) {
		ArrayList<Factura> facturas = new ArrayList<Factura>();
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT _id, codigo, cliente_id, fecha, modo_pago, pagado, des_privada, des_publica FROM factura";
		
		String where = "";
		
		if(!sfi)
			where += " " + date_inicio + " <= fecha";
		
		if(!sff) {
			if(where.equals(""))
				where += " fecha <= " + date_fin;
			else
				where += " AND fecha <= " + date_fin;
		}
		
		if(!where.equals(""))
			sql += " WHERE" + where;
		
		// _id breaks ties between invoices with the same fecha.
		sql += " ORDER BY fecha, _id";
		
		Cursor cursor = db.rawQuery(sql, null);
		ClienteSQLite db_cliente = new ClienteSQLite(mContext);
		while (cursor.moveToNext()) {
			int id_cliente = cursor.getInt(2);
			Cliente c = null;
			if(id_cliente > 0)
				c = db_cliente.getCliente(id_cliente);
			Factura f = new Factura(cursor.getInt(0), cursor.getString(1), c, new Date(cursor.getLong(3)), cursor.getInt(4), getProductos(cursor.getInt(0)), cursor.getInt(5), cursor.getString(6), cursor.getString(7));
			facturas.add(f);
		}
		db_cliente.close();
		cursor.close();
		db.close();
		return facturas;
	}
	
	/**
	 * Same date filtering as getAllFacturas. With sfi true, sff false at 2000 and id_c 4, the
	 * clause becomes " WHERE fecha <= 2000 AND cliente_id = 4".
	 */
	public ArrayList<Factura> getAllFacturasByCliente(int id_c, boolean sfi, long date_inicio, boolean sff, long date_fin) {
		ArrayList<Factura> facturas = new ArrayList<Factura>();
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT _id, codigo, cliente_id, fecha, modo_pago, pagado, des_privada, des_publica FROM factura";

		String where = "";
		
		if(!sfi)
			where += " " + date_inicio + " <= fecha";
		
		if(!sff) {
			if(where.equals(""))
				where += " fecha <= " + date_fin;
			else
				where += " AND fecha <= " + date_fin;
		}
		
		// -1 means no client filter
		if(id_c != -1) {
			if(where.equals(""))
				where += " cliente_id = " + id_c;
			else
				where += " AND cliente_id = " + id_c;
		}

		if(!where.equals(""))
			sql += " WHERE" + where;
		
		sql += " ORDER BY fecha, _id";

		Cursor cursor = db.rawQuery(sql, null);
		ClienteSQLite db_cliente = new ClienteSQLite(mContext);
		while (cursor.moveToNext()) {
			int id_cliente = cursor.getInt(2);
			Cliente c = null;
			if(id_cliente > 0)
				c = db_cliente.getCliente(id_cliente);
			Factura f = new Factura(cursor.getInt(0), cursor.getString(1), c, new Date(cursor.getLong(3)), cursor.getInt(4), getProductos(cursor.getInt(0)), cursor.getInt(5), cursor.getString(6), cursor.getString(7));
			facturas.add(f);
		}
		db_cliente.close();
		cursor.close();
		db.close();
		return facturas;
	}
	
	/**
	 * Returns the _id of the line for this product in this invoice, or -1 if an insert fails.
	 */
	public long insertProducto(int id_factura, int id_producto, float precio, float coste, float cantidad) {
		long id = -1;
		SQLiteDatabase db = getWritableDatabase();
		
		// Reuse the existing line if the product is already in the invoice
		String sqlExists = "select _id, cantidad from factura_producto where producto_id=" + id_producto + " and factura_id=" + id_factura;
		Cursor cursor = db.rawQuery(sqlExists, null);
		// When the line exists, the given cantidad, precio and coste are not written, and only the
		// first matching line is used.
		if(cursor.moveToNext()) {
			id = cursor.getInt(0);
		} else {
			ContentValues cv = new ContentValues();
			cv.put("factura_id", id_factura);
			cv.put("producto_id", id_producto);
			cv.put("cantidad", cantidad);
			cv.put("precio", precio);
			cv.put("coste", coste);
			id = db.insert("factura_producto", null, cv);
		}
		cursor.close();
		db.close();
		
		return id;
	}
	
	/**
	 * Changes only cantidad, and each call opens and closes the database.
	 */
	public void updateCantidad(int id_factura_producto, float cantidad) {
		String sql = getUpdateProductoSqlString(id_factura_producto, cantidad);
		executeSql(sql);
	}
	
	/**
	 * Finds the position of the invoice's client in getAllClientes(). For client ids [3, 8, 5] and
	 * client 8, it returns 1. It also returns 0 when there is no client or no match, which is the
	 * same as the first position.
	 */
	public int getIndexOfByFactura(Factura factura) {
		int pos = 0;
		ClienteSQLite clienteSQLite = new ClienteSQLite(mContext);
		ArrayList<Cliente> clientes = clienteSQLite.getAllClientes();
		for(int i = 0; i < clientes.size(); i++) {
			if(factura.getCliente() != null) {
				if(factura.getCliente().getId() == clientes.get(i).getId()) {
					pos = i;
					break;
				}
			}
		}
		clienteSQLite.close();
		return pos;
	}
	
	/**
	 * Returns null when no line has this id or its product no longer exists.
	 */
	public ProductoFactura getProductoFactura(int id_factura_producto) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT _id, factura_id, producto_id, cantidad, precio, coste " + "FROM factura_producto WHERE _id = " + id_factura_producto;
		Cursor cursor = db.rawQuery(sql, null);
		ProductoSQLite db_producto = new ProductoSQLite(mContext);
		ProductoFactura productoFactura = null;
		if(cursor.moveToNext()) {
			Producto producto = db_producto.getProducto(cursor.getInt(2));
			if (producto != null)
				productoFactura = new ProductoFactura(cursor.getInt(0), 
					producto.getCodigo(), producto.getConcepto(), cursor.getFloat(4), 
					producto.getIva(), cursor.getFloat(3), cursor.getInt(1), producto.getId(), 
					cursor.getFloat(5), producto.getGrupo(), 
					producto.getEmpresa(), producto.getFechamod());
		}
		db_producto.close();
		cursor.close();
		db.close();
		return productoFactura;
	}
	
	public ArrayList<Factura> getFacturasByCliente(int idCliente) {
		ArrayList<Factura> facturas = new ArrayList<Factura>();
		SQLiteDatabase db = getReadableDatabase();
		// codigo is a TEXT column, so the ordering is by text, and "10" sorts before "9".
		String sql = "SELECT _id, codigo, cliente_id, fecha, modo_pago, pagado, des_privada, des_publica FROM factura WHERE cliente_id =" + idCliente + " ORDER BY codigo";
		Cursor cursor = db.rawQuery(sql, null);
		ClienteSQLite db_cliente = new ClienteSQLite(mContext);
		while (cursor.moveToNext()) {
			int id_cliente = cursor.getInt(2);
			Cliente c = null;
			if(id_cliente > 0)
				c = db_cliente.getCliente(id_cliente);
			Factura f = new Factura(cursor.getInt(0), cursor.getString(1), c, new Date(cursor.getLong(3)), cursor.getInt(4), getProductos(cursor.getInt(0)), cursor.getInt(5), cursor.getString(6), cursor.getString(7));
			facturas.add(f);
		}
		db_cliente.close();
		cursor.close();
		db.close();
		return facturas;
	}
	
	/**
	 * Returns lines from every invoice that uses this product, with precio and coste taken from
	 * the stored lines.
	 */
	public ArrayList<ProductoPresupuesto> getProductosFacturaByProducto(int idProducto) {
		ArrayList<ProductoPresupuesto> productos = new ArrayList<ProductoPresupuesto>();
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT _id, factura_id, producto_id, cantidad, precio, coste FROM factura_producto WHERE producto_id = "+ idProducto;
		Cursor cursor = db.rawQuery(sql, null);
		ProductoSQLite db_producto = new ProductoSQLite(mContext);
		while (cursor.moveToNext()) {
			int id_producto = cursor.getInt(2);
			if (id_producto > 0) {
				Producto producto = db_producto.getProducto(id_producto);
				if (producto != null) {
					ProductoFactura productoFactura = new ProductoFactura(cursor.getInt(0),
							producto.getCodigo(), producto.getConcepto(), cursor.getFloat(4), 
							producto.getIva(), cursor.getFloat(3), cursor.getInt(1), producto.getId(), 
							cursor.getFloat(5), producto.getGrupo(), 
							producto.getEmpresa(), producto.getFechamod());
					productos.add(productoFactura);
				}
			}
		}
		db_producto.close();
		cursor.close();
		db.close();
		return productos;
	}

	// Inserts the invoices with new ids, remapping client and product ids; returns the old-to-new invoice id map
	public IndexToSave save(ArrayList<Factura> facturas, IndexToSave clienteIndex, IndexToSave productoIndex) {
		// Maps each original invoice id to the id produced by its insert here.
		IndexToSave indexToSave = new IndexToSave();
		
		SQLiteDatabase db = getWritableDatabase();
		
		for(int i = 0; i < facturas.size(); i++) {
			Factura factura = facturas.get(i);
			
			ContentValues cv = new ContentValues();
			cv.put("codigo", factura.getCodigo());
			if(factura.getCliente() != null)
				cv.put("cliente_id", clienteIndex.getNewIndex(factura.getCliente().getId()));
			cv.put("fecha", factura.getFecha().getTime());
			cv.put("modo_pago", factura.getModoPago());
			cv.put("pagado", factura.getPagado());
			cv.put("des_privada", factura.getDesPrivada());
			cv.put("des_publica", factura.getDesPublica());
			int idAnt = factura.getId();
			long id = db.insert("factura", null, cv);
			indexToSave.add(idAnt, (int) id);
			
			for(ProductoPresupuesto pp : factura.getProductos()) {
				((ProductoFactura) pp).setId_Factura((int) id);
				((ProductoFactura) pp).setId_Producto(productoIndex.getNewIndex(((ProductoFactura) pp).getId_Producto()));
				executeInsert(db, (ProductoFactura) pp);
			}
			
			// The passed invoice objects are changed in place to carry their new ids.
			factura.setId((int) id);
		}
		
		db.close();
		
		return indexToSave;
	}
	
	public String getNextID() {
		SQLiteDatabase db = getReadableDatabase();
		// The aggregate returns a single row. On an empty table MAX is NULL, which getInt reads as
		// 0.
		String query = "SELECT MAX(_id) AS max_id FROM factura";
		Cursor cursor = db.rawQuery(query, null);
		int id = 0;
		if(cursor.moveToFirst()) {
			do {
				id = cursor.getInt(0); 
			} while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		
		// The stored suffix is appended to the largest existing _id. For example, max 41 with
		// suffix "B" gives "41B".
		String texto_final_codigo = mContext.getSharedPreferences("fichero_configuracion", Context.MODE_PRIVATE).getString("texto_final_codigo", "");
		
		return id + texto_final_codigo;
	}

	/**
	 * Removes all invoices and then all lines in two separate statements, each opening and closing
	 * the database.
	 */
	public void deleteAll() {
		String sql = getDeleteAllSqlString();
		executeSql(sql);
		
		String sqlProducto = getDeleteAllSqlStringProducto();
		executeSql(sqlProducto);
	}
	
	/**
	 * Loads the invoices in the date range, using the same flag rules as getAllFacturas, then
	 * deletes each one together with its lines.
	 */
	public void deleteAll(boolean sfi, long date_inicio, boolean sff, long date_fin) {
		ArrayList<Factura> facturas = getAllFacturas(sfi, date_inicio, sff, date_fin);
		for(Factura factura : facturas) {
			deleteFactura(factura);
		}
	}
    
}
