/*
 * Drives quotes and delivery notes through the main menu, list, tab host, Datos and Productos
 * tabs, product picker and quantity screen. It checks what the SQLite classes for quotes, delivery
 * notes and invoices read back. Setup before each test stores clients Ana and Bea and one product,
 * so spinner positions 0 and 1 mean Ana and Bea, and a picker's first row is that product. Private
 * helpers chain the screens the way the app does: each reads the intent the last screen started,
 * checks its class and starts it. Quote helpers save the header before adding lines, since the
 * Productos tab refuses a quote that has not been saved.
 */
package org.elnonix;

import static org.elnonix.Maestros.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;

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
	/**
	 * Same order as DATOS_P; cabecera reads both arrays by position, so an entry out of order
	 * types into the wrong view.
	 */
	private static final int[] DATOS_A = {R.id.txtCodigo_albaran_Config, R.id.dateFecha_albaran_Config,
			R.id.boxCliente_albaran_Config, R.id.txtDesPrivada_albaran_Config, R.id.txtDesPublica_albaran_Config,
			R.id.btGuardarDatos_albaran_Config};

	private Context ctx;
	/**
	 * Filled in by the setup method. Their insertion order fixes their spinner positions (Ana 0,
	 * Bea 1), and their ids are compared with the client ids the screens store.
	 */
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
		// Price 2.5 and cost 1.25 at the first seeded rate, with no group; the line tests expect
		// these values copied onto each line.
		tornillo = new Producto(-1, "T1", "Tornillo", 2.5f, ivas.getIva(1), 1.25f, null, null, 0);
		ivas.close();
		ProductoSQLite productos = new ProductoSQLite(ctx);
		productos.insertProducto(tornillo);
		productos.close();
	}

	// ---- navigation, as the app joins its screens

	/** Main menu, list, add button, tab screen, Datos tab. */
	private static <T extends Activity> T nuevo(int menuButton, Class<? extends ListActivity> list, int add,
			Class<? extends TabActivity> host, Class<T> datos) {
		// The class-checking overloads of menu and next assert each screen before starting it, so
		// wrong wiring fails at the step where it happens.
		ListActivity l = menu(menuButton, list);
		l.findViewById(add).performClick();
		return tab(next(l, host), R.string.datos, datos);
	}

	/** Types a header into a Datos screen and saves it. */
	private static void cabecera(Activity datos, int[] ids, String codigo, int cliente, int y, int m, int d) {
		// Fields are filled in the array's order. cliente is a spinner position and m is 0-based,
		// as DatePicker expects. Both descriptions are built from the code, so assertions can
		// predict them.
		type(datos, ids[0], codigo);
		((DatePicker) datos.findViewById(ids[1])).updateDate(y, m, d);
		((Spinner) datos.findViewById(ids[2])).setSelection(cliente);
		type(datos, ids[3], "privada " + codigo);
		type(datos, ids[4], "publica " + codigo);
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
		// Saving the header starts the tab host again, and only that reopened host carries an id
		// the Productos tab accepts.
		ListActivity lineas = tab(next(datos, host), R.string.productos, productos);
		lineas.findViewById(add).performClick();
		ListActivity p = next(lineas, picker);
		// The picker lists only the setup's product, so row 0 is Tornillo.
		pick(p, 0);
		return next(p, cantidad);
	}

	/** Types a quantity and accepts it. */
	private static void cantidad(Activity cantidad, int txt, int ok, String valor) {
		type(cantidad, txt, valor);
		cantidad.findViewById(ok).performClick();
	}

	/** A quote saved through the screens with one line of {@code cantidad}; returns the quantity screen. */
	private CantidadPresupuestoActivity presupuestoConLinea(String codigo, String cantidad) {
		// Client Bea (position 1), dated 15 March 2024.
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
		// Tab index 1 shows that the quantity screen reopened the host on Productos rather than
		// Datos.
		assertEquals(1, host.getTabHost().getCurrentTab());
		return tab(host, R.string.productos, ProductosPresupuestoActivity.class);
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
		// Subtracts 1900 for the deprecated Date constructor and keeps m 0-based. So dia(2024, 2,
		// 15) is 15 March 2024 at local midnight, the same day cabecera gives the DatePicker.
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
		// The reopened host carries the new quote's id under "id_presupuesto".
		assertEquals(p.getId(), host.getIntent().getIntExtra("id_presupuesto", -1));

		// Edit from the list's row icon: the Datos tab shows the stored header.
		PresupuestosActivity list = menu(R.id.btPresupuestos, PresupuestosActivity.class);
		rowIcon(list, 0, R.id.btEdit_presupuesto_elemento);
		datos = tab(next(list, PresupuestoTabActivity.class), R.string.datos, PresupuestoDatosActivity.class);
		assertEquals("P-1", text(datos, R.id.txtCodigo_presupuesto_Config));
		// The edit screen restores the client spinner to Bea's position. The header is then saved
		// with Ana, a new code and a new date, and the quote count stays 1.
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
		AlbaranesActivity list = menu(R.id.btAlbaranes, AlbaranesActivity.class);
		rowIcon(list, 0, R.id.btEdit_albaran_elemento);
		datos = tab(next(list, AlbaranTabActivity.class), R.string.datos, AlbaranDatosActivity.class);
		assertEquals(1, ((Spinner) datos.findViewById(R.id.boxModoEntrega_albaran_Config)).getSelectedItemPosition());
		CheckBox entregado = (CheckBox) datos.findViewById(R.id.chkEntregado);
		assertTrue(entregado.isChecked());
		entregado.setChecked(false);
		datos.findViewById(R.id.btGuardarDatos_albaran_Config).performClick();

		assertEquals(1, albaranes().size());
		// Unticking is saved as 0, while the delivery mode keeps its 1.
		assertEquals(0, albaranes().get(0).getEntregado());
		assertEquals(1, albaranes().get(0).getModoEntrega());
	}

	@Test
	public void codigoRepetidoSeRechaza() {
		nuevoPresupuesto("X-1", 0, 2024, 0, 1);
		PresupuestoDatosActivity p = nuevoPresupuesto("X-1", 1, 2024, 0, 2);
		assertEquals(ctx.getString(R.string.existe_presupuesto_con_codigo) + ": X-1", ShadowToast.getTextOfLatestToast());
		// The rejected screen stays open, so the user can change the code there.
		assertFalse(p.isFinishing());
		assertEquals(1, presupuestos().size());

		// Pass 0 saves X-1 as a delivery note, which shows the quote's X-1 does not block it, so
		// codes are checked per document type. Pass 1 tries X-1 again and gets the delivery-note
		// toast.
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
		assertEquals("Tornillo", text(c, R.id.txtTitulo_cantidad_presupuesto_Config));

		ArrayList<ProductoPresupuesto> lineas = presupuestos().get(0).getProductos();
		assertEquals(1, lineas.size());
		assertEquals(tornillo.getId(), lineas.get(0).getId_Producto());
		assertEquals(3f, lineas.get(0).getCantidad(), 0);
		assertEquals(2.5f, lineas.get(0).getPrecio(), 0);
		assertEquals(1.25f, lineas.get(0).getCoste(), 0);
		// Back on the quote, Productos tab, which lists the line.
		ProductosPresupuestoActivity lista = lineas(c);
		// The line list shows the float quantity as "3.0".
		assertEquals("3.0", text(row(lista, 0), R.id.cantidad_producto_presupuesto_elemento));
	}

	@Test
	public void productosRechazaPresupuestoSinGuardarYCantidadVacia() {
		PresupuestosActivity list = menu(R.id.btPresupuestos, PresupuestosActivity.class);
		list.findViewById(R.id.btAddPresupuesto_Listado).performClick();
		ProductosPresupuestoActivity sinGuardar = tab(next(list, PresupuestoTabActivity.class), R.string.productos,
				ProductosPresupuestoActivity.class);
		assertEquals(ctx.getString(R.string.guardar_previamente_presupuesto), ShadowToast.getTextOfLatestToast());
		assertTrue(sinGuardar.isFinishing());
		// The refused tab starts the host again on tab 0, Datos.
		PresupuestoTabActivity host = next(sinGuardar, PresupuestoTabActivity.class);
		assertEquals(0, host.getTabHost().getCurrentTab());

		CantidadPresupuestoActivity c = presupuestoConLinea("P-3", "");
		assertEquals(ctx.getString(R.string.tiene_que_introducir_una_cantidad), ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
		// After the empty quantity the line still exists with quantity 1. So picking the product
		// already stored the line at 1, and the refusal left it unchanged.
		assertEquals(1f, presupuestos().get(0).getProductos().get(0).getCantidad(), 0);
	}

	@Test
	public void cantidadDeUnaLineaSeCambia() {
		ProductosPresupuestoActivity lineas = lineas(presupuestoConLinea("P-4", "3"));
		rowIcon(lineas, 0, R.id.btEdit_producto_presupuesto_elemento);
		CantidadPresupuestoActivity c = next(lineas, CantidadPresupuestoActivity.class);
		// The edit icon opens the quantity screen filled with the stored quantity, and 7.5 then
		// replaces it.
		assertEquals("3.0", text(c, R.id.txtCantidad_cantidad_presupuesto_Config));
		cantidad(c, R.id.txtCantidad_cantidad_presupuesto_Config, R.id.btAceptar_cantidad_presupuesto_config, "7.5");

		assertEquals(7.5f, presupuestos().get(0).getProductos().get(0).getCantidad(), 0);
	}

	@Test
	public void lineaSeBorraTrasConfirmar() {
		ProductosPresupuestoActivity lineas = lineas(presupuestoConLinea("P-5", "2"));
		rowIcon(lineas, 0, R.id.btDelete_producto_presupuesto_elemento);
		confirm();

		// Confirming removes the line from the store and from the open list's adapter.
		assertEquals(0, presupuestos().get(0).getProductos().size());
		assertEquals(0, rows(lineas));
	}

	@Test
	public void presupuestoSeBorraTrasConfirmar() {
		presupuestoConLinea("P-6", "2");
		PresupuestosActivity list = menu(R.id.btPresupuestos, PresupuestosActivity.class);
		rowIcon(list, 0, R.id.btDelete_presupuesto_elemento);
		// The message is the confirmation text, a newline, the document label, a colon and the
		// code.
		assertEquals(ctx.getString(R.string.esta_seguro_borrar) + "\n" + ctx.getString(R.string.presupuesto) + ": P-6",
				confirm());

		assertEquals(0, presupuestos().size());
		PresupuestoSQLite db = new PresupuestoSQLite(ctx);
		// Deleting the quote also removes its lines from the presupuesto_producto table, counted
		// here with a raw query.
		assertEquals(0, db.getReadableDatabase().rawQuery("SELECT * FROM presupuesto_producto", null).getCount());
		db.close();
		assertEquals(0, rows(list));
	}

	@Test
	public void listaSeFiltraPorTextoRecientesYTodosEnElRangoDeFechas() {
		// Dated 10 January, 10 February and 10 March 2024. With the start date set to 1 February,
		// A-1 falls outside the range and two rows show.
		nuevoPresupuesto("A-1", 0, 2024, 0, 10);
		nuevoPresupuesto("A-3", 0, 2024, 1, 10);
		nuevoPresupuesto("B-2", 1, 2024, 2, 10);
		prefs("sin_fecha_inicio", false);
		prefs("fecha_inicio", dia(2024, 1, 1));

		PresupuestosActivity list = menu(R.id.btPresupuestos, PresupuestosActivity.class);
		assertEquals(2, rows(list));
		// The lowercase "ana" matches client Ana, so the match ignores case, and A-1 is already
		// out of range, leaving A-3. filtered() lets the filter thread publish before the rows are
		// counted.
		type(list, R.id.txtFiltro_presupuesto, "ana");
		filtered();
		assertEquals(1, rows(list));
		assertEquals("A-3", ((Presupuesto) list.getListAdapter().getItem(0)).getCodigo());
		type(list, R.id.txtFiltro_presupuesto, "");
		filtered();
		assertEquals(2, rows(list));

		Button recientes = (Button) list.findViewById(R.id.btRecientesPresupuesto_Listado);
		// The first tap leaves only B-2, the later of the two quotes in range, and relabels the
		// button with the R.string.all text. The second tap restores both rows and the
		// R.string.latest label.
		recientes.performClick();
		filtered();
		assertEquals(1, rows(list));
		assertEquals("B-2", ((Presupuesto) list.getListAdapter().getItem(0)).getCodigo());
		assertEquals(ctx.getString(R.string.all), recientes.getText().toString());
		recientes.performClick();
		filtered();
		assertEquals(2, rows(list));
		assertEquals(ctx.getString(R.string.latest), recientes.getText().toString());
	}

	@Test
	public void presupuestoPasaAFactura() {
		presupuestoConLinea("P-7", "4");
		Presupuesto p = presupuestos().get(0);
		PresupuestosActivity list = menu(R.id.btPresupuestos, PresupuestosActivity.class);
		// The row's invoice icon creates an invoice from the quote and starts its tab host.
		rowIcon(list, 0, R.id.btFactura_presupuesto_elemento);

		assertFacturaCopia(list, p);
	}

	@Test
	public void albaranPasaAFactura() {
		AlbaranDatosActivity datos = nuevo(R.id.btAlbaranes, AlbaranesActivity.class, R.id.btAddAlbaran_Listado,
				AlbaranTabActivity.class, AlbaranDatosActivity.class);
		// Bea, dated 3 July 2024, followed by one line of 6 added through the delivery-note
		// screens.
		cabecera(datos, DATOS_A, "A-2", 1, 2024, 5, 3);
		CantidadAlbaranActivity c = elegirProducto(datos, AlbaranTabActivity.class, ProductosAlbaranActivity.class,
				R.id.btAddProducto_albaran_Listado, ProductosParaAlbaranActivity.class, CantidadAlbaranActivity.class);
		cantidad(c, R.id.txtCantidad_cantidad_albaran_Config, R.id.btAceptar_cantidad_albaran_config, "6");
		Albaran a = albaranes().get(0);
		assertEquals(6f, a.getProductos().get(0).getCantidad(), 0);

		AlbaranesActivity list = menu(R.id.btAlbaranes, AlbaranesActivity.class);
		rowIcon(list, 0, R.id.btFactura_albaran_elemento);

		assertFacturaCopia(list, a);
	}

	/** The invoice started from {@code list} holds the document's client and lines. */
	private void assertFacturaCopia(Activity list, Presupuesto doc) {
		// An Albaran is passed here as a Presupuesto, so the same checks cover both conversions.
		// The started intent must name the invoice tab host and carry the new invoice's id under
		// "id_factura".
		Intent i = intent(list);
		assertEquals(FacturaTabActivity.class.getName(), i.getComponent().getClassName());
		FacturaSQLite db = new FacturaSQLite(ctx);
		Factura f = db.getFactura(i.getIntExtra("id_factura", -1));
		db.close();
		assertEquals(doc.getCliente().getId(), f.getCliente().getId());
		assertEquals(1, f.getProductos().size());
		ProductoPresupuesto esperada = doc.getProductos().get(0);
		ProductoPresupuesto linea = f.getProductos().get(0);
		// Lines are compared field by field, price and cost included, against the source
		// document's stored line.
		assertEquals(esperada.getId_Producto(), linea.getId_Producto());
		assertEquals(esperada.getCantidad(), linea.getCantidad(), 0);
		assertEquals(esperada.getPrecio(), linea.getPrecio(), 0);
		assertEquals(esperada.getCoste(), linea.getCoste(), 0);
		// The public description carries over from the source document to the invoice.
		assertEquals(doc.getDesPublica(), f.getDesPublica());
	}

	@Test
	public void selectoresDeProductoDesactivanRecientes() {
		Class<?>[] pickers = {ProductosParaPresupuestoActivity.class, ProductosParaAlbaranActivity.class,
				ProductosParaFacturaActivity.class};
		for (Class<?> picker : pickers) {
			// Each picker is built directly, with no intent, and must show its recent button
			// disabled.
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) picker).setup().get();
			assertFalse(picker.getSimpleName(), a.findViewById(R.id.btRecientesProducto_Listado).isEnabled());
		}
	}

	@Test
	public void selectoresDeProductoQuedanVaciosSiElFiltroNoCoincide() {
		Class<?>[] pickers = {ProductosParaPresupuestoActivity.class, ProductosParaAlbaranActivity.class,
				ProductosParaFacturaActivity.class, ProductosActivity.class};
		for (Class<?> picker : pickers) {
			ListActivity a = (ListActivity) Robolectric.buildActivity((Class<? extends Activity>) picker).setup().get();
			// One row, the setup's product, before filtering. "zz" matches nothing, so every list
			// here must empty, the main product list included.
			assertEquals(1, rows(a));
			type(a, R.id.txtFiltro_producto, "zz");
			filtered();
			assertEquals(picker.getSimpleName(), 0, rows(a));
		}
	}
}
