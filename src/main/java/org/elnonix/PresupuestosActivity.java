/*
 * Shows saved budgets from the database as a filterable list, limited by a date range read from
 * shared preferences and narrowed by text typed into a filter box. A long press on a row opens a
 * context menu to view, mail, edit, delete, upload to Dropbox or turn the budget into an invoice.
 * The static view, mail and Dropbox helpers first check that company data exists and that the
 * stored budget has a client, then run the matching action through ProgressControl. The Dropbox
 * action is also kept in a static field so that onResume can run its postProcess once. The back
 * key and the home button finish this screen and open MainActivity.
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
import org.elnonix.bbdd.PresupuestoSQLite;
import org.elnonix.core.Cliente;
import org.elnonix.core.Empresa;
import org.elnonix.core.Factura;
import org.elnonix.core.Presupuesto;
import org.elnonix.core.ProductoPresupuesto;
import org.elnonix.gui.ListAdapterPresupuesto;
import org.elnonix.gui.listview.IListView;
import org.elnonix.progress.DropboxPresupuestoAction;
import org.elnonix.progress.IProgressAction;
import org.elnonix.progress.MailPresupuestoAction;
import org.elnonix.progress.ProgressControl;
import org.elnonix.progress.ViewPresupuestoAction;

public class PresupuestosActivity  extends ListActivity{

	private ListAdapterPresupuesto mAdaptador;	
	
    /**
     * Set only by dropboxPresupuesto. onResume consumes it and resets it to null, so postProcess
     * runs once, on the next resume of any instance of this activity.
     */
    private static IProgressAction progressAction = null;    
	private static boolean latest = false;    
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.presupuestos);


		// The list is filled before registerForContextMenu is called on it.
		refreshAdaptador();	
		
		ListView list = findViewById(android.R.id.list);
		
		registerForContextMenu(list);
	}
	
	/**
	 * Reloads every budget in the configured date range, replaces the adapter and attaches a text
	 * watcher to the filter box. It also runs after a delete, so the removed row disappears.
	 */
	private void refreshAdaptador(){
		
		PresupuestoSQLite bbdd = new PresupuestoSQLite(this);
		
		
		SharedPreferences prefs = getSharedPreferences("fichero_configuracion", MODE_PRIVATE);		
		// When a key is missing, the "sin_fecha" flags default to true and the dates default to
		// the current time. All four values go unchanged to getAllPresupuestos.
		boolean sin_fecha_inicio = prefs.getBoolean("sin_fecha_inicio", true);
		boolean sin_fecha_fin = prefs.getBoolean("sin_fecha_fin", true);
		long fecha_inicio = prefs.getLong("fecha_inicio", new Date().getTime());
		long fecha_fin = prefs.getLong("fecha_fin", new Date().getTime());
		  
		
		ArrayList<IListView> list = new ArrayList<IListView>(bbdd.getAllPresupuestos(sin_fecha_inicio,fecha_inicio,sin_fecha_fin,fecha_fin));		
		mAdaptador = new ListAdapterPresupuesto(this, list);
		getListView().setTextFilterEnabled(true);

		setListAdapter(mAdaptador);	
		
		// The rows were already copied into a new ArrayList, so the helper can be closed before
		// the list is used.
		bbdd.close();		
		
		EditText editTxt = findViewById(R.id.txtFiltro_presupuesto);		
		editTxt.addTextChangedListener(new TextWatcher() {

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	System.out.println("Text ["+s+"] - Start ["+start+"] - Before ["+before+"] - Count ["+count+"]");
	             
	     	   // A deletion gives count < before. For example, "abc" becoming "ab" reports before
	     	   // 1 and count 0. The adapter data is then reset before filtering again on the
	     	   // shorter text.
	     	   if (count < before) {
		    	     // We're deleting char so we need to reset the adapter data
		    		  
		    		  mAdaptador.resetData();
		           }			    
			    
		        mAdaptador.getFilter().filter(s.toString());
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		    
		    @Override
		    public void afterTextChanged(Editable s) { }
		});

		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Only the main list gets this menu. The item ids 0 to 5 are the cases handled in
		// onContextItemSelected.
		if (v.getId()==android.R.id.list) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			
			Presupuesto p = (Presupuesto)mAdaptador.getItem(info.position);
			
		  menu.setHeaderTitle (getString(R.string.presupuesto)+": "+p.getCodigo());
		  menu.add(Menu.NONE, 0, 0, R.string.visualizar);			  
		  menu.add(Menu.NONE, 1, 1, R.string.enviar_mail);			  
		  menu.add(Menu.NONE, 2, 2, R.string.modificar);			  
		  menu.add(Menu.NONE, 3, 3, R.string.eliminar);	  
		  menu.add(Menu.NONE, 4, 4, R.string.dropbox);	
		  
		  menu.add(Menu.NONE, 5, 5, R.string.a_factura);
		  
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int menuItemId = item.getItemId();
		
		// menuInfo.position is used as the index into the adapter to find the budget the menu was
		// opened on.
		Presupuesto p = (Presupuesto)mAdaptador.getItem(info.position);
		
		switch (menuItemId) {
			
			case 0: visualizarPresupuesto(p,this);
					break;

			case 1: mailPresupuesto(p,this);
					break;

			// finish() only schedules the close, so startActivity from this context still works.
			// Going back from the edit screen does not return to this finished list.
			case 2: finish();
					editarPresupuesto(p,this);
					break;

			case 3: borrarPresupuesto(p,this);
					break;

			case 4: dropboxPresupuesto(p,this);
					break;	
					
			// Same order as editing. saveFactura opens the invoice screen only on success. If the
			// code clashes, it shows a toast and this list is already finishing.
			case 5: finish();
					transPresupuesto(p,this);
					break;
		}

		return true;
	}
	
	/**
	 * Returns true when getEmpresa(false) gives a company record, false when it gives null.
	 */
	private static boolean comprobarDatosEmpresa(Context context){
		
		EmpresaSQLite empresaSQLite = new EmpresaSQLite(context);
		
		Empresa empresa = empresaSQLite.getEmpresa(false);
		
		empresaSQLite.close();
		
		return empresa!=null;
	}
	
	/**
	 * Reads the budget again from the database by its id, so the check uses the stored client
	 * rather than the one held in the list item.
	 */
	private static boolean comprobarDatosCliente(Context context, int id_presupuesto){
		PresupuestoSQLite db = new PresupuestoSQLite(context);

		Presupuesto presupuesto = db.getPresupuesto(id_presupuesto);

		db.close();
		
		return presupuesto.getCliente()!=null;
	}

	/**
	 * View, mail and Dropbox all check the company first, then the client. At most one toast
	 * appears, and the action starts only when both checks pass.
	 */
	public static void visualizarPresupuesto(Presupuesto p,Context context){
		
		if (!comprobarDatosEmpresa(context))
			Toast.makeText(context, context.getString(R.string.falta_rellenar_datos_empresa), Toast.LENGTH_LONG).show();
		else if (!comprobarDatosCliente(context, p.getId())) 
			Toast.makeText(context, context.getString(R.string.falta_rellenar_datos_cliente), Toast.LENGTH_LONG).show();
		else{
			ViewPresupuestoAction viewPresupuesto = new ViewPresupuestoAction(context, p);
			ProgressControl progressControl=new ProgressControl(viewPresupuesto,context);
			progressControl.start();
	    }

	}

	public static void dropboxPresupuesto(Presupuesto p,Context context){
		if (!comprobarDatosEmpresa(context))
			Toast.makeText(context, context.getString(R.string.falta_rellenar_datos_empresa), Toast.LENGTH_LONG).show();
		else if (!comprobarDatosCliente(context, p.getId())) 
			Toast.makeText(context, context.getString(R.string.falta_rellenar_datos_cliente), Toast.LENGTH_LONG).show();
		else{
			DropboxPresupuestoAction dropboxPresupuesto = new DropboxPresupuestoAction(context, p);
			// Only the Dropbox action is kept, so that its postProcess runs from onResume when
			// this activity is next resumed.
			progressAction = dropboxPresupuesto;
			ProgressControl progressControl=new ProgressControl(dropboxPresupuesto,context);
			progressControl.start();
	    }
		

	}
	
	public static void mailPresupuesto(Presupuesto p,Context context){
		if (!comprobarDatosEmpresa(context))
			Toast.makeText(context, context.getString(R.string.falta_rellenar_datos_empresa), Toast.LENGTH_LONG).show();
		else if (!comprobarDatosCliente(context, p.getId())) 
			Toast.makeText(context, context.getString(R.string.falta_rellenar_datos_cliente), Toast.LENGTH_LONG).show();
		else{
			MailPresupuestoAction mailPresupuesto = new MailPresupuestoAction(context, p);
			ProgressControl progressControl=new ProgressControl(mailPresupuesto,context);
			progressControl.start();
	    }
		

	}
	
	
	/**
	 * Opens the budget tabs on the "datos" tab for the budget with this id.
	 */
	public static void editarPresupuesto(Presupuesto p, Context context){
		Intent i = new Intent(context, PresupuestoTabActivity.class);
		
		i.putExtra("id_presupuesto", p.getId());
    	i.putExtra("tab", context.getString(R.string.datos));
    	
    	context.startActivity(i);
	}
	
	/**
	 * Static, but the "yes" handler casts context to PresupuestosActivity to refresh the list.
	 * Callers must pass that activity as the context.
	 */
	public static void borrarPresupuesto(final Presupuesto p, final Context context){
		
		 AlertDialog.Builder adb=new AlertDialog.Builder(context);		
		 adb.setMessage(context.getString(R.string.esta_seguro_borrar)+"\n"+context.getString(R.string.presupuesto)+": " + p.getCodigo());
		 // Not cancelable, so the dialog closes only through "yes" or "no".
		 adb.setCancelable(false);		 
		 adb.setPositiveButton(context.getString(R.string.si), new AlertDialog.OnClickListener() {			 
			 public void onClick(DialogInterface dialog, int which) {				
				 // Deletes with a fresh database helper, closes it, then rebuilds the adapter.
				 PresupuestoSQLite bbdd = new PresupuestoSQLite(context);				 
				 bbdd.deletePresupuesto(p);				 
				 bbdd.close();				 
				 ((PresupuestosActivity)context).refreshAdaptador();			 
			 }
		 });

		 adb.setNegativeButton(context.getString(R.string.no), new AlertDialog.OnClickListener() {			 
			 public void onClick(DialogInterface dialog, int which) {				
				dialog.cancel();
			 }
		 });
		 		
		 adb.show();
	
}
	
	
	/**
	 * Unlike editarPresupuesto, no id_presupuesto extra is sent. Only the tab name goes with the
	 * intent.
	 */
	public void clickOnAddPresupuesto(View view){
		finish();
		Intent i = new Intent(this, PresupuestoTabActivity.class);
		i.putExtra("tab", getString(R.string.datos));
		startActivity(i);
	}
		
	public void clickOnHome(View view){
		finish();
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);		
	}
	
	public static void transPresupuesto(Presupuesto p, Context context){
		saveFactura(p,context);
	}
	
	/**
	 * Builds an unpaid invoice (pagado 0, selectMP 0) with the budget's client and both
	 * descriptions and an empty product list. The budget's products are then inserted one row at a
	 * time under the invoice id.
	 */
	private static void saveFactura(Presupuesto presupuesto, Context context){
		
		FacturaSQLite db = new FacturaSQLite(context);

		int pagado = 0;
		Date fecha= new Date();
		// The invoice code comes from getNextID and is checked for duplicates just below.
		String codigo = db.getNextID();

		Cliente cliente = presupuesto.getCliente();		
		int selectMP = 0;
		String desprivada=presupuesto.getDesPrivada(); 
		String despublica=presupuesto.getDesPublica(); 
		ArrayList<ProductoPresupuesto> productos=presupuesto.getProductos();
		
		Factura factura = new Factura(-1,codigo, cliente, fecha, selectMP, new ArrayList<ProductoPresupuesto>(), pagado, desprivada, despublica);
		
		// If the code is already in use, nothing is inserted and a toast shows the clashing code.
		if (!db.existsCodigo(factura)){
			
			// The Factura is built with id -1 just above, so this test picks insertFactura.
			if (factura.getId()==-1)
				db.insertFactura(factura);
			else
				db.updateFactura(factura);
				
			// Each product row copies the product id, price, cost and quantity, keyed by
			// factura.getId() read after the insert.
			for(int i=0;i<productos.size();i++)
				db.insertProducto(factura.getId(), productos.get(i).getId_Producto(), productos.get(i).getPrecio(),
						productos.get(i).getCoste(), productos.get(i).getCantidad());
	
			// The database is closed before FacturaTabActivity is started with the new invoice id.
			db.close();
			
			Intent i = new Intent(context, FacturaTabActivity.class);
			i.putExtra("id_factura", factura.getId());
			i.putExtra("tab", context.getString(R.string.datos));        
			context.startActivity(i);
		
		}else{
			Toast.makeText(context, 
					context.getString(R.string.existe_factura_con_codigo)+": "+factura.getCodigo(), Toast.LENGTH_LONG).show();		
			db.close();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    
		boolean res=false;
		
		// Back is handled here rather than by default navigation: it finishes this screen, opens
		// MainActivity and returns true to consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	finish();
	    	Intent intent = new Intent(this, MainActivity.class);
	    	startActivity(intent);
	    	res=true;
	    }else
	    	res=super.onKeyDown(keyCode, event);
	    
	    return res;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (progressAction !=null){			
			progressAction.postProcess();			
			progressAction=null;				
		}
	}
	
	/**
	 * Only hides the soft keyboard. The text watcher has already applied the filter while typing.
	 */
	public void clickOnFiltro(View vista){
		
		InputMethodManager imm = 
		          (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(vista.getApplicationWindowToken(), 0);
		
	}
	
	public void clickOnRecientes(View vista){
		Button bRecientes = findViewById(R.id.btRecientesPresupuesto_Listado); 
		// latest is static, so the toggle survives across instances of this activity. The
		// "_latest_" and "_all_" texts go through the same filter as the typed text.
		latest=!latest;
		
		// When latest is now true, the adapter is filtered with "_latest_" and the button shows
		// the "all" label, offering the opposite choice. When it is false, the list goes back to
		// "_all_".
		if (mAdaptador!=null){
			if (latest){
				mAdaptador.getFilter().filter("_latest_");
				bRecientes.setText(R.string.all);
			}else{
				mAdaptador.getFilter().filter("_all_");
				bRecientes.setText(R.string.latest);
			}
				
		}
		
	}	
}
