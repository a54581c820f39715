package org.elnonix;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import org.elnonix.bbdd.ClienteSQLite;
import org.elnonix.core.Cliente;
import org.elnonix.gui.ListAdapterCliente;
import org.elnonix.gui.listview.IListView;

/**
 * Client list with a text filter, a latest/all toggle and a long-press menu to edit, delete or
 * open a client.
 */
public class ClientesActivity extends ListActivity {

	private ListAdapterCliente mAdaptador;
	/**
	 * Per instance, so a new list starts showing all clients, as its button label says.
	 */
	private boolean latest = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clientes);

		refreshAdaptador();
		// The context menu is registered on android.R.id.list, the id that onCreateContextMenu
		// checks.
		ListView list = findViewById(android.R.id.list);
		registerForContextMenu(list);
	}

	/**
	 * (re)Obtiene todos los clientes desde la bbdd y crea el adaptador para la
	 * vista y refresca la vista
	 */
	private void refreshAdaptador() {
		// Obtenemos todos los clientes de la bbdd y los guardamos en 'list'
		ClienteSQLite bbdd = new ClienteSQLite(this);
		ArrayList<IListView> list = new ArrayList<IListView>(
				bbdd.getAllClientes());
		// Creamos el adaptador con esos clientes y reestablecemos el adaptador
		// y refrescamos la vista
		mAdaptador = new ListAdapterCliente(this, list);
		getListView().setTextFilterEnabled(true);
		setListAdapter(mAdaptador);
		bbdd.close();
		// A new adapter shows every client, so the recent mode is applied to it again.
		if (latest) mAdaptador.getFilter().filter("_latest_");

		// Definir el evento al modificarse el texto
		EditText editTxt = this.findViewById(R.id.txtFiltro_cliente);

		// Each call, including the one after a deletion, adds one more watcher to the same field.
		// All of them read the mAdaptador field, so they filter the current adapter.
		editTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				System.out.println("Text [" + s + "] - Start [" + start
						+ "] - Before [" + before + "] - Count [" + count + "]");
				// Example: going from "abc" to "ab" gives before=1, count=0.
				if (count < before) {
					// We're deleting char so we need to reset the adapter data
					mAdaptador.resetData();
				}
				mAdaptador.getFilter().filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Evento para el menu popup que se mostrara al mantener pulsado un
	 * elemento de la lista instruye el menu con 3 opciones: -Modificar el
	 * cliente: llama a la actividad ClienteActivity pasando el Id del cliente
	 * -Borrar el cliente mostrando una alerta antes de proceder -Seleccionar el
	 * cliente abriendolo directamente la ventana de datos del cliente
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == android.R.id.list) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			Cliente c = (Cliente) mAdaptador.getItem(info.position);
			// Creamos el menu contextual(popup)
			menu.setHeaderTitle(this.getString(R.string.cliente) + ": "
					+ c.getNombre());
			// The item ids 0, 1 and 2 are the cases handled in onContextItemSelected.
			menu.add(Menu.NONE, 0, 0, R.string.modificar);
			menu.add(Menu.NONE, 1, 1, R.string.eliminar);
			menu.add(Menu.NONE, 2, 1, R.string.seleccionar);
		}
	}

	/**
	 * Evento al seleccionar una opcion del menu popup Dependiendo de la opcion
	 * realizara:
	 * 
	 * -Modificar disparara la actividad de edicion de cliente
	 * -Borrar disparara un dialogo de alerta y si se confima se borra el
	 * cliente con todas sus presupuestos y facturas -Seleccionar disparara la
	 * actividad de datos del cliente
	 */
	public boolean onContextItemSelected(MenuItem item) {
		// Info necesaria
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Id del elemento seleccionado
		int menuItemId = item.getItemId();
		// Cliente
		Cliente c = (Cliente) mAdaptador.getItem(info.position);
		switch (menuItemId) {
		case 0:
			// Modificar
			finish();
			editarCliente(c, this);
			break;
		case 1:
			// Eliminar
			borrarCliente(c, this);
			break;
		case 2:
			seleccionarCliente(c, this);
			break;
		}
		return true;
	}

	/**
	 * Dispara la actividad para modificar el cliente.
	 * 
	 * Pide el cliente como Parametro y pasa a la actividad de editar
	 * 
	 * @param c
	 *            Cliente a editar
	 * @param context
	 *            Contexto desde el que se ejecuta ('this')
	 */
	public static void editarCliente(Cliente c, Context context) {
		// The "id_cliente" key must match what ClienteActivity and ClienteDatosActivity read.
		// Those treat a missing Bundle as no client.
		Intent intent = new Intent(context, ClienteActivity.class);
		intent.putExtra("id_cliente", c.getId());
		context.startActivity(intent);
	}

	/**
	 * Abre el cliente mostrando sus datos
	 * 
	 * Dispara la actividad ClienteDatosActivity pasando como parametro el id
	 * del cliente
	 * 
	 * @param c
	 *            Cliente a mostrar
	 * @param context
	 *            Contexto desde el que se ejecuta ('this')
	 */
	public static void seleccionarCliente(Cliente c, Context context) {
		Intent intent = new Intent(context, ClienteDatosActivity.class);
		intent.putExtra("id_cliente", c.getId());
		context.startActivity(intent);
	}

	/**
	 * Dispara la actividad con todos los totales presupuestos y facturas del
	 * cliente.
	 * 
	 * @param c
	 *            Cliente del que queremos ver los total de
	 *            presupuestos-facturas
	 * @param context
	 *            Contexto desde el que se ejecuta ('this')
	 */
	public static void totalesCliente(Cliente c, Context context) {
		Intent intent = new Intent(context, TotalClienteActivity.class);
		intent.putExtra("id_cliente", c.getId());
		context.startActivity(intent);
	}

	/**
	 * Borra el cliente de la base de datos tras una alerta de confirmacion
	 * 
	 * Crea un dialogo de alerta y borra el cliente de la base de datos si se
	 * confirma la alerta. Borra ademas todos los presupuestos y facturas suyos.
	 * 
	 * @param c
	 *            Cliente a borrar
	 * @param context
	 *            Contexto desde el que se ejecuta ('this')
	 */
	public static void borrarCliente(final Cliente c, final Context context) {
		// Mensaje de confirmacion
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setMessage(context.getString(R.string.borrara_todos_presupuestos_facturas)
				+ " \n"
				+ context.getString(R.string.esta_seguro_borrar)+"\n"
				+ context.getString(R.string.cliente)
				+ ": "
				+ c.getNombre());
		// Not cancelable, so only Si or No closes the dialog.
		adb.setCancelable(false);
		adb.setPositiveButton(context.getString(R.string.si),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// context must be a ClientesActivity. After deleting, it is cast to
						// refresh the list, and any other Context throws ClassCastException.
						ClienteSQLite bbdd = new ClienteSQLite(context);
						bbdd.deleteCliente(c);
						bbdd.close();
						((ClientesActivity) context).refreshAdaptador();
					}
				});
		adb.setNegativeButton(context.getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		// show() returns at once; the deletion happens later, in the Si handler.
		adb.show();
	}

	public void clickOnAddCliente(View view) {
		// Nuevo cliente
		Intent i = new Intent(this, ClienteActivity.class);
		// Started without extras, so ClienteActivity opens empty and saves a new client. This list
		// closes, since the form opens a new list when it is saved or left.
		finish();
		startActivity(i);
	}

	public void clickOnHome(View view) {
		finish();
		// Lanzar el main
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void clickOnFiltro(View view) {
		// Ocultar el teclado cuando filtro.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
	}

	public void clickOnRecientes(View view) {
		// Recuperamos el boton recientes
		Button bRecientes = findViewById(R.id.btRecientesCliente_Listado);
		// Cambiamos la variable para saber su estado
		latest = !latest;
		// Cambiamos el filtro del adapter
		if (mAdaptador != null) {
			if (latest) {
				// These keywords go through the same filter as typed text. The button label names
				// the mode the next press switches to.
				mAdaptador.getFilter().filter("_latest_");
				bRecientes.setText(R.string.all);
			} else {
				mAdaptador.getFilter().filter("_all_");
				bRecientes.setText(R.string.latest);
			}
		}
	}

}
