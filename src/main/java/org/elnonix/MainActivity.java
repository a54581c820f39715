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

	public void clickOnAlbaranes(View view) {
		abrir(AlbaranesActivity.class);
	}

	public void clickOnPresupuestos(View view) {
		abrir(PresupuestosActivity.class);
	}

	public void clickOnFacturas(View view) {
		abrir(FacturasActivity.class);
	}

	public void clickOnClientes(View view) {
		abrir(ClientesActivity.class);
	}

	public void clickOnProductos(View view) {
		abrir(ProductosActivity.class);
	}

	public void clickOnGrupos(View view) {
		abrir(GruposActivity.class);
	}

	public void clickOnIva(View view) {
		abrir(IvasActivity.class);
	}

	public void clickOnEmpresa(View view) {
		abrir(EmpresasActivity.class);
	}

	public void clickOnConfig(View view) {
		abrir(ConfiguracionActivity.class);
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
