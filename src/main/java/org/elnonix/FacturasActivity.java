/*
 * Lists invoices from the database within a date range read from shared preferences, lets the user
 * narrow the list by typed text or a recent/all toggle, and acts on one invoice through a
 * long-press context menu. Menu choices go to static helpers. Before viewing, mailing or
 * uploading, these check that company data exists and that the stored invoice has a client. They
 * then hand an action object to ProgressControl to run. The Dropbox action is also kept in a
 * static field so the next onResume can call its postProcess and clear it. Deleting rebuilds the
 * adapter from the database, and Back or the navigation buttons finish this screen and start
 * another.
 */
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

import org.elnonix.bbdd.EmpresaSQLite;
import org.elnonix.bbdd.FacturaSQLite;
import org.elnonix.core.Empresa;
import org.elnonix.core.Factura;
import org.elnonix.gui.ListAdapterFactura;
import org.elnonix.gui.listview.IListView;
import org.elnonix.progress.DropboxFacturaAction;
import org.elnonix.progress.IProgressAction;
import org.elnonix.progress.MailFacturaAction;
import org.elnonix.progress.ProgressControl;
import org.elnonix.progress.ViewFacturaAction;

public class FacturasActivity extends ListActivity {
	
		/**
		 * Holds the invoices loaded by the latest refreshAdaptador call, and the adapter is built
		 * from it; each refresh replaces it with a new list.
		 */
		private ArrayList<IListView> list = null;
		private ListAdapterFactura mAdaptador;
		
		/**
		 * Static, so it outlives this activity instance. Only dropboxFactura sets it, and only
		 * onResume consumes and clears it.
		 */
		private static IProgressAction progressAction= null;
		
