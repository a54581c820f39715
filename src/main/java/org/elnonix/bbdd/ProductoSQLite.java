/*
 * Stores products in the SQLite table "producto" and rebuilds Producto objects from its rows. Each
 * public method opens its own connection and closes it before returning. Reads turn the stored
 * iva, grupo and empresa ids into objects through IvaSQLite, GrupoSQLite and EmpresaSQLite.
 * Deleting a product first removes the invoice and quote lines that point at it. save bulk-inserts
 * a list, translates each linked id through the given IndexToSave maps, and returns an old-to-new
 * map of product ids.
 */
package org.elnonix.bbdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.elnonix.core.Empresa;
import org.elnonix.core.Grupo;
import org.elnonix.core.IndexToSave;
import org.elnonix.core.Iva;
import org.elnonix.core.Producto;
import org.elnonix.core.ProductoPresupuesto;

public class ProductoSQLite extends SQLiteOpenHelper {

    /**
     * Kept so that methods can create the sibling helpers (invoices, quotes, IVA, groups,
     * companies) on the same context.
     */
    private Context mContext;

    public ProductoSQLite(Context context) {
        // Database "ddbb_producto" at schema version 5; raising this number makes Android call
        // onUpgrade on existing installs.
        super(context, "ddbb_producto", null, 5);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install gets every column at once, so onUpgrade never runs for it.
        String sql = "CREATE TABLE producto (_id INTEGER PRIMARY KEY AUTOINCREMENT, codigo TEXT, concepto TEXT, precio FLOAT, id_iva INTEGER, coste FLOAT, id_grupo INTEGER, id_empresa INTEGER, fechamod LONG)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The checks are independent ifs rather than else-ifs, so a database at version 1 runs all
        // four ALTERs in order. Rows that already exist get NULL in each added column.
        if (oldVersion < 2) {
            String sql = "ALTER TABLE producto ADD COLUMN coste FLOAT;";
            db.execSQL(sql);
        }
        if (oldVersion < 3) {
            String sql = "ALTER TABLE producto ADD COLUMN id_grupo INTEGER;";
            db.execSQL(sql);
        }
        if (oldVersion < 4) {
            String sql = "ALTER TABLE producto ADD COLUMN id_empresa INTEGER;";
            db.execSQL(sql);
        }
        if (oldVersion < 5) {
            String sql = "ALTER TABLE producto ADD COLUMN fechamod LONG;";
            db.execSQL(sql);
        }
    }

    /**
     * A null product is ignored; otherwise the new row id is written back into p.
     */
    public void insertProducto(Producto p) {
        if (p == null) {
            return;
        }
        executeInsert(p);
    }

    public void deleteProducto(int idProducto) {
        // Ids below 1 are ignored, so nothing is deleted for 0 or negative ids.
        if (idProducto<1) {
            return;
        }
        // Invoice lines, then quote lines, that refer to this product are removed before the
        // product row, so no line is left pointing at a missing product.
        FacturaSQLite facturaSQLite = new FacturaSQLite(mContext);
        ArrayList<ProductoPresupuesto> productosfactura = facturaSQLite.getProductosFacturaByProducto(idProducto);
        for (int i = 0; i < productosfactura.size(); i++) {
            facturaSQLite.deleteProducto(productosfactura.get(i).getId());
        }
        facturaSQLite.close();
        PresupuestoSQLite presupuestoSQLite = new PresupuestoSQLite(mContext);
        ArrayList<ProductoPresupuesto> productospresupuesto = presupuestoSQLite.getProductosPresupuestoByProducto(idProducto);
        for (int i = 0; i < productospresupuesto.size(); i++) {
            presupuestoSQLite.deleteProducto(productospresupuesto.get(i).getId());
        }
        presupuestoSQLite.close();
        String sql = getDeleteSqlString(idProducto);
        executeSql(sql);
    }

    public void deleteProducto(Producto p) {
        if (p == null) {
            return;
        }
        // Uses the product's current id, so a product never inserted (id below 1) deletes nothing.
        deleteProducto(p.getId());
    }

