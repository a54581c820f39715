/*
 * Hosts one invoice in two tabs: its general data in FacturaDatosActivity and its products in
 * ProductosFacturaActivity. When the "id_factura" extra names a stored invoice, that id is passed
 * on to both tabs. The "tab" extra decides which tab opens first, and the back key returns to
 * FacturasActivity.
 */
package org.elnonix;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;

import org.elnonix.bbdd.FacturaSQLite;
import org.elnonix.core.Factura;

public class FacturaTabActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.facturatab);

		Bundle extras = getIntent().getExtras();
		// Without extras the id stays -1 and nothing is loaded, which leaves factura null.
		int id = -1;
		if (extras == null)
			id = -1;
		else
			id = extras.getInt("id_factura");

		if (id != -1) {
			FacturaSQLite db = new FacturaSQLite(this);
			factura = db.getFactura(id);
			db.close();
		}

		TabHost tabHost = getTabHost();

		// Tab para los datos generales de la factura
		TabHost.TabSpec datospec = tabHost.newTabSpec(getString(R.string.datos));
		datospec.setIndicator(getString(R.string.datos),
				getResources().getDrawable(R.drawable.factura));
		Intent datosFacturaIntent = new Intent(this,
				FacturaDatosActivity.class);
		// Only a loaded invoice passes its id; otherwise the child activity starts with no extras
		// and treats the invoice as new.
		if (factura != null)
			datosFacturaIntent.putExtra("id_factura", factura.getId());
		datospec.setContent(datosFacturaIntent);

		// Tab para los productos de la factura
		TabHost.TabSpec productospec = tabHost.newTabSpec(getString(R.string.productos));
		productospec.setIndicator(getString(R.string.productos),
				getResources().getDrawable(R.drawable.producto));
		Intent productosFacturaIntent = new Intent(this,
				ProductosFacturaActivity.class);
		if (factura != null)
			productosFacturaIntent.putExtra("id_factura", factura.getId());
		productospec.setContent(productosFacturaIntent);

		// Agregamos los tabs (órden importante)
		tabHost.addTab(datospec);
		tabHost.addTab(productospec);

		// Seleccionando la tabulacion indicada
		String tab;
		if (extras == null)
			tab = getString(R.string.datos);
		else
			tab = extras.getString("tab");
		// Any value other than the data tab label opens the products tab.
		if (tab.equals(getString(R.string.datos)))
			tabHost.setCurrentTab(0);
		else
			tabHost.setCurrentTab(1);
	}

	/* manage back button */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Replaces this screen with the invoice list; returning true stops the default back
			// handling.
			finish();
			Intent intent = new Intent(this, FacturasActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Null when no id was given or the database returned nothing for it.
	 */
	private Factura factura;
}
