/*
 * Reloads an invoice by its id and turns it into a PDF in initProcess. endProcess then displays
 * the file through an external viewer app or through PdfViewerActivity, as the
 * ConfiguracionActivity.mostrarFueraPDF setting decides. abrirPDF falls back to the in-app viewer
 * when no app accepts the view intent. Call order matters: endProcess relies on the file that
 * initProcess sets.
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
import org.elnonix.bbdd.FacturaSQLite;
import org.elnonix.core.Factura;
import org.elnonix.itext.GenerarPDF;

public class ViewFacturaAction implements IProgressAction {

	private Factura factura;
	/**
	 * Remains null if generarFactura returned null; endProcess then only shows the error toast.
	 */
	private File pdffile;
	private Context context;

	public ViewFacturaAction(Context ctx, Factura f) {
		super();

		this.context = ctx;
		this.factura = f;
	}

	@Override
	public void initProcess(Handler handler) {
		
		Toast.makeText(context, context.getString(R.string.creando_pdf_visualizar), Toast.LENGTH_LONG).show();
		
		FacturaSQLite db = new FacturaSQLite(context);
		// Uses the caller's invoice only for its id; the stored copy is what gets rendered.
		this.factura = db.getFactura(factura.getId());
		db.close();

		GenerarPDF facturaPDF = new GenerarPDF(context);
		this.pdffile = facturaPDF.generarFactura(factura);

	}

	@Override
	public void endProcess() {
		if (pdffile == null) { Toast.makeText(context, context.getString(R.string.error_pdf), Toast.LENGTH_LONG).show(); return; }
		
		if (ConfiguracionActivity.mostrarFueraPDF(context)) {

			// From Android M, the app's FileProvider serves the file as a content URI. Earlier
			// versions use Uri.fromFile.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// getUriForFile needs a FileProvider registered under this authority, otherwise it
				// throws IllegalArgumentException.
				Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", pdffile);

				abrirPDF(uri);
			} else {
				Uri uri = Uri.fromFile(pdffile);

				abrirPDF(uri);
			}
		} else {
			Intent intent = new Intent(context, PdfViewerActivity.class);
			intent.putExtra("PDFFILENAME", pdffile.getAbsolutePath());
			// The document type sent with the path is "factura", the same as in the abrirPDF
			// fallback.
			intent.putExtra("tipodocumento", "factura");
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
			intent.putExtra("tipodocumento", "factura");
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