    /**
     * A null Iva or Grupo leaves its column out of the update, so the stored id is kept rather
     * than cleared. A null Empresa (all companies) clears the stored id.
     */
    public void updateProducto(Producto p) {
        if (p == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("codigo", p.getCodigo());
        cv.put("concepto", p.getConcepto());
        cv.put("precio", p.getPrecio());
        if (p.getIva() != null) {
            cv.put("id_iva", p.getIva().getId());
        }
        cv.put("coste",p.getCoste());
        cv.put("fechamod",p.getFechamod());
        if (p.getGrupo() != null) {
            cv.put("id_grupo", p.getGrupo().getId());
        }
        if (p.getEmpresa() != null) {
            cv.put("id_empresa", p.getEmpresa().getId());
        } else {
            cv.putNull("id_empresa");
        }

        // If no row has this id, the update changes nothing and reports no error.
        String condition = "_id=" + p.getId();

        db.update("producto", cv, condition, null);
        db.close();
    }

    public Producto getProducto(int id) {
        // Stays null when no row has the id, so callers receive null for an unknown product.
        Producto p = null;
        SQLiteDatabase db = getReadableDatabase();

        String sql = "SELECT _id, codigo, concepto, precio, id_iva, coste, id_grupo, id_empresa, fechamod FROM producto WHERE _id = " + id;
        Cursor cursor = db.rawQuery(sql, null);
        IvaSQLite db_iva = new IvaSQLite(mContext);
        GrupoSQLite db_grupo = new GrupoSQLite(mContext);
        EmpresaSQLite db_empresa = new EmpresaSQLite(mContext);
        // At most one row can match because _id is the primary key.
        if (cursor.moveToNext()) {
            int id_iva = cursor.getInt(4);
            Iva iva = null;
            // An id of zero or less counts as no link and leaves the object null; the same rule
            // applies to grupo and empresa below.
            if (id_iva > 0) {
                iva = db_iva.getIva(id_iva);
            }
            int id_grupo = cursor.getInt(6);
            Grupo grupo = null;
            if (id_grupo > 0) {
                grupo = db_grupo.getGrupo(id_grupo);
            }

            int id_empresa = cursor.getInt(7);
            Empresa empresa = null;
            if (id_empresa > 0) {
                empresa = db_empresa.getEmpresa(id_empresa, false);
            }

            // Cursor indexes 0 to 8 follow the column order of the SELECT above; changing one
            // means changing the other.
            p = new Producto(cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getFloat(3),
                    iva,
                    cursor.getFloat(5),
                    grupo,
                    empresa,
                    cursor.getLong(8)
            );
        }
        // The helpers are closed whether or not a row was found.
        db_iva.close();
        db_grupo.close();
        db_empresa.close();
        cursor.close();
        db.close();
        return p;
    }

    /**
     * Opens a writable connection, runs one statement that returns no rows, and closes it.
     */
    private void executeSql(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }

    /**
     * A null Iva, Grupo or Empresa leaves its column out, so the row stores NULL there, and reads
     * later map that column to a null object.
     */
    private void executeInsert(Producto p) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("codigo", p.getCodigo());
        cv.put("concepto", p.getConcepto());
        cv.put("precio", p.getPrecio());
        if (p.getIva() != null) {
            cv.put("id_iva", p.getIva().getId());
        }
        cv.put("coste",p.getCoste());
        cv.put("fechamod",p.getFechamod());
        if (p.getGrupo() != null) {
            cv.put("id_grupo", p.getGrupo().getId());
        }
        if (p.getEmpresa() != null) {
            cv.put("id_empresa", p.getEmpresa().getId());
        }

        // SQLiteDatabase.insert returns -1 when the row cannot be inserted, and that value becomes
        // the product's id.
        long id = db.insert("producto", null, cv);

        p.setId((int) id);

        db.close();
    }

    private String getDeleteSqlString(int idProducto) {
        // %s prints the int in decimal, e.g. 7 gives "DELETE FROM producto WHERE _id = 7".
        return String.format("DELETE FROM producto WHERE _id = %s", idProducto);
    }

    private String getDeleteAllSqlString() {
        return "DELETE FROM producto";
    }

