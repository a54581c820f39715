/*
 * Lists every Iva record stored in IvaSQLite and offers add, edit and delete. refreshAdaptador
 * reloads all rows into a new ListAdapterIva. A long press on a row opens a context menu whose
 * choice either opens IvaActivity with the row's id, or asks for confirmation and deletes the row.
 * Moving to another screen finishes this activity first, and IvaActivity reopens it when done, so
 * onCreate reloads the list each time.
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

import java.util.ArrayList;

import org.elnonix.bbdd.IvaSQLite;
import org.elnonix.core.Iva;
import org.elnonix.gui.ListAdapterIva;
import org.elnonix.gui.listview.IListView;

public class IvasActivity extends ListActivity {
	
	/**
	 * Replaced on every refresh; the context menu handlers read the clicked Iva from it by
	 * position.
	 */
	private ListAdapterIva mAdaptador;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivas);
        refreshAdaptador();
        ListView list = findViewById(android.R.id.list);
    	registerForContextMenu(list);
    }

	private void refreshAdaptador() {
		IvaSQLite bbdd = new IvaSQLite(this);
		// The Iva rows are copied into a list typed by IListView, the element type ListAdapterIva
		// takes.
		ArrayList<IListView> list = new ArrayList<IListView>(bbdd.getAllIvas());
        mAdaptador = new ListAdapterIva(this, list);
        setListAdapter(mAdaptador);
        bbdd.close();
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        if (view.getId() == android.R.id.list)  { 
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo; 
                Iva iva = (Iva) mAdaptador.getItem(info.position);
                menu.setHeaderTitle(getString(R.string.iva) + ": " + iva.getConcepto()); 
                // Item ids 0 and 1 are the values onContextItemSelected switches on; changing one
                // means changing the other.
                menu.add(Menu.NONE, 0, 0, R.string.modificar);
                menu.add(Menu.NONE, 1, 1, R.string.eliminar);
        }
    }

    @Override 
    public boolean onContextItemSelected(MenuItem item) { 
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo(); 
            int menuItemId = item.getItemId(); 
            // The adapter position from the menu info indexes the same list the rows were built
            // from.
            Iva iva = (Iva) mAdaptador.getItem(info.position);
            switch (menuItemId) { 
                    case 0: 
                    	finish();
                    	editarIva(iva, this); 
                            return true; 
                    case 1: 
                    	borrarIva(iva, this);
                            return true; 
                    // Unknown ids are still reported as handled.
                    default: 
                            return true; 
            } 
    } 
    
    public static void editarIva(Iva iva, Context context) {
        Intent i = new Intent(context, IvaActivity.class);
        // IvaActivity reads this id under the same "id_iva" key; without it, the editor opens
        // empty as a new entry.
        i.putExtra("id_iva", iva.getId());
        context.startActivity(i);
    }
    
    public static void borrarIva(final Iva iva, final Context dialogContext) {
		AlertDialog.Builder adb = new AlertDialog.Builder(dialogContext);
		adb.setMessage(dialogContext.getString(R.string.borrara_todos_productos_iva) + " " + "\n" + dialogContext.getString(R.string.esta_seguro_borrar) + "\n" + dialogContext.getString(R.string.iva) + ": " + iva.getConcepto());
		// Not cancelable, so the dialog closes only through one of its two buttons.
		adb.setCancelable(false);
		adb.setPositiveButton(dialogContext.getString(R.string.si), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The context passed in must be an IvasActivity, because after deleting the row
				// the listener casts it to reload the list; any other context fails at that cast.
				IvaSQLite bbdd = new IvaSQLite(dialogContext);
				bbdd.deleteIva(iva);
				bbdd.close();
				((IvasActivity)dialogContext).refreshAdaptador();
			}
		});
		adb.setNegativeButton(dialogContext.getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});  
		adb.show();
    }
    
    public void clickOnAddIva(View view) {
    	// The list finishes before the editor opens; the editor starts it again after saving or on
    	// back.
    	finish();
    	Intent i = new Intent(this, IvaActivity.class);
        startActivity(i);
    }
    
    public void clickOnHome(View view) {
    	finish();
    	Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back finishes the list and starts MainActivity, the same path as clickOnHome.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
