/*
 * Builds tax labels from string resources, replacing IVA with IGIC when the igic preference is
 * set. The flag is static, so one initialize call affects every later label from any caller. The
 * preference is read only inside initialize, so a changed setting shows up only after initialize
 * runs again.
 */
package org.elnonix.itext;

import android.content.Context;
import android.content.SharedPreferences;

import org.elnonix.R;

public class IVAorIGIC {
	
	/**
	 * Stays false until initialize runs, so labels keep "IVA" before that call.
	 */
	private static boolean igic = false;
	
	public static void initialize(Context context) {
		SharedPreferences pref = context.getSharedPreferences("fichero_configuracion",Context.MODE_PRIVATE);
		// Reads igic from the fichero_configuracion preferences, defaulting to false when the key
		// is absent.
		igic = pref.getBoolean("igic",false);
	}
	
	public static String iva(Context context) {
		String iva = context.getString(R.string.iva);
		// String.replace swaps every occurrence and is case-sensitive: a resource reading "Total
		// IVA" becomes "Total IGIC", while a lowercase "iva" is left unchanged.
		if(igic)
			iva = iva.replace("IVA", "IGIC");
		return iva;
	}
	
	public static String base_imponible_iva(Context context) {
		String iva = context.getString(R.string.base_imponible_iva);
		if(igic)
			iva = iva.replace("IVA", "IGIC");
		return iva;
	}
	
	public static String cuota_iva(Context context) {
		String iva = context.getString(R.string.cuota_iva);
		if(igic)
			iva = iva.replace("IVA", "IGIC");
		return iva;
	}
	
	public static String total_iva(Context context) {
		String iva = context.getString(R.string.total_iva);
		if(igic)
			iva = iva.replace("IVA", "IGIC");
		return iva;
	}
	
	public static String total_recargo(Context context) {
		String iva = context.getString(R.string.total_recargo);
		if(igic)
			iva = iva.replace("IVA", "IGIC");
		return iva;
	}
	
	public static String total_retencion(Context context) {
		String iva = context.getString(R.string.total_retencion);
		if(igic)
			iva = iva.replace("IVA", "IGIC");
		return iva;
	}
	
}