		/**
		 * Toggled by clickOnRecientes. True means the adapter was last filtered with "_latest_",
		 * false means "_all_".
		 */
		private static boolean latest = false; 
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.facturas);
	        
		    // Must run after setContentView, because it looks up the list view and the filter
		    // EditText in that layout.
		    refreshAdaptador();
		    ListView list = findViewById(android.R.id.list) ;
		    // Without this registration a long press on a row would not reach onCreateContextMenu.
		    registerForContextMenu(list);

	    }
	    
	    /**
	     * Reloads the invoices from the database each time it is called. It builds a new adapter
	     * over them and attaches a text watcher that filters that adapter. It is called from
	     * onCreate and again after a deletion.
	     */
	    private void refreshAdaptador(){
		    FacturaSQLite bbdd = new FacturaSQLite(this);		    
		    
		    // Obtener fechas desde preferencias
		    SharedPreferences settings = getSharedPreferences("fichero_configuracion", Context.MODE_PRIVATE);
		    // Both flags default to true when the preference was never saved. The dates default to
		    // the current time, and the flags and dates are passed together to getAllFacturas.
		    boolean sin_fecha_inicio = settings.getBoolean("sin_fecha_inicio", true);
		    boolean sin_fecha_fin = settings.getBoolean("sin_fecha_fin", true);
		    long fecha_inicio = settings.getLong("fecha_inicio", new Date().getTime());
		    long fecha_fin = settings.getLong("fecha_fin", new Date().getTime());	    
		    
			this.list = new ArrayList<IListView>(bbdd.getAllFacturas(sin_fecha_inicio,fecha_inicio,sin_fecha_fin,fecha_fin));
			mAdaptador= new ListAdapterFactura(this, list);
			getListView().setTextFilterEnabled(true);
			setListAdapter(mAdaptador);
		    // The database is closed only after the rows have been copied into the in-memory list,
		    // so the adapter does not depend on it.
		    bbdd.close();
		    
		    EditText editTxt = findViewById(R.id.txtFiltro_factura);
		    editTxt.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					System.out.println("Text ["+s+"] - Start ["+start+"] - Before ["+before+"] - Count ["+count+"]");
				    // count < before means the edit removed more characters than it inserted. For
				    // example, a backspace in "abc" gives before=1, count=0, so the data is reset
				    // before filtering with "ab".
				    if (count < before) {
				    	// We're deleting char so we need to reset the adapter data
				    	mAdaptador.resetData();
				    }
				
				    // Runs on every change, insertions included, always with the whole current
				    // text of the field.
				    mAdaptador.getFilter().filter(s.toString());
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
	    }
	    
	    @Override
		public void onCreateContextMenu(ContextMenu menu,
					View v,
					ContextMenu.ContextMenuInfo menuInfo) {
			// Only the list view is registered for a context menu, so other views get no items.
			if ( v.getId()== android.R.id.list ) {
					AdapterView.AdapterContextMenuInfo info=
							(AdapterView.AdapterContextMenuInfo)menuInfo;
		
					// info.position is the long-pressed row and is used directly as the adapter
					// index; the cast assumes every adapter item is a Factura.
					Factura f= (Factura)mAdaptador.getItem(info.position);
		
					menu.setHeaderTitle(getString(R.string.factura) + ": " + f.getCodigo());
					// The item ids 0 to 4 given here are the values that the switch in
					// onContextItemSelected dispatches on.
					menu.add(Menu.NONE, 0, 0, R.string.visualizar);
					menu.add(Menu.NONE, 1, 1, R.string.enviar_mail);
					menu.add(Menu.NONE, 2, 2, R.string.modificar);
					menu.add(Menu.NONE, 3, 3, R.string.eliminar);
					menu.add(Menu.NONE, 4, 4, R.string.dropbox);
			}
		}
		
		@Override
		public boolean onContextItemSelected(MenuItem item) {
			
				AdapterView.AdapterContextMenuInfo info = 
						(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();	
				
				int menuItemId= item.getItemId();

				// The invoice is looked up again from the menu info of the chosen item, with the
				// same row-to-adapter mapping as when the menu was built.
				Factura f= (Factura)mAdaptador.getItem(info.position);
		
				switch(menuItemId) {
					case 0: {
						visualizarFactura(f, this);
						break;
					}
					case 1: {
						mailFactura(f, this);
						break;
					}
					case 2: {
						// This screen is finished before the editor starts, so it is removed from
						// the back stack. The finished activity is still a valid context for
						// startActivity.
						finish();
						editarFactura(f, this);
						break;
					}
					case 3: {
						borrarFactura(f, this);
						break;
					}
					case 4: {
						dropboxFactura(f, this);
						break;
					}
					default:
						break;
				}
		
				// True is returned for every id, unknown ones included, so the selection is always
				// treated as handled here.
				return true;
		}
		
		/**
		 * Public and static, so any screen with a Context can call it. The company check runs
		 * first, and only the first missing piece of data is reported in a toast.
		 */
		public static void visualizarFactura (Factura f, Context context) {
			if (!comprobarDatosEmpresa(context)) { 
        		Toast.makeText(context, context.getString(R.string.falta_rellenar_datos_empresa), Toast.LENGTH_LONG).show();
			} else if (!comprobarDatosCliente(context,f.getId())) { 
        		Toast.makeText(context, context.getString(R.string.falta_rellenar_datos_cliente), Toast.LENGTH_LONG).show();
			} else { 
				ViewFacturaAction viewFactura= new ViewFacturaAction(context, f);
				ProgressControl progressControl= new ProgressControl(viewFactura, context);
				progressControl.start();
			}
		}
		
		/**
		 * True when getEmpresa returns a company record, false when it returns null.
		 */
		private static boolean comprobarDatosEmpresa (Context context) {
    		EmpresaSQLite empresaSQLite = new EmpresaSQLite(context);
			Empresa empresa = empresaSQLite.getEmpresa(false);
			empresaSQLite.close();
			return empresa !=null;
		}
		
		/**
		 * Reads the invoice again by id instead of using the caller's object, so the client check
		 * sees what is stored in the database.
		 */
		private static boolean comprobarDatosCliente (Context context, int id_factura) {
    		FacturaSQLite db = new FacturaSQLite(context);		    
		    Factura factura = db.getFactura(id_factura);
		    db.close();
			
			return factura.getCliente()!=null;
		}
		
		public static void mailFactura (Factura f, Context context) {
			if (!comprobarDatosEmpresa(context)) { 
        		Toast.makeText(context, context.getString(R.string.falta_rellenar_datos_empresa), Toast.LENGTH_LONG).show();
			} else if (!comprobarDatosCliente(context,f.getId())) { 
        		Toast.makeText(context, context.getString(R.string.falta_rellenar_datos_cliente), Toast.LENGTH_LONG).show();
			} else { 
				MailFacturaAction mailFactura= new MailFacturaAction(context, f);
				ProgressControl progressControl= new ProgressControl(mailFactura, context);
				progressControl.start();
			}		
		}
		
		public static void dropboxFactura (Factura f, Context context) {
			if (!comprobarDatosEmpresa(context)) { 
        		Toast.makeText(context, context.getString(R.string.falta_rellenar_datos_empresa), Toast.LENGTH_LONG).show();
			} else if (!comprobarDatosCliente(context,f.getId())) { 
        		Toast.makeText(context, context.getString(R.string.falta_rellenar_datos_cliente), Toast.LENGTH_LONG).show();
			} else { 
				DropboxFacturaAction dropboxFactura= new DropboxFacturaAction(context, f);
				// Only the Dropbox action is remembered for postProcess in onResume; the view and
				// mail actions are started without being stored.
				progressAction= dropboxFactura;
				ProgressControl progressControl= new ProgressControl(dropboxFactura, context);
				progressControl.start();
			}		
		}
		
		// INI - Botones ACTIVITY	    
		public static void editarFactura (Factura f, Context context) {
			Intent i = new Intent(context, FacturaTabActivity.class);
			i.putExtra("id_factura", f.getId());
			i.putExtra("tab", context.getString(R.string.datos));
			context.startActivity(i);
		}
		
		/**
		 * The invoice is deleted only from the positive button. setCancelable(false) keeps the
		 * dialog from being dismissed without a choice.
		 */
		public static void borrarFactura(final Factura f, final Context context) {
			AlertDialog.Builder adb = new AlertDialog.Builder(context);
			adb.setMessage(context.getString(R.string.esta_seguro_borrar) + "\n" + context.getString(R.string.factura) + ": " + f.getCodigo());
            adb.setCancelable(false);
            adb.setPositiveButton(context.getString(R.string.si), new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int which) {
			    	// After the delete, the refresh casts context to FacturasActivity, so this
			    	// path requires that activity as the context.
			    	FacturaSQLite bbdd = new FacturaSQLite(context);
			    	bbdd.deleteFactura(f);
	                bbdd.close();
	                
	                ((FacturasActivity) context).refreshAdaptador();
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
		 * No id_factura extra is sent, only the tab, which starts the editor on a new invoice.
		 */
		public void clickOnAddFactura(View v){
			finish();
			Intent i = new Intent(this, FacturaTabActivity.class);
			i.putExtra("tab", getString(R.string.datos));
			startActivity(i);
		}
		
		public void clickOnHome (View v) {
			finish();
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);			
		}

		public void clickOnAddTotalesFacturas(View v){
			finish();
			Intent i = new Intent(this, FacturasCalculosActivity.class);
			startActivity(i);
		}

		// FIN - Botones ACTIVITY
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back is consumed here. This screen is finished and MainActivity is started
			// explicitly instead of returning to whatever screen came before.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				Intent i = new Intent(this,MainActivity.class);
				startActivity(i);
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		
		
	    @Override
		protected void onResume() {
			super.onResume();
			
			// Runs on every resume, the first one included. The null check skips the call when no
			// Dropbox action is pending, and clearing the field makes postProcess run once per
			// action.
			if (progressAction != null) {
				progressAction.postProcess();
				progressAction= null;
			}
		}
		
	    public void clickOnFiltro (View v) {
	    	// Quitar teclado una vez escrito el filtro
	    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    	// Hides the soft keyboard using the window token of the clicked view.
	    	imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
	    }
	    
	    public void clickOnRecientes (View v) {
	    	Button bRecientes  = findViewById(R.id.btRecientesFactura_Listado);
	    	// The flag is flipped before the adapter check, so it changes even when there is no
	    	// adapter yet.
	    	latest = !latest;
	    	if (mAdaptador!=null) {
		    	if (latest) {
		    		// "_latest_" and "_all_" are sent as filter text, and the adapter's filter
		    		// decides what they select. The button label is set to the mode the next tap
		    		// will switch to.
		    		mAdaptador.getFilter().filter("_latest_");
		    		bRecientes.setText(R.string.all);
		    	} else {
		    		mAdaptador.getFilter().filter("_all_");
		    		bRecientes.setText(R.string.latest);
		    	}
	    	}
	    }

}
