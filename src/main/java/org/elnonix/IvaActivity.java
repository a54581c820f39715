/*
 * Edits one Iva record held in IvaSQLite. onCreate loads the record whose id arrives in the
 * "id_iva" extra and fills the four text fields. clickOnAceptar reads the fields back, inserts or
 * updates the record, and returns to IvasActivity. The loaded record is kept in the iva field,
 * which is how the save path tells an edit from a new entry.
 */
package org.elnonix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.elnonix.bbdd.IvaSQLite;
import org.elnonix.core.Iva;

public class IvaActivity extends Activity {
	
	/**
	 * Null until onCreate loads a stored record, and stays null for a new entry, which
	 * clickOnAceptar then creates.
	 */
	private Iva iva;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iva);
	    
	    Bundle extras = getIntent().getExtras();
	    int id;
	    // -1 marks a new entry: with no extras, no record is loaded and the fields stay empty.
	    if (extras == null) 
	            id = -1;
	    else 
	            id = extras.getInt("id_iva");
        
        if (id != -1) {
	        IvaSQLite db = new IvaSQLite(this);
	    	iva = db.getIva(id);
	    	db.close();
	        // If no row matches the id, iva stays null and the save path later inserts a new
	        // record instead of updating.
	        if (iva != null) {
	            TextView txtConcepto = findViewById(R.id.txtConcepto_iva_Config);
	            txtConcepto.setText(iva.getConcepto());
	
	            TextView txtTipo = findViewById(R.id.txtTipo_iva_Config);
	            txtTipo.setText(String.valueOf(iva.getTipo()));
	            TextView txtRecargo = findViewById(R.id.txtRecargo_iva_Config);
	            txtRecargo.setText(String.valueOf(iva.getRecargo()));
	            TextView txtRetencion = findViewById(R.id.txtRetencion_iva_Config);
	            txtRetencion.setText(String.valueOf(iva.getRetencion()));
	        }
        }


    }
	
	public void clickOnAceptar(View view) {
		TextView txtConcepto = findViewById(R.id.txtConcepto_iva_Config);
        TextView txtTipo = findViewById(R.id.txtTipo_iva_Config);
        TextView txtRecargo = findViewById(R.id.txtRecargo_iva_Config);
        TextView txtRetencion = findViewById(R.id.txtRetencion_iva_Config);

		String concepto = getTextFromTxt(txtConcepto);
		String tipo = getTextFromTxt(txtTipo);
		// The type is required. Empty text, or text starting or ending with a dot such as ".5" or
		// "5.", shows a message and keeps the screen open without saving.
		if (tipo == null || tipo.equals("") || tipo.startsWith(".") || tipo.endsWith(".")) {
			Toast.makeText(this, getString(R.string.tiene_que_introducir_una_cantidad), Toast.LENGTH_LONG).show();
			return;
		}
		String recargo = getTextFromTxt(txtRecargo);
		if (recargo == null || recargo.equals("") || recargo.startsWith(".") || recargo.endsWith(".")) {
			// Surcharge and withholding are optional: empty or dot-edged input becomes "0.0", so
			// Float.valueOf later parses it as 0.
			recargo = String.valueOf(0f);
		}
		String retencion = getTextFromTxt(txtRetencion);
		if (retencion == null || retencion.equals("") || retencion.startsWith(".") || retencion.endsWith(".")) {
			retencion = String.valueOf(0f);
		}
		
		// A new Iva gets id -1, which routes it to insertIva below; a loaded one keeps its stored
		// id and is updated.
		if (iva == null) {
			iva = new Iva(-1, concepto, Float.valueOf(tipo), Float.valueOf(recargo), Float.valueOf(retencion));
		} else {
			iva.setConcepto(concepto);
			iva.setTipo(Float.valueOf(tipo));
			iva.setRecargo(Float.valueOf(recargo));
			iva.setRetencion(Float.valueOf(retencion));
		}
		IvaSQLite db = new IvaSQLite(this);
		if (iva.getId() == -1) {
			db.insertIva(iva);	
		} else {
			db.updateIva(iva);
		}
		db.close();
		// RESULT_OK reaches a caller only if it started this screen for a result. The list screen
		// is then opened anew, and its onCreate reloads the rows, including the saved one.
		setResult(RESULT_OK);
		finish();
		Intent i = new Intent(this, IvasActivity.class);
        startActivity(i);
	}
	
	private String getTextFromTxt(TextView txt) {
		// Maps a null text to "", so callers get a non-null string.
		return textIsNull(txt) ? "" : txt.getText().toString();
	}
	
	private boolean textIsNull(TextView txt) {
		return txt.getText() == null;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back restarts the list, because the list was finished
        // when this screen opened.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

            Intent intent = new Intent(this, IvasActivity.class);
            startActivity(intent);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    } 
}
