/*
 * A price calculator screen. It fills a spinner with VAT entries from IvaSQLite, then prefills
 * purchase cost, sale price, their VAT-inclusive values, margin and margin percentage from Intent
 * extras. Each click handler reads one or two text fields, recomputes a single field using the
 * rate of the current spinner selection and writes the result back. Some handlers chain to another
 * handler so that a dependent field updates as well. Accepting validates price and cost, closes
 * this screen and starts ProductoActivity with the values, the chosen VAT id and the product data
 * received at start.
 */
package org.elnonix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.elnonix.bbdd.IvaSQLite;
import org.elnonix.bbdd.ProductoSQLite;
import org.elnonix.core.Iva;
import org.elnonix.core.Producto;

public class CalculoPrecioActivity extends Activity{

	private TextView txtCoste;
	private TextView txtPrecioCompraConIva;
	private TextView txtPrecio;
	private TextView txtPrecioVentaConIva;
	private TextView txtMargen;
	private TextView txtMargenPorcentaje;
	
	/**
	 * Loaded only when an id_producto extra other than -1 arrives; whether it is null decides
	 * which extras clickOnAceptar sends back.
	 */
	private Producto producto;
	
	/**
	 * codigo and concepto come from the incoming extras and are passed back unchanged in
	 * clickOnAceptar.
	 */
	private String codigo;
	private String concepto;
	
