/*
 * Builds invoice, quote and delivery-note PDFs in an "elnonix" folder on external storage, drawing
 * with iText at fixed coordinates on A4 pages. Each public generar method records the document
 * kind and calls its Tipo method. The Tipo method names and opens the file, loads the company from
 * the database, and draws the title, headers and logo. It then hands the product list to
 * generateProductos, which draws the rows from y=515 downward, sums base, VAT and recargo per
 * rate, and breaks pages below y=110. Column order is read once from preferences into the static
 * arrayPos, which the layout and row methods both use to place columns. initializeFonts must run
 * before any text is drawn.
 */
package org.elnonix.itext;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.GrayColor;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import harmony.java.awt.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.elnonix.ConfiguracionActivity;
import org.elnonix.R;
import org.elnonix.bbdd.EmpresaSQLite;
import org.elnonix.core.Albaran;
import org.elnonix.core.Cliente;
import org.elnonix.core.Empresa;
import org.elnonix.core.Factura;
import org.elnonix.core.Iva;
import org.elnonix.core.Presupuesto;
import org.elnonix.core.ProductoFactura;
import org.elnonix.core.ProductoPresupuesto;

/**
 * Per-generation state lives in instance fields (fonts, document kind, page counter), so one
 * instance should build one PDF at a time.
 */
public class GenerarPDFOld {
	private BaseFont bfBold;
	private BaseFont bf;
	private Context context;
	/**
	 * Read by generateProduct to keep only quantity and concept columns for delivery notes; only
	 * the public generar methods set it, so a direct call to a Tipo method keeps the previous
	 * kind.
	 */
	private int type_document = FACTURA;
	/**
	 * Count of pages already numbered; generateProductos resets it and printPageNumber prints it
	 * plus one, then increments it.
	 */
	private int pageNumber = 0;
	private static final int FACTURA = 0;
	private static final int PRESUPUESTO = 1;
	private static final int ALBARAN = 2;
	/**
	 * Column kinds, used as indexes into arrayText, arraySize and the row values built in
	 * generateProduct.
	 */
	private static final int CANTIDAD = 0;
	private static final int CONCEPTO = 1;
	private static final int PRECIO_UNITARIO = 2;
	private static final int PRECIO_TOTAL = 3;
	private static final int DESCUENTO = 4;
	private static final int IVA = 5;

	/**
	 * Heading text per column kind, filled by the constructor; it is static, so every instance
	 * shares and overwrites it.
	 */
	private static String[] arrayText = new String[6];
	/**
	 * Width in points per column kind; they sum to 550, the width of the table frame from x=20 to
	 * x=570.
	 */
	private static int[] arraySize = new int[]{40, 310, 60, 60, 35,
			45};
	/**
	 * arrayPos[slot] is the column kind shown in that display slot, identity by default; every
	 * value must be 0 to 5 or indexing arraySize and arrayText throws.
	 */
	private static int[] arrayPos  = new int[]{0, 1, 2, 3, 4, 5};

	/**
	 * Loads localized headings and the saved column order; both go into static arrays shared by
	 * all instances.
	 */
	public GenerarPDFOld(Context context) {

		this.context = context;
		arrayText[CANTIDAD] = context.getString(R.string.cantidad);
		arrayText[CONCEPTO] = context.getString(R.string.concepto);
		arrayText[PRECIO_UNITARIO] = context
				.getString(R.string.precio_unitarioabrev);
		arrayText[PRECIO_TOTAL] = context.getString(R.string.precio_total);
		arrayText[DESCUENTO] = context.getString(R.string.descuentoabrev);
		arrayText[IVA] = context.getString(R.string.iva);

		// cargamos el orden de las columnas
		SharedPreferences preferences = context.getSharedPreferences(
				"fichero_configuracion",
				Context.MODE_PRIVATE);
		// Each preference key names a display slot and holds a column kind, so primera_columna=1
		// and segunda_columna=0 show the concept before the quantity.
		arrayPos[CANTIDAD] = preferences.getInt("primera_columna",
				0);
		arrayPos[CONCEPTO] = preferences.getInt("segunda_columna",
				1);
		arrayPos[PRECIO_UNITARIO] = preferences.getInt("tercera_columna",
				2);
		arrayPos[PRECIO_TOTAL] = preferences.getInt("cuarta_columna",
				3);
		arrayPos[DESCUENTO] = preferences.getInt("quinta_columna",
				4);
		arrayPos[IVA] = preferences.getInt("sexta_columna",
				5);

	}

	/**
	 * Returns null only if the delegate throws; the delegate catches its own errors, so a File can
	 * come back even when drawing stopped partway.
	 */
	public File generarFactura(Factura p) {

		File pdf = null;
		type_document = FACTURA;
		try {

			pdf = this.generarFacturaTipo(p);

		} catch (Exception e) {

			e.printStackTrace();
		}
		return pdf;
	}

	public File generarPresupuesto(Presupuesto p) {

		File pdf = null;
		type_document = PRESUPUESTO;
		try {

			pdf = generarPresupuestoTipo(p);

		} catch (Exception e) {

			e.printStackTrace();
		}
		return pdf;
	}

	public File generarAlbaran(Albaran p) {

		File pdf = null;
		type_document = ALBARAN;
		try {

			pdf = generarAlbaranTipo(p);

		} catch (Exception e) {

			e.printStackTrace();
		}
		return pdf;
	}

