/*
 * Reads a Factura by id from FacturaSQLite, makes a PDF of it with GenerarPDF and sends the file
 * to the app's Dropbox folder through UploadFile, as an IProgressAction. initProcess produces the
 * PDF, records its path and starts authentication on a newly built session. postProcess then
 * starts the upload and, when authentication reports success, finishes it. The PDF path and mDBApi
 * link the two calls, so their order matters. The progress dialog gets fixed string and icon
 * resources, and endProcess is empty.
 */
package org.elnonix.progress;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.io.File;

import org.elnonix.R;
import org.elnonix.bbdd.FacturaSQLite;
import org.elnonix.core.Factura;
import org.elnonix.itext.GenerarPDF;

public class DropboxFacturaAction implements IProgressAction {


    private Context context;
    private String pdffilename;
	private Factura factura;
	
    final static private String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    final static private String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    /**
     * With APP_FOLDER, the "/" target used in postProcess refers to the root of the app's folder,
     * not the whole Dropbox.
     */
    final static private Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;
    /**
     * Created in initProcess only after a PDF exists; stays null otherwise.
     */
    private DropboxAPI<AndroidAuthSession> mDBApi;

	
	public DropboxFacturaAction(Context context, Factura factura) {
		this.context = context;
		this.factura = factura;
	}
	
    /**
     * Returns a new session every call, built from the key pair, the access type and a token pair
     * made from constant strings.
     */
    private AndroidAuthSession buildSession() {
        AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
        AccessTokenPair accessToken = new AccessTokenPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
        AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, accessToken);
        return session;
    }
	
	@Override
	public void initProcess(Handler handler) {
		FacturaSQLite db = new FacturaSQLite(context);
		// The passed Factura supplies only its id; the database copy replaces it before the PDF is
		// made.
		factura = db.getFactura(factura.getId());
		db.close();
		GenerarPDF facturaPDF = new GenerarPDF(context);
		File pdf = facturaPDF.generarFactura(factura);
		// A null file means generation failed: a toast is shown and pdffilename and mDBApi stay
		// null.
		if (pdf == null) { Toast.makeText(context, context.getString(R.string.error_pdf), Toast.LENGTH_LONG).show(); return; }
		pdffilename = pdf.getAbsolutePath();

		
		
		AndroidAuthSession session = buildSession();
	    mDBApi = new DropboxAPI<AndroidAuthSession>(session);
        mDBApi.getSession().startAuthentication(context);
        
		Log.e("Hola", "started authentication");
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
		// Guards both a failed and a skipped initProcess; in either case mDBApi was never created.
		if (pdffilename == null) return;
		File pdf = new File(pdffilename);
		UploadFile upload = new UploadFile(context, mDBApi, "/", pdf);
		upload.execute();
		if (mDBApi.getSession().authenticationSuccessful()) {
            // An IllegalStateException from finishAuthentication is only logged.
            try {
                // Required to complete auth, sets the access token on the session
                mDBApi.getSession().finishAuthentication();
                if (mDBApi.getSession().authenticationSuccessful())
                	Log.e("Hola", "Authentication finished");
                
            } catch (IllegalStateException e) {
                Log.i("DbAuthLog", "Error authenticating", e);
            }
        }		
	}
	@Override
	public void endProcess() {
		
	}
}
