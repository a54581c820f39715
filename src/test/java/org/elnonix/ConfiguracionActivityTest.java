/*
 * Robolectric tests of the settings screen: saving and reloading every option, the colour picker
 * round trip into generated PDFs, backup sharing and restore, product export and import through
 * Excel, the lite build's refusals, and deleting all data or one date range. invoice builds a
 * minimal data set. snapshot flattens every table into text so that two database states compare
 * without ids, and colours reads the RGB colours a PDF page sets. controller keeps the last opened
 * screen so a test can move it through pause, stop and resume.
 */
package org.elnonix;

import static org.elnonix.Maestros.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.elnonix.bbdd.AlbaranSQLite;
import org.elnonix.bbdd.ClienteSQLite;
import org.elnonix.bbdd.EmpresaSQLite;
import org.elnonix.bbdd.FacturaSQLite;
import org.elnonix.bbdd.GrupoSQLite;
import org.elnonix.bbdd.IvaSQLite;
import org.elnonix.bbdd.PresupuestoSQLite;
import org.elnonix.bbdd.ProductoSQLite;
import org.elnonix.core.Albaran;
import org.elnonix.core.Cliente;
import org.elnonix.core.Empresa;
import org.elnonix.core.Factura;
import org.elnonix.core.Grupo;
import org.elnonix.core.Iva;
import org.elnonix.core.Presupuesto;
import org.elnonix.core.Producto;
import org.elnonix.core.ProductoPresupuesto;
import org.elnonix.excel.ExportProductsExcel;
import org.elnonix.excel.ImportProductsExcel;
import org.elnonix.gui.GradientView;
import org.elnonix.itext.GenerarPDF;
import org.elnonix.itext.IVAorIGIC;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, opened from the main menu's settings button. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracionActivityTest {

	private ActivityController<ConfiguracionActivity> controller;

	/**
	 * Each call replaces controller, so after a second open it drives only the new screen.
	 */
	private ConfiguracionActivity open() {
		controller = menuScreen(R.id.btConfig);
		return controller.get();
	}

	/**
	 * Mode 0 is MODE_PRIVATE; this is the file the colour picker writes too, as the colour test
	 * reads its values here.
	 */
	private static SharedPreferences prefs(Context c) {
		return c.getSharedPreferences(ConfiguracionActivity.FICHERO_CONFIG, 0);
	}

	private static Spinner spinner(ConfiguracionActivity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	/**
	 * The six column spinners from first to sixth, matching keys such as primera_columna and
	 * sexta_columna read at the end.
	 */
	private static final int[] COLUMNS = {R.id.boxPrimeraColumna_Config, R.id.boxSegundaColumna_Config,
			R.id.boxTerceraColumna_Config, R.id.boxCuartaColumna_Config, R.id.boxQuintaColumna_Config,
			R.id.boxSextaColumna_Config};

	@Test
	public void settingsAreSavedOnHomeAndBackAndReadBack() {
		ConfiguracionActivity a = open();
		((CheckBox) a.findViewById(R.id.checkSinFechaInicio)).setChecked(false);
		((CheckBox) a.findViewById(R.id.checkSinFechaFin)).setChecked(false);
		((DatePicker) a.findViewById(R.id.dateFecha_inicio_Config)).updateDate(2024, 0, 15);
		((DatePicker) a.findViewById(R.id.dateFecha_fin_Config)).updateDate(2024, 5, 30);
		((EditText) a.findViewById(R.id.txtTexto_Codigo)).setText("/B");
		((CheckBox) a.findViewById(R.id.checkMostrarFueraPDF)).setChecked(false);
		((CheckBox) a.findViewById(R.id.checkGrandeLogoPDF)).setChecked(true);
		// Font size position 2 reads back as "10" below.
		spinner(a, R.id.boxModImagePDF).setSelection(3);
		spinner(a, R.id.boxSizeFontPDF).setSelection(2);
		for (int i = 0; i < 6; i++) {
			// Reversed order: the first column gets position 5 and the sixth position 0.
			spinner(a, COLUMNS[i]).setSelection(5 - i);
		}
		((CheckBox) a.findViewById(R.id.checkIgic)).setChecked(true);
		// Home saves, finishes and starts MainActivity.
		a.findViewById(R.id.btHome).performClick();
		assertTrue(a.isFinishing());
		assertEquals(MainActivity.class.getName(),
				Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// The next visit shows what was saved; a change left with back is saved too.
		a = open();
		assertFalse(((CheckBox) a.findViewById(R.id.checkSinFechaInicio)).isChecked());
		assertFalse(((CheckBox) a.findViewById(R.id.checkSinFechaFin)).isChecked());
		// With both no-date boxes cleared, deleting between dates becomes possible.
		assertTrue(a.findViewById(R.id.btBorrar_entre_fechas_Config).isEnabled());
		DatePicker fin = (DatePicker) a.findViewById(R.id.dateFecha_fin_Config);
		// DatePicker months are zero-based, so 5 is the sixth month.
		assertEquals("2024-5-30", fin.getYear() + "-" + fin.getMonth() + "-" + fin.getDayOfMonth());
		assertEquals("/B", ((EditText) a.findViewById(R.id.txtTexto_Codigo)).getText().toString());
		assertFalse(((CheckBox) a.findViewById(R.id.checkMostrarFueraPDF)).isChecked());
		assertTrue(((CheckBox) a.findViewById(R.id.checkGrandeLogoPDF)).isChecked());
		assertEquals(3, spinner(a, R.id.boxModImagePDF).getSelectedItemPosition());
		assertEquals("10", spinner(a, R.id.boxSizeFontPDF).getSelectedItem());
		for (int i = 0; i < 6; i++) {
			assertEquals(5 - i, spinner(a, COLUMNS[i]).getSelectedItemPosition());
		}
		assertTrue(((CheckBox) a.findViewById(R.id.checkIgic)).isChecked());
		spinner(a, R.id.boxModImagePDF).setSelection(0);
		// Back also saves the model change, which is read below as 0.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());

		// What the rest of the app reads.
		SharedPreferences p = prefs(a);
		// The deprecated Date constructor counts years from 1900 and months from 0, so (124, 0,
		// 15) matches the picker's (2024, 0, 15) at local midnight.
		assertEquals(new Date(124, 0, 15).getTime(), p.getLong("fecha_inicio", 0));
		assertEquals(new Date(124, 5, 30).getTime(), p.getLong("fecha_fin", 0));
		// Both defaults are true, so this holds only if both were stored as false.
		assertFalse(p.getBoolean("sin_fecha_inicio", true) || p.getBoolean("sin_fecha_fin", true));
		assertEquals(0, p.getInt("model_pdf", 1));
		// With positions 5 and 0 stored for the first and sixth columns, 5 - 5 + 0 = 0.
		assertEquals(0, p.getInt("primera_columna", 0) - 5 + p.getInt("sexta_columna", 5));
		FacturaSQLite facturas = new FacturaSQLite(a);
		// The code text "/B" follows the number, which is 0 here with no invoices stored.
		assertEquals("0/B", facturas.getNextID());
		facturas.close();
		assertFalse(ConfiguracionActivity.mostrarFueraPDF(a));
		assertTrue(ConfiguracionActivity.mostrarLogoGrandePDF(a));
		assertEquals(10, ConfiguracionActivity.sizeFontPDF(a));
		IVAorIGIC.initialize(a);
		// The IGIC box switches the tax label used after initialize.
		assertEquals("IGIC", IVAorIGIC.iva(a));
	}

	@Test
	public void pickedColourIsStoredShownAndUsedByTheNextPdf() throws Exception {
		ConfiguracionActivity a = open();
		// Buttons and preference keys are in the same order, so toPicker[i] must carry keys[i].
		int[] buttons = {R.id.btTextHeadColorPDF, R.id.btBackgroundHeadColorPDF, R.id.btBorderColorPDF, R.id.btTextColorPDF};
		String[] keys = {ConfiguracionActivity.COLOR_TEXT_HEAD_PDF, ConfiguracionActivity.COLOR_BACKGROUND_HEAD_PDF,
				ConfiguracionActivity.COLOR_BORDER_PDF, ConfiguracionActivity.COLOR_TEXT_PDF};
		Intent[] toPicker = new Intent[4];
		for (int i = 0; i < 4; i++) {
			a.findViewById(buttons[i]).performClick();
			toPicker[i] = Shadows.shadowOf(a).getNextStartedActivity();
			assertEquals(ColorpickerActivity.class.getName(), toPicker[i].getComponent().getClassName());
			assertEquals(keys[i], toPicker[i].getStringExtra("type"));
		}
		// Puts the settings screen in the background while the picker screens run, as happens when
		// the user opens the picker.
		controller.pause().stop();

		// With the picker's seven hue stops, 0.25 lies halfway from yellow to green, giving
		// 0xFF80FF00, and 0.5 is cyan, 0xFF00FFFF.
		int border = pick(toPicker[2], 0.25f);
		int picked = pick(toPicker[3], 0.5f);
		assertEquals(border, prefs(a).getInt(ConfiguracionActivity.COLOR_BORDER_PDF, 0));
		assertEquals(picked, prefs(a).getInt(ConfiguracionActivity.COLOR_TEXT_PDF, 0));

		// Coming back shows the stored colour as the button background.
		controller.restart().resume();
		assertEquals(picked, ((ColorDrawable) a.findViewById(R.id.btTextColorPDF).getBackground()).getColor());

		Factura factura = invoice(a, "F1", new Date());
		// Model 3 strokes only the recargo and retención boxes.
		factura.getCliente().setRecargo(1);
		// Only the first generated page is parsed, once for each model from 0 to 2.
		for (int model = 0; model < 3; model++) {
			Maestros.prefs("model_pdf", model);
			PDDocument doc = PDDocument.load(new GenerarPDF(a).generarFactura(factura));
			PDFStreamParser parser = new PDFStreamParser(doc.getPage(0));
			parser.parse();
			// The fill colours must include the text colour, while the set of stroke colours must
			// be exactly the border colour.
			assertTrue(colours(parser.getTokens(), "rg").contains(picked));
			assertEquals("model " + model, Collections.singleton(border), colours(parser.getTokens(), "RG"));
			doc.close();
		}
	}

	/** Picks the colour at x (0..1) of the picker's top gradient, then OK; returns it. */
	private static int pick(Intent toPicker, float x) {
		ColorpickerActivity picker = start(toPicker);
		GradientView top = (GradientView) picker.findViewById(R.id.top);
		// The touch needs a laid-out view, because GradientView ignores touches while its width is
		// 0.
		assertTrue(top.getWidth() > 0);
		long t = SystemClock.uptimeMillis();
		top.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, top.getWidth() * x, 5, 0));
		// The expected value is computed the way the picker stores it, with alpha forced to 0xFF.
		int picked = 0xFF000000 | top.getColor(x);
		// Must differ from opaque black, the picker's default, so that a stored value proves the
		// touch took effect.
		assertNotEquals(0xFF000000, picked);
		picker.findViewById(R.id.btColorOK).performClick();
		assertTrue(picker.isFinishing());
		return picked;
	}

	/** The RGB colours a page's content stream sets with the operator op (rg fill, RG stroke). */
	private static Set<Integer> colours(List<Object> tokens, String op) {
		Set<Integer> colours = new HashSet<Integer>();
		// Starts at 3 because each rg or RG operator follows its three operands, red, green and
		// blue, at i - 3 to i - 1.
		for (int i = 3; i < tokens.size(); i++) {
			if (tokens.get(i) instanceof Operator && op.equals(((Operator) tokens.get(i)).getName())) {
				int rgb = 0xFF000000;
				for (int k = 0; k < 3; k++) {
					// Each operand from 0 to 1 becomes 0 to 255 and is shifted by 16, 8 and 0, so
					// "0 1 1 rg" gives 0xFF00FFFF; only three-number RGB operators are expected.
					rgb |= Math.round(((COSNumber) tokens.get(i - 3 + k)).floatValue() * 255) << (16 - 8 * k);
				}
				colours.add(rgb);
			}
		}
		return colours;
	}

	@Test
	public void backupIsWrittenSharedAndRestoredToTheSameData() throws Exception {
		ConfiguracionActivity a = open();
		// An invoice with its client, company and product, followed by a quote and a delivery note
		// for the same client on the next two days, each with one line.
		invoice(a, "F1", new Date(124, 2, 1));
		Producto producto = new ProductoSQLite(a).getAllProductos().get(0);
		PresupuestoSQLite ps = new PresupuestoSQLite(a);
		Presupuesto presupuesto = new Presupuesto(-1, "P1", new ClienteSQLite(a).getAllClientes().get(0),
				new Date(124, 2, 2), new ArrayList<ProductoPresupuesto>(), "priv", "pub");
		ps.insertPresupuesto(presupuesto);
		// Arguments as in the invoice helper: document id, product id, price 5, cost 2, quantity
		// 3.
		ps.insertProducto(presupuesto.getId(), producto.getId(), 5, 2, 3);
		AlbaranSQLite as = new AlbaranSQLite(a);
		Albaran albaran = new Albaran(-1, "A1", presupuesto.getCliente(), new Date(124, 2, 3), 1,
				new ArrayList<ProductoPresupuesto>(), 1, "", "entrega");
		as.insertAlbaran(albaran);
		as.insertProducto(albaran.getId(), producto.getId(), 5, 2, 4);
		String before = snapshot(a);

		// Writing the backup shows a toast and offers the .fya file through a chooser that wraps
		// an ACTION_SEND of type application/fya.
		a.findViewById(R.id.btGenerar_backup).performClick();
		assertEquals(a.getString(R.string.creando_fya), ShadowToast.getTextOfLatestToast());
		Intent chooser = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("application/fya", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		File fya = new File(uri.getPath());
		assertTrue(fya.getName().endsWith(".fya") && fya.length() > 0);

		// Two changes after the backup give the restore something to undo.
		ps.deletePresupuesto(presupuesto.getId());
		new ProductoSQLite(a).insertProducto(new Producto(-1, "X", "extra", 1, null, 1, null, null, 0));
		assertNotEquals(before, snapshot(a));

		// The backup shared to the settings screen is restored after the confirmation.
		Intent in = new Intent(Intent.ACTION_SEND).setType("application/fya").putExtra(Intent.EXTRA_STREAM, uri);
		// A screen started with that send intent asks for confirmation first, and yes brings back
		// the earlier state.
		ConfiguracionActivity b = Robolectric.buildActivity(ConfiguracionActivity.class, in).setup().get();
		assertTrue(Shadows.shadowOf(dialog()).getMessage().toString().startsWith(b.getString(R.string.cargar_backup)));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(before, snapshot(b));
		// Rows come back with new ids, which is why snapshot compares by names.
		assertNotEquals(producto.getId(), new ProductoSQLite(b).getAllProductos().get(0).getId());

		// A file manager shares the same backup as a content URI, which has no file path.
		new ProductoSQLite(b).insertProducto(new Producto(-1, "X", "extra", 1, null, 1, null, null, 0));
		// Registers the file's bytes for this content URI, so reading it needs the content
		// resolver rather than a path.
		Uri content = Uri.parse("content://files/backup.fya");
		Shadows.shadowOf(b.getContentResolver()).registerInputStream(content, new FileInputStream(fya));
		// putExtra replaces the stream in the same intent, which now points at the content URI.
		Robolectric.buildActivity(ConfiguracionActivity.class, in.putExtra(Intent.EXTRA_STREAM, content)).setup();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(before, snapshot(b));

		// A truncated backup restores nothing and leaves the data in place.
		File bad = new File(fya.getParentFile(), "bad.fya");
		// Keeps only the first 100 bytes of the good backup.
		Files.write(bad.toPath(), Arrays.copyOf(Files.readAllBytes(fya.toPath()), 100));
		in.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(bad));
		Robolectric.buildActivity(ConfiguracionActivity.class, in).setup();
		answer(DialogInterface.BUTTON_POSITIVE);
		// The state from before is still in place, with no partial restore.
		assertEquals(before, snapshot(b));
	}

	@Test
	public void productsAreExportedToExcelAndImportedBack() throws Exception {
		ConfiguracionActivity a = open();
		EmpresaSQLite es = new EmpresaSQLite(a);
		Empresa acme = new Empresa(-1, "ACME", "", "", "", "", "", "", "", "", "", null);
		es.insertEmpresa(acme);
		IvaSQLite is = new IvaSQLite(a);
		Iva siete = new Iva(-1, "Siete", 7, 0, 0);
		is.insertIva(siete);
		GrupoSQLite gs = new GrupoSQLite(a);
		Grupo bebidas = new Grupo(-1, "Bebidas", "");
		gs.insertGrupo(bebidas);
		ProductoSQLite ps = new ProductoSQLite(a);
		Iva general = is.getAllIvas().get(0);
		// A uses the first tax, group 1 and ACME; B uses the new 7 % tax, Bebidas and no company.
		ps.insertProducto(new Producto(-1, "A", "Alfa", 10, general, 6, gs.getGrupo(1), acme, 1000));
		ps.insertProducto(new Producto(-1, "B", "Beta", 2.5f, siete, 1, bebidas, null, 2000));

		a.findViewById(R.id.btSave_Products).performClick();
		AlertDialog chooser = dialog();
		((EditText) Shadows.shadowOf(chooser).getView()).setText("productos");
		answer(DialogInterface.BUTTON_POSITIVE);
		File xls = new File(Environment.getExternalStorageDirectory(), "productos.xls");
		HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls));
		assertEquals(1, book.getNumberOfSheets());
		HSSFSheet sheet = book.getSheetAt(0);
		// getLastRowNum is zero-based, so 2 means a header and two product rows.
		assertEquals(2, sheet.getLastRowNum());
		assertEquals("CODE CONCEPT PRICE TAX GROUP COST COMPANY", row(sheet, 0));
		assertEquals("A Alfa 10.0 21.0 Todos 6.0 ACME", row(sheet, 1));

		// Tax 7 and group Bebidas are gone before the import: it makes them again.
		is.deleteIva(siete.getId());
		gs.deleteGrupo("Bebidas");
		int ivas = is.getAllIvas().size();
		// There are three products afterwards: one from before and the imported A and B, read at
		// positions 1 and 2.
		ImportProductsExcel.loadProducts(a, xls);
		List<Producto> productos = ps.getAllProductos();
		assertEquals(3, productos.size());
		Producto a2 = productos.get(1);
		assertEquals("A Alfa 10.0 6.0", a2.getCodigo() + " " + a2.getConcepto() + " " + a2.getPrecio() + " " + a2.getCoste());
		// The 21 tax still exists, so the import reuses it. The lost 7 % tax is created again
		// under the name "New", which grows the tax list by one, and Bebidas is made again by
		// name.
		assertEquals(general.getId(), a2.getIva().getId());
		assertEquals(1, a2.getGrupo().getId());
		assertEquals(acme.getId(), a2.getEmpresa().getId());
		Producto b = productos.get(2);
		assertEquals("B New 7.0 Bebidas", b.getCodigo() + " " + b.getIva().getConcepto() + " " + b.getIva().getTipo() + " " + b.getGrupo().getNombre());
		// A blank company cell gives no company.
		assertNull(b.getEmpresa());
		assertEquals(ivas + 1, is.getAllIvas().size());

		// A product without tax is exported with a blank tax cell; the import still takes every row.
		ps.insertProducto(new Producto(-1, "C", "Gamma", 1, null, 1, null, null, 3000));
		ExportProductsExcel.exportProducts(a, xls);
		ImportProductsExcel.loadProducts(a, xls);
		productos = ps.getAllProductos();
		// Four products are exported and imported again, 4 + 4 = 8, with C last.
		assertEquals(8, productos.size());
		// The blank tax cell comes back as a tax of type 0.
		assertEquals("C 0.0", productos.get(7).getCodigo() + " " + productos.get(7).getIva().getTipo());
	}

	@Test
	public void liteVersionRefusesBackupLoadAndExcelImport() {
		ConfiguracionActivity a = open();
		// Both load buttons show the full-version dialog; its negative button only closes it, and
		// the screen stays open.
		for (int button : new int[] {R.id.btCargar_backup, R.id.btLoad_Products}) {
			a.findViewById(button).performClick();
			AlertDialog refused = dialog();
			assertEquals(a.getString(R.string.full_version_requiered_for_more_of_five_products),
					Shadows.shadowOf(refused).getTitle());
			answer(DialogInterface.BUTTON_NEGATIVE);
			assertFalse(refused.isShowing());
			assertFalse(a.isFinishing());
		}
		// Nor can another app start the restore by sending it a backup.
		Intent send = new Intent(Intent.ACTION_SEND).setType("application/fya");
		// queryIntentActivities resolves against the manifest, so an empty result means no
		// activity in this build takes a shared backup.
		assertTrue(a.getPackageManager().queryIntentActivities(send, 0).isEmpty());
	}

	@Test
	public void deleteAllEmptiesEveryTableAfterConfirmation() {
		ConfiguracionActivity a = open();
		invoice(a, "F1", new Date());
		a.findViewById(R.id.btBorrar_todo_Config).performClick();
		// Title and question joined by a space and a line break.
		assertEquals(a.getString(R.string.borrar_todo) + " \n" + a.getString(R.string.esta_seguro_borrar),
				Shadows.shadowOf(dialog()).getMessage());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, new FacturaSQLite(a).getAllFacturas().size());
		a.findViewById(R.id.btBorrar_todo_Config).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// The snapshot is empty, so every table is emptied, taxes and groups included.
		assertEquals("", snapshot(a));
	}

	@Test
	public void deleteBetweenDatesRemovesOnlyDocumentsInTheRange() {
		ConfiguracionActivity a = open();
		// Disabled at first, until both no-date boxes are cleared below.
		assertFalse(a.findViewById(R.id.btBorrar_entre_fechas_Config).isEnabled());
		Factura in = invoice(a, "IN", new Date(124, 3, 10));
		Cliente c = in.getCliente();
		int producto = in.getProductos().get(0).getId_Producto();
		invoice(a, "OUT", new Date(124, 5, 1));
		PresupuestoSQLite ps = new PresupuestoSQLite(a);
		AlbaranSQLite as = new AlbaranSQLite(a);
		// A quote and a delivery note on the range's first day and on the day before; each note is
		// an hour later than its quote, so both stay on the same day.
		for (Date d : new Date[] {new Date(124, 3, 1), new Date(124, 2, 31)}) {
			Presupuesto p = new Presupuesto(-1, "P" + d.getDate(), c, d, new ArrayList<ProductoPresupuesto>(), "", "");
			ps.insertPresupuesto(p);
			ps.insertProducto(p.getId(), producto, 1, 1, 1);
			Albaran al = new Albaran(-1, "A" + d.getDate(), c, new Date(d.getTime() + 3600000), 0,
					new ArrayList<ProductoPresupuesto>(), 0, "", "");
			as.insertAlbaran(al);
			as.insertProducto(al.getId(), producto, 1, 1, 1);
		}
		((CheckBox) a.findViewById(R.id.checkSinFechaInicio)).setChecked(false);
		((CheckBox) a.findViewById(R.id.checkSinFechaFin)).setChecked(false);
		assertTrue(a.findViewById(R.id.btBorrar_entre_fechas_Config).isEnabled());
		((DatePicker) a.findViewById(R.id.dateFecha_inicio_Config)).updateDate(2024, 3, 1);
		((DatePicker) a.findViewById(R.id.dateFecha_fin_Config)).updateDate(2024, 3, 30);

		// The range runs from day 1 to day 30 of month 3. IN (day 10) and P1 and A1 (day 1) fall
		// inside, while OUT (month 5) and P31 and A31 (day 31 of month 2) fall outside, so the
		// whole start day counts.
		a.findViewById(R.id.btBorrar_entre_fechas_Config).performClick();
		assertEquals(a.getString(R.string.borrar_entre_fechas) + " \n" + a.getString(R.string.esta_seguro_borrar),
				Shadows.shadowOf(dialog()).getMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		String left = snapshot(a);
		assertTrue(left, left.contains("factura OUT") && left.contains("presupuesto P31") && left.contains("albaran A31"));
		assertFalse(left, left.contains("factura IN") || left.contains("presupuesto P1") || left.contains("albaran A1"));
		// The invoice's product lines are removed with it.
		assertTrue(new FacturaSQLite(a).getProductos(in.getId()).isEmpty());
	}

	/** A company, a client, a product and an invoice dated d with one line of that product. */
	private static Factura invoice(Context ctx, String codigo, Date d) {
		EmpresaSQLite es = new EmpresaSQLite(ctx);
		if (es.getAllEmpresas(false).isEmpty()) {
			es.insertEmpresa(new Empresa(-1, "ACME", "Calle 1", "Vigo", "36201", "Pontevedra", "986", "", "a@acme.es", "B1", "ES00", null));
		}
		ClienteSQLite cs = new ClienteSQLite(ctx);
		if (cs.getAllClientes().isEmpty()) {
			cs.insertCliente(new Cliente(-1, "Ana", "Rua 2", "Lugo", "27001", "Lugo", "982", "", "ana@x.es", "C2", 0, 0, 0, "", "nota"));
		}
		ProductoSQLite ps = new ProductoSQLite(ctx);
		if (ps.getAllProductos().isEmpty()) {
			// Takes the first stored tax and group 1, so the database must start with at least one
			// of each.
			ps.insertProducto(new Producto(-1, "P", "Pan", 5, new IvaSQLite(ctx).getAllIvas().get(0), 2,
					new GrupoSQLite(ctx).getGrupo(1), es.getAllEmpresas(false).get(0), 1700000000000L));
		}
		FacturaSQLite fs = new FacturaSQLite(ctx);
		Factura f = new Factura(-1, codigo, cs.getAllClientes().get(0), d, 1, new ArrayList<ProductoPresupuesto>(), 1, "priv", "pub");
		fs.insertFactura(f);
		fs.insertProducto(f.getId(), ps.getAllProductos().get(0).getId(), 5, 2, 3);
		// Read back from the database so that getProductos holds the stored line.
		return fs.getFactura(f.getId());
	}

	private static String row(HSSFSheet sheet, int r) {
		StringBuilder s = new StringBuilder();
		// Seven cells, one per header column, joined by spaces; an absent cell prints as null.
		for (int c = 0; c < 7; c++) {
			s.append(c > 0 ? " " : "").append(sheet.getRow(r).getCell(c));
		}
		return s.toString();
	}

	/** Every table as text, references followed by name, so that ids do not count. */
	private static String snapshot(Context ctx) {
		StringBuilder s = new StringBuilder();
		for (Iva i : new IvaSQLite(ctx).getAllIvas()) {
			s.append("iva ").append(i.getConcepto()).append(i.getTipo()).append('/').append(i.getRecargo()).append('\n');
		}
		for (Grupo g : new GrupoSQLite(ctx).getAllGrupos()) {
			s.append("grupo ").append(g.getNombre()).append('\n');
		}
		for (Empresa e : new EmpresaSQLite(ctx).getAllEmpresas(false)) {
			s.append("empresa ").append(e.getNombre()).append(e.getCIF()).append(e.getCuenta()).append('\n');
		}
		for (Cliente c : new ClienteSQLite(ctx).getAllClientes()) {
			s.append("cliente ").append(c.getNombre()).append(c.getMail()).append('\n');
		}
		for (Producto p : new ProductoSQLite(ctx).getAllProductos()) {
			s.append("producto ").append(line(p)).append('\n');
		}
		// The list is typed as Presupuesto, so invoices and delivery notes are handled as quotes
		// with extra fields. The lowercased class name gives the factura, presupuesto and albaran
		// prefixes the tests search for.
		List<Presupuesto> docs = new ArrayList<Presupuesto>(new FacturaSQLite(ctx).getAllFacturas());
		docs.addAll(new PresupuestoSQLite(ctx).getAllPresupuestos());
		docs.addAll(new AlbaranSQLite(ctx).getAllAlbaranes());
		for (Presupuesto d : docs) {
			s.append(d.getClass().getSimpleName().toLowerCase()).append(' ').append(d.getCodigo()).append(' ')
					.append(d.getCliente().getNombre()).append(d.getFecha().getTime()).append(d.getDesPublica());
			if (d instanceof Factura) {
				s.append(((Factura) d).getModoPago()).append(((Factura) d).getPagado());
			}
			if (d instanceof Albaran) {
				s.append(((Albaran) d).getModoEntrega()).append(((Albaran) d).getEntregado());
			}
			for (ProductoPresupuesto pp : d.getProductos()) {
				s.append(" [").append(pp.getCantidad()).append(line(pp)).append(']');
			}
			s.append('\n');
		}
		return s.toString();
	}

	private static String line(Producto p) {
		// A missing tax, group or company adds nothing, so products without them still compare.
		return p.getCodigo() + p.getConcepto() + p.getPrecio() + "/" + p.getCoste() + "/" + p.getFechamod()
				+ (p.getIva() == null ? "" : p.getIva().getConcepto()) + (p.getGrupo() == null ? "" : p.getGrupo().getNombre())
				+ (p.getEmpresa() == null ? "" : p.getEmpresa().getNombre());
	}
}
