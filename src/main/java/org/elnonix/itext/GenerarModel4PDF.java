/*
 * Renders invoices, quotes and delivery notes as A4 PDFs by drawing text and thin rules at
 * absolute page coordinates through the com.lowagie PDF library. Each public generar method
 * records the document type, then delegates to its Tipo method. That method creates the output
 * file, loads the company, swaps null client and company fields for empty strings, draws the
 * title, headers and logo, and hands the products to generateProductos. generateProductos draws
 * each row, sums base and tax amounts per tax rate, starts a new page when the cursor drops below
 * 110, and finishes with totals or delivery data, the public description and page numbers. Column
 * labels, order, widths and colors are static and loaded from preferences in the constructor, so
 * all instances share them.
 */
package org.elnonix.itext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.BaseFont;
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
 * Instance fields type_document, pageNumber, bf and bfBold are rewritten by each generation, so
 * they describe only the document currently being drawn.
 */
@SuppressLint("NewApi")
public class GenerarModel4PDF implements GenerarModel {

	/**
	 * Document-type codes are compared only against type_document, and only ALBARAN changes how
	 * rows are drawn; PRESUPUESTO shares the value 1 with the unrelated column index CONCEPTO.
	 */
	private static final int PRESUPUESTO=1;
	
	
	private static final int FACTURA=0;
	/**
	 * Column id of the wrapped code-and-concept column. Column ids up to CONCEPTO (quantity and
	 * concept) are the only ones drawn for delivery notes.
	 */
	private static final int CONCEPTO=1;
	private static final int ALBARAN=2;
	/**
	 * Column labels indexed by column id: 0 quantity, 1 concept, 2 unit price, 3 total price, 4
	 * discount, 5 tax label; index 5 is rewritten per document.
	 */
	private static String[] arrayText = new String[6];
	/**
	 * Width in points of each column id; they add up to 550, the same width as every horizontal
	 * rule drawn from x=20.
	 */
	private static int[] arraySize={60,330,45,45,35,35};
	/**
	 * Maps display slot to column id, so slot i shows column arrayPos[i]. Layout code advances by
	 * arraySize[arrayPos[i]] per slot, so rows span 550 points only while the six stored values
	 * are a permutation of 0..5.
	 */
	private static int[] arrayPos = {0,CONCEPTO,2,3,4,5};
	/**
	 * Set by each public entry method before drawing and read by generateProduct to pick the
	 * delivery-note column set.
	 */
	private int type_document=FACTURA;
	private static Color textColor = null;
	private static Color textHeadColor = null;
	private static Color backgroundHeadColor = null;
	private static Color borderColor=null;

	private Context context;
	/**
	 * Zero-based count of pages already numbered; reset by generateProductos and advanced by
	 * printPageNumber.
	 */
	private int pageNumber=0;
	/**
	 * Created by initializeFonts at the start of every Tipo method; they stay unset if font
	 * creation fails.
	 */
	private BaseFont bfBold;
	private BaseFont bf;

	public GenerarModel4PDF(Context context) {
		this.context = context;
		// Must run before the IVAorIGIC.iva call that fills the tax column label.
		IVAorIGIC.initialize(context);
		arrayText[0]=context.getString(R.string.cantidad);
		arrayText[CONCEPTO]=context.getString(R.string.concepto);
		arrayText[2]=context.getString(R.string.precio_unitarioabrev);
		arrayText[3]=context.getString(R.string.precio_total);
		arrayText[4]=context.getString(R.string.descuentoabrev);
		arrayText[5]=IVAorIGIC.iva(context);
		// Column order and colors come from the private preferences file; each getInt default
		// reproduces the static initial value when a key is missing.
		SharedPreferences sp = context.getSharedPreferences("fichero_configuracion", Context.MODE_PRIVATE);
		arrayPos[0]=sp.getInt("primera_columna", 0);
		arrayPos[1]=sp.getInt("segunda_columna", CONCEPTO);
		arrayPos[2]=sp.getInt("tercera_columna", 2);
		arrayPos[3]=sp.getInt("cuarta_columna", 3);
		arrayPos[4]=sp.getInt("quinta_columna", 4);
		arrayPos[5]=sp.getInt("sexta_columna", 5);
		
		// Color(int) takes a packed RGB value, so the stored ints are used directly, with the
		// shown defaults when unset.
		textColor=new Color(sp.getInt("color_text_pdf", 0));
		textHeadColor=new Color(sp.getInt("color_text_head_pdf", 16777215));
		backgroundHeadColor=new Color(sp.getInt("color_backgorund_head_pdf", 1052927));
		borderColor=new Color(sp.getInt("color_border_pdf", 0));
	}

