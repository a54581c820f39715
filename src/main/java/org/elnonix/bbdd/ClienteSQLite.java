/*
 * Stores customer records in their own SQLite database and maps them to and from Cliente objects.
 * Each public method opens the database through the helper, runs one statement or query, and
 * closes it again before returning. The exception is getCursor, which leaves the database open for
 * the cursor it hands back. Every read builds its Cliente from the same fifteen-column SELECT, so
 * cursor indexes 0 to 14 must stay in step with that column list and with the Cliente constructor.
 * Deleting a customer first removes its invoices and quotes through their own helpers, then the
 * customer row.
 */
package org.elnonix.bbdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.elnonix.core.Cliente;
import org.elnonix.core.Factura;
import org.elnonix.core.IndexToSave;
import org.elnonix.core.Presupuesto;

/**
 * SQLiteOpenHelper calls onCreate for a new database file and onUpgrade when the stored version is
 * lower than DATABASE_VERSION, so schema setup lives only in those two methods.
 */
public class ClienteSQLite extends SQLiteOpenHelper {
    /**
     * Raising this number makes the helper run onUpgrade on existing databases, so any new column
     * needs a block there as well as an entry in onCreate.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "ddbb_cliente";

    //Nombre de la tabla
    private static final String TABLE_NAME = "cliente";

    //Nombre de los atributos
    private static final String A_ID = "_id";
    private static final String A_NOMBRE = "nombre";
    private static final String A_DIRECCION = "direccion";
    private static final String A_POBLACION = "poblacion";
    private static final String A_CP = "cp";
    private static final String A_PROVINCIA = "provincia";
    private static final String A_TELEFONO = "telefono";
    private static final String A_FAX = "fax";
    private static final String A_MAIL = "mail";
    private static final String A_CIF = "cif";
    private static final String A_DESCUENTO = "descuento";
    private static final String A_RECARGO = "recargo";
    private static final String A_RETENCION = "retencion";
    private static final String A_CUENTA = "cuenta";
    private static final String A_NOTAS = "notas";

    /**
     * Kept so deleteCliente can open the invoice and quote helpers with the same context.
     */
    private Context mContext;

