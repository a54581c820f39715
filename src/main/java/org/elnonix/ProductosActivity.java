package org.elnonix;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;

import org.elnonix.bbdd.GrupoSQLite;
import org.elnonix.bbdd.ProductoSQLite;
import org.elnonix.core.Grupo;
import org.elnonix.core.Producto;
import org.elnonix.gui.ListAdapterProducto;
import org.elnonix.gui.listview.IListView;

/**
 * Displays products in a list.
 * The products are filtered depending on the group selected.
 *
 */
public class ProductosActivity extends ListActivity {

	/**
	 * Key to save in local file the latest group sel.
	 */
    public static final String DESPLEGABLE_GRUPO_SELECCION = "desplegable_grupo_producto_seleccion";
    
    private ListAdapterProducto mAdaptador;
    /**
     * Per instance, so a new list starts showing all products, as its button label says. Only
     * clickOnRecientes flips it.
     */
    private boolean latest = false;
    private TextWatcher filtro;
    
    /**
     * Stays -1 until onCreate reads the stored company. If nothing is stored, the preference
     * default of 1 is used.
     */
    private int idEmpresaSeleccionada = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
        setContentView(R.layout.productos);
        
        // The spinner listener writes to the same private preferences file,
        // so the two names must stay equal.
        SharedPreferences prefs = getSharedPreferences("fichero_configuracion", MODE_PRIVATE);
        
        // Selected company
        this.idEmpresaSeleccionada = prefs.getInt("id_seleccionada", 1);

		// Spinner with groups
		Spinner desplegableGrupo = findViewById(R.id.boxGrupo_producto);
		GrupoSQLite grupoSQLite = new GrupoSQLite(this);
		ArrayList <Grupo> gruposArray = grupoSQLite.getAllGrupos();
		ArrayList <String> grupos = new ArrayList<String>();
		// Spinner entries are group display names, in the order getAllGrupos returns them. Only
		// the position is persisted, so a change in that order points the stored selection at a
		// different group.
		for(int i=0; i<gruposArray.size();i++)
			grupos.add(gruposArray.get(i).getListViewNombre());
		
		// Populate group spinner
		ArrayAdapter<String> grupoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		grupoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		String [] gruposA =  grupos.toArray(new String[]{});
		for (int i=0;i<gruposA.length;i++){
			grupoAdapter.add(gruposA[i]);
			grupoAdapter.notifyDataSetChanged();
		}	
		desplegableGrupo.setAdapter(grupoAdapter);
		grupoSQLite.close();
		
		// Select the last selected group by default
		int selectGrupo = (int)prefs.getLong(DESPLEGABLE_GRUPO_SELECCION, 0);
		// The stored position is only restored while it is still in range. For example, a stored 5
		// with 3 groups keeps the spinner's default selection.
		if (grupoAdapter.getCount() > selectGrupo)
			desplegableGrupo.setSelection(selectGrupo);

		// Listener to persist selected group
		desplegableGrupo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			/** 
			 * Store the current selected group
			 */
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
		        // Writes under the same key onCreate reads back, so the last chosen position
		        // survives leaving the screen.
		        SharedPreferences prefs = ProductosActivity.this.getSharedPreferences("fichero_configuracion", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong(DESPLEGABLE_GRUPO_SELECCION, parent.getSelectedItemPosition());
				editor.commit();
				
				// Update the adapter with new data and notify
				ProductosActivity.this.refreshAdaptador();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		
		refreshAdaptador();
		
		ListView list = findViewById(android.R.id.list);
		registerForContextMenu(list);
    }
    