	@Override
	public File generarFactura(Factura factura) {
		type_document=FACTURA;
		File file = null;
		try {
			file=generarFacturaTipo(factura);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}
	
	@Override
	public File generarPresupuesto(Presupuesto presupuesto) {
		type_document=PRESUPUESTO;
		File file = null;
		try {
			file=generarPresupuestoTipo(presupuesto);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}
	@Override
	public File generarAlbaran(Albaran albaran) {
		type_document=ALBARAN;
		File file = null;
		try {
			file=generarAlbaranTipo(albaran);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}
	
	@SuppressLint("NewApi")
	public File generarFacturaTipo(Factura factura) {
		File ofile = null;
		Document doc = new Document();
		PdfWriter docWriter = null;
		initializeFonts();
		try {
			//Creando el archivo
			File dirfactuya = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Documents/elnonix");
			// From API 23 (M) on, the public Documents directory is used; older devices get a
			// Documents folder built under the external storage root.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				dirfactuya = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()+"/elnonix");
			}
			if (!dirfactuya.exists()) {
				dirfactuya.mkdirs();
			}
			// Name is label_code_id_clientId_clientName with every separator inside replaced by
			// "_", so a code like "A/1" cannot create subfolders. The leading separator sits
			// outside the replace, and File(parent, child) still resolves it under dirfactuya.
			ofile=new File(dirfactuya,File.separator+(context.getString(R.string.factura)+"_"+factura.getCodigo()+"_"+factura.getId()+"_"+factura.getCliente().getId()+"_"+factura.getCliente().getNombre()).replace(File.separator, "_")+".pdf");
			// createNewFile returns false for an existing file, and FileOutputStream then
			// truncates it, so regenerating the same invoice overwrites the earlier PDF.
			ofile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(ofile);
			docWriter = PdfWriter.getInstance(doc,fOut);

			// Company data is read and the database closed before any drawing starts.
			EmpresaSQLite empresaSQLite=new EmpresaSQLite(context);
			Empresa empresa=empresaSQLite.getEmpresa(true);
			empresaSQLite.close();

			// document
			doc.addAuthor("www.vendor.example");
			doc.addCreationDate();
			doc.addProducer();
			doc.addCreator("InstantInvoice (ElnoNix)");
			String tipoDoc=context.getString(R.string.factura);
			doc.addTitle(tipoDoc);
			// Page size is set before open so that the first page is already A4 (595 by 842
			// points, origin at bottom left).
			doc.setPageSize(PageSize.A4);
			doc.open();

			//All the PDF contents are written using PdfContentByte class.
			PdfContentByte cb = docWriter.getDirectContent();
			// Rectangle Under Company Name
			cb.setColorFill(Color.LIGHT_GRAY);
			// A 2-point gray rule from x=20 to 570 at y=700 separates the header area from the
			// client block.
			cb.rectangle(20,700,550,2);
			cb.fill();

			cb.setColorFill(textColor);
			createHeadings(cb,400,800,tipoDoc.toUpperCase(),20);

			Cliente cliente=factura.getCliente();
			// arrayText is static, so the tax label is reset for every document before the
			// surcharge suffix may be added.
			arrayText[5]=IVAorIGIC.iva(context);
			if(cliente.getRecargo()==1){
				// This writes into the shared static arrayText, which is set back to the plain
				// label above for each document.
				arrayText[5]=IVAorIGIC.iva(context)+" / "+context.getString(R.string.re);
			}
			
			// Font size from settings; names in the header blocks use size+2.
			int size=ConfiguracionActivity.sizeFontPDF(context);
			
			// createHeadings trims its text and concatenation would print "null", so each null
			// client field becomes an empty string before drawing.
			if(cliente.getNombre()==null){
				cliente.setNombre("");
			}
			if(cliente.getDireccion()==null){
				cliente.setDireccion("");
			}
			if(cliente.getPoblacion()==null){
				cliente.setPoblacion("");
			}if(cliente.getCP()==null){
				cliente.setCP("");
			}if(cliente.getProvincia()==null){
				cliente.setProvincia("");
			}if(cliente.getTelefono()==null){
				cliente.setTelefono("");
			}if(cliente.getFax()==null){
				cliente.setFax("");
			}if(cliente.getCIF()==null){
				cliente.setCIF("");
			}if(cliente.getMail()==null){
				cliente.setMail("");
			}
			//Cliente data
			
			generateHeaderCliente(cb, cliente,size);
			
			// y is the baseline of the first product row; total is the top of the current page's
			// table, and generateLayout places the column headings between total+15 and total+30.
			int y = 515;
			int total=y;
			//LOGO
			generateLogo(doc,cb, empresa.getLogo());
			
			if(empresa.getNombre()==null){
				empresa.setNombre("");
			}
			if(empresa.getDireccion()==null){
				empresa.setDireccion("");
			}
			if(empresa.getMail()==null){
				empresa.setMail("");
			}
			if(empresa.getCIF()==null){
				empresa.setCIF("");
			}
			if(empresa.getCP()==null){
				empresa.setCP("");
			}
			if(empresa.getPoblacion()==null){
				empresa.setPoblacion("");
			}
			if(empresa.getProvincia()==null){
				empresa.setProvincia("");
			}
			if(empresa.getTelefono()==null){
				empresa.setTelefono("");
			}
			if(empresa.getFax()==null){
				empresa.setFax("");
			}
			//Empresa data
			generateHeaderEmpresa(cb, empresa,size);
			//Cabecera datos 
			generateHeaderDatos(cb, factura,size);
			//Cabecera cuadro
			generateHeaderBox(cb);
			
			// A zero-length array makes toArray return a correctly typed array; generateProductos
			// takes ProductoPresupuesto[], so ProductoFactura and Factura must be subtypes of the
			// quote types.
			ProductoFactura[] productos = factura.getProductos().toArray(new ProductoFactura[0]);
			
			generateProductos(productos,cliente,empresa, factura, doc, cb,y,total);

		}catch (DocumentException de) {
			de.printStackTrace();
			// Every failure path clears ofile, and the finally block still closes the document and
			// writer.
			ofile = null;
		}catch (Exception e) {
			e.printStackTrace();
			ofile = null;
		}finally {
			if(doc!=null){
				doc.close();
			}
			if(docWriter!=null){
				docWriter.close();
			}
		}
		// ofile is set back to null when writing fails, so a non-null return is a finished PDF.
		return ofile;
	}
	
	public File generarPresupuestoTipo(Presupuesto presupuesto) {
		// Same flow as generarFacturaTipo, except that a null client is allowed. The file name
		// then omits the client part, the client header is skipped, and generateProductos applies
		// no discount, surcharge or withholding.
		File ofile = null;
		Document doc = new Document();
		PdfWriter docWriter = null;
		initializeFonts();
		try {
			//Creando el archivo
			File dirfactuya = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Documents/elnonix");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				dirfactuya = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()+"/elnonix");
			}
			if (!dirfactuya.exists()) {
				dirfactuya.mkdirs();
			}
			ofile=new File(dirfactuya,File.separator+(context.getString(R.string.presupuesto)+"_"+presupuesto.getCodigo()+"_"+presupuesto.getId()+"_"+(presupuesto.getCliente()==null ? "" : presupuesto.getCliente().getId()+"_"+presupuesto.getCliente().getNombre())).replace(File.separator, "_")+".pdf");
			ofile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(ofile);
			docWriter = PdfWriter.getInstance(doc,fOut);
			EmpresaSQLite empresaSQLite=new EmpresaSQLite(context);
			Empresa empresa=empresaSQLite.getEmpresa(true);
			empresaSQLite.close();
			// document
			doc.addAuthor("www.vendor.example");
			doc.addCreationDate();
			doc.addProducer();
			doc.addCreator("ElnoNix");
			String tipoDoc=context.getString(R.string.presupuesto);
			doc.addTitle(tipoDoc);
			doc.setPageSize(PageSize.A4);
			doc.open();

			//All the PDF contents are written using PdfContentByte class
			PdfContentByte cb = docWriter.getDirectContent();
			// Rectangle Under Company Name
			cb.setColorFill(Color.LIGHT_GRAY);
			cb.rectangle(20,700,550,2);
			cb.fill();

			cb.setColorFill(textColor);
			createHeadings(cb,400,800,tipoDoc.toUpperCase(),20);

			int size=ConfiguracionActivity.sizeFontPDF(context);
			
			Cliente cliente=presupuesto.getCliente();
			// The static tax label is reset before the optional surcharge suffix, which is added
			// only after the client header is drawn.
			arrayText[5]=IVAorIGIC.iva(context);
			if(cliente!=null){
				if(cliente.getNombre()==null){
					cliente.setNombre("");
				}
				if(cliente.getDireccion()==null){
					cliente.setDireccion("");
				}
				if(cliente.getPoblacion()==null){
					cliente.setPoblacion("");
				}if(cliente.getCP()==null){
					cliente.setCP("");
				}if(cliente.getProvincia()==null){
					cliente.setProvincia("");
				}if(cliente.getTelefono()==null){
					cliente.setTelefono("");
				}if(cliente.getFax()==null){
					cliente.setFax("");
				}if(cliente.getCIF()==null){
					cliente.setCIF("");
				}if(cliente.getMail()==null){
					cliente.setMail("");
				}
				//Cliente data
				generateHeaderCliente(cb, cliente,size);
				if(cliente.getRecargo()==1){
					arrayText[5]=IVAorIGIC.iva(context)+" / "+context.getString(R.string.re);
				}
			}
			
			int y = 515;
			int total=y;
			//LOGO
			generateLogo(doc,cb, empresa.getLogo());
			
			if(empresa.getNombre()==null){
				empresa.setNombre("");
			}
			if(empresa.getDireccion()==null){
				empresa.setDireccion("");
			}
			if(empresa.getMail()==null){
				empresa.setMail("");
			}
			if(empresa.getCIF()==null){
				empresa.setCIF("");
			}
			if(empresa.getCP()==null){
				empresa.setCP("");
			}
			if(empresa.getPoblacion()==null){
				empresa.setPoblacion("");
			}
			if(empresa.getProvincia()==null){
				empresa.setProvincia("");
			}
			if(empresa.getTelefono()==null){
				empresa.setTelefono("");
			}
			if(empresa.getFax()==null){
				empresa.setFax("");
			}
			//Empresa data
			generateHeaderEmpresa(cb, empresa,size);
			//Cabecera datos 
			generateHeaderDatos(cb, presupuesto,size);
			//Cabecera cuadro
			generateHeaderBox(cb);
			
			ProductoPresupuesto[] productos = presupuesto.getProductos().toArray(new ProductoPresupuesto[0]);
		
			
			// A quote reaches generateProductos as a plain Presupuesto, so it gets the full column
			// layout and tax totals but no payment block.
			generateProductos(productos,cliente,empresa, presupuesto, doc, cb,y, total);

			}catch (DocumentException de) {
			de.printStackTrace();
			ofile = null;
		}catch (Exception e) {
			e.printStackTrace();
			ofile = null;
		}finally {
			if(doc!=null){
				doc.close();
			}
			if(docWriter!=null){
				docWriter.close();
			}
		}
		return ofile;
	}
	
	@SuppressLint("NewApi")
	public File generarAlbaranTipo(Albaran albaran) {
		File ofile = null;
		Document doc = new Document();
		PdfWriter docWriter = null;
		initializeFonts();
		try {
			//Creando el archivo
			File dirfactuya = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Documents/elnonix");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				dirfactuya = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()+"/elnonix");
			}
			if (!dirfactuya.exists()) {
				dirfactuya.mkdirs();
			}
			ofile=new File(dirfactuya,File.separator+(context.getString(R.string.albaran)+"_"+albaran.getCodigo()+"_"+albaran.getId()+"_"+albaran.getCliente().getId()+"_"+albaran.getCliente().getNombre()).replace(File.separator, "_")+".pdf");
			ofile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(ofile);
			docWriter = PdfWriter.getInstance(doc,fOut);
			EmpresaSQLite empresaSQLite=new EmpresaSQLite(context);
			Empresa empresa=empresaSQLite.getEmpresa(true);
			empresaSQLite.close();
			// document
			doc.addAuthor("www.vendor.example");
			doc.addCreationDate();
			doc.addProducer();
			doc.addCreator("ElnoNix");
			String tipoDoc=context.getString(R.string.albaran);
			doc.addTitle(tipoDoc);
			doc.setPageSize(PageSize.A4);
			doc.open();

			//All the PDF contents are written using PdfContentByte class.
			PdfContentByte cb = docWriter.getDirectContent();
			// Rectangle Under Company Name
			cb.setColorFill(Color.LIGHT_GRAY);
			cb.rectangle(20,700,550,2);
			cb.fill();

			cb.setColorFill(textColor);
			createHeadings(cb,400,800,tipoDoc.toUpperCase(),20);

			int size=ConfiguracionActivity.sizeFontPDF(context);
			
			Cliente cliente=albaran.getCliente();
			if(cliente!=null){
				if(cliente.getNombre()==null){
					cliente.setNombre("");
				}
				if(cliente.getDireccion()==null){
					cliente.setDireccion("");
				}
				if(cliente.getPoblacion()==null){
					cliente.setPoblacion("");
				}if(cliente.getCP()==null){
					cliente.setCP("");
				}if(cliente.getProvincia()==null){
					cliente.setProvincia("");
				}if(cliente.getTelefono()==null){
					cliente.setTelefono("");
				}if(cliente.getFax()==null){
					cliente.setFax("");
				}if(cliente.getCIF()==null){
					cliente.setCIF("");
				}if(cliente.getMail()==null){
					cliente.setMail("");
				}
				//Cliente data
				generateHeaderCliente(cb, cliente,size);
			}
			
			int y = 515;
			int total=y;
			//LOGO
			generateLogo(doc,cb, empresa.getLogo());
			
			if(empresa.getNombre()==null){
				empresa.setNombre("");
			}
			if(empresa.getDireccion()==null){
				empresa.setDireccion("");
			}
			if(empresa.getMail()==null){
				empresa.setMail("");
			}
			if(empresa.getCIF()==null){
				empresa.setCIF("");
			}
			if(empresa.getCP()==null){
				empresa.setCP("");
			}
			if(empresa.getPoblacion()==null){
				empresa.setPoblacion("");
			}
			if(empresa.getProvincia()==null){
				empresa.setProvincia("");
			}
			if(empresa.getTelefono()==null){
				empresa.setTelefono("");
			}
			if(empresa.getFax()==null){
				empresa.setFax("");
			}
			//Empresa data
			generateHeaderEmpresa(cb, empresa,size);
			//Cabecera datos 
			generateHeaderDatos(cb, albaran,size);
			//Cabecera cuadro
			generateHeaderBox(cb);
			
			// Delivery-note products are already ProductoPresupuesto, so no subtype conversion is
			// involved.
			ProductoPresupuesto[] productos = albaran.getProductos().toArray(new ProductoPresupuesto[0]);
			
			generateProductos(productos,cliente,empresa, albaran, doc, cb,y, total);

			}catch (DocumentException de) {
			de.printStackTrace();
			ofile = null;
		}catch (Exception e) {
			e.printStackTrace();
			ofile = null;
		}finally {
			if(doc!=null){
				doc.close();
			}
			if(docWriter!=null){
				docWriter.close();
			}
		}
		return ofile;
	}

