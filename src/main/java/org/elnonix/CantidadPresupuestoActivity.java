/*
 * Edits the quantity of one presupuesto line. onCreate fetches the ProductoPresupuesto given by
 * the id_presupuesto_producto extra and fills the title and quantity fields. On accept the typed
 * quantity is written with PresupuestoSQLite.updateCantidad, then PresupuestoTabActivity opens on
 * the products tab with the owning presupuesto id. Back takes the same route without writing.
 */
package org.elnonix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.elnonix.bbdd.PresupuestoSQLite;
import org.elnonix.core.ProductoPresupuesto;

public class CantidadPresupuestoActivity extends Activity {
	/**
	 * Null when no id arrives or the lookup returns nothing; in that case no update runs and
	 * id_presupuesto is left out of the return Intent.
	 */
	private ProductoPresupuesto producto;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cantidadpresupuesto);
		
		Bundle extras = getIntent().getExtras(); 
		// Because getInt returns 0 for an absent key, -1 results only from a missing Bundle.
		int id_producto = extras == null ? -1 : extras.getInt("id_presupuesto_producto");
		if(id_producto != -1)
		{
			
			PresupuestoSQLite db = new PresupuestoSQLite(this);
						
			producto = db.getProductoPresupuesto(id_producto);
			
			db.close();
			
			if (producto != null){
				TextView txtTitulo = findViewById(R.id.txtTitulo_cantidad_presupuesto_Config);
				txtTitulo.setText(producto.getConcepto());
				TextView txtCantidad = findViewById(R.id.txtCantidad_cantidad_presupuesto_Config);
				txtCantidad.setText(String.valueOf(producto.getCantidad()));
			}
		}
	}
	
	public void clickOnAceptar(View v)
	{
		TextView txtCantidad = findViewById(R.id.txtCantidad_cantidad_presupuesto_Config);
		
		String cantidad = getTextFromTxt(txtCantidad);
		// Refuses empty input and a leading or trailing dot with a toast, leaving the screen open
		// for correction.
		if (cantidad == null || cantidad.equals("") || cantidad.startsWith(".") || cantidad.endsWith(".")){
			Toast.makeText(CantidadPresupuestoActivity.this, getString(R.string.tiene_que_introducir_una_cantidad), Toast.LENGTH_LONG).show();
			return;
		}	
		
		PresupuestoSQLite db = new PresupuestoSQLite(this);
		
		if (producto != null){
			db.updateCantidad(producto.getId(), Float.valueOf(cantidad));
		}
		db.close();
		// finish() precedes startActivity so the tab screen takes this one's place.
		finish();
		
		Intent i = new Intent(this, PresupuestoTabActivity.class);
		
		if (producto != null)
			i.putExtra("id_presupuesto", producto.getId_Presupuesto());
		
		// The tab to open is identified by the localized string of R.string.productos.
		i.putExtra("tab", getString(R.string.productos));		
		
		startActivity(i);
	}
	
	private String getTextFromTxt(TextView txt){
		return textIsNull(txt) ? "" : txt.getText().toString();
	}

	private boolean textIsNull(TextView txt){
		return txt.getText() == null;
	}

	/**
	 * Back returns to the presupuesto tabs with the same extras as accept, but the quantity is not
	 * saved.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			Intent i = new Intent(this, PresupuestoTabActivity.class);
			
			if (producto != null)
				i.putExtra("id_presupuesto", producto.getId_Presupuesto());
			
			i.putExtra("tab", getString(R.string.productos));		
			
			startActivity(i);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