	/**
	 * Draws a delivery note: same steps as the invoice, but the product table keeps only two
	 * columns and closes with the delivery method instead of totals.
	 */
	public File generarAlbaranTipo(Albaran albaran) {

		Document document = new Document();
		PdfWriter docWriter = null;

		initializeFonts();

		File pdf = null;
		try {

			// The folder sits at the external storage root and is created with any missing
			// parents.
			File dir = new File(Environment.getExternalStorageDirectory()
					.toString()
					+ File.separator + "elnonix");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// Name is label_code_id_clientId_clientName.pdf; separators are replaced by
			// underscores so a client named "A/B" cannot open a subfolder.
			pdf = new File(dir,
					File.separator
					+ (context.getString(R.string.albaran)
					+ "_"
					+ albaran.getCodigo() + "_" + albaran.getId()
					+ "_"
					+ albaran.getCliente()
					.getId() + "_"
					+ albaran.getCliente()
					.getNombre()).replace(File.separator, "_")
					+ ".pdf"
			);

			// If the file already exists, createNewFile leaves it and FileOutputStream truncates
			// it, so regenerating overwrites the old PDF.
			pdf.createNewFile();
			FileOutputStream fOut = new FileOutputStream(pdf);
			// The writer must be bound to the document before open(), and the metadata and page
			// size must be set before open() for them to apply.
			docWriter = PdfWriter.getInstance(document, fOut);

			// The company is read and the helper closed before drawing starts.
			EmpresaSQLite empresaSQLite = new EmpresaSQLite(context);
			Empresa empresa = empresaSQLite.getEmpresa(true);
			empresaSQLite.close();

			document.addAuthor("www.autor.example");
			document.addCreationDate();
			document.addProducer();
			document.addCreator("ElnoNix");
			String title = context.getString(R.string.albaran);
			document.addTitle(title);
			document.setPageSize(PageSize.A4);

			document.open();
			PdfContentByte cb = docWriter.getDirectContent();

			// The leading spaces push the title toward the right side of the page; the title flows
			// as a paragraph while everything else is drawn at absolute positions.
			Paragraph titleParagraph = new Paragraph(
					"                                                           "
							+ title,
					FontFactory.getFont("Helvetica", 22, Font.BOLD,
							new GrayColor(0.3f)));
			document.add(titleParagraph);
			int sizeFont = ConfiguracionActivity.sizeFontPDF(context);
			Cliente cliente = albaran.getCliente();
			if (cliente != null) {
				generateHeaderCliente(cb, cliente, sizeFont);
			}

			// iniProduct is the baseline of the next product row and iniLinea is the table top;
			// the heading band is drawn 15 to 45 points above iniLinea.
			int iniProduct = 515;
			int iniLinea = 515;
			generateLogo(document, cb, empresa.getLogo());
			generateHeaderEmpresa(cb, empresa, sizeFont);
			generateHeaderDatos(cb, albaran, sizeFont);
			generateHeaderBox(cb);
			ProductoPresupuesto[] productos = albaran.getProductos().toArray(
					new ProductoPresupuesto[0]);
			generateProductos(productos, cliente, empresa,
					albaran, document, cb, iniProduct, iniLinea);

		} catch (DocumentException de) {
			de.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// Closing the document finishes and writes the PDF; it runs even when drawing failed,
			// so a partial file can remain.
			if (document != null) {
				document.close();
			}
			if (docWriter != null) {
				docWriter.close();
			}
		}
		return pdf;
	}

	public File generarFacturaTipo(Factura factura) {

		Document document = new Document();
		PdfWriter docWriter = null;
		initializeFonts();

		File pdf = null;
		try {

			File dir = new File(Environment.getExternalStorageDirectory()
					.toString()
					+ File.separator + "elnonix");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			pdf = new File(dir,
					File.separator
					+ (context.getString(R.string.factura)
					+ "_"
					+ factura.getCodigo() + "_"
					+ factura.getId() + "_"
					+ factura.getCliente()
					.getId() + "_"
					+ factura.getCliente()
					.getNombre()).replace(File.separator, "_")
					+ ".pdf"
			);

			pdf.createNewFile();
			FileOutputStream fOut = new FileOutputStream(pdf);
			docWriter = PdfWriter.getInstance(document, fOut);

			EmpresaSQLite empresaSQLite = new EmpresaSQLite(context);
			Empresa empresa = empresaSQLite.getEmpresa(true);
			empresaSQLite.close();

			document.addAuthor("www.autor.example");
			document.addCreationDate();
			document.addProducer();
			document.addCreator("InstantInvoice (ElnoNix)");
			String title = context.getString(R.string.factura);
			document.addTitle(title);
			document.setPageSize(PageSize.A4);
			document.open();
			PdfContentByte cb = docWriter.getDirectContent();

			Paragraph titleParagraph = new Paragraph(
					"                                                           "
							+ title,
					FontFactory.getFont("Helvetica", 22, Font.BOLD,
							new GrayColor(0.3f)));
			document.add(titleParagraph);

			// Obtenemos el cliente de la factura
			Cliente cliente = factura.getCliente();
			// With recargo the VAT heading becomes "VAT / RE" to match the "tipo/recargo" values
			// generateProduct prints; the change stays in the shared static heading array.
			if(cliente.getRecargo() == 1){
				arrayText[IVA] = context.getString(R.string.iva)+" / "+context.getString(R.string.re);
			}
			int sizeFont = ConfiguracionActivity.sizeFontPDF(context);
			generateHeaderCliente(cb, cliente, sizeFont);

			int iniProduct = 515;
			int iniLinea = 515;
			generateLogo(document, cb, empresa.getLogo());
			generateHeaderEmpresa(cb, empresa, sizeFont);
			generateHeaderDatos(cb, factura, sizeFont);
			generateHeaderBox(cb);
			ProductoFactura[] productos = factura.getProductos().toArray(
					new ProductoFactura[0]);
			generateProductos(productos, cliente, empresa,
					factura, document, cb, iniProduct, iniLinea);

		} catch (DocumentException de) {
			de.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (document != null) {
				document.close();
			}
			if (docWriter != null) {
				docWriter.close();
			}
		}
		return pdf;
	}