	/**
	 * Draws all rows and the closing blocks for any document kind, using the runtime type of p to
	 * choose between totals, delivery mode and payment mode. y moves down as rows are drawn and
	 * total marks the top of the current page's table; both restart at 700 after each page break.
	 */
	private void generateProductos(ProductoPresupuesto[] productos,Cliente cliente, Empresa empresa, Presupuesto p, Document doc, PdfContentByte cb, int y, int total){
		// The four maps are keyed by Iva id and hold, per tax rate, the taxable base, tax amount,
		// surcharge amount and withholding amount.
		HashMap<Integer,Float> biIva=new HashMap<Integer,Float>();
		HashMap<Integer,Float> cuotaIva=new HashMap<Integer,Float>();
		HashMap<Integer,Float> cuotaRecargo=new HashMap<Integer,Float>();
		HashMap<Integer,Float> cuotaRetencion=new HashMap<Integer,Float>();
		HashMap<Integer,Iva> ivas=new HashMap<Integer,Iva>();
		// Page numbers restart at 1 for each document.
		pageNumber=0;
		Float totalIva=0f;
		Float totalFactura=0f;
		Float totalRecargo=0f;
		Float totalRetencion=0f;
		for(int i=0; i<productos.length; i++){
			ProductoPresupuesto producto = productos[i];
			// Zero-quantity lines are neither drawn nor counted in any total.
			if(producto.getCantidad()!=0){
				// Wrapping uses the same 85-character width as generateProduct, so the y step here
				// matches the lines actually drawn.
				String[] textLines=getTextLines(producto.getListViewCodigo()+" - "+producto.getListViewConcepto(), 85);
				generateProduct(doc,cb, i, y, producto,cliente);
				y=y-(textLines.length*15);//La altura del producto se calcula en base a las lineas ocupadas para lo escrito
				
				Iva iva = producto.getIva();
				// Keeps the last Iva object seen for each id, used later only for the rate labels
				// in the totals block.
				ivas.put(iva.getId(), iva);
				
				Float bi=0f;
				Float cuota=0f;
				Float cuotaRe=0f;
				Float cuotaRt=0f;
				
				if(iva!=null){
					bi=biIva.get(iva.getId());
					cuota=cuotaIva.get(iva.getId());
					cuotaRe=cuotaRecargo.get(iva.getId());
					cuotaRt=cuotaRetencion.get(iva.getId());
				}
				// A null base means this is the first product with this rate, so the else branch
				// assigns the amounts instead of adding to them.
				if(bi!=null){
					// Example: quantity 2, price 10, client discount 10 gives 20 - 20*0.10 = 18; a
					// rate of 21 adds tax 3.78, and a surcharge of 5.2 adds 0.936 only for a
					// client with getRecargo()==1, so the total grows by 22.716.
					float precioDescontado=((producto.getCantidad()*producto.getPrecio())-((producto.getCantidad()*producto.getPrecio()  * ((cliente==null ? 0 : cliente.getDescuento()) * 0.01f))));
					bi+=precioDescontado;
					float precioIva=(precioDescontado*(iva.getTipo() * 0.01f));
					float precioRecargo=(precioDescontado*(iva.getRecargo() * 0.01f));
					float precioRetencion=(precioDescontado*(iva.getRetencion() * 0.01f));
					cuota+=precioIva;
					totalIva+=precioIva;
					// Surcharge is counted only for surcharge clients, and withholding only for
					// withholding clients, where it is subtracted from the grand total.
					if(cliente!=null && cliente.getRecargo()==1){
						cuotaRe+=precioRecargo;
						totalRecargo+=precioRecargo;
						if(cliente.getRetencion()==1){
							cuotaRt+=precioRetencion;
							totalRetencion+=precioRetencion;
							totalFactura+=(precioDescontado+precioIva+precioRecargo-precioRetencion);
						}else{
							totalFactura+=(precioDescontado+precioIva+precioRecargo);
						}
					}else if(cliente!=null && cliente.getRetencion()==1){
						cuotaRt+=precioRetencion;
						totalRetencion+=precioRetencion;
						totalFactura+=(precioDescontado+precioIva-precioRetencion);
					}else{
						totalFactura+=(precioDescontado+precioIva);
					}
				}else{
					float precioDescontado=((producto.getCantidad()*producto.getPrecio())-((producto.getCantidad()*producto.getPrecio()  * ((cliente==null ? 0 : cliente.getDescuento()) * 0.01f))));
					bi=precioDescontado;
					float precioIva=(precioDescontado*(iva.getTipo() * 0.01f));
					float precioRecargo=(precioDescontado*(iva.getRecargo() * 0.01f));
					float precioRetencion=(precioDescontado*(iva.getRetencion() * 0.01f));
					cuota=precioIva;
					totalIva+=precioIva;
					if(cliente!=null && cliente.getRecargo()==1){
						cuotaRe=precioRecargo;
						totalRecargo+=precioRecargo;
						if(cliente.getRetencion()==1){
							cuotaRt=precioRetencion;
							totalRetencion+=precioRetencion;
							totalFactura+=(precioDescontado+precioIva+precioRecargo-precioRetencion);
						}else{
							totalFactura+=(precioDescontado+precioIva+precioRecargo);
						}
					}else if(cliente!=null && cliente.getRetencion()==1){
						cuotaRt=precioRetencion;
						totalRetencion+=precioRetencion;
						totalFactura+=(precioDescontado+precioIva-precioRetencion);
					}else{
						totalFactura+=(precioDescontado+precioIva);
					}
				}
				// The Float values are boxed and += creates new objects, so the sums must be
				// stored back into the maps on every product.
				biIva.put(iva.getId(), bi);
				cuotaIva.put(iva.getId(), cuota);
				cuotaRecargo.put(iva.getId(), cuotaRe);
				cuotaRetencion.put(iva.getId(), cuotaRt);
					
				// Rows are drawn at y before it drops, so with one-line rows the first page holds
				// 28 (515 down to 110) and later pages hold 40 (700 down to 115). The closing
				// page's column headings are drawn now with that page's total, then the page is
				// numbered and a new one started.
				if (y < 110) {
					if(p instanceof Albaran) generateLayoutAlbaran(cb, total,y);
					else generateLayout(cb, total,y);
					printPageNumber(cb);
					doc.newPage();
					total=700;
					y = total;
					
				}
			}
		}
		
		if(p!=null && p instanceof Albaran){
			generateLayoutAlbaran(cb, total,y);
			generateFormaEntrega(empresa, (Albaran)p, doc, cb,y, total);
		}else{
			generateLayout(cb, total,y);
			// The summary ends 140pt below y, 20pt lower per surcharge/withholding total, and each
			// rate takes 20pt plus 10pt per such row; below the row limit it goes to a new page.
			int extra=(cliente!=null && cliente.getRecargo()==1 ? 1 : 0)+(cliente!=null && cliente.getRetencion()==1 ? 1 : 0);
			// Example: y=300, two rates and a surcharge-only client give extra=1 and
			// 300-140-2*30-20 = 80, below 110, so the summary goes to a new page.
			if(y-140-biIva.size()*(20+10*extra)-20*extra < 110){
				printPageNumber(cb);
				doc.newPage();
				total=700;
				y = total;
			}
			generateLayoutTotal(doc,cb, cliente,biIva, cuotaIva, cuotaRecargo,cuotaRetencion,totalIva,totalRecargo,totalRetencion,totalFactura,ivas,y);
		}
		
		// The public description, payment and delivery lines use fixed positions near the bottom,
		// so they land on the last page whatever y is.
		generateDesPublica(empresa, p,doc, cb);
		if(p!=null && p instanceof Factura){
			generateFormaPago(empresa, (Factura)p,doc, cb,y, total);
		}
		
		// The final page is numbered here, after each earlier page was numbered at its break.
		printPageNumber(cb);
	}
	
