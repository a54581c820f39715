/*
 * Picks one PDF layout from the stored preferences when constructed and delegates each document
 * request to it. The three generar methods only forward their argument, so the layout chosen at
 * construction is kept for the object's whole life; a later preference change takes effect only in
 * a new GenerarPDF.
 */
package org.elnonix.itext;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import org.elnonix.core.Albaran;
import org.elnonix.core.Factura;
import org.elnonix.core.Presupuesto;

/**
 * Esta clase escoge o modelo de pdf que se ten escollido dentro das preferencias do usuario e aplicao
 */
public class GenerarPDF {
	
	private GenerarModel generarPDF;
	
	public GenerarPDF(Context context) {
		SharedPreferences pref = context.getSharedPreferences("fichero_configuracion",Context.MODE_PRIVATE);
		// Reads model_pdf from the fichero_configuracion preferences, defaulting to 1 when unset,
		// which selects GenerarModel2PDF; stored values 0 to 3 map in order to GenerarModel1PDF
		// through GenerarModel4PDF.
		int model = pref.getInt("model_pdf",1);
		if (model==0)
			generarPDF = new GenerarModel1PDF(context);
		else if (model==1)
			generarPDF = new GenerarModel2PDF(context);
		else if (model==2)
			generarPDF = new GenerarModel3PDF(context);
		else if (model==3)
			generarPDF = new GenerarModel4PDF(context);
	}
	
	public File generarAlbaran(Albaran albaran) {
		return generarPDF.generarAlbaran(albaran);
	}
	
	public File generarFactura(Factura factura) {
		return generarPDF.generarFactura(factura);
	}
	
	public File generarPresupuesto(Presupuesto presupuesto) {
		return generarPDF.generarPresupuesto(presupuesto);
	}
}
