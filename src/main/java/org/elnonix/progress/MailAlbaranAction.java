/*
 * Mails an Albaran as a PDF attachment through a share chooser, as an IProgressAction. initProcess
 * reloads the Albaran by id, renders it with GenerarPDF and reads the Empresa record, keeping both
 * results in fields. endProcess builds the send Intent from those fields, so it must run after
 * initProcess. postProcess does nothing.
 */
package org.elnonix.progress;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;

import org.elnonix.R;
import org.elnonix.bbdd.AlbaranSQLite;
import org.elnonix.bbdd.EmpresaSQLite;
import org.elnonix.core.Albaran;
import org.elnonix.core.Empresa;
import org.elnonix.itext.GenerarPDF;

public class MailAlbaranAction implements IProgressAction {

	private Context context;
	private Albaran albaran;
	private Empresa empresa;
	private File pdffile;
	
	public MailAlbaranAction(Context context, Albaran albaran) {
		this.context = context;
		this.albaran = albaran;
	}

	@Override
	public void initProcess(Handler handler) {
        // Shows the same text as getMensaje.
        Toast.makeText(context, context.getString(R.string.creando_pdf_enviar), Toast.LENGTH_LONG).show();
		AlbaranSQLite db = new AlbaranSQLite(context);
		albaran = db.getAlbaran(albaran.getId());
		db.close();
		GenerarPDF albaranPDF = new GenerarPDF(context);
		pdffile = albaranPDF.generarAlbaran(albaran);
		EmpresaSQLite empresaSQLite = new EmpresaSQLite(context);
		empresa = empresaSQLite.getEmpresa(false);
		empresaSQLite.close();
	}
	@Override
	public void endProcess() {
		// A null pdffile means generation failed; a toast is shown instead and nothing is sent.
		if (pdffile == null) { Toast.makeText(context, context.getString(R.string.error_pdf), Toast.LENGTH_LONG).show(); return; }
		Uri uri = Uri.fromFile(pdffile); 
		
		 Intent sendIntent = new Intent(Intent.ACTION_SEND);
		 // Lets the chooser start even when context is not an Activity.
		 sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	     sendIntent.setType("application/pdf");
	     // Addressed to the client's mail first, then the Empresa's mail.
	     sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{albaran.getCliente().getMail(), empresa.getMail()});
		 sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.albaran) + ": " + albaran.getCodigo());
		 sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
		 // Grants the receiving app read access to the attached file URI.
		 sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		 sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.adjunto_albaran) + ": " + albaran.getCodigo());
	     // The chooser has an empty title and lets the user pick the app that sends the mail.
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
