package org.elnonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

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
import org.elnonix.core.Grupo;
import org.elnonix.core.Presupuesto;
import org.elnonix.core.Producto;
import org.elnonix.core.ProductoPresupuesto;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Steps a user takes through the app's screens, and data typed elsewhere in the app, shared by the tests. */
final class Maestros {

	private Maestros() {
	}

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/** Stores a setting as the settings screen would. */
	static void prefs(String key, Object value) {
		android.content.SharedPreferences.Editor e = ctx().getSharedPreferences("fichero_configuracion", Context.MODE_PRIVATE).edit();
		if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
		else if (value instanceof Long) e.putLong(key, (Long) value);
		else e.putInt(key, (Integer) value);
		e.commit();
	}

	// ---- screens

	/** The intent the app started last, taken off the queue; null if none. */
	static Intent started() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The intent {@code from} started; fails if none. */
	static Intent intent(Activity from) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		return intent;
	}

	/** Starts the screen an intent names, as the app would, and returns its controller. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> launch(Intent i) {
		try {
			return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static <T extends Activity> T start(Intent i) {
		return Maestros.<T>launch(i).get();
	}

	/** Starts the screen that {@code from} started, from that very intent. */
	static <T extends Activity> T next(Activity from) {
		return start(intent(from));
	}

	/** Starts the screen that {@code from} started, after checking it is {@code screen}. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent i = intent(from);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return start(i);
	}

	/** A new main menu with {@code button} tapped. */
	private static MainActivity main(int button) {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(button).performClick();
		return main;
	}

	/** Taps a main menu button and opens the screen it starts. */
	static <T extends Activity> T menu(int button) {
		return next(main(button));
	}

	static <T extends Activity> T menu(int button, Class<T> screen) {
		return next(main(button), screen);
	}

	/** Taps a main menu button and opens the screen it starts; returns that screen's controller. */
	static <T extends Activity> ActivityController<T> menuScreen(int button) {
		return launch(intent(main(button)));
	}

	/** Taps a button and opens the screen it starts. */
	static <T extends Activity> T tap(Activity a, int button) {
		a.findViewById(button).performClick();
		return next(a);
	}

	/** Selects the tab labelled {@code label} and starts its content, checked to be {@code screen}, as the TabHost would. */
	static <T extends Activity> T tab(TabActivity host, int label, Class<T> screen) {
		TabHost tabs = host.getTabHost();
		tabs.setCurrentTabByTag(host.getString(label));
		Intent i = Shadows.shadowOf(Shadows.shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return start(i);
	}

	// ---- fields, lists and dialogs

	static void type(Activity a, int field, String text) {
		((EditText) a.findViewById(field)).setText(text);
	}

	static String text(Activity a, int field) {
		return ((TextView) a.findViewById(field)).getText().toString();
	}

	static String text(View v, int field) {
		return ((TextView) v.findViewById(field)).getText().toString();
	}

	/** Chooses the spinner entry showing {@code label}. */
	static void choose(Activity a, int spinner, String label) {
		Spinner s = (Spinner) a.findViewById(spinner);
		for (int i = 0; i < s.getCount(); i++)
			if (label.equals(s.getItemAtPosition(i))) {
				s.setSelection(i);
				ShadowLooper.idleMainLooper();
				return;
			}
		throw new AssertionError(label + " not offered");
	}

	/** The row a list screen shows at {@code position}, built by its own adapter. */
	static View row(ListActivity a, int position) {
		ListView list = a.getListView();
		return list.getAdapter().getView(position, null, list);
	}

	static int rows(ListActivity a) {
		return a.getListView().getAdapter().getCount();
	}

	/** Taps the icon {@code icon} on the row at {@code position} of a list screen. */
	static void rowIcon(ListActivity a, int position, int icon) {
		ListView lv = a.getListView();
		lv.setSelection(position);
		ShadowLooper.idleMainLooper();
		lv.getChildAt(position - lv.getFirstVisiblePosition()).findViewById(icon).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps the row at {@code position} of a list screen (a picker). */
	static void pick(ListActivity a, int position) {
		Shadows.shadowOf(a.getListView()).performItemClick(position);
	}

	/** Lets list filters, which run on their own thread, publish their results. */
	static void filtered() {
		for (Looper l : ShadowLooper.getAllLoopers())
			if (l != Looper.getMainLooper())
				Shadows.shadowOf(l).idle();
		ShadowLooper.idleMainLooper();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps {@code button} of the dialog on screen. */
	static void answer(int button) {
		dialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The message of the confirmation on screen; answers it with Si. */
	static String confirm() {
		String message = String.valueOf(Shadows.shadowOf(dialog()).getMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		return message;
	}

	static String pdfText(File pdf) throws Exception {
		try (PDDocument doc = PDDocument.load(pdf)) {
			return new PDFTextStripper().getText(doc);
		}
	}

	// ---- data

	static Empresa empresa(String nombre) {
		Empresa e = new Empresa(-1, nombre, "", "", "", "", "", "", "", "", "", null);
		EmpresaSQLite db = new EmpresaSQLite(ctx());
		db.insertEmpresa(e);
		db.close();
		return e;
	}

	/** The company the documents print. */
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

	static Grupo grupo(String nombre) {
		GrupoSQLite db = new GrupoSQLite(ctx());
		db.insertGrupo(new Grupo(-1, nombre, ""));
		Grupo g = db.getGrupoByName(nombre);
		db.close();
		return g;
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

	static ArrayList<Producto> productos() {
		ProductoSQLite db = new ProductoSQLite(ctx());
		ArrayList<Producto> all = db.getAllProductos();
		db.close();
		return all;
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
}
