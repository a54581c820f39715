/*
 * Lists the products attached to one budget, read from PresupuestoSQLite by the budget id passed
 * in the launching intent, and lets the user change a product's quantity or delete it from a
 * long-press context menu. onCreate reads the id, fills the list through refreshAdaptador and
 * registers the list for the context menu. The menu handler maps item ids 0 and 1 to
 * editarCantidad and borrarProducto. Deletion asks for confirmation and then reloads the list from
 * the database. Each navigation handler finishes this screen and starts another one in its place.
 */
package org.elnonix;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.elnonix.bbdd.PresupuestoSQLite;
import org.elnonix.core.ProductoPresupuesto;
import org.elnonix.gui.ListAdapterProductoPresupuesto;
import org.elnonix.gui.listview.IListView;

public class ProductosPresupuestoActivity extends ListActivity {

	private ListAdapterProductoPresupuesto mAdaptador;
	
	private int id_presupuesto;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.productospresupuesto);
	    
	    Bundle extras = getIntent().getExtras();
	    // When the intent carries no extras, the id becomes -1, which the next check treats as
	    // "budget not saved yet".
	    id_presupuesto = extras==null? -1 : extras.getInt("id_presupuesto");
	    // Shows a message, closes this screen and opens PresupuestoTabActivity on the tab named by
	    // the "datos" string. finish() does not stop this method, so the list below is still
	    // loaded, for id -1.
	    if(id_presupuesto == -1) {
	    	Toast.makeText(this, getString(R.string.guardar_previamente_presupuesto), Toast.LENGTH_LONG).show();
	    	this.finish();
	    	// finishActivity closes any activity this one started for result with that request
	    	// code; layout ids serve as request codes here.
	    	this.finishActivity(R.layout.presupuestotab);
	    	this.finishActivity(R.layout.presupuestodatos);
			Intent i = new Intent(this, PresupuestoTabActivity.class);
			i.putExtra("tab", this.getString(R.string.datos));
			this.startActivity(i); 
	    }
	    refreshAdaptador();
	    
	    // Asociar el menu contextual a la lista
        ListView list = findViewById(android.R.id.list);
		this.registerForContextMenu(list);
	}
	
	/**
	 * Opens a fresh database helper, copies the budget's products into a list typed as IListView
	 * for the adapter, replaces the adapter and closes the helper. It runs at start and after each
	 * deletion so the list matches the database.
	 */
	private void refreshAdaptador() {
		PresupuestoSQLite bbdd = new PresupuestoSQLite(this);
		ArrayList<IListView> list = new ArrayList<>(bbdd.getProductos(id_presupuesto));
		mAdaptador = new ListAdapterProductoPresupuesto(this, list);
		this.setListAdapter(mAdaptador);
		bbdd.close();
	}
	
	// Creamos el menu contextual
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	  if (v.getId() == android.R.id.list) {
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    // The adapter holds IListView items, so the row at the long-pressed position is cast back
	    // to ProductoPresupuesto.
	    ProductoPresupuesto pp = (ProductoPresupuesto)mAdaptador.getItem(info.position);
	    menu.setHeaderTitle(this.getString(R.string.producto)+": "+pp.getConcepto());
	    // The item ids 0 and 1 must match the switch cases in onContextItemSelected.
	    menu.add(Menu.NONE, 0, 0, R.string.cambiar_cantidad);
		menu.add(Menu.NONE, 1, 1, R.string.eliminar);
	  }
	}
	
	// Asociamos las acciones al menu contextual
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int menuItemId = item.getItemId();
		ProductoPresupuesto p = (ProductoPresupuesto)mAdaptador.getItem(info.position);
		
		switch (menuItemId) {
		case 0:
			// Cambiar cantidad
			editarCantidad(p, this);
			break;
		case 1:
			// Eliminar
	    	borrarProducto(p, this);
			break;
		default:
			break;
		}
		// Returns true for every item id, unknown ones included, so the event is always consumed
		// here.
		return true;
	}
	
	/**
	 * Static so it can be called with any Context; passes the product row's id under
	 * "id_presupuesto_producto".
	 */
	public static void editarCantidad(ProductoPresupuesto p, Context context) {
		Intent i = new Intent(context, CantidadPresupuestoActivity.class);
		i.putExtra("id_presupuesto_producto", p.getId());
		context.startActivity(i);
	}
	
	/**
	 * The context must be a ProductosPresupuestoActivity, because the "yes" handler casts it to
	 * reload the list after the row has been deleted.
	 */
	public static void borrarProducto(ProductoPresupuesto p, final Context context) {
		final ProductoPresupuesto ppF = p;
		final Context contextF = context;
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
	    adb.setMessage(context.getString(R.string.esta_seguro_borrar)+
	    		"\n"+context.getString(R.string.producto)+": "+
	    		p.getConcepto());
	    // Not cancelable, so only the two buttons close the dialog.
	    adb.setCancelable(false);
	    adb.setPositiveButton(context.getString(R.string.si),	
	    		new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                	PresupuestoSQLite bbdd = new PresupuestoSQLite(contextF);
	        			bbdd.deleteProducto(ppF.getId());
	        			bbdd.close();
	        			((ProductosPresupuestoActivity)contextF).refreshAdaptador();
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
	
    /**
     * Replaces this screen with the product picker for the same budget id.
     */
    public void clickOnAddProducto(View view) {
    	this.finish();
		Intent i = new Intent(this, ProductosParaPresupuestoActivity.class);
		i.putExtra("id_presupuesto", id_presupuesto);
		this.startActivity(i);
    }
    
    public void clickOnHome(View view) {
    	this.finishActivity(R.layout.presupuestos);
    	this.finish();
		Intent i = new Intent(this, MainActivity.class);
		this.startActivity(i);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen and opens PresupuestosActivity instead of returning through the
        // back stack; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	this.finish();
        	this.finishActivity(R.layout.presupuestotab);
        	this.finishActivity(R.layout.presupuestodatos);
        	Intent intent = new Intent(this, PresupuestosActivity.class);
    		this.startActivity(intent);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
