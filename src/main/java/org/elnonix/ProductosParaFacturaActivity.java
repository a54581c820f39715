package org.elnonix;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.elnonix.bbdd.FacturaSQLite;
import org.elnonix.bbdd.GrupoSQLite;
import org.elnonix.bbdd.ProductoSQLite;
import org.elnonix.core.Grupo;
import org.elnonix.core.Producto;
import org.elnonix.gui.ListAdapterProductoParaFactura;
import org.elnonix.gui.listview.IListView;

/**
 * Lists the selected company's products by group so one can be added to the factura named by the
 * "id_factura" extra. Picking a product adds a line and opens the quantity screen.
 */
public class ProductosParaFacturaActivity extends ListActivity {

	private int idEmpresaSeleccionada;
	private int id_factura;
	private ListAdapterProductoParaFactura mAdaptador;
	private TextWatcher filtro;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productos);

		// Obtenemos la empresa seleccionada
		SharedPreferences prefs = getSharedPreferences("fichero_configuracion", Context.MODE_PRIVATE);
		// Falls back to company 1 when no company has been saved.
		idEmpresaSeleccionada = prefs.getInt("id_seleccionada", 1);

		Bundle extras = getIntent().getExtras();
		// With no extras the id becomes -1. With extras but no "id_factura" key, Bundle.getInt
		// gives 0.
		id_factura = (extras == null) ? -1 : extras.getInt("id_factura");

		TextView lblProductos = findViewById(R.id.lblProductos);
		lblProductos.setText(getString(R.string.add_producto_factura));

		// Desactivamos el botón de producto en la pantalla de listado de productos
		Button btAddProducto = findViewById(R.id.btAddProducto_Listado);
		btAddProducto.setEnabled(false);
		// Recientes binds clickOnRecientes, which only ProductosActivity has
		Button btRecientes = findViewById(R.id.btRecientesProducto_Listado);
		btRecientes.setEnabled(false);

		// Cargamos el spinner de grupos
		Spinner desplegableGrupo = findViewById(R.id.boxGrupo_producto);
		GrupoSQLite grupoSQLite = new GrupoSQLite(this);
		ArrayList<Grupo> gruposArray = grupoSQLite.getAllGrupos();

		ArrayList<String> grupos = new ArrayList<>();
		int i;
		for (i = 0; i < gruposArray.size(); i++) {
			grupos.add(gruposArray.get(i).getListViewNombre());
		}

		ArrayAdapter<String> grupoAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
		grupoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		String[] gruposA = grupos.toArray(new String[0]);
		for (i = 0; i < gruposA.length; i++) {
			grupoAdapter.add(gruposA[i]);
			grupoAdapter.notifyDataSetChanged();
		}
		desplegableGrupo.setAdapter(grupoAdapter);
		grupoSQLite.close();

		// Obtenemos el grupo de producto seleccionado en el desplegable
		int selectGrupo = (int) prefs.getLong("desplegable_grupo_producto_seleccion", 0);

		// Reseteamos la seleccion del desplegable de grupos de producto
		if (grupoAdapter.getCount() > selectGrupo) {
			// The saved position is shared with the albaran and presupuesto pickers and may come
			// from a longer group list, so it is applied only while in range. For example, a saved
			// 5 with 3 groups keeps the first group.
			desplegableGrupo.setSelection(selectGrupo);
		}

		// The spinner also reports its first selection through this listener once laid out, so the
		// list is normally loaded again after the call below.
		desplegableGrupo.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				SharedPreferences prefs = getSharedPreferences("fichero_configuracion", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();

				// Obtenemos la seleccion del desplegable de grupos de producto
				editor.putLong("desplegable_grupo_producto_seleccion", adapter.getSelectedItemPosition());
				editor.commit();

				// Refrescamos el ListView de productos
				refreshAdaptador();
			}

			public @SuppressWarnings("rawtypes")
			void onNothingSelected(AdapterView adapter) {
			}
		});

		refreshAdaptador();

		ListView list = findViewById(android.R.id.list);
		registerForContextMenu(list);

	}

	/**
	 * Rebuilds the adapter for the group selected now. It runs from onCreate and on every spinner
	 * change.
	 */
	private void refreshAdaptador() {
		// Obtenemos el grupo seleccionado en el desplegable
		Spinner desplegableGrupo = findViewById(R.id.boxGrupo_producto);
		// The item is the group's list-view name, not a numeric id, and is null when there are no
		// groups.
		String nombreGrupo = (String) desplegableGrupo.getSelectedItem();

		ProductoSQLite bbdd = new ProductoSQLite(this);
		ArrayList<IListView> list = new ArrayList<>(bbdd.getProductosByGrupoAndEmpresa(nombreGrupo,
				idEmpresaSeleccionada));

		mAdaptador = new ListAdapterProductoParaFactura(this, list);
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		setListAdapter(mAdaptador);
		bbdd.close();

		// Modificacion de Filtro
		EditText editTxt = findViewById(R.id.txtFiltro_producto);
		// The watcher reads the mAdaptador field when the text changes, so it filters whichever
		// adapter the latest refresh installed; the one from the previous refresh is removed first.
		editTxt.removeTextChangedListener(filtro);
		editTxt.addTextChangedListener(filtro = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				System.out.println("Text [" + s + "] - Start [" + start + "] - Before [" + before + "] - Count ["
						+ count + "]");

				// A replacement shorter than the text it replaced means characters were removed:
				// "ab" to "a" gives before 1, count 0. The data is reset so filtering starts again
				// from the full list.
				if (count < before) {
					// We're deleting char so we need to reset the adapter data
					mAdaptador.resetData();
				}

				mAdaptador.getFilter().filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		// Fin de modificcion para Filtrar
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		if (mAdaptador != null) {
			Producto p = (Producto) mAdaptador.getItem(position);

			FacturaSQLite facturaSQLite = new FacturaSQLite(this);
			// The new line starts at quantity 1.0 with the product's current price and cost. The
			// row id returned is narrowed to int for the next screen.
			int id_factura_producto = (int) facturaSQLite.insertProducto(id_factura, p.getId(), p.getPrecio(),
					p.getCoste(), 1.0f);
			facturaSQLite.close();

			// Cerramos la activity y retrocedemos al listado de productos de la factura
			finish();

			// Vamos a la pantalla para introducir la cantidad del producto en la factura
			Intent i = new Intent(this, CantidadFacturaActivity.class);
			// finish() above only schedules the close, so this code still runs. Going back from
			// the quantity screen then skips this picker.
			i.putExtra("id_factura_producto", id_factura_producto);
			startActivity(i);

		}
	}

	public void clickOnAddProducto(View view) {
		Intent i = new Intent(this, ProductoActivity.class);
		startActivity(i);
	}

	public void clickOnHome(View view) {
		// finishActivity closes only an activity this one started for a result with that request
		// code. The layout id serves as the code.
		finishActivity(R.layout.facturas);
		finish();

		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
	}

	public void clickOnFiltro(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard opened by the filter field.
		imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Cerramos este TAB y el de la factura seleccionada
			finish();
			// Each call closes a tab screen started from here for a result under that layout id.
			// Nothing is closed otherwise.
			finishActivity(R.layout.facturadatos);
			finishActivity(R.layout.productosfactura);
			finishActivity(R.layout.facturatab);

			// Vamos a la activity del TAB de productos de la factura
			Intent i = new Intent(this, FacturaTabActivity.class);
			// A new tab activity reopens the same factura on its productos tab.
			i.putExtra("id_factura", id_factura);
			i.putExtra("tab", getString(R.string.productos));
			startActivity(i);

			// Returning true consumes the key so the default back handling does not also run.
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}

	public int getIdFactura() {
		return id_factura;
	}
}