    /**
     * Refresh the adapter based on group selected.
     */
    private void refreshAdaptador(){
      Spinner desplegableGrupo = findViewById(R.id.boxGrupo_producto);
      // The selected item is the group's display name string, and that string is what the product
      // query receives as the group. It is null when there are no groups.
      String nombreGrupo = (String)desplegableGrupo.getSelectedItem();
    	
      ArrayList <IListView>list;
	  ProductoSQLite bbdd = new ProductoSQLite(this);
      // All products
  	  list = new ArrayList<IListView>(bbdd.getAllProductos());
  	  // Products by groups and company
  	  list = new ArrayList <IListView>(bbdd.getProductosByGrupoAndEmpresa(nombreGrupo, this.idEmpresaSeleccionada));
  	  
  	  // A new adapter is built on every refresh, so a text filter applied earlier is not carried
  	  // over; the recientes mode is applied again. mAdaptador must be reassigned here because the
  	  // filter and context menu read it.
  	  mAdaptador = new ListAdapterProducto(this, list);
  	  getListView().setTextFilterEnabled(true);
  	  setListAdapter(mAdaptador);
  	  bbdd.close();
  	  if (latest) mAdaptador.getFilter().filter("_latest_");
  	  
  	  // Filtering of products adapter based on free text
  	  EditText editTxt = this.findViewById(R.id.txtFiltro_producto);
      
      // One watcher at a time: the one from the previous refresh is removed first.
      editTxt.removeTextChangedListener(filtro);
      editTxt.addTextChangedListener(filtro = new TextWatcher() {
      	public void onTextChanged(CharSequence s, int start, int before, int count) {
System.out.println("Text ["+s+"] - Start ["+start+"] - Before ["+before+"] - Count ["+count+"]");
      		// When text is removed (count < before; "abc" to "ab" gives before 1, count 0),
      		// resetData is called first. When text is added, the filter runs without a reset.
      		if(count < before) ProductosActivity.this.mAdaptador.resetData();
      		ProductosActivity.this.mAdaptador.getFilter().filter(s.toString());
      	}
      	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      	}
      	public void afterTextChanged(Editable s) {
      	}
      });
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	if (v.getId()==android.R.id.list) {
    		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    		// info.position indexes the current mAdaptador. onContextItemSelected reads the same
    		// position from the same adapter.
    		Producto p = (Producto)mAdaptador.getItem(info.position);
    		menu.setHeaderTitle(getString(R.string.producto)+": "+p.getConcepto());
    		// Item ids 0 and 1 are the values onContextItemSelected switches on.
    		menu.add(Menu.NONE, 0, 0, R.string.modificar);
    		menu.add(Menu.NONE, 1, 1, R.string.eliminar);
        }
      }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemId = item.getItemId();
        Producto p = (Producto)mAdaptador.getItem(info.position);
		switch(menuItemId) {
			// finish() only schedules closing this screen, so editarProducto can still start the
			// editor from this context.
			case 0:
				this.finish();
				editarProducto(p, this);
				break;
			case 1:
				borrarProducto(p, this);
				break;		
		}
        // Every item counts as handled.
        return true;   
    }
    
    /**
     * Edit product data or editing mode of a product.
     */
	public static void editarProducto(Producto p, Context context) {	
		Intent i = new Intent(context, ProductoActivity.class);
		i.putExtra("id_producto", p.getId());
		// Every extra except id_producto is sent as -1.
		i.putExtra("coste", -1.0f);
		i.putExtra("precio", -1.0f);
		i.putExtra("id_iva", -1L);
		i.putExtra("id_grupo", -1L);
		i.putExtra("id_empresa", -1L);
		context.startActivity(i);
	}
	
	/**
	 * Delete product from SQLite after asking the user.
	 * @param p Product to delete from BBDD
	 * @param context Activity that called this method
	 */
	public static void borrarProducto(final Producto p, final Context context) {
		// The confirm handler casts context to ProductosActivity, so only that activity may call
		// this.
		AlertDialog.Builder adb=new AlertDialog.Builder(context);
        adb.setMessage(context.getString(R.string.borrara_de_presupuestos_facturas)+" \n" +
        		context.getString(R.string.esta_seguro_borrar)+"\n"+context.getString(R.string.producto)+": "+p.getConcepto());
        // The dialog closes only through its buttons, not through Back or an outside touch.
        adb.setCancelable(false);
        adb.setPositiveButton(context.getString(R.string.si), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              	ProductoSQLite bbdd = new ProductoSQLite(context);
              	bbdd.deleteProducto(p);
              	bbdd.close();
        	  ((ProductosActivity) context).refreshAdaptador();
            }
       	});
          
        adb.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
           	public void onClick(DialogInterface dialog, int which) {
               dialog.cancel();
            }
        });
          
        adb.show();
	}
    
    /**
     * When the add button has been pressed a new product should be created.
     * @param view
     */
    public void clickOnAddProducto(View view)
    {
    	// Starts ProductoActivity with no extras, unlike editarProducto.
    	finish();
    	Intent i = new Intent(this, ProductoActivity.class);
    	startActivity(i);
    }
    
    /** 
     * Goes to main menu screen
     * @param view
     */
    public void clickOnHome(View view)
    {
    	finish();
    	Intent i = new Intent(this, MainActivity.class);
    	startActivity(i);   
    }
    
    /**
     * Hide keyboard
     * @param view
     */
    public void clickOnFiltro(View view)
    {
    	InputMethodManager imm = (InputMethodManager)getSystemService(
    		      Context.INPUT_METHOD_SERVICE);
    	// Hides the soft keyboard of the window the tapped view belongs to.
    	imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }
    
    /**
     * New behaviour for phone key down.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen and opens MainActivity instead of returning to the previous
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        	Intent intent = new Intent(this, MainActivity.class);
        	startActivity(intent);
        	return true;
        } else {
        	return super.onKeyDown(keyCode, event);
        }
    }
    
    /**
     * Refresh the list based on RECIENTES button
     * @param view
     */
    public void clickOnRecientes(View view)
    {
    	Button bRecientes = this.findViewById(R.id.btRecientesProducto_Listado);
    	
    	// The flag flips before the filter is chosen, so taps alternate between "_latest_" and
    	// "_all_". The button label then names the other mode.
    	latest = !latest;
    	if(mAdaptador !=null){
    		if(latest){
    			mAdaptador.getFilter().filter("_latest_");
    			bRecientes.setText(R.string.all);
    		}else{ 		
    			mAdaptador.getFilter().filter("_all_");
    			bRecientes.setText(R.string.latest);
    		}
    	}
    }
    
}
