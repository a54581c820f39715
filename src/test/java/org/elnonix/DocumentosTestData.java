package org.elnonix;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.elnonix.bbdd.AlbaranSQLite;
import org.elnonix.bbdd.ClienteSQLite;
import org.elnonix.bbdd.EmpresaSQLite;
import org.elnonix.bbdd.FacturaSQLite;
import org.elnonix.bbdd.GrupoSQLite;
import org.elnonix.bbdd.IvaSQLite;
import org.elnonix.bbdd.PresupuestoSQLite;
import org.elnonix.bbdd.ProductoSQLite;
import org.elnonix.core.Albaran;
import org.elnonix.core.Cliente;
import org.elnonix.core.Empresa;
import org.elnonix.core.Factura;
import org.elnonix.core.Presupuesto;
import org.elnonix.core.Producto;
import org.elnonix.core.ProductoPresupuesto;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Data typed elsewhere in the app (company, clients, products, documents) and screen helpers. */
final class DocumentosTestData {

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	static void prefs(String key, Object value) {
		android.content.SharedPreferences.Editor e = ctx().getSharedPreferences("fichero_configuracion", Context.MODE_PRIVATE).edit();
		if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
		else if (value instanceof Long) e.putLong(key, (Long) value);
		else e.putInt(key, (Integer) value);
		e.commit();
	}

	static void empresa() {
		EmpresaSQLite db = new EmpresaSQLite(ctx());
		db.insertEmpresa(new Empresa(-1, "Ferreteria Lopez SL", "Calle Mayor 3", "Lugo", "27001", "Lugo",
				"982000000", "", "ventas@lopez.example", "B27000001", "ES00 1234", null));
		db.close();
	}

	/** recargo and retencion are the client's RE and retención flags (0/1). */
	static Cliente cliente(String nombre, String mail, int recargo, int retencion) {
		ClienteSQLite db = new ClienteSQLite(ctx());
		Cliente c = new Cliente(-1, nombre, "Rua Nova 8", "Ourense", "32001", "Ourense", "988111111", "",
				mail, "12345678Z", 0f, recargo, retencion, "", "");
		db.insertCliente(c);
		db.close();
		return c;
	}

	/** A product at the first seeded tax rate (General 21 %), in group "Todos", for all companies. */
	static Producto producto(String codigo, String concepto, float precio, float coste) {
		IvaSQLite ivas = new IvaSQLite(ctx());
		GrupoSQLite grupos = new GrupoSQLite(ctx());
		Producto p = new Producto(-1, codigo, concepto, precio, ivas.getIva(1), coste, grupos.getGrupo(1), null,
				new Date().getTime());
		ivas.close();
		grupos.close();
		ProductoSQLite db = new ProductoSQLite(ctx());
		db.insertProducto(p);
		db.close();
		return p;
	}

	static Factura factura(String codigo, Cliente c, Date fecha, int pagado, Producto p, float cantidad) {
		FacturaSQLite db = new FacturaSQLite(ctx());
		Factura f = new Factura(-1, codigo, c, fecha, 1, new ArrayList<ProductoPresupuesto>(), pagado, "nota interna",
				"Gracias por su compra");
		db.insertFactura(f);
		if (p != null)
			db.insertProducto(f.getId(), p.getId(), p.getPrecio(), p.getCoste(), cantidad);
		db.close();
		return f;
	}

	static Presupuesto presupuesto(String codigo, Cliente c, Producto p, float cantidad) {
		PresupuestoSQLite db = new PresupuestoSQLite(ctx());
		Presupuesto pr = new Presupuesto(-1, codigo, c, new Date(), new ArrayList<ProductoPresupuesto>(), "",
				"Valido 30 dias");
		db.insertPresupuesto(pr);
		db.insertProducto(pr.getId(), p.getId(), p.getPrecio(), p.getCoste(), cantidad);
		db.close();
		return pr;
	}

	static Albaran albaran(String codigo, Cliente c, Producto p, float cantidad) {
		AlbaranSQLite db = new AlbaranSQLite(ctx());
		Albaran a = new Albaran(-1, codigo, c, new Date(), 1, new ArrayList<ProductoPresupuesto>(), 0, "",
				"Entregar por la tarde");
		db.insertAlbaran(a);
		db.insertProducto(a.getId(), p.getId(), p.getPrecio(), p.getCoste(), cantidad);
		db.close();
		return a;
	}

	/** Starts the screen an intent names, as the app would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent i) {
		try {
			return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static Intent next() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Main menu → the list behind button {@code menuButton}. */
	static <T extends Activity> T fromMenu(int menuButton) {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(menuButton).performClick();
		return start(next());
	}

	/** The screen the tab host shows under the tab labelled with {@code label}. */
	static <T extends Activity> T tab(Activity tabActivity, int label) {
		TabHost host = ((android.app.TabActivity) tabActivity).getTabHost();
		return start(Shadows.shadowOf(Shadows.shadowOf(host).getSpecByTag(tabActivity.getString(label))).getContentAsIntent());
	}

	/** Taps the icon {@code iconId} on row {@code row} of a list screen. */
	static void clickRowIcon(ListActivity list, int row, int iconId) {
		ListView lv = list.getListView();
		lv.setSelection(row);
		ShadowLooper.idleMainLooper();
		lv.getChildAt(row - lv.getFirstVisiblePosition()).findViewById(iconId).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String pdfText(File pdf) throws Exception {
		try (PDDocument doc = PDDocument.load(pdf)) {
			return new PDFTextStripper().getText(doc);
		}
	}
}