	public File generarPresupuestoTipo(Presupuesto presupuesto) {

		Document document = new Document();
		PdfWriter docWriter = null;
		initializeFonts();

		File pdf = null;
		try {

			File dir = new File(Environment.getExternalStorageDirectory()
					.toString()
					+ File.separator + "elnonix");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Without a client the name ends in an underscore, e.g. label_P5_9_.pdf for code P5
			// and id 9.
			pdf = new File(dir,
					File.separator
					+ (context.getString(R.string.presupuesto)
					+ "_"
					+ presupuesto.getCodigo() + "_"
					+ presupuesto.getId() + "_"
					+ (presupuesto.getCliente()==null ? "" : presupuesto.getCliente()
					.getId() + "_"
					+ presupuesto.getCliente()
					.getNombre())).replace(File.separator, "_") + ".pdf"
			);

			pdf.createNewFile();
			FileOutputStream fOut = new FileOutputStream(pdf);
			docWriter = PdfWriter.getInstance(document, fOut);

			EmpresaSQLite empresaSQLite = new EmpresaSQLite(context);
			Empresa empresa = empresaSQLite.getEmpresa(true);
			empresaSQLite.close();

			document.addAuthor("www.autor.example");
			document.addCreationDate();
			document.addProducer();
			document.addCreator("ElnoNix");
			String title = context.getString(R.string.presupuesto);
			document.addTitle(title);
			document.setPageSize(PageSize.A4);

			document.open();
			PdfContentByte cb = docWriter.getDirectContent();

			Paragraph titleParagraph = new Paragraph(
					"                                                           "
							+ title,
					FontFactory.getFont("Helvetica", 22, Font.BOLD,
							new GrayColor(0.3f)));
			document.add(titleParagraph);

			int sizeFont = ConfiguracionActivity.sizeFontPDF(context);
			Cliente cliente = presupuesto.getCliente();
			if(cliente != null) {
				generateHeaderCliente(cb, cliente, sizeFont);
				if (cliente.getRecargo() == 1) {
					arrayText[IVA] = context.getString(R.string.iva) + " / " + context.getString(R.string.re);
				}
			}
			int iniProduct = 515;
			int iniLinea = 515;
			generateLogo(document, cb, empresa.getLogo());
			generateHeaderEmpresa(cb, empresa, sizeFont);
			generateHeaderDatos(cb, presupuesto, sizeFont);
			generateHeaderBox(cb);
			ProductoPresupuesto[] productos = presupuesto.getProductos()
					.toArray(new ProductoPresupuesto[0]);
			generateProductos(productos, cliente, empresa,
					presupuesto, document, cb, iniProduct, iniLinea);

		} catch (DocumentException de) {
			de.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (document != null) {
				document.close();
			}

			if (docWriter != null) {
				docWriter.close();
			}
		}
		return pdf;
	}

