/*
 * Strategy contract for PDF layouts: GenerarPDF picks one implementation and forwards each of
 * these three calls to it, each returning a File.
 */
package org.elnonix.itext;

import java.io.File;

import org.elnonix.core.Albaran;
import org.elnonix.core.Factura;
import org.elnonix.core.Presupuesto;

public interface GenerarModel {
	public File generarAlbaran(Albaran albaran);
	public File generarFactura(Factura factura);
	public File generarPresupuesto(Presupuesto presupuesto);
}
