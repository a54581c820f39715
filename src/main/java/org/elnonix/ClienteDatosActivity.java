/*
 * Shows a stored client's data without editing it, loaded by the id passed in the "id_cliente"
 * extra. onCreate reads the client once from ClienteSQLite and copies its fields into the layout's
 * text views. The Back key closes this screen and opens a new client list.
 */
package org.elnonix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import org.elnonix.bbdd.ClienteSQLite;
import org.elnonix.core.Cliente;

public class ClienteDatosActivity extends Activity {
	
	private Cliente cliente = null;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cliente_datos);

		// Recoger el Id del cliente
		int idCliente = -1;
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			idCliente = -1;
		} else {
			// A bundle without this key gives 0, not -1, so the lookup below still runs with id 0.
			idCliente = extras.getInt("id_cliente");
		}
		// Si se a recogido un id, buscar su cliente en la bd
		if(idCliente != -1){
			ClienteSQLite db = new ClienteSQLite(this);
			this.cliente = db.getCliente(idCliente);
			db.close();
		}
		// Si hay un cliente valido (recuperado), mostrar sus datos.
		if(this.cliente != null){
			// Only name, address, contact details, CIF and discount are shown; this layout has no
			// fields for surcharge, retention, account or notes.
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
			
			txtNom.setText(this.cliente.getNombre());
			txtDir.setText(this.cliente.getDireccion());
			txtPoblacion.setText(this.cliente.getPoblacion());
			txtCP.setText(this.cliente.getCP());
			txtProvincia.setText(this.cliente.getProvincia());
			txtTel.setText(this.cliente.getTelefono());
			txtFax.setText(this.cliente.getFax());
			txtMail.setText(this.cliente.getMail());
			txtCIF.setText(this.cliente.getCIF());
			// The numeric discount is turned into text, so a stored 5 appears as "5.0".
			txtDescuento.setText(String.valueOf(this.cliente.getDescuento()));
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true stops the default Back handling, and the new ClientesActivity reloads
			// every client from the database.
			finish();
			Intent i = new Intent(this, ClientesActivity.class);
			startActivity(i);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
