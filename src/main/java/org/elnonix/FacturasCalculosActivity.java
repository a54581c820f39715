/*
 * Shows money totals for the invoices in the same preference-controlled date range as the invoice
 * list. It reports the total, the total without VAT, the cost and the margin, each summed over all
 * invoices and then split into paid and unpaid. Everything is computed once in onCreate and shown
 * as currency text, and Back returns to the invoice list.
 */
package org.elnonix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

import org.elnonix.bbdd.FacturaSQLite;
import org.elnonix.core.Factura;
import org.elnonix.gui.listview.IListView;

public class FacturasCalculosActivity extends Activity {
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.factura_calculos);
        
        refreshAdaptador();
    }
    
    private void refreshAdaptador(){
	    FacturaSQLite bbdd = new FacturaSQLite(this);
	    
	    // Obtener fechas desde preferencias
	    SharedPreferences settings = getSharedPreferences("fichero_configuracion", Context.MODE_PRIVATE);
	    boolean sin_fecha_inicio = settings.getBoolean("sin_fecha_inicio", true);
	    boolean sin_fecha_fin = settings.getBoolean("sin_fecha_fin", true);
	    long fecha_inicio = settings.getLong("fecha_inicio", new Date().getTime());
	    long fecha_fin = settings.getLong("fecha_fin", new Date().getTime());	    
	    
		// Uses the same preference file, keys and defaults as FacturasActivity, so both screens
		// cover the same set of invoices.
		ArrayList<IListView> list = new ArrayList<IListView>(bbdd.getAllFacturas(sin_fecha_inicio,fecha_inicio,sin_fecha_fin,fecha_fin));
	    bbdd.close();
	    
	    // Float accumulators: once sums reach about seven significant digits, the last cents are
	    // rounded off.
	    float total =0;
	    float totalSinIva =0;
	    float coste =0;
	    float margen =0;
	    
	    float totalP =0;
	    float totalSinIvaP =0;
	    float costeP =0;
	    float margenP =0;
	    
	    float totalNP =0;
	    float totalSinIvaNP =0;
	    float costeNP =0;
	    float margenNP =0;
	    
	    Factura factura;
	    
	    for (int i = 0; i < list.size(); i++) {
	    	// The cast assumes every element returned by getAllFacturas is a Factura.
	    	factura = (Factura) list.get(i);
	    	
	    	total += factura.getTotal();
	    	totalSinIva += factura.getTotalSinIva();
	    	coste += factura.getCoste();
	    	margen += factura.getMargen();
	    	    	
	    	// An invoice counts as paid only when getPagado() is positive. Zero or negative counts
	    	// as unpaid, so every invoice lands in exactly one group. Example: one paid invoice of
	    	// 100 and one unpaid of 50 give total 150, totalP 100 and totalNP 50.
	    	if (factura.getPagado()>0) {
		    	totalP += factura.getTotal();
		    	totalSinIvaP += factura.getTotalSinIva();
		    	costeP += factura.getCoste();
		    	margenP += factura.getMargen();
	    	} else {
		    	totalNP += factura.getTotal();
		    	totalSinIvaNP += factura.getTotalSinIva();
		    	costeNP += factura.getCoste();
		    	margenNP += factura.getMargen();
	    	}
	    }	    
	    
	    // With no invoices in range, every field shows a formatted zero.
	    TextView totalView = findViewById(R.id.total_facturas);
	    totalView.setText(formatFloat(total));
	    TextView totalSinIvaView = findViewById(R.id.total_sin_iva_facturas);
	    totalSinIvaView.setText(formatFloat(totalSinIva));
	    TextView costeView = findViewById(R.id.coste_facturas);
	    costeView.setText(formatFloat(coste));
	    TextView margenView = findViewById(R.id.margen_facturas);
	    margenView.setText(formatFloat(margen));

		TextView totalPView = findViewById(R.id.total_pagados_facturas);
		totalPView.setText(formatFloat(totalP));
		TextView totalSinIvaPView = findViewById(R.id.total_pagados_sin_iva_facturas);
		totalSinIvaPView.setText(formatFloat(totalSinIvaP));
		TextView costePView = findViewById(R.id.coste_pagados_facturas);
		costePView.setText(formatFloat(costeP));
		TextView margenPView = findViewById(R.id.margen_pagados_facturas);
		margenPView.setText(formatFloat(margenP));

		TextView totalNPView = findViewById(R.id.total_nopagados_facturas);
		totalNPView.setText(formatFloat(totalNP));
		TextView totalSinIvaNPView = findViewById(R.id.total_nopagados_sin_iva_facturas);
		totalSinIvaNPView.setText(formatFloat(totalSinIvaNP));
		TextView costeNPView = findViewById(R.id.coste_nopagados_facturas);
		costeNPView.setText(formatFloat(costeNP));
		TextView margenNPView = findViewById(R.id.margen_nopagados_facturas);
		margenNPView.setText(formatFloat(margenNP));
    }
	    

	// INI - Botones ACTIVITY	    
	public void clickOnHome (View v) {
		finish();
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);			
	}
	// FIN - Botones ACTIVITY
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and leads to FacturasActivity, whatever screen came before this one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Intent i = new Intent(this,FacturasActivity.class);
			startActivity(i);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/** format float as currency */
	private String formatFloat(float f) {
		// Uses the currency format of the default locale, so the symbol, separators and decimals
		// follow the device settings.
		NumberFormat format = NumberFormat.getCurrencyInstance();
	    return format.format(f);
	}	
	
}
