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

@SuppressLint("NewApi")
public class GenerarModel3PDF implements GenerarModel {

	private Context context;
	/**
	 * CONCEPTO is a column index and shares its value with PRESUPUESTO, a document type; the two
	 * are unrelated.
	 */
	private static final int CONCEPTO=1;
	private static final int FACTURA=0;
	private static final int PRESUPUESTO=1;
	private static final int ALBARAN=2;
	/**
	 * Each public generar method sets this before drawing. generateProduct reads it to show only
	 * quantity and concept for an albaran.
	 */
	private int type_document=FACTURA;  //Define si el pdf se va generar para una factura, un presupuesto o un albaran
	/**
	 * These arrays are static, so all instances share them and each constructor rewrites them from
	 * the preferences.
	 */
	private static String[] arrayText=new String[6];
	/**
	 * Column widths in points, indexed by column (0 quantity, 1 concept, 2 unit price, 3 total, 4
	 * discount, 5 IVA), not by display slot. They add up to 60 + 330 + 45 + 45 + 35 + 35 = 550,
	 * the width of the bands drawn from x 20 to 570.
	 */
	private static int[] arraySize={60,330,45,45,35,35};
	/**
	 * Maps display slot to column: slot i shows column arrayPos[i]. Every stored value must be 0
	 * to 5, since it indexes arrayText, arraySize and the row values. The defaults give the
	 * natural order.
	 */
	private static int[] arrayPos={0,1,2,3,4,5};
	private int pageNumber=0;
	private static Color textColor=null;
	private static Color textHeadColor=null;
	private static Color backgroundHeadColor=null;
	private static Color borderColor=null;
	private BaseFont bf;
	private BaseFont bfBold;

	/**
	 * Loads labels, column order and colors. IVAorIGIC is initialised before the IVA label is read
	 * from it.
	 */
	public GenerarModel3PDF(Context context) {
		this.context=context;
		IVAorIGIC.initialize(context);
		arrayText[0]=context.getString(R.string.cantidad);
		arrayText[CONCEPTO]=context.getString(R.string.concepto);
		arrayText[2]=context.getString(R.string.precio_unitarioabrev);
		arrayText[3]=context.getString(R.string.precio_total);
		arrayText[4]=context.getString(R.string.descuentoabrev);
		arrayText[5]=IVAorIGIC.iva(context);
		
		// MODE_PRIVATE keeps the preferences private to the app. The color entries hold packed RGB ints.
		SharedPreferences settings  =  context.getSharedPreferences("fichero_configuracion",  Context.MODE_PRIVATE);
		arrayPos[0]=settings.getInt("primera_columna", 0);
		arrayPos[CONCEPTO]=settings.getInt("segunda_columna", 1);
		arrayPos[2]=settings.getInt("tercera_columna", 2);
		arrayPos[3]=settings.getInt("cuarta_columna", 3);
		arrayPos[4]=settings.getInt("quinta_columna", 4);
		arrayPos[5]=settings.getInt("sexta_columna", 5);
		
		//Obtiene colores para el pdf
		textColor=new Color(settings.getInt("color_text_pdf", 0));
		textHeadColor=new Color(settings.getInt("color_text_head_pdf", 16777215));
		backgroundHeadColor=new Color(settings.getInt("color_backgorund_head_pdf", 1052927));
		borderColor=new Color(settings.getInt("color_border_pdf", 0));
	}

	/**
	 * Returns null when generation fails. type_document is set first
	 * because row drawing reads it.
	 */
	public File generarFactura(Factura rellenarFactura) {
		type_document=FACTURA;
		File pdf = null;

			try {
				pdf=generarFacturaTipo(rellenarFactura);
			} catch (Exception e) {		
				e.printStackTrace();
			}

		return pdf;
	}