    public ClienteSQLite(Context context) {
        super (context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Fresh installs get every column at once in this order. Upgraded databases have the later
        // columns appended at the end instead, which does no harm because every query names its
        // columns explicitly.
        String sqlClientes = "CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + A_NOMBRE + " TEXT, "
                + A_DIRECCION + " TEXT, "
                + A_POBLACION + " TEXT, "
                + A_CP + " TEXT, "
                + A_PROVINCIA + " TEXT, "
                + A_TELEFONO + " TEXT, "
                + A_FAX + " TEXT, "
                + A_MAIL + " TEXT, "
                + A_CIF + " TEXT, "
                + A_DESCUENTO + " FLOAT, "
                + A_RECARGO + " INTEGER, "
                + A_RETENCION + " INTEGER, "
                + A_CUENTA + " TEXT, "
                + A_NOTAS + " TEXT)";

        db.execSQL(sqlClientes);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The checks are cumulative, not exclusive: a version 1 database runs all three blocks,
        // one at version 3 or 4 runs only the last, and one at version 5 runs none. There is no
        // block for version 4.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
                    A_RECARGO + " INTEGER;");
        }

        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
                    A_CUENTA + " TEXT;");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
                    A_NOTAS + " TEXT;");
        }

        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
                    A_RETENCION + " INTEGER;");
        }
    }

    /**
     * A null customer is ignored; otherwise executeInsert writes the new row id back into c.
     */
    public void insertCliente(Cliente c) {
        if (c != null) {
            executeInsert(c);
        }
    }

    public void deleteCliente(int idCliente) {
        // Ids below 1 are ignored, since AUTOINCREMENT keys start at 1 and such ids cannot match a
        // row.
        if (idCliente >= 1) {
            //Borramos las facturas y presupuestos de este cliente
            FacturaSQLite facturaSQLite = new FacturaSQLite(mContext);
            // Dependent invoices and quotes are removed before the customer, each through its own
            // helper and database, so none is left pointing at a removed customer id.
            ArrayList<Factura> facturas = facturaSQLite.getFacturasByCliente(idCliente);
            for (int i=0; i<facturas.size(); i++) {
                facturaSQLite.deleteFactura(facturas.get(i));
            }
            // Each helper is closed right after its loop, so its connection is released before the
            // next helper opens one.
            facturaSQLite.close();
            PresupuestoSQLite presupuestoSQLite = new PresupuestoSQLite(mContext);
            ArrayList<Presupuesto> presupuestos = presupuestoSQLite.getPresupuestosByCliente(idCliente);
            for (int i=0; i<presupuestos.size(); i++) {
                presupuestoSQLite.deletePresupuesto(presupuestos.get(i));
            }
            presupuestoSQLite.close();

            //borramos el cliente
            String sql = getDeleteSqlString(idCliente);
            // The customer row itself goes last, after all of its documents.
            executeSql(sql);
        }
    }

    public void deleteCliente(Cliente c) {
        if (c != null) {
            deleteCliente(c.getId());
        }
    }

    /**
     * Every column is written from c over the row whose _id equals c.getId(). If no such row
     * exists, update changes nothing and no row is added.
     */
    public void updateCliente(Cliente c) {
        if (c != null) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(A_NOMBRE, c.getNombre());
            cv.put(A_DIRECCION, c.getDireccion());
            cv.put(A_POBLACION, c.getPoblacion());
            cv.put(A_CP, c.getCP());
            cv.put(A_PROVINCIA, c.getProvincia());
            cv.put(A_TELEFONO, c.getTelefono());
            cv.put(A_FAX, c.getFax());
            cv.put(A_MAIL, c.getMail());
            cv.put(A_CIF, c.getCIF());
            cv.put(A_DESCUENTO, c.getDescuento());
            cv.put(A_RECARGO, c.getRecargo());
            cv.put(A_RETENCION, c.getRetencion());
            cv.put(A_CUENTA, c.getCuenta());
            cv.put(A_NOTAS, c.getNotas());

            String condition = A_ID + "=" + c.getId();
            db.update(TABLE_NAME, cv, condition, null);
            db.close();
        }
    }

    //get Cliente
    public Cliente getCliente (int id) {
        Cliente c = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT " + A_ID + ", " + A_NOMBRE + ", " + A_DIRECCION + ", " +
                A_POBLACION + ", " + A_CP + ", " + A_PROVINCIA + ", " + A_TELEFONO + ", " +
                A_FAX + ", " + A_MAIL + ", " + A_CIF + ", " + A_DESCUENTO +
                ", " + A_RECARGO + ", " + A_RETENCION + ", " + A_CUENTA + ", " +
                A_NOTAS + " FROM " + TABLE_NAME +
                " WHERE " + A_ID + " = " + id;
        // The int id is concatenated straight into the SQL. At most one row can match because _id
        // is the primary key.
        Cursor cursor = db.rawQuery(sql, null);

        // The Cliente stays null when no row has this id.
        if (cursor.moveToNext()) {
            // Positions follow the SELECT list: 10 is descuento read as float, 11 and 12 are
            // recargo and retencion read as int, and 13 and 14 are cuenta and notas.
            c = new Cliente(cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getString(9),
                    cursor.getFloat(10),
                    cursor.getInt(11),
                    cursor.getInt(12),
                    cursor.getString(13),
                    cursor.getString(14));
        }
        // The cursor and database are both closed before returning, so the Cliente does not depend
        // on an open cursor.
        cursor.close();
        db.close();

        return c;
    }


    // Ejecuta un comando SQL que no devuelve ningun resultado
    private void executeSql(String sql) {
        // Used by deleteCliente and deleteAll for statements that return no rows.
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }

    // Insertar un cliente
    private void executeInsert(Cliente c) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(A_NOMBRE, c.getNombre());
        cv.put(A_DIRECCION, c.getDireccion());
        cv.put(A_POBLACION, c.getPoblacion());
        cv.put(A_CP, c.getCP());
        cv.put(A_PROVINCIA, c.getProvincia());
        cv.put(A_TELEFONO, c.getTelefono());
        cv.put(A_FAX, c.getFax());
        cv.put(A_MAIL, c.getMail());
        cv.put(A_CIF, c.getCIF());
        cv.put(A_DESCUENTO, c.getDescuento());
        cv.put(A_RECARGO, c.getRecargo());
        cv.put(A_RETENCION, c.getRetencion());
        cv.put(A_CUENTA, c.getCuenta());
        cv.put(A_NOTAS, c.getNotas());

        // insert returns the new rowid, or -1 if the insert fails, and that value becomes the
        // object's id either way.
        long id = db.insert(TABLE_NAME, null, cv);
        c.setId((int)id);

        db.close();
    }

    //Creamos un string con el comando SQL de borrar un Cliente
    private String getDeleteSqlString(int idCliente) {
        return String.format("DELETE FROM %s WHERE _id = %s",
                TABLE_NAME,
                idCliente);
    }

    //Creamos un string con el comando SQL de borrar todos los Clientes
    private String getDeleteAllSqlString() {
        return String.format("DELETE FROM %s",
                TABLE_NAME);
    }

    //Consulta para lista de clientes
    public ArrayList<Cliente> getAllClientes() {
        // An empty table gives an empty list, not null.
        ArrayList<Cliente> clientes = new ArrayList<Cliente>();
        SQLiteDatabase db = getReadableDatabase();
        // ORDER BY _id lists customers in insertion order, since AUTOINCREMENT ids only grow.
        String sql = "SELECT " + A_ID + ", " + A_NOMBRE + ", " + A_DIRECCION + ", " +
                A_POBLACION + ", " + A_CP + ", " + A_PROVINCIA + ", " + A_TELEFONO + ", " +
                A_FAX + ", " + A_MAIL + ", " + A_CIF + ", " + A_DESCUENTO +
                ", " + A_RECARGO + ", " + A_RETENCION + ", " + A_CUENTA + ", " +
                A_NOTAS + " FROM " + TABLE_NAME +
                " ORDER BY " + A_ID;
        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            Cliente c = new Cliente(cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getString(9),
                    cursor.getFloat(10),
                    cursor.getInt(11),
                    cursor.getInt(12),
                    cursor.getString(13),
                    cursor.getString(14));
            clientes.add(c);
        }
        cursor.close();
        db.close();

        return clientes;
    }

    /**
     * The cursor covers all customers in no guaranteed order. The database is left open because
     * the cursor still reads from it, so the caller must close the cursor.
     */
    public Cursor getCursor() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + A_ID + ", " + A_NOMBRE + ", " + A_DIRECCION + ", " +
                A_POBLACION + ", " + A_CP + ", " + A_PROVINCIA + ", " + A_TELEFONO + ", " +
                A_FAX + ", " + A_MAIL + ", " + A_CIF + ", " + A_DESCUENTO +
                ", " + A_RECARGO + ", " + A_RETENCION + ", " + A_CUENTA + ", " +
                A_NOTAS + " FROM " + TABLE_NAME;
        return db.rawQuery(query, null);
    }

    /**
     * Every customer in the list is inserted as a new row, whatever its current id, and each old
     * id is recorded against its new one so references held elsewhere can be remapped. Example:
     * customers 7 and 9 saved into a table that never held rows become rows 1 and 2, giving pairs
     * 7→1 and 9→2, and the objects end with ids 1 and 2.
     */
    public IndexToSave save(ArrayList<Cliente> clientes) {
        IndexToSave indexToSave = new IndexToSave();
        // One writable connection serves the whole loop and is closed only after the last insert.
        SQLiteDatabase db = this.getWritableDatabase();
        for (int i=0; i<clientes.size(); i++) {
            Cliente cliente =  clientes.get(i);
            // creating ContentValues
            ContentValues cv = new ContentValues();
            cv.put(A_NOMBRE, cliente.getNombre());
            cv.put(A_DIRECCION, cliente.getDireccion());
            cv.put(A_POBLACION, cliente.getPoblacion());
            cv.put(A_CP, cliente.getCP());
            cv.put(A_PROVINCIA, cliente.getProvincia());
            cv.put(A_TELEFONO, cliente.getTelefono());
            cv.put(A_FAX, cliente.getFax());
            cv.put(A_MAIL, cliente.getMail());
            cv.put(A_CIF, cliente.getCIF());
            cv.put(A_DESCUENTO, cliente.getDescuento());
            cv.put(A_RECARGO, cliente.getRecargo());
            cv.put(A_RETENCION, cliente.getRetencion());
            cv.put(A_CUENTA, cliente.getCuenta());
            cv.put(A_NOTAS, cliente.getNotas());

            //Guardar el id anterior y el nuevo
            int idAnt = cliente.getId();
            // idAnt was read before this insert and before setId below; reversing those steps
            // would record the new id on both sides of the pair.
            long id = db.insert(TABLE_NAME, null, cv);
            indexToSave.add(idAnt,(int)id);

            cliente.setId((int) id);
        }
        db.close();

        return indexToSave;
    }

    /**
     * Returns the highest _id currently stored, without adding one. MAX over the table yields a
     * single row, so the loop body runs once.
     */
    public int getNextID() {
        SQLiteDatabase db = getReadableDatabase();
        int id = 0;
        String query = "SELECT MAX(" + A_ID + ") AS max_id FROM " + TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()){
            do {
                id = cursor.getInt(0);
            } while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return id;
    }

    //Borra todos los clientes
    public void deleteAll() {
        // Clears every customer row but, unlike deleteCliente, leaves their invoices and quotes
        // alone.
        String sql = getDeleteAllSqlString();
        executeSql(sql);
    }

    //get Cliente por Nombre
    //El nombre no siempre es único: devuelve el primero que coincida
    public Cliente getClienteByName (String nombre) {
        // The name is compared with SQLite's default case-sensitive = on TEXT.
        Cliente c = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT " + A_ID + ", " + A_NOMBRE + ", " + A_DIRECCION + ", " +
                A_POBLACION + ", " + A_CP + ", " + A_PROVINCIA + ", " + A_TELEFONO + ", " +
                A_FAX + ", " + A_MAIL + ", " + A_CIF + ", " + A_DESCUENTO +
                ", " + A_RECARGO + ", " + A_RETENCION + ", " + A_CUENTA + ", " +
                A_NOTAS + " FROM " + TABLE_NAME +
                " WHERE " + A_NOMBRE + " = ?";
        // The name is bound as a ? parameter, so quotes in it are matched literally. A null nombre
        // becomes the text "null" through String.valueOf.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(nombre)});

        // Only the first matching row is read; with no match the method returns null.
        if (cursor.moveToNext()) {
            c = new Cliente(cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getString(9),
                    cursor.getFloat(10),
                    cursor.getInt(11),
                    cursor.getInt(12),
                    cursor.getString(13),
                    cursor.getString(14));
        }
        cursor.close();
        db.close();

        return c;
    }


}
