package org.elnonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import org.elnonix.bbdd.AlbaranSQLite;
import org.elnonix.bbdd.ClienteSQLite;
import org.elnonix.bbdd.FacturaSQLite;
import org.elnonix.bbdd.IvaSQLite;
import org.elnonix.bbdd.PresupuestoSQLite;
import org.elnonix.bbdd.ProductoSQLite;
import org.elnonix.core.Albaran;
import org.elnonix.core.Cliente;
import org.elnonix.core.Factura;
import org.elnonix.core.Presupuesto;
import org.elnonix.core.Producto;
import org.elnonix.core.ProductoPresupuesto;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Quotes and delivery notes from the main menu. Quotes stand for the code the three document types
 * share; delivery notes are tested where their code differs (delivery mode, delivered, conversion).
 */
@RunWith(RobolectricTestRunner.class)
public class PresupuestosAlbaranesTest {

	// Datos screen ids: code, date, client, private and public description, save button.
	private static final int[] DATOS_P = {R.id.txtCodigo_presupuesto_Config, R.id.dateFecha_presupuesto_Config,
			R.id.boxCliente_presupuesto_Config, R.id.txtDesPrivada_presupuesto_Config,
			R.id.txtDesPublica_presupuesto_Config, R.id.btGuardarDatos_presupuesto_Config};
	private static final int[] DATOS_A = {R.id.txtCodigo_albaran_Config, R.id.dateFecha_albaran_Config,
			R.id.boxCliente_albaran_Config, R.id.txtDesPrivada_albaran_Config, R.id.txtDesPublica_albaran_Config,
			R.id.btGuardarDatos_albaran_Config};

	private Context ctx;
	private Cliente ana, bea;
	private Producto tornillo;

	@Before
	public void clientesYProducto() {
		ctx = RuntimeEnvironment.getApplication();
		ClienteSQLite clientes = new ClienteSQLite(ctx);
		ana = new Cliente(-1, "Ana", "", "", "", "", "", "", "", "", 0, 0, 0, "", "");
		bea = new Cliente(-1, "Bea", "", "", "", "", "", "", "", "", 0, 0, 0, "", "");
		clientes.insertCliente(ana);
		clientes.insertCliente(bea);
		clientes.close();
		IvaSQLite ivas = new IvaSQLite(ctx);
		tornillo = new Producto(-1, "T1", "Tornillo", 2.5f, ivas.getIva(1), 1.25f, null, null, 0);
		ivas.close();
		ProductoSQLite productos = new ProductoSQLite(ctx);
		productos.insertProducto(tornillo);
		productos.close();
	}

	// ---- navigation, as the app joins its screens

