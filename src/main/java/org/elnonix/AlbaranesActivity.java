/*
 * Lists Albaran records within a date range read from the "fichero_configuracion" preferences. The
 * list can be narrowed by a text filter and a latest/all toggle. A context menu offers view, mail,
 * edit, delete and Dropbox upload. View, mail and Dropbox first check that company data and the
 * record's client exist, then run an action under ProgressControl. These handlers are static and
 * take a Context, so other screens can call them. Only the Dropbox action is kept in a static
 * field, and onResume calls its postProcess.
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

import org.elnonix.bbdd.AlbaranSQLite;
import org.elnonix.bbdd.EmpresaSQLite;
import org.elnonix.core.Albaran;
import org.elnonix.core.Empresa;
import org.elnonix.gui.ListAdapterAlbaran;
import org.elnonix.gui.listview.IListView;
import org.elnonix.progress.DropboxAlbaranAction;
import org.elnonix.progress.IProgressAction;
import org.elnonix.progress.MailAlbaranAction;
import org.elnonix.progress.ProgressControl;
import org.elnonix.progress.ViewAlbaranAction;

public class AlbaranesActivity extends ListActivity {
	
	/**
	 * Set only by dropboxAlbaran; because it is static it outlives this activity instance, and
	 * onResume runs its postProcess once and clears it.
	 */
	private static IProgressAction progressAction = null;
	
	/**
	 * These ids are also the display order given to menu.add, and onContextItemSelected switches
	 * on them.
	 */
	private static final int VISUALIZAR_MU_ID = 0;
	private static final int MAIL_MU_ID = 1;
	private static final int MODIFICAR_MU_ID = 2;
	private static final int BORRAR_MU_ID = 3;
	private static final int DROPBOX_MU_ID = 4;
	/**
	 * Static, so the latest/all toggle keeps its state across instances of this activity while the
	 * process lives; it starts as showing all.
	 */
	private static boolean latest = false;
	
	private ListAdapterAlbaran mAdaptador; 
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.albaranes);
	
	     refreshAdaptador();

	         
	     ListView list = findViewById(android.R.id.list);
	     registerForContextMenu(list);
	}
	 

	/**
	 * Rebuilds the adapter from a fresh database query and wires the filter box to it; it is
	 * called on create and again after a deletion.
	 */
	private void refreshAdaptador(){
		      
	     AlbaranSQLite bbdd = new AlbaranSQLite(this);
	     
	     SharedPreferences prefs = getSharedPreferences("fichero_configuracion", Context.MODE_PRIVATE);
		 
		 // A true flag means that side of the range is open, and that is the default; the current
		 // time is only a fallback date when a bound is enabled but no date was saved.
		 boolean sin_fecha_inicio = prefs.getBoolean("sin_fecha_inicio", true);
		 boolean sin_fecha_fin = prefs.getBoolean("sin_fecha_fin", true);
	     
	     long fecha_inicio = prefs.getLong("fecha_inicio", (new Date()).getTime());
		 long fecha_fin = prefs.getLong("fecha_fin", (new Date()).getTime());
		 
		 ArrayList<IListView> list = new ArrayList<IListView>(
				 bbdd.getAllAlbaranes(sin_fecha_inicio,fecha_inicio,sin_fecha_fin,fecha_fin));
		 
		// Adaptador para el listado de albaranes de la bbdd 
		 mAdaptador = new ListAdapterAlbaran(this, list);
		 getListView().setTextFilterEnabled(true); 
	     setListAdapter(mAdaptador);
	     bbdd.close();
	     
	     
	     EditText editTxt = findViewById(R.id.txtFiltro_albaran);
	     editTxt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					System.out.println("Text ["+s+"] - Start ["+start+"] - Before ["+before+"] - Count ["+count+"]");
					// A deletion reports fewer new chars than replaced ones (e.g. "ab" to "a"
					// gives before 1, count 0), so the adapter data is reset first, because
					// filtering only narrows what is currently shown.
					if (count < before) {
		                mAdaptador.resetData();
		            }
					mAdaptador.getFilter().filter(s.toString());
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {}
			});
		        
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu,View v,ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == android.R.id.list) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// info.position indexes the adapter's current, possibly filtered, items, so getItem
			// returns the record the user long-pressed.
			Albaran albaran = (Albaran)mAdaptador.getItem(info.position);
			menu.setHeaderTitle(getString(R.string.albaran)+": "+albaran.getCodigo());
			
			menu.add(Menu.NONE, VISUALIZAR_MU_ID,0,R.string.visualizar);
	    	menu.add(Menu.NONE, MAIL_MU_ID,1,R.string.enviar_mail);
	    	menu.add(Menu.NONE, MODIFICAR_MU_ID,2,R.string.modificar);
	    	menu.add(Menu.NONE, BORRAR_MU_ID,3,R.string.eliminar);
	    	menu.add(Menu.NONE, DROPBOX_MU_ID,4,R.string.dropbox);
		}
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
    	final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	int menuItemId  = item.getItemId();
    	final Albaran albaran = (Albaran)mAdaptador.getItem(info.position);
    	
        switch(menuItemId){
            case VISUALIZAR_MU_ID:{
            	visualizarAlbaran(albaran,this);
            	break;
            }

            case MAIL_MU_ID:{
            	mailAlbaran(albaran,this);
                break;
            }

            case MODIFICAR_MU_ID:{
            	// The list is closed before opening the editor; the editor's back handling starts
            	// a fresh list, which re-queries the data.
            	finish();
            	editarAlbaran(albaran,this);
                break;
            }

            case BORRAR_MU_ID:{
            	borrarAlbaran(albaran,this);
            	break;
            }
            case DROPBOX_MU_ID:{
            	dropboxAlbaran(albaran,this);
            	break;
            }
            
        }

        return true;
    }	      
	
    
    /**
     * Shows the document only when company data exists and the stored record has a client;
     * otherwise a toast says which data is missing.
     */
    public static void visualizarAlbaran(Albaran albaran, Context context) {
    	if (!comprobarDatosEmpresa(context)){
    		Toast.makeText(context, context.getString(R.string.falta_rellenar_datos_empresa), Toast.LENGTH_LONG).show();
    	} else if (!comprobarDatosCliente(context, albaran.getId())) {
    		Toast.makeText(context, context.getString(R.string.falta_rellenar_datos_cliente), Toast.LENGTH_LONG).show();
    	} else {
    	
			ViewAlbaranAction viewAlbaran = new ViewAlbaranAction(context,albaran);
			ProgressControl progressControl = new ProgressControl(viewAlbaran, context);
			progressControl.start();
    	
    	}
    }
    
    /**
     * Company data counts as present whenever getEmpresa returns any object.
     */
    private static boolean comprobarDatosEmpresa(Context context){
    	EmpresaSQLite empresaSQLite = new EmpresaSQLite(context);
		Empresa empresa = empresaSQLite.getEmpresa(false);
		empresaSQLite.close();
		if (empresa == null)
			return false;
		return true;
    }
    
    /**
     * Re-reads the record by id, so the check uses the client saved in the database rather than
     * the object passed in.
     */
    private static boolean comprobarDatosCliente(Context context, int id){
    	AlbaranSQLite db = new AlbaranSQLite(context);
        Albaran albaran = db.getAlbaran(id);
        db.close();
    	if (albaran.getCliente() == null)
			return false;
		return true;
    }
    
    public static void mailAlbaran(Albaran albaran, Context context) {
    	if (!comprobarDatosEmpresa(context)){
    		Toast.makeText(context, context.getString(R.string.falta_rellenar_datos_empresa), Toast.LENGTH_LONG).show();
    	} else if (!comprobarDatosCliente(context, albaran.getId())) {
    		Toast.makeText(context, context.getString(R.string.falta_rellenar_datos_cliente), Toast.LENGTH_LONG).show();
    	} else {
        	 
        	MailAlbaranAction mailAlbaran = new MailAlbaranAction(context,albaran);
            ProgressControl progressControl = new ProgressControl(mailAlbaran, context);
            progressControl.start();
        
        }
    	
    }
    
    public static void dropboxAlbaran(Albaran albaran, Context context) {
    	if (!comprobarDatosEmpresa(context)){
    		Toast.makeText(context, context.getString(R.string.falta_rellenar_datos_empresa), Toast.LENGTH_LONG).show();
    	} else if (!comprobarDatosCliente(context, albaran.getId())) {
    		Toast.makeText(context, context.getString(R.string.falta_rellenar_datos_cliente), Toast.LENGTH_LONG).show();
    	} else {
    		// Unlike view and mail, this action is kept in the static field so that its
    		// postProcess can run in onResume when the user returns to this screen.
    		AlbaranesActivity.progressAction = new DropboxAlbaranAction(context,albaran);
            ProgressControl progressControl = new ProgressControl(progressAction, context);
            progressControl.start();
        
        }
    	
    }
    
    /**
     * Opens the tab host on the data tab for the given id; unlike the menu path, this helper does
     * not close the caller.
     */
    public static void editarAlbaran(Albaran albaran, Context context) {
    	Intent i = new Intent(context, AlbaranTabActivity.class);
		i.putExtra("id_albaran", albaran.getId());
		i.putExtra("tab", context.getString(R.string.datos));
		context.startActivity(i); 
    }
    
    /**
     * The Yes handler casts context to AlbaranesActivity to refresh the list, so callers must pass
     * an instance of this activity.
     */
    public static void borrarAlbaran(final Albaran albaran, final Context context) {
    	AlertDialog.Builder adb=new AlertDialog.Builder(context);
	    adb.setMessage(context.getString(R.string.esta_seguro_borrar)+
	    		"\n"+context.getString(R.string.albaran)+": "+albaran.getCodigo());
	    // Not cancelable, so the dialog closes only through Yes or No.
	    adb.setCancelable(false);
	    adb.setPositiveButton(context.getString(R.string.si), new DialogInterface.OnClickListener() {
	    	
	    	public void onClick(DialogInterface dialog, int which) {
	    		AlbaranSQLite bbdd = new AlbaranSQLite(context);
	    		bbdd.deleteAlbaran(albaran);
	    		bbdd.close();
	    		
	    		((AlbaranesActivity)context).refreshAdaptador();
	          
	    	}
	    });
	
	    adb.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
	    	
	    	public void onClick(DialogInterface dialog, int which) {
	    		dialog.cancel();
	    	}
	    });
	    adb.show();
	}
    
	public void clickOnAddAlbaran(View view){
        finish();
        // A new record is opened with no "id_albaran" extra, so both tabs start empty.
        Intent i = new Intent(this, AlbaranTabActivity.class);
        i.putExtra("tab", getString(R.string.datos));
		startActivity(i);
    }
	
	public void clickOnHome(View view){
		finish();
		Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if(keyCode == KeyEvent.KEYCODE_BACK) {
	        finish();
	        Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
	        return true;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }

    }
    
	@Override
	protected void onResume() {
	    super.onResume();
	    // onResume also runs on first start, when the field is normally null; postProcess runs
	    // once per stored action because the field is cleared after it.
	    if (AlbaranesActivity.progressAction != null) {
	    	AlbaranesActivity.progressAction.postProcess();
	    	AlbaranesActivity.progressAction = null;
	    }
	}
	
	/**
	 * Only hides the keyboard; the list is already filtered as the user types.
	 */
	public void clickOnFiltro(View view) {
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		
	}
	public void clickOnRecientes(View view) {
		Button bRecientes = findViewById(R.id.btRecientesAlbaran_Listado);
		// Flips the mode and passes the adapter filter a marker string instead of user text, while
		// the button label switches to offer the other mode.
		latest = !latest;
		if (mAdaptador != null) {
			if (latest) {
				mAdaptador.getFilter().filter("_latest_");
				bRecientes.setText(R.string.all);
			} else {
				mAdaptador.getFilter().filter("_all_");
				bRecientes.setText(R.string.latest);
			}
		}
	}
}