	/**
	 * Its selected text is the key every VAT-dependent handler passes to getIvaByConcepto, so its
	 * items must be the getListViewConcepto strings.
	 */
	private Spinner desplegable = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculoprecio);
		
		desplegable = findViewById(R.id.boxIva_producto_Config);
		
		IvaSQLite ivaSQLite = new IvaSQLite(this);
		ArrayList<Iva> ivasArray = ivaSQLite.getAllIvas();
		
		// The spinner holds plain concept strings, and the selection is mapped back to an Iva by
		// that text rather than by position.
		ArrayList<String> ivas = new ArrayList<String>();
		for (int i = 0; i < ivasArray.size(); i++) 
		{
			ivas.add(ivasArray.get(i).getListViewConcepto());
		}
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item); 
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		Object[] ivasA = ivas.toArray();
		for (int i = 0 ; i < ivasA.length; i++ ){			
			mAdapter.add((String) ivasA[i]);
			mAdapter.notifyDataSetChanged();
		}
		desplegable.setAdapter(mAdapter); 
		
		ivaSQLite.close();
		
		Bundle extras = getIntent().getExtras(); 
		// Bundle.getInt returns 0 for a missing key, so -1 appears only when there are no extras
		// at all.
		int id_producto = extras == null ? -1 : extras.getInt("id_producto");

		txtCoste = findViewById(R.id.txtPrecio_compra_sin_iva_Config);
		txtPrecioCompraConIva = findViewById(R.id.txtPrecio_compra_con_iva_Config);
		txtPrecio = findViewById(R.id.txtPrecio_venta_sin_iva_Config);
		txtPrecioVentaConIva = findViewById(R.id.txtPrecio_venta_con_iva_Config);
		txtMargen = findViewById(R.id.txtMargen_Config);
		txtMargenPorcentaje = findViewById(R.id.txtMargen_porcentaje_Config);
		
		if (id_producto != -1){
			
			ProductoSQLite db = new ProductoSQLite(this);
			
			producto = db.getProducto(id_producto);			

			db.close();
		}
		
		// Multiplier applied to net prices; 1 leaves them unchanged when no VAT id is given.
		float porcentajeIva = 1;
		IvaSQLite db_iva = new IvaSQLite(this);
		
		// As with id_producto, a missing key reads as 0 and only a missing Bundle yields -1.
		long id_iva = extras == null ? -1 : extras.getLong("id_iva");
		
		if(id_iva != -1)
		{
			Iva iva = db_iva.getIva((int)id_iva);
			if (iva != null)
				porcentajeIva = (iva.getTipo() / 100) + 1;
		
			int position = db_iva.getIndexOfByIva(iva);
			
			// Selects the spinner row for the incoming VAT so that later handlers compute with the
			// same rate used for the prefilled values.
			desplegable.setSelection(position);
		}
		
		db_iva.close();
				
		// getFloat gives 0.0 for a missing key, so a cost of 0 is shown as "0.0" and only a
		// missing Bundle leaves the fields empty.
		float coste = extras == null ? -1 : extras.getFloat("coste");
		if (coste!= -1){
			txtCoste.setText(String.valueOf(coste));
			txtPrecioCompraConIva.setText(String.valueOf(coste*porcentajeIva));
			
		}
		float precio = extras == null ? -1 : extras.getFloat("precio");
		if (precio!= -1){
			txtPrecio.setText(String.valueOf(precio));
			txtPrecioVentaConIva.setText(String.valueOf(precio*porcentajeIva));
		}
		
		if (precio!= -1 && coste!=-1){
			txtMargen.setText(String.valueOf(precio - coste));
			// Percentage is relative to cost: cost 80 and price 100 give 20*100/80 = 25.0. A cost
			// of 0 gives Infinity in float arithmetic.
			txtMargenPorcentaje.setText(String.valueOf(((precio - coste)*100/coste)));
		}
		codigo = extras == null ? null : extras.getString("codigo");
		concepto = extras == null ? null : extras.getString("concepto");
	}
	
	public void clickOnAceptar(View v){
		// Both price and cost must be valid numbers before anything is saved or passed on.
		String precio =  getTextFromTxt(txtPrecio);
		String coste =  getTextFromTxt(txtCoste);
		
		// Empty text, a leading or trailing dot and any other text that is not a number are
		// rejected before Float.valueOf.
		if (precio == null || precio.equals("") || precio.startsWith(".") || precio.endsWith(".") || !isNum(precio)){
			Toast.makeText(CalculoPrecioActivity.this, getString(R.string.tiene_que_introducir_una_cantidad), Toast.LENGTH_LONG).show();
			return;
		}	
		if (coste == null || coste.equals("") || coste.startsWith(".") || coste.endsWith(".") || !isNum(coste)){
			Toast.makeText(CalculoPrecioActivity.this, getString(R.string.tiene_que_introducir_una_cantidad), Toast.LENGTH_LONG).show();
			return;
		}		
		float prec = 0;
		if (precio != null && !precio.equals(""))
			prec = Float.valueOf(precio).floatValue();
		float cost = 0;
		if (coste != null && !coste.equals(""))
			cost = Float.valueOf(coste).floatValue();

		// finish() only marks this screen to close; the rest of the method still runs and starts
		// the next activity.
		finish();
		Intent i = new Intent(this, ProductoActivity.class);
		i.putExtra("coste", cost);
		i.putExtra("precio", prec);
		
		IvaSQLite db_iva = new IvaSQLite(this);
		
		// Stored as a long extra, the same type onCreate reads back with getLong("id_iva").
		i.putExtra("id_iva", (long)db_iva.getIvaByConcepto(desplegable.getSelectedItem().toString()).getId());
		
		db_iva.close();
		if (this.producto != null){
			i.putExtra("id_producto", this.producto.getId());
			
			if (this.producto.getGrupo() != null)
				i.putExtra("id_grupo", (long)this.producto.getGrupo().getId());
			
			if (this.producto.getEmpresa()!=null)
				i.putExtra("id_empresa", (long)this.producto.getEmpresa().getId());
			
			i.putExtra("codigo", codigo);
			i.putExtra("concepto", concepto);
		}
		else{
			
			// Int -1 marks "no product", the same sentinel onCreate tests for.
			i.putExtra("id_producto", -1);
			i.putExtra("codigo", codigo);
			i.putExtra("concepto", concepto);
		}		
		startActivity(i);		
	}
	
	/**
	 * Maps a null CharSequence to "", so callers compare strings instead of handling null.
	 */
	private String getTextFromTxt(TextView txt){
		return textIsNull(txt) ? "" : txt.getText().toString();
	}

	private boolean textIsNull(TextView txt){
		return txt.getText() == null;
	}
	
	/**
	 * Back does not return to the previous screen; it closes this one and opens ProductosActivity
	 * with no extras.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			Intent intent = new Intent(this, ProductosActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Gross purchase price from net cost: cost 100 at rate 21 gives 100 * (21/100 + 1) = 121.0.
	 * Empty or non-numeric cost writes 0.0; an unmatched concept leaves rate 0, so the cost is
	 * copied.
	 */
	public void clickOnPrecioCompraConIva(View v){
	
		IvaSQLite db_iva = new IvaSQLite(this);
		
		Iva iva = db_iva.getIvaByConcepto(desplegable.getSelectedItem().toString());
		
		String coste = getTextFromTxt(txtCoste);
		float c = 0;
		if (coste != null && !coste.equals("") && isNum(coste)){
			float porcentaje = 0;
			if (iva != null)
				porcentaje = iva.getTipo();
			
			c = Float.valueOf(coste) * ((porcentaje/ 100) + 1);
		}
		db_iva.close();
		txtPrecioCompraConIva.setText(formatFloat(c));
	}

	/**
	 * Inverse of clickOnPrecioCompraConIva: 121 / 1.21 gives about 100, with any float rounding
	 * digits shown as is.
	 */
	public void clickOnPrecioCompraSinIva(View v){
		IvaSQLite db_iva = new IvaSQLite(this);
		
		Iva iva = db_iva.getIvaByConcepto(desplegable.getSelectedItem().toString());
		
		String coste = getTextFromTxt(txtPrecioCompraConIva);
		float c = 0;
		if (coste != null && !coste.equals("") && isNum(coste)){
			
			float porcentaje = 0;
			if (iva != null)
				porcentaje = iva.getTipo();
			
			c = Float.valueOf(coste) / ((porcentaje/ 100) + 1);
		}
		db_iva.close();
		txtCoste.setText(formatFloat(c));
	}
	
	/**
	 * Cost = price − margin, e.g. 100 − 25 = 75.0. The OR lets one empty field through, but
	 * isNum("") is false, so c stays 0.
	 */
	public void clickOnReloadPrecioCompra(View v){
		String margen =  getTextFromTxt(txtMargen);
		
		String precio =  getTextFromTxt(txtPrecio);
		
		float c = 0;
		if ((margen != null && !margen.equals("")) 
				|| (precio != null && !precio.equals("")))
			if (isNum(margen) && isNum(precio))
				c = (Float.valueOf(precio).floatValue()- Float.valueOf(margen).floatValue());			
		
		txtCoste.setText(formatFloat(c));
		
		// Refreshes the VAT-inclusive purchase price from the cost just written.
		clickOnPrecioCompraConIva(v);
	}
	
	/**
	 * Gross sale price from net price, the same formula as clickOnPrecioCompraConIva.
	 */
	public void clickOnPrecioVentaConIva(View v){
		IvaSQLite db_iva = new IvaSQLite(this);
		
		Iva iva = db_iva.getIvaByConcepto(desplegable.getSelectedItem().toString());
		
		String precio = getTextFromTxt(txtPrecio);
		float c = 0;
		if (precio != null && !precio.equals("") && isNum(precio)){		
			float porcentaje = 0;
			if (iva != null)
				porcentaje = iva.getTipo();
			c = Float.valueOf(precio) * ((porcentaje/ 100) + 1);
		}
		db_iva.close();
		txtPrecioVentaConIva.setText(formatFloat(c));
	}
	
	/**
	 * Net sale price from the gross one by dividing by (rate/100 + 1).
	 */
	public void clickOnPrecioVentaSinIva(View v){
		IvaSQLite db_iva = new IvaSQLite(this);
		
		Iva iva = db_iva.getIvaByConcepto(desplegable.getSelectedItem().toString());
		
		String precioConIva = getTextFromTxt(txtPrecioVentaConIva);
		float c = 0;
		if (precioConIva != null && !precioConIva.equals("") && isNum(precioConIva)){		
			
			float porcentaje = 0;
			if (iva != null)
				porcentaje = iva.getTipo();
			
			c = Float.valueOf(precioConIva) / ((porcentaje/ 100) + 1);
		}
		db_iva.close();
		txtPrecio.setText(formatFloat(c));
	}
	
	/**
	 * Price = cost + margin, e.g. 75 + 25 = 100.0, then the VAT-inclusive sale price is refreshed.
	 */
	public void clickOnReloadPrecioVenta(View v){
		String margen =  getTextFromTxt(txtMargen);
		
		String coste =  getTextFromTxt(txtCoste);
		
		float c = 0;
		if ((margen != null && !margen.equals("")) 
				|| (coste != null && !coste.equals("")))
			if (isNum(margen) && isNum(coste))
				c = (Float.valueOf(coste).floatValue()+ Float.valueOf(margen).floatValue());			
		
		txtPrecio.setText(formatFloat(c));
		
		clickOnPrecioVentaConIva(v);
	}	
	
	/**
	 * Margin as a percentage of cost: margin 25 and cost 75 give 2500/75 ≈ 33.333332. A cost of 0
	 * gives Infinity, or NaN when the margin is also 0.
	 */
	public void clickOnMargenPorcentaje(View v){
		String margen =  getTextFromTxt(txtMargen);
		
		String coste =  getTextFromTxt(txtCoste);
		
		float c = 0;
		if ((margen != null && !margen.equals("")) 
				|| (coste != null && !coste.equals("")) )
			if (isNum(margen) && isNum(coste))
				c = (Float.valueOf(margen) * 100)/Float.valueOf(coste).floatValue() ;			
		
		txtMargenPorcentaje.setText(formatFloat(c));
	}
	
	/**
	 * Accepts anything Float.parseFloat does, including "1e3", surrounding spaces, "NaN" and
	 * "Infinity". Empty text throws NumberFormatException and so returns false.
	 */
	public static boolean isNum(String strNum) {
	   boolean ret = true;
	 
	    try {
	 
	        Float.parseFloat(strNum);
	 
	    }catch (NumberFormatException e) {
	        ret = false;
	    }
	    return ret;
	}
	/**
	 * Margin amount from the percentage: 25 % of cost 80 gives 25 * 80 / 100 = 20.0.
	 */
	public void clickOnMargen(View v){
		
		String margen =  getTextFromTxt(txtMargenPorcentaje);
		
		String coste =  getTextFromTxt(txtCoste);
		
		float c = 0;
		if ((margen != null && !margen.equals("")) 
				|| (coste != null && !coste.equals("")))
			if (isNum(margen) && isNum(coste))
				c = (Float.valueOf(margen) * Float.valueOf(coste) / 100) ;			
		
		txtMargen.setText(formatFloat(c));
	}
	
	/**
	 * Margin = price − cost; empty or non-numeric input writes 0.0.
	 */
	public void clickOnReloadMargen(View v){
		String precio =  getTextFromTxt(txtPrecio);
		
		String coste =  getTextFromTxt(txtCoste);
		
		float c = 0;
		if ((precio != null && !precio.equals("")) 
				|| (coste != null && !coste.equals("")))
			if (isNum(precio) && isNum(coste))
				c = (Float.valueOf(precio).floatValue() - Float.valueOf(coste).floatValue());			
		
		txtMargen.setText(formatFloat(c));
	
		//para actualizar el %
		clickOnMargenPorcentaje(v);		
		
	}
	
	/**
	 * Float.toString format, e.g. "121.0", switching to E notation below 0.001 or from 10^7
	 * upward.
	 */
	private String formatFloat(float f){		
		
		return String.valueOf(f);
	}
}
