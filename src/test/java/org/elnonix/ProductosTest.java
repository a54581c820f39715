/*
 * Robolectric tests that drive the product screens the way a user would and then check the stored
 * rows through `productos()`. Each test builds its fixtures either through the helpers here or
 * through the shared `Maestros` helpers, opens the list or form, taps and types, and asserts on
 * toasts, dialogs, views and the database. Tests that depend on the working company set the
 * `id_seleccionada` preference before opening the list, because it decides which rows the list
 * shows.
 */
package org.elnonix;

import static org.elnonix.Maestros.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.elnonix.bbdd.IvaSQLite;
import org.elnonix.bbdd.ProductoSQLite;
import org.elnonix.core.Empresa;
import org.elnonix.core.Grupo;
import org.elnonix.core.Producto;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductosTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Inserts a product straight through `ProductoSQLite`, without using the form, with price 10
	 * and cost 6. Test `formAndCalculatorTakeMissingExtrasAsNotGiven` expects the form to show
	 * these as "10.0" and "6.0". Callers later use `p.getId()` to open or compare the stored row.
	 * A null group or company passed here stands for no group or for all companies.
	 */
	private Producto producto(String codigo, int iva, Grupo grupo, Empresa empresa) {
		IvaSQLite ivas = new IvaSQLite(ctx);
		Producto p = new Producto(-1, codigo, "Concepto " + codigo, 10, ivas.getIva(iva), 6, grupo, empresa, 0);
		ivas.close();
		ProductoSQLite db = new ProductoSQLite(ctx);
		db.insertProducto(p);
		db.close();
		return p;
	}

	/**
	 * The cast to String is needed because the assertions compare the spinner's shown label, such
	 * as "Reducido" or "B".
	 */
	private static String selected(ProductoActivity form, int spinner) {
		return (String) ((Spinner) form.findViewById(spinner)).getSelectedItem();
	}

	/** Opens the new product form from the main menu and types code, price and cost. */
	private ProductoActivity nuevo(String codigo, String precio, String coste) {
		ProductoActivity form = tap(menu(R.id.btProductos), R.id.btAddProducto_Listado);
		type(form, R.id.txtCodigo_producto_Config, codigo);
		// Uses the same "Concepto " + code pattern as `producto`, so concept assertions hold
		// whether a row was typed in or inserted directly.
		type(form, R.id.txtConcepto_producto_Config, "Concepto " + codigo);
		type(form, R.id.txtPrecio_unitario_producto_Config, precio);
		type(form, R.id.txtCoste_unitario_producto_Config, coste);
		return form;
	}

	@Test
	public void createsAProductWithTaxGroupAndCompany() {
		empresa("A");
		Empresa b = empresa("B");
		grupo("Bebidas");
		ProductoActivity form = nuevo("AGUA", "0.9", "0.4");
		choose(form, R.id.boxIva_producto_Config, "Reducido");
		choose(form, R.id.boxGrupo_producto_Config, "Bebidas");
		((CheckBox) form.findViewById(R.id.checkTodasEmpresas_producto)).setChecked(false);
		choose(form, R.id.boxEmpresa_producto_Config, "B");
		ProductosActivity list = tap(form, R.id.btAceptar_producto_config);

		Producto p = productos().get(0);
		assertEquals("AGUA", p.getCodigo());
		assertEquals("Concepto AGUA", p.getConcepto());
		assertEquals(0.9f, p.getPrecio(), 0);
		assertEquals(0.4f, p.getCoste(), 0);
		assertEquals("Reducido", p.getIva().getConcepto());
		assertEquals("Bebidas", p.getGrupo().getNombre());
		assertEquals(b.getId(), p.getEmpresa().getId());
		// Rows inserted by the `producto` helper start with a 0 last argument, but a save from the
		// form must record a positive modification time.
		assertTrue(p.getFechamod() > 0);
		assertEquals(list.getClass(), ProductosActivity.class);
	}

	@Test
	public void editsAProductAndMakesItForAllCompanies() {
		Empresa a = empresa("A");
		// Sets A as the working company so that its product appears in the list at row 0.
		prefs("id_seleccionada", a.getId());
		Producto p = producto("PAN", 1, null, a);
		ProductosActivity list = menu(R.id.btProductos);
		rowIcon(list, 0, R.id.btEdit_producto_elemento);
		ProductoActivity form = next(list);
		assertEquals("PAN", text(form, R.id.txtCodigo_producto_Config));
		// The product belongs to company A, so the form opens with "all companies" unchecked.
		assertFalse(((CheckBox) form.findViewById(R.id.checkTodasEmpresas_producto)).isChecked());
		type(form, R.id.txtPrecio_unitario_producto_Config, "2.5");
		((CheckBox) form.findViewById(R.id.checkTodasEmpresas_producto)).setChecked(true);
		tap(form, R.id.btAceptar_producto_config);

		// Still one row after saving, so editing updated the existing product and did not insert a
		// copy.
		assertEquals(1, productos().size());
		Producto after = productos().get(0);
		assertEquals(p.getId(), after.getId());
		assertEquals(2.5f, after.getPrecio(), 0);
		// Checking "all companies" stores the product with a null company.
		assertNull(after.getEmpresa());
	}

	@Test
	public void refusesAnEmptyCodePriceOrCost() {
		ProductoActivity form = nuevo("", "1", "1");
		form.findViewById(R.id.btAceptar_producto_config).performClick();
		// With the code empty, the toast is the missing-quantity message, two spaces, then the
		// label of the code field.
		assertEquals(form.getString(R.string.tiene_que_introducir_una_cantidad) + "  " + form.getString(R.string.codigo),
				ShadowToast.getTextOfLatestToast());
		type(form, R.id.txtCodigo_producto_Config, "X");
		// Each pair is a price and a cost. An empty field, a trailing dot ("1.") and a leading dot
		// (".5") are all refused with the plain message, with no field name.
		String[][] wrong = { { "", "1" }, { "1.", "1" }, { "1", "" }, { "1", ".5" } };
		for (String[] pc : wrong) {
			ShadowToast.reset();
			type(form, R.id.txtPrecio_unitario_producto_Config, pc[0]);
			type(form, R.id.txtCoste_unitario_producto_Config, pc[1]);
			form.findViewById(R.id.btAceptar_producto_config).performClick();
			assertEquals(form.getString(R.string.tiene_que_introducir_una_cantidad), ShadowToast.getTextOfLatestToast());
		}
		assertTrue(productos().isEmpty());
	}

	@Test
	public void deletesAProductAfterConfirmation() {
		// A null company makes the row visible with no working company set.
		producto("PAN", 1, null, null);
		ProductosActivity list = menu(R.id.btProductos);
		rowIcon(list, 0, R.id.btDelete_producto_elemento);
		// The confirmation text ends with the product's concept, "Concepto PAN", and the row goes
		// from both the database and the list.
		assertTrue(confirm().endsWith("Concepto PAN"));
		assertTrue(productos().isEmpty());
		assertEquals(0, rows(list));
	}

	@Test
	public void filtersByGroupTextLatestAndAllWithinTheWorkingCompany() {
		Empresa a = empresa("A");
		Empresa b = empresa("B");
		Grupo bebidas = grupo("Bebidas");
		producto("AGUA", 1, bebidas, b);
		producto("ZUMO", 1, bebidas, null);
		producto("PAN", 1, null, b);
		producto("VINO", 1, bebidas, a);
		prefs("id_seleccionada", b.getId());

		ProductosActivity list = menu(R.id.btProductos);
		// With B as the working company, the list shows AGUA (B), ZUMO (all companies) and PAN
		// (B), but not VINO (A): 3 rows.
		assertEquals(3, rows(list));
		choose(list, R.id.boxGrupo_producto, "Bebidas");
		// The Bebidas filter drops PAN, which has no group, leaving AGUA and ZUMO. The choice is
		// also saved in `fichero_configuracion`, and the stored value is checked to be 1.
		assertEquals(2, rows(list));
		assertEquals(1, list.getSharedPreferences("fichero_configuracion", 0).getLong(ProductosActivity.DESPLEGABLE_GRUPO_SELECCION, 0));
		// The text filter works within the group filter, and "zu" in lower case still matches the
		// code ZUMO.
		type(list, R.id.txtFiltro_producto, "zu");
		filtered();
		assertEquals(1, rows(list));
		assertEquals("ZUMO", text(row(list, 0), R.id.codigo_producto_elemento));
		// Clearing the text brings back both Bebidas rows, so the group filter outlives text
		// changes.
		type(list, R.id.txtFiltro_producto, "");
		filtered();
		assertEquals(2, rows(list));

		String latest = list.getString(R.string.latest);
		// The button's label toggles, so it is first brought to the "latest" label so that the
		// next click turns the latest view on.
		if (!latest.equals(text(list, R.id.btRecientesProducto_Listado)))
			list.findViewById(R.id.btRecientesProducto_Listado).performClick();
		list.findViewById(R.id.btRecientesProducto_Listado).performClick();
		filtered();
		assertEquals(1, rows(list));
		assertEquals("ZUMO", text(row(list, 0), R.id.codigo_producto_elemento));
		// A second click turns the latest view off again, leaving the group filter's 2 rows.
		list.findViewById(R.id.btRecientesProducto_Listado).performClick();
		filtered();
		assertEquals(2, rows(list));
	}

	@Test
	public void liteVersionRefusesAFifthProduct() {
		// Three products are inserted directly and P4 is saved through the form, making 4.
		for (String codigo : new String[] { "P1", "P2", "P3" })
			producto(codigo, 1, null, null);
		tap(nuevo("P4", "1", "1"), R.id.btAceptar_producto_config);
		assertEquals(4, productos().size());

		ProductoActivity form = nuevo("P5", "1", "1");
		form.findViewById(R.id.btAceptar_producto_config).performClick();
		// The fifth attempt opens a dialog titled with the full-version message. The count stays
		// at 4 and the form stays open.
		assertEquals(form.getString(R.string.full_version_requiered_for_more_of_five_products),
				Shadows.shadowOf(dialog()).getTitle());
		assertEquals(4, productos().size());
		assertFalse(form.isFinishing());
	}

	private static float number(CalculoPrecioActivity c, int field) {
		return Float.parseFloat(text(c, field));
	}

	@Test
	public void priceCalculatorButtonsComputeTheirFields() {
		// With cost 100 and price 150, the asserts show a tax factor of 1.21 for the default tax:
		// 100 gives 121, 150 gives 181.5, the margin is 150 − 100 = 50, and the margin percent is
		// 50 / 100 = 50.
		ProductoActivity form = nuevo("P", "150", "100");
		CalculoPrecioActivity c = tap(form, R.id.btCalculo_precio_producto_Config);
		assertEquals(121f, number(c, R.id.txtPrecio_compra_con_iva_Config), 0.01);
		assertEquals(181.5f, number(c, R.id.txtPrecio_venta_con_iva_Config), 0.01);
		assertEquals(50f, number(c, R.id.txtMargen_Config), 0.01);
		assertEquals(50f, number(c, R.id.txtMargen_porcentaje_Config), 0.01);

		// Each with-tax and without-tax pair converts in both directions: 242 / 1.21 = 200.
		// Clearing the with-tax field and pressing its button rebuilds it from the 200: 200 × 1.21
		// = 242.
		type(c, R.id.txtPrecio_compra_con_iva_Config, "242");
		c.findViewById(R.id.btPrecio_compra_sin_iva_config).performClick();
		assertEquals(200f, number(c, R.id.txtPrecio_compra_sin_iva_Config), 0.01);
		type(c, R.id.txtPrecio_compra_con_iva_Config, "");
		c.findViewById(R.id.btPrecio_compra_con_iva_config).performClick();
		assertEquals(242f, number(c, R.id.txtPrecio_compra_con_iva_Config), 0.01);

		type(c, R.id.txtPrecio_venta_con_iva_Config, "363");
		c.findViewById(R.id.btPrecio_venta_sin_iva_config).performClick();
		assertEquals(300f, number(c, R.id.txtPrecio_venta_sin_iva_Config), 0.01);
		type(c, R.id.txtPrecio_venta_con_iva_Config, "");
		c.findViewById(R.id.btPrecio_venta_con_iva_config).performClick();
		assertEquals(363f, number(c, R.id.txtPrecio_venta_con_iva_Config), 0.01);

		// Reloading the margin uses the sale and cost prices without tax: 300 − 200 = 100, and 100
		// / 200 = 50%.
		c.findViewById(R.id.btReload_margen_config).performClick();
		assertEquals(100f, number(c, R.id.txtMargen_Config), 0.01);
		assertEquals(50f, number(c, R.id.txtMargen_porcentaje_Config), 0.01);
		// A 25% margin on the 200 cost gives 50. Reloading the sale price gives 200 + 50 = 250
		// without tax, and 250 × 1.21 = 302.5 with tax.
		type(c, R.id.txtMargen_porcentaje_Config, "25");
		c.findViewById(R.id.btMargen_config).performClick();
		assertEquals(50f, number(c, R.id.txtMargen_Config), 0.01);
		c.findViewById(R.id.btReload_precio_venta_config).performClick();
		assertEquals(250f, number(c, R.id.txtPrecio_venta_sin_iva_Config), 0.01);
		assertEquals(302.5f, number(c, R.id.txtPrecio_venta_con_iva_Config), 0.01);

		// Reloading the cost from a margin of 80 gives 250 − 80 = 170, and 170 × 1.21 = 205.7. The
		// margin percent is then taken on cost: 80 / 170 ≈ 47.06.
		type(c, R.id.txtMargen_Config, "80");
		c.findViewById(R.id.btReload_precio_compra_config).performClick();
		assertEquals(170f, number(c, R.id.txtPrecio_compra_sin_iva_Config), 0.01);
		assertEquals(205.7f, number(c, R.id.txtPrecio_compra_con_iva_Config), 0.01);
		c.findViewById(R.id.btMargen_porcentaje_config).performClick();
		assertEquals(47.06f, number(c, R.id.txtMargen_porcentaje_Config), 0.01);
	}

	@Test
	public void formAndCalculatorTakeMissingExtrasAsNotGiven() {
		Producto p = producto("AGUA", 2, null, null);
		// Only `id_producto` is given. The form still loads price, cost and tax, and tax id 2 is
		// expected to show as "Reducido".
		ProductoActivity form = start(new Intent(ctx, ProductoActivity.class).putExtra("id_producto", p.getId()));
		assertEquals("10.0", text(form, R.id.txtPrecio_unitario_producto_Config));
		assertEquals("6.0", text(form, R.id.txtCoste_unitario_producto_Config));
		assertEquals("Reducido", selected(form, R.id.boxIva_producto_Config));
		// With no extras at all, the calculator leaves the sale price without tax empty.
		CalculoPrecioActivity c = start(new Intent(ctx, CalculoPrecioActivity.class));
		assertEquals("", text(c, R.id.txtPrecio_venta_sin_iva_Config));
	}

	@Test
	public void aLoneDotInPriceOrCostCountsAsNoNumber() {
		// A lone "." typed as the price reaches the calculator as 0.0 instead of failing. The same
		// holds for a lone dot typed in the calculator's cost field.
		CalculoPrecioActivity c = tap(nuevo("P", ".", "100"), R.id.btCalculo_precio_producto_Config);
		assertEquals("0.0", text(c, R.id.txtPrecio_venta_sin_iva_Config));
		type(c, R.id.txtPrecio_compra_sin_iva_Config, ".");
		c.findViewById(R.id.btPrecio_compra_con_iva_config).performClick();
		assertEquals("0.0", text(c, R.id.txtPrecio_compra_con_iva_Config));
	}

	@Test
	public void priceCalculatorReturnsThePricesAndKeepsTaxGroupAndCompany() {
		empresa("A");
		Empresa b = empresa("B");
		prefs("id_seleccionada", b.getId());
		producto("AGUA", 2, grupo("Bebidas"), b);
		ProductosActivity list = menu(R.id.btProductos);
		rowIcon(list, 0, R.id.btEdit_producto_elemento);
		ProductoActivity form = next(list);
		CalculoPrecioActivity c = tap(form, R.id.btCalculo_precio_producto_Config);
		// The calculator shows the tax chosen on the form, "Reducido".
		assertEquals("Reducido", ((Spinner) c.findViewById(R.id.boxIva_producto_Config)).getSelectedItem());
		type(c, R.id.txtPrecio_venta_sin_iva_Config, "12.5");
		type(c, R.id.txtPrecio_compra_sin_iva_Config, "7");

		// Accepting returns the prices to the form, where "7" comes back as "7.0". Tax, group and
		// company B stay selected, and saving stores all of them on the same single row.
		form = tap(c, R.id.btAceptar_config);
		assertEquals("12.5", text(form, R.id.txtPrecio_unitario_producto_Config));
		assertEquals("7.0", text(form, R.id.txtCoste_unitario_producto_Config));
		assertEquals("Reducido", selected(form, R.id.boxIva_producto_Config));
		assertEquals("Bebidas", selected(form, R.id.boxGrupo_producto_Config));
		assertEquals("B", selected(form, R.id.boxEmpresa_producto_Config));
		assertFalse(((CheckBox) form.findViewById(R.id.checkTodasEmpresas_producto)).isChecked());

		tap(form, R.id.btAceptar_producto_config);
		Producto p = productos().get(0);
		assertEquals(1, productos().size());
		assertEquals(12.5f, p.getPrecio(), 0);
		assertEquals(7f, p.getCoste(), 0);
		assertEquals("Reducido", p.getIva().getConcepto());
		assertEquals("Bebidas", p.getGrupo().getNombre());
		assertEquals(b.getId(), p.getEmpresa().getId());

		// A second product, for all companies in group Horno, is edited at row 1. After the
		// calculator round trip its group and checked "all companies" box survive, and its saved
		// company is null.
		producto("PAN", 1, grupo("Horno"), null);
		list = menu(R.id.btProductos);
		rowIcon(list, 1, R.id.btEdit_producto_elemento);
		c = tap(next(list), R.id.btCalculo_precio_producto_Config);
		type(c, R.id.txtPrecio_venta_sin_iva_Config, "2");
		form = tap(c, R.id.btAceptar_config);
		assertEquals("Horno", selected(form, R.id.boxGrupo_producto_Config));
		assertTrue(((CheckBox) form.findViewById(R.id.checkTodasEmpresas_producto)).isChecked());
		tap(form, R.id.btAceptar_producto_config);
		assertEquals(2f, productos().get(1).getPrecio(), 0);
		assertNull(productos().get(1).getEmpresa());
	}
}
