/*
 * Keeps Iva records, each with concepto, tipo, recargo and retencion columns, in their own SQLite
 * database and maps them to and from Iva objects. A new database gets three seeded rows, and
 * onUpgrade adds the recargo and retencion columns to older tables and fills them for those three
 * rows. Every read or write opens and closes the database itself, except getCursor. Deleting an
 * Iva first removes the products that use it through ProductoSQLite, and save bulk-inserts a list
 * and returns the mapping from old to new ids.
 */
package org.elnonix.bbdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.elnonix.R;
import org.elnonix.core.IndexToSave;
import org.elnonix.core.Iva;
import org.elnonix.core.Producto;

public class IvaSQLite extends SQLiteOpenHelper {

    // variable que almacena el contexto de la clase (activity)
    private Context mContext;
    /**
     * Nombre de la base de datos.
     */
    static final String DB_NAME = "ddbb_iva";
    /**
     * Versión de la base de datos.
     */
    static final int DB_VERSION = 3;

    public IvaSQLite(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /**
     * Seeds three rows whose concepto comes from string resources: tipo 21, 10 and 4, recargo 5.2,
     * 1.4 and 0.5, and retencion 15.0 for all. In a fresh table they get _id 1, 2 and 3.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE iva (_id INTEGER PRIMARY KEY AUTOINCREMENT, concepto TEXT, tipo FLOAT, recargo FLOAT, retencion FLOAT)");
        db.execSQL("INSERT INTO iva (concepto, tipo, recargo, retencion) VALUES ('" +  mContext.getString(R.string.general) + "', 21, 5.2, 15.0)");
        db.execSQL("INSERT INTO iva (concepto, tipo, recargo, retencion) VALUES ('" +  mContext.getString(R.string.reducido) + "', 10, 1.4, 15.0)");
        db.execSQL("INSERT INTO iva (concepto, tipo, recargo, retencion) VALUES ('" +  mContext.getString(R.string.superreducido) + "', 4, 0.5, 15.0)");
    }

    /**
     * The two checks are independent and run in order, so an install on version 1 adds recargo
     * first and then retencion. Each new column is filled only for rows whose concepto equals the
     * current localized seed names; every other row keeps NULL there.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE iva ADD COLUMN recargo FLOAT;");
            db.execSQL("UPDATE iva SET recargo = 5.2 WHERE concepto = '" +  mContext.getString(R.string.general) + "'");
            db.execSQL("UPDATE iva SET recargo = 1.4 WHERE concepto = '" +  mContext.getString(R.string.reducido) + "'");
            db.execSQL("UPDATE iva SET recargo = 0.5 WHERE concepto = '" +  mContext.getString(R.string.superreducido) + "'");
        }
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE iva ADD COLUMN retencion FLOAT;");
            db.execSQL("UPDATE iva SET retencion = 15.0 WHERE concepto = '" +  mContext.getString(R.string.general) + "'");
            db.execSQL("UPDATE iva SET retencion = 15.0 WHERE concepto = '" +  mContext.getString(R.string.reducido) + "'");
            db.execSQL("UPDATE iva SET retencion = 15.0 WHERE concepto = '" +  mContext.getString(R.string.superreducido) + "'");
        }
    }

    public void insertIva(Iva iva) {
        if (iva != null) {
            executeInsert(iva);
        }
    }

    /**
     * Ids below 1 are ignored. Products using this id are deleted one by one through
     * ProductoSQLite, which is closed before the iva row itself is removed.
     */
    public void deleteIva(int idIva)
    {
        if (idIva >= 1) {
            ProductoSQLite productoSQLite = new ProductoSQLite(mContext);
            ArrayList<Producto> productos = productoSQLite.getProductosByIva(idIva);
            for (int i = 0; i < productos.size(); i++) {
                productoSQLite.deleteProducto(productos.get(i));
            }
            productoSQLite.close();

            String sql = getDeleteSqlString(idIva);
            executeSql(sql);
        }
    }

    /**
     * Null is ignored; otherwise this deletes by the object's id with the same cascade.
     */
    public void deleteIva(Iva iva) {
        if (iva != null) {
            deleteIva(iva.getId());
        }
    }

    /**
     * Overwrites all four value columns of the row with the object's id; if no row matches,
     * nothing changes.
     */
    public void updateIva(Iva iva) {
        if (iva != null) {
            SQLiteDatabase db = getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("concepto", iva.getConcepto());
            cv.put("tipo", iva.getTipo());
            cv.put("recargo", iva.getRecargo());
            cv.put("retencion", iva.getRetencion());

            String condicion = "_id=" + iva.getId();
            db.update("iva", cv, condicion, null);
            db.close();
        }
    }

    /**
     * Returns null if the id is absent; since _id is the primary key, the loop sees at most one
     * row.
     */
    public Iva getIva(int id) {
        Iva iva = null;
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT _id, concepto, tipo, recargo, retencion FROM iva WHERE _id = " + id;
        Cursor cursor = db.rawQuery(sql, null);
        while(cursor.moveToNext()) {
            iva = new Iva(cursor.getInt(0), cursor.getString(1), cursor.getFloat(2), cursor.getFloat(3), cursor.getFloat(4));
        }

        cursor.close();
        db.close();

        return iva;
    }

    /**
     * The bound parameter means quotes in the concepto need no escaping. If several rows share it,
     * the first row returned wins, and null is looked up as the text null.
     */
    public Iva getIvaByConcepto(String concepto) {
        Iva iva = null;
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT _id, concepto, tipo, recargo, retencion FROM iva WHERE concepto = ?";
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(concepto) });
        if (cursor.moveToNext()) {
            iva = new Iva(cursor.getInt(0), cursor.getString(1), cursor.getFloat(2), cursor.getFloat(3), cursor.getFloat(4));
        }

