/*
 * Reloads a quote by its id, renders it to a PDF and loads the company record in initProcess. In
 * endProcess it offers a share chooser for a send intent that carries the PDF, addressed first to
 * the client and then to the company. endProcess depends on the fields that initProcess sets, so
 * initProcess must run first, as ProgressControl.start does.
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
import org.elnonix.bbdd.PresupuestoSQLite;
import org.elnonix.core.Empresa;
import org.elnonix.core.Presupuesto;
import org.elnonix.itext.GenerarPDF;

public class MailPresupuestoAction  implements IProgressAction {

	
	/**
	 * Replaced in initProcess by the stored quote with the same id; endProcess sends that copy's
	 * client mail and code.
	 */
	private Presupuesto presupuesto;
	/**
	 * Null until initProcess runs, and still null if generation returned no file; endProcess then
	 * shows an error toast and opens no chooser.
	 */
	private File pdffile;
	private Empresa empresa;
	private Context context;

	public MailPresupuestoAction(Context ctx, Presupuesto presupuesto) {
		super();

		this.context = ctx;
		this.presupuesto = presupuesto;
	}

	@Override
	public void initProcess(Handler handler) {
		Toast.makeText(context, context.getString(R.string.creando_pdf_enviar), Toast.LENGTH_LONG).show();
		PresupuestoSQLite db = new PresupuestoSQLite(context);
		this.presupuesto = db.getPresupuesto(presupuesto.getId());
		db.close();

		GenerarPDF generarPDF = new GenerarPDF(context);
		this.pdffile = generarPDF.generarPresupuesto(presupuesto);

		EmpresaSQLite empresaSQLite = new EmpresaSQLite(context);
		this.empresa = empresaSQLite.getEmpresa(false);
		empresaSQLite.close();

	}

	@Override
	public void endProcess() {
		if (pdffile == null) { Toast.makeText(context, context.getString(R.string.error_pdf), Toast.LENGTH_LONG).show(); return; }

		Uri uri = Uri.fromFile(pdffile);

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("application/pdf");
		sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { this.presupuesto.getCliente().getMail(),
						empresa.getMail() });
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,
				context.getString(R.string.presupuesto) + ": "
						+ this.presupuesto.getCodigo());
		sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
		// Lets the app picked in the chooser read the attached file URI.
		sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sendIntent.putExtra(Intent.EXTRA_TEXT,
				context.getString(R.string.adjunto_presupuesto) + ": "
						+ this.presupuesto.getCodigo());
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
