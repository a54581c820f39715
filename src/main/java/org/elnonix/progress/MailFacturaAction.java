/*
 * Reloads an invoice by its id, renders it to a PDF and loads the company record in initProcess.
 * In endProcess it opens a share chooser for a send intent that attaches that PDF and addresses it
 * to the client and the company. endProcess reads the fields that initProcess fills, so the two
 * must run in that order. ProgressControl.start calls them back to back on the calling thread.
 */
package org.elnonix.progress;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;

import org.elnonix.R;
import org.elnonix.bbdd.EmpresaSQLite;
import org.elnonix.bbdd.FacturaSQLite;
import org.elnonix.core.Empresa;
import org.elnonix.core.Factura;
import org.elnonix.itext.GenerarPDF;

public class MailFacturaAction implements IProgressAction {

	/**
	 * Holds the caller's invoice until initProcess swaps in the database copy fetched by its id;
	 * that copy's client and code fill the mail.
	 */
	private Factura factura;
	/**
	 * Stays null if PDF generation returned null, which is the case endProcess checks before it
	 * builds the intent.
	 */
	private File pdffile;
	private Empresa empresa;
	private Context context;

	public MailFacturaAction(Context ctx, Factura factura) {
		super();

		this.context = ctx;
		this.factura = factura;
	}

	@Override
	public void initProcess(Handler handler) {
		Toast.makeText(context, context.getString(R.string.creando_pdf_enviar), Toast.LENGTH_LONG).show();
		FacturaSQLite db = new FacturaSQLite(context);
		this.factura = db.getFactura(factura.getId());
		db.close();

		GenerarPDF facturaPDF = new GenerarPDF(context);
		this.pdffile = facturaPDF.generarFactura(factura);

		EmpresaSQLite empresaSQLite = new EmpresaSQLite(context);
		// Supplies the second recipient address used in endProcess.
		this.empresa = empresaSQLite.getEmpresa(false);
		empresaSQLite.close();

	}

	@Override
	public void endProcess() {
		if (pdffile == null) { Toast.makeText(context, context.getString(R.string.error_pdf), Toast.LENGTH_LONG).show(); return; }

		Uri uri = Uri.fromFile(pdffile);

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		
		// Needed to start an activity from a context that is not an Activity.
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sendIntent.setType("application/pdf");
		sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { factura.getCliente().getMail(),
						empresa.getMail() });
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,
				context.getString(R.string.factura) + ": "
						+ factura.getCodigo());
		sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
		sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sendIntent.putExtra(Intent.EXTRA_TEXT,
				context.getString(R.string.adjunto_factura) + ": "
						+ factura.getCodigo());
		context.startActivity(Intent.createChooser(sendIntent, ""));
	}

	@Override
	public String getMensaje() {
		return context.getString(R.string.creando_pdf_enviar);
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
