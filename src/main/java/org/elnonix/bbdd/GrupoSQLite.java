/*
 * Stores product groups in their own SQLite database, in one table of id, name and description,
 * and turns Grupo objects into rows and back. Each read or write method opens the database, does
 * its work and closes it again; only getCursor leaves a connection open. Deleting a group first
 * removes its products through ProductoSQLite and only then removes the group rows. save inserts a
 * whole list over one connection and returns an IndexToSave that links each object's previous id
 * to the id the table gave it.
 */
package org.elnonix.bbdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.elnonix.R;
import org.elnonix.core.Grupo;
import org.elnonix.core.IndexToSave;
import org.elnonix.core.Producto;

public class GrupoSQLite extends SQLiteOpenHelper {

    // variable que almacena el contexto de la clase (activity)
    private Context mContext;
    /**
     * Nombre de la base de datos.
     */
    static final String DB_NAME = "ddbb_grupo";
    /**
     * Versión de la base de datos.
     */
    static final int DB_VERSION = 3;


    public GrupoSQLite(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /**
     * Creates the table and seeds one default row whose name and description come from string
     * resources, so a fresh database starts with that group at _id 1.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE grupo (_id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, descripcion TEXT)");
        db.execSQL("INSERT INTO grupo (nombre, descripcion) VALUES ('" +  mContext.getString(R.string.todos) + "', '" + mContext.getString(R.string.todos_productos) + "')");
    }

    /**
     * Upgrades from version 1 make sure the default group exists. If the row at _id 1 is missing,
     * a new row is inserted, and it takes the next AUTOINCREMENT id, which is not necessarily 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            String sql = "SELECT _id, nombre, descripcion FROM grupo WHERE _id = 1";
            boolean existe = false;
            Cursor cursor = db.rawQuery(sql, null);
            // Only whether any row came back matters; the loop just drains the cursor.
            while(cursor.moveToNext()) {
                 existe = true;
            }
            if (!existe)
            {
                db.execSQL("INSERT INTO grupo (nombre, descripcion) VALUES ('" +  mContext.getString(R.string.todos) + "', '" + mContext.getString(R.string.todos_productos) + "')");
            }
            cursor.close();
        }
    }

    /**
     * Null is ignored; otherwise the group is inserted and its id is replaced with the one the
     * table assigned.
     */
    public void insertGrupo(Grupo grupo) {
        if (grupo != null) {
            executeInsert(grupo);
        }
    }

    /**
     * Removes every product that ProductoSQLite returns for this group name, passing -1 as the
     * second argument, before the group itself. It then deletes all group rows with that exact
     * name, so two groups sharing a name are removed together.
     */
    public void deleteGrupo(String nombreGrupo) {
        ProductoSQLite productoSQLite = new ProductoSQLite(mContext);
        ArrayList<Producto> productos = productoSQLite.getProductosByGrupoAndEmpresa(nombreGrupo, -1);
        for (int i = 0; i < productos.size(); i++) {
            productoSQLite.deleteProducto(productos.get(i));
        }
        productoSQLite.close();

        String sql = getDeleteSqlString(nombreGrupo);
        executeSql(sql);
    }

    /**
     * Deletes by the value of getListViewNombre, not getNombre, so it only matches rows whose
     * nombre equals that value.
     */
    public void deleteGrupo(Grupo grupo) {
        if (grupo != null) {
            deleteGrupo(grupo.getListViewNombre());
        }
    }

    /**
     * Writes name and description over the row with the object's id; if no row has that id,
     * nothing changes.
     */
    public void updateGrupo(Grupo grupo) {
        if (grupo != null) {
            SQLiteDatabase db = getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("nombre", grupo.getNombre());
            cv.put("descripcion", grupo.getDescripcion());

            String condicion = "_id=" + grupo.getId();
            db.update("grupo", cv, condicion, null);
            db.close();
        }
    }

    /**
     * Returns null when no row has that id; since _id is the primary key, at most one row matches.
     */
    public Grupo getGrupo(int id) {
        Grupo grupo = null;
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT _id, nombre, descripcion FROM grupo WHERE _id = " + id;
        Cursor cursor = db.rawQuery(sql, null);
        while(cursor.moveToNext()) {
            grupo = new Grupo(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
        }

        cursor.close();
        db.close();

        return grupo;
    }

    private void executeSql(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }

    /**
     * db.insert returns -1 when the row can't be written, and that value is then stored as the
     * group's id.
     */
    private void executeInsert(Grupo grupo) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("nombre", grupo.getNombre());
        cv.put("descripcion", grupo.getDescripcion());

        long id = db.insert("grupo", null, cv);
        grupo.setId((int)id);
        db.close();
    }

    private String getDeleteSqlString(String nombreGrupo) {
        // sqlEscapeString wraps the name in single quotes and doubles any quote inside, so it's
        // becomes 'it''s'; a null name first turns into the text null.
        return String.format("DELETE FROM grupo WHERE nombre = %s", DatabaseUtils.sqlEscapeString(String.valueOf(nombreGrupo)));
    }

    private String getDeleteAllSqlString() {
        return "DELETE FROM grupo";
    }

    public ArrayList<Grupo> getAllGrupos() {
        ArrayList<Grupo> grupos = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT _id, nombre, descripcion FROM grupo ORDER BY _id";
        Cursor cursor = db.rawQuery(sql, null);
        while(cursor.moveToNext()) {
            Grupo grupo = new Grupo(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
            grupos.add(grupo);
        }
        cursor.close();
        db.close();
        return grupos;
    }

    /**
     * Unlike the other readers, this leaves the database and cursor open, so the caller must close
     * the cursor.
     */
    public Cursor getCursor() {
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery("SELECT _id, nombre, descripcion FROM grupo ORDER BY _id", null);
    }

    /**
     * Inserts every group in list order without sending _id, so each row gets a fresh id.
     * IndexToSave records old id to new id: a group that had id 7 and is stored as row 12 adds the
     * pair 7, 12.
     */
    public IndexToSave save(ArrayList<Grupo> grupos) {
        IndexToSave indexToSave = new IndexToSave();
        SQLiteDatabase db = getWritableDatabase();
        for (int i = 0; i < grupos.size(); i ++) {
            Grupo grupo = grupos.get(i);
            ContentValues cv = new ContentValues();
            cv.put("nombre", grupo.getNombre());
            cv.put("descripcion", grupo.getDescripcion());

            int idAnt = grupo.getId();
            long id = db.insert("grupo", null, cv);
            indexToSave.add(idAnt, (int)id);

            // se actualiza el id del objeto
            grupo.setId((int)id);
        }
        db.close();
        return indexToSave;
    }

    /**
     * Empties the table, including the default group seeded in onCreate.
     */
    public void deleteAll() {
        String sql = getDeleteAllSqlString();
        executeSql(sql);
    }

    /**
     * Gives the position of the group in the list ordered by _id, matched on id. It returns 0 both
     * for a null or unknown group and for the first row.
     */
    public int getIndexOfByGrupo(Grupo grupo) {
        ArrayList<Grupo> grupos = getAllGrupos();
        for (int i = 0; i < grupos.size(); i ++)
        {
            if (grupo != null && grupo.getId() == grupos.get(i).getId())
            {
                return i;
            }
        }
        return 0;
    }

    /**
     * The bound parameter handles quotes in the name. If names are duplicated, only the first row
     * returned is used, and null is looked up as the text null.
     */
    public Grupo getGrupoByName(String grupoString) {
        Grupo grupo = null;
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT _id, nombre, descripcion FROM grupo WHERE nombre = ?";
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(grupoString) });
        if (cursor.moveToNext()) {
            grupo = new Grupo(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
        }

        cursor.close();
        db.close();

        return grupo;
    }
}