    /**
     * Returns every product sorted by codigo; the list is empty, never null, when the table has no
     * rows.
     */
    public ArrayList<Producto> getAllProductos() {
        ArrayList<Producto> productos = new ArrayList<Producto>();
        SQLiteDatabase db = getReadableDatabase();

        String sql = "SELECT _id, codigo, concepto, precio, id_iva, coste, id_grupo, id_empresa, fechamod FROM producto ORDER BY codigo ";
        Cursor cursor = db.rawQuery(sql, null);
        IvaSQLite db_iva = new IvaSQLite(mContext);
        GrupoSQLite db_grupo = new GrupoSQLite(mContext);
        EmpresaSQLite db_empresa = new EmpresaSQLite(mContext);
        while (cursor.moveToNext()) {
            int id_iva = cursor.getInt(4);
            Iva iva = null;
            if (id_iva > 0) {
                iva = db_iva.getIva(id_iva);
            }

            int id_grupo = cursor.getInt(6);
            Grupo grupo = null;
            if (id_grupo > 0) {
                grupo = db_grupo.getGrupo(id_grupo);
            }

            int id_empresa = cursor.getInt(7);
            Empresa empresa = null;
            if (id_empresa > 0) {
                empresa = db_empresa.getEmpresa(id_empresa, false);
            }

            Producto p = new Producto(cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getFloat(3),
                    iva,
                    cursor.getFloat(5),
                    grupo,
                    empresa,
                    cursor.getLong(8)
            );
            productos.add(p);
        }
        db_iva.close();
        db_grupo.close();
        db_empresa.close();
        cursor.close();
        db.close();
        return productos;
    }

    /**
     * Only rows whose id_iva equals idIva match, so products with a NULL id_iva never appear.
     */
    public ArrayList<Producto> getProductosByIva(int idIva) {
        ArrayList<Producto> productos = new ArrayList<Producto>();
        SQLiteDatabase db = getReadableDatabase();

        String sql = "SELECT _id, codigo, concepto, precio, id_iva, coste, id_grupo, id_empresa, fechamod FROM producto WHERE id_iva =" + idIva + " ORDER BY codigo";
        Cursor cursor = db.rawQuery(sql, null);
        IvaSQLite db_iva = new IvaSQLite(mContext);
        GrupoSQLite db_grupo = new GrupoSQLite(mContext);
        EmpresaSQLite db_empresa = new EmpresaSQLite(mContext);
        while (cursor.moveToNext()) {
            int id_iva = cursor.getInt(4);
            Iva iva = null;
            if (id_iva > 0) {
                iva = db_iva.getIva(id_iva);
            }

            int id_grupo = cursor.getInt(6);
            Grupo grupo = null;
            if (id_grupo > 0) {
                grupo = db_grupo.getGrupo(id_grupo);
            }

            int id_empresa = cursor.getInt(7);
            Empresa empresa = null;
            if (id_empresa > 0) {
                empresa = db_empresa.getEmpresa(id_empresa, false);
            }

            Producto p = new Producto(cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getFloat(3),
                    iva,
                    cursor.getFloat(5),
                    grupo,
                    empresa,
                    cursor.getLong(8)
            );
            productos.add(p);
        }
        db_iva.close();
        db_grupo.close();
        db_empresa.close();
        cursor.close();
        db.close();
        return productos;
    }

