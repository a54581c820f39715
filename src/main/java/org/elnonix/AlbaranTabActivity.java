/*
 * Hosts two tabs for one Albaran: a data tab running AlbaranDatosActivity and a products tab
 * running ProductosAlbaranActivity. When a stored record is found, both tabs receive its id in
 * "id_albaran". Without that id, both tabs start with no record. The "tab" extra decides which tab
 * opens first, and back returns to AlbaranesActivity.
 */
package org.elnonix;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;

import org.elnonix.bbdd.AlbaranSQLite;
import org.elnonix.core.Albaran;

public class AlbaranTabActivity extends TabActivity {
	
	private Albaran albaran;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.albarantab);
        
     // Carga los datos del albarán si existe, sino ninguno
		Bundle extras = getIntent().getExtras(); 
		// The record is loaded only to pass its id on; if getAlbaran returns null, neither tab
		// gets an id and both open empty.
		int id_albaran = extras == null ? -1 : extras.getInt("id_albaran");
		if (id_albaran != -1) {
			AlbaranSQLite db = new AlbaranSQLite(this);
			albaran = db.getAlbaran(id_albaran);
			db.close();
		}
		
		
		TabHost tabHost = getTabHost();
		//Carga de los datos del albarán
	    TabHost.TabSpec datospec = tabHost.newTabSpec(getString(R.string.datos));
	    datospec.setIndicator(getString(R.string.datos), getResources().getDrawable(R.drawable.albaran));
	    Intent datosAlbaranIntent = new Intent(this, AlbaranDatosActivity.class);
	    
	    if (albaran != null)
	    	datosAlbaranIntent.putExtra("id_albaran", albaran.getId());
	    
	    datospec.setContent(datosAlbaranIntent);
	    
	    //Carga de la pestaña productos del albarán
	    TabHost.TabSpec productospec = tabHost.newTabSpec(getString(R.string.productos));
	    productospec.setIndicator(getString(R.string.productos), getResources().getDrawable(R.drawable.producto));
	    Intent productosAlbaranIntent = new Intent(this, ProductosAlbaranActivity.class);
	    
	    if (albaran != null)
	    	productosAlbaranIntent.putExtra("id_albaran", albaran.getId());
	    
	    productospec.setContent(productosAlbaranIntent);
	    
	    //Se añaden los tabs
	    tabHost.addTab(datospec);
	    // The order of the addTab calls fixes the indexes: 0 is data and 1 is products, which the
	    // setCurrentTab choice below relies on.
	    tabHost.addTab(productospec);

	    // Se establece por defecto que comience mostrando la pestaña de datos
	    String tab = extras == null ? getString(R.string.datos) : extras.getString("tab");
	    
	    // Establecer pantalla de inicio
	    if (tab.equals(getString(R.string.datos)))
	    	tabHost.setCurrentTab(0);
	    else 
	    	tabHost.setCurrentTab(1);
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back closes the tab host and starts the list screen explicitly.
	    if(keyCode == KeyEvent.KEYCODE_BACK) {
	        finish();
	        Intent intent = new Intent(this, AlbaranesActivity.class);
			startActivity(intent);
	        return true;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }

	
	}
}
