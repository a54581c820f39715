package org.elnonix;

import static org.elnonix.Maestros.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import org.elnonix.bbdd.GrupoSQLite;
import org.elnonix.bbdd.IvaSQLite;
import org.elnonix.bbdd.ProductoSQLite;
import org.elnonix.core.Grupo;
import org.elnonix.core.Iva;
import org.elnonix.core.Producto;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GruposIvasTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	private ArrayList<Grupo> grupos() {
		GrupoSQLite db = new GrupoSQLite(ctx);
		ArrayList<Grupo> all = db.getAllGrupos();
		db.close();
		return all;
	}

	private ArrayList<Iva> ivas() {
		IvaSQLite db = new IvaSQLite(ctx);
		ArrayList<Iva> all = db.getAllIvas();
		db.close();
		return all;
	}

	/**
	 * Stores a product whose concept equals its code, with price and cost 1; a null iva or grupo
	 * leaves that link empty.
	 */
	private void producto(String codigo, Iva iva, Grupo grupo) {
		ProductoSQLite db = new ProductoSQLite(ctx);
		db.insertProducto(new Producto(-1, codigo, codigo, 1, iva, 1, grupo, null, 0));
		db.close();
	}

	@Test
	public void createsAndEditsAGroup() {
		GrupoActivity form = tap(menu(R.id.btGrupos), R.id.btAddGrupo_Listado);
		type(form, R.id.txtNombre_grupo_Config, "Bebidas");
		type(form, R.id.txtDescripcion_grupo_Config, "Frías");
		GruposActivity list = tap(form, R.id.btAceptar_grupo_config);
		assertEquals("Bebidas", grupos().get(1).getNombre());
		assertEquals("Frías", grupos().get(1).getDescripcion());

		rowIcon(list, 1, R.id.btEdit_grupo_elemento);
		form = next(list);
		assertEquals("Bebidas", text(form, R.id.txtNombre_grupo_Config));
		type(form, R.id.txtDescripcion_grupo_Config, "Con y sin gas");
		tap(form, R.id.btAceptar_grupo_config);
		// Still two groups after saving from the edit form, so the edit updated the row instead of
		// adding one.
		assertEquals(2, grupos().size());
		assertEquals("Con y sin gas", grupos().get(1).getDescripcion());
	}

	@Test
	public void deletesAGroupWithItsProducts() {
		Grupo bebidas = grupo("Bebidas");
		producto("AGUA", null, bebidas);
		producto("PAN", null, grupos().get(0));
		GruposActivity list = menu(R.id.btGrupos);
		rowIcon(list, 1, R.id.btDelete_grupo_elemento);
		// The confirmation message ends with the group's name; confirm() answers yes, then the
		// store and the open list's adapter each lose the row.
		assertTrue(confirm().endsWith("Bebidas"));
		assertEquals(1, grupos().size());
		assertEquals(1, productos().size());
		assertEquals("PAN", productos().get(0).getCodigo());
		assertEquals(1, rows(list));
	}

	@Test
	public void groupTodosCannotBeEditedOrDeleted() {
		grupo("Bebidas");
		GruposActivity list = menu(R.id.btGrupos);
		View todos = row(list, 0);
		assertEquals("Todos", text(todos, R.id.nombre_grupo_elemento));
		// The seeded first row hides its edit and delete icons with INVISIBLE, while a user
		// group's row keeps them visible.
		assertEquals(View.INVISIBLE, todos.findViewById(R.id.btEdit_grupo_elemento).getVisibility());
		assertEquals(View.INVISIBLE, todos.findViewById(R.id.btDelete_grupo_elemento).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.btEdit_grupo_elemento).getVisibility());
	}

	@Test
	public void createsAndEditsATaxRate() {
		IvaActivity form = tap(menu(R.id.btIva), R.id.btAddIva_Listado);
		type(form, R.id.txtConcepto_iva_Config, "Especial");
		type(form, R.id.txtTipo_iva_Config, "7.5");
		type(form, R.id.txtRetencion_iva_Config, "19");
		IvasActivity list = tap(form, R.id.btAceptar_iva_config);
		// Three rates are seeded, so the new one lands at index 3, and the surcharge left empty is
		// stored as 0.
		Iva iva = ivas().get(3);
		assertEquals("Especial", iva.getConcepto());
		assertEquals(7.5f, iva.getTipo(), 0);
		assertEquals(0f, iva.getRecargo(), 0);
		assertEquals(19f, iva.getRetencion(), 0);

		rowIcon(list, 3, R.id.btEdit_iva_elemento);
		form = next(list);
		// The form shows the stored rate back as "7.5"; adding a surcharge of 1 updates that row,
		// and the count stays 4.
		assertEquals("7.5", text(form, R.id.txtTipo_iva_Config));
		type(form, R.id.txtRecargo_iva_Config, "1");
		tap(form, R.id.btAceptar_iva_config);
		assertEquals(4, ivas().size());
		assertEquals(1f, ivas().get(3).getRecargo(), 0);
	}

	@Test
	public void refusesAnEmptyOrMalformedRate() {
		IvaActivity form = tap(menu(R.id.btIva), R.id.btAddIva_Listado);
		type(form, R.id.txtConcepto_iva_Config, "Especial");
		// Empty text, a trailing point and a leading point are each refused with the same toast.
		// The toast record is reset on each pass so a toast from the previous pass can't satisfy
		// the check.
		for (String rate : new String[] { "", "7.", ".5" }) {
			ShadowToast.reset();
			type(form, R.id.txtTipo_iva_Config, rate);
			form.findViewById(R.id.btAceptar_iva_config).performClick();
			assertEquals(form.getString(R.string.tiene_que_introducir_una_cantidad), ShadowToast.getTextOfLatestToast());
		}
		assertEquals(3, ivas().size());
	}

	@Test
	public void deletesATaxRateWithItsProducts() {
		// PAN takes the third seeded rate and VINO the first, so deleting row 2 removes only PAN.
		producto("PAN", ivas().get(2), null);
		producto("VINO", ivas().get(0), null);
		IvasActivity list = menu(R.id.btIva);
		rowIcon(list, 2, R.id.btDelete_iva_elemento);
		assertTrue(confirm().endsWith("Superreducido"));
		assertEquals(2, ivas().size());
		assertEquals(1, productos().size());
		assertEquals("VINO", productos().get(0).getCodigo());
		// The deleted rate is gone from lookup by concept as well as from the list.
		assertNull(new IvaSQLite(ctx).getIvaByConcepto("Superreducido"));
	}
}