    /**
     * Group id 1 applies no group filter, and idEmpresa -1 applies no company filter. Otherwise a
     * company filter also keeps rows with a NULL id_empresa. For example, group 3 with company 2
     * gives "WHERE id_grupo =3 AND (id_empresa =2 OR id_empresa IS NULL)".
     */
    public ArrayList<Producto> getProductosByGrupoAndEmpresa(String grupoString, int idEmpresa) {
        GrupoSQLite db_grupo = new GrupoSQLite(mContext);
        ArrayList<Producto> productos = null;
        // getGrupoByName is called twice, once to test for a match and once to read the id.
        if (db_grupo.getGrupoByName(grupoString) != null) {
            int idGrupo = db_grupo.getGrupoByName(grupoString).getId();

            productos = new ArrayList<Producto>();
            SQLiteDatabase db = getReadableDatabase();

            String sql = "SELECT _id, codigo, concepto, precio, id_iva, coste, id_grupo, id_empresa, fechamod FROM producto ORDER BY codigo";

            if (idGrupo != 1) {
                sql = "SELECT _id, codigo, concepto, precio, id_iva, coste, id_grupo, id_empresa, fechamod FROM producto WHERE id_grupo =" + idGrupo + " ORDER BY codigo";
            }
            // This block overwrites the query chosen above, so both the group-only and the
            // unfiltered cases are covered again here with the company condition added.
            if(idEmpresa != -1){
                sql = "SELECT _id, codigo, concepto, precio, id_iva, coste, id_grupo, id_empresa, fechamod FROM producto WHERE (id_empresa =" + idEmpresa + " OR id_empresa IS NULL) ORDER BY codigo";
                if (idGrupo != 1) {
                    sql = "SELECT _id, codigo, concepto, precio, id_iva, coste, id_grupo, id_empresa, fechamod FROM producto WHERE id_grupo =" + idGrupo + " AND (id_empresa =" + idEmpresa + " OR id_empresa IS NULL) ORDER BY codigo";
                }
            }

            Cursor cursor = db.rawQuery(sql, null);
            IvaSQLite db_iva = new IvaSQLite(mContext);
            EmpresaSQLite db_empresa = new EmpresaSQLite(mContext);
            while (cursor.moveToNext()) {
                int id_iva = cursor.getInt(4);
                Iva iva = null;
                if (id_iva > 0) {
                    iva = db_iva.getIva(id_iva);
                }

                int id_grupo = cursor.getInt(6);
                Grupo grupo = null;
                if (id_grupo > 0) {
                    // db_grupo, already open for the name lookup, also resolves each row's group.
                    grupo = db_grupo.getGrupo(id_grupo);
                }

                int id_empresa = cursor.getInt(7);
                Empresa empresa = null;
                if (id_empresa > 0) {
                    empresa = db_empresa.getEmpresa(id_empresa, false);
                }

                Producto p = new Producto(cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getFloat(3),
                        iva,
                        cursor.getFloat(5),
                        grupo,
                        empresa,
                        cursor.getLong(8)
                );
                productos.add(p);
            }
            db_iva.close();
            db_grupo.close();
            db_empresa.close();
            cursor.close();
            db.close();
        } else {
            // An unknown group name returns every product and ignores idEmpresa entirely.
            productos = getAllProductos();
        }
        return productos;
    }

    /**
     * Unlike deleteProducto, this removes every product row without touching invoice or quote
     * lines.
     */
    public void deleteAll() {
        String sql = getDeleteAllSqlString();
        executeSql(sql);
    }

    /**
     * All inserts share one writable connection that is closed after the loop. Linked ids are
     * mapped through getNewIndex of the matching index before they are stored. Each product's old
     * id is recorded against its new row id. For example, a product with id 12 inserted as row 40
     * adds (12, 40) and ends with id 40.
     */
    public IndexToSave save(ArrayList<Producto> productos, IndexToSave ivaIndex, IndexToSave grupoIndex, IndexToSave empresaIndex) {
        IndexToSave indexToSave = new IndexToSave();
        SQLiteDatabase db = getWritableDatabase();
        for(int i = 0; i < productos.size(); i++){
            Producto producto = productos.get(i);
            ContentValues cv = new ContentValues();
            cv.put("codigo", producto.getCodigo());
            cv.put("concepto", producto.getConcepto());
            cv.put("precio", producto.getPrecio());
            if (producto.getIva() != null) {
                cv.put("id_iva", ivaIndex.getNewIndex(producto.getIva().getId()));
            }
            cv.put("coste",producto.getCoste());
            cv.put("fechamod",producto.getFechamod());
            if (producto.getGrupo() != null) {
                cv.put("id_grupo", grupoIndex.getNewIndex(producto.getGrupo().getId()));
            }
            if (producto.getEmpresa() != null) {
                cv.put("id_empresa", empresaIndex.getNewIndex(producto.getEmpresa().getId()));
            }
            // Read before setId overwrites it, so the returned map can pair the old id with the
            // new one.
            int idAnt = producto.getId();
            long id = db.insert("producto", null, cv);
            indexToSave.add(idAnt, (int) id);
            producto.setId((int) id);
        }
        db.close();
        return indexToSave;
    }

}
