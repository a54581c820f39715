/*
 * Reloads a quote by its id and generates its PDF in initProcess. endProcess then opens that PDF
 * externally with an ACTION_VIEW intent or internally in PdfViewerActivity, chosen by
 * ConfiguracionActivity.mostrarFueraPDF. If no external app can show it, abrirPDF reroutes to the
 * in-app viewer. endProcess uses the file that initProcess stores, so initProcess has to run
 * before it.
 */
package org.elnonix.progress;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

import org.elnonix.ConfiguracionActivity;
import org.elnonix.PdfViewerActivity;
import org.elnonix.R;
import org.elnonix.bbdd.PresupuestoSQLite;
import org.elnonix.core.Presupuesto;
import org.elnonix.itext.GenerarPDF;

public class ViewPresupuestoAction implements IProgressAction {

	private Presupuesto presupuesto;
	/**
	 * Set by initProcess; null when generarPresupuesto produced no file, which endProcess reports
	 * with an error toast and then returns.
	 */
	private File pdffile;
	private Context context;

	public ViewPresupuestoAction(Context ctx, Presupuesto p) {
		super();

		this.context = ctx;
		this.presupuesto = p;
	}

	@Override
	public void initProcess(Handler handler) {
		
		Toast.makeText(context, context.getString(R.string.creando_pdf_visualizar), Toast.LENGTH_LONG).show();
		
		PresupuestoSQLite db = new PresupuestoSQLite(context);
		// Only the id of the quote passed in is used; the stored record replaces it before
		// rendering.
		this.presupuesto = db.getPresupuesto(presupuesto.getId());
		db.close();

		GenerarPDF generarPDF = new GenerarPDF(context);
		this.pdffile = generarPDF.generarPresupuesto(presupuesto);

	}

	@Override
	public void endProcess() {
		if (pdffile == null) { Toast.makeText(context, context.getString(R.string.error_pdf), Toast.LENGTH_LONG).show(); return; }
	
		if (ConfiguracionActivity.mostrarFueraPDF(context)) {

			// Android M and later get a content URI served by the app's FileProvider. Older
			// versions get a file URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// The authority is the package name plus ".provider"; without a FileProvider
				// declared under that name, getUriForFile throws IllegalArgumentException.
				Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", pdffile);

				abrirPDF(uri);
			} else {
				Uri uri = Uri.fromFile(pdffile);
				abrirPDF(uri);
			}
		} else {
			Intent intent = new Intent(context, PdfViewerActivity.class);
			intent.putExtra("PDFFILENAME", pdffile.getAbsolutePath());
			// The internal viewer receives the absolute file path plus the type "presupuesto",
			// matching the fallback in abrirPDF.
			intent.putExtra("tipodocumento", "presupuesto");
			context.startActivity(intent);	
		}
	}
	
	private void abrirPDF(Uri uri) {
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setAction(Intent.ACTION_VIEW);

			intent.setDataAndType(uri, "application/pdf");

			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Intent intent = new Intent(context, PdfViewerActivity.class);
			intent.putExtra("PDFFILENAME", pdffile.getAbsolutePath());
			intent.putExtra("tipodocumento", "presupuesto");
			context.startActivity(intent);
		}
	}

	@Override
	public String getMensaje() {
		return context.getString(R.string.creando_pdf_visualizar);
	}

	@Override
	public String getTitulo() {
		return context.getString(R.string.creando_pdf);
	}

	@Override
	public int getIcon() {
		return R.drawable.pdf;
	}

	@Override
	public void postProcess() {
		
	}

}
