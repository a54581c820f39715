/*
 * Stores company records, each with an optional logo image, in a separate SQLite database and maps
 * them to and from Empresa objects. Insert, update and bulk save scale the logo to fit a 300-pixel
 * square and write it as JPEG bytes. Reads decode it back into a Bitmap only when the caller asks
 * and the stored bytes are under 100000. getEmpresa(boolean) resolves the selected company from an
 * id in shared preferences and falls back to the first row of the table. Each method opens and
 * closes its own connection, except getCursor.
 */
package org.elnonix.bbdd;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.elnonix.core.Empresa;
import org.elnonix.core.IndexToSave;

/**
 * onUpgrade is empty, so raising DATABASE_VERSION would not change existing tables by itself.
 */
public class EmpresaSQLite extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ddbb_empresa";

    //Nombre de la tabla
    private static final String TABLE_NAME = "empresa";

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
    private static final String A_LOGO = "logo";
    private static final String A_CUENTA = "cuenta";

    /**
     * Used by getEmpresa(boolean) to read the selected company id from shared preferences.
     */
    private Context mContext;

    public EmpresaSQLite (Context context) {
        super (context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    /**
     * The logo is a BLOB column. Every SELECT in this class places it at cursor index 10, between
     * cif and cuenta, and no reader treats that index as a string.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sqlEmpresa = "CREATE TABLE " + TABLE_NAME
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
                + A_LOGO + " BLOB, "
                + A_CUENTA + " TEXT)";

        db.execSQL(sqlEmpresa);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * A null company is ignored; otherwise executeInsert stores the generated row id back into e.
     */
    public void insertEmpresa(Empresa e) {
        if (e != null) {
            executeInsert(e);
        }
    }

    /**
     * Only the company row is removed, and ids below 1 are skipped.
     */
    public void deleteEmpresa(int idEmpresa) {
        if (idEmpresa >= 1) {
            String sql = getDeleteSqlString(idEmpresa);
            executeSql(sql);
        }
    }

    public void deleteEmpresa(Empresa e) {
        if (e != null) {
            deleteEmpresa(e.getId());
        }
    }

    /**
     * The whole row is rewritten, logo included.
     */
    public void updateEmpresa(Empresa e) {
        if (e != null) {
            executeUpdate(e);
        }
    }

    //get Empresa
    public Empresa getEmpresa (boolean loadLogo) {
        // The selected id comes from preferences file fichero_configuracion under key
        // id_seleccionada. Inserts never set _id and AUTOINCREMENT starts at 1, so the default 0
        // matches no row and the fallback below is used.
        SharedPreferences prefs = mContext.getSharedPreferences("fichero_configuracion", Context.MODE_PRIVATE);
        int idEmpresaSeleccionada = prefs.getInt("id_seleccionada", 0);
        Empresa e = getEmpresa(idEmpresaSeleccionada, loadLogo);

        //Si la empresa seleccionada no existe, tomamos la primera que devuelva la tabla
        if (e == null) {
            // This fallback covers a missing or deleted selection. The query has no WHERE and no
            // ORDER BY, and only the first row SQLite returns is used; an empty table leaves e
            // null.
            SQLiteDatabase db = this.getReadableDatabase();
            String sql = "SELECT " + A_ID + ", " + A_NOMBRE + ", " + A_DIRECCION + ", " +
                    A_POBLACION + ", " + A_CP + ", " + A_PROVINCIA + ", " + A_TELEFONO + ", " +
                    A_FAX + ", " + A_MAIL + ", " + A_CIF + ", " + A_LOGO + ", " + A_CUENTA +
                    " FROM " + TABLE_NAME;
            Cursor cursor = db.rawQuery(sql, null);

            if (cursor.moveToNext()) {
                Bitmap logo = null;
                if (loadLogo) {
                    byte[] imageByteArray = cursor.getBlob(10);
                    // Blobs of 100000 bytes or more are not decoded, and the Empresa gets a null
                    // logo, just as when loadLogo is false or the column is NULL.
                    if (imageByteArray != null && imageByteArray.length < 100000) {
                        logo = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                    }
                }
                // Constructor order differs from cursor order: cuenta at index 11 is passed before
                // the decoded logo.
                e = new Empresa(cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(8),
                        cursor.getString(9),
                        cursor.getString(11),
                        logo);
            }
            cursor.close();
            db.close();
        }
        return e;
    }

    /**
     * Looks up one company by primary key and returns null when no row has that id;
     * getEmpresa(boolean) takes null as its cue to fall back.
     */
    public Empresa getEmpresa (int id, boolean loadLogo) {
        Empresa e = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT " + A_ID + ", " + A_NOMBRE + ", " + A_DIRECCION + ", " +
                A_POBLACION + ", " + A_CP + ", " + A_PROVINCIA + ", " + A_TELEFONO + ", " +
                A_FAX + ", " + A_MAIL + ", " + A_CIF + ", " + A_LOGO + ", " + A_CUENTA +
                " FROM " + TABLE_NAME +
                " WHERE " + A_ID + " = " + id;
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToNext()) {
            Bitmap logo = null;
            if (loadLogo) {
                byte[] imageByteArray = cursor.getBlob(10);
                if (imageByteArray != null && imageByteArray.length < 100000) {
                    logo = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                }
            }
            // Same mapping as the fallback in getEmpresa(boolean): indexes 0 to 9 as read, then
            // cuenta from 11, then the logo.
            e = new Empresa(cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getString(9),
                    cursor.getString(11),
                    logo);
        }
        cursor.close();
        db.close();

        return e;
    }


    // Ejecuta un comando SQL que no devuelve ningun resultado
    private void executeSql(String sql) {
        // Used by deleteEmpresa and deleteAll for statements that return no rows.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }

    // Insertar una empresa
    private void executeInsert(Empresa e) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(A_NOMBRE, e.getNombre());
        cv.put(A_DIRECCION, e.getDireccion());
        cv.put(A_POBLACION, e.getPoblacion());
        cv.put(A_CP, e.getCP());
        cv.put(A_PROVINCIA, e.getProvincia());
        cv.put(A_TELEFONO, e.getTelefono());
        cv.put(A_FAX, e.getFax());
        cv.put(A_MAIL, e.getMail());
        cv.put(A_CIF, e.getCIF());
        cv.put(A_CUENTA, e.getCuenta());

        byte[] byteArray = null;
        // A null logo stores NULL in the column. Otherwise the bitmap is scaled to fit 300 by 300
        // and compressed as JPEG at quality 100, so any transparency is lost and the stored bytes
        // are JPEG data, not the original image.
        if (e.getLogo() != null) {
            // Convert bitmap to byte array
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            //->Reducir tamaño y comprimir imagen antes de guardar en ByteArray
            Bitmap scaled = scaleDown(e.getLogo(), 300, true);
            scaled.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byteArray = stream.toByteArray();
            try {
                stream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        cv.put(A_LOGO, byteArray);
        // insert returns -1 if it fails, and that value becomes the object's id either way.
        long id = db.insert(TABLE_NAME, null, cv);
        e.setId((int)id);

        db.close();
    }
    /**
     * Uses the same column mapping and logo encoding as executeInsert, applied to the row whose
     * _id equals e.getId(). A null logo writes NULL over the stored one, so an Empresa read with
     * loadLogo false loses its saved logo when updated.
     */
    private void executeUpdate(Empresa e) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(A_NOMBRE, e.getNombre());
        cv.put(A_DIRECCION, e.getDireccion());
        cv.put(A_POBLACION, e.getPoblacion());
        cv.put(A_CP, e.getCP());
        cv.put(A_PROVINCIA, e.getProvincia());
        cv.put(A_TELEFONO, e.getTelefono());
        cv.put(A_FAX, e.getFax());
        cv.put(A_MAIL, e.getMail());
        cv.put(A_CIF, e.getCIF());
        cv.put(A_CUENTA, e.getCuenta());

        byte[] byteArray = null;
        if (e.getLogo() != null) {
            // Convert bitmap to byte array
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            //->Reducir tamaño y comprimir imagen antes de guardar en ByteArray
            Bitmap scaled = scaleDown(e.getLogo(), 300, true);
            scaled.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byteArray = stream.toByteArray();
            try {
                stream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        cv.put(A_LOGO, byteArray);

        // The id is bound as a string argument; SQLite converts it to match the INTEGER key.
        String condition = A_ID + "=?";
        String[] conditionArgs = {String.valueOf(e.getId())};
        db.update(TABLE_NAME, cv, condition, conditionArgs);

        db.close();
    }


    //Creamos un string con el comando SQL de borrar una empresa
    private String getDeleteSqlString(int idEmpresa) {
        return String.format("DELETE FROM %s WHERE _id = %s",
                TABLE_NAME,
                idEmpresa);
    }

    //Creamos un string con el comando SQL de borrar todos las empresas
    private String getDeleteAllSqlString() {
        return String.format("DELETE FROM %s",
                TABLE_NAME);
    }

    /**
     * Scales so the image fits inside a maxImageSize square while keeping its aspect ratio, and
     * enlarges smaller images too. Example with 300: 600x300 gives ratio min(0.5, 1.0) = 0.5 and a
     * 300x150 result; 100x50 gives ratio 3 and also 300x150. Null input returns null.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        if (realImage == null) {
            return null;
        }
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        // Rounding keeps the dimensions integral, and the side that fixed the ratio ends at
        // maxImageSize.
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        // filter goes to createScaledBitmap unchanged; every caller in this class passes true.
        return Bitmap.createScaledBitmap(realImage, width,
                height, filter);
    }


    /**
     * Every company is inserted as a new row, whatever its current id, with its logo encoded as in
     * executeInsert. Each old id is recorded against the new one, and the object's id is replaced.
     * Example: companies 4 and 6 saved into a table that never held rows give pairs 4→1 and 6→2.
     */
    public IndexToSave save(ArrayList<Empresa> empresas) {
        IndexToSave indexToSave = new IndexToSave();
        SQLiteDatabase db = this.getWritableDatabase();
        for (int i=0; i<empresas.size(); i++) {
            Empresa empresa =  empresas.get(i);
            // creating ContentValues
            ContentValues cv = new ContentValues();
            cv.put(A_NOMBRE, empresa.getNombre());
            cv.put(A_DIRECCION, empresa.getDireccion());
            cv.put(A_POBLACION, empresa.getPoblacion());
            cv.put(A_CP, empresa.getCP());
            cv.put(A_PROVINCIA, empresa.getProvincia());
            cv.put(A_TELEFONO, empresa.getTelefono());
            cv.put(A_FAX, empresa.getFax());
            cv.put(A_MAIL, empresa.getMail());
            cv.put(A_CIF, empresa.getCIF());
            cv.put(A_CUENTA, empresa.getCuenta());

            byte[] byteArray = null;
            if (empresa.getLogo() != null) {
                // Convert bitmap to byte array
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                //Reducir el tamaño y comprimir imagen antes de guardar en byte array
                Bitmap scaled = scaleDown(empresa.getLogo(), 300, true);
                scaled.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byteArray = stream.toByteArray();
                try {
                    stream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            cv.put(A_LOGO, byteArray);

            //Guardar el id anterior y el nuevo
            int idAnt = empresa.getId();
            // The old id was read before this insert and before setId below, which is what keeps
            // the recorded pair correct.
            long id = db.insert(TABLE_NAME, null, cv);
            indexToSave.add(idAnt,(int)id);

            empresa.setId((int) id);
        }
        // A single connection serves all inserts and closes only after the loop.
        db.close();

        return indexToSave;
    }

    //Borra todos los empresas
    public void deleteAll() {
        // Removes every company row but leaves the selected id in preferences, so
        // getEmpresa(boolean) returns null until a company is added.
        String sql = getDeleteAllSqlString();
        executeSql(sql);
    }

    //Consulta para lista de empresas
    public ArrayList<Empresa> getAllEmpresas(boolean loadLogos) {
        // loadLogos applies to every row; when false the query still fetches the logo column but
        // never decodes it.
        ArrayList<Empresa> empresas = new ArrayList<Empresa>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT " + A_ID + ", " + A_NOMBRE + ", " + A_DIRECCION + ", " +
                A_POBLACION + ", " + A_CP + ", " + A_PROVINCIA + ", " + A_TELEFONO + ", " +
                A_FAX + ", " + A_MAIL + ", " + A_CIF + ", " + A_LOGO + ", " + A_CUENTA +
                " FROM " + TABLE_NAME +
                " ORDER BY " + A_ID;
        Cursor cursor = db.rawQuery(sql, null);

        // An empty table gives an empty list, not null.
        while (cursor.moveToNext()) {
            Bitmap logo = null;
            if (loadLogos) {
                byte[] imageByteArray = cursor.getBlob(10);
                if (imageByteArray != null && imageByteArray.length < 100000) {
                    logo = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                }
            }
            Empresa e = new Empresa(cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getString(9),
                    cursor.getString(11),
                    logo);
            empresas.add(e);
        }
        cursor.close();
        db.close();

        return empresas;
    }

    //get Cursor
    public Cursor getCursor() {
        // Returns an open cursor in _id order, including the logo blob. The database stays open
        // for it, so the caller must close the cursor.
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT " + A_ID + ", " + A_NOMBRE + ", " + A_DIRECCION + ", " +
                A_POBLACION + ", " + A_CP + ", " + A_PROVINCIA + ", " + A_TELEFONO + ", " +
                A_FAX + ", " + A_MAIL + ", " + A_CIF + ", " + A_LOGO + ", " + A_CUENTA +
                " FROM " + TABLE_NAME +
                " ORDER BY " + A_ID;
        return db.rawQuery(sql, null);
    }

    /**
     * Returns the list position, in _id order, of the stored company with the same id. Example:
     * stored ids 2, 5, 9 and an Empresa with id 5 give 1. A null argument or an unknown id also
     * gives 0, the same as a match on the first row.
     */
    public int getIndexOfByEmpresa(Empresa empresa) {
        ArrayList<Empresa> empresas = getAllEmpresas(false);
        int pos = 0;
        for (int i=0; i<empresas.size(); i++) {
            // The null check sits inside the loop, so a null empresa scans the whole list without
            // matching.
            if (empresa != null && empresa.getId() == empresas.get(i).getId()) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    //get Empresa por Nombre
    //El nombre no siempre es único: devuelve la primera que coincida
    public Empresa getEmpresaByName (String nombre) {
        Empresa e = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT " + A_ID + ", " + A_NOMBRE + ", " + A_DIRECCION + ", " +
                A_POBLACION + ", " + A_CP + ", " + A_PROVINCIA + ", " + A_TELEFONO + ", " +
                A_FAX + ", " + A_MAIL + ", " + A_CIF + ", " + A_LOGO + ", " + A_CUENTA +
                " FROM " + TABLE_NAME +
                " WHERE " + A_NOMBRE + " = ?";
        // The name is bound as a ? parameter and compared case-sensitively. A null nombre becomes
        // the text "null" through String.valueOf.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(nombre)});

        if (cursor.moveToNext()) {
            // No logo is decoded here whatever the stored bytes, so the returned Empresa always
            // has a null logo. Only the first matching row is used, and no match returns null.
            Bitmap logo = null;
            e = new Empresa(cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getString(9),
                    cursor.getString(11),
                    logo);
        }
        cursor.close();
        db.close();

        return e;
    }

}