	/**
	 * Invoices and delivery notes arrive here as Presupuesto subtypes; the instanceof checks
	 * choose the closing section. Rows advance iniProduct downward, and iniLinea moves to 700 on
	 * each new page so the frame of each page spans only its own rows.
	 */
	private void generateProductos(ProductoPresupuesto[] productos,
	                               Cliente cliente, Empresa empresa, Presupuesto presupuesto,
	                               Document document, PdfContentByte cb, int iniProduct, int iniLinea) {

		// All four maps are keyed by the Iva id. They hold the running base, VAT amount and
		// recargo per rate, plus the Iva object used for labels.
		HashMap<Integer, Float> biIva = new HashMap<Integer, Float>();
		HashMap<Integer, Float> cuotaIva = new HashMap<Integer, Float>();
		HashMap<Integer, Float> cuotaRecargo = new HashMap<Integer, Float>();
		HashMap<Integer, Iva> ivas = new HashMap<Integer, Iva>();
		pageNumber = 0;

		Float totalIva = 0f;
		Float totalFactura = 0f;
		Float totalRecargo = 0f;

		for (int i = 0; i < productos.length; i++) {

			ProductoPresupuesto producto = productos[i];

			// Rows with zero quantity or zero cost are neither drawn nor totalled.
			if (producto.getCantidad() != 0 && producto.getCoste() != 0) {

				// Calculamos las posibles lineas del producto
				String[] textLines = getTextLines(producto.getListViewCodigo()
						+ " - " + producto.getListViewConcepto(), 85);
				generateProduct(document, cb, i, iniProduct, producto, cliente);
				// El tamaño de cada linea es de 15
				iniProduct -= textLines.length * 15;

				Iva ivaProducto = producto.getIva();
				ivas.put(ivaProducto.getId(), ivaProducto);
				Float bi = 0f, cuota = 0f, recargo = 0f;
				if (ivaProducto != null) {
					bi = biIva.get(ivaProducto.getId());
					cuota = cuotaIva.get(ivaProducto.getId());
					recargo = cuotaRecargo.get(ivaProducto.getId());
				}
				// A null base means this is the first row at this rate, and the else branch starts
				// its sums.
				if (bi != null) {
					// Recuperamos la base imponible con el iva correspondiente
					// y la
					// actualizamos con la nueva cantidad
					float precioProducto = producto.getCantidad()
							* producto.getPrecio() - producto.getCantidad()
							* producto.getPrecio()
							* ((cliente==null ? 0 : cliente.getDescuento()) * 0.01f);
					bi += precioProducto;
					// Calculamos el importe de la cuota por tipo Iva y se
					// actualiza el total iva factura
					float cuotaProducto = precioProducto
							* (ivaProducto.getTipo() * 0.01f);
					// Recargo de equivalencia
					float recargoProducto = precioProducto
							* (ivaProducto.getRecargo() * 0.01f);

					cuota += cuotaProducto;
					totalIva += cuotaProducto;
					// Recargo is summed only for clients with recargo=1; for other clients the
					// recargo map keeps the null it read, and generateLayoutTotal reads it only
					// when recargo is shown.
					if (cliente != null && cliente.getRecargo() == 1) {
						recargo += recargoProducto;
						totalRecargo += recargoProducto;
						totalFactura += precioProducto + cuotaProducto + recargoProducto;
					} else {
						totalFactura += precioProducto + cuotaProducto;
					}
				} else {
					// Calculamos el precio del producto
					float precioProducto = producto.getCantidad()
							* producto.getPrecio() - producto.getCantidad()
							* producto.getPrecio()
							* ((cliente==null ? 0 : cliente.getDescuento()) * 0.01f);
					bi = precioProducto;
					// Calculamos el importe de la cuota por tipo Iva y se
					// actualiza el total iva factura
					float cuotaProducto = precioProducto
							* (ivaProducto.getTipo() * 0.01f);
					// Recargo de equivalencia
					float recargoProducto = precioProducto
							* (ivaProducto.getRecargo() * 0.01f);

					cuota = cuotaProducto;
					totalIva += cuotaProducto;
					if (cliente != null && cliente.getRecargo() == 1) {
						recargo = recargoProducto;
						totalRecargo += recargoProducto;
						totalFactura += precioProducto + cuotaProducto + recargoProducto;
					} else {
						totalFactura += precioProducto + cuotaProducto;
					}
				}
				// Se actualiza la base imponible y cuota con los nuevos datos
				biIva.put(ivaProducto.getId(), bi);
				cuotaIva.put(ivaProducto.getId(), cuota);
				cuotaRecargo.put(ivaProducto.getId(), recargo);

				// Below y=110 the current page's table is closed from iniLinea down to this row
				// and numbered; the next page starts a new table at 700. Headers are not redrawn
				// on later pages.
				if (iniProduct < 110) {
					if (presupuesto instanceof Albaran) generateLayoutAlbaran(cb, iniLinea, iniProduct);
					else generateLayout(cb, iniLinea, iniProduct);
					printPageNumber(cb);
					document.newPage();
					iniLinea = 700;
					iniProduct = iniLinea;
				}
			}
		}
		// Delivery notes get the two-column frame and the delivery method but no totals block.
		if (presupuesto != null && presupuesto instanceof Albaran) {
			generateLayoutAlbaran(cb, iniLinea, iniProduct);
			generateFormaEntrega(empresa, (Albaran) presupuesto, document, cb,
					iniProduct, iniLinea);
		} else {
			generateLayout(cb, iniLinea, iniProduct);
			// The totals end 50 points below the last row, 20 lower with the recargo total, and
			// each rate takes 20 points plus 10 with recargo; below the row limit they go to a new page.
			int extra = cliente != null && cliente.getRecargo() == 1 ? 1 : 0;
			// Example: two rates with recargo need 50+2×30+20=130 points, so a last row below
			// y=240 pushes the totals to a new page; without recargo they need 90, so the cutoff
			// is 200.
			if (iniProduct - 50 - biIva.size() * (20 + 10 * extra) - 20 * extra < 110) {
				printPageNumber(cb);
				document.newPage();
				iniLinea = 700;
				iniProduct = iniLinea;
			}
			// The totals block starts from the last row position, passed in as its iniLinea.
			generateLayoutTotal(document, cb, cliente, biIva, cuotaIva, cuotaRecargo, totalIva, totalRecargo,
					totalFactura, ivas, iniProduct);
		}

		// Drawn at a fixed spot near the foot of the last page, whatever the row position.
		generateDesPublica(empresa, presupuesto, document, cb);
		if (presupuesto != null && presupuesto instanceof Factura) {
			generateFormaPago(empresa, (Factura) presupuesto, document, cb,
					iniProduct, iniLinea);
		}
		// Imprimir número de página
		printPageNumber(cb);
	}

