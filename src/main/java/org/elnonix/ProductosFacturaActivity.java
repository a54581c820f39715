/*
 * Lists the line items of one invoice, read from FacturaSQLite by the id_factura extra, and lets
 * the user change a line's quantity or delete it from a long-press context menu. onCreate reads
 * the id, sends the user to the invoice data tab when no usable id arrived, then builds the
 * adapter and registers the menu. refreshAdaptador replaces the adapter after each deletion, so
 * the menu always reads rows from the list on screen. The add, home and back actions each finish
 * this screen before starting the next one.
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

import org.elnonix.bbdd.FacturaSQLite;
import org.elnonix.core.ProductoFactura;
import org.elnonix.gui.ListAdapterProductoFactura;
import org.elnonix.gui.listview.IListView;

/**
 * Displays products associated with an invoice in a list.
 *
 */
public class ProductosFacturaActivity extends ListActivity {

	/**
	 * Reference to the invoice related with the product adapter which is been currently list. 
	 */
	private int id_factura;
	/**
	 * Replaced on every refresh; the context menu methods take rows from it by position.
	 */
	private ListAdapterProductoFactura mAdaptador;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.productosfactura);
      
      // Obtain extra information from the intent
      Bundle extras = getIntent().getExtras(); 
      this.id_factura = -1;
      if(extras != null)
      {
    	  // Bundle.getInt returns 0 when the key is absent, so only missing extras or an explicit
    	  // -1 lead to the redirect below.
    	  this.id_factura = extras.getInt("id_factura");
      }     
      
      if(this.id_factura == -1)
      {
	      // Redirect to invoice data
	      Toast.makeText(this, getString(R.string.guardar_previamente_factura), Toast.LENGTH_LONG).show();
	      finish();
	      // finishActivity closes only activities this one started for a result with the same
	      // request code, here layout ids.
	      finishActivity(R.layout.facturatab);
	      finishActivity(R.layout.facturadatos);
	      Intent i = new Intent(this, FacturaTabActivity.class);
	      i.putExtra("tab", getString(R.string.datos));
	      startActivity(i);
      }
      
  	  // Reached on the redirect path too, because finish() does not end onCreate, so the list is
  	  // still loaded with id -1.
  	  refreshAdaptador();
	  ListView list = findViewById(android.R.id.list);
	  registerForContextMenu(list);
    }
    
    /**
     * Refresh the adapter with the products of the invoice.
     */
    private void refreshAdaptador(){
      ArrayList <IListView>list;
	  FacturaSQLite bbdd = new FacturaSQLite(this);
      // All products for this invoice
  	  list = new ArrayList<IListView>(bbdd.getProductos(this.id_factura));
  	  // A fresh adapter each time instead of updating the old one, so the list matches what the
  	  // database returned.
  	  mAdaptador = new ListAdapterProductoFactura(this, list);
  	  setListAdapter(mAdaptador);
  	  bbdd.close();
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
    	if (v.getId()==android.R.id.list) {
    		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    		// The cast requires every row in the adapter to be a ProductoFactura.
    		ProductoFactura pf = (ProductoFactura)mAdaptador.getItem(info.position);
    		menu.setHeaderTitle(getString(R.string.producto)+": "+pf.getConcepto());
    		menu.add(Menu.NONE, 0, 0, R.string.cambiar_cantidad);
    		menu.add(Menu.NONE, 1, 1, R.string.eliminar);
        }
      }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemId = item.getItemId();
		ProductoFactura p = (ProductoFactura)mAdaptador.getItem(info.position);
		switch(menuItemId) {
			case 0:
				// The quantity screen gets the id of the invoice line, not of the product itself.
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
	public static void editarCantidad(ProductoFactura p, Context context) {	
		Intent i = new Intent(context, CantidadFacturaActivity.class);
		i.putExtra("id_factura_producto", p.getId());
		context.startActivity(i);
	}
	
	/**
	 * Delete product from SQLite after asking the user.
	 * @param p Product to delete from BBDD
	 * @param context Activity that called this method
	 */
	public static void borrarProducto(final ProductoFactura p, final Context context) {
		AlertDialog.Builder adb=new AlertDialog.Builder(context);
        adb.setMessage(context.getString(R.string.esta_seguro_borrar)+"\n"+context.getString(R.string.producto)+": "+p.getConcepto());
        // With cancel disabled, the back key does not close the dialog; the user must pick yes or
        // no.
        adb.setCancelable(false);
        adb.setPositiveButton(context.getString(R.string.si), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
        	// Runs only on yes. Afterwards the list is refreshed through a cast, so context must
        	// be a ProductosFacturaActivity.
        	FacturaSQLite bbdd = new FacturaSQLite(context);
        	bbdd.deleteProducto(p.getId());
        	bbdd.close();
        	((ProductosFacturaActivity) context).refreshAdaptador();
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
    	Intent i = new Intent(this, ProductosParaFacturaActivity.class);
    	// Hands the invoice id to the chooser so that chosen products are attached to this same
    	// invoice.
    	i.putExtra("id_factura", this.id_factura);
    	startActivity(i);
    }
    
    /** 
     * Goes to main menu screen
     * @param view
     */
    public void clickOnHome(View view)
    {
    	finishActivity(R.layout.facturas);
    	finish();
    	Intent i = new Intent(this, MainActivity.class);
    	startActivity(i);   
    }
    
    /**
     * New behaviour for phone key down.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the invoice list instead of the previous screen, and returning true stops
        // the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        	finishActivity(R.layout.facturatab);
        	finishActivity(R.layout.facturadatos);
        	Intent intent = new Intent(this, FacturasActivity.class);
        	startActivity(intent);
        	return true;
        } else {
        	return super.onKeyDown(keyCode, event);
        }
    }
    
}
