package org.elnonix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Main menu. Each button ends this screen and opens its section, which comes back here with its
 * own home button.
 */
public class MainActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

	/** The section buttons: each opens the list screen of its section. */
	public void clickOnSeccion(View view) {
		switch (view.getId()) {
		case R.id.btAlbaranes: abrir(AlbaranesActivity.class); break;
		case R.id.btPresupuestos: abrir(PresupuestosActivity.class); break;
		case R.id.btFacturas: abrir(FacturasActivity.class); break;
		case R.id.btClientes: abrir(ClientesActivity.class); break;
		case R.id.btProductos: abrir(ProductosActivity.class); break;
		case R.id.btGrupos: abrir(GruposActivity.class); break;
		case R.id.btIva: abrir(IvasActivity.class); break;
		case R.id.btEmpresa: abrir(EmpresasActivity.class); break;
		case R.id.btConfig: abrir(ConfiguracionActivity.class); break;
		}
	}

	public void clickOnExit(View view) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setMessage(getString(R.string.salir_seguro));
		adb.setCancelable(false);
		adb.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		adb.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		adb.show();
	}

	private void abrir(Class<? extends Activity> pantalla) {
		finish();
		startActivity(new Intent(this, pantalla));
	}
}
