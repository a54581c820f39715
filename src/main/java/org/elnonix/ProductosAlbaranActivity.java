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

import org.elnonix.bbdd.AlbaranSQLite;
import org.elnonix.core.ProductoAlbaran;
import org.elnonix.gui.ListAdapterProductoAlbaran;
import org.elnonix.gui.listview.IListView;

/**
 * Displays products associated with a delivery note in a list.
 *
 */
public class ProductosAlbaranActivity extends ListActivity {

	/**
	 * Reference to the delivery note related with the product adapter which is been currently list. 
	 */
	private int id_albaran;
	private ListAdapterProductoAlbaran mAdaptador;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.productosalbaran);
      
      // Obtain extra information from the intent
      Bundle extras = getIntent().getExtras(); 
      // -1 means no delivery note. getInt returns 0 for a missing key in a non-null bundle, so -1
      // remains only when the intent has no extras at all.
      this.id_albaran = -1;
      if(extras != null)
      {
    	  this.id_albaran = extras.getInt("id_albaran");
      }     
      
      if(this.id_albaran == -1)
      {
	      // Redirect to delivery note data
	      Toast.makeText(this, getString(R.string.guardar_previamente_albaran), Toast.LENGTH_LONG).show();
	      finish();
	      // finishActivity closes only activities this one started for result with that request
	      // code; here the layout ids are used as codes.
	      finishActivity(R.layout.albarantab);
	      finishActivity(R.layout.albarandatos);
	      Intent i = new Intent(this, AlbaranTabActivity.class);
	      i.putExtra("tab", getString(R.string.datos));
	      startActivity(i);
      }
      
  	  refreshAdaptador();
	  ListView list = findViewById(android.R.id.list);
	  registerForContextMenu(list);
    }
    
    /**
     * Refresh the adapter with the products of the delivery note.
     */
    private void refreshAdaptador(){
      ArrayList <IListView>list;
	  AlbaranSQLite bbdd = new AlbaranSQLite(this);
      // All products for this delivery note
  	  list = new ArrayList<IListView>(bbdd.getProductos(this.id_albaran));
  	  // Rebuilt on every refresh. The context menu reads positions from this field.
  	  mAdaptador = new ListAdapterProductoAlbaran(this, list);
  	  setListAdapter(mAdaptador);
  	  bbdd.close();
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
    	if (v.getId()==android.R.id.list) {
    		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    		ProductoAlbaran pf = (ProductoAlbaran)mAdaptador.getItem(info.position);
    		menu.setHeaderTitle(getString(R.string.producto)+": "+pf.getConcepto());
    		// Item ids 0 and 1 match the switch in onContextItemSelected.
    		menu.add(Menu.NONE, 0, 0, R.string.cambiar_cantidad);
    		menu.add(Menu.NONE, 1, 1, R.string.eliminar);
        }
      }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemId = item.getItemId();
		ProductoAlbaran p = (ProductoAlbaran)mAdaptador.getItem(info.position);
		switch(menuItemId) {
			case 0:
				editarCantidad(p, this);
				break;
			case 1:
				borrarProducto(p, this);
				break;		
		}
        return true;   
    }
    
    /**
     * Edit producto amount data.
     */
	public static void editarCantidad(ProductoAlbaran p, Context context) {	
		Intent i = new Intent(context, CantidadAlbaranActivity.class);
		i.putExtra("id_albaran_producto", p.getId());
		context.startActivity(i);
	}
	
	/**
	 * Delete product from SQLite after asking the user.
	 * @param p Product to delete from BBDD
	 * @param context Activity that called this method
	 */
	public static void borrarProducto(final ProductoAlbaran p, final Context context) {
		// The confirm handler casts context to ProductosAlbaranActivity, so only that activity may
		// call this.
		AlertDialog.Builder adb=new AlertDialog.Builder(context);
        adb.setMessage(context.getString(R.string.esta_seguro_borrar)+"\n"+context.getString(R.string.producto)+": "+p.getConcepto());
        // Only the buttons can close the dialog.
        adb.setCancelable(false);
        adb.setPositiveButton(context.getString(R.string.si), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
        	AlbaranSQLite bbdd = new AlbaranSQLite(context);
        	// Deletes by the ProductoAlbaran id, the line within the delivery note, and then
        	// reloads the list.
        	bbdd.deleteProducto(p.getId());
        	bbdd.close();
        	((ProductosAlbaranActivity) context).refreshAdaptador();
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
     * When the add button has been pressed a previous all products to choose should be displayed.
     * @param view
     */
    public void clickOnAddProducto(View view)
    {
    	finish();
    	Intent i = new Intent(this, ProductosParaAlbaranActivity.class);
    	// The delivery note id is forwarded so the chooser knows which note to add to.
    	i.putExtra("id_albaran", this.id_albaran);
    	startActivity(i);
    }
    
    /** 
     * Goes to main menu screen
     * @param view
     */
    public void clickOnHome(View view)
    {
    	// Also closes an albaranes screen started for result with that code before going home.
    	finishActivity(R.layout.albaranes);
    	finish();
    	Intent i = new Intent(this, MainActivity.class);
    	startActivity(i);   
    }
    
    /**
     * New behaviour for phone key down.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the delivery note list, closing the tab screens started for result with
        // these codes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        	finishActivity(R.layout.albarantab);
        	finishActivity(R.layout.albarandatos);
        	Intent intent = new Intent(this, AlbaranesActivity.class);
        	startActivity(intent);
        	return true;
        } else {
        	return super.onKeyDown(keyCode, event);
        }
    }
    
}
