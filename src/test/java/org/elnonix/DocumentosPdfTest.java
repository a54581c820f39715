/*
 * Checks the PDFs the app makes for invoices, quotes and delivery notes, through the screens and
 * directly. The UI tests tap a document row's icon in a list and follow what comes out: an
 * ACTION_VIEW intent, the in-app viewer, a mail chooser, or a file in the folder named by the
 * "dropbox.folder" property. The generator tests call GenerarPDF for each stored "model_pdf" index
 * from 0 to 3 and read pages back with PDFBox. They cover page numbering, where the totals break
 * onto a new page, file names and missing company or client data. Each test builds its rows with
 * the Maestros helpers.
 */
package org.elnonix;

import static org.elnonix.Maestros.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.NumberFormat;
import java.util.Date;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.elnonix.bbdd.AlbaranSQLite;
import org.elnonix.bbdd.FacturaSQLite;
import org.elnonix.bbdd.PresupuestoSQLite;
import org.elnonix.core.Albaran;
import org.elnonix.core.Cliente;
import org.elnonix.core.Factura;
import org.elnonix.core.Presupuesto;
import org.elnonix.core.Producto;
import org.elnonix.itext.GenerarPDF;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** View as PDF (four models), mail and Dropbox upload, from the document lists. */
@RunWith(RobolectricTestRunner.class)
public class DocumentosPdfTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	/**
	 * Client with both RE and retención flags set (the 1, 1 passed to cliente), so amounts include
	 * both rows.
	 */
	private Cliente ana;
	private Producto tornillo;

	@Before
	public void datos() {
		// Ana pays RE and has retención withheld, so the PDFs print those rows too.
		ana = cliente("Ana Garcia", "ana@example.com", 1, 1);
		tornillo = producto("TOR-6", "Tornillo 6 mm", 100f, 60f);
	}

	/**
	 * Formats in the default locale's currency, as the PDFs do, so expected amounts match whatever
	 * locale the run uses.
	 */
	private static String money(float f) {
		return NumberFormat.getCurrencyInstance().format(f);
	}

	/**
	 * Checks each part in turn and prints the whole text on failure, so a missing field is easy to
	 * find.
	 */
	private static void assertContains(String text, String... parts) {
		for (String part : parts)
			assertTrue("missing [" + part + "] in:\n" + text, text.contains(part));
	}

	/** Menu → list → row 0's "ver" icon: the PDF the outside viewer is asked to open. */
	private static String verPdf(int menuButton, int verIcon) throws Exception {
		// As on a device, public Documents lies under the external storage root, and that root is the
		// same in every test (the file provider keeps the root it read first).
		Path sd = Paths.get("target", "sd").toAbsolutePath();
		// Both directories point at one fixed path, because a new path per test would not be seen
		// by the file provider after it first reads the root.
		ShadowEnvironment.setExternalStorageDirectory(sd);
		ShadowEnvironment.setExternalStoragePublicDirectory(sd);
		rowIcon(menu(menuButton), 0, verIcon);
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// Read through the content resolver, as the outside viewer reads it.
		File pdf = File.createTempFile("ver", ".pdf");
		// Opening view.getData() through the resolver fails if the URI is not served by a
		// provider, so this also checks that the PDF is shared properly.
		Files.copy(ctx().getContentResolver().openInputStream(view.getData()), pdf.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		return pdfText(pdf);
	}

	/** Invoice, quote and delivery note of 2 × 100 (21 % tax, 5.2 % RE, 15 % retención), viewed with model {@code model}. */
	private void assertPrintsEachDocument(Integer model) throws Exception {
		// Null leaves the preference unset, so the generator falls back to its default model.
		if (model != null)
			prefs("model_pdf", model);
		empresa();
		factura("F-1", ana, new Date(), 1, tornillo, 2);
		presupuesto("P-1", ana, tornillo, 2);
		albaran("A-1", ana, tornillo, 2);
		String[] comun = {"Ferreteria Lopez SL", "ventas@lopez.example", "Ana Garcia", "12345678Z", "2.0 TOR-6 - Tornillo 6 mm"};
		// Worked amounts: 2 × 100 = 200; IVA 21 % = 42; RE 5.2 % = 10.4; retención 15 % = 30;
		// total 200 + 42 + 10.4 − 30 = 222.4.
		String[] importes = {money(200), "IVA / RE", "Total IVA: " + money(42), "Total recargo: " + money(10.4f),
				"Total retención: " + money(30), "Total: " + money(222.4f)};

		String factura = verPdf(R.id.btFacturas, R.id.btView_factura_elemento);
		assertContains(factura, comun);
		assertContains(factura, importes);
		assertContains(factura, "F-1", "Gracias por su compra", "Transferencia --- Pagado");

		String presupuesto = verPdf(R.id.btPresupuestos, R.id.btView_presupuesto_elemento);
		assertContains(presupuesto, comun);
		assertContains(presupuesto, importes);
		assertContains(presupuesto, "P-1", "Valido 30 dias");

		// A delivery note prints quantity and concept only, with the delivery mode.
		String albaran = verPdf(R.id.btAlbaranes, R.id.btView_albaran_elemento);
		assertContains(albaran, comun);
		assertContains(albaran, "A-1", "Transportista", "Entregar por la tarde");
		// Neither the unit price nor any "Total" row may appear on a delivery note.
		assertFalse(albaran, albaran.contains(money(100)) || albaran.contains("Total"));
	}

	@Test
	public void viewOpensEachDocumentWithModel2ByDefault() throws Exception {
		assertPrintsEachDocument(null);
	}

	@Test
	public void model1PrintsEachDocument() throws Exception {
		assertPrintsEachDocument(0);
	}

	@Test
	public void model3PrintsEachDocument() throws Exception {
		assertPrintsEachDocument(2);
	}

	@Test
	public void model4PrintsEachDocument() throws Exception {
		assertPrintsEachDocument(3);
	}

	@Test
	public void model2HeadsTheTaxColumnIgicWhenSet() throws Exception {
		prefs("igic", true);
		empresa();
		// Berta has no RE or retención, so 1 × 100 gives tax 21 and no other rows.
		factura("F-1", cliente("Berta Diaz", "berta@example.com", 0, 0), new Date(), 0, tornillo, 1);

		String pdf = verPdf(R.id.btFacturas, R.id.btView_factura_elemento);

		assertContains(pdf, "Dto. IGIC", "Total IGIC: " + money(21));
		// With IGIC set, "IVA" must not appear anywhere, not even in headings.
		assertFalse(pdf, pdf.contains("IVA"));
	}

	@Test
	public void pdfViewerShowsOneImagePerPageWhenNotViewedOutside() throws Exception {
		// With viewing outside turned off, the app opens its own PdfViewerActivity and not an
		// ACTION_VIEW intent.
		prefs("mostrar_fuera_pdf", false);
		empresa();
		Factura f = factura("F-1", ana, new Date(), 0, tornillo, 1);
		FacturaSQLite db = new FacturaSQLite(ctx());
		for (int i = 0; i < 40; i++)   // enough lines for a second page
			db.insertProducto(f.getId(), producto("C-" + i, "Clavo " + i, 1f, 0.5f).getId(), 1f, 0.5f, 1f);
		db.close();

		rowIcon(menu(R.id.btFacturas), 0, R.id.btView_factura_elemento);
		Intent i = started();
		assertEquals(PdfViewerActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("factura", i.getStringExtra("tipodocumento"));
		int paginas;
		// The PDF path travels in the "PDFFILENAME" extra; its page count is read first to compare
		// with the views.
		try (PDDocument doc = PDDocument.load(new File(i.getStringExtra("PDFFILENAME")))) {
			paginas = doc.getNumberOfPages();
		}
		assertTrue(paginas > 1);

		// The pages sit in the content view's first child's first child, and each must be an
		// ImageView with a drawable set.
		ViewGroup vistas = (ViewGroup) ((ViewGroup) ((ViewGroup) start(i).findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(paginas, vistas.getChildCount());
		for (int p = 0; p < paginas; p++)
			assertTrue(((ImageView) vistas.getChildAt(p)).getDrawable() != null);
	}

	@Test
	public void mailAttachesTheInvoicePdfForClientAndCompany() throws Exception {
		empresa();
		factura("F-1", ana, new Date(), 0, tornillo, 1);

		rowIcon(menu(R.id.btFacturas), 0, R.id.btMail_factura_elemento);

		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("application/pdf", send.getType());
		// Both the client's and the company's addresses are recipients, client first.
		assertArrayEquals(new String[] {"ana@example.com", "ventas@lopez.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Factura: F-1", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(ctx().getString(R.string.adjunto_factura) + ": F-1", send.getStringExtra(Intent.EXTRA_TEXT));
		String pdf = pdfText(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
		// One unit: 100 + 21 IVA + 5.2 RE − 15 retención = 111.2.
		assertContains(pdf, "F-1", "Ana Garcia", "Tornillo 6 mm", "Total: " + money(111.2f));
	}

	@Test
	public void dropboxUploadsTheInvoicePdfOnTheListsNextResume() throws Exception {
		File dropbox = carpeta.getRoot();
		// The upload target is read from this system property, so the test points it at a
		// temporary folder.
		System.setProperty("dropbox.folder", dropbox.getPath());
		empresa();
		factura("F-1", ana, new Date(), 0, tornillo, 1);
		ActivityController<FacturasActivity> lista = menuScreen(R.id.btFacturas);

		rowIcon(lista.get(), 0, R.id.btDropbox_factura_elemento);
		// The tap alone writes nothing; the upload runs when the list resumes.
		assertEquals(0, dropbox.list().length);
		lista.pause().resume();

		// The upload finishes off the main thread, so the loop waits up to 20 s, idling the main
		// looper every 20 ms until the success toast shows.
		long hasta = System.currentTimeMillis() + 20000;
		while (!ctx().getString(R.string.subido_correctamente).equals(ShadowToast.getTextOfLatestToast())
				&& System.currentTimeMillis() < hasta) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(ctx().getString(R.string.subido_correctamente), ShadowToast.getTextOfLatestToast());
		File[] subidos = dropbox.listFiles();
		assertEquals(1, subidos.length);
		// The name starts with the document type and number; the rest of it is not checked.
		assertTrue(subidos[0].getName().startsWith("Factura_F-1_"));
		assertContains(pdfText(subidos[0]), "F-1", "Ana Garcia", "Tornillo 6 mm");
	}

	@Test
	public void viewMailAndDropboxRefuseWithoutCompanyOrClient() {
		// No company exists yet, so each of the three icons must show the company-missing toast
		// and start nothing.
		factura("F-1", ana, new Date(124, 0, 1), 0, tornillo, 1);
		int[] iconos = {R.id.btView_factura_elemento, R.id.btMail_factura_elemento, R.id.btDropbox_factura_elemento};
		for (int icono : iconos) {
			rowIcon(menu(R.id.btFacturas), 0, icono);
			assertEquals(ctx().getString(R.string.falta_rellenar_datos_empresa), ShadowToast.getTextOfLatestToast());
			assertNull(started());
		}
		empresa();
		// Dated a day after F-1, so the client-less F-2 is the list's row 1.
		factura("F-2", null, new Date(124, 0, 2), 0, tornillo, 1);
		for (int icono : iconos) {
			rowIcon(menu(R.id.btFacturas), 1, icono);
			assertEquals(ctx().getString(R.string.falta_rellenar_datos_cliente), ShadowToast.getTextOfLatestToast());
			assertNull(started());
		}
	}

	/** Ana's invoice of {@code lineas} lines (Tornillo and Clavo 1..), loaded as the screens load it. */
	private Factura facturaDeLineas(int lineas) {
		// The first line is one Tornillo, so the loop adds lineas − 1 Clavo lines.
		Factura f = factura("F-1", ana, new Date(), 0, tornillo, 1);
		FacturaSQLite db = new FacturaSQLite(ctx());
		for (int i = 1; i < lineas; i++)
			db.insertProducto(f.getId(), producto("C-" + i, "Clavo " + i, 1f, 0.5f).getId(), 1f, 0.5f, 1f);
		// Reloaded so that its lines come back from the database, as the list screens load them.
		f = db.getFactura(f.getId());
		db.close();
		return f;
	}

	/** Text of page {@code p}, keeping text drawn over other text. */
	private static String pagina(PDDocument pdf, int p) throws Exception {
		PDFTextStripper stripper = new PDFTextStripper();
		// Suppression is off, so a page number drawn twice in one place is counted twice and not
		// merged.
		stripper.setSuppressDuplicateOverlappingText(false);
		stripper.setStartPage(p);
		stripper.setEndPage(p);
		return stripper.getText(pdf);
	}

	@Test
	public void eachPageShowsItsOwnNumberOnceInEveryModel() throws Exception {
		empresa();
		Factura f = facturaDeLineas(40);   // enough lines for a second page
		AlbaranSQLite db = new AlbaranSQLite(ctx());
		// The delivery note gets Tornillo plus one line for every product stored so far, so it
		// also runs to a second page.
		int idAlbaran = albaran("A-1", ana, tornillo, 1).getId();
		for (Producto p : productos())
			db.insertProducto(idAlbaran, p.getId(), 1f, 0.5f, 1f);
		Albaran a = db.getAlbaran(idAlbaran);
		db.close();
		String numero = ctx().getString(R.string.page_num);
		String importe = ctx().getString(R.string.precio_total).toUpperCase();
		for (int model = 0; model < 4; model++) {
			prefs("model_pdf", model);
			GenerarPDF generar = new GenerarPDF(ctx());
			// The same generator makes the invoice twice: the second one numbers from 1 again.
			for (int vez = 0; vez < 3; vez++)
				try (PDDocument doc = PDDocument.load(vez < 2 ? generar.generarFactura(f) : generar.generarAlbaran(a))) {
					assertEquals(2, doc.getNumberOfPages());
					for (int p = 1; p <= 2; p++) {
						String texto = pagina(doc, p);
						// The split with limit −1 keeps trailing empty pieces, so pieces − 1 is
						// exactly how many times the page label occurs.
						assertEquals("model " + model + ", page " + p + ":\n" + texto, 1, texto.split(numero, -1).length - 1);
						assertContains(texto, numero + p);
					}
					// A delivery note's continued page heads its two columns only.
					if (vez == 2)
						assertFalse(pagina(doc, 1), pagina(doc, 1).toUpperCase().contains(importe));
				}
		}
	}

	@Test
	public void totalsGoToANewPageWhenTheRowsEndNearTheFootInEveryModel() throws Exception {
		empresa();
		Factura f = facturaDeLineas(20);   // the rows end at y 215, too low for Ana's totals
		for (int model = 0; model < 4; model++) {
			prefs("model_pdf", model);
			try (PDDocument doc = PDDocument.load(new GenerarPDF(ctx()).generarFactura(f))) {
				assertEquals("model " + model, 2, doc.getNumberOfPages());
				assertFalse(pagina(doc, 1), pagina(doc, 1).contains("Total: "));
				assertContains(pagina(doc, 2), "Total: ");
			}
		}
	}

	@Test
	public void aClientNameWithASlashKeepsThePdfInItsFolderInEveryModel() throws Exception {
		empresa();
		Cliente c = cliente("Lopez/Hijos", "lh@example.com", 0, 0);
		Factura f = factura("F-1", c, new Date(), 0, tornillo, 1);
		Presupuesto pr = presupuesto("P-1", c, tornillo, 1);
		Albaran a = albaran("A-1", c, tornillo, 1);
		for (int model = 0; model < 4; model++) {
			prefs("model_pdf", model);
			GenerarPDF generar = new GenerarPDF(ctx());
			for (File pdf : new File[] {generar.generarFactura(f), generar.generarPresupuesto(pr), generar.generarAlbaran(a)}) {
				// The slash in the client name becomes an underscore, so the file stays in the
				// "elnonix" folder and no subfolder is made.
				assertTrue(pdf.getPath(), pdf.isFile() && pdf.getName().endsWith("_Lopez_Hijos.pdf"));
				assertEquals("elnonix", pdf.getParentFile().getName());
			}
		}
	}

	@Test
	public void aQuoteWithoutClientPrintsInEveryModel() throws Exception {
		empresa();
		PresupuestoSQLite db = new PresupuestoSQLite(ctx());
		// Reloaded through PresupuestoSQLite so the quote comes with its lines and a null client,
		// as the screens read it.
		Presupuesto pr = db.getPresupuesto(presupuesto("P-1", null, tornillo, 2).getId());
		db.close();
		for (int model = 0; model < 4; model++) {
			prefs("model_pdf", model);
			File pdf = new GenerarPDF(ctx()).generarPresupuesto(pr);
			assertTrue("model " + model, pdf != null && pdf.isFile());
			// With no client there is no RE or retención: 2 × 100 + 21 % = 242.
			assertContains(pdfText(pdf), "P-1", "2.0 TOR-6 - Tornillo 6 mm", "Total: " + money(242));
		}
	}
}
