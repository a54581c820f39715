/*
 * Reloads a delivery note by its id and renders it to a PDF in initProcess. In endProcess it shows
 * that PDF either in an external PDF app or in PdfViewerActivity, depending on
 * ConfiguracionActivity.mostrarFueraPDF. When no external app can handle the view intent, abrirPDF
 * falls back to the in-app viewer. initProcess must run first, because endProcess reads the file
 * it produces.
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
import org.elnonix.bbdd.AlbaranSQLite;
import org.elnonix.core.Albaran;
import org.elnonix.itext.GenerarPDF;

public class ViewAlbaranAction implements IProgressAction {

	private Albaran albaran;
	/**
	 * Null until initProcess runs; a null result from generation makes endProcess show an error
	 * toast and open nothing.
	 */
	private File pdffile;
	private Context context;

	public ViewAlbaranAction(Context ctx, Albaran albaran) {
		super();

		this.context = ctx;
		this.albaran = albaran;
	}

	@Override
	public void initProcess(Handler handler) {
		
		Toast.makeText(context, context.getString(R.string.creando_pdf_visualizar), Toast.LENGTH_LONG).show();
		
		AlbaranSQLite db = new AlbaranSQLite(context);
		// Swaps the caller's object for the stored record with the same id, so the PDF reflects
		// saved data.
		this.albaran = db.getAlbaran(albaran.getId());
		db.close();

		GenerarPDF albaranPDF = new GenerarPDF(context);
		this.pdffile = albaranPDF.generarAlbaran(albaran);

	}

	@Override
	public void endProcess() {
		if (pdffile == null) { Toast.makeText(context, context.getString(R.string.error_pdf), Toast.LENGTH_LONG).show(); return; }
		
		if (ConfiguracionActivity.mostrarFueraPDF(context)) {

			// From Android M on, the URI is a content URI served by the app's FileProvider. Older
			// versions get a file URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// The authority must match a FileProvider declared for the app, or getUriForFile
				// throws IllegalArgumentException.
				Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", pdffile);
				abrirPDF(uri);
	        } else {
	        	Uri uri = Uri.fromFile(pdffile);
				abrirPDF(uri);
	        }
		} else {
			Intent intent = new Intent(context, PdfViewerActivity.class);
			// The in-app viewer gets the absolute path and the document type, not a URI.
			intent.putExtra("PDFFILENAME", pdffile.getAbsolutePath());
			intent.putExtra("tipodocumento", "albaran");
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
			intent.putExtra("tipodocumento", "albaran");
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