	public File generarPresupuesto(Presupuesto rellenarPresupuesto) {
		type_document=PRESUPUESTO;
		File pdf = null;
		try {
			pdf=generarPresupuestoTipo(rellenarPresupuesto);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pdf;
	}

	public File generarAlbaran(Albaran rellenarAlbaran) {
		type_document=ALBARAN;
		File pdf = null;
		try {
			pdf=generarAlbaranTipo(rellenarAlbaran);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pdf;
	}

	/**
	 * Generar el documento PDF de una determinada factura con el modelo "Model3"
	 */
	@SuppressLint("NewApi")
	public File generarFacturaTipo(Factura factura) {
		// Exceptions below are printed and make the method return null, so a non-null result is a
		// finished PDF. doc and docWriter are closed in every case.
		Document doc = new Document();
		PdfWriter docWriter = null;
		File documentfile=null;
		initializeFonts();

		try {

			File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Documents/elnonix");
			// From API 23 the public Documents directory is used; earlier versions build the path
			// under the external storage root. The result of mkdirs is ignored, so a directory
			// that still does not exist makes createNewFile throw.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) { //Si el SDK es v6.0 o superior se cambia la ruta
				path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/elnonix");
			}
			if (!path.exists()) { path.mkdirs(); }

			// The client must not be null here, since its id and name go into the file name.
			documentfile = new File(path, File.separator + (context.getString(R.string.factura)+"_"+factura.getCodigo()+"_"+factura.getId()+
					"_"+factura.getCliente().getId()+"_"+factura.getCliente().getNombre()).replace(File.separator, "_") + ".pdf");
			documentfile.createNewFile();

			// FileOutputStream es el objeto que te permite grabar el fichero.
			FileOutputStream fOut  =  new FileOutputStream(documentfile);
			docWriter = PdfWriter.getInstance(doc, fOut);

			//Captura datos de la empresa
			EmpresaSQLite empresaSQLite=new EmpresaSQLite(context);
			Empresa empresa=empresaSQLite.getEmpresa(true);
			empresaSQLite.close();

			// Definiendo metadatos del documento
			doc.addAuthor("www.docs-author.example");
			doc.addCreationDate();
			doc.addProducer();
			doc.addCreator("InstantInvoice (ElnoNix)");
			String tipoDoc=context.getString(R.string.factura);
			doc.addTitle(tipoDoc);
			doc.setPageSize(PageSize.A4);

			//Abrir documento
			doc.open();

			//Datos de linea
			PdfContentByte cb = docWriter.getDirectContent();

			// PDF coordinates start at the bottom left and A4 is about 595 by 842 points. This
			// band therefore covers the full width from y 720 to the top edge, and the strip below
			// it spans 700 to 720.
			cb.setColorFill(Color.DARK_GRAY);
			cb.rectangle(0, 720, 600, 250);
			cb.fill();

			cb.setColorFill(Color.LIGHT_GRAY);
			cb.rectangle(0, 700, 600, 20);
			cb.fill();

			cb.setColorFill(Color.LIGHT_GRAY);

			createHeadings(cb,200,770,tipoDoc.toUpperCase(),20);

			Cliente cliente=factura.getCliente();
			arrayText[5]=IVAorIGIC.iva(context);
			// Widens the IVA heading to include the surcharge label. The change is made in the
			// shared static array.
			if(cliente.getRecargo()==1){ //Modificar texto columna IVA (incluir recargo "RE")
				arrayText[5]=IVAorIGIC.iva(context)+" / "+context.getString(R.string.re);
			}

			int size=ConfiguracionActivity.sizeFontPDF(context); //Tamaño de letra.

			// Nulls are replaced with blank strings because createHeadings trims its text and
			// would throw on null, and concatenation would otherwise print "null".
			if(cliente.getNombre()==null) cliente.setNombre("");
			if(cliente.getDireccion()==null) cliente.setDireccion("");
			if(cliente.getPoblacion()==null) cliente.setPoblacion("");
			if(cliente.getCP()==null) cliente.setCP("");
			if(cliente.getProvincia()==null) cliente.setProvincia("");
			if(cliente.getTelefono()==null) cliente.setTelefono("");
			if(cliente.getFax()==null) cliente.setFax("");
			if(cliente.getCIF()==null) cliente.setCIF("");
			if(cliente.getMail()==null) cliente.setMail("");
			
			generateHeaderCliente(cb,cliente,size);
			
			// Product rows start at 515, below the client and document data that begin at 673.
			// ymax holds the top row of the current page for the column headings.
			int y=515;
			int ymax=y;

			generateLogo(doc,cb,empresa.getLogo());

			if(empresa.getNombre()==null) empresa.setNombre("");
			if(empresa.getDireccion()==null) empresa.setDireccion("");
			if(empresa.getMail()==null) empresa.setMail("");
			if(empresa.getCIF()==null) empresa.setCIF("");
			if(empresa.getCP()==null) empresa.setCP("");
			if(empresa.getPoblacion()==null) empresa.setPoblacion("");
			if(empresa.getProvincia()==null) empresa.setProvincia("");
			if(empresa.getTelefono()==null) empresa.setTelefono("");
			if(empresa.getFax()==null) empresa.setFax("");
			
			generateHeaderEmpresa(cb,empresa,size);
			generateHeaderDatos(cb,factura,size);
			generateHeaderBox(cb);

			ProductoFactura[] productos = factura.getProductos().toArray(new ProductoFactura[0]);

			generateProductos(productos,cliente,empresa, factura, doc, cb, y, ymax);

		}catch (DocumentException de) {
			de.printStackTrace();
			documentfile = null;
		} catch (Exception e) {
			e.printStackTrace();
			documentfile = null;
		} finally {
			if (doc != null) {
				doc.close();
			}
			if (docWriter != null) {
				docWriter.close();
			}
		}

		return documentfile;
	}
	
	/**
	 * Generar el documento PDF de un determinado presupuesto con el modelo "Model3"
	 */
	public File generarPresupuestoTipo(Presupuesto presupuesto){
		Document doc = new Document();
		PdfWriter docWriter = null;
		File documentfile = null;
		initializeFonts();

		try {

			File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Documents/elnonix");
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) { //Si el SDK es v6.0 o superior se cambia la ruta
				path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/elnonix");
			}
			if (!path.exists()) { path.mkdirs(); }

			documentfile = new File(path, File.separator + (context.getString(R.string.presupuesto)+"_"+presupuesto.getCodigo()+"_"+presupuesto.getId()+
					"_"+(presupuesto.getCliente()==null ? "" : presupuesto.getCliente().getId()+"_"+presupuesto.getCliente().getNombre())).replace(File.separator, "_") + ".pdf");
			documentfile.createNewFile();

			// FileOutputStream es el objeto que te permite grabar el fichero.
			FileOutputStream fOut  =  new FileOutputStream(documentfile);
			docWriter = PdfWriter.getInstance(doc, fOut);

			EmpresaSQLite empresaSQLite=new EmpresaSQLite(context);
			Empresa empresa=empresaSQLite.getEmpresa(true);
			
			empresaSQLite.close();

			// Definiendo metadatos del documento
			doc.addAuthor("www.docs-author.example");
			doc.addCreationDate();
			doc.addProducer();
			doc.addCreator("ElnoNix");
			String tipoDoc=context.getString(R.string.presupuesto);
			doc.addTitle(tipoDoc);
			doc.setPageSize(PageSize.A4);

			//Abrir documento
			doc.open();

			//Datos de linea
			PdfContentByte cb = docWriter.getDirectContent();

			cb.setColorFill(Color.DARK_GRAY);
			cb.rectangle(0, 720, 600, 250);
			cb.fill();

			cb.setColorFill(Color.LIGHT_GRAY);
			cb.rectangle(0, 700, 600, 20);
			cb.fill();

			cb.setColorFill(Color.LIGHT_GRAY);

			createHeadings(cb,200,770,tipoDoc.toUpperCase(),20);
			
			int size=ConfiguracionActivity.sizeFontPDF(context); //Tamaño de letra.

			Cliente cliente=presupuesto.getCliente();
			arrayText[5]=IVAorIGIC.iva(context);
			// With a null client, the client header and the surcharge heading are skipped.
			if(cliente!=null){
				if(cliente.getNombre()==null) cliente.setNombre("");
				if(cliente.getDireccion()==null) cliente.setDireccion("");
				if(cliente.getPoblacion()==null) cliente.setPoblacion("");
				if(cliente.getCP()==null) cliente.setCP("");
				if(cliente.getProvincia()==null) cliente.setProvincia("");
				if(cliente.getTelefono()==null) cliente.setTelefono("");
				if(cliente.getFax()==null) cliente.setFax("");
				if(cliente.getCIF()==null) cliente.setCIF("");
				if(cliente.getMail()==null) cliente.setMail("");
				
				generateHeaderCliente(cb,cliente,size);
				
				if(cliente.getRecargo()==1){ //Modificar texto columna IVA (incluir recargo "RE")
					arrayText[5]=IVAorIGIC.iva(context)+" / "+context.getString(R.string.re);
				}
			}
			
			int y=515;
			int ymax=y;

			generateLogo(doc,cb,empresa.getLogo());

			if(empresa.getNombre()==null) empresa.setNombre("");
			if(empresa.getDireccion()==null) empresa.setDireccion("");
			if(empresa.getMail()==null) empresa.setMail("");
			if(empresa.getCIF()==null) empresa.setCIF("");
			if(empresa.getCP()==null) empresa.setCP("");
			if(empresa.getPoblacion()==null) empresa.setPoblacion("");
			if(empresa.getProvincia()==null) empresa.setProvincia("");
			if(empresa.getTelefono()==null) empresa.setTelefono("");
			if(empresa.getFax()==null) empresa.setFax("");
			
			generateHeaderEmpresa(cb,empresa,size);
			generateHeaderDatos(cb,presupuesto,size);
			generateHeaderBox(cb);

			ProductoPresupuesto[] productos = presupuesto.getProductos().toArray(new ProductoPresupuesto[0]);

			generateProductos(productos,cliente,empresa, presupuesto, doc, cb, y, ymax);


		}catch (DocumentException de) {
			de.printStackTrace();
			documentfile = null;
		} catch (Exception e) {
			e.printStackTrace();
			documentfile = null;
		} finally {
			if (doc != null) {
				doc.close();
			}
			if (docWriter != null) {
				docWriter.close();
			}
		}

		return documentfile;
	}
	
