/*
 * Lets the user create or edit one Albaran record. onCreate fills the client spinner from
 * ClienteSQLite and the delivery-mode spinner from a string array. It then either loads the record
 * named by the "id_albaran" extra into the widgets or proposes db.getNextID() as the code.
 * saveAlbaran reads the same widgets back, builds or updates the Albaran, refuses a code that
 * already exists, and writes through AlbaranSQLite. It then reopens AlbaranTabActivity on the data
 * tab. The id_albaran field links the two steps, and -1 in it means a new record.
 */
package org.elnonix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

import org.elnonix.bbdd.AlbaranSQLite;
import org.elnonix.bbdd.ClienteSQLite;
import org.elnonix.core.Albaran;
import org.elnonix.core.Cliente;
import org.elnonix.core.ProductoPresupuesto;

public class AlbaranDatosActivity extends Activity {

	/**
	 * Holds -1 for a new record, otherwise the id from the "id_albaran" extra; saveAlbaran checks
	 * it to choose between re-reading the stored record and building a new one.
	 */
	private int id_albaran;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.albarandatos);

        Spinner desplegable = findViewById(R.id.boxCliente_albaran_Config);
        ClienteSQLite clienteSQLite = new ClienteSQLite(this);
        ArrayList<Cliente> clientesArray = clienteSQLite.getAllClientes();
        ArrayList<String> clientes = new ArrayList<String>();
        // The spinner shows getListViewNombre text, and saveAlbaran later resolves the chosen
        // client with getClienteByName on that same string, so this text is the only link back to
        // the Cliente.
        for(int i=0; i<clientesArray.size(); i++){
        	clientes.add(clientesArray.get(i).getListViewNombre());
        }
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,  android.R.layout.simple_spinner_item);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        String[] clientesA = clientes.toArray(new String[]{});
        for(int i=0; i<clientesA.length; i++) {
      	  mAdapter.add(clientesA[i]);  
      	  mAdapter.notifyDataSetChanged();
        }
        desplegable.setAdapter(mAdapter);
        clienteSQLite.close();
        
        
        //Carga de los modo entrega
        Spinner desplegableME = findViewById(R.id.boxModoEntrega_albaran_Config);
        String[] modosEntrega = getResources().getStringArray(R.array.modoEntrega);
        // The spinner position is the stored delivery mode: it is restored with
        // setSelection(getModoEntrega()) and saved from getSelectedItemId(), which an ArrayAdapter
        // reports as the position, so reordering the modoEntrega array changes what saved values
        // mean.
        ArrayAdapter spinnerArrayAdapter =  new ArrayAdapter(this,  android.R.layout.simple_spinner_item, modosEntrega);  
        desplegableME.setAdapter(spinnerArrayAdapter);	
        
        // Carga de los datos si estos existen, sino se propone el siguiente código libre
        Bundle extras = getIntent().getExtras(); 
		// A null extras bundle gives -1, but a bundle without the key gives 0, because
		// Bundle.getInt defaults to 0.
		id_albaran = extras == null ? -1 : extras.getInt("id_albaran");
        if (id_albaran != -1) {
        	AlbaranSQLite db = new AlbaranSQLite(this);
        	Albaran albaran = db.getAlbaran(id_albaran);
        	// The index from getIndexOfByAlbaran is used directly as a client spinner position, so
        	// it has to follow the same order as getAllClientes above.
        	int position = db.getIndexOfByAlbaran(albaran);
        	desplegable.setSelection(position);
        	db.close();
        	int selectME = albaran.getModoEntrega();
        	desplegableME.setSelection(selectME);
        	if (albaran != null) {
        		TextView txtCodigo = findViewById(R.id.txtCodigo_albaran_Config);
        		txtCodigo.setText(albaran.getCodigo());
        		TextView txtDesPrivada = findViewById(R.id.txtDesPrivada_albaran_Config);
        		txtDesPrivada.setText(albaran.getDesPrivada());
        		TextView txtDesPublica = findViewById(R.id.txtDesPublica_albaran_Config);
        		txtDesPublica.setText(albaran.getDesPublica());
        		Date date = albaran.getFecha();
        		DatePicker datePicker = findViewById(R.id.dateFecha_albaran_Config);
        		// Date.getYear counts from 1900, so 1900 is added back; Date and DatePicker both
        		// number months from 0, so getMonth passes through unchanged.
        		datePicker.init(date.getYear()+1900, date.getMonth(), date.getDate(), null);
        		CheckBox chkEntregado = findViewById(R.id.chkEntregado);
        		// Any positive value shows as delivered; saveAlbaran only ever writes 1 or 0.
        		if (albaran.getEntregado() > 0)
        			chkEntregado.setChecked(true);
        		else
        			chkEntregado.setChecked(false);
        		
        	}
        } else {
        	TextView txtCodigo = findViewById(R.id.txtCodigo_albaran_Config);
        	AlbaranSQLite db = new AlbaranSQLite(this);
        	// A new record starts with the next id as its code, which the user may overwrite
        	// before saving.
        	txtCodigo.setText(String.valueOf(db.getNextID()));
        	db.close();
        }
    }
    
	public void clickOnGuardarDatos(View view) {
		saveAlbaran();
	}
	
	/**
	 * Reads every widget, merges the values into the Albaran, checks that the code is unique, then
	 * inserts or updates and hands control back to the tab host.
	 */
	private void saveAlbaran() {	
		
		AlbaranSQLite db = new AlbaranSQLite(this);
		TextView txtCodigo = findViewById(R.id.txtCodigo_albaran_Config);
		DatePicker datePicker = findViewById(R.id.dateFecha_albaran_Config);
    	TextView txtDesPrivada = findViewById(R.id.txtDesPrivada_albaran_Config);
    	TextView txtDesPublica = findViewById(R.id.txtDesPublica_albaran_Config);
    	Spinner desplegable = findViewById(R.id.boxCliente_albaran_Config);
    	CheckBox chkEntregado = findViewById(R.id.chkEntregado);
    	
    	ClienteSQLite clienteSQLite = new ClienteSQLite(this);
    	Cliente cliente = clienteSQLite.getClienteByName((String) desplegable.getSelectedItem());
    	
		String codigo = getTextFromTxt(txtCodigo);
		String desprivada = getTextFromTxt(txtDesPrivada);
		String despublica = getTextFromTxt(txtDesPublica);
		// The checkbox is stored as 1 or 0, matching the "> 0" test used when loading.
		int entregado = (chkEntregado.isChecked())? 1:0;
		
		Date fecha = getDateFromDatePicker(datePicker);
		int selectME = (int)((Spinner)findViewById(R.id.boxModoEntrega_albaran_Config)).getSelectedItemId();
		Albaran albaran = null;
		// Editing re-reads the stored record and changes only the fields shown here, so other
		// fields such as its product list are kept; a new record gets id -1 and an empty product
		// list.
		if (id_albaran != -1) {
			albaran = db.getAlbaran(id_albaran);
		}
		if (albaran == null) {
			albaran = new Albaran(-1,codigo,cliente,fecha, selectME, new ArrayList<ProductoPresupuesto>(), entregado, desprivada, despublica);
		} else {
			albaran.setCodigo(codigo);
			albaran.setFecha(fecha);
			albaran.setCliente(cliente);
			albaran.setModoEntrega(selectME);
			albaran.setEntregado(entregado);
			albaran.setDesPrivada(desprivada);
			albaran.setDesPublica(despublica);
		}
		clienteSQLite.close();
		// On a duplicate code a toast names the code, nothing is written, and the user stays on
		// this screen to change it.
		if (db.existsCodigo(albaran)) {
			Toast.makeText(this, getString(R.string.existe_albaran_con_codigo)+": "+albaran.getCodigo(), Toast.LENGTH_LONG).show();
			db.close();
		} else {
			// Id -1 marks a record not yet in the database, so it is inserted; any other id is
			// updated in place.
			if (albaran.getId() == -1) {
				db.insertAlbaran(albaran);			
			} else {
				db.updateAlbaran(albaran);
			}
			db.close();
			finishActivity(R.layout.albarantab);
			finish();
			// The tab screen is restarted with the saved id and the data tab selected, so it
			// reloads what was just written.
			Intent i = new Intent(this, AlbaranTabActivity.class);
			i.putExtra("id_albaran", albaran.getId());
			i.putExtra("tab", getString(R.string.datos));
			startActivity(i);
		}
	}
    
	private String getTextFromTxt(TextView txt){
		// A null text becomes an empty string, so the Albaran never receives null for these
		// fields.
		return textIsNull(txt)? "" : txt.getText().toString();
	}
	
	private boolean textIsNull(TextView txt){
		return txt.getText() == null;
	}
    
	private Date getDateFromDatePicker(DatePicker datePicker){
		// The deprecated Date constructor takes the year minus 1900 and a 0-based month, matching
		// DatePicker; the time part is midnight.
		Date date = new Date(datePicker.getYear()-1900,datePicker.getMonth(),datePicker.getDayOfMonth());
		return date;
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back closes this screen and starts AlbaranesActivity explicitly rather than returning to
	    // the previous activity.
	    if(keyCode == KeyEvent.KEYCODE_BACK) {
	        finish();
	        finishActivity(R.layout.albarantab);
	        Intent intent = new Intent(this, AlbaranesActivity.class);
			startActivity(intent);
	        return true;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }

    }
	

}
