/*
 * Hosts two tabs for one Presupuesto, each an embedded activity started from an intent: the header
 * data form and its product list. The id from the "id_presupuesto" extra is loaded first. Its id
 * is passed on to both tab intents only if a record is found, so a missing record opens both tabs
 * as for a new entry. The "tab" extra picks the tab shown first.
 */
package org.elnonix;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;

import org.elnonix.bbdd.PresupuestoSQLite;
import org.elnonix.core.Presupuesto;

public class PresupuestoTabActivity extends TabActivity {
	/**
	 * Null for a new entry, or when no row matches the id.
	 */
	private Presupuesto presupuesto;
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.presupuestotab);  
        
    	Bundle extras = getIntent().getExtras();
	    int id;
	    if (extras == null) 
	            id = -1;
	    else 
	            id = extras.getInt("id_presupuesto");
	    
	    if (id != -1) {
	        PresupuestoSQLite db = new PresupuestoSQLite(this);
	    	presupuesto = db.getPresupuesto(id);
	    	db.close();
	    }
	    
        TabHost tabHost = getTabHost();  
        
        // Tab para volcado de presupuesto 
        
        TabHost.TabSpec datospec = tabHost.newTabSpec(getString(R.string.datos));  
        datospec.setIndicator(getString(R.string.datos), getResources().getDrawable(R.drawable.presupuesto));  
        Intent datosPresupuestoIntent = new Intent(this, PresupuestoDatosActivity.class);
        if (presupuesto != null) {
        	datosPresupuestoIntent.putExtra("id_presupuesto", presupuesto.getId());
        }
        datospec.setContent(datosPresupuestoIntent);
        
        
        // Tab para inicializar los productos del presupuesto 
        
        TabHost.TabSpec productospec = tabHost.newTabSpec(getString(R.string.productos));  
        productospec.setIndicator(getString(R.string.productos), getResources().getDrawable(R.drawable.producto));  
        Intent productosPresupuestoIntent = new Intent(this, ProductosPresupuestoActivity.class);
        if (presupuesto != null) {
        	productosPresupuestoIntent.putExtra("id_presupuesto", presupuesto.getId());
        }
        productospec.setContent(productosPresupuestoIntent);
        
        
        
        // Se añaden los tabs
        tabHost.addTab(datospec);
        // Data is added first and products second, so they get indexes 0 and 1, which
        // setCurrentTab below relies on.
        tabHost.addTab(productospec);
        
        String tab;
        if (extras == null) 
        	tab = getString(R.string.datos);
	    else 
	    	tab = extras.getString("tab");
        
        // Only the data tab's label selects tab 0; any other value shows the products tab.
        if (tab.equals(getString(R.string.datos))) {
        	tabHost.setCurrentTab(0);
        } else {
        	tabHost.setCurrentTab(1);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back finishes the tab screen and starts MainActivity.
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
