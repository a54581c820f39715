/*
 * Drives the company screens under Robolectric: creating, editing, choosing the working company,
 * deleting, and picking a logo. Logo tests register the test content provider Galeria, which
 * answers the gallery query with a file the test has just written. Each check reads companies back
 * through EmpresaSQLite, and the selection test also reads the preference the list writes and the
 * products list that depends on it.
 */
package org.elnonix;

import static org.elnonix.Maestros.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.elnonix.bbdd.EmpresaSQLite;
import org.elnonix.bbdd.ProductoSQLite;
import org.elnonix.core.Empresa;
import org.elnonix.core.Producto;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmpresasTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Stands in for the phone's gallery: answers the file path column with {@link #path}. */
	public static class Galeria extends ContentProvider {
		/**
		 * Static, so the test can set the file the provider reports after the activity has asked
		 * for the picker.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection and fills one row with path, so the caller
			// must ask for exactly one column.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The flag is passed to getAllEmpresas; only the logo test passes true, to read stored bitmaps
	 * back. Each call opens and closes its own connection.
	 */
	private static ArrayList<Empresa> empresas(boolean logos) {
		EmpresaSQLite db = new EmpresaSQLite(RuntimeEnvironment.getApplication());
		ArrayList<Empresa> all = db.getAllEmpresas(logos);
		db.close();
		return all;
	}

	@Test
	public void createsACompany() {
		EmpresasActivity list = menu(R.id.btEmpresa);
		EmpresaActivity form = tap(list, R.id.btAddEmpresa_Listado);
		type(form, R.id.txtNom_empresa_Config, "Talleres Sur");
		type(form, R.id.txtPoblacion_empresa_Config, "Cádiz");
		type(form, R.id.txtCif_empresa_Config, "B11111111");
		type(form, R.id.txtCuenta_empresa_Config, "ES12 3456");
		EmpresasActivity after = tap(form, R.id.btAceptar_empresa_config);

		Empresa e = empresas(false).get(0);
		assertEquals("Talleres Sur", e.getNombre());
		assertEquals("Cádiz", e.getPoblacion());
		assertEquals("B11111111", e.getCIF());
		assertEquals("ES12 3456", e.getCuenta());
		assertEquals(1, rows(after));
		assertEquals("Talleres Sur", text(row(after, 0), R.id.nombre_empresa_elemento));
	}

	@Test
	public void editsACompany() {
		empresa("Talleres Este");
		empresa("Talleres Sur");
		EmpresasActivity list = menu(R.id.btEmpresa);
		rowIcon(list, 1, R.id.btEdit_empresa_elemento);
		EmpresaActivity form = next(list);
		assertEquals("Talleres Sur", text(form, R.id.txtNom_empresa_Config));
		type(form, R.id.txtNom_empresa_Config, "Talleres Norte");
		type(form, R.id.txtTel_empresa_Config, "956000000");
		tap(form, R.id.btAceptar_empresa_config);
		// A second tap before the screen is gone saves the same company again, not another one.
		tap(form, R.id.btAceptar_empresa_config);

		assertEquals(2, empresas(false).size());
		assertEquals("Talleres Este", empresas(false).get(0).getNombre());
		assertEquals("Talleres Norte", empresas(false).get(1).getNombre());
		assertEquals("956000000", empresas(false).get(1).getTelefono());
	}

	/** Picks {@code file} in the gallery from a new company's form. */
	private EmpresaActivity pickLogo(String file) throws Exception {
		// Registers Galeria under the authority used in the picked URI below, so the form's query
		// reaches it.
		Robolectric.buildContentProvider(Galeria.class).create("org.elnonix.test.galeria");
		EmpresaActivity form = tap(menu(R.id.btEmpresa), R.id.btAddEmpresa_Listado);
		form.findViewById(R.id.btLogo_empresa_Config).performClick();
		Intent pick = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Galeria.path = tmp.newFile(file).getPath();
		// JPEG bytes are written whatever the extension, so a refusal can only come from the file
		// name.
		ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "jpg", new File(Galeria.path));
		Intent picked = new Intent().setData(Uri.parse("content://org.elnonix.test.galeria/images/1"));
		// The picked URI is handed back as the result of the captured ACTION_PICK request.
		Shadows.shadowOf(form).receiveResult(pick, Activity.RESULT_OK, picked);
		return form;
	}

	@Test
	public void storesAJpegLogoScaledDown() throws Exception {
		// The upper-case ".JPG" extension must be accepted.
		EmpresaActivity form = pickLogo("logo.JPG");
		Bitmap shown = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.imgLogo_empresa_Config)).getDrawable()).getBitmap();
		// The 600 × 400 image is shown at half size, 300 × 200, keeping its 3:2 ratio.
		assertEquals(300, shown.getWidth());
		assertEquals(200, shown.getHeight());
		type(form, R.id.txtNom_empresa_Config, "Con logo");
		tap(form, R.id.btAceptar_empresa_config);

		Bitmap stored = empresas(true).get(0).getLogo();
		assertNotNull(stored);
		assertEquals(300, stored.getWidth());
	}

	@Test
	public void refusesALogoThatIsNotJpeg() throws Exception {
		EmpresaActivity form = pickLogo("logo.png");
		assertEquals("Only JPG Images", ShadowToast.getTextOfLatestToast());
		assertNull(((ImageView) form.findViewById(R.id.imgLogo_empresa_Config)).getDrawable());
	}

	@Test
	public void selectsTheWorkingCompanyAndProductsFollowIt() {
		Empresa a = empresa("A");
		Empresa b = empresa("B");
		ProductoSQLite db = new ProductoSQLite(RuntimeEnvironment.getApplication());
		db.insertProducto(new Producto(-1, "PA", "de A", 1, null, 1, null, a, 0));
		db.insertProducto(new Producto(-1, "PB", "de B", 1, null, 1, null, b, 0));
		db.insertProducto(new Producto(-1, "PT", "de todas", 1, null, 1, null, null, 0));
		db.close();

		EmpresasActivity list = menu(R.id.btEmpresa);
		rowIcon(list, 1, R.id.btSelect_empresa_elemento);
		// Selection is stored as "id_seleccionada" in the "fichero_configuracion" preferences.
		assertEquals(b.getId(), list.getSharedPreferences("fichero_configuracion", 0).getInt("id_seleccionada", 0));
		assertEquals(R.drawable.rounded_background_selected,
				Shadows.shadowOf(row(list, 1).findViewById(R.id.empresa_elemento).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.rounded_background,
				Shadows.shadowOf(row(list, 0).findViewById(R.id.empresa_elemento).getBackground()).getCreatedFromResId());

		ProductosActivity productos = menu(R.id.btProductos);
		// Only B's product and the one with no company are listed; A's is left out.
		assertEquals(2, rows(productos));
		assertEquals("PB", text(row(productos, 0), R.id.codigo_producto_elemento));
		assertEquals("PT", text(row(productos, 1), R.id.codigo_producto_elemento));
	}

	@Test
	public void deletesACompanyAfterConfirmation() {
		empresa("Talleres Sur");
		EmpresasActivity list = menu(R.id.btEmpresa);
		rowIcon(list, 0, R.id.btDelete_empresa_elemento);
		// The confirmation message ends with the company's name; confirm() accepts it before the
		// checks below.
		assertTrue(confirm().endsWith("Talleres Sur"));
		assertTrue(empresas(false).isEmpty());
		assertEquals(0, rows(list));
	}
}