	/**
	 * Draws the payment method at fixed y=72 near the foot of the page. Mode 1 adds an account
	 * line and a taller box.
	 */
	private void generateFormaPago(Empresa empresa, Factura factura,
	                               Document document, PdfContentByte cb, int iniProduct, int iniLinea) {

		try {

			// Recuadro
			cb.setLineWidth(1);
			cb.setColorFill(Color.black);
			createContent(cb, 32, 72, context.getString(R.string.forma_pago) + ": ", PdfContentByte.ALIGN_LEFT);

			String[] modospago = context.getResources()
					.getStringArray(R.array.modoPago);
			// getModoPago must be a valid index into the modoPago string array; otherwise the
			// catch below skips the whole section.
			String modopago = modospago[factura.getModoPago()];
			if(factura.getPagado()==1){
				modopago+=" --- "+context.getString(R.string.pagado);
			}
			createContent(cb, 100, 72, modopago, PdfContentByte.ALIGN_LEFT);

			// The 20-point box from y=60 to 80 frames both the mode and account lines, and the
			// 10-point box frames only the mode line.
			if (factura.getModoPago() == 1) {
				cb.rectangle(30, 60, 200, 20);
				cb.stroke();
				createContent(cb, 32, 62, context.getString(R.string.cuenta) + ": ", PdfContentByte.ALIGN_LEFT);
				createContent(cb, 100, 62, empresa.getCuenta(), PdfContentByte.ALIGN_LEFT);
			} else {
				cb.rectangle(30, 70, 200, 10);
				cb.stroke();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like generateFormaPago, but the method comes from the modoEntrega array and always uses the
	 * single-line box.
	 */
	private void generateFormaEntrega(Empresa empresa, Albaran albaran,
	                                  Document document, PdfContentByte cb, int iniProduct, int iniLinea) {

		try {

			// Recuadro
			cb.setLineWidth(1);
			cb.setColorFill(Color.black);
			createContent(cb, 32, 72, context.getString(R.string.forma_entrega) + ": ",
					PdfContentByte.ALIGN_LEFT);

			String[] modosentrega = context.getResources()
					.getStringArray(R.array.modoEntrega);
			String modoentrega = modosentrega[albaran.getModoEntrega()];
			createContent(cb, 100, 72, modoentrega, PdfContentByte.ALIGN_LEFT);

			cb.rectangle(30, 70, 200, 10);
			cb.stroke();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the public description at 145 characters and draws it from y=90 down in 15-point
	 * steps; an empty text wraps to no lines and draws nothing.
	 */
	private void generateDesPublica(Empresa empresa, Presupuesto p,
	                                Document document, PdfContentByte cb) {

		try {

			if (p.getDesPublica() != null) {
				String[] textLines = getTextLines(p.getDesPublica(), 145);
				int iniPub = 90;
				for (int i = 0; i < textLines.length; i++) {
					createContent(cb, 32, iniPub,
							textLines[i],
							PdfContentByte.ALIGN_LEFT);
					// El tamaño de cada linea es de 15
					iniPub -= 15;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Draws one box holding a block per rate, 20 points high or 30 with recargo, then 20-point
	 * boxes for total VAT, total recargo if the client has it, and the grand total. Example:
	 * iniLinea=300, one rate, no recargo: rate box 270–300, VAT total box 250–270, total box
	 * 230–250.
	 */
	private void generateLayoutTotal(Document document, PdfContentByte cb,
	                                 Cliente cliente, HashMap<Integer, Float> biIva, HashMap<Integer, Float> cuotaIva, HashMap<Integer, Float> cuotaRecargo,
	                                 Float totalIva, Float totalRecargo, Float totalFactura, HashMap<Integer, Iva> ivas, int iniLinea) {

		try {

			// Recuadro
			cb.setLineWidth(2);
			int yLinea = iniLinea - 10;
			if (cliente != null && cliente.getRecargo() == 1) {
				cb.rectangle(380, yLinea - biIva.size() * 30, 190,
						biIva.size() * 30 + 10);
			} else {
				cb.rectangle(380, yLinea - biIva.size() * 20, 190,
						biIva.size() * 20 + 10);
			}
			cb.stroke();
			
			// HashMap key order is unspecified, so rates may not appear in the order the rows
			// listed them.
			Integer[] idIvas = biIva.keySet().toArray(new Integer[0]);
			for (int i = 0; i < idIvas.length; i++) {
				createContent(cb, 382, yLinea - 5,
						context.getString(R.string.base_imponible_iva) + " "
								+ "(" + ivas.get(idIvas[i]).getListViewTipo()
								+ "): ", PdfContentByte.ALIGN_LEFT);
				createContent(cb, 565, yLinea - 5,
						formatFloat(biIva.get(idIvas[i])),
						PdfContentByte.ALIGN_RIGHT);

				createContent(cb, 382, yLinea - 15,
						context.getString(R.string.cuota_iva) + " "
								+ ivas.get(idIvas[i]).getListViewTipo() + ": ",
						PdfContentByte.ALIGN_LEFT);
				createContent(cb, 565, yLinea - 15,
						formatFloat(cuotaIva.get(idIvas[i])),
						PdfContentByte.ALIGN_RIGHT);

				// Base and VAT lines sit 10 points apart; the 20-point step moves to the next
				// rate, or to the recargo line first.
				yLinea -= 20;
				if (cliente != null && cliente.getRecargo() == 1) {
					createContent(cb, 382, yLinea - 5,
							context.getString(R.string.cuota_recargo) + " "
									+ ivas.get(idIvas[i]).getListViewRecargo()
									+ ": ", PdfContentByte.ALIGN_LEFT);
					createContent(cb, 565, yLinea - 5,
							formatFloat(cuotaRecargo.get(idIvas[i])),
							PdfContentByte.ALIGN_RIGHT);
					yLinea -= 10;
				}

			}
			// Leaves a 10-point gap before the total boxes, each text sitting 5 points above its
			// box centre line.
			yLinea -= 10;
			cb.rectangle(380, yLinea - 10, 190, 20);
			cb.stroke();

			createContent(cb, 382, yLinea - 5,
					context.getString(R.string.total_iva) + ": ",
					PdfContentByte.ALIGN_LEFT);
			createContent(cb, 565, yLinea - 5, formatFloat(totalIva),
					PdfContentByte.ALIGN_RIGHT);
			yLinea -= 20;

			if (cliente != null && cliente.getRecargo() == 1) {
				cb.rectangle(380, yLinea - 10, 190, 20);
				cb.stroke();

				createContent(cb, 382, yLinea - 5,
						context.getString(R.string.total_recargo) + ": ",
						PdfContentByte.ALIGN_LEFT);
				createContent(cb, 565, yLinea - 5, formatFloat(totalRecargo),
						PdfContentByte.ALIGN_RIGHT);
				yLinea -= 20;
			}

			cb.rectangle(380, yLinea - 10, 190, 20);
			cb.stroke();

			createContent(cb, 382, yLinea - 5,
					context.getString(R.string.total) + ": ",
					PdfContentByte.ALIGN_LEFT);
			createContent(cb, 565, yLinea - 5, formatFloat(totalFactura),
					PdfContentByte.ALIGN_RIGHT);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Draws a single 160×30 total box. Each base is multiplied by 1 plus the client discount
	 * percentage, so a base of 100 with 10% counts as 110. cliente must be non-null.
	 */
	private void generateLayoutTotalAlbaran(Document document, PdfContentByte cb,
	                                        Cliente cliente, HashMap<Integer, Float> biIva, int iniLinea) {

		try {

			// Recuadro
			cb.setLineWidth(2);
			int yLinea = iniLinea - 10;
			cb.rectangle(410, yLinea - 20, 160, 30);
			cb.stroke();

			Integer[] idIvas = biIva.keySet().toArray(new Integer[0]);
			float total = 0;
			for (int i = 0; i < idIvas.length; i++) {
				total+=biIva.get(idIvas[i]) * (1+cliente.getDescuento()*0.01f);
			}

			createContent(cb, 415, yLinea - 5,
					context.getString(R.string.total) + ": ",
					PdfContentByte.ALIGN_LEFT);
			createContent(cb, 565, yLinea - 5, formatFloat(total),
					PdfContentByte.ALIGN_RIGHT);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Draws a 220×40 box split at y=740 and x=425 into the code and date grid that
	 * generateHeaderDatos fills: labels at x=350, values at x=427.
	 */
	private void generateHeaderBox(PdfContentByte cb) {

		// Recuadro
		cb.setLineWidth(1);
		cb.rectangle(348, 720, 220, 40);
		cb.moveTo(348, 720);
		cb.lineTo(570, 720);
		cb.moveTo(348, 740);
		cb.lineTo(570, 740);
		cb.moveTo(425, 720);
		cb.lineTo(425, 760);
		cb.stroke();

	}

	/**
	 * The band is filled before the frame and column lines are added, because fill() consumes the
	 * current path; the frame and lines are then stroked together.
	 */
	private void generateLayout(PdfContentByte cb, int iniLinea, int iniProduct) {

		try {

			// Recuadro de cabeceras
			cb.setLineWidth(1);
			// Dark blue with alpha 90, so the band is semi-transparent.
			cb.setColorFill(new Color(20, 20, 100, 90));
			cb.rectangle(20, iniLinea + 15, 550, 30);
			cb.fill();
			// Recuadro total
			cb.rectangle(20, iniProduct, 550, iniLinea + 45 - iniProduct);

			cb.moveTo(20, iniLinea + 15);
			cb.lineTo(570, iniLinea + 15);
			// Draws the left edge of each slot; with the default order the lines fall at 20, 60,
			// 370, 430, 490 and 525, and the frame supplies the right edge at 570.
			int posX = 20;
			for (int i = 0; i < arraySize.length; i++) {
				cb.moveTo(posX, iniProduct);
				cb.lineTo(posX, iniLinea + 45);
				int pos = arraySize[arrayPos[i]]; // siguiente
													// columna
				posX += pos;
			}
			cb.stroke();
			cb.setColorFill(Color.white);
			// Headings start 5 points inside each slot, in white bold 8-point text over the band;
			// the fill is reset to black afterward for the rows.
			posX = 25;
			for (int i = 0; i < arraySize.length; i++) {

				createHeadings(cb, posX, iniLinea + 18, arrayText[arrayPos[i]],
						8);
				int pos = arraySize[arrayPos[i]]; // siguiente
													// columna
				posX += pos;

			}
			cb.setColorFill(Color.black);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Same band and frame as generateLayout, but only quantity and concept slots get lines and
	 * headings, each widened by 20; with the default order the lines are at 20 and 80.
	 */
	private void generateLayoutAlbaran(PdfContentByte cb, int iniLinea,
	                                   int iniProduct) {

		try {
			cb.setLineWidth(1);
			cb.setColorFill(new Color(20, 20, 100, 90));
			cb.rectangle(20, iniLinea + 15, 550, 30);
			cb.fill();
			cb.rectangle(20, iniProduct, 550, iniLinea + 45 - iniProduct);

			cb.moveTo(20, iniLinea + 15);
			cb.lineTo(570, iniLinea + 15);
			int posX = 20;
			for (int i = 0; i < arraySize.length; i++) {
				// Slots holding other kinds are skipped without advancing posX, so the two kept
				// columns stay side by side whatever slots they occupy.
				if (arrayPos[i] <= CONCEPTO) {
					cb.moveTo(posX, iniProduct);
					cb.lineTo(posX, iniLinea + 45);
					int pos = arraySize[arrayPos[i]] + 20; // siguiente
															// columna
					posX += pos;
				}
			}
			cb.stroke();
			cb.setColorFill(Color.WHITE);
			posX = 25;
			for (int i = 0; i < arraySize.length; i++) {
				// Rellenamos solo las columnas 0 y 1
				if (arrayPos[i] <= CONCEPTO) {
					createHeadings(cb, posX, iniLinea + 18,
							arrayText[arrayPos[i]], 8);
					int pos = arraySize[arrayPos[i]] + 20; // siguiente
															// columna
					posX += pos;
				}
			}
			cb.setColorFill(Color.BLACK);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Converts the bitmap to JPEG in memory at quality 100 for iText. The large-logo option draws
	 * it at 65% from y=670, and generateHeaderEmpresa then moves the company text 50 points lower
	 * to clear it.
	 */
	private void generateLogo(Document document, PdfContentByte cb, Bitmap logo) {

		if (logo != null) {
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				logo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				Image img = Image.getInstance(stream.toByteArray());
				if (ConfiguracionActivity.mostrarLogoGrandePDF(context)) {
					img.setAbsolutePosition(25, 670);
					img.scalePercent(65);

				} else {

					img.setAbsolutePosition(25, 730);
					img.scalePercent(25);
				}
				document.add(img);
			} catch (DocumentException de) {

				de.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draws label+value only when the value is non-empty and reports whether it drew, so callers
	 * move down 14 points only for lines actually shown.
	 */
	private boolean showText(PdfContentByte cb, float x, float y, String label,
	                         String value, int size) {

		boolean showed = false;
		if (value != null && !value.equals("") && value.length() != 0) {
			createHeadings(cb, x, y,
					label + value, size);
			showed = true;
		}
		return showed;
	}

	/**
	 * Lines run 14 points apart from y=700, or from 650 with the large logo. Optional lines close
	 * up, so with no fax the CIF lands at 644, right under the phone at 658.
	 */
	private void generateHeaderEmpresa(PdfContentByte cb, Empresa empresa, int size) {
		cb.setColorFill(Color.black);
		int p = 0;
		if (ConfiguracionActivity.mostrarLogoGrandePDF(context)) {
			p = -50;
		}
		createHeadings(cb, 25, p + 700, empresa.getNombre(), size);
		createHeadings(cb, 25, p + 686, empresa.getDireccion(), size);
		createHeadings(
				cb,
				25,
				p + 672,
				empresa.getPoblacion() + " "
						+ context.getString(R.string.cpabrev) + ": "
						+ empresa.getCP() + " " + empresa.getProvincia(), size);

		int pos = p + 658;
		// TEL
		boolean isShowed = showText(cb, 25, pos,
				context.getString(R.string.tel) + ": ",
				empresa.getTelefono(), size);

		if (isShowed) {
			pos -= 14;
		}
		// FAX
		isShowed = showText(cb, 25, pos, context.getString(R.string.fax)
				+ ": ", empresa.getFax(), size);
		if (isShowed) {
			pos -= 14;
		}
		// CIF
		isShowed = showText(cb, 25, pos, context.getString(R.string.cif)
				+ ": ", empresa.getCIF(), size);
		if (isShowed) {
			pos -= 14;
		}
		// MAIL
		showText(cb, 25, pos, context.getString(R.string.mail) + ": ",
				empresa.getMail(), size);

	}

	/**
	 * The date pattern comes from a string resource, and the formatter uses the default locale.
	 */
	private void generateHeaderDatos(PdfContentByte cb, Presupuesto p,
	                                 int size) {

		cb.setColorFill(Color.black);

		createHeadings(cb, 350, 743, context.getString(R.string.codigo)
				, size);
		createHeadings(cb, 350, 723, context.getString(R.string.fecha)
				, size);
		createHeadings(cb, 427, 743, p.getCodigo(), size);
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				context.getString(R.string.formatFecha));
		createHeadings(cb, 427, 723, dateFormat.format(p.getFecha()), size);

	}

	/**
	 * Same stepping as the company header, but at x=350 and starting at 700; the "client" label is
	 * always 8 points while the other lines use the configured size.
	 */
	private void generateHeaderCliente(PdfContentByte cb, Cliente c, int size) {

		cb.setColorFill(Color.black);
		int X = 350;
		createHeadings(cb, X, 700, context.getString(R.string.cliente)
				+ ": ", 8);
		createHeadings(cb, X, 686, c.getNombre(), size);
		createHeadings(cb, X, 672, c.getDireccion(), size);
		createHeadings(
				cb,
				X,
				658,
				c.getPoblacion() + " " + context.getString(R.string.cpabrev)
						+ ": " + c.getCP() + " " + c.getProvincia(), size);
		int pos = 644;
		// TEL
		boolean isShowed = showText(cb, X, pos,
				context.getString(R.string.tel) + ": ", c.getTelefono(), size);
		if (isShowed) {
			pos -= 14;
		}
		// FAX
		isShowed = showText(cb, X, pos, context.getString(R.string.fax) + ": ",
				c.getFax(), size);
		if (isShowed) {
			pos -= 14;
		}
		// CIF
		isShowed = showText(cb, X, pos, context.getString(R.string.cif) + ": ",
				c.getCIF(), size);
		if (isShowed) {
			pos -= 14;
		}
		// MAIL
		showText(cb, X, pos, context.getString(R.string.mail) + ": ",
				c.getMail(), size);
	}

	/**
	 * Builds the row values indexed by column kind, then walks the slots in display order. posX
	 * becomes the right edge of each column: numbers are right-aligned there and the concept
	 * starts 10 points past the left edge. Default invoice: quantity at 55, concept from 65, unit
	 * price at 425.
	 */
	private void generateProduct(Document document, PdfContentByte cb, int i,
	                             int y, ProductoPresupuesto p, Cliente cliente) {

		try {
			String descuento = "";
			String iva = p.getListViewIva();
			// Without a client the discount cell is empty; with recargo the VAT cell shows
			// "rate/recargo".
			if (cliente != null) {
				descuento = cliente.getListViewDescuento();
				if (cliente.getRecargo() == 1) {
					iva = p.getIva().getTipo() + "/" + p.getListViewRecargo();
				}
			}

			String[] result = new String[]{p.getListViewCantidad(),
					p.getListViewCodigo() + " - " + p.getListViewConcepto(),
					p.getListViewPrecio(), p.getListViewPrecioTotal(),
					descuento, iva,};
			int posX = 15;
			for (int j = 0; j < arraySize.length; j++) {
				// En los albaranes solo se muestran las columnas 0 y 1, mas anchas
				if (type_document == ALBARAN && arrayPos[j] > CONCEPTO) {
					continue;
				}
				if (type_document == ALBARAN && arrayPos[j] <= CONCEPTO) {
					posX += 20;
				}
				int pos = arraySize[arrayPos[j]]; // siguiente columna
				posX += pos;
				// After the concept, y is restored to the last concept line's baseline. A two-line
				// concept at 515 leaves y at 500, so columns drawn after it in slot order print at
				// 500, while earlier ones stay at 515.
				if (arrayPos[j] == CONCEPTO) {
					String[] textLines = getTextLines(
							result[arrayPos[j]], 85);
					for (int l = 0; l < textLines.length; l++) {
						createContent(cb, posX - pos + 10, y,
								textLines[l],
								PdfContentByte.ALIGN_LEFT);
						// El tamaño de cada linea es de 15
						y -= 15;
					}
					y += 15;
				} else {

					createContent(cb, posX, y, result[arrayPos[j]],
							PdfContentByte.ALIGN_RIGHT);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits on single spaces and adds words while the line length plus the next word stays under
	 * lsize. With lsize 10, "aaaa bbbb cc" gives "aaaa bbbb " and "cc ". Lines keep a trailing
	 * space, which the draw methods trim. A word longer than lsize is not broken.
	 */
	private String[] getTextLines(String string, int lsize) {

		String[] text = string.split(" ");
		String linea = "";
		ArrayList<String> lines = new ArrayList<String>();
		for (int i = 0; i < text.length; i++) {
			if ((linea.length() + text[i].length()) < lsize) {
				linea += text[i] + " ";
			} else {
				lines.add(linea);
				linea = text[i] + " ";
			}
		}
		// The final line is kept only if longer than one character, so an empty input yields no
		// lines at all.
		if (linea.length() > 1) {
			lines.add(linea);
		}
		return lines.toArray(new String[0]);
	}

	/**
	 * Bold text, left-aligned at (x, y) in the given size; text is trimmed first.
	 */
	private void createHeadings(PdfContentByte cb, float x, float y,
			String text, int size) {

		cb.beginText();
		cb.setFontAndSize(bfBold, size);
		cb.setTextMatrix(x, y);
		cb.showText(text.trim());
		cb.endText();
	}

	/**
	 * Prints the page label and the one-based number right-aligned at (570, 25), then counts the
	 * page.
	 */
	private void printPageNumber(PdfContentByte cb) {

		cb.beginText();
		cb.setFontAndSize(bfBold, 8);
		cb.showTextAligned(PdfContentByte.ALIGN_RIGHT,
				context.getString(R.string.page_num) + (pageNumber + 1), 570,
				25, 0);
		cb.endText();
		pageNumber++;
	}

	/**
	 * Regular 8-point text aligned at (x, y) with no rotation; used for table cells, totals and
	 * footers.
	 */
	private void createContent(PdfContentByte cb, float x, float y,
			String text, int align) {

		cb.beginText();
		cb.setFontAndSize(bf, 8);
		cb.showTextAligned(align, text.trim(), x, y, 0);
		cb.endText();
	}

	/**
	 * Uses the built-in Helvetica fonts with CP1252 encoding, not embedded; each Tipo method calls
	 * this before drawing any text.
	 */
	private void initializeFonts() {

		try {
			bfBold = BaseFont.createFont(BaseFont.HELVETICA_BOLD,
					BaseFont.CP1252, false);
			bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats as currency in the device's default locale, so the symbol, decimal separator and
	 * rounding follow that locale.
	 */
	private String formatFloat(float f){
		NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
		return numberFormat.format(f);
	}

}
