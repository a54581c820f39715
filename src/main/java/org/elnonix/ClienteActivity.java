package org.elnonix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import org.elnonix.bbdd.ClienteSQLite;
import org.elnonix.core.Cliente;

/**
 * Form to create or edit one client. It opens with the "id_cliente" extra to edit; with no extras
 * it starts empty and saving inserts a new client.
 */
public class ClienteActivity extends Activity {

	private Cliente cliente = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cliente);

		// Recogemos el Id del cliente
		int idCliente = -1;
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			idCliente = -1;
		} else {
			// Bundle.getInt returns 0 when the key is missing, so only a null Bundle gives -1.
			// Extras without the key look up client 0.
			idCliente = extras.getInt("id_cliente");
		}
		// Obtenemos los datos del cliente
		if (idCliente != -1) {
			ClienteSQLite db = new ClienteSQLite(this);
			// If this comes back null, the fields stay empty and clickOnAceptar treats the form as
			// a new client.
			this.cliente = db.getCliente(idCliente);
			db.close();
		}
		// Verificamos si hay datos para el cliente con cliente.
		// Si el cliente esta vacio se mantendran los campos vacios,
		// si no se puede obtener el cliente se mostraran los campos vacios.
		// En caso de tener un cliente, se mostraran los datos relativos a él.
		if (this.cliente != null) {
			TextView txtNom = this
					.findViewById(R.id.txtNom_cliente_Config);
			TextView txtDir = this
					.findViewById(R.id.txtDir_cliente_Config);
			TextView txtPoblacion = this
					.findViewById(R.id.txtPoblacion_cliente_Config);
			TextView txtCP = this
					.findViewById(R.id.txtCp_cliente_Config);
			TextView txtProvincia = this
					.findViewById(R.id.txtProvincia_cliente_Config);
			TextView txtTel = this
					.findViewById(R.id.txtTel_cliente_Config);
			TextView txtFax = this
					.findViewById(R.id.txtFax_cliente_Config);
			TextView txtMail = this
					.findViewById(R.id.txtMail_cliente_Config);
			TextView txtCIF = this
					.findViewById(R.id.txtCif_cliente_Config);
			TextView txtDescuento = this
					.findViewById(R.id.txtDescuento_cliente_Config);
			CheckBox chkRecargo = this
					.findViewById(R.id.chkRecargo_cliente_Config);
			CheckBox chkRetencion = this
					.findViewById(R.id.chkRetencion_cliente_Config);
			TextView txtCuenta = this
					.findViewById(R.id.txtCuenta_cliente_Config);
			TextView txtNotas = this
					.findViewById(R.id.txtNotas_cliente_Config);

			// Rellenamos los datos del cliente
			txtNom.setText(this.cliente.getNombre());
			txtDir.setText(this.cliente.getDireccion());
			txtPoblacion.setText(this.cliente.getPoblacion());
			txtCP.setText(this.cliente.getCP());
			txtProvincia.setText(this.cliente.getProvincia());
			txtTel.setText(this.cliente.getTelefono());
			txtFax.setText(this.cliente.getFax());
			txtMail.setText(this.cliente.getMail());
			txtCIF.setText(this.cliente.getCIF());
			// Float.valueOf parses the text written here back when the form is saved.
			txtDescuento.setText(String.valueOf(this.cliente.getDescuento()));
			// Recargo and retencion are 0/1 flags. Any value other than 1 shows unchecked, and
			// saving writes back only 0 or 1.
			if (this.cliente.getRecargo() == 1) {
				chkRecargo.setChecked(true);
			} else {
				chkRecargo.setChecked(false);
			}
			if (this.cliente.getRetencion() == 1) {
				chkRetencion.setChecked(true);
			} else {
				chkRetencion.setChecked(false);
			}
			// A null cuenta or notas shows as empty text, and saving then stores "" rather than
			// null.
			if (this.cliente.getCuenta() == null) {
				txtCuenta.setText("");
			} else {
				txtCuenta.setText(String.valueOf(this.cliente.getCuenta()));
			}
			if (this.cliente.getNotas() == null) {
				txtNotas.setText("");
			} else {
				txtNotas.setText(String.valueOf(this.cliente.getNotas()));
			}

		}

	}

	/**
	 * Rereads every field, copies the values into the client and saves it: insert when the id is
	 * -1, update otherwise.
	 */
	public void clickOnAceptar(View view) {

		TextView txtNom = this
				.findViewById(R.id.txtNom_cliente_Config);
		TextView txtDir = this
				.findViewById(R.id.txtDir_cliente_Config);
		TextView txtPoblacion = this
				.findViewById(R.id.txtPoblacion_cliente_Config);
		TextView txtCP = this
				.findViewById(R.id.txtCp_cliente_Config);
		TextView txtProvincia = this
				.findViewById(R.id.txtProvincia_cliente_Config);
		TextView txtTel = this
				.findViewById(R.id.txtTel_cliente_Config);
		TextView txtFax = this
				.findViewById(R.id.txtFax_cliente_Config);
		TextView txtMail = this
				.findViewById(R.id.txtMail_cliente_Config);
		TextView txtCIF = this
				.findViewById(R.id.txtCif_cliente_Config);
		TextView txtDescuento = this
				.findViewById(R.id.txtDescuento_cliente_Config);
		CheckBox chkRecargo = this
				.findViewById(R.id.chkRecargo_cliente_Config);
		CheckBox chkRetencion = this
				.findViewById(R.id.chkRetencion_cliente_Config);
		TextView txtCuenta = this
				.findViewById(R.id.txtCuenta_cliente_Config);
		TextView txtNotas = this
				.findViewById(R.id.txtNotas_cliente_Config);

		// Recogemos los datos
		String nombre = getTextFromTxt(txtNom);
		String dir = getTextFromTxt(txtDir);
		String poblacion = getTextFromTxt(txtPoblacion);
		String cp = getTextFromTxt(txtCP);
		String provincia = getTextFromTxt(txtProvincia);
		String tel = getTextFromTxt(txtTel);
		String fax = getTextFromTxt(txtFax);
		String mail = getTextFromTxt(txtMail);
		String cif = getTextFromTxt(txtCIF);
		String descuento = getTextFromTxt(txtDescuento);
		String cuenta = getTextFromTxt(txtCuenta);
		String notas = getTextFromTxt(txtNotas);

		int recargo = 0;
		if (chkRecargo.isChecked()) {
			recargo = 1;
		}
		int retencion = 0;
		if (chkRetencion.isChecked()) {
			retencion = 1;
		}

		// Empty discount text counts as 0. Text that Float.valueOf cannot parse is refused and
		// the form stays open.
		float desc = 0;
		if (descuento != null && !descuento.equals("")) {
			try {
				desc = Float.valueOf(descuento);
			} catch (NumberFormatException e) {
				Toast.makeText(this, getString(R.string.tiene_que_introducir_una_cantidad) + "  " + getString(R.string.descuento), Toast.LENGTH_LONG).show();
				return;
			}
		}
		if (this.cliente == null) {
			// Id -1 marks the client as unsaved, which selects the insert below.
			this.cliente = new Cliente(-1, nombre, dir, poblacion, cp,
					provincia, tel, fax, mail, cif, desc, recargo, retencion,
					cuenta, notas);
		} else {
			this.cliente.setNombre(nombre);
			this.cliente.setDireccion(dir);
			this.cliente.setPoblacion(poblacion);
			this.cliente.setCP(cp);
			this.cliente.setProvincia(provincia);
			this.cliente.setTelefono(tel);
			this.cliente.setFax(fax);
			this.cliente.setMail(mail);
			this.cliente.setCIF(cif);
			this.cliente.setDescuento(desc);
			this.cliente.setRecargo(recargo);
			this.cliente.setRetencion(retencion);
			this.cliente.setCuenta(cuenta);
			this.cliente.setNotas(notas);
		}

		// Guardamos los datos en la BD
		ClienteSQLite db = new ClienteSQLite(this);
		// Si no hay id en el cliente, es que es uno nuevo
		if (this.cliente.getId() == -1) {
			db.insertCliente(this.cliente);
		} else {
			db.updateCliente(this.cliente);
		}
		db.close();
		// ClientesActivity loads its list only when it is created, so a fresh instance is started
		// to show the saved change.
		setResult(RESULT_OK);
		// Cerramos la actividad
		this.finish();
		Intent i = new Intent(this, ClientesActivity.class);
		startActivity(i);
	}

	/**
	 * Obtiene el String de un textView y si es nulo devuelve un String vacio
	 * 
	 * @param txt
	 *            TextView a verificar y obtener su cadena
	 * @return cadena del TextView o cadena vacia si es nula
	 */
	private String getTextFromTxt(TextView txt) {
		// A null text yields "", so no field is ever saved as null.
		return textIsNull(txt) ? "" : txt.getText().toString();
	}

	/**
	 * Verifica si un textView tiene el contenido a null. Pero si tiene texto
	 * devuelve false.
	 * 
	 * @param txt
	 *            TextView a verificar si esta a null
	 * @return null-true; no null-false
	 */
	private boolean textIsNull(TextView txt) {
		return txt.getText() == null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the form and opens a new list screen instead of returning through the back
		// stack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Intent i = new Intent(this, ClientesActivity.class);
			startActivity(i);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