	/**
	 * Draws the payment mode at y=72 and, when getModoPago() is 1, the company account at y=62.
	 * The mode text is the modoPago string-array entry at that index, so an index outside the
	 * array throws, is printed, and leaves the line out.
	 */
	private void generateFormaPago(Empresa empresa, Factura factura, Document doc, PdfContentByte cb, int y, int total){
		try{
			cb.setLineWidth(1f);
			if(factura.getModoPago()==1){
				cb.setColorFill(textColor);
				createContent(cb,32,62,context.getString(R.string.cuenta)+": ",Element.ALIGN_LEFT);
				createContent(cb,100,62,empresa.getCuenta(),Element.ALIGN_LEFT);
			}
			cb.setColorFill(textColor);
			createContent(cb,32,72,context.getString(R.string.forma_pago)+": ",Element.ALIGN_LEFT);
			String[] modospago = context.getResources().getStringArray(R.array.modoPago);
			String modopago = modospago[factura.getModoPago()];
			if(factura.getPagado()==1){
				modopago+=" --- "+context.getString(R.string.pagado);
			}
			createContent(cb,105,72,modopago,Element.ALIGN_LEFT);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Draws the delivery mode at y=72 from the modoEntrega string array indexed by
	 * getModoEntrega(); an index outside the array is caught and printed.
	 */
	private void generateFormaEntrega(Empresa empresa, Albaran albaran, Document doc, PdfContentByte cb, int y, int total){
		try{
			cb.setLineWidth(1f);
			cb.setColorFill(textColor);
			createContent(cb,32,72,context.getString(R.string.forma_entrega)+": ",Element.ALIGN_LEFT);
			String[] modosentrega = context.getResources().getStringArray(R.array.modoEntrega);
			String modoentrega = modosentrega[albaran.getModoEntrega()];
			createContent(cb,100,72,modoentrega,Element.ALIGN_LEFT);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Wraps the public description at 145 characters and draws the lines from y=90 downward, 15
	 * points apart; a null description draws nothing.
	 */
	private void generateDesPublica(Empresa empresa, Presupuesto p, Document doc, PdfContentByte cb){
		try{
			cb.setColorFill(textColor);
			if(p.getDesPublica()!=null){
				String[] textLines = getTextLines(p.getDesPublica(), 145);
				int y=90;
				for(int i=0;i<textLines.length;i++){
					createContent(cb,32,y,textLines[i],Element.ALIGN_LEFT);
					y-=15;
				}
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Lays out the totals block starting 100 points below y. Each rate takes 20 points for base
	 * and tax plus 10 per surcharge or withholding line, followed by the overall tax, surcharge
	 * and withholding totals and the grand total under a rule. Example with y=400, one rate and no
	 * extras: rule at 310, base at 295, tax at 285, total tax at 265, closing rule at 240, grand
	 * total at 245.
	 */
	private void generateLayoutTotal(Document doc,PdfContentByte cb, Cliente cliente, HashMap<Integer, Float> biIva, HashMap<Integer, Float> cuotaIva, HashMap<Integer, Float> cuotaRecargo, HashMap<Integer, Float> cuotaRetencion, Float totalIva, Float totalRecargo,Float totalRetencion, Float totalFactura, HashMap<Integer, Iva> ivas, int y){
		try{
			cb.setLineWidth(1f);
			int renglon=y-100;
			cb.setColorFill(Color.LIGHT_GRAY);
			if(cliente!=null && (cliente.getRecargo()==1 || cliente.getRetencion()==1)){
				cb.rectangle(20, renglon+10, 550, 2);
			
			}else{
				cb.rectangle(20, renglon+10, 550, 2);
			}
			cb.fill();
			// Rates appear in HashMap key order, which HashMap does not tie to the order the
			// products were added.
			Integer[] idIvas=biIva.keySet().toArray(new Integer[0]);
			cb.setColorFill(textColor);
			for(int i_iva=0;i_iva<idIvas.length;i_iva++){
				createContent(cb,382,renglon-5, IVAorIGIC.base_imponible_iva(context)+" ("+ivas.get(idIvas[i_iva]).getListViewTipo()+"): ",Element.ALIGN_LEFT);
				// Amounts are right-aligned, so they all end at x=565.
				createContent(cb,565,renglon-5, formatFloat(biIva.get(idIvas[i_iva])),Element.ALIGN_RIGHT);
				createContent(cb,382,renglon-15,IVAorIGIC.cuota_iva(context)+" "+ivas.get(idIvas[i_iva]).getListViewTipo()+": ",Element.ALIGN_LEFT);
				createContent(cb,565,renglon-15, formatFloat(cuotaIva.get(idIvas[i_iva])),Element.ALIGN_RIGHT);
				renglon=renglon-20;
				
				
				if(cliente!=null && cliente.getRecargo()==1){
					createContent(cb,382,renglon-5, context.getString(R.string.cuota_recargo)+" "+ivas.get(idIvas[i_iva]).getListViewRecargo()+": ",Element.ALIGN_LEFT);
					createContent(cb,565,renglon-5, formatFloat(cuotaRecargo.get(idIvas[i_iva])),Element.ALIGN_RIGHT);
					
					renglon=renglon-10;
				}
				if(cliente!=null && cliente.getRetencion()==1){
					createContent(cb,382,renglon-5, context.getString(R.string.cuota_retencion)+" "+ivas.get(idIvas[i_iva]).getListViewRetencion()+": ",Element.ALIGN_LEFT);
					createContent(cb,565,renglon-5, formatFloat(cuotaRetencion.get(idIvas[i_iva])),Element.ALIGN_RIGHT);
					
					renglon=renglon-10;
				}
			}
			renglon=renglon-10;
			
			cb.setColorFill(textColor);
			createContent(cb,382,renglon-5, IVAorIGIC.total_iva(context)+": ",Element.ALIGN_LEFT);
			createContent(cb,565,renglon-5,formatFloat(totalIva),Element.ALIGN_RIGHT);
			renglon=renglon-20;
			if(cliente!=null && cliente.getRecargo()==1){
				cb.setColorFill(textColor);
				createContent(cb,382,renglon-5, IVAorIGIC.total_recargo(context)+": ",Element.ALIGN_LEFT);
				createContent(cb,565,renglon-5, formatFloat(totalRecargo),Element.ALIGN_RIGHT);
				renglon=renglon-20;
			}
			if(cliente!=null && cliente.getRetencion()==1){
				cb.setColorFill(textColor);
				createContent(cb,382,renglon-5, IVAorIGIC.total_retencion(context)+": ",Element.ALIGN_LEFT);
				createContent(cb,565,renglon-5, formatFloat(totalRetencion),Element.ALIGN_RIGHT);
				renglon=renglon-20;
			}
			cb.setColorFill(Color.LIGHT_GRAY);
			cb.rectangle(20, renglon-10, 550, 2);
			cb.fill();
			cb.setColorFill(textColor);
			createContent(cb,382,renglon-5, context.getString(R.string.total)+": ",Element.ALIGN_LEFT);
			createContent(cb,565,renglon-5, formatFloat(totalFactura),Element.ALIGN_RIGHT);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	private void generateHeaderBox(PdfContentByte cb) {
		
	}
	/**
	 * Draws the two gray rules at total+30 and total+15 and the bold column headings between them
	 * at total+20, advancing x by each slot's column width. With the default order the headings
	 * start at x 25, 85, 415, 460, 505 and 540.
	 */
	private void generateLayout(PdfContentByte cb, int total, int y) {
		try {
			cb.setLineWidth(1f);
			cb.setColorFill(Color.LIGHT_GRAY);
			cb.rectangle(20, total+30, 550, 2);
			cb.fill();
			cb.setColorFill(Color.LIGHT_GRAY);
			cb.rectangle(20, total+15, 550, 2);
			cb.fill();

			cb.setColorFill(textHeadColor);
			int posX=25;
			for(int i=0;i<arraySize.length;i++){
				//Dibujo las cabeceras
				int pos=arraySize[arrayPos[i]];
				createHeadings(cb,posX,total+20,arrayText[arrayPos[i]].toUpperCase(),8);

				posX=posX+pos;
			}
			
			// Leaves the fill color at borderColor for whatever is drawn next.
			cb.setColorFill(borderColor);

		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Delivery-note headings show only the columns with id up to CONCEPTO, each widened by 20
	 * points; with the defaults, quantity starts at x=25 and concept at 105.
	 */
	private void generateLayoutAlbaran(PdfContentByte cb, int total, int y) {
		try {
			cb.setLineWidth(1f);
			cb.setColorFill(Color.LIGHT_GRAY);
			cb.rectangle(20, total+30, 550, 2);
			cb.fill();
			cb.setColorFill(Color.LIGHT_GRAY);
			cb.rectangle(20, total+15, 550, 2);
			cb.fill();

			cb.setColorFill(textHeadColor);
			int posX=25;
			for(int i=0;i<arraySize.length;i++){
				if(arrayPos[i]<=CONCEPTO){
					//Dibujo las cabeceras
					int pos=arraySize[arrayPos[i]];
					pos=pos+20;
					createHeadings(cb,posX,total+18,arrayText[arrayPos[i]].toUpperCase(),8);
		
					posX=posX+pos;
				}
			}
			
			cb.setColorFill(borderColor);

		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Re-encodes the bitmap as JPEG at quality 100 so the PDF library can read it, then places it
	 * large (65%) or small (25%) according to settings. UnsatisfiedLinkError is an Error, not an
	 * Exception, so it has its own catch and a failed logo never stops generation; a null logo
	 * draws nothing.
	 */
	private void generateLogo(Document doc,PdfContentByte cb, Bitmap logo) {
		if(logo!=null){
			try {
				  ByteArrayOutputStream stream = new ByteArrayOutputStream();
				  logo.compress(Bitmap.CompressFormat.JPEG , 100, stream);
				  Image companyLogo = Image.getInstance(stream.toByteArray());
				  if(ConfiguracionActivity.mostrarLogoGrandePDF(context)){
					  companyLogo.setAbsolutePosition(25,670);
					  companyLogo.scalePercent(65);
				  }else{
					  companyLogo.setAbsolutePosition(25,730);
					  companyLogo.scalePercent(25);
				  }
				  cb.addImage(companyLogo);
			} catch (DocumentException dex) {
				dex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
			}
		}	
	}

	/**
	 * Draws tag and text in bold only when text is non-null and non-empty, and reports whether it
	 * did, so callers move down 14 points only for lines actually shown and empty fields leave no
	 * gaps.
	 */
	private boolean showText(PdfContentByte cb, float x, float y, String tag,String text, int size){
		boolean isShowed=false;
		if(text!=null && !text.equals("") && text.length()!=0){
			createHeadings(cb,x,y,tag+text, size);
			isShowed=true;
		}
		
		return isShowed;
	}
	/**
	 * Company block at x=200 from y=810 downward; fields must already be non-null because
	 * createHeadings trims them.
	 */
	private void generateHeaderEmpresa(PdfContentByte cb, Empresa empresa, int size) {
		cb.setColorFill(textColor);
		createHeadings(cb,200,810,empresa.getNombre(),size+2);
		createHeadings(cb,200,796,empresa.getDireccion(),size);
		createHeadings(cb,200,782,empresa.getPoblacion()+" "+context.getString(R.string.cpabrev)+": "+empresa.getCP()+" "+empresa.getProvincia(),size);
		int pos=768;
		boolean isShowed=showText(cb, 200, pos, context.getString(R.string.tel)+": ", empresa.getTelefono(),size);
		if(isShowed){
			pos-=14;
		}
		if(showText(cb, 200, pos, context.getString(R.string.fax)+": ", empresa.getFax(),size)){
			pos-=14;
		}
		if(showText(cb, 200, pos, context.getString(R.string.cif)+": ", empresa.getCIF(),size)){
			pos-=14;
		}
		showText(cb, 200, pos, context.getString(R.string.mail)+": ", empresa.getMail(),size);

	}

	/**
	 * Code and date labels at x=400 with their values at x=460. The date pattern comes from the
	 * formatFecha resource, so its layout follows the device language.
	 */
	private void generateHeaderDatos(PdfContentByte cb,
			Presupuesto presupuesto, int size) {
		cb.setColorFill(textColor);
		createHeadings(cb,400,773,context.getString(R.string.codigo),size+2);
		createHeadings(cb,400,753,context.getString(R.string.fecha),size+2);
		createHeadings(cb,460,773,presupuesto.getCodigo(),size);
		
		SimpleDateFormat df = new SimpleDateFormat(context.getString(R.string.formatFecha));
		createHeadings(cb,460,753,df.format(presupuesto.getFecha()),size);
		
	}

	/**
	 * Client block at x=40 from y=673 downward, with the optional phone, fax, tax id and mail
	 * lines from y=614 in 14-point steps.
	 */
	private void generateHeaderCliente(PdfContentByte cb, Cliente cliente, int size) {
		cb.setColorFill(textColor);
		int X=40;
		createHeadings(cb,X,673,cliente.getNombre(),size+2);
		createHeadings(cb,X,652,cliente.getDireccion(),size);
		createHeadings(cb,X,638,cliente.getPoblacion()+" "+context.getString(R.string.cpabrev)+": "+cliente.getCP()+" "+cliente.getProvincia(),size);
		int pos=614;
		boolean isShowed=showText(cb, X, pos, context.getString(R.string.tel)+": ", cliente.getTelefono(),size);
		if(isShowed){
			pos-=14;
		}
		if(showText(cb, X, pos, context.getString(R.string.fax)+": ", cliente.getFax(),size)){
			pos-=14;
		}
		if(showText(cb, X, pos, context.getString(R.string.cif)+": ", cliente.getCIF(),size)){
			pos-=14;
		}
		showText(cb, X, pos, context.getString(R.string.mail)+": ", cliente.getMail(),size);

	}
	
	/**
	 * Draws one product row with values right-aligned at each column's running right edge. For a
	 * default invoice the right edges are 75, 405, 450, 495, 530 and 565, and the concept starts
	 * at 405-330+10=85. Delivery notes add 20 points before each shown column and skip the rest.
	 */
	private void generateProduct(Document doc,PdfContentByte cb, int index, int y, ProductoPresupuesto producto, Cliente cliente){
		try {
			int posX=15;
			int pos;
			String descuento="";
			String ivayRecargo=producto.getListViewIva();
			if(cliente!=null){
				descuento=cliente.getListViewDescuento();
				if(cliente.getRecargo()==1){
					// Surcharge clients see rate and surcharge together in the tax column instead
					// of the product's plain tax text.
					ivayRecargo=producto.getIva().getTipo()+"/"+producto.getListViewRecargo();
				}
			}
			String[] values={producto.getListViewCantidad(),(producto.getListViewCodigo()+" - "+producto.getListViewConcepto()),producto.getListViewPrecio(),producto.getListViewPrecioTotal(),descuento,ivayRecargo};
			cb.setColorFill(textColor);
			for(int i=0;i<arraySize.length;i++){
				
				if(type_document==ALBARAN){
					if(arrayPos[i]<=CONCEPTO){
						posX=posX+20;
						pos=arraySize[arrayPos[i]];
						posX=posX+pos;
					}else{
						continue;
					}
				}else{
					pos=arraySize[arrayPos[i]];
					posX=posX+pos;
				}
				if(arrayPos[i]==CONCEPTO){
					String[] textLines=getTextLines(values[arrayPos[i]], 85);
					// The separator sits 10 points above one line below the last wrapped line; for
					// one line at y=515 it is at 510.
					cb.rectangle(20, y-(textLines.length*15)+10, 550, 1);//(caracteres+extra)*15 extra = renglon por defecto
					for(int j=0;j<textLines.length;j++){
						createContent(cb,posX-pos+10,y,textLines[j],Element.ALIGN_LEFT);
						y=y-15;
					}
					// y ends on the concept's last line, so columns placed after the concept in
					// slot order are drawn on that line, and those before it on the first line.
					y=y+15;//para volver 1 renglon hacia arriba
			    }else{
					createContent(cb,posX,y,values[arrayPos[i]],Element.ALIGN_RIGHT);
				}
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Greedy word wrap: a word joins the line while the line length plus the word length stays
	 * below lsize. Example: "Ab cd" with lsize 5 gives "Ab " and "cd ". Trailing spaces are kept
	 * and trimmed at drawing time. A word of lsize or more emits the current line first even when
	 * it is empty. Empty input yields no lines, because a final line of length 1 or less is
	 * dropped.
	 */
	private String[] getTextLines(String string, int lsize) {
		String[] words = string.split(" ");
		String line="";
		ArrayList<String> lines=new ArrayList<String>();
		for(int j=0;j<words.length;j++){
			if(line.length()+words[j].length()<lsize){
				line+=words[j]+" ";
			}else{
				lines.add(line);
				line=words[j]+" ";// resetea la linea
			}
		}
		if(line.length()>1){
			lines.add(line);
		}
		return lines.toArray(new String[0]);
	}

	/**
	 * Bold text with its baseline starting at (x,y); text is trimmed, so a null value throws.
	 */
	private void createHeadings(PdfContentByte cb, float x, float y, String text, int size){
		cb.beginText();
		cb.setFontAndSize(bfBold, size);
		cb.setTextMatrix(x,y);
		cb.showText(text.trim());
		cb.endText();
	}
	/**
	 * Prints the one-based page number right-aligned at (570,25) and a gray rule at y=35, then
	 * advances the counter, so each call numbers the next page.
	 */
	private void printPageNumber(PdfContentByte cb){
	    cb.beginText();
	    cb.setFontAndSize(bfBold, 8);
	    cb.setColorFill(textColor);
	    cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, context.getString(R.string.page_num)+(pageNumber+1), 570 , 25, 0);
	    cb.endText();
	    pageNumber++;
	    cb.setColorFill(Color.LIGHT_GRAY);
		cb.rectangle(20, 35, 550, 2);
		cb.fill();
	}

	/**
	 * Regular font at a fixed 8 points, aligned around x according to align (left, right or
	 * center).
	 */
	private void createContent(PdfContentByte cb, float x, float y, String text, int align){
		cb.beginText();
	    cb.setFontAndSize(bf, 8);
		cb.showTextAligned(align, text.trim(), x, y, 0);
		cb.endText();
	}

	private void initializeFonts() {
		try {
			// Built-in Helvetica fonts with the CP1252 encoding, not embedded (third argument
			// false).
			bfBold = BaseFont.createFont("Helvetica-Bold", BaseFont.CP1252, false);
			bf = BaseFont.createFont("Helvetica", BaseFont.CP1252, false);
		} catch (DocumentException de) {
			de.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Uses the device's default-locale currency format, which rounds to the currency's digits, for
	 * example 22.716 to two decimals for a two-decimal currency.
	 */
	private String formatFloat(float fl) {
		NumberFormat formatoImporte = NumberFormat.getCurrencyInstance();
		return formatoImporte.format(fl);
	}


}
