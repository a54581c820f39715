/*
 * Shows a customer's invoice figures: amount, amount without VAT, cost and margin, each as an
 * overall sum and split into paid and unpaid invoices. onCreate takes the customer id from the
 * intent. refreshAdaptador reads date-range settings from the "fichero_configuracion" preferences,
 * loads the matching invoices through FacturaSQLite and adds them up in one pass. It then writes
 * each of the twelve sums into its TextView as currency. The home button and the back key finish
 * this screen and start MainActivity or ClientesActivity.
 */
package org.elnonix;

import android.app.Activity;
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

public class TotalClienteActivity extends Activity {

	private int id_cliente = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.total_cliente);
	    
	    Bundle extras = getIntent().getExtras();
	    // Missing extras leave the id at -1.
	    id_cliente = extras==null? -1 : extras.getInt("id_cliente");
	    refreshAdaptador();	    
	}
	
	private void refreshAdaptador() {
		FacturaSQLite bbdd = new FacturaSQLite(this);
		SharedPreferences prefs = this.getSharedPreferences("fichero_configuracion", MODE_PRIVATE);
		// Both flags default to true when never stored, and both dates default to the current
		// time. All four are passed unchanged to getAllFacturasByCliente.
		boolean sin_fecha_inicio = prefs.getBoolean("sin_fecha_inicio", true);
		boolean sin_fecha_fin = prefs.getBoolean("sin_fecha_fin", true);
		long fecha_inicio = prefs.getLong("fecha_inicio", new Date().getTime());
		long fecha_fin = prefs.getLong("fecha_fin", new Date().getTime());
		ArrayList<IListView> list = new ArrayList<>(bbdd.getAllFacturasByCliente(id_cliente,
						sin_fecha_inicio, fecha_inicio,
						sin_fecha_fin, fecha_fin));
		bbdd.close();
				
		// Each invoice adds to the overall sums and to exactly one of the paid or unpaid groups,
		// so total equals totalP plus totalNP up to float rounding. For example, a paid invoice of
		// 100 and an unpaid one of 50 give total 150, totalP 100 and totalNP 50.
		float total = 0f;
		float totalSinIva = 0f;
		float coste = 0f;
		float margen = 0f;
		float totalP = 0f;			// Total facturas pagadas
		float totalSinIvaP = 0f;
		float costeP = 0f;
		float margenP = 0f;
		float totalNP = 0f;			// Total facturas no pagadas
		float totalSinIvaNP = 0f;
		float costeNP = 0f;
		float margenNP = 0f;

		String nombreCliente = "";
		for (int i=0; i<list.size(); i++) {
			// An invoice counts as paid when getPagado() is greater than zero; zero or negative
			// goes to the unpaid sums.
			Factura factura = (Factura)list.get(i);
			total+=factura.getTotal();
			totalSinIva+=factura.getTotalSinIva();
			coste+=factura.getCoste();
			margen+=factura.getMargen();
			
			// Separar por facturas pagadas y no pagadas
			if(factura.getPagado()>0) {
				totalP+=factura.getTotal();
				totalSinIvaP+=factura.getTotalSinIva();
				costeP+=factura.getCoste();
				margenP+=factura.getMargen();
			} else {
				totalNP+=factura.getTotal();
				totalSinIvaNP+=factura.getTotalSinIva();
				costeNP+=factura.getCoste();
				margenNP+=factura.getMargen();
			}
			// Overwritten on each pass, so the name comes from the last invoice. With no invoices
			// it stays empty and every sum shows zero.
			nombreCliente = factura.getCliente().getListViewNombre();
		}
		// Cliente
		TextView cliente = findViewById(R.id.txtNombre_cliente);
		cliente.setText(nombreCliente);
		// Facturas
		TextView totalView = findViewById(R.id.total_facturas_cliente);
		totalView.setText(formatFloat(total));
		TextView totalSinIvaView = findViewById(R.id.total_sin_iva_facturas_cliente);
		totalSinIvaView.setText(formatFloat(totalSinIva));
		TextView costeView = findViewById(R.id.coste_facturas_cliente);
		costeView.setText(formatFloat(coste));
		TextView margenView = findViewById(R.id.margen_facturas_cliente);
		margenView.setText(formatFloat(margen));
		// Pagados
		TextView totalPView = findViewById(R.id.total_pagados_facturas_cliente);
		totalPView.setText(formatFloat(totalP));
		TextView totalSinIvaPView = findViewById(R.id.total_pagados_sin_iva_facturas_cliente);
		totalSinIvaPView.setText(formatFloat(totalSinIvaP));
		TextView costePView = findViewById(R.id.coste_pagados_facturas_cliente);
		costePView.setText(formatFloat(costeP));
		TextView margenPView = findViewById(R.id.margen_pagados_facturas_cliente);
		margenPView.setText(formatFloat(margenP));
		// No Pagados
		TextView totalNPView = findViewById(R.id.total_nopagados_facturas_cliente);
		totalNPView.setText(formatFloat(totalNP));
		TextView totalSinIvaNPView = findViewById(R.id.total_nopagados_sin_iva_facturas_cliente);
		totalSinIvaNPView.setText(formatFloat(totalSinIvaNP));
		TextView costeNPView = findViewById(R.id.coste_nopagados_facturas_cliente);
		costeNPView.setText(formatFloat(costeNP));
		TextView margenNPView = findViewById(R.id.margen_nopagados_facturas_cliente);
		margenNPView.setText(formatFloat(margenNP));
	}
	
    public void clickOnHome(View view) {
    	this.finish();
		Intent i = new Intent(this, MainActivity.class);
		this.startActivity(i);
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Back closes this screen and opens the customer list; other keys get the default
        	// handling.
        	this.finish();
        	Intent intent = new Intent(this, ClientesActivity.class);
    		this.startActivity(intent);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Uses the default locale's currency format, so the symbol and decimals follow the device;
	 * 150f in a US English locale becomes "$150.00".
	 */
	private String formatFloat(float f) {
		NumberFormat format = NumberFormat.getCurrencyInstance();
		return format.format(f);
	}
}
