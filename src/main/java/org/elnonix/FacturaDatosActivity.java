/*
 * Form for creating or editing one invoice: the client comes from a spinner filled through
 * ClienteSQLite, the payment mode from a spinner over R.array.modoPago, and there are fields for
 * the code, the two descriptions, the date and a paid checkbox. onCreate reads the "id_factura"
 * extra into the id_factura field, with -1 meaning a new invoice. When editing, it loads the
 * stored invoice into the widgets; for a new one it proposes the code from getNextID. saveFactura
 * reads the widgets back, updates the loaded invoice or builds a new one, refuses a code that
 * already exists, and otherwise saves and reopens FacturaTabActivity on the data tab.
 */
package org.elnonix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

import org.elnonix.bbdd.ClienteSQLite;
import org.elnonix.bbdd.FacturaSQLite;
import org.elnonix.core.Cliente;
import org.elnonix.core.Factura;
import org.elnonix.core.ProductoPresupuesto;

public class FacturaDatosActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facturadatos);

		// Rellenamos desplegable de clientes
		Spinner spinnerClientes;
		spinnerClientes = findViewById(R.id.boxCliente_factura_Config);

		ClienteSQLite clienteSQLite = new ClienteSQLite(this);
		ArrayList<Cliente> clientesArray = clienteSQLite.getAllClientes();
		ArrayList<String> clientes = new ArrayList<String>();
		int i;
		// The spinner shows each client's getListViewNombre text; saveFactura later finds the
		// client by this same text, so both must give the same string.
		for (i = 0; i < clientesArray.size(); i++)
			clientes.add(clientesArray.get(i).getListViewNombre());
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		String[] clientesA = clientes.toArray(new String[0]);
		for (i = 0; i < clientesA.length; i++) {
			mAdapter.add(clientesA[i]);
			mAdapter.notifyDataSetChanged();
		}
		spinnerClientes.setAdapter(mAdapter);
		clienteSQLite.close();

		// Rellenamos desplegable de modo de pago
		Spinner desplegableMP = findViewById(R.id.boxModoPago_factura_Config);
		String[] modosPago = getResources().getStringArray(R.array.modoPago);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, modosPago);
		desplegableMP.setAdapter(spinnerArrayAdapter);

		// Cogemos el id (si lo hay) de la factura
		Bundle extras = getIntent().getExtras();
		// Stays -1 when there are no extras. If extras exist but lack the key, getInt returns 0.
		id_factura = -1;
		if (extras != null)
			id_factura = extras.getInt("id_factura");

		if (id_factura != -1) {
			// Rellenamos lo que haya
			FacturaSQLite db = new FacturaSQLite(this);
			Factura factura = db.getFactura(id_factura);
			// The index FacturaSQLite computes for this invoice's client is used directly as the
			// spinner position, so it has to follow the same order as getAllClientes above.
			int position = db.getIndexOfByFactura(factura);
			spinnerClientes.setSelection(position);
			db.close();
			int selectMP = factura.getModoPago();
			// The stored payment mode is used as a position in R.array.modoPago. saveFactura
			// stores getSelectedItemId, which for an ArrayAdapter equals that position, so the
			// value round-trips.
			desplegableMP.setSelection(selectMP);
			
			if (factura != null) {
				TextView txtCodigo = findViewById(R.id.txtCodigo_factura_Config);
				txtCodigo.setText(factura.getCodigo());
				TextView txtDesPrivada = findViewById(R.id.txtDesPrivada_factura_Config);
				txtDesPrivada.setText(factura.getDesPrivada());
				TextView txtDesPublica = findViewById(R.id.txtDesPublica_factura_Config);
				txtDesPublica.setText(factura.getDesPublica());
				Date date = factura.getFecha();
				// El numero de año empieza a contar en 1900
				DatePicker datePicker = findViewById(R.id.dateFecha_factura_Config);
				// Date counts years from 1900 and months from 0, and DatePicker also takes a
				// 0-based month, so only the year needs the offset.
				datePicker.init(date.getYear() + 1900, date.getMonth(),
						date.getDate(), null);
				CheckBox chkPagado = findViewById(R.id.chkPagado);
				// Any positive pagado counts as paid; saving writes only 1 or 0.
				if (factura.getPagado() > 0)
					chkPagado.setChecked(true);
				else
					chkPagado.setChecked(false);
			}
		} else {
			// Nueva Factura
			// Avanzamos el codigo siguiente
			TextView txtCodigo = findViewById(R.id.txtCodigo_factura_Config);
			FacturaSQLite db = new FacturaSQLite(this);
			// Proposes the code for a new invoice; the user can still change it before saving.
			String codigo = db.getNextID();
			txtCodigo.setText(codigo);
			db.close();
		}
	}

	public void clickOnGuardarDatos(View view) {
		saveFactura();
	}

	private void saveFactura() {
		FacturaSQLite db = new FacturaSQLite(this);
		TextView txtCodigo = findViewById(R.id.txtCodigo_factura_Config);
		DatePicker datePicker = findViewById(R.id.dateFecha_factura_Config);
		TextView txtDesPrivada = findViewById(R.id.txtDesPrivada_factura_Config);
		TextView txtDesPublica = findViewById(R.id.txtDesPublica_factura_Config);
		Spinner desplegable = findViewById(R.id.boxCliente_factura_Config);
		CheckBox chkPagado = findViewById(R.id.chkPagado);
		ClienteSQLite clienteSQLite = new ClienteSQLite(this);
		// The client is found by the text shown in the spinner.
		Cliente cliente = clienteSQLite.getClienteByName((String) desplegable
				.getSelectedItem());

		String codigo = getTextFromTxt(txtCodigo);
		String desprivada = getTextFromTxt(txtDesPrivada);
		String despublica = getTextFromTxt(txtDesPublica);
		int pagado = 0;
		if (chkPagado.isChecked())
			pagado = 1;
		Date fecha = getDateFromDatePicker(datePicker);

		Spinner desplegableMP = findViewById(R.id.boxModoPago_factura_Config);
		int selectMP = (int) desplegableMP.getSelectedItemId();
		// Creating Factura
		Factura factura = null;
		// Reloading the stored invoice and calling setters keeps anything this form doesn't show,
		// such as its product list. A new invoice starts with id -1 and an empty product list.
		if (id_factura != -1)
			factura = db.getFactura(id_factura);
		if (factura == null) {
			factura = new Factura(-1, codigo, cliente, fecha, selectMP,
					new ArrayList<ProductoPresupuesto>(), pagado, desprivada,
					despublica);
		} else {
			factura.setCodigo(codigo);
			factura.setFecha(fecha);
			factura.setCliente(cliente);
			factura.setModoPago(selectMP);
			factura.setPagado(pagado);
			factura.setDesPrivada(desprivada);
			factura.setDesPublica(despublica);
		}
		clienteSQLite.close();

		/* Inserting Factura */
		if (db.existsCodigo(factura)) {
			Toast.makeText(this,
					getString(R.string.existe_factura_con_codigo) + ": "
							+ factura.getCodigo(), Toast.LENGTH_LONG).show();
			db.close();
		} else {
			// An id of -1 is what chooses insert over update.
			if (factura.getId() == -1)
				db.insertFactura(factura);
			else
				db.updateFactura(factura);
			db.close();

			// Se vuelve a abrir la factura en la pestaña de datos
			finishActivity(R.layout.facturatab);
			finish();
			Intent i = new Intent(this, FacturaTabActivity.class);
			i.putExtra("id_factura", factura.getId());
			i.putExtra("tab", getString(R.string.datos));
			startActivity(i);
		}
	}

	private String getTextFromTxt(TextView txt) {
		// A null text becomes an empty string, so the saved fields are never null.
		return textIsNull(txt) ? "" : txt.getText().toString();
	}

	private boolean textIsNull(TextView txt) {
		return txt.getText() == null;
	}

	/**
	 * Reverses the conversion in onCreate: subtracts the 1900 offset and passes the 0-based month
	 * through unchanged.
	 */
	private Date getDateFromDatePicker(DatePicker datePicker) {
		// El numero de año empieza a contar en 1900
		Date date = new Date(datePicker.getYear() - 1900,
				datePicker.getMonth(), datePicker.getDayOfMonth());
		return date;
	}

	/* manage back button */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes this form and the tab host (by request code), then returns to the invoice
			// list.
			finish();
			finishActivity(R.layout.facturatab);
			Intent intent = new Intent(this, FacturasActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * -1 for a new invoice; set in onCreate and read by saveFactura to choose between loading and
	 * creating.
	 */
	private int id_factura;
}