        cursor.close();
        db.close();

        return iva;
    }

    private void executeSql(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }

    /**
     * The table's new id, or -1 if the insert fails, is written back into the object.
     */
    private void executeInsert(Iva iva) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("concepto", iva.getConcepto());
        cv.put("tipo", iva.getTipo());
        cv.put("recargo", iva.getRecargo());
        cv.put("retencion", iva.getRetencion());

        long id = db.insert("iva", null, cv);
        iva.setId((int)id);
        db.close();
    }

    private String getDeleteSqlString(int idIva) {
        // %s on an int prints its decimal digits, so 3 gives DELETE FROM iva WHERE _id = 3.
        return String.format("DELETE FROM iva WHERE _id = %s", idIva);
    }

    private String getDeleteAllSqlString() {
        return "DELETE FROM iva";
    }

    public ArrayList<Iva> getAllIvas() {
        ArrayList<Iva> ivas = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT _id, concepto, tipo, recargo, retencion FROM iva ORDER BY _id";
        Cursor cursor = db.rawQuery(sql, null);
        while(cursor.moveToNext()) {
            Iva iva = new Iva(cursor.getInt(0), cursor.getString(1), cursor.getFloat(2), cursor.getFloat(3), cursor.getFloat(4));
            ivas.add(iva);
        }
        cursor.close();
        db.close();
        return ivas;
    }

    /**
     * The cursor is left open for the caller to close, with columns in the same order as in
     * getIva.
     */
    public Cursor getCursor() {
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery("SELECT _id, concepto, tipo, recargo, retencion FROM iva ORDER BY _id", null);
    }

    /**
     * Inserts all items over one open connection without sending _id, so ids are reassigned. For
     * each item the old id and new id go into IndexToSave and the object takes the new id: an iva
     * that had id 2 and is stored as row 5 adds the pair 2, 5.
     */
    public IndexToSave save(ArrayList<Iva> ivas) {
        IndexToSave indexToSave = new IndexToSave();
        SQLiteDatabase db = getWritableDatabase();
        for (int i = 0; i < ivas.size(); i ++) {
            Iva iva = ivas.get(i);
            ContentValues cv = new ContentValues();
            cv.put("concepto", iva.getConcepto());
            cv.put("tipo", iva.getTipo());
            cv.put("recargo", iva.getRecargo());
            cv.put("retencion", iva.getRetencion());

            int idAnt = iva.getId();
            long id = db.insert("iva", null, cv);
            indexToSave.add(idAnt, (int)id);

            // se actualiza el id del objeto
            iva.setId((int)id);
        }
        db.close();
        return indexToSave;
    }

    /**
     * Removes every row, seeded ones included; onCreate does not run again, so the seeds are not
     * restored.
     */
    public void deleteAll() {
        String sql = getDeleteAllSqlString();
        executeSql(sql);
    }

    /**
     * Gives the index in the _id-ordered list from getAllIvas, matched by id. It returns 0 for
     * null or unmatched input as well as for the first row.
     */
    public int getIndexOfByIva(Iva iva) {
        ArrayList<Iva> ivas = getAllIvas();
        for (int i = 0; i < ivas.size(); i ++)
        {
            if (iva != null && iva.getId() == ivas.get(i).getId())
            {
                return i;
            }
        }
        return 0;
    }

}