	/**
	 * Generar el documento PDF de un determinado albaran con el modelo "Model3"
	 */
	public File generarAlbaranTipo(Albaran albaran){
		Document doc = new Document();
		PdfWriter docWriter = null;
		File documentfile=null;
		initializeFonts();

		try {

			File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Documents/elnonix");
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) { //Si el SDK es v6.0 o superior se cambia la ruta
				path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/elnonix");
			}
			if (!path.exists()) { path.mkdirs(); }

			documentfile = new File(path, File.separator + (context.getString(R.string.albaran)+"_"+albaran.getCodigo()+"_"+albaran.getId()+
					"_"+albaran.getCliente().getId()+"_"+albaran.getCliente().getNombre()).replace(File.separator, "_") + ".pdf");
			documentfile.createNewFile();

			// FileOutputStream es el objeto que te permite grabar el fichero.
			FileOutputStream fOut  =  new FileOutputStream(documentfile);
			docWriter = PdfWriter.getInstance(doc, fOut);

			EmpresaSQLite empresaSQLite=new EmpresaSQLite(context);
			Empresa empresa=empresaSQLite.getEmpresa(true);
			empresaSQLite.close();

			// Definiendo metadatos del documento
			doc.addAuthor("www.docs-author.example");
			doc.addCreationDate();
			doc.addProducer();
			doc.addCreator("ElnoNix");
			String tipoDoc=context.getString(R.string.albaran);
			doc.addTitle(tipoDoc);
			doc.setPageSize(PageSize.A4);

			//Abrir documento
			doc.open();

			//Datos de linea
			PdfContentByte cb = docWriter.getDirectContent();

			cb.setColorFill(Color.DARK_GRAY);
			cb.rectangle(0, 720, 600, 250);
			cb.fill();

			cb.setColorFill(Color.LIGHT_GRAY);
			cb.rectangle(0, 700, 600, 20);
			cb.fill();

			cb.setColorFill(Color.LIGHT_GRAY);

			createHeadings(cb,200,770,tipoDoc.toUpperCase(),20);
			
			int size=ConfiguracionActivity.sizeFontPDF(context); //Tamaño de letra.
			
			Cliente cliente=albaran.getCliente();
			if(cliente!=null){
				if(cliente.getNombre()==null) cliente.setNombre("");
				if(cliente.getDireccion()==null) cliente.setDireccion("");
				if(cliente.getPoblacion()==null) cliente.setPoblacion("");
				if(cliente.getCP()==null) cliente.setCP("");
				if(cliente.getProvincia()==null) cliente.setProvincia("");
				if(cliente.getTelefono()==null) cliente.setTelefono("");
				if(cliente.getFax()==null) cliente.setFax("");
				if(cliente.getCIF()==null) cliente.setCIF("");
				if(cliente.getMail()==null) cliente.setMail("");
				
				generateHeaderCliente(cb,cliente,size);			
			}

			int y=515;
			int ymax=y;

			generateLogo(doc,cb,empresa.getLogo());

			if(empresa.getNombre()==null) empresa.setNombre("");
			if(empresa.getDireccion()==null) empresa.setDireccion("");
			if(empresa.getMail()==null) empresa.setMail("");
			if(empresa.getCIF()==null) empresa.setCIF("");
			if(empresa.getCP()==null) empresa.setCP("");
			if(empresa.getPoblacion()==null) empresa.setPoblacion("");
			if(empresa.getProvincia()==null) empresa.setProvincia("");
			if(empresa.getTelefono()==null) empresa.setTelefono("");
			if(empresa.getFax()==null) empresa.setFax("");
			
			generateHeaderEmpresa(cb,empresa,size);
			generateHeaderDatos(cb,albaran,size);
			generateHeaderBox(cb);

			// Delivery notes use ProductoPresupuesto rows, the same type as quotes.
			ProductoPresupuesto[] productos = albaran.getProductos().toArray(new ProductoPresupuesto[0]);

			generateProductos(productos,cliente,empresa, albaran, doc, cb, y, ymax);


		}catch (DocumentException de) {
			de.printStackTrace();
			documentfile = null;
		} catch (Exception e) {
			e.printStackTrace();
			documentfile = null;
		} finally {
			if (doc != null) {
				doc.close();
			}
			if (docWriter != null) {
				docWriter.close();
			}
		}
		
