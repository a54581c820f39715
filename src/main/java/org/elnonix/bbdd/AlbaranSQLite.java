/*
 * Stores albaranes and their product lines in a local SQLite database with two tables, albaran for
 * the header and albaran_producto for each line, linked by albaran_id. Writers build ContentValues
 * from an Albaran and insert the header first, so its generated _id can be stamped onto each line
 * before the lines go in over the same handle. Readers rebuild Albaran objects in code: the client
 * comes from ClienteSQLite and each line's codigo, concepto, iva and related fields from
 * ProductoSQLite, and lines whose product is missing are dropped. Most public methods open the
 * helper's database, work and close it; getProductos(int) leaves it open and
 * getProductos(SQLiteDatabase) works on the caller's handle.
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

import org.elnonix.core.Albaran;
import org.elnonix.core.Cliente;
import org.elnonix.core.IndexToSave;
import org.elnonix.core.Producto;
import org.elnonix.core.ProductoAlbaran;
import org.elnonix.core.ProductoPresupuesto;

public class AlbaranSQLite extends SQLiteOpenHelper{

    /**
     * Kept so the sibling helpers ClienteSQLite and ProductoSQLite can be opened on demand while
     * reading.
     */
    private Context mContext;
    
	public AlbaranSQLite(Context context) {
		// Database file ddbb_albaran at schema version 6; onUpgrade does nothing, so table
		// definitions in onCreate only reach databases created from scratch.
		super(context, "ddbb_albaran", null, 6);
		this.mContext = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {  	  	
		// fecha holds epoch milliseconds from Date.getTime(). cliente_id is left NULL for an
		// albaran without a client, and the readers below see that as 0 through getInt.
		db.execSQL("CREATE TABLE albaran (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"codigo TEXT, cliente_id INTEGER, fecha LONG, modo_entrega INTEGER, entregado INTEGER, des_privada TEXT, des_publica TEXT)");  
		// precio and coste are stored per line when it is written, while codigo, concepto and iva
		// are not stored here and are taken from the product on each read.
		db.execSQL("CREATE TABLE albaran_producto (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"albaran_id INTEGER, producto_id INTEGER, cantidad FLOAT, precio FLOAT, coste FLOAT)");  			
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
    /**
     * On success f gets its new header id and every line gets its new row id.
     */
    public void insertAlbaran(Albaran f){  	
    	if(f!=null)
    		executeInsert(f);         		
    }
    
    /**
     * Ids below 1 are ignored. Lines are removed before the header, and each statement goes
     * through executeSql, which opens and closes the database on its own.
     */
    public void deleteAlbaran(int idAlbaran){
    	if(idAlbaran>=1){
    		deleteProductos(idAlbaran);	
    		String sql = getDeleteSqlString(idAlbaran);
    		executeSql(sql);
    	}
    }
    
    private void deleteProductos(int idAlbaran){
		String sqlProductos = getDeleteSqlStringProductos(idAlbaran);
		executeSql(sqlProductos);
    }
    
    /**
     * Removes a single line by its own _id, not by albaran.
     */
    public void deleteProducto(int id_albaran_producto){
		String sqlProductos = getDeleteSqlStringProducto(id_albaran_producto);
		executeSql(sqlProductos);
    }
    
    /**
     * %s with an int gives its decimal form, so 12 yields "DELETE FROM albaran_producto WHERE
     * albaran_id = 12".
     */
    private String getDeleteSqlStringProductos(int idAlbaran){
    	return String.format( "DELETE FROM albaran_producto WHERE albaran_id = %s", 
    			idAlbaran);  		
    }
    
    private String getDeleteSqlStringProducto(int id_albaran_producto){
    	return String.format( "DELETE FROM albaran_producto WHERE _id = %s", 
    			id_albaran_producto);  		
    }
    
    private String getDeleteAllSqlStringProducto(){
    	return "DELETE FROM albaran_producto"; 		
    }
            
    public void deleteAlbaran(Albaran f){
    	if(f!=null)
    		deleteAlbaran(f.getId());    	
    }      
    
    /**
     * Replaces the whole set of lines: all stored rows for f's id are deleted, then each line in f
     * is inserted again and receives a new _id. The lines are written with the albaran_id they
     * already carry, so each must hold f's id.
     */
    public void updateAlbaran(Albaran f){	
    	if(f!=null){
    		deleteProductos(f.getId());
			SQLiteDatabase db = this.getWritableDatabase();	
		    Iterator<ProductoPresupuesto> it_productos = f.getProductos().iterator();    		    		
		    while(it_productos.hasNext()) {    	    
		    	// Every element must be a ProductoAlbaran or the cast throws ClassCastException.
		    	ProductoAlbaran pf = (ProductoAlbaran)it_productos.next();
		    	executeInsert(db, pf);
		    }	    	    
		    ContentValues cv = new ContentValues();
		    cv.put("codigo", f.getCodigo());
		    // With no client, cliente_id is left out of cv, so the update keeps whatever value the
		    // row already has.
		    if(f.getCliente()!=null)
		    	cv.put("cliente_id", f.getCliente().getId());
		    cv.put("fecha", f.getFecha().getTime());
		    cv.put("modo_entrega", f.getModoEntrega());
		    cv.put("entregado", f.getEntregado());
		    cv.put("des_privada", f.getDesPrivada());
		    cv.put("des_publica", f.getDesPublica());
		    String condition = "_id="+f.getId();			
			db.update("albaran", cv, condition, null);  
			db.close();
    	}
    }    
    
    /**
     * Returns the lines of one albaran. Cantidad, precio and coste come from the row, and codigo,
     * concepto and iva come from the current product. Rows whose producto_id is 0 or below, or
     * whose product no longer exists, are dropped. The helper's database is left open, because the
     * albaran readers call this while their own cursor on it is still open.
     */
    public ArrayList<ProductoPresupuesto> getProductos(int id_albaran){ 
    	ArrayList<ProductoPresupuesto> productos = new ArrayList<ProductoPresupuesto>(); 
    	SQLiteDatabase db = this.getReadableDatabase();  
    	// No ORDER BY, so lines come back in the order SQLite returns them.
    	String sql = "SELECT _id, albaran_id, producto_id, cantidad, precio, coste FROM albaran_producto WHERE albaran_id = "+id_albaran;  
    	Cursor cursor = db.rawQuery(sql, null);   
    	ProductoSQLite db_producto = new ProductoSQLite(mContext);
    	while(cursor.moveToNext()){
    		ProductoAlbaran productoAlbaran = null;
    		int id_producto = cursor.getInt(2);
    		if(id_producto>0){
    			Producto producto = db_producto.getProducto(id_producto);
    			if(producto!=null)
    				productoAlbaran = new ProductoAlbaran(
    						cursor.getInt(0), 
    						producto.getCodigo(), 
    						producto.getConcepto(), 
    						cursor.getFloat(4), 
    						producto.getIva(), 
    						cursor.getFloat(3), 
    						id_albaran, 
    						producto.getId(),
    						cursor.getFloat(5),
    						producto.getGrupo(),
    						producto.getEmpresa(),
    						producto.getFechamod());
    		}
    		if(productoAlbaran!=null)
    			productos.add(productoAlbaran);		  
    	}
    	// Only the product helper and cursor are closed here; the shared database stays open as
    	// described above.
    	db_producto.close();
    	cursor.close();        		
        return productos;
    }   
    
    /**
     * Reads every line of every albaran over the caller's handle and leaves it open. Unlike
     * getProductos(int), precio and coste come from the current product, not the row: a row stored
     * at precio 10 whose product now costs 12 comes back with 12. cantidad and albaran_id still
     * come from the row.
     */
    public ArrayList<ProductoAlbaran> getProductos(SQLiteDatabase db){ 
    	ArrayList<ProductoAlbaran> productos = new ArrayList<ProductoAlbaran>();   	
    	String sql = "SELECT _id, albaran_id, producto_id, cantidad, precio, coste FROM albaran_producto";  
    	Cursor cursor = db.rawQuery(sql, null);   
    	ProductoSQLite db_producto = new ProductoSQLite(this.mContext);
    	while(cursor.moveToNext()){
    		ProductoAlbaran productoAlbaran = null;    		
    		int id_producto = cursor.getInt(2);
    		if(id_producto>0){
    			Producto producto = db_producto.getProducto(id_producto);
    			if(producto!=null)
    				productoAlbaran = new ProductoAlbaran(
    						cursor.getInt(0), 
    						producto.getCodigo(), 
    						producto.getConcepto(), 
    						producto.getPrecio(), 
    						producto.getIva(), 
    						cursor.getFloat(3), 
    						cursor.getInt(1), 
    						producto.getId(),
    						producto.getCoste(),
    						producto.getGrupo(),
    						producto.getEmpresa(),
    						producto.getFechamod());
    		}
    		if(productoAlbaran!=null)
    			productos.add(productoAlbaran);		  
    	}
    	db_producto.close();
    	cursor.close();
        return productos;		
    }     
       
    /**
     * Returns null when no header has this id. The client is looked up only when cliente_id is
     * above 0 and stays null otherwise or when it is not found; lines are loaded through
     * getProductos while this cursor is still open, before db.close.
     */
    public Albaran getAlbaran(int id){ 
    	Albaran f = null;    	
    	SQLiteDatabase db = this.getReadableDatabase();  
    	String sql = "SELECT _id, codigo, cliente_id, fecha, modo_entrega, entregado, des_privada, des_publica FROM albaran WHERE _id = "+id;  
    	Cursor cursor = db.rawQuery(sql, null);   
    	if(cursor.moveToNext()){
    		ClienteSQLite db_cliente = new ClienteSQLite(mContext);
			int id_cliente=cursor.getInt(2);
			Cliente c=null;
			if(id_cliente>0)
				c=db_cliente.getCliente(id_cliente);					
			db_cliente.close();
			f = new Albaran(
					cursor.getInt(0), 
					cursor.getString(1), 
					c, 
					new Date(cursor.getLong(3)), 
					cursor.getInt(4), 
					getProductos(cursor.getInt(0)),
					cursor.getInt(5),
					cursor.getString(6),
					cursor.getString(7));    		
    	}
    	cursor.close();        		
    	db.close();
        return f;
    }   
      
    /**
     * Runs one statement that returns no rows, opening a writable database and closing it right
     * after.
     */
    private void executeSql(String sql){
    	SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sql);	
		db.close();
    }
    
    /**
     * Skips the row whose _id equals f's id, so an albaran being edited does not clash with
     * itself. Example: f has id 3 and codigo "A1"; row 3 "A1" is skipped, row 5 "A1" makes it
     * return true at once.
     */
    public boolean existsCodigo(Albaran f){
        SQLiteDatabase db = this.getReadableDatabase();
        boolean encontrado = false;
        String sql = "SELECT _id, codigo FROM albaran";
        Cursor cursor = db.rawQuery(sql, null);
        while(cursor.moveToNext()){
            if(cursor.getInt(0)!=f.getId()){
                String codigo_encontrado = cursor.getString(1);
                if(codigo_encontrado.equals(f.getCodigo())){
                    encontrado=true;
                    break;
                }
            }
        }
        cursor.close();
        db.close();
        return encontrado;
    }
    
    /**
     * Inserts the header, then stamps its new id onto every line before inserting them over the
     * same handle. Example: the header gets id 7, so each line is written with albaran_id 7 and
     * f.setId(7) follows. db.insert returns -1 on failure, which would then be stamped the same
     * way.
     */
    private void executeInsert(Albaran f){
    	SQLiteDatabase db = this.getWritableDatabase();  		
		ContentValues cv = new ContentValues();  		
		cv.put("codigo", f.getCodigo());
		if(f.getCliente()!=null)
			cv.put("cliente_id", f.getCliente().getId());
		cv.put("fecha", f.getFecha().getTime());
		cv.put("modo_entrega", f.getModoEntrega());
		cv.put("entregado", f.getEntregado());
		cv.put("des_privada", f.getDesPrivada());
		cv.put("des_publica", f.getDesPublica());		
		long id = db.insert("albaran", null, cv);  				
		Iterator<ProductoPresupuesto> it_productos = f.getProductos().iterator();    		    		
	    while(it_productos.hasNext()) {
	    	ProductoAlbaran pf = (ProductoAlbaran)it_productos.next();	
	    	pf.setId_Albaran((int)id);
	    	executeInsert(db, pf);   	
	    }
	    f.setId((int)id);
	    db.close();
    }

    /**
     * Writes one line on the caller's handle without closing it, so a caller can insert many lines
     * over a single open database; pf receives the new row id.
     */
    private void executeInsert(SQLiteDatabase db, ProductoAlbaran pf){
        ContentValues cv = new ContentValues();
        cv.put("albaran_id", pf.getId_Albaran());
        cv.put("producto_id", pf.getId_Producto());
        cv.put("cantidad", pf.getCantidad());
        cv.put("precio", pf.getPrecio());
        cv.put("coste", pf.getCoste());
        long id = db.insert("albaran_producto", null, cv);
        pf.setId((int)id);
    }
    
    private String getDeleteSqlString(int idAlbaran){
    	return String.format( "DELETE FROM albaran WHERE _id = %s", 
    			idAlbaran);  		
    }    
    
    private String getDeleteAllSqlString(){
    	return "DELETE FROM albaran"; 		
    }
    
    /**
     * %s on a float uses its toString form, so cantidad 2.5f gives "SET cantidad = 2.5".
     */
    private String getUpdateProductoSqlString(int id_albaran_producto, float cantidad){
    	return String.format( "UPDATE albaran_producto SET cantidad = %s WHERE _id = %s ",
    			cantidad, id_albaran_producto);   		
    }
    
	/**
	 * Ordered by fecha. One ClienteSQLite is opened for the whole loop, and each albaran's lines
	 * are loaded while the header cursor is open.
	 */
	public ArrayList<Albaran> getAllAlbaranes(){ 
		ArrayList<Albaran> albaranes = new ArrayList<Albaran>(); 
		SQLiteDatabase db = this.getReadableDatabase();  
		String sql = "SELECT _id, codigo, cliente_id, fecha, modo_entrega, entregado, des_privada, des_publica FROM albaran ORDER BY fecha";  
		Cursor cursor = db.rawQuery(sql, null);
		ClienteSQLite db_cliente = new ClienteSQLite(mContext);
		while(cursor.moveToNext()){
			int id_cliente=cursor.getInt(2);
			Cliente c=null;
			if(id_cliente>0)
				c=db_cliente.getCliente(id_cliente);
			Albaran f = new Albaran(
					cursor.getInt(0), 
					cursor.getString(1), 
					c, 
					new Date(cursor.getLong(3)), 
					cursor.getInt(4), 
					getProductos(cursor.getInt(0)),
					cursor.getInt(5),
					cursor.getString(6),
					cursor.getString(7));
			albaranes.add(f);		  
		}
		db_cliente.close();
		cursor.close();        		
		db.close();
	    return albaranes;
	}   
	
	/**
	 * sfi true drops the start bound and sff true drops the end bound; both bounds are inclusive.
	 * Example: sfi false, date_inicio 1000, sff false, date_fin 2000 builds "... FROM albaran
	 * WHERE 1000 <= fecha AND fecha <= 2000 ORDER BY fecha, _id"; with both flags true there is no
	 * WHERE at all.
	 */
	public ArrayList<Albaran> getAllAlbaranes(boolean sfi, long date_inicio, boolean sff, long date_fin){ 
		ArrayList<Albaran> albaranes = new ArrayList<Albaran>(); 
		SQLiteDatabase db = this.getReadableDatabase();  
		String sql = "SELECT _id, codigo, cliente_id, fecha, modo_entrega, entregado, des_privada, des_publica FROM albaran";  
		String where = "";
		if(!sfi){			
			where+=" "+date_inicio+" <= fecha";
		}
		if(!sff){
			// The AND is needed only when the start bound was already added.
			if(where.equals(""))
				where+=" fecha <= "+date_fin;
			else
				where+=" AND fecha <= "+date_fin;
		}
		if(!where.equals("")){
			sql += " WHERE"+where;
		}		
		// _id breaks ties so albaranes with the same fecha come back in insertion order.
		sql += " ORDER BY fecha, _id"; 		
		Cursor cursor = db.rawQuery(sql, null);
		ClienteSQLite db_cliente = new ClienteSQLite(mContext);
		while(cursor.moveToNext()){
			int id_cliente=cursor.getInt(2);
			Cliente c=null;
			if(id_cliente>0)
				c=db_cliente.getCliente(id_cliente);
			Albaran f = new Albaran(
					cursor.getInt(0), 
					cursor.getString(1), 
					c, 
					new Date(cursor.getLong(3)), 
					cursor.getInt(4), 
					getProductos(cursor.getInt(0)),
					cursor.getInt(5),
					cursor.getString(6),
					cursor.getString(7));
			albaranes.add(f);		  
		}
		db_cliente.close();
		cursor.close();        		
		db.close();
		return albaranes;
	}   
	
	/**
	 * If the albaran already has a line for this product, that row's _id is returned and nothing
	 * is written, so precio, coste and cantidad passed in are ignored. Example: product 4 already
	 * in albaran 9 at row 20 returns 20. Otherwise a new row is inserted and its id returned, -1
	 * if the insert fails.
	 */
	public long insertProducto(int id_albaran, int id_producto, float precio, float coste, float cantidad){
		SQLiteDatabase db = this.getWritableDatabase();
		
		long id;
		
		String sqlExists = "select _id, cantidad from albaran_producto where producto_id="+id_producto+" and albaran_id="+id_albaran;		
		Cursor cursor = db.rawQuery(sqlExists, null);
		if(cursor.moveToNext()){  
			id = cursor.getInt(0);
		}
		else{
			ContentValues cv = new ContentValues();  		
			cv.put("albaran_id", id_albaran);
			cv.put("producto_id", id_producto);
			cv.put("cantidad", cantidad);	
			cv.put("precio", precio);
			cv.put("coste", coste);
			id = db.insert("albaran_producto", null, cv);  
		}		
		cursor.close();
		db.close();
		return id;
	}
	
	/**
	 * Sets the quantity of one line, identified by its own _id.
	 */
	public void updateCantidad(int id_albaran_producto, float cantidad){
		String sql = getUpdateProductoSqlString(id_albaran_producto, cantidad);
		executeSql(sql);
	}
		
	/**
	 * Gives the position of the albaran's client in the list from getAllClientes, or 0 when there
	 * is no client or no match, the same value as for the first client. Example: client ids [5, 8,
	 * 2] and client 8 give 1.
	 */
	public int getIndexOfByAlbaran(Albaran albaran) {
		ClienteSQLite clienteSQLite = new ClienteSQLite(this.mContext);
		ArrayList<Cliente> clientes = clienteSQLite.getAllClientes();
		int pos = 0;
		for(int i=0;i<clientes.size();i++){
			if(albaran.getCliente()!=null && albaran.getCliente().getId()==clientes.get(i).getId()){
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
	public ProductoAlbaran getProductoAlbaran(int id_albaran_producto){ 
		SQLiteDatabase db = this.getReadableDatabase();  
		String sql = "SELECT _id, albaran_id, producto_id, cantidad, precio, coste FROM albaran_producto WHERE _id = "+id_albaran_producto;  
		Cursor cursor = db.rawQuery(sql, null);   
		ProductoAlbaran productoAlbaran = null;
		ProductoSQLite db_producto = new ProductoSQLite(mContext);
		if(cursor.moveToNext()){			
			// No producto_id above 0 check here, unlike the list readers; precio, cantidad and
			// coste come from the row as in getProductos(int).
			Producto producto = db_producto.getProducto(cursor.getInt(2));
			if(producto!=null)
				productoAlbaran = new ProductoAlbaran(
						cursor.getInt(0), 
						producto.getCodigo(), 
						producto.getConcepto(), 
						cursor.getFloat(4), 
						producto.getIva(), 
						cursor.getFloat(3), 
						cursor.getInt(1), 
						producto.getId(),
						cursor.getFloat(5),
						producto.getGrupo(),
						producto.getEmpresa(),
    						producto.getFechamod());
		}		
		db_producto.close();		
		cursor.close();
		db.close();
		return productoAlbaran;
	}
	
	/**
	 * Ordered by codigo as text. Rows with no client hold NULL in cliente_id and never match this
	 * equality.
	 */
	public ArrayList<Albaran> getAlbaranesByCliente(int idCliente){ 
		ArrayList<Albaran> albaranes = new ArrayList<Albaran>(); 
		SQLiteDatabase db = this.getReadableDatabase();  
		String sql = "SELECT _id, codigo, cliente_id, fecha, modo_entrega, entregado, des_privada, des_publica FROM albaran WHERE cliente_id =" + idCliente + " ORDER BY codigo";  
		Cursor cursor = db.rawQuery(sql, null);
		ClienteSQLite db_cliente = new ClienteSQLite(mContext);
		while(cursor.moveToNext()){
			int id_cliente=cursor.getInt(2);
			Cliente c=null;
			if(id_cliente>0)
				c=db_cliente.getCliente(id_cliente);
			Albaran f = new Albaran(
					cursor.getInt(0), 
					cursor.getString(1), 
					c, 
					new Date(cursor.getLong(3)), 
					cursor.getInt(4), 
					getProductos(cursor.getInt(0)),
					cursor.getInt(5),
					cursor.getString(6),
					cursor.getString(7));
			albaranes.add(f);		  
		}
		db_cliente.close();
		cursor.close();        		
		db.close();
	    return albaranes;
	}
	
	/**
	 * Collects every line that references the product across all albaranes, each with its own
	 * albaran_id and the row's precio, cantidad and coste; if the product itself is gone the list
	 * comes back empty.
	 */
	public ArrayList<ProductoPresupuesto> getProductosAlbaranByProducto(int idProducto){ 
		ArrayList<ProductoPresupuesto> productos = new ArrayList<ProductoPresupuesto>(); 
		SQLiteDatabase db = this.getReadableDatabase();  
		String sql = "SELECT _id, albaran_id, producto_id, cantidad, precio, coste FROM albaran_producto WHERE producto_id = " + idProducto;  
		Cursor cursor = db.rawQuery(sql, null);   
		ProductoSQLite db_producto = new ProductoSQLite(mContext);
		while(cursor.moveToNext()){
			ProductoAlbaran productoAlbaran = null;
			int id_producto = cursor.getInt(2);
			if(id_producto>0){
				Producto producto = db_producto.getProducto(id_producto);
				if(producto!=null)
					productoAlbaran = new ProductoAlbaran(
							cursor.getInt(0), 
							producto.getCodigo(), 
							producto.getConcepto(), 
							cursor.getFloat(4), 
							producto.getIva(), 
							cursor.getFloat(3), 
							cursor.getInt(1), 
							producto.getId(),
							cursor.getFloat(5),
							producto.getGrupo(),
							producto.getEmpresa(),
							producto.getFechamod());
			}
			if(productoAlbaran!=null)
				productos.add(productoAlbaran);		  
		}
		db_producto.close();
		cursor.close();        		
		db.close();
	    return productos;
	}
	
	/**
	 * Inserts a batch of albaranes as new rows over one handle and returns the map from each
	 * albaran's previous id to its new one. Client and product ids are translated through the
	 * given indexes, so those must already map the ids these albaranes use. Example: an albaran
	 * with id 3 stored as 15 records 3 to 15, and its lines are written with albaran_id 15. The
	 * passed objects are changed in place: ids, line albaran ids and product ids.
	 */
	public IndexToSave save(ArrayList<Albaran> albaranes, IndexToSave clienteIndex, IndexToSave productoIndex){		
		IndexToSave indexToSave = new IndexToSave();    	
		SQLiteDatabase db = this.getWritableDatabase();  
		for(int i=0;i<albaranes.size();i++){
			Albaran albaran = albaranes.get(i);
			ContentValues cv = new ContentValues();
			cv.put("codigo", albaran.getCodigo());
			if(albaran.getCliente()!=null)
				cv.put("cliente_id", clienteIndex.getNewIndex(albaran.getCliente().getId()));
			cv.put("fecha", albaran.getFecha().getTime());
			cv.put("modo_entrega", albaran.getModoEntrega());
			cv.put("entregado", albaran.getEntregado());
			cv.put("des_privada", albaran.getDesPrivada());
			cv.put("des_publica", albaran.getDesPublica());
			// Read before setId overwrites it at the end of the loop.
			int idAnt = albaran.getId();
			long id = db.insert("albaran", null, cv);			
			indexToSave.add(idAnt, (int)id);
			Iterator<ProductoPresupuesto> it_productos = albaran.getProductos().iterator();    		    		
			while(it_productos.hasNext()) {    	    
				ProductoAlbaran productoAlbaran = (ProductoAlbaran)it_productos.next();
				productoAlbaran.setId_Albaran((int)id);
				productoAlbaran.setId_Producto(productoIndex.getNewIndex(productoAlbaran.getId_Producto()));
				executeInsert(db, productoAlbaran);
			}	    	    
			albaran.setId((int)id);
		}
		db.close();            	
		return indexToSave;
	}
	
	/**
	 * Returns the largest stored _id, e.g. 9 for ids 1, 4, 9. On an empty table MAX yields one
	 * NULL row, read as 0. With AUTOINCREMENT a deleted top id is not reused, so the next insert
	 * can be larger than this plus one.
	 */
	public int getNextID(){
	    SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT MAX(_id) AS max_id FROM albaran";
		Cursor cursor = db.rawQuery(query, null);
		int id=0;
		if(cursor.moveToFirst()){
			do{
				id = cursor.getInt(0);
			}while (cursor.moveToNext());

		}
		cursor.close();
		db.close();
		return id;
	}
	
	/**
	 * Empties both tables, headers first and then lines, each through its own executeSql call.
	 */
	public void deleteAll(){ 
    	String sql = getDeleteAllSqlString();
		executeSql(sql);
		String sqlProducto = getDeleteAllSqlStringProducto();
		executeSql(sqlProducto);
	}
	
	/**
	 * Uses the same flags as getAllAlbaranes; it loads every matching albaran in full and removes
	 * each one through deleteAlbaran, lines before header.
	 */
	public void deleteAll(boolean sfi, long date_inicio, boolean sff, long date_fin){ 		
		Iterator<Albaran> albaranes = getAllAlbaranes(sfi, date_inicio, sff, date_fin).iterator();
		while(albaranes.hasNext()) {			
			Albaran albaran = albaranes.next();
			deleteAlbaran(albaran);				
	    }
	}
}
