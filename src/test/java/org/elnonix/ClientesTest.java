/*
 * Robolectric tests that drive the client screens from the main menu through the helpers imported
 * from Maestros, then check both the screens and the database. The private helpers write rows
 * directly through the SQLite classes and open and close one helper per call. Each test therefore
 * sets up its own clients, product and invoices before it opens the list.
 */
package org.elnonix;

import static org.elnonix.Maestros.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

import org.elnonix.bbdd.ClienteSQLite;
import org.elnonix.bbdd.FacturaSQLite;
import org.elnonix.bbdd.PresupuestoSQLite;
import org.elnonix.bbdd.ProductoSQLite;
import org.elnonix.core.Cliente;
import org.elnonix.core.Factura;
import org.elnonix.core.Iva;
import org.elnonix.core.Presupuesto;
import org.elnonix.core.Producto;
import org.elnonix.core.ProductoPresupuesto;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClientesTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Clients made here have no discount and both flags off.
	 */
	private Cliente cliente(String nombre, String poblacion) {
		return insert(new Cliente(-1, nombre, "", poblacion, "", "", "", "", "", "", 0, 0, 0, "", ""));
	}

	/**
	 * Returns the object passed in; the later getId calls rely on insertCliente having set its id.
	 */
	private Cliente insert(Cliente c) {
		ClienteSQLite db = new ClienteSQLite(ctx);
		db.insertCliente(c);
		db.close();
		return c;
	}

	/**
	 * Null once the client is deleted, as deletesAClientWithItsQuotesAndInvoices checks.
	 */
	private Cliente stored(int id) {
		ClienteSQLite db = new ClienteSQLite(ctx);
		Cliente c = db.getCliente(id);
		db.close();
		return c;
	}

	/** An invoice of {@code c} with {@code cantidad} units of {@code p}. */
	private Factura factura(Cliente c, long fecha, int pagado, Producto p, float cantidad) {
		// The code is "F" plus the time, for example "F5000", so several invoices in one test stay
		// distinct; the product line is added separately with the product's own price and cost.
		Factura f = new Factura(-1, "F" + fecha, c, new Date(fecha), 0, new ArrayList<ProductoPresupuesto>(), pagado, "", "");
		FacturaSQLite db = new FacturaSQLite(ctx);
		db.insertFactura(f);
		db.insertProducto(f.getId(), p.getId(), p.getPrecio(), p.getCoste(), cantidad);
		db.close();
		return f;
	}

	private Producto producto() {
		// Price 100, cost 60 and a 21 % tax: each unit is 121 with tax and leaves a margin of 40.
		Producto p = new Producto(-1, "P1", "Pieza", 100, new Iva(1, "General", 21, 5.2f, 15), 60, null, null, 0);
		ProductoSQLite db = new ProductoSQLite(ctx);
		db.insertProducto(p);
		db.close();
		return p;
	}

	@Test
	public void createsAClient() {
		ClienteActivity form = tap(menu(R.id.btClientes), R.id.btAddCliente_Listado);
		type(form, R.id.txtNom_cliente_Config, "Ana Ruiz");
		type(form, R.id.txtPoblacion_cliente_Config, "Madrid");
		// A dot decimal is accepted here; the edit test shows that a comma is not.
		type(form, R.id.txtDescuento_cliente_Config, "7.5");
		((CheckBox) form.findViewById(R.id.chkRecargo_cliente_Config)).setChecked(true);
		((CheckBox) form.findViewById(R.id.chkRetencion_cliente_Config)).setChecked(true);
		type(form, R.id.txtCuenta_cliente_Config, "ES00 1234");
		type(form, R.id.txtNotas_cliente_Config, "Paga tarde");
		ClientesActivity list = tap(form, R.id.btAceptar_cliente_config);

		// Assumes the new client is the first row, with id 1.
		Cliente c = stored(1);
		assertEquals("Ana Ruiz", c.getNombre());
		assertEquals("Madrid", c.getPoblacion());
		assertEquals(7.5f, c.getDescuento(), 0);
		assertEquals(1, c.getRecargo());
		assertEquals(1, c.getRetencion());
		assertEquals("ES00 1234", c.getCuenta());
		assertEquals("Paga tarde", c.getNotas());
		assertEquals("Ana Ruiz", text(row(list, 0), R.id.nombre_cliente_elemento));
	}

	@Test
	public void editsAClient() {
		Cliente c = insert(new Cliente(-1, "Ana", "", "", "", "", "", "", "", "", 5, 1, 0, "ES00", ""));
		ClientesActivity list = menu(R.id.btClientes);
		rowIcon(list, 0, R.id.btEdit_cliente_elemento);
		ClienteActivity form = next(list);
		// The stored 5 comes back as "5.0".
		assertEquals("5.0", text(form, R.id.txtDescuento_cliente_Config));
		CheckBox re = (CheckBox) form.findViewById(R.id.chkRecargo_cliente_Config);
		assertTrue(re.isChecked());
		re.setChecked(false);
		((CheckBox) form.findViewById(R.id.chkRetencion_cliente_Config)).setChecked(true);
		// A comma decimal is refused: the toast joins the message and the field name with two
		// spaces, and the form stays open.
		type(form, R.id.txtDescuento_cliente_Config, "7,5");
		form.findViewById(R.id.btAceptar_cliente_config).performClick();
		assertEquals(form.getString(R.string.tiene_que_introducir_una_cantidad) + "  " + form.getString(R.string.descuento),
				ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		type(form, R.id.txtDescuento_cliente_Config, "12");
		type(form, R.id.txtCuenta_cliente_Config, "ES99");
		tap(form, R.id.btAceptar_cliente_config);

		Cliente after = stored(c.getId());
		assertEquals("Ana", after.getNombre());
		assertEquals(12f, after.getDescuento(), 0);
		// The cleared recargo and ticked retención are saved as 0 and 1, and the untouched name is
		// kept.
		assertEquals(0, after.getRecargo());
		assertEquals(1, after.getRetencion());
		assertEquals("ES99", after.getCuenta());
	}

	@Test
	public void showsAClientReadOnly() {
		Cliente c = insert(new Cliente(-1, "Ana", "Sol 1", "Madrid", "28001", "Madrid", "910", "911", "a@b.es", "X1", 5, 0, 0, "", ""));
		ClientesActivity list = menu(R.id.btClientes);
		rowIcon(list, 0, R.id.btSelect_cliente_elemento);
		ClienteDatosActivity datos = next(list);
		assertEquals("Ana", text(datos, R.id.txtNom_cliente_Config));
		assertEquals("a@b.es", text(datos, R.id.txtMail_cliente_Config));
		assertEquals("X1", text(datos, R.id.txtCif_cliente_Config));
		assertEquals("5.0", text(datos, R.id.txtDescuento_cliente_Config));
		// The read-only screen shows the fields in views that are not EditText.
		assertFalse(datos.findViewById(R.id.txtNom_cliente_Config) instanceof EditText);
	}

	@Test
	public void deletesAClientWithItsQuotesAndInvoices() {
		Cliente ana = cliente("Ana", "");
		Cliente bea = cliente("Bea", "");
		Producto p = producto();
		factura(ana, 1000, 0, p, 1);
		factura(bea, 2000, 0, p, 1);
		PresupuestoSQLite pdb = new PresupuestoSQLite(ctx);
		pdb.insertPresupuesto(new Presupuesto(-1, "Q1", ana, new Date(), new ArrayList<ProductoPresupuesto>(), "", ""));

		ClientesActivity list = menu(R.id.btClientes);
		rowIcon(list, 0, R.id.btDelete_cliente_elemento);
		// The confirmation text ends with the client's name.
		assertTrue(confirm().endsWith("Ana"));

		FacturaSQLite fdb = new FacturaSQLite(ctx);
		assertEquals(0, fdb.getFacturasByCliente(ana.getId()).size());
		// Bea's invoice remains, so only the chosen client's documents are removed.
		assertEquals(1, fdb.getFacturasByCliente(bea.getId()).size());
		assertEquals(0, pdb.getPresupuestosByCliente(ana.getId()).size());
		assertEquals(null, stored(ana.getId()));
		// The list refreshes after the delete and keeps only Bea.
		assertEquals(1, rows(list));
	}

	@Test
	public void filtersByTextLatestAndAll() {
		cliente("Ana", "Madrid");
		cliente("Bea", "Sevilla");
		// Matching ignores case: "madrid" finds Madrid and MADRID, 2 of 3.
		cliente("Carlos", "MADRID");
		ClientesActivity list = menu(R.id.btClientes);
		assertEquals(3, rows(list));
		type(list, R.id.txtFiltro_cliente, "madrid");
		filtered();
		assertEquals(2, rows(list));
		type(list, R.id.txtFiltro_cliente, "");
		filtered();
		assertEquals(3, rows(list));

		// The button's label toggles, so the if first brings it to the latest label whatever it
		// starts with. The next click lists only the newest client, Carlos, and one more click
		// returns all three rows and the label.
		String latest = list.getString(R.string.latest);
		if (!latest.equals(text(list, R.id.btRecientesCliente_Listado)))
			list.findViewById(R.id.btRecientesCliente_Listado).performClick();
		list.findViewById(R.id.btRecientesCliente_Listado).performClick();
		filtered();
		assertEquals(1, rows(list));
		assertEquals("Carlos", text(row(list, 0), R.id.nombre_cliente_elemento));
		list.findViewById(R.id.btRecientesCliente_Listado).performClick();
		filtered();
		assertEquals(3, rows(list));
		assertEquals(latest, text(list, R.id.btRecientesCliente_Listado));
	}

	@Test
	public void totalsAllPaidAndUnpaidInvoicesInTheDateRange() {
		Cliente ana = cliente("Ana", "");
		Producto p = producto();
		factura(ana, 5000, 1, p, 1);
		factura(ana, 6000, 0, p, 2);
		factura(ana, 1000, 1, p, 4);
		factura(cliente("Bea", ""), 5000, 1, p, 8);
		// The range starts at 2000, so the invoices at 5000 (paid, 1 unit) and 6000 (unpaid, 2
		// units) count, while the one at 1000 and Bea's do not. Three units give 300 without tax,
		// 363 with it, a cost of 180 and a margin of 120. The paid part is 121 with a margin of
		// 40, and the unpaid part is 242 with a cost of 120.
		prefs("sin_fecha_inicio", false);
		prefs("fecha_inicio", 2000L);

		ClientesActivity list = menu(R.id.btClientes);
		rowIcon(list, 0, R.id.btTotales_cliente_elemento);
		TotalClienteActivity t = next(list);
		NumberFormat money = NumberFormat.getCurrencyInstance();
		assertEquals("Ana", text(t, R.id.txtNombre_cliente));
		assertEquals(money.format(363f), text(t, R.id.total_facturas_cliente));
		assertEquals(money.format(300f), text(t, R.id.total_sin_iva_facturas_cliente));
		assertEquals(money.format(180f), text(t, R.id.coste_facturas_cliente));
		assertEquals(money.format(120f), text(t, R.id.margen_facturas_cliente));
		assertEquals(money.format(121f), text(t, R.id.total_pagados_facturas_cliente));
		assertEquals(money.format(40f), text(t, R.id.margen_pagados_facturas_cliente));
		assertEquals(money.format(242f), text(t, R.id.total_nopagados_facturas_cliente));
		assertEquals(money.format(120f), text(t, R.id.coste_nopagados_facturas_cliente));
	}
}
