/*
 * Drives the invoice screens as a user would, under Robolectric, and checks each outcome against
 * what FacturaSQLite reads back. Tests seed clients, products and invoices straight into the store
 * with the Maestros helpers. They then walk from the main menu to the list, the tab host and a
 * tab's content, and follow each screen change by reading the intent the app started. Invoice
 * reads open a fresh connection and close it at once, so each read sees what the screens have just
 * written.
 */
package org.elnonix;

import static org.elnonix.Maestros.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

import org.elnonix.bbdd.FacturaSQLite;
import org.elnonix.core.Cliente;
import org.elnonix.core.Factura;
import org.elnonix.core.Producto;
import org.elnonix.core.ProductoPresupuesto;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacturasTest {

	/**
	 * Opens a new connection on each call and closes it after reading, so the list reflects
	 * whatever the screens saved just before. Callers take index 0 as the invoice under test,
	 * which holds only while the store has no other invoice.
	 */
	private static ArrayList<Factura> facturas() {
		FacturaSQLite db = new FacturaSQLite(ctx());
		ArrayList<Factura> all = db.getAllFacturas();
		db.close();
		return all;
	}

	/** Menu → invoices → add: the Datos tab of a new invoice. */
	private static FacturaDatosActivity nuevaFactura() {
		return tab(tap(menu(R.id.btFacturas), R.id.btAddFactura_Listado), R.string.datos, FacturaDatosActivity.class);
	}

	@Test
	public void createsThenEditsTheInvoiceHeader() {
		// Ana is inserted first so that Berta sits at position 1 of the client spinner, the entry
		// selected below and then checked against Berta's id.
		cliente("Ana Garcia", "ana@example.com", 0, 0);
		Cliente berta = cliente("Berta Diaz", "berta@example.com", 0, 0);

		FacturaDatosActivity datos = nuevaFactura();
		type(datos, R.id.txtCodigo_factura_Config, "F-7");
		((DatePicker) datos.findViewById(R.id.dateFecha_factura_Config)).updateDate(2024, 2, 15);
		((Spinner) datos.findViewById(R.id.boxCliente_factura_Config)).setSelection(1);
		type(datos, R.id.txtDesPrivada_factura_Config, "llamar antes");
		type(datos, R.id.txtDesPublica_factura_Config, "Gracias");
		((Spinner) datos.findViewById(R.id.boxModoPago_factura_Config)).setSelection(1);
		((CheckBox) datos.findViewById(R.id.chkPagado)).setChecked(true);
		datos.findViewById(R.id.btGuardarDatos_factura_Config).performClick();

		Factura f = facturas().get(0);
		assertEquals("F-7", f.getCodigo());
		// The deprecated Date constructor counts years from 1900 and months from 0, so this is 15
		// March 2024. That is the same day the DatePicker received, since its months are also
		// 0-based.
		assertEquals(new Date(124, 2, 15), f.getFecha());
		assertEquals(berta.getId(), f.getCliente().getId());
		assertEquals("llamar antes", f.getDesPrivada());
		assertEquals("Gracias", f.getDesPublica());
		// Payment-mode position 1 and the ticked paid box are both stored as 1; the edit below
		// unticks the box and expects 0.
		assertEquals(1, f.getModoPago());
		assertEquals(1, f.getPagado());

		// The tab host reopens on the saved invoice; its Datos tab shows it, and saving again updates it.
		Intent reabre = started();
		// Saving a new invoice starts its tab host again with the stored id under "id_factura".
		// Starting that intent loads the header into a fresh Datos tab.
		assertEquals(f.getId(), reabre.getIntExtra("id_factura", -1));
		datos = tab(start(reabre), R.string.datos, FacturaDatosActivity.class);
		assertEquals("F-7", text(datos, R.id.txtCodigo_factura_Config));
		type(datos, R.id.txtCodigo_factura_Config, "F-8");
		((CheckBox) datos.findViewById(R.id.chkPagado)).setChecked(false);
		datos.findViewById(R.id.btGuardarDatos_factura_Config).performClick();

		// A second save of a loaded invoice must update the row rather than insert one: the count
		// stays 1, the code and paid flag change, and the client picked earlier survives.
		assertEquals(1, facturas().size());
		f = facturas().get(0);
		assertEquals("F-8", f.getCodigo());
		assertEquals(0, f.getPagado());
		assertEquals(berta.getId(), f.getCliente().getId());
	}

	@Test
	public void refusesACodeThatAlreadyExists() {
		Cliente c = cliente("Ana Garcia", "ana@example.com", 0, 0);
		// Seeds F-1 with no lines, so the screen's save has to find the duplicate code in the
		// store.
		factura("F-1", c, new Date(), 0, null, 0);

		FacturaDatosActivity datos = nuevaFactura();
		type(datos, R.id.txtCodigo_factura_Config, "F-1");
		datos.findViewById(R.id.btGuardarDatos_factura_Config).performClick();

		// The refusal toast is the resource text, a colon and the code, and the count shows that
		// nothing was written.
		assertEquals(datos.getString(R.string.existe_factura_con_codigo) + ": F-1", ShadowToast.getTextOfLatestToast());
		assertEquals(1, facturas().size());
	}

	@Test
	public void addsAProductWithItsQuantityThroughThePicker() {
		Cliente c = cliente("Ana Garcia", "ana@example.com", 0, 0);
		Producto p = producto("TOR-6", "Tornillo 6 mm", 100f, 60f);
		Factura f = factura("F-1", c, new Date(), 0, null, 0);

		// The seeded invoice is the only row, so the edit icon on row 0 opens it in its tab host.
		FacturasActivity list = menu(R.id.btFacturas);
		rowIcon(list, 0, R.id.btEdit_factura_elemento);
		ProductosFacturaActivity lineas = tab(next(list), R.string.productos, ProductosFacturaActivity.class);
		ProductosParaFacturaActivity picker = tap(lineas, R.id.btAddProducto_factura_Listado);
		pick(picker, 0);
		CantidadFacturaActivity cantidad = next(picker);
		// The picker's first row is the only product; tapping it opens the quantity screen titled
		// with that product's concept.
		assertEquals("Tornillo 6 mm", text(cantidad, R.id.txtTitulo_cantidad_factura_Config));
		type(cantidad, R.id.txtCantidad_cantidad_factura_Config, "3");
		cantidad.findViewById(R.id.btAceptar_cantidad_factura_config).performClick();

		// Accepting 3 stores one line whose price and cost are copied from the product (100 and
		// 60).
		ArrayList<ProductoPresupuesto> enBD = facturas().get(0).getProductos();
		assertEquals(1, enBD.size());
		assertEquals(p.getId(), enBD.get(0).getId_Producto());
		assertEquals(3f, enBD.get(0).getCantidad(), 0f);
		assertEquals(100f, enBD.get(0).getPrecio(), 0f);
		assertEquals(60f, enBD.get(0).getCoste(), 0f);
		// Back on the invoice's Productos tab, the line is listed.
		Intent vuelta = started();
		assertEquals(f.getId(), vuelta.getIntExtra("id_factura", -1));
		// The return intent names the invoice and asks for the Productos tab by its label;
		// starting it lists the one line.
		assertEquals(ctx().getString(R.string.productos), vuelta.getStringExtra("tab"));
		assertEquals(1, rows(tab(start(vuelta), R.string.productos, ProductosFacturaActivity.class)));
	}

	@Test
	public void anUnsavedInvoiceRefusesProducts() {
		ProductosFacturaActivity lineas = tab(tap(menu(R.id.btFacturas), R.id.btAddFactura_Listado), R.string.productos,
				ProductosFacturaActivity.class);

		// Opening Productos on an invoice that was never saved shows a toast and finishes that
		// tab. It then starts the tab host again with "tab" set to the Datos label.
		assertEquals(ctx().getString(R.string.guardar_previamente_factura), ShadowToast.getTextOfLatestToast());
		assertTrue(lineas.isFinishing());
		assertEquals(ctx().getString(R.string.datos), started().getStringExtra("tab"));
	}

	@Test
	public void totalsBetweenDatesSplitPaidAndUnpaid() {
		Cliente c = cliente("Ana Garcia", "ana@example.com", 0, 0);
		Producto p = producto("TOR-6", "Tornillo 6 mm", 100f, 60f);
		// All three invoices use the product at 100 with cost 60; the seeded rate adds 21 % to the
		// net amount.
		factura("F-1", c, new Date(124, 0, 10), 1, p, 2);  // paid: 200 net, 242 total, cost 120
		factura("F-2", c, new Date(124, 0, 20), 0, p, 1);  // unpaid: 100 net, 121 total, cost 60
		factura("F-0", c, new Date(123, 5, 1), 1, p, 5);   // before the range: left out
		// Turning off "sin_fecha_inicio" and setting "fecha_inicio" to 1 January 2024 makes the
		// totals screen count only F-1 and F-2.
		prefs("sin_fecha_inicio", false);
		prefs("fecha_inicio", new Date(124, 0, 1).getTime());

		FacturasCalculosActivity totales = tap(menu(R.id.btFacturas), R.id.btTotales_Facturas);

		int[] ids = {R.id.total_facturas, R.id.total_sin_iva_facturas, R.id.coste_facturas, R.id.margen_facturas,
				R.id.total_pagados_facturas, R.id.total_pagados_sin_iva_facturas, R.id.coste_pagados_facturas,
				R.id.margen_pagados_facturas, R.id.total_nopagados_facturas, R.id.total_nopagados_sin_iva_facturas,
				R.id.coste_nopagados_facturas, R.id.margen_nopagados_facturas};
		// Groups of four (total, net, cost, margin) for all, paid and unpaid invoices. The total
		// is 242+121=363, net 200+100=300 and cost 120+60=180. Margin is net minus cost:
		// 300-180=120, 200-120=80 and 100-60=40.
		float[] expected = {363, 300, 180, 120, 242, 200, 120, 80, 121, 100, 60, 40};
		// Each figure is compared as a default-locale currency string, so the screen must format
		// its values the same way for the texts to match.
		NumberFormat moneda = NumberFormat.getCurrencyInstance();
		for (int i = 0; i < ids.length; i++)
			assertEquals(moneda.format(expected[i]), text(totales, ids[i]));
	}
}