		return documentfile;
	}
	
	/**
	 * Draws all rows, breaking pages as needed, and sums base and tax per IVA id for the totals.
	 * Rows with quantity 0 are skipped and leave no gap. y and ymax are the first-page positions
	 * of the first row and the headings.
	 */
	private void generateProductos(ProductoPresupuesto[] productos, Cliente cliente,Empresa empresa, Presupuesto presupuesto, Document doc, PdfContentByte cb, int y, int ymax) {

		//				Bases imponibles de cada uno de los ivas definidos en los productos
		HashMap<Integer,Float> biIva=new HashMap<Integer,Float>();
		HashMap<Integer,Float> cuotaIva=new HashMap<Integer,Float>();
		HashMap<Integer,Float> cuotaRecargo=new HashMap<Integer,Float>();
		HashMap<Integer,Float> cuotaRetencion=new HashMap<Integer,Float>();
		HashMap<Integer,Iva> ivas=new HashMap<Integer, Iva>();
		pageNumber=0;
		Float totalIva=0f;
		Float totalFactura=0f;
		Float totalRecargo=0f;
		Float totalRetencion=0f;

		for (int i = 0; i < productos.length; i++) {
			ProductoPresupuesto producto = productos[i];	        			    				
			if(producto.getCantidad()!=0){
				// Uses the same 85-character limit as generateProduct, so the advance of 15 points
				// per line matches the lines drawn.
				String[] textLines=getTextLines(producto.getListViewCodigo()+" - "+producto.getListViewConcepto(),85);
				generateProduct(doc, cb,i, y, producto,cliente);
				y=y-(textLines.length*15);

				//						Sumar iva y base imponible del producto
				Iva iva=producto.getIva();
				ivas.put(iva.getId(), iva); //Añade iva a la lista IDIva-Iva

				Float bi=0.0F;
				Float cuota=0.0F;
				Float cuotaRe=0.0F;
				Float cuotaRt=0.0F;

				if (iva!=null) {
					bi=biIva.get(iva.getId());
					cuota=cuotaIva.get(iva.getId());
					cuotaRe=cuotaRecargo.get(iva.getId());
					cuotaRt=cuotaRetencion.get(iva.getId());
				}
				// A null base means this is the first product with this IVA id, so the sums start
				// from this row instead of adding to earlier ones.
				if(bi!=null){
					// The discounted base is quantity times price minus the client's percentage
					// discount. For example, 2 × 10 with a 10 % discount gives 20 − 2 = 18. With a
					// rate of 20, a surcharge of 5 and a withholding of 10, this adds 3.6 to the
					// IVA amount, 0.9 to the surcharge and 1.8 to the withholding. If the client
					// has both flags, it adds 18 + 3.6 + 0.9 − 1.8 = 20.7 to the grand total. With
					// no client there is no discount.
					float precioDescontado=(producto.getCantidad()*producto.getPrecio())-
							(producto.getCantidad()*producto.getPrecio()*((cliente==null ? 0 : cliente.getDescuento())*0.01F));
					bi+=precioDescontado;
					float precioIva=precioDescontado*(iva.getTipo()*0.01F);
					float precioRecargo=precioDescontado*(iva.getRecargo()*0.01F);
					float precioRetencion=precioDescontado*(iva.getRetencion()*0.01F);
					
					cuota+=precioIva;
					totalIva+=precioIva;

					if(cliente!=null && cliente.getRecargo()==1){ //Si el cliente es recargo de equivalencia añadir total recargo
						cuotaRe+=precioRecargo;
						totalRecargo+=precioRecargo;
						//Si cliente es retenedor de impuestos
						if(cliente.getRetencion()==1){
							cuotaRt+=precioRetencion;
							totalRetencion+=precioRetencion;
							totalFactura+=(precioDescontado+precioIva+precioRecargo-precioRetencion);
						}else{
							totalFactura+=(precioDescontado+precioIva+precioRecargo);
						}
					}else if(cliente!=null && cliente.getRetencion()==1){ //Si cliente es empresa retenedora
						cuotaRt+=precioRetencion;
						totalRetencion+=precioRetencion;
						totalFactura+=(precioDescontado+precioIva-precioRetencion);
					}else{
						totalFactura+=(precioDescontado+precioIva);
					}

				}else{
					float precioDescontado=(producto.getCantidad()*producto.getPrecio())-
							(producto.getCantidad()*producto.getPrecio()*((cliente==null ? 0 : cliente.getDescuento())*0.01F));
					bi=precioDescontado;
					float precioIva=precioDescontado*(iva.getTipo()*0.01F);
					float precioRecargo=precioDescontado*(iva.getRecargo()*0.01F);
					float precioRetencion=precioDescontado*(iva.getRetencion()*0.01F);
					cuota=precioIva;
					totalIva+=precioIva;

					if(cliente!=null && cliente.getRecargo()==1){ //Si el cliente es recargo de equivalencia añadir total recargo
						cuotaRe=precioRecargo;
						totalRecargo+=precioRecargo;
						if(cliente.getRetencion()==1){
							cuotaRt=precioRetencion;
							totalRetencion+=precioRetencion;
							totalFactura+=(precioDescontado+precioIva+precioRecargo-precioRetencion);
						}else{
							totalFactura+=(precioDescontado+precioIva+precioRecargo);
						}
					}else if(cliente!=null && cliente.getRetencion()==1){ //Si cliente es empresa retenedora
						cuotaRt=precioRetencion;
						totalRetencion+=precioRetencion;
						totalFactura+=(precioDescontado+precioIva-precioRetencion);
					}else{
						totalFactura+=(precioDescontado+precioIva);
					}
				}

				// All four maps are written together under the same IVA id, so they always share
				// one key set. The surcharge and withholding entries stay null unless the client
				// has the matching flag, and generateLayoutTotal reads them only under that same
				// flag.
				biIva.put(iva.getId(), bi);
				cuotaIva.put(iva.getId(), cuota);
				cuotaRecargo.put(iva.getId(), cuotaRe);
				cuotaRetencion.put(iva.getId(), cuotaRt);



				// A limit of 110 points keeps rows above the footer rule at y 35. The check runs
				// after the row is drawn, so a row started above the limit can reach below it. A
				// new page restarts rows at 700, and its column headings are drawn later at ymax +
				// 15 to ymax + 20.
				if(y<110) { //Si ha llegado al final de la hoja dibuja el layout, crea una nueva pagina y resetea la variable y para que empieze otra vez el for
					if(presupuesto instanceof Albaran) generateLayoutAlbaran(cb,ymax,y);
					else generateLayout(cb,ymax,y);
					printPageNumber(cb); //Escribir número de página


					doc.newPage();
					y=ymax=700;
				}

			}
		}


		// An albaran gets only quantity and concept headings plus its delivery mode, with no tax
		// totals. Everything else gets full headings and the totals box just below the last row.
		// Headings are drawn after the rows, at the current page's ymax.
		if (presupuesto!=null && presupuesto instanceof Albaran) {
			generateLayoutAlbaran(cb, ymax, y);
			generateFormaEntrega(empresa, (Albaran) presupuesto,doc, cb,y,ymax);
		}else{
			generateLayout(cb,ymax,y);
			// The totals end 50 points below y, 20 lower per surcharge/withholding total, and each
			// rate takes 20 points plus 10 per such row; below the row limit they go to a new page.
			int extra=(cliente!=null && cliente.getRecargo()==1 ? 1 : 0)+(cliente!=null && cliente.getRetencion()==1 ? 1 : 0);
			if(y-50-biIva.size()*(20+10*extra)-20*extra<110) {
				printPageNumber(cb); //Escribir número de página
				doc.newPage();
				y=ymax=700;
			}
			generateLayoutTotal(doc, cb,cliente, biIva, cuotaIva, cuotaRecargo, cuotaRetencion, totalIva, totalRecargo, totalRetencion, totalFactura, ivas,y);
		}
		generateDesPublica(empresa,presupuesto,doc,cb);
		if(presupuesto!=null && presupuesto instanceof Factura){
			generateFormaPago(empresa,(Factura) presupuesto,doc,cb,y,ymax);
		}
		printPageNumber(cb); //Escribir número de página
	}

	private void generateFormaPago(Empresa empresa, Factura factura, Document doc,PdfContentByte cb, int y, int ymax) {
		try {
			cb.setLineWidth(1f); //Grosor línea


			// Payment lines sit at y 62 and 72, below the public description that starts at 90 and
			// above the footer rule at 35.
			int renglon=62;		    		

			// Mode 1 also prints the company account. The mode indexes R.array.modoPago, so it
			// must be within that array.
			if(factura.getModoPago()==1){
				//Imprimir numero de cuenta
				cb.setColorFill(textColor);

				createContent(cb,32,renglon,context.getString(R.string.cuenta)+": ",Element.ALIGN_LEFT);
				createContent(cb,32+68,renglon,empresa.getCuenta()==null ? "" : empresa.getCuenta(),Element.ALIGN_LEFT);
			}
			renglon+=10;

			//Imprimir forma de pago y su estado.
			cb.setColorFill(textColor);

			createContent(cb,32,renglon,context.getString(R.string.forma_pago)+": ",Element.ALIGN_LEFT);

			String[] modospago=context.getResources().getStringArray(R.array.modoPago);
			String modopago=modospago[factura.getModoPago()];
			if(factura.getPagado()==1){
				modopago=modopago+" --- "+context.getString(R.string.pagado);
			}
			createContent(cb,32+73,renglon,modopago,Element.ALIGN_LEFT);


		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	private void generateFormaEntrega(Empresa empresa, Albaran albaran,Document doc, PdfContentByte cb,int y, int ymax) {
		try {
			cb.setLineWidth(1f); //Grosor línea


			int coordx=32;
			int coordy=72;

			//Imprimir forma de entrega
			cb.setColorFill(textColor);

			createContent(cb,coordx,coordy,context.getString(R.string.forma_entrega)+": ",Element.ALIGN_LEFT);

			String[] modosentrega=context.getResources().getStringArray(R.array.modoEntrega);
			// The delivery mode indexes R.array.modoEntrega and must be within it.
			String modoentrega=modosentrega[albaran.getModoEntrega()];
			createContent(cb,coordx+68,coordy,modoentrega,Element.ALIGN_LEFT);


		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Crea un campo con la descripción pública (si la tiene).
	 */
	private void generateDesPublica(Empresa empresa, Presupuesto p,
			Document doc, PdfContentByte cb) {
		try{					    				
			cb.setColorFill(textColor);

			// The description is wrapped at 145 characters and printed 15 points per line downward
			// from 90. An empty description gives no lines.
			if(p.getDesPublica()!=null){
				int coordx=32;

				String[] textLines=getTextLines(p.getDesPublica(),145);
				int coordy=90;

				for(int i=0;i<textLines.length;i++){
					createContent(cb,coordx,coordy,textLines[i],Element.ALIGN_LEFT);
					coordy-=15;
				}
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Crea el apartado donde se guardan los totales de cada uno de los ivas y el total de la factura en el pdf. Este campo es
	 * el que permanece juntado a la tabla de productos y no va al final de la hoja.
	 * @param cliente
	 * @param biIva HashMap para guardar el IDIva y su base imponible.
	 * @param cuotaIva HashMap para guardar el IDIva y su cuota iva.
	 * @param cuotaRecargo HashMap para guardar el IDIva y su cuota recargo.
	 * @param cuotaRetencion HashMap para guardar el IDIva y su cuota retencion.
	 * @param totalIva total cuota iva
	 * @param totalRecargo total cuota recargo
	 * @param totalRetencion total cuota retencion
	 * @param totalFactura total factura
	 * @param ivas tipo iva a partir del ID
	 */
	private void generateLayoutTotal(Document doc, PdfContentByte cb,
			Cliente cliente, HashMap<Integer, Float> biIva,
			HashMap<Integer, Float> cuotaIva,
			HashMap<Integer, Float> cuotaRecargo,
			HashMap<Integer, Float> cuotaRetencion, Float totalIva,
			Float totalRecargo, Float totalRetencion, Float totalFactura,
			HashMap<Integer, Iva> ivas, int y) {
		//  Rectángulo que incluye las bases imponibles de cada uno de los ivas definidos en los productos y cuotas
		try{
			cb.setLineWidth(1f); //Grosor línea
			int renglon=y-10;

			cb.setColorFill(Color.LIGHT_GRAY);
			// Each rate takes 20 points of height, 30 when the client has surcharge or
			// withholding and 40 with both. For example, two rates without either give a band
			// starting at renglon − 40 with height 50.
			if(cliente!=null && (cliente.getRecargo()==1 || cliente.getRetencion()==1)){
				int alto=cliente.getRecargo()==1 && cliente.getRetencion()==1 ? 40 : 30;
				cb.rectangle(20, renglon-(biIva.size()*alto), 550, (biIva.size()*alto)+10);
			}else{
				cb.rectangle(20, renglon-(biIva.size()*20), 550, (biIva.size()*20)+10);
			}
			cb.fill();

			// HashMap gives no fixed order, so the rate rows may come out in any order.
			Integer[] idIvas=biIva.keySet().toArray(new Integer[0]);
			cb.setColorFill(textColor);
			for(int i=0; i<idIvas.length; i++){
				createContent(cb,382,renglon-5,IVAorIGIC.base_imponible_iva(context)+" "+"("+ivas.get(idIvas[i]).getListViewTipo()+"): ",Element.ALIGN_LEFT);
				createContent(cb,565,renglon-5,formatFloat(biIva.get(idIvas[i])),Element.ALIGN_RIGHT);
				createContent(cb,382,renglon-15,IVAorIGIC.cuota_iva(context)+" "+ivas.get(idIvas[i]).getListViewTipo()+": ",Element.ALIGN_LEFT);
				createContent(cb,565,renglon-15,formatFloat(cuotaIva.get(idIvas[i])),Element.ALIGN_RIGHT);
				renglon-=20;
				if(cliente!=null && cliente.getRecargo()==1){ //Si el cliente es de recargo de equivalencia añadir total recargo
					createContent(cb,382,renglon-5,context.getString(R.string.cuota_recargo)+" "+ivas.get(idIvas[i]).getListViewRecargo()+": ",Element.ALIGN_LEFT);
					createContent(cb,565,renglon-5,formatFloat(cuotaRecargo.get(idIvas[i])),Element.ALIGN_RIGHT);
					renglon-=10;
				}
				if(cliente!=null && cliente.getRetencion()==1){ //Si el cliente es retenedor de impuestos añadir total retencion
					createContent(cb,382,renglon-5,context.getString(R.string.cuota_retencion)+" "+ivas.get(idIvas[i]).getListViewRetencion()+": ",Element.ALIGN_LEFT);
					createContent(cb,565,renglon-5,formatFloat(cuotaRetencion.get(idIvas[i])),Element.ALIGN_RIGHT);
					renglon-=10;
				}
		    }
			renglon-=10;
			
			//Imprimir cuota total de todos los ivas.
			cb.setColorFill(Color.LIGHT_GRAY);
		    cb.rectangle(20, renglon-10, 550, 20);
		    cb.fill();
		    cb.setColorFill(textColor);
		    createContent(cb,382,renglon-5,IVAorIGIC.total_iva(context)+": ",Element.ALIGN_LEFT);
			createContent(cb,565,renglon-5,formatFloat(totalIva),Element.ALIGN_RIGHT);
			renglon-=20;
		    if(cliente!=null && cliente.getRecargo()==1){
		    	cb.setColorFill(borderColor);
		    	cb.setColorStroke(borderColor);
		    	cb.rectangle(20, renglon-10, 550, 20);
		    	cb.stroke();
		    	cb.setColorFill(textColor);
		    	createContent(cb,382,renglon-5,IVAorIGIC.total_recargo(context)+": ",Element.ALIGN_LEFT);
				createContent(cb,565,renglon-5,formatFloat(totalRecargo),Element.ALIGN_RIGHT);
			    renglon-=20;
		    }
		    if(cliente!=null && cliente.getRetencion()==1){
		    	cb.setColorFill(borderColor);
		    	cb.setColorStroke(borderColor);
		    	cb.rectangle(20, renglon-10, 550, 20);
		    	cb.stroke();
		    	cb.setColorFill(textColor);
		    	createContent(cb,382,renglon-5,IVAorIGIC.total_retencion(context)+": ",Element.ALIGN_LEFT);
				createContent(cb,565,renglon-5,formatFloat(totalRetencion),Element.ALIGN_RIGHT);
			    renglon-=20;
		    }
		    cb.setColorFill(Color.LIGHT_GRAY);
	    	cb.rectangle(20, renglon-10, 550, 20);
	    	cb.fill();
	    	cb.setColorFill(textColor);
	    	createContent(cb,382,renglon-5,context.getString(R.string.total)+": ",Element.ALIGN_LEFT);
			createContent(cb,565,renglon-5,formatFloat(totalFactura),Element.ALIGN_RIGHT);
			
			//Mostrar el total de la factura en la franja de la cabecera
			cb.setColorFill(textColor);
			// Repeats the grand total in the light strip between y 700 and 720, on the page where
			// the totals land.
			showText(cb,422,705,context.getString(R.string.total)+": ",formatFloat(totalFactura),10);
			
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void generateHeaderBox(PdfContentByte cb) {
	}

	private void generateLayout(PdfContentByte cb, int ymax, int y) {
		try{
			cb.setLineWidth(1f); //Grosor línea
	
			cb.setColorFill(Color.LIGHT_GRAY);
			cb.rectangle(20, ymax+15, 550, 2);
			cb.fill();
	
			cb.setColorFill(textHeadColor);
			int posX=25;
			// Headings start at x 25 and advance by each column's width in display order, sitting
			// just above the light rule at ymax + 15.
			for(int i=0;i<arraySize.length;i++){
				createHeadings(cb,posX,ymax+20,arrayText[arrayPos[i]].toUpperCase(),8);
				int pos=arraySize[arrayPos[i]];
				posX+=pos;
			}
			cb.setColorFill(borderColor);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void generateLayoutAlbaran(PdfContentByte cb, int ymax, int y) {
		try{
			cb.setLineWidth(1f); //Grosor línea
	
			cb.setColorFill(Color.LIGHT_GRAY);
			cb.rectangle(20, ymax+15, 550, 2);
			cb.fill();
	
			cb.setColorFill(textHeadColor);
			int posX=25;
			for(int i=0;i<arraySize.length;i++){
				// Only columns 0 and 1 (quantity and concept) get headings, each 20 points wider,
				// in the same slot order as the rows.
				if(arrayPos[i]>CONCEPTO) continue; //No coger variables que no sean "Cantidad" o "Concepto"
				
				createHeadings(cb,posX,ymax+18,arrayText[arrayPos[i]].toUpperCase(),8);
				int pos=arraySize[arrayPos[i]]+20; //Ampliar el tamaño para el concepto y la cantidad.
				posX+=pos;
			}
			cb.setColorFill(borderColor);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void generateLogo(Document doc, PdfContentByte cb, Bitmap bitmap) {
		if(bitmap!=null){
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// The bitmap is re-encoded as JPEG at quality 100 so iText can read it from bytes.
				// In large mode it is placed at (25, 670) at 65 %; otherwise at (25, 730) at 25 %,
				// inside the dark band.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				Image companyLogo = Image.getInstance(stream.toByteArray());
				
				if(ConfiguracionActivity.mostrarLogoGrandePDF(context)){
					//logo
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
			} catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Imprime un campo con nombre y texto.
	 * @return true si el texto no está vacío y se ha impreso
	 */
	private boolean showText(PdfContentByte cb, float x, float y, String nombre, String text, int size){
		// Null or empty values print nothing and return false. Callers move down 14 points only
		// after a printed line, so missing fields leave no gaps.
		if(text!=null && !text.equals("") && text.length()!=0){
			createHeadings(cb,x,y,nombre+text,size);
			return true;
		}else{
			return false;
		}
		
	}
	
	/**
	 * Completa los datos de la empresa en la cabecera.
	 */
	private void generateHeaderEmpresa(PdfContentByte cb, Empresa empresa,int size){	   
        
        // Company details are printed in white on the dark top band, from y 810 down at x 400.
        cb.setColorFill(Color.WHITE);
        
	    //datos empresa
		int p=810;
		
		createHeadings(cb,400,p,empresa.getNombre(),size+2);

		int pos=796;
		createHeadings(cb,400,pos,empresa.getDireccion(),size);
		pos=782;
		createHeadings(cb,400,pos,empresa.getPoblacion()+" "+context.getString(R.string.cpabrev)+": "+empresa.getCP()+" "+empresa.getProvincia(),size);
		pos=768;
		if(showText(cb,400,pos,context.getString(R.string.tel)+": ",empresa.getTelefono(),size)) pos-=14;
		if(showText(cb,400,pos,context.getString(R.string.fax)+": ",empresa.getFax(),size)) pos-=14;
	    if(showText(cb,400,pos,context.getString(R.string.cif)+": ",empresa.getCIF(),size)) pos-=14;
	    showText(cb,400,pos,context.getString(R.string.mail)+": ",empresa.getMail(),size);
    	
	}

	private void generateHeaderDatos(PdfContentByte cb,Presupuesto presupuesto,int size){
		int y=673;

		cb.setColorFill(textColor);

		createHeadings(cb,355,y,context.getString(R.string.codigo),size+2);
		createHeadings(cb,355,y-20,context.getString(R.string.fecha),size+2);

		createHeadings(cb,427,y,presupuesto.getCodigo(),size);
		// The date pattern comes from a string resource, so it can differ per language.
		SimpleDateFormat df=new SimpleDateFormat(context.getString(R.string.formatFecha));

		
		createHeadings(cb,427,y-20,df.format(presupuesto.getFecha()),size);
	}
	
	private void generateHeaderCliente(PdfContentByte cb,Cliente cliente, int size){
		int y=673;
		int x=40;

		cb.setColorFill(textColor);
	
		createHeadings(cb,x,y,cliente.getNombre(),size+2);
		createHeadings(cb,x,y-21,cliente.getDireccion(),size);
		createHeadings(cb,x,y-35,cliente.getPoblacion()+" "+context.getString(R.string.cpabrev)+": "+cliente.getCP()+" "+cliente.getProvincia(),size);
		int pos=y-59;
		if(showText(cb,x,pos,context.getString(R.string.tel)+": ",cliente.getTelefono(),size)) pos-=14;
		if(showText(cb,x,pos,context.getString(R.string.fax)+": ",cliente.getFax(),size)) pos-=14;
	    if(showText(cb,x,pos,context.getString(R.string.cif)+": ",cliente.getCIF(),size)) pos-=14;
	    showText(cb,x,pos,context.getString(R.string.mail)+": ",cliente.getMail(),size);
	}

	private void generateProduct(Document doc, PdfContentByte cb, int index,
			int y, ProductoPresupuesto producto, Cliente cliente) {
		try{
			String concepto=producto.getListViewCodigo()+" - "+producto.getListViewConcepto();

			String descuento="";
			String ivayRecargo=producto.getListViewIva();
			if(cliente!=null){
				descuento=cliente.getListViewDescuento();
				if(cliente.getRecargo()==1){
					ivayRecargo=producto.getIva().getTipo()+"/"+producto.getListViewRecargo();
				}
			}

			String[] values={
					producto.getListViewCantidad(),
					concepto,
					producto.getListViewPrecio(), //Precio
					producto.getListViewPrecioTotal(), //Total
					descuento, //Descuento
					ivayRecargo //IVA
			};

			// After adding a column's width, posX sits on that column's right edge. Figures are
			// right-aligned there, and the concept is left-aligned 10 points in from its left
			// edge. For an albaran only quantity and concept are drawn, each moved 20 points right
			// to match the wider headings of generateLayoutAlbaran.
			int posX=15;
			cb.setColorFill(textColor);
			for(int i=0; i<arraySize.length; i++){
				
				if(type_document == ALBARAN){
					if(arrayPos[i]>CONCEPTO) //Si no es cantidad o concepto se pasa a la siguiente columna
						continue;
					else //Si es cantidad o concepto aumenta el tamaño
						posX+=20;
				}
				
				int pos=arraySize[arrayPos[i]];
				posX+=pos;

				if(arrayPos[i]==CONCEPTO){
					String[] textLines = getTextLines(values[arrayPos[i]], 85);
					
					for (int j = 0; j < textLines.length ; j++) {
						createContent(cb, posX-pos+10, y, textLines[j], Element.ALIGN_LEFT);
						y-=15;
					}
					// Steps back to the last concept line. Columns shown after the concept are
					// therefore drawn on that line, while earlier ones stay on the first. The
					// change to y is local; the caller advances its own y.
					y+=15;
				}else{
					createContent(cb,posX,y,values[arrayPos[i]],Element.ALIGN_RIGHT);
				}
			}
			
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Devuelve un array con las subcadenas guardadas por líneas de lsize caracteres.
	 * 
	 * @param string Cadena entera a guardar por líneas.
	 * @param lsize Número de caracteres en cada línea
	 */
	private String[] getTextLines(String string, int lsize) {
		// Greedy wrap on single spaces: a word is added while the line plus the word stays under
		// lsize. Each line keeps a trailing space, which createContent and createHeadings trim.
		// For example, lsize 10 and "aaa bbbb cc" give "aaa bbbb " and "cc ". A word longer than
		// lsize gets a line of its own and is not split.
		String[] words=string.split(" ");
		String line="";
		ArrayList<String> lines=new ArrayList<String>();
	   	for (int j=0; j<words.length; j++) {
	   		if((line.length()+words[j].length())<lsize) line+=words[j]+" ";
	   		else{
	   			lines.add(line);
	   			line=words[j]+" ";
	   		}
	   	}
	   	// A line holding only a trailing space is dropped, so an empty input yields no lines.
	   	if(line.length()>1){
	   		lines.add(line);
	   	}
		return lines.toArray(new String[0]);
	}

	/**
	 * Uses the bold font at the given size. The text must be non-null because it is trimmed.
	 */
	private void createHeadings(PdfContentByte cb, float x, float y, String text, int size){
		cb.beginText();
		cb.setFontAndSize(bfBold, size);
		cb.setTextMatrix(x, y);
		cb.showText(text.trim());		
		cb.endText();
	}

	private void printPageNumber(PdfContentByte cb) {
		cb.beginText();
		cb.setFontAndSize(bfBold, 8);
		cb.setColorFill(textColor);
		// Prints pageNumber + 1 at the bottom right, then counts the page. pageNumber belongs to
		// the instance and starts at 0.
		cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, context.getString(R.string.page_num)+(pageNumber+1), 570, 25, 0);
		cb.endText();
		pageNumber++;
		
		cb.setColorFill(Color.LIGHT_GRAY);
		cb.rectangle(20,35,550, 2);
		cb.fill();
	}

	/**
	 * Always uses the regular font at 8 points. The text must be non-null because it is trimmed.
	 */
	private void createContent(PdfContentByte cb, float x, float y, String text, int align) {
		cb.beginText();
		cb.setFontAndSize(bf, 8);
		cb.showTextAligned(align, text.trim(), x, y, 0);
		cb.endText();
	}

	private void initializeFonts() {
		try {
			// Standard Helvetica with Windows-1252 encoding, not embedded. If creation fails on
			// the first document, the fonts remain null and the first text call throws.
			bfBold = BaseFont.createFont("Helvetica-Bold",BaseFont.CP1252,	false);
			bf = BaseFont.createFont("Helvetica",BaseFont.CP1252, false);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the currency format of the default locale, so the symbol and separators follow the
	 * device settings.
	 */
	private String formatFloat(float floatvalue){
		NumberFormat format=NumberFormat.getCurrencyInstance();
		return format.format(floatvalue);
	}


	
}
