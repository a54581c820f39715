/*
 * Renders invoices, quotes and delivery notes as A4 PDF files with iText, writes them into an
 * elnonix folder under Documents on external storage, and returns the file, or null on failure.
 * Each public generar* method records the document type and calls its *Tipo method. That method
 * loads fonts and writes the title, the client, company, logo and code/date headers, then hands
 * the product lines to generateProductos. generateProductos draws rows downward from a y
 * coordinate, breaks pages, sums tax per rate, and draws the table frame, the totals and the
 * payment or delivery footer. Column order, widths, labels and colours are static fields that the
 * constructor fills from preferences.
 */
package org.elnonix.itext;

import android.annotation.SuppressLint;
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
 * pageNumber, type_document and the two fonts are instance fields that each generation resets, so
 * successive calls on one instance share them.
 */
@SuppressLint("NewApi")
public class GenerarModel1PDF implements GenerarModel{
	
	/**
	 * Document kinds stored in type_document; only ALBARAN changes how product rows are laid out.
	 */
	private static final int FACTURA = 0;
	private static final int PRESUPUESTO = 1;
	private static final int ALBARAN = 2;
	/**
	 * Index of the concept column in arraySize and arrayText. Columns whose index is at most this
	 * value (quantity and concept) are the only ones delivery notes draw.
	 */
	private static final int CONCEPTO = 1;
	
	/**
	 * Header labels indexed like arraySize: quantity, concept, unit price, line total, discount
	 * and tax. Slot 5 is rewritten per document to add the recargo label.
	 */
	private static String[] arrayText = new String[6];
	
	/**
	 * Column widths in points. They sum to 550, the width of the table frame drawn from x=20 to
	 * x=570.
	 */
	private static int[] arraySize = { 40, 310, 60 , 60, 35, 45 };
	// Column order; each entry is an index into arraySize/arrayText, configurable in the preferences
	private static int[] arrayPos = { 0 , 1,2,3,4,5 };
	
	/**
	 * Colours read from preferences by the constructor; being static, the most recently
	 * constructed instance sets them for all instances.
	 */
	private static Color textColor = null;
	private static Color textHeadColor = null;
	private static Color backgroundHeadColor = null;
	private static Color borderColor = null;
	
	/**
	 * Read only by generateProduct; the public generar* entry points set it before rendering.
	 */
	private int type_document = FACTURA;
	
	private  Context context;

	/**
	 * Regular font for row values (createContent) and bold font for headings and page numbers;
	 * initializeFonts creates both at the start of each document.
	 */
	private BaseFont bf;
	private BaseFont bfBold;
	/**
	 * Pages already numbered in the current document; generateProductos resets it and
	 * printPageNumber increments it.
	 */
	private int pageNumber = 0;
	
	/**
	 * Fills the static labels, column order and colours from string resources and the
	 * fichero_configuracion preferences, so preference changes apply only when a new instance is
	 * built.
	 */
	public GenerarModel1PDF(Context context) {
		this.context = context;

		IVAorIGIC.initialize(context);
		
		arrayText[0] = context.getString(R.string.cantidad);
		arrayText[1] = context.getString(R.string.concepto);
		arrayText[2] = context.getString(R.string.precio_unitarioabrev);
		arrayText[3] = context.getString(R.string.precio_total);
		arrayText[4] = context.getString(R.string.descuentoabrev);
		arrayText[5] = IVAorIGIC.iva(context);
		
		SharedPreferences settings = context.getSharedPreferences("fichero_configuracion", Context.MODE_PRIVATE);
		// Each setting picks which column index appears in each display position; the defaults
		// give the natural order 0 to 5.
		arrayPos[0] = settings.getInt("primera_columna", 0);
		arrayPos[1] = settings.getInt("segunda_columna", 1);
		arrayPos[2] = settings.getInt("tercera_columna", 2);
		arrayPos[3] = settings.getInt("cuarta_columna", 3);
		arrayPos[4] = settings.getInt("quinta_columna", 4);
		arrayPos[5] = settings.getInt("sexta_columna", 5);
		
		// Stored as packed integer colours; the defaults apply when no colour was saved.
		textColor = new Color(settings.getInt("color_text_pdf", 0));
		textHeadColor = new Color(settings.getInt("color_text_head_pdf", 16777215));
		backgroundHeadColor = new Color(settings.getInt("color_backgorund_head_pdf", 1052927));
		borderColor = new Color(settings.getInt("color_border_pdf", 0));

		
	}
	