	/** Starts the screen that {@code from} started last, after checking it is {@code cls}. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Selects tab {@code index} of the tab screen and starts its content as the TabHost would. */
	private static <T extends Activity> T tab(TabActivity host, int index, Class<T> cls) {
		host.getTabHost().setCurrentTab(index);
		Intent i = Shadows.shadowOf(Shadows.shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private static <T extends ListActivity> T lista(int menuButton, Class<T> cls) {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(menuButton).performClick();
		return next(main, cls);
	}

	/** Main menu, list, add button, tab screen, Datos tab. */
	private static <T extends Activity> T nuevo(int menuButton, Class<? extends ListActivity> list, int add,
			Class<? extends TabActivity> host, Class<T> datos) {
		ListActivity l = lista(menuButton, list);
		l.findViewById(add).performClick();
		return tab(next(l, host), 0, datos);
	}

	/** Types a header into a Datos screen and saves it. */
	private static void cabecera(Activity datos, int[] ids, String codigo, int cliente, int y, int m, int d) {
		((TextView) datos.findViewById(ids[0])).setText(codigo);
		((DatePicker) datos.findViewById(ids[1])).updateDate(y, m, d);
		((Spinner) datos.findViewById(ids[2])).setSelection(cliente);
		((TextView) datos.findViewById(ids[3])).setText("privada " + codigo);
		((TextView) datos.findViewById(ids[4])).setText("publica " + codigo);
		datos.findViewById(ids[5]).performClick();
	}

	private PresupuestoDatosActivity nuevoPresupuesto(String codigo, int cliente, int y, int m, int d) {
		PresupuestoDatosActivity datos = nuevo(R.id.btPresupuestos, PresupuestosActivity.class,
				R.id.btAddPresupuesto_Listado, PresupuestoTabActivity.class, PresupuestoDatosActivity.class);
		cabecera(datos, DATOS_P, codigo, cliente, y, m, d);
		return datos;
	}

	/**
	 * From a Datos screen just saved: the reopened tab screen, its Productos tab, the add button and
	 * the picker, whose first row is tapped. Returns the quantity screen.
	 */
	private static <T extends Activity> T elegirProducto(Activity datos, Class<? extends TabActivity> host,
			Class<? extends ListActivity> productos, int add, Class<? extends ListActivity> picker, Class<T> cantidad) {
		ListActivity lineas = tab(next(datos, host), 1, productos);
		lineas.findViewById(add).performClick();
		ListActivity p = next(lineas, picker);
		ListView list = p.getListView();
		list.performItemClick(row(p, 0), 0, p.getListAdapter().getItemId(0));
		return next(p, cantidad);
	}

	private static View row(ListActivity a, int position) {
		return a.getListAdapter().getView(position, null, a.getListView());
	}

	/** Types a quantity and accepts it. */
	private static void cantidad(Activity cantidad, int txt, int ok, String valor) {
		((TextView) cantidad.findViewById(txt)).setText(valor);
		cantidad.findViewById(ok).performClick();
	}

	/** A quote saved through the screens with one line of {@code cantidad}; returns the quantity screen. */
	private CantidadPresupuestoActivity presupuestoConLinea(String codigo, String cantidad) {
		PresupuestoDatosActivity datos = nuevoPresupuesto(codigo, 1, 2024, 2, 15);
		CantidadPresupuestoActivity c = elegirProducto(datos, PresupuestoTabActivity.class,
				ProductosPresupuestoActivity.class, R.id.btAddProducto_presupuesto_Listado,
				ProductosParaPresupuestoActivity.class, CantidadPresupuestoActivity.class);
		cantidad(c, R.id.txtCantidad_cantidad_presupuesto_Config, R.id.btAceptar_cantidad_presupuesto_config, cantidad);
		return c;
	}

	/** The quantity screen goes back to the quote's tab screen on its Productos tab. */
	private static ProductosPresupuestoActivity lineas(CantidadPresupuestoActivity c) {
		PresupuestoTabActivity host = next(c, PresupuestoTabActivity.class);
		assertEquals(1, host.getTabHost().getCurrentTab());
		return tab(host, 1, ProductosPresupuestoActivity.class);
	}

	private static void si() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Lets list filters, which run on their own thread, publish their results. */
	private static void filtrar() {
		for (Looper l : ShadowLooper.getAllLoopers())
			if (l != Looper.getMainLooper())
				Shadows.shadowOf(l).idle();
		ShadowLooper.idleMainLooper();
	}

	private ArrayList<Presupuesto> presupuestos() {
		PresupuestoSQLite db = new PresupuestoSQLite(ctx);
		ArrayList<Presupuesto> all = db.getAllPresupuestos();
		db.close();
		return all;
	}

	private ArrayList<Albaran> albaranes() {
		AlbaranSQLite db = new AlbaranSQLite(ctx);
		ArrayList<Albaran> all = db.getAllAlbaranes();
		db.close();
		return all;
	}

	private static long dia(int y, int m, int d) {
		return new Date(y - 1900, m, d).getTime();
	}

	// ---- jobs

	@Test
	public void presupuestoCabeceraSeCreaYSeEdita() {
		PresupuestoDatosActivity datos = nuevoPresupuesto("P-1", 1, 2024, 2, 15);

		Presupuesto p = presupuestos().get(0);
		assertEquals("P-1", p.getCodigo());
		assertEquals(bea.getId(), p.getCliente().getId());
		assertEquals(dia(2024, 2, 15), p.getFecha().getTime());
		assertEquals("privada P-1", p.getDesPrivada());
		assertEquals("publica P-1", p.getDesPublica());
		PresupuestoTabActivity host = next(datos, PresupuestoTabActivity.class);
		assertEquals(p.getId(), host.getIntent().getIntExtra("id_presupuesto", -1));

		// Edit from the list's row icon: the Datos tab shows the stored header.
		PresupuestosActivity list = lista(R.id.btPresupuestos, PresupuestosActivity.class);
		row(list, 0).findViewById(R.id.btEdit_presupuesto_elemento).performClick();
		datos = tab(next(list, PresupuestoTabActivity.class), 0, PresupuestoDatosActivity.class);
		assertEquals("P-1", ((TextView) datos.findViewById(R.id.txtCodigo_presupuesto_Config)).getText().toString());
		assertEquals(1, ((Spinner) datos.findViewById(R.id.boxCliente_presupuesto_Config)).getSelectedItemPosition());
		cabecera(datos, DATOS_P, "P-1b", 0, 2024, 3, 1);

		assertEquals(1, presupuestos().size());
		p = presupuestos().get(0);
		assertEquals("P-1b", p.getCodigo());
		assertEquals(ana.getId(), p.getCliente().getId());
		assertEquals(dia(2024, 3, 1), p.getFecha().getTime());
	}

	@Test
	public void albaranGuardaModoEntregaYEntregado() {
		AlbaranDatosActivity datos = nuevo(R.id.btAlbaranes, AlbaranesActivity.class, R.id.btAddAlbaran_Listado,
				AlbaranTabActivity.class, AlbaranDatosActivity.class);
		((Spinner) datos.findViewById(R.id.boxModoEntrega_albaran_Config)).setSelection(1);
		((CheckBox) datos.findViewById(R.id.chkEntregado)).setChecked(true);
		cabecera(datos, DATOS_A, "A-1", 0, 2024, 4, 2);

		Albaran a = albaranes().get(0);
		assertEquals("A-1", a.getCodigo());
		assertEquals(ana.getId(), a.getCliente().getId());
		assertEquals(dia(2024, 4, 2), a.getFecha().getTime());
		assertEquals(1, a.getModoEntrega());
		assertEquals(1, a.getEntregado());
		assertEquals("publica A-1", a.getDesPublica());

		// Reopened from the list, the Datos tab shows both; unticking "entregado" is saved.
		AlbaranesActivity list = lista(R.id.btAlbaranes, AlbaranesActivity.class);
		row(list, 0).findViewById(R.id.btEdit_albaran_elemento).performClick();
		datos = tab(next(list, AlbaranTabActivity.class), 0, AlbaranDatosActivity.class);
		assertEquals(1, ((Spinner) datos.findViewById(R.id.boxModoEntrega_albaran_Config)).getSelectedItemPosition());
		CheckBox entregado = (CheckBox) datos.findViewById(R.id.chkEntregado);
		assertTrue(entregado.isChecked());
		entregado.setChecked(false);
		datos.findViewById(R.id.btGuardarDatos_albaran_Config).performClick();

		assertEquals(1, albaranes().size());
		assertEquals(0, albaranes().get(0).getEntregado());
		assertEquals(1, albaranes().get(0).getModoEntrega());
	}

	@Test
	public void codigoRepetidoSeRechaza() {
		nuevoPresupuesto("X-1", 0, 2024, 0, 1);
		PresupuestoDatosActivity p = nuevoPresupuesto("X-1", 1, 2024, 0, 2);
		assertEquals(ctx.getString(R.string.existe_presupuesto_con_codigo) + ": X-1", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		assertEquals(1, presupuestos().size());

		for (int i = 0; i < 2; i++) {
			AlbaranDatosActivity a = nuevo(R.id.btAlbaranes, AlbaranesActivity.class, R.id.btAddAlbaran_Listado,
					AlbaranTabActivity.class, AlbaranDatosActivity.class);
			cabecera(a, DATOS_A, "X-1", 0, 2024, 0, 1 + i);
		}
		assertEquals(ctx.getString(R.string.existe_albaran_con_codigo) + ": X-1", ShadowToast.getTextOfLatestToast());
		assertEquals(1, albaranes().size());
	}

	@Test
	public void productoSeAnadeConCantidad() {
		CantidadPresupuestoActivity c = presupuestoConLinea("P-2", "3");
		assertEquals("Tornillo", ((TextView) c.findViewById(R.id.txtTitulo_cantidad_presupuesto_Config)).getText().toString());

		ArrayList<ProductoPresupuesto> lineas = presupuestos().get(0).getProductos();
		assertEquals(1, lineas.size());
		assertEquals(tornillo.getId(), lineas.get(0).getId_Producto());
		assertEquals(3f, lineas.get(0).getCantidad(), 0);
		assertEquals(2.5f, lineas.get(0).getPrecio(), 0);
		assertEquals(1.25f, lineas.get(0).getCoste(), 0);
		// Back on the quote, Productos tab, which lists the line.
		ProductosPresupuestoActivity lista = lineas(c);
		assertEquals("3.0", ((TextView) row(lista, 0).findViewById(R.id.cantidad_producto_presupuesto_elemento)).getText().toString());
	}

	@Test
	public void productosRechazaPresupuestoSinGuardarYCantidadVacia() {
		PresupuestosActivity list = lista(R.id.btPresupuestos, PresupuestosActivity.class);
		list.findViewById(R.id.btAddPresupuesto_Listado).performClick();
		ProductosPresupuestoActivity sinGuardar = tab(next(list, PresupuestoTabActivity.class), 1,
				ProductosPresupuestoActivity.class);
		assertEquals(ctx.getString(R.string.guardar_previamente_presupuesto), ShadowToast.getTextOfLatestToast());
		assertTrue(sinGuardar.isFinishing());
		PresupuestoTabActivity host = next(sinGuardar, PresupuestoTabActivity.class);
		assertEquals(0, host.getTabHost().getCurrentTab());

		CantidadPresupuestoActivity c = presupuestoConLinea("P-3", "");
		assertEquals(ctx.getString(R.string.tiene_que_introducir_una_cantidad), ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
		assertEquals(1f, presupuestos().get(0).getProductos().get(0).getCantidad(), 0);
	}

	@Test
	public void cantidadDeUnaLineaSeCambia() {
		ProductosPresupuestoActivity lineas = lineas(presupuestoConLinea("P-4", "3"));
		row(lineas, 0).findViewById(R.id.btEdit_producto_presupuesto_elemento).performClick();
		CantidadPresupuestoActivity c = next(lineas, CantidadPresupuestoActivity.class);
		assertEquals("3.0", ((TextView) c.findViewById(R.id.txtCantidad_cantidad_presupuesto_Config)).getText().toString());
		cantidad(c, R.id.txtCantidad_cantidad_presupuesto_Config, R.id.btAceptar_cantidad_presupuesto_config, "7.5");

		assertEquals(7.5f, presupuestos().get(0).getProductos().get(0).getCantidad(), 0);
	}

	@Test
	public void lineaSeBorraTrasConfirmar() {
		ProductosPresupuestoActivity lineas = lineas(presupuestoConLinea("P-5", "2"));
		row(lineas, 0).findViewById(R.id.btDelete_producto_presupuesto_elemento).performClick();
		si();

		assertEquals(0, presupuestos().get(0).getProductos().size());
		assertEquals(0, lineas.getListAdapter().getCount());
	}

	@Test
	public void presupuestoSeBorraTrasConfirmar() {
		presupuestoConLinea("P-6", "2");
		PresupuestosActivity list = lista(R.id.btPresupuestos, PresupuestosActivity.class);
		row(list, 0).findViewById(R.id.btDelete_presupuesto_elemento).performClick();
		assertEquals(ctx.getString(R.string.esta_seguro_borrar) + "\n" + ctx.getString(R.string.presupuesto) + ": P-6",
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		si();

		assertEquals(0, presupuestos().size());
		PresupuestoSQLite db = new PresupuestoSQLite(ctx);
		assertEquals(0, db.getReadableDatabase().rawQuery("SELECT * FROM presupuesto_producto", null).getCount());
		db.close();
		assertEquals(0, list.getListAdapter().getCount());
	}

	@Test
	public void listaSeFiltraPorTextoRecientesYTodosEnElRangoDeFechas() {
		nuevoPresupuesto("A-1", 0, 2024, 0, 10);
		nuevoPresupuesto("A-3", 0, 2024, 1, 10);
		nuevoPresupuesto("B-2", 1, 2024, 2, 10);
		ctx.getSharedPreferences("fichero_configuracion", Context.MODE_PRIVATE).edit()
				.putBoolean("sin_fecha_inicio", false).putLong("fecha_inicio", dia(2024, 1, 1)).commit();

		PresupuestosActivity list = lista(R.id.btPresupuestos, PresupuestosActivity.class);
		assertEquals(2, list.getListAdapter().getCount());
		TextView filtro = (TextView) list.findViewById(R.id.txtFiltro_presupuesto);
		filtro.setText("ana");
		filtrar();
		assertEquals(1, list.getListAdapter().getCount());
		assertEquals("A-3", ((Presupuesto) list.getListAdapter().getItem(0)).getCodigo());
		filtro.setText("");
		filtrar();
		assertEquals(2, list.getListAdapter().getCount());

		Button recientes = (Button) list.findViewById(R.id.btRecientesPresupuesto_Listado);
		recientes.performClick();
		filtrar();
		assertEquals(1, list.getListAdapter().getCount());
		assertEquals("B-2", ((Presupuesto) list.getListAdapter().getItem(0)).getCodigo());
		assertEquals(ctx.getString(R.string.all), recientes.getText().toString());
		recientes.performClick();
		filtrar();
		assertEquals(2, list.getListAdapter().getCount());
		assertEquals(ctx.getString(R.string.latest), recientes.getText().toString());
	}

	@Test
	public void presupuestoPasaAFactura() {
		presupuestoConLinea("P-7", "4");
		Presupuesto p = presupuestos().get(0);
		PresupuestosActivity list = lista(R.id.btPresupuestos, PresupuestosActivity.class);
		row(list, 0).findViewById(R.id.btFactura_presupuesto_elemento).performClick();

		assertFacturaCopia(list, p);
	}

	@Test
	public void albaranPasaAFactura() {
		AlbaranDatosActivity datos = nuevo(R.id.btAlbaranes, AlbaranesActivity.class, R.id.btAddAlbaran_Listado,
				AlbaranTabActivity.class, AlbaranDatosActivity.class);
		cabecera(datos, DATOS_A, "A-2", 1, 2024, 5, 3);
		CantidadAlbaranActivity c = elegirProducto(datos, AlbaranTabActivity.class, ProductosAlbaranActivity.class,
				R.id.btAddProducto_albaran_Listado, ProductosParaAlbaranActivity.class, CantidadAlbaranActivity.class);
		cantidad(c, R.id.txtCantidad_cantidad_albaran_Config, R.id.btAceptar_cantidad_albaran_config, "6");
		Albaran a = albaranes().get(0);
		assertEquals(6f, a.getProductos().get(0).getCantidad(), 0);

		AlbaranesActivity list = lista(R.id.btAlbaranes, AlbaranesActivity.class);
		row(list, 0).findViewById(R.id.btFactura_albaran_elemento).performClick();

		assertFacturaCopia(list, a);
	}

	/** The invoice started from {@code list} holds the document's client and lines. */
	private void assertFacturaCopia(Activity list, Presupuesto doc) {
		Intent i = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals(FacturaTabActivity.class.getName(), i.getComponent().getClassName());
		FacturaSQLite db = new FacturaSQLite(ctx);
		Factura f = db.getFactura(i.getIntExtra("id_factura", -1));
		db.close();
		assertEquals(doc.getCliente().getId(), f.getCliente().getId());
		assertEquals(1, f.getProductos().size());
		ProductoPresupuesto esperada = doc.getProductos().get(0);
		ProductoPresupuesto linea = f.getProductos().get(0);
		assertEquals(esperada.getId_Producto(), linea.getId_Producto());
		assertEquals(esperada.getCantidad(), linea.getCantidad(), 0);
		assertEquals(esperada.getPrecio(), linea.getPrecio(), 0);
		assertEquals(esperada.getCoste(), linea.getCoste(), 0);
		assertEquals(doc.getDesPublica(), f.getDesPublica());
	}

	@Test
	public void selectoresDeProductoDesactivanRecientes() {
		Class<?>[] pickers = {ProductosParaPresupuestoActivity.class, ProductosParaAlbaranActivity.class,
				ProductosParaFacturaActivity.class};
		for (Class<?> picker : pickers) {
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) picker).setup().get();
			assertFalse(picker.getSimpleName(), a.findViewById(R.id.btRecientesProducto_Listado).isEnabled());
		}
	}
}
