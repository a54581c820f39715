/*
 * Form for the header data of one Presupuesto: client, code, date, and private and public
 * descriptions. onCreate fills the client spinner from ClienteSQLite. It then either loads the
 * record named by the "id_presupuesto" extra or, for a new one, prefills the code with the next id
 * from PresupuestoSQLite. savePresupuesto reads the form back, refuses a code already in use,
 * writes the record and reopens PresupuestoTabActivity on the data tab. The id_presupuesto field
 * carries the loaded id from onCreate to the save, where -1 means create.
 */
package org.elnonix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

import org.elnonix.bbdd.ClienteSQLite;
import org.elnonix.bbdd.PresupuestoSQLite;
import org.elnonix.core.Cliente;
import org.elnonix.core.Presupuesto;
import org.elnonix.core.ProductoPresupuesto;

public class PresupuestoDatosActivity extends Activity {
	
	/**
	 * -1 when no id came in the extras; otherwise the id of the record being edited.
	 */
	private int id_presupuesto;
	
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presupuestodatos);
	    
	    Spinner desplegable = findViewById(R.id.boxCliente_presupuesto_Config);
		
        ClienteSQLite clienteSQLite = new ClienteSQLite(this);
    	ArrayList<Cliente> clientesArray = clienteSQLite.getAllClientes();
    	ArrayList<String> clientes = new ArrayList<String>();
    	// Each client contributes its display name; the spinner shows names in the order
    	// getAllClientes returns them.
    	for (int i = 0; i < clientesArray.size(); i++) {
    		clientes.add(clientesArray.get(i).getListViewNombre());
    	}
    	
    	
        ArrayAdapter<String> mAdapter = new ArrayAdapter <String> (this, android.R.layout.simple_spinner_item);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        String[] clientesA = clientes.toArray(new String[0]);
        for(int i = 0;i < clientesA.length;i++){
            mAdapter.add(clientesA[i]);
            mAdapter.notifyDataSetChanged();
        }
        desplegable.setAdapter(mAdapter);
        clienteSQLite.close();
	    
	    Bundle extras = getIntent().getExtras();
	    id_presupuesto = extras == null ? -1 : extras.getInt("id_presupuesto");
        
        if (id_presupuesto != -1) {
	        PresupuestoSQLite db = new PresupuestoSQLite(this);
	    	Presupuesto presupuesto = db.getPresupuesto(id_presupuesto);
	    	
	    	// The spinner is positioned by index, so this index has to follow the getAllClientes
	    	// order used to fill it.
	    	int position = db.getIndexOfByPresupuesto(presupuesto);
	    	desplegable.setSelection(position);
	    	db.close();
	    	
	        if (presupuesto != null) {
	            TextView txtCodigo = findViewById(R.id.txtCodigo_presupuesto_Config);
	            txtCodigo.setText(presupuesto.getCodigo());
	
	            TextView txtDesPrivada = findViewById(R.id.txtDesPrivada_presupuesto_Config);
	            txtDesPrivada.setText(presupuesto.getDesPrivada());
	            TextView txtDesPublica = findViewById(R.id.txtDesPublica_presupuesto_Config);
	            txtDesPublica.setText(presupuesto.getDesPublica());
	            
	            Date date = presupuesto.getFecha();
	            DatePicker dateFecha = findViewById(R.id.dateFecha_presupuesto_Config);
	            // Date.getYear counts from 1900, and months start at 0 in both Date and
	            // DatePicker. A stored year of 115 becomes 2015, and month 0 stays January.
	            dateFecha.init(date.getYear()+1900, date.getMonth(), date.getDate(),null);
	        }
        } else {
        	TextView txtCodigo = findViewById(R.id.txtCodigo_presupuesto_Config);
	        PresupuestoSQLite db = new PresupuestoSQLite(this);
	    	// A new entry starts with the next id as its code, which the user may overwrite.
	    	int codigo = db.getNextID();
	        txtCodigo.setText(String.valueOf(codigo));
	        db.close();
        }

    }
	
	public void clickOnGuardarDatos(View view) {
		savePresupuesto();
	}

	private void savePresupuesto() {
		TextView txtCodigo = findViewById(R.id.txtCodigo_presupuesto_Config);
        DatePicker datePicker = findViewById(R.id.dateFecha_presupuesto_Config);
        TextView txtDesPrivada = findViewById(R.id.txtDesPrivada_presupuesto_Config);
        TextView txtDesPublica = findViewById(R.id.txtDesPublica_presupuesto_Config);
        Spinner desplegable = findViewById(R.id.boxCliente_presupuesto_Config);
        
        ClienteSQLite clienteSQLite = new ClienteSQLite(this);
        // The client is found by the display name picked in the spinner, not by an id.
        Cliente cliente = clienteSQLite.getClienteByName((String) desplegable.getSelectedItem());

		String codigo = getTextFromTxt(txtCodigo);
		String desprivada = getTextFromTxt(txtDesPrivada);
		String despublica = getTextFromTxt(txtDesPublica);
		Date fecha = getDateFromDatePicker(datePicker);
		
		PresupuestoSQLite db = new PresupuestoSQLite(this);
        Presupuesto presupuesto = null;
        // The record is reloaded from the database rather than kept from onCreate; if it is gone,
        // a new one is built below.
        if (id_presupuesto != -1) {
	    	presupuesto = db.getPresupuesto(id_presupuesto);
	    }
		
		if (presupuesto == null) {
			// A new Presupuesto starts with id -1 and an empty product list; products are handled
			// in the other tab.
			presupuesto = new Presupuesto(-1, codigo, cliente, fecha, new ArrayList<ProductoPresupuesto>(), desprivada, despublica);
		} else {
			presupuesto.setCodigo(codigo);
			presupuesto.setFecha(fecha);
			presupuesto.setCliente(cliente);
			presupuesto.setDesPrivada(desprivada);
			presupuesto.setDesPublica(despublica);
		}
		clienteSQLite.close();
		// A duplicate code shows a message and leaves the form open with nothing written;
		// existsCodigo receives the whole record, including its id.
		if (db.existsCodigo(presupuesto)) {
			Toast.makeText(this, getString(R.string.existe_presupuesto_con_codigo) + ": " + presupuesto.getCodigo(), Toast.LENGTH_LONG).show();
			db.close();
		} else {
			if (presupuesto.getId() == -1) {
				db.insertPresupuesto(presupuesto);	
			} else {
				db.updatePresupuesto(presupuesto);
			}
			db.close();
			// finishActivity only closes an activity this one started for a result with the
			// request code R.layout.presupuestotab. finish() then closes this form, and a new tab
			// screen opens on the data tab.
			finishActivity(R.layout.presupuestotab);
			finish();
			Intent i = new Intent(this, PresupuestoTabActivity.class);
    	    i.putExtra("id_presupuesto", presupuesto.getId());
    	    // PresupuestoTabActivity compares this value with the same string to pick tab 0.
    	    i.putExtra("tab", getString(R.string.datos));
    	    startActivity(i);
		}
	}
	
	private String getTextFromTxt(TextView txt) {
		return textIsNull(txt) ? "" : txt.getText().toString();
	}
	
	private boolean textIsNull(TextView txt) {
		return txt.getText() == null;
	}
	
	private Date getDateFromDatePicker(DatePicker datePicker){
	  int day = datePicker.getDayOfMonth();
	  int month = datePicker.getMonth();
	  int year =  datePicker.getYear();

	  // The inverse of the conversion in onCreate: picker year 2015 gives 115, and the result is
	  // midnight local time on the chosen day.
	  Date date = new Date(year - 1900, month, day);
	  return date;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back discards the form without saving, closes the tab screen request, and opens
        // PresupuestosActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            finishActivity(R.layout.presupuestotab);
            Intent intent = new Intent(this, PresupuestosActivity.class);
            startActivity(intent);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    } 
}