	@SuppressLint("NewApi")
	public File generarFacturaTipo(Factura factura){
		File file = null;
		Document document = new Document();
		PdfWriter writer = null; 
		initializeFonts();
		try {
			// Below API level M the folder is built from the external storage root; from M on, the
			// public Documents directory is used instead.
			File dirElnonix = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Documents/elnonix");
			if (android.os.Build.VERSION.SDK_INT  >= android.os.Build.VERSION_CODES.M) {
				dirElnonix = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()+"/elnonix");
			}
			if(!dirElnonix.exists()){
				dirElnonix.mkdirs();
			}
			// The name joins the type label, code, ids and client name. Replacing File.separator
			// keeps a client name such as A/B from creating a subfolder, turning it into A_B.
			file = new File(dirElnonix,File.separator +  (context.getString(R.string.factura) + "_" + factura.getCodigo() + "_" + factura.getId() + "_" + factura.getCliente().getId() + "_" +  factura.getCliente().getNombre()).replace(File.separator, "_") + ".pdf");						   
			file.createNewFile();
			FileOutputStream fOut = new FileOutputStream(file);
			// The writer is bound to the document before document.open(), as iText requires before
			// any content is added.
			writer = PdfWriter.getInstance(document, fOut);
			
			EmpresaSQLite empresaSQLite = new EmpresaSQLite(context);
			Empresa empresa = empresaSQLite.getEmpresa(true);
			empresaSQLite.close();
			
			document.addAuthor("www.author.example");
			document.addCreationDate();
			document.addProducer();
			document.addCreator("InstantInvoice (ElnoNix)");
			String tipoDoc = context.getString(R.string.factura);
			document.addTitle(tipoDoc);
			document.setPageSize(PageSize.A4);

			document.open();
			
			// Direct content lets the helpers place text and lines at absolute coordinates, with
			// the origin at the bottom-left corner of the page.
			PdfContentByte cb = writer.getDirectContent();
			
			// Paragraph text starts at the left margin, so the leading spaces push the title
			// toward the right side of the page.
			document.add(new Paragraph("                                                           " + tipoDoc, 
					FontFactory.getFont(FontFactory.HELVETICA, 22, Font.BOLD, textColor)));
			
			Cliente cliente = factura.getCliente();
			// arrayText is static, so the tax label is reset here before the recargo suffix may be
			// added; otherwise a previous document's suffix would remain.
			arrayText[5] = IVAorIGIC.iva(context);
			if(cliente.getRecargo() == 1){
				arrayText[5] =  IVAorIGIC.iva(context) + " / " + context.getString(R.string.re);
			}
			int size = ConfiguracionActivity.sizeFontPDF(context);
			
			// Empty strings replace nulls because the header helpers concatenate and trim these
			// fields, and trim would fail on null.
			if(cliente.getNombre() == null) cliente.setNombre("");
			if(cliente.getDireccion() == null) cliente.setDireccion("");
			if(cliente.getPoblacion() == null) cliente.setPoblacion("");
			if(cliente.getCP() == null) cliente.setCP("");
			if(cliente.getProvincia() == null) cliente.setProvincia("");
			if(cliente.getTelefono() == null) cliente.setTelefono("");
			if(cliente.getFax() == null) cliente.setFax("");
			if(cliente.getCIF() == null) cliente.setCIF("");
			if(cliente.getMail() == null) cliente.setMail("");
			
			generateHeaderCliente(cb, cliente, size);
			
			// 515 is the baseline of the first product row on page one, below the headers. total
			// keeps the table top for the frame drawn later.
			int y = 515;
	        int total = y ;
	        
	        generateLogo(document, cb, empresa.getLogo());			
			
	        if(empresa.getNombre() == null) empresa.setNombre("");	
	        if(empresa.getDireccion() == null) empresa.setDireccion("");	
	        if(empresa.getMail() == null) empresa.setMail("");	
	        if(empresa.getCIF() == null) empresa.setCIF("");	
	        if(empresa.getCP() == null) empresa.setCP("");	
	        if(empresa.getPoblacion() == null) empresa.setPoblacion("");	
	        if(empresa.getProvincia() == null) empresa.setProvincia("");
	        if(empresa.getTelefono() == null) empresa.setTelefono("");
	        if(empresa.getFax() == null) empresa.setFax("");
	        
			generateHeaderEmpresa(cb, empresa, size);
			
			generateHeaderDatos(cb, factura, size);

			// Draws the grid around the code and date that generateHeaderDatos has just written.
			generateHeaderBox(cb);
			
			// Handed over as a ProductoPresupuesto array, so the same row and totals code serves
			// all three document types.
			ProductoFactura[] productos = factura.getProductos().toArray(new ProductoFactura[0]);

	        generateProductos(productos, cliente,empresa, factura, document, cb, y, total);
			
		    
        } catch (DocumentException de) {
            de.printStackTrace();
            file = null;
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }finally{
        	if(document != null){
        		document.close();
        	}
        	if(writer != null){
        		writer.close();
        	}
        }
		return file;
	}
	
	
	/**
	 * Same flow as the invoice version, except that the client is optional. When it is null, the
	 * file name omits the client fields, and the client header and recargo label are skipped.
	 */
	public File generarPresupuestoTipo(Presupuesto presupuesto){
		File file = null;
		Document document = new Document();
		PdfWriter writer = null; 
		initializeFonts();
		try {
			File dirElnonix = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Documents/elnonix");
			if (android.os.Build.VERSION.SDK_INT  >= android.os.Build.VERSION_CODES.M) {
				dirElnonix = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()+"/elnonix");
			}
			if(!dirElnonix.exists()){
				dirElnonix.mkdirs();
			}
			file = new File(dirElnonix,File.separator +  (context.getString(R.string.presupuesto) + "_" + presupuesto.getCodigo() + "_" + presupuesto.getId() + "_" + (presupuesto.getCliente()==null ? "" : presupuesto.getCliente().getId() + "_" + presupuesto.getCliente().getNombre())).replace(File.separator, "_") + ".pdf");						   
			file.createNewFile();
			FileOutputStream fOut = new FileOutputStream(file);
			writer = PdfWriter.getInstance(document, fOut);
			
			EmpresaSQLite empresaSQLite = new EmpresaSQLite(context);
			Empresa empresa = empresaSQLite.getEmpresa(true);
			empresaSQLite.close();
			
			document.addAuthor("www.author.example");
			document.addCreationDate();
			document.addProducer();
			document.addCreator("ElnoNix");
			String tipoDoc = context.getString(R.string.presupuesto);
			document.addTitle(tipoDoc);
			document.setPageSize(PageSize.A4);

			document.open();
			
			PdfContentByte cb = writer.getDirectContent();
			
			document.add(new Paragraph("                                                           " + tipoDoc,FontFactory.getFont(FontFactory.HELVETICA, 22, Font.BOLD, textColor)));
			
			int size = ConfiguracionActivity.sizeFontPDF(context);
					
			Cliente cliente = presupuesto.getCliente();
			arrayText[5] = IVAorIGIC.iva(context);
			
			if(cliente != null){
				if(cliente.getNombre() == null) cliente.setNombre("");
				if(cliente.getDireccion() == null) cliente.setDireccion("");
				if(cliente.getPoblacion() == null) cliente.setPoblacion("");
				if(cliente.getCP() == null) cliente.setCP("");
				if(cliente.getProvincia() == null) cliente.setProvincia("");
				if(cliente.getTelefono() == null) cliente.setTelefono("");
				if(cliente.getFax() == null) cliente.setFax("");
				if(cliente.getCIF() == null) cliente.setCIF("");
				if(cliente.getMail() == null) cliente.setMail("");
				
				generateHeaderCliente(cb, cliente, size);
				
				if(cliente.getRecargo() == 1){
					arrayText[5] = IVAorIGIC.iva(context) + " / " + context.getString(R.string.re);
				}
			}				
			
			int y = 515;
	        int total = y ;
	        
	        generateLogo(document, cb, empresa.getLogo());			
			
	        if(empresa.getNombre() == null) empresa.setNombre("");
	        if(empresa.getDireccion() == null) empresa.setDireccion("");	
	        if(empresa.getMail() == null) empresa.setMail("");	
	        if(empresa.getCIF() == null) empresa.setCIF("");	
	        if(empresa.getCP() == null) empresa.setCP("");	
	        if(empresa.getPoblacion() == null) empresa.setPoblacion("");	
	        if(empresa.getProvincia() == null) empresa.setProvincia("");
	        if(empresa.getTelefono() == null) empresa.setTelefono("");
	        if(empresa.getFax() == null) empresa.setFax("");
	        
			generateHeaderEmpresa(cb, empresa, size);
			
			generateHeaderDatos(cb, presupuesto, size);

			generateHeaderBox(cb);
			
			ProductoPresupuesto[] productos = presupuesto.getProductos().toArray(new ProductoPresupuesto[0]);

	        generateProductos(productos, cliente,empresa, presupuesto, document, cb, y, total);
		    
        } catch (DocumentException de) {
            de.printStackTrace();
            file = null;
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }finally{
        	if(document != null){
        		document.close();
        	}
        	if(writer != null){
        		writer.close();
        	}
        }
		return file;
	}


	/**
	 * Draws each row with a non-zero quantity and sums base, tax, recargo and retención per rate
	 * in maps keyed by Iva id. It breaks the page when rows reach the footer area, then draws the
	 * table frame and either the totals block or the delivery-note layout and footer. y is the
	 * baseline of the next row and total the top of the current page's table.
	 */
	private void generateProductos(ProductoPresupuesto[] productos, Cliente cliente, Empresa empresa, Presupuesto presupuesto, Document document, PdfContentByte cb, int y, int total) {
		HashMap<Integer, Float> biIva = new HashMap<Integer, Float>();
		HashMap<Integer, Float> cuotaIva = new HashMap<Integer, Float>();
		HashMap<Integer, Float> cuotaRecargo = new HashMap<Integer, Float>();
		HashMap<Integer, Float> cuotaRetencion = new HashMap<Integer, Float>();
		HashMap<Integer, Iva> ivas = new HashMap<Integer, Iva> ();
		// Page numbers restart with each document, since the instance can be reused.
		pageNumber = 0;
		
		Float totalIva = 0f;
		Float totalFactura = 0f;
		Float totalRecargo = 0f;
		Float totalRetencion = 0f;
		
		for(int i = 0; i < productos.length; i++){
			ProductoPresupuesto producto = productos[i];
			// Zero-quantity lines are skipped completely: they are neither drawn nor counted in
			// the totals.
			if(producto.getCantidad() != 0){
				
				// Wrapped at the same 85-character width that generateProduct uses for the concept
				// column, so the line count matches the lines actually drawn.
				String[] textLines = getTextLines(producto.getListViewCodigo() + " - " + producto.getListViewConcepto(), 85);
				
				generateProduct(document, cb, i, y, producto, cliente);
				
				// Each wrapped line takes 15 points; a concept wrapped into two lines at y=515
				// puts the next row at 485.
				y = y - textLines.length * 15;
				
				Iva iva = producto.getIva();
				// Keeps one Iva per id so the totals block can print the rate labels.
				ivas.put(iva.getId(), iva);
				Float bi = 0f;
				Float cuota = 0f;
				Float cuotaRe = 0f;
				Float cuotaRt = 0f;
				if(iva != null){
					// The maps return null for a rate not seen yet, which selects the branch below
					// that starts that rate's totals.
					bi = biIva.get(iva.getId());
					cuota = cuotaIva.get(iva.getId());
					cuotaRe = cuotaRecargo.get(iva.getId());
					cuotaRt = cuotaRetencion.get(iva.getId());
				}
								
				// Accumulate onto the totals already held for this tax rate, or start them
				if(bi != null){
					// The client's discount percentage applies to quantity times price. For
					// example, 2 × 50 with 10% gives 100 − 10 = 90, and a 21% rate adds 18.9 of
					// tax.
					float precioDescontado = (producto.getCantidad() * producto.getPrecio()) - ((producto.getCantidad() * producto.getPrecio()) * ((cliente==null ? 0 : cliente.getDescuento()) * 0.01f));
					bi = bi + precioDescontado;
					float precioIva = precioDescontado * (iva.getTipo() * 0.01f);
					float precioRecargo = precioDescontado * (iva.getRecargo() * 0.01f);
					float precioRetencion = precioDescontado * (iva.getRetencion() * 0.01f);
					cuota = cuota + precioIva;
					totalIva = totalIva + precioIva; 
					// Recargo and retención count only when the client has the flag, and retención
					// is subtracted. With a 5.2% recargo on 90, the line adds 90 + 18.9 + 4.68 =
					// 113.58 to the total.
					if(cliente != null && cliente.getRecargo() == 1){
						cuotaRe = cuotaRe + precioRecargo;
						totalRecargo = totalRecargo + precioRecargo; 
						if(cliente.getRetencion() == 1){
							cuotaRt = cuotaRt + precioRetencion;
							totalRetencion = totalRetencion + precioRetencion; 
							totalFactura = totalFactura + (precioDescontado + precioIva + precioRecargo - precioRetencion);
						}else{
							totalFactura = totalFactura + (precioDescontado + precioIva + precioRecargo);
						}
					}else if(cliente != null && cliente.getRetencion() == 1){
						cuotaRt = cuotaRt + precioRetencion;
						totalRetencion = totalRetencion + precioRetencion; 
						totalFactura = totalFactura + (precioDescontado + precioIva - precioRetencion);
					}else{
						totalFactura = totalFactura + (precioDescontado + precioIva);
					}
				}else{
					// First product at this rate: the same amounts start the rate's totals instead
					// of adding to them.
					float precioDescontado = (producto.getCantidad() * producto.getPrecio()) - ((producto.getCantidad() * producto.getPrecio()) * ((cliente==null ? 0 : cliente.getDescuento()) * 0.01f));
					bi = precioDescontado;
					float precioIva = precioDescontado * (iva.getTipo() * 0.01f);
					float precioRecargo = precioDescontado * (iva.getRecargo() * 0.01f);
					float precioRetencion = precioDescontado * (iva.getRetencion() * 0.01f);
					cuota = precioIva;
					totalIva = totalIva + precioIva; 
					if(cliente != null && cliente.getRecargo() == 1){
						cuotaRe = precioRecargo;
						totalRecargo = totalRecargo + precioRecargo; 
						if(cliente.getRetencion() == 1){
							cuotaRt = precioRetencion;
							totalRetencion = totalRetencion + precioRetencion; 
							totalFactura = totalFactura + (precioDescontado + precioIva + precioRecargo - precioRetencion);
						}else{
							totalFactura = totalFactura + (precioDescontado + precioIva + precioRecargo);
						}
					}else if(cliente != null && cliente.getRetencion() == 1){
						cuotaRt = precioRetencion;
						totalRetencion = totalRetencion + precioRetencion; 
						totalFactura = totalFactura + (precioDescontado + precioIva - precioRetencion);
					}else{
						totalFactura = totalFactura + (precioDescontado + precioIva);
					}
				}
				
				// Recargo and retención entries stay null unless the client has those flags, and
				// generateLayoutTotal reads them only under the same flags.
				biIva.put(iva.getId(), bi);
				cuotaIva.put(iva.getId(), cuota);
				cuotaRecargo.put(iva.getId(), cuotaRe);
				cuotaRetencion.put(iva.getId(), cuotaRt);
				
				// Close the current page's table and continue on a new page
				if(y < 110){
					if(presupuesto instanceof Albaran) generateLayoutAlbaran(cb, total, y);
					else generateLayout(cb, total, y);
					printPageNumber(cb);
					document.newPage();
					// Later pages carry no headers, so the table starts higher, at 700.
					y = total = 700;
				}
			}
		}
		// Delivery notes get no totals block, only their narrower layout and the delivery method.
		if(presupuesto != null && (presupuesto instanceof Albaran)){
			generateLayoutAlbaran(cb, total, y);
			generateFormaEntrega(empresa,(Albaran) presupuesto, document, cb, y,total);
		}else{
			generateLayout(cb, total, y);
			// The totals end 50 points below y, 20 lower per recargo/retención total, and each
			// rate takes 20 points plus 10 per such row; below the row limit they go to a new page.
			int extra = (cliente != null && cliente.getRecargo() == 1 ? 1 : 0) + (cliente != null && cliente.getRetencion() == 1 ? 1 : 0);
			// For example, with y=200, two rates and only recargo, extra is 1 and 200 − 50 − 2×30
			// − 20 = 70, which is below 110, so the totals move to a new page.
			if(y - 50 - biIva.size() * (20 + 10 * extra) - 20 * extra < 110){
				printPageNumber(cb);
				document.newPage();
				y = total = 700;
			}
			// Gets the last row's y; the totals block starts 10 points below it.
			generateLayoutTotal(document, cb, cliente, biIva, cuotaIva, cuotaRecargo, cuotaRetencion, totalIva, totalRecargo, totalRetencion, totalFactura, ivas, y);
		}
		// Drawn for every document type, once, on the last page.
		generateDesPublica(empresa,presupuesto, document, cb);
		if(presupuesto != null && (presupuesto instanceof Factura)){
			generateFormaPago(empresa,(Factura) presupuesto, document, cb, y,total);
		}
		// Numbers the final page; earlier pages were numbered before each break.
		printPageNumber(cb);
	}

	private void generateFormaPago(Empresa empresa, Factura factura, Document document, PdfContentByte cb, int y, int total) {
		try{
			cb.setLineWidth( 1 );
			cb.setColorFill(textColor);
			createContent(cb, 32,  72 ,context.getString(R.string.forma_pago) + ": ", PdfContentByte.ALIGN_LEFT);
			String[] modospago = context.getResources().getStringArray(R.array.modoPago);
			String modopago = modospago[factura.getModoPago()];
			if(factura.getPagado() == 1){
				modopago = modopago + " --- " + context.getString(R.string.pagado);
			}
			createContent(cb, 100,  72, modopago, PdfContentByte.ALIGN_LEFT);
			if(factura.getModoPago()==1){

				cb.setColorFill(borderColor);
				cb.setColorStroke(borderColor);
				cb.rectangle(30,  60, 200, 20 );
				cb.stroke();
				
				cb.setColorFill(textColor);
				createContent(cb, 32,  62,context.getString(R.string.cuenta) + ": ", PdfContentByte.ALIGN_LEFT);
				createContent(cb, 100,  62, empresa.getCuenta(), PdfContentByte.ALIGN_LEFT);
			}else{
				cb.setColorFill(borderColor);
				cb.setColorStroke(borderColor);
				cb.rectangle(30,  70, 200, 10 );
				cb.stroke();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Uses the same footer slot as the payment method and shows the delivery method that
	 * getModoEntrega picks from the modoEntrega array.
	 */
	private void generateFormaEntrega(Empresa empresa, Albaran albaran,Document document, PdfContentByte cb, int y, int total) {
		try{
			cb.setLineWidth( 1 );
			cb.setColorFill(textColor);
			createContent(cb, 32,  72 ,context.getString(R.string.forma_entrega) + ": ", PdfContentByte.ALIGN_LEFT);
			String[] modosentrega = context.getResources().getStringArray(R.array.modoEntrega);
			String modoentrega = modosentrega[albaran.getModoEntrega()];
			createContent(cb, 100,  72, modoentrega, PdfContentByte.ALIGN_LEFT);
			cb.setColorFill(borderColor);
			cb.setColorStroke(borderColor);
			cb.rectangle(30,  70, 200, 10 );
			cb.stroke();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Prints the public description from y=90 downward, wrapped at 145 characters with 15 points
	 * per line; nothing is drawn when it is null.
	 */
	private void generateDesPublica(Empresa empresa, Presupuesto p, Document document, PdfContentByte cb) {
		try{
			cb.setColorFill(textColor);
			if(p.getDesPublica() != null){
				String[] textLines = getTextLines(p.getDesPublica(), 145);
				int y = 90;
				for (int i = 0; i < textLines.length; i++){
					createContent(cb, 32, y, textLines[i], PdfContentByte.ALIGN_LEFT);
					y = y - 15;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Draws the right-hand totals column from x=380 to 570. First comes a framed block with base
	 * and tax per rate, plus recargo and retención rows when the client has those flags. Then come
	 * framed rows for total tax, total recargo, total retención and the grand total, each 20
	 * points lower than the last.
	 */
	private void generateLayoutTotal(Document document, PdfContentByte cb, Cliente cliente, HashMap<Integer, Float> biIva, HashMap<Integer, Float> cuotaIva, HashMap<Integer, Float> cuotaRecargo, HashMap<Integer, Float> cuotaRetencion, Float totalIva, Float totalRecargo, Float totalRetencion, Float totalFactura, HashMap<Integer, Iva> ivas, int y) {
		try{
			cb.setLineWidth( 2 );
			y = y - 10;
			cb.setColorFill(borderColor);
			cb.setColorStroke(borderColor);
			if(cliente != null && (cliente.getRecargo() == 1 || cliente.getRetencion() == 1)){
				// Box height scales with the number of distinct rates: 20 points per rate, 30
				// when the client has recargo or retención and 40 with both, plus 10. Two plain
				// rates give a 50-point box.
				int alto = cliente.getRecargo() == 1 && cliente.getRetencion() == 1 ? 40 : 30;
				// For example, two rates with recargo only give a box 2×30+10 = 70 points tall,
				// from y−60 up to y+10.
				cb.rectangle(380,  y - biIva.size()* alto, 190, biIva.size()* alto + 10);
			}else{
				cb.rectangle(380,  y - biIva.size()* 20, 190, biIva.size()* 20 + 10);
			}
			cb.stroke();
			
			// Rates print in HashMap key order, not in the order the products appeared.
			Integer[] idIvas = biIva.keySet().toArray(new Integer[0]);
			
			cb.setColorFill(textColor);
			for(int i = 0; i < idIvas.length; i++){
				createContent(cb, 382, y - 5,  IVAorIGIC.base_imponible_iva(context) + " " + "(" + ivas.get(idIvas[i]).getListViewTipo() + "): ", PdfContentByte.ALIGN_LEFT);
				createContent(cb, 565, y - 5, formatFloat(biIva.get(idIvas[i])), PdfContentByte.ALIGN_RIGHT);
				createContent(cb, 382, y - 15, IVAorIGIC.cuota_iva(context) + " " + ivas.get(idIvas[i]).getListViewTipo() + ": ", PdfContentByte.ALIGN_LEFT);
				createContent(cb, 565, y - 15, formatFloat(cuotaIva.get(idIvas[i])), PdfContentByte.ALIGN_RIGHT);
				// Each rate takes 20 points for base and tax, plus 10 per recargo or retención
				// row, which matches the box height drawn above.
				y = y - 20;
				if(cliente != null && cliente.getRecargo() == 1){
					createContent(cb, 382, y - 5, context.getString(R.string.cuota_recargo) + " " + ivas.get(idIvas[i]).getListViewRecargo() + ": ", PdfContentByte.ALIGN_LEFT);
					createContent(cb, 565, y - 5, formatFloat(cuotaRecargo.get(idIvas[i])), PdfContentByte.ALIGN_RIGHT);
					y = y - 10;
				}
				if(cliente != null && cliente.getRetencion() == 1){
					createContent(cb, 382, y - 5, context.getString(R.string.cuota_retencion) + " " + ivas.get(idIvas[i]).getListViewRetencion() + ": ",PdfContentByte.ALIGN_LEFT);
					createContent(cb, 565, y - 5, formatFloat(cuotaRetencion.get(idIvas[i])), PdfContentByte.ALIGN_RIGHT);
					y = y - 10;
				}
			}
			y = y - 10;
			cb.setColorFill(borderColor);
			cb.setColorStroke(borderColor);
			// Each summary row is a 20-point frame centred on y, with its text 5 points below y.
			cb.rectangle(380,  y - 10, 190, 20 );
			cb.stroke();
			
			cb.setColorFill(textColor);
			createContent(cb, 382, y - 5, IVAorIGIC.total_iva(context) + ": ", PdfContentByte.ALIGN_LEFT);
			createContent(cb, 565, y - 5, formatFloat(totalIva), PdfContentByte.ALIGN_RIGHT);
			y = y - 20;
			if(cliente != null && cliente.getRecargo() == 1){
				cb.setColorFill(borderColor);
				cb.setColorStroke(borderColor);
				cb.rectangle(380,  y - 10, 190, 20 );
				cb.stroke();
				
				cb.setColorFill(textColor);
				createContent(cb, 382, y - 5, IVAorIGIC.total_recargo(context) + ": ", PdfContentByte.ALIGN_LEFT);
				createContent(cb, 565, y - 5, formatFloat(totalRecargo), PdfContentByte.ALIGN_RIGHT);
				y = y - 20;
			}
			if(cliente != null && cliente.getRetencion() == 1){
				cb.setColorFill(borderColor);
				cb.setColorStroke(borderColor);
				cb.rectangle(380,  y - 10, 190, 20 );
				cb.stroke();
				
				cb.setColorFill(textColor);
				createContent(cb, 382, y - 5, IVAorIGIC.total_retencion(context) + ": ", PdfContentByte.ALIGN_LEFT);
				createContent(cb, 565, y - 5, formatFloat(totalRetencion), PdfContentByte.ALIGN_RIGHT);
				y = y - 20;
			}
			cb.setColorFill(borderColor);
			cb.setColorStroke(borderColor);
			cb.rectangle(380,  y - 10, 190, 20 );
			cb.stroke();
			
			cb.setColorFill(textColor);
			createContent(cb, 382, y - 5, context.getString(R.string.total) + ": ", PdfContentByte.ALIGN_LEFT);
			createContent(cb, 565, y - 5, formatFloat(totalFactura), PdfContentByte.ALIGN_RIGHT);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Frames the code/date box at the top right: 220×40 points, split into two rows at y=740 and
	 * into label and value columns at x=425.
	 */
	private void generateHeaderBox(PdfContentByte cb) {
		cb.setLineWidth( 1 );
		cb.rectangle(348,  720, 220, 40);  
		cb.moveTo(348,  720);
        cb.lineTo(568,  720);
        cb.moveTo(348,  740);
        cb.lineTo(568,  740);
        cb.moveTo(425,  720);
        cb.lineTo(425, 760);
        cb.stroke();
	}

	/**
	 * Draws the product table frame after its rows. That means a filled header band 30 points tall
	 * above total, the outer frame from y up to total+45, and a divider at the start of each
	 * column, followed by the column labels in arrayPos order.
	 */
	private void generateLayout(PdfContentByte cb, int total, int y) {
		try{
			cb.setLineWidth( 1 );
	    	cb.setColorFill(backgroundHeadColor);
			cb.rectangle(20, total + 15, 550, 30 );
			cb.fill();
	        // Height total+45−y spans from the last row's baseline to the top of the header band;
	        // for example, total 515 and y 300 give 260 points.
	        cb.rectangle(20,  y, 550, total + 45 - y);
	        cb.moveTo(20,  total + 15);
	        cb.lineTo(570, total + 15);
	        int posX = 20;
	        // posX walks the columns in display order. The six dividers start at x=20, and the
	        // frame's right edge closes the last column at 570.
	        for(int i = 0; i < arraySize.length; i++){
	        	 cb.moveTo(posX,  y);
	 	         cb.lineTo(posX, total + 45);
	 	         posX = posX + arraySize[arrayPos[i]];
	        }
	        cb.stroke();
	        
	        cb.setColorFill(textHeadColor);
	        
	        posX = 25;
			for(int i = 0; i < arraySize.length; i++){
			   createHeadings(cb, posX, total + 18, arrayText[arrayPos[i]], 8);
			   posX = posX + arraySize[arrayPos[i]];
	        }
			cb.setColorFill(borderColor);

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same as generateLayout, but only for the quantity and concept columns, each widened by 20
	 * points to match the offsets generateProduct applies to delivery notes.
	 */
	private void generateLayoutAlbaran(PdfContentByte cb, int total, int y) {
		try{
			cb.setLineWidth( 1 );
	    	cb.setColorFill(backgroundHeadColor);
			cb.rectangle(20, total + 15, 550, 30 );
			cb.fill();
	        cb.rectangle(20,  y, 550, total + 45 - y);
	        cb.moveTo(20,  total + 15);
	        cb.lineTo(570, total + 15);
	        int posX = 20;
	        for(int i = 0; i < arraySize.length; i++){
	        	if(arrayPos[i] <= CONCEPTO){
	        		 cb.moveTo(posX,  y);
		 	         cb.lineTo(posX, total + 45);
		 	        posX = posX + (arraySize[arrayPos[i]] + 20);
	        	}
	        }
	        cb.stroke();
	        cb.setColorFill(textHeadColor);
	        
	        posX = 25;
			for(int i = 0; i < arraySize.length; i++){
				if(arrayPos[i] <= CONCEPTO){
					createHeadings(cb, posX, total + 18, arrayText[arrayPos[i]], 8);
					posX = posX + (arraySize[arrayPos[i]] + 20);
				}
	        }
			cb.setColorFill(borderColor);
	        
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Embeds the company bitmap as a JPEG at the top left, either large (65% at y=670) or small
	 * (25% at y=730) according to the preference. Errors, including UnsatisfiedLinkError, are
	 * logged and the document continues without the logo.
	 */
	private void generateLogo(Document document, PdfContentByte cb, Bitmap bitmap) {
		if(bitmap != null){
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				Image companyLogo = Image.getInstance(stream.toByteArray());
				if(ConfiguracionActivity.mostrarLogoGrandePDF(context)){
					companyLogo.setAbsolutePosition(25, 670);
					companyLogo.scalePercent(65);
				}else{
					companyLogo.setAbsolutePosition(25, 730);
					companyLogo.scalePercent(25);
				}
				document.add(companyLogo);
			}catch (DocumentException dex) {
				dex.printStackTrace();
			}catch(Exception ex){
				ex.printStackTrace();
			}catch(UnsatisfiedLinkError e){
				e.printStackTrace();
			}
		}		
	}

	/**
	 * Draws tag plus text only when text is non-empty, and returns whether it drew, so callers
	 * advance their line position only for shown fields. A null text returns false before any
	 * trim.
	 */
	private boolean showText(PdfContentByte cb, float x, float y, String tag, String text, int size){
		boolean isShowed = true;
		if(text == null || text.equals("") || text.length() == 0 ){
			isShowed = false;
		}else{
			createHeadings(cb, x, y, tag + text, size);
		}
		return isShowed;		
	}
	
	/**
	 * Writes the company block down the left side, 14 points per line; with the large logo the
	 * block shifts 50 points lower to clear the bigger image. Empty optional fields leave no gap:
	 * with no fax, the CIF line goes at 644 instead of 630.
	 */
	private void generateHeaderEmpresa(PdfContentByte cb, Empresa empresa, int size) {
		
		cb.setColorFill(textColor);
		
		int p = 0;
		if(ConfiguracionActivity.mostrarLogoGrandePDF(context)){
			p = - 50;
		}
		
		createHeadings(cb, 25, 700 + p , empresa.getNombre(), size);
	    createHeadings(cb, 25, 686 + p, empresa.getDireccion(), size);
	    createHeadings(cb, 25, 672 + p, empresa.getPoblacion() + " " + context.getString(R.string.cpabrev) + ": " + empresa.getCP() + " " + empresa.getProvincia(), size);
	    int pos = 658 + p;
	    boolean isShowed = showText(cb, 25, pos, context.getString(R.string.tel) + ": ", empresa.getTelefono(), size);
	    if(isShowed){
	    	pos = pos - 14;
	    }
	    isShowed = showText(cb, 25, pos, context.getString(R.string.fax) + ": ", empresa.getFax(), size);
	    if(isShowed){
	    	pos = pos - 14;
	    }
	    isShowed = showText(cb, 25, pos, context.getString(R.string.cif) + ": ", empresa.getCIF(), size);
	    if(isShowed){
	    	pos = pos - 14;
	    }
	    showText(cb, 25, pos, context.getString(R.string.mail) + ": ", empresa.getMail(), size);
		
	}

	/**
	 * Fills the box drawn by generateHeaderBox, with labels at x=350 and values at x=427. The code
	 * goes on the upper row and the date on the lower one, formatted with the formatFecha pattern.
	 */
	private void generateHeaderDatos(PdfContentByte cb, Presupuesto presupuesto, int size) {
		cb.setColorFill(textColor);
	    createHeadings(cb, 350, 743, context.getString(R.string.codigo), size);
	    createHeadings(cb, 350, 723, context.getString(R.string.fecha), size);
	    createHeadings(cb, 427, 743, presupuesto.getCodigo(), size);
	    SimpleDateFormat df = new SimpleDateFormat(context.getString(R.string.formatFecha));
	    createHeadings(cb, 427, 723, df.format(presupuesto.getFecha()), size);
	    
	}

	/**
	 * Writes the client block in the right column at x=350, from 700 down in 14-point steps. The
	 * label uses a fixed size of 8 and the data uses the configured size; empty optional fields
	 * collapse as in generateHeaderEmpresa.
	 */
	private void generateHeaderCliente(PdfContentByte cb, Cliente cliente, int size) {
		cb.setColorFill(textColor);
		
		int X = 350;
		createHeadings(cb, X, 700,  context.getString(R.string.cliente) + ": ", 8);
		createHeadings(cb, X, 686, cliente.getNombre(), size);
	    createHeadings(cb, X, 672, cliente.getDireccion(), size);
	    createHeadings(cb, X, 658, cliente.getPoblacion() + " " + context.getString(R.string.cpabrev) + ": " + cliente.getCP() + " " + cliente.getProvincia(), size);
	    int pos = 644;
	    boolean isShowed = showText(cb, X, pos, context.getString(R.string.tel) + ": ", cliente.getTelefono(), size);
	    if(isShowed){
	    	pos = pos - 14;
	    }
	    isShowed = showText(cb, X, pos, context.getString(R.string.fax) + ": ", cliente.getFax(), size);
	    if(isShowed){
	    	pos = pos - 14;
	    }
	    isShowed = showText(cb, X, pos, context.getString(R.string.cif) + ": ", cliente.getCIF(), size);
	    if(isShowed){
	    	pos = pos - 14;
	    }
	    showText(cb, X, pos, context.getString(R.string.mail) + ": ", cliente.getMail(), size);
	}

	/**
	 * Draws one product row at baseline y, with values indexed like arrayText. posX advances by
	 * each column's width first, so numbers are right-aligned 5 points inside the column's right
	 * edge and the concept starts 5 points inside its left edge.
	 */
	private void generateProduct(Document document, PdfContentByte cb, int i, int y, ProductoPresupuesto producto, Cliente cliente) {
		try{
			String descuento = "";
			String ivayRecargo = producto.getListViewIva(); 
			if(cliente != null){
				descuento = cliente.getListViewDescuento();
				// With recargo, the tax cell shows the rate and recargo as tipo/recargo; the
				// discount is the client's and appears on every line.
				if(cliente.getRecargo() == 1){
					ivayRecargo = producto.getIva().getTipo() + "/" + producto.getListViewRecargo();  
				}
			}
			String[] values = { producto.getListViewCantidad(), producto.getListViewCodigo() + " - " + producto.getListViewConcepto(), producto.getListViewPrecio(), producto.getListViewPrecioTotal(), descuento, ivayRecargo};
			
			// Starts 5 points left of the table edge at x=20. For example, a 40-point quantity
			// column spans 20 to 60, and its value is right-aligned at 55.
			int posX = 15;
			
			cb.setColorFill(textColor);
			
			for(int j = 0; j < arraySize.length; j++){
				// Delivery notes only show quantity and concept, in wider columns
				boolean alta = false;
				int offsetArraySize = 0;
				if(type_document == ALBARAN){
					if(arrayPos[j] <= CONCEPTO){
						alta = true;
						offsetArraySize = 20;
					}
				}else{
					alta = true;
				}
				if(alta){
					posX = posX + offsetArraySize;
					int size = arraySize[arrayPos[j]];
					posX = posX + size;
					
					if(arrayPos[j] == CONCEPTO){
						String[] textLines = getTextLines(values[arrayPos[j]], 85);
						// After the loop, y sits on the concept's last wrapped line, so columns
						// drawn after the concept align with that line while earlier columns stay
						// on the first; the caller applies the full drop.
						for (int iLine = 0; iLine < textLines.length; iLine++){
							createContent(cb, posX - size + 10, y, textLines[iLine], PdfContentByte.ALIGN_LEFT);
							y = y - 15;
						}
						y = y + 15;
					}else{
						createContent(cb, posX, y, values[arrayPos[j]], PdfContentByte.ALIGN_RIGHT);
					}
				}
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}


	/**
	 * Splits on spaces into lines shorter than lsize characters, each ending in a space. A word is
	 * appended while the line length plus the word stays below lsize; otherwise the line is closed
	 * and the word starts the next one. A trailing fragment is kept only if it is longer than one
	 * character, so an empty string yields no lines.
	 */
	private String[] getTextLines(String string, int lsize) {
		String[] words = string.split(" ");
		String line = "";
		ArrayList<String> lines = new ArrayList<String>();
		for(int j = 0; j < words.length; j++){
			if(line.length() + words[j].length() < lsize){
				line = line + words[j] + " ";
			}else{
				lines.add(line);
				line = words[j] + " ";
			}
		}
		if(line.length() > 1){
			lines.add(line);
		}
		return lines.toArray(new String[0]);
	}
	
	/**
	 * Bold text at an absolute position. The text is trimmed, which is why callers replace null
	 * fields with empty strings first.
	 */
	private void createHeadings(PdfContentByte cb, float x, float y, String text, int size){	
		     cb.beginText();
		     cb.setFontAndSize(bfBold, size);
		     cb.setTextMatrix(x,y);
		     cb.showText(text.trim());
		     cb.endText();
	}
	
	/**
	 * Writes the current page number at the bottom right (570, 25) and advances the counter; it is
	 * called once per page, before newPage and after the last row.
	 */
	private void printPageNumber(PdfContentByte cb) {
		 cb.beginText();
	     cb.setFontAndSize(bfBold, 8);
	     cb.setColorFill(textColor);
	     cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, context.getString(R.string.page_num) + (pageNumber + 1), 570 , 25, 0);
	     cb.endText();
	     pageNumber++;
	}
	
	@Override
	public File generarFactura(Factura factura) {
		type_document = FACTURA;
		File pdf = null;
		try{
			pdf = generarFacturaTipo(factura);
		}catch(Exception e){
			e.printStackTrace();
		}
		return pdf;
	}
	
	/**
	 * Regular 8-point text at an absolute point with the given alignment; the text is trimmed, so
	 * it must not be null.
	 */
	private void createContent(PdfContentByte cb,float x,float y, String text, int align){
	     cb.beginText();
	     cb.setFontAndSize(bf, 8);
	     cb.showTextAligned(align, text.trim(),x,y,0);
	     cb.endText();
	}
	
	/**
	 * Creates the standard Helvetica fonts with CP1252 encoding, not embedded. Failures are only
	 * logged, and a font that fails keeps its previous value, which is null before the first
	 * success.
	 */
	private void initializeFonts(){
	 	try {
			bfBold = BaseFont.createFont("Helvetica-Bold", BaseFont.CP1252, false);
			bf = BaseFont.createFont("Helvetica", BaseFont.CP1252, false);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the default locale's currency format, so the symbol and decimal separator follow the
	 * device settings.
	 */
	private String formatFloat(float f){
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		return nf.format(f);
	}

	@Override
	public File generarPresupuesto(Presupuesto presupuesto) {
		type_document = PRESUPUESTO;
		File pdf = null;
		try{
			pdf = generarPresupuestoTipo(presupuesto);
		}catch(Exception e){
			e.printStackTrace();
		}
		return pdf;
	}

	@Override
	public File generarAlbaran(Albaran albaran) {
		type_document = ALBARAN;
		File pdf = null;
		try{
			pdf = generarAlbaranTipo(albaran);
		}catch(Exception e){
			e.printStackTrace();
		}
		return pdf;
	}

	@SuppressLint("NewApi")
	public File generarAlbaranTipo(Albaran albaran) {
		File file = null;
		Document document = new Document();
		PdfWriter writer = null; 
		initializeFonts();
		try {
			File dirElnonix = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Documents/elnonix");
			if (android.os.Build.VERSION.SDK_INT  >= android.os.Build.VERSION_CODES.M) {
				dirElnonix = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()+"/elnonix");
			}
			if(!dirElnonix.exists()){
				dirElnonix.mkdirs();
			}
			file = new File(dirElnonix,File.separator +  (context.getString(R.string.albaran)  + "_" + albaran.getCodigo() + "_" + albaran.getId() + "_" + albaran.getCliente().getId() + "_" + albaran.getCliente().getNombre()).replace(File.separator, "_") + ".pdf");						   
			file.createNewFile();
			FileOutputStream fOut = new FileOutputStream(file);
			writer = PdfWriter.getInstance(document, fOut);
			
			EmpresaSQLite empresaSQLite = new EmpresaSQLite(context);
			Empresa empresa = empresaSQLite.getEmpresa(true);
			empresaSQLite.close();
			
			document.addAuthor("www.author.example");
			document.addCreationDate();
			document.addProducer();
			document.addCreator("ElnoNix");
			String tipoDoc = context.getString(R.string.albaran);
			document.addTitle(tipoDoc);
			document.setPageSize(PageSize.A4);

			document.open();
			
			PdfContentByte cb = writer.getDirectContent();
			
			// The title uses a fixed grey instead of textColor, and arrayText[5] is left unchanged
			// because delivery notes do not show the tax column.
			document.add(new Paragraph("                                                           " + tipoDoc,FontFactory.getFont(FontFactory.HELVETICA, 22, Font.BOLD, new GrayColor(0.3f))));
			
			int size = ConfiguracionActivity.sizeFontPDF(context);

			Cliente cliente = albaran.getCliente();
			
			if(cliente != null){
				if(cliente.getNombre() == null) cliente.setNombre("");
				if(cliente.getDireccion() == null) cliente.setDireccion("");
				if(cliente.getPoblacion() == null) cliente.setPoblacion("");
				if(cliente.getCP() == null) cliente.setCP("");
				if(cliente.getProvincia() == null) cliente.setProvincia("");
				if(cliente.getTelefono() == null) cliente.setTelefono("");
				if(cliente.getFax() == null) cliente.setFax("");
				if(cliente.getCIF() == null) cliente.setCIF("");
				if(cliente.getMail() == null) cliente.setMail("");
				
				generateHeaderCliente(cb, cliente, size);
			}
			
			int y = 515;
	        int total = y ;
	        
	        generateLogo(document, cb, empresa.getLogo());			
			
	        if(empresa.getNombre() == null) empresa.setNombre("");
	        if(empresa.getDireccion() == null) empresa.setDireccion("");
	        if(empresa.getMail() == null) empresa.setMail("");	
	        if(empresa.getCIF() == null) empresa.setCIF("");	
	        if(empresa.getCP() == null) empresa.setCP("");	
	        if(empresa.getPoblacion() == null) empresa.setPoblacion("");	
	        if(empresa.getProvincia() == null) empresa.setProvincia("");
	        if(empresa.getTelefono() == null) empresa.setTelefono("");
	        if(empresa.getFax() == null) empresa.setFax("");
	        
			generateHeaderEmpresa(cb, empresa, size);
			
			generateHeaderDatos(cb, albaran, size);

			generateHeaderBox(cb);
			
			ProductoPresupuesto[] productos = albaran.getProductos().toArray(new ProductoPresupuesto[0]);

	        generateProductos(productos, cliente,empresa, albaran, document, cb, y, total);
		    
        } catch (DocumentException de) {
            de.printStackTrace();
            file = null;
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }finally{
        	if(document != null){
        		document.close();
        	}
        	if(writer != null){
        		writer.close();
        	}
        }
		return file;
	}
}
