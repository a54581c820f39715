/*
 * Shows the companies stored in the database as a list, marking the one whose id is saved under
 * "id_seleccionada" in the "fichero_configuracion" preferences, and gives each row a context menu
 * to select, edit or delete it. refreshAdaptador rebuilds the shared static adapter from the
 * database and that stored id, so selecting or confirming a deletion both end by calling it to
 * redraw the list. Editing and adding open EmpresaActivity, with "id_empresa" passed only when
 * editing. The home button and the back key both finish this screen and start MainActivity.
 */
package org.elnonix;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import org.elnonix.bbdd.EmpresaSQLite;
import org.elnonix.core.Empresa;
import org.elnonix.gui.ListAdapterEmpresa;
import org.elnonix.gui.listview.IListView;

public class EmpresasActivity extends ListActivity {

	/**
	 * Static so the static helpers can replace it; each refreshAdaptador call swaps in a new
	 * instance, and the context menu handlers read it to turn a row position into its Empresa.
	 */
	private static ListAdapterEmpresa mAdaptador;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empresas);

		// Runs before the context menu is registered, because both context menu handlers read
		// mAdaptador.
		refreshAdaptador(this);

		ListView list = findViewById(android.R.id.list);
		registerForContextMenu(list);
	}

	/**
	 * Loads every company with getAllEmpresas(false), wraps them in a new adapter that knows the
	 * selected id, installs it on the activity and then closes the database. The casts mean the
	 * context passed in must be an EmpresasActivity, otherwise a ClassCastException is thrown.
	 */
	private static void refreshAdaptador(Context context) {
		EmpresaSQLite bbdd = new EmpresaSQLite(context);
		SharedPreferences settings = context.getSharedPreferences(
				"fichero_configuracion", MODE_PRIVATE);
		// Falls back to 1 when no company has been selected yet.
		int idEmpresaSeleccionada = settings.getInt(
				"id_seleccionada", 1);
		ArrayList<IListView> list = new ArrayList<IListView>(bbdd
				.getAllEmpresas(false));
		mAdaptador = new ListAdapterEmpresa((EmpresasActivity) context, list);
		mAdaptador.setIdEmpresaSeleccionada(idEmpresaSeleccionada);
		((EmpresasActivity) context).setListAdapter(mAdaptador);
		bbdd.close();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// Only list rows get this menu; the item ids 0, 1 and 2 given here are the values
		// onContextItemSelected switches on.
		if (v.getId() == android.R.id.list) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

			Empresa e = (Empresa) mAdaptador.getItem(info.position);

			menu.setHeaderTitle(getString(R.string.empresa) + ": "
					+ e.getNombre());
			menu.add(Menu.NONE, 0, 0, R.string.seleccionar);
			menu.add(Menu.NONE, 1, 1, R.string.modificar);
			menu.add(Menu.NONE, 2, 2, R.string.eliminar);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int menuItemIndex = item.getItemId();
		Empresa e = (Empresa) mAdaptador.getItem(info.position);
		// An id other than 0 to 2 matches no case, but the method still returns true and reports
		// the item as handled.
		switch (menuItemIndex) {
		case 0:
			seleccionarEmpresa(e, this);
			break;
		case 1:
			editarEmpresa(e, this);
			break;
		case 2:
			borrarEmpresa(e, this);
			break;
		}
		return true;
	}

	public static void seleccionarEmpresa(Empresa e, Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"fichero_configuracion", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// commit writes synchronously, so the refresh that follows reads the new id.
		editor.putInt("id_seleccionada", e.getId());
		editor.commit();
		refreshAdaptador(context);
	}

	public static void editarEmpresa(Empresa e, Context context) {
		// Se crea un intent y se indica que Activity se llama (EmpresaActivity)
		Intent i = new Intent(context, EmpresaActivity.class);
		i.putExtra("id_empresa", e.getId());
		// Se llama al Activity a traves del Intent
		context.startActivity(i);
	}

	public static void borrarEmpresa(Empresa e, Context context) {
		// Final copies are needed because the anonymous listener captures them.
		final Empresa eF = e;
		final Context contextF = context;
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setMessage(context.getString(R.string.esta_seguro_borrar) + "\n"
				+ context.getString(R.string.empresa) + ": " + e.getNombre());
		// The dialog can't be dismissed without a choice, so the user has to answer yes or no; the
		// database is touched and the list refreshed only on yes.
		adb.setCancelable(false);
		adb.setPositiveButton(context.getString(R.string.si),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						EmpresaSQLite bbdd = new EmpresaSQLite(contextF);
						bbdd.deleteEmpresa(eF);
						bbdd.close();
						refreshAdaptador((EmpresasActivity) contextF);
					}
				});
		adb.setNegativeButton(context.getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		adb.show();
	}

	public void clickOnAddEmpresa(View view) {
		// Se crea un intent y se indica que Activity se llama (EmpresaActivity)
		Intent i = new Intent(this, EmpresaActivity.class);
		// Se llama al Activity a traves del Intent
		startActivity(i);
	}

	public void clickOnHome(View view) {
		// Finishing first replaces this screen with MainActivity instead of stacking it on top.
		finish();
		// Se crea un intent y se indica que Activity se llama (MainActivity)
		Intent i = new Intent(this, MainActivity.class);
		// Se llama al Activity a traves del Intent
		startActivity(i);
	}

	/* manage back button */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Does the same as clickOnHome; returning true consumes the key so the default back
			// handling doesn't also run.
			finish();
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
