/*
 * Renders invoices, quotes and delivery notes as A4 PDF files in the device's Documents folder,
 * using the com.lowagie iText API. Each public generar* entry point records the document kind in
 * type_document and calls a matching *Tipo method. That method creates the file and PdfWriter,
 * fills null client and company fields with empty strings, and draws the title, client block,
 * logo, company block and code/date box at fixed coordinates. It then passes the product lines to
 * generateProductos, which writes the rows, breaks pages and ends with the totals or delivery
 * block. Column order, labels and colors are loaded from preferences by the constructor into
 * static fields, and fonts are reloaded by initializeFonts before any text is drawn; coordinates
 * are PDF points measured from the bottom-left corner.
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

@SuppressLint("NewApi")
public class GenerarModel2PDF implements GenerarModel {
	/**
	 * Document-kind codes stored in type_document; generateProduct only compares against ALBARAN,
	 * to drop the priced columns.
	 */
	private static final int FACTURA = 0;
	private static final int ALBARAN = 2;
	private static final int PRESUPUESTO=1;
	private Context context;
	/**
	 * Set by each public generar* method before drawing starts, so generateProduct knows whether
	 * to print all six columns or only quantity and concept.
	 */
	private int type_document=FACTURA;
	/**
	 * Logical index of the concept column; delivery-note layouts keep only logical columns at or
	 * below this index, which are quantity and concept.
	 */
	private final static int CONCEPTO=1;
	/**
	 * Header labels indexed by logical column. The array is static, so every instance shares it;
	 * slot 5 is rewritten per document to add the surcharge label.
	 */
	private static String[] arrayText=new String[6];
	/**
	 * Column widths in points by logical column; they sum to 40+310+60+60+35+45 = 550, the width
	 * of the table frame drawn in generateLayout.
	 */
	private static int[] arraySize={40,310,60,60,35,45};
	/**
	 * Maps display slot i to a logical column, so arraySize[arrayPos[i]] is the width of the i-th
	 * drawn column and texts[arrayPos[i]] is its content; the default is the identity order.
	 */
	private static int[] arrayPos={0,CONCEPTO,2,3,4,5};
	
	/**
	 * Static colors, so the values loaded by the most recently constructed instance apply to all
	 * instances.
	 */
	private static Color textColor=null;
	private static Color textHeadColor=null;
	private static Color backgroundHeadColor=null;
	private static Color borderColor=null;
	/**
	 * Regular and bold Helvetica, assigned by initializeFonts at the start of each *Tipo method;
	 * createContent and createHeadings use them.
	 */
	private BaseFont bf;
	private BaseFont bfBold;
	/**
	 * Zero-based count of pages already numbered; generateProductos resets it and printPageNumber
	 * prints pageNumber+1, then increments it.
	 */
	private int pageNumber=0;
	/**
	 * Loads the column labels, the slot order and the four colors from the private preferences
	 * file, overwriting the shared static arrays.
	 */
	public GenerarModel2PDF(Context context) {
		this.context=context;
		IVAorIGIC.initialize(context);
		arrayText[0]=context.getString(R.string.cantidad);
		arrayText[1]=context.getString(R.string.concepto);
		arrayText[2]=context.getString(R.string.precio_unitarioabrev);
		arrayText[3]=context.getString(R.string.precio_total);
		arrayText[4]=context.getString(R.string.descuentoabrev);
		arrayText[5]=IVAorIGIC.iva(context);
		SharedPreferences prefs=context.getSharedPreferences("fichero_configuracion",
                Context.MODE_PRIVATE);
		// Each display slot reads its logical column from preferences and falls back to its own
		// index, so a missing setting keeps the default order.
		arrayPos[0]=prefs.getInt("primera_columna",0);
		arrayPos[1]=prefs.getInt("segunda_columna",1);
		arrayPos[2]=prefs.getInt("tercera_columna",2);
		arrayPos[3]=prefs.getInt("cuarta_columna",3);
		arrayPos[4]=prefs.getInt("quinta_columna",4);
		arrayPos[5]=prefs.getInt("sexta_columna",5);
		// Colors are stored as packed integers and wrapped directly in Color; when the keys are
		// missing, text and border default to 0.
		textColor=new Color(prefs.getInt("color_text_pdf", 0));
		textHeadColor=new Color(prefs.getInt("color_text_head_pdf", 16777215));
		backgroundHeadColor=new Color(prefs.getInt("color_backgorund_head_pdf", 1052927));
		borderColor=new Color(prefs.getInt("color_border_pdf", 0));
		
	}


	/**
	 * Writes the invoice PDF and returns its File, or null if building the file name or any
	 * drawing step throws; the document and writer are closed in every case.
	 */
	@SuppressLint("NewApi")
	public File generarFacturaTipo(Factura factura) {

		// Especificar que es un documento PDF.
		Document doc = new Document();
		PdfWriter docWriter = null;
		File file=null;
		initializeFonts();
		try {
			//Ruta de almacenamiento...
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
					"/Documents/elnonix");
			// From API level M the public Documents directory is used; older devices build the
			// same folder path under the external storage root.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				dir = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() +
						"/elnonix");
			}



			if (!dir.exists()) {
				dir.mkdirs();
			}
			//Nombre del archivo pdf
			file = new File(dir, File.separator+(context.getString(R.string.factura)+"_"+factura.getCodigo()
					+"_"+factura.getId()+"_"+factura.getCliente().getId()+"_"+factura.getCliente().getNombre()).replace(File.separator, "_")+".pdf");
			try {
				// If the file already exists, the FileOutputStream below truncates it, so
				// regenerating the same invoice overwrites the earlier PDF.
				file.createNewFile();

				FileOutputStream fos = new FileOutputStream(file);
				docWriter = PdfWriter.getInstance(doc, fos);
				// The company record is read once and the helper is closed at once; only the
				// returned Empresa object is used afterwards.
				EmpresaSQLite empresaSQLite=new EmpresaSQLite(context);
				Empresa empresa=empresaSQLite.getEmpresa(true);
				empresaSQLite.close();
				// Agregaremos una metadata.
				doc.addAuthor("www.docgen.example");
				doc.addCreationDate();
				doc.addProducer();
				doc.addCreator("InstantInvoice (ElnoNix)");
				String tipoDoc=context.getString(R.string.factura);
				doc.addTitle(tipoDoc);
				//Hay que abrir doc.
				doc.setPageSize(PageSize.A4);
				doc.open();

				// El acceso al canvas del doc.
				PdfContentByte cb = docWriter.getDirectContent();
				//Empezamos a escribir.
				// Creamos un párrafo y lo agregamos al doc.
				doc.add(new Paragraph("                                                           "+tipoDoc, FontFactory.getFont(
						"Helvetica", 22f, Font.BOLD, textColor)));
				Cliente cliente=factura.getCliente();
				// arrayText is static, so the tax label is reset here; otherwise a surcharge
				// suffix left by a previous client would carry over to this one.
				arrayText[5]=IVAorIGIC.iva(context);
				if (cliente.getRecargo()==1) {
					arrayText[5]=IVAorIGIC.iva(context)+" / "+context.getString(R.string.re);
				}
				int size = ConfiguracionActivity.sizeFontPDF(context);
				// Nulls become empty strings because createHeadings calls trim() on every text and
				// the address line concatenates several fields.
				if (cliente.getNombre()==null) {
					cliente.setNombre("");
				}
				if (cliente.getDireccion()==null) {
					cliente.setDireccion("");
				}
				if (cliente.getPoblacion()==null) {
					cliente.setPoblacion("");
				}
				if (cliente.getCP()==null) {
					cliente.setCP("");
				}
				if (cliente.getProvincia()==null) {
					cliente.setProvincia("");
				}
				if (cliente.getTelefono()==null) {
					cliente.setTelefono("");
				}

				if (cliente.getFax()==null) {
					cliente.setFax("");
				}
				if (cliente.getCIF()==null) {
					cliente.setCIF("");
				}
				if (cliente.getMail()==null) {
					cliente.setMail("");
				}
				generateHeaderCliente(cb, cliente, size);

				// 515 is the baseline of the first product row. total keeps the top of the current
				// page's table, so the header band is drawn between total+15 and total+45.
				int y=515;
				int total=y;
				// The logo is added before the company block; generateHeaderEmpresa moves that
				// block down 50 points when the large logo option is set, so the two do not
				// overlap.
				generateLogo(doc, cb, empresa.getLogo());
				if (empresa.getNombre()==null) {
					empresa.setNombre("");
				}
				if (empresa.getDireccion()==null) {
					empresa.setDireccion("");
				}
				if (empresa.getMail()==null) {
					empresa.setMail("");
				}
				if (empresa.getCIF()==null) {
					empresa.setCIF("");
				}
				if (empresa.getCP()==null) {
					empresa.setCP("");
				}
				if (empresa.getPoblacion()==null) {
					empresa.setPoblacion("");
				}
				if (empresa.getProvincia()==null) {
					empresa.setProvincia("");
				}
				if (empresa.getTelefono()==null) {
					empresa.setTelefono("");
				}
				if (empresa.getFax()==null) {
					empresa.setFax("");
				}
				generateHeaderEmpresa(cb, empresa, size);
				
				generateHeaderDatos(cb, factura, size);
				
				generateHeaderBox(cb);


				// ProductoFactura[] is passed where ProductoPresupuesto[] is expected, and the
				// Factura as a Presupuesto; generateProductos tells the kinds apart with
				// instanceof.
				ProductoFactura[] productos=factura.getProductos().toArray(new ProductoFactura[]{});
				
				generateProductos(productos,cliente,empresa, factura, doc,cb, y, total);
			} 
			catch(DocumentException dex)
			{
				dex.printStackTrace();
				file = null;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				file = null;
			}	
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Closing the document writes out the pending page and finishes the PDF; closing the
			// writer afterwards releases the output stream.
			if (doc != null)			{
				//Cerramos el documento.
				doc.close();
			}
			if (docWriter != null)				{
				//Cerrar el writer
				docWriter.close();
			}
		}
		return file;
	}
	/**
	 * Builds a quote the same way as an invoice, except that the client is optional. Without a
	 * client the file name stops after the id and a trailing underscore (label_code_id_.pdf), the
	 * client block is not drawn and no surcharge label is added.
	 */
	public File generarPresupuestoTipo(Presupuesto presupuesto)
	{
		Document doc = new Document();
		PdfWriter docWriter = null;
		File file = null;
		initializeFonts();
		try 
		{
			//Ruta de almacenamiento...
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
					"/Documents/elnonix");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				dir = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() +
						"/elnonix");
			}


			if (!dir.exists()) 		{
				dir.mkdirs();
			}
			//Nombre del archivo pdf
			file = new File(dir, File.separator+(context.getString(R.string.presupuesto)+"_"+
			presupuesto.getCodigo()+"_"+presupuesto.getId()+"_"+
			(presupuesto.getCliente()==null ? "" : presupuesto.getCliente().getId()+"_"+presupuesto.getCliente().getNombre())).replace(File.separator, "_")+".pdf");
			// Here a single try covers both naming and drawing, so every failure returns null.
			file.createNewFile();
		
				FileOutputStream fos = new FileOutputStream(file);
				docWriter = PdfWriter.getInstance(doc, fos);
				EmpresaSQLite empresaSQLite=new EmpresaSQLite(context);
				Empresa empresa=empresaSQLite.getEmpresa(true);
				empresaSQLite.close();
				// Agregaremos una metadata.
				doc.addAuthor("www.docgen.example");
				doc.addCreationDate();
				doc.addProducer();
				doc.addCreator("ElnoNix");
				String tipoDoc=context.getString(R.string.presupuesto);
				doc.addTitle(tipoDoc);
				//Hay que abrir doc.
				doc.setPageSize(PageSize.A4);
				doc.open();

				// El acceso al canvas del doc.
				PdfContentByte cb = docWriter.getDirectContent();
				//Empezamos a escribir.
				// Creamos un párrafo y lo agregamos al doc.
				doc.add(new Paragraph("                                                           "+tipoDoc, FontFactory.getFont(
						"Helvetica", 22f, Font.BOLD, textColor)));
				int size = ConfiguracionActivity.sizeFontPDF(context);
				Cliente cliente=presupuesto.getCliente();
				// Reset for the same reason as for invoices; the surcharge suffix is appended only
				// inside the non-null client branch.
				arrayText[5]=IVAorIGIC.iva(context);
				if(cliente!=null){
					if (cliente.getNombre()==null) {
						cliente.setNombre("");
					}
					if (cliente.getDireccion()==null) {
						cliente.setDireccion("");
					}
					if (cliente.getPoblacion()==null) {
						cliente.setPoblacion("");
					}
					if (cliente.getCP()==null) {
						cliente.setCP("");
					}
					if (cliente.getProvincia()==null) {
						cliente.setProvincia("");
					}
					if (cliente.getTelefono()==null) {
						cliente.setTelefono("");
					}

					if (cliente.getFax()==null) {
						cliente.setFax("");
					}
					if (cliente.getCIF()==null) {
						cliente.setCIF("");
					}
					if (cliente.getMail()==null) {
						cliente.setMail("");
					}
					generateHeaderCliente(cb, cliente, size);
					if (cliente.getRecargo()==1) {
						arrayText[5]=IVAorIGIC.iva(context)+" / "+context.getString(R.string.re);
					}
				}
				int y=515;
				int total=y;
				generateLogo(doc, cb, empresa.getLogo());
				if (empresa.getNombre()==null) {
					empresa.setNombre("");
				}
				if (empresa.getDireccion()==null) {
					empresa.setDireccion("");
				}
				if (empresa.getMail()==null) {
					empresa.setMail("");
				}
				if (empresa.getCIF()==null) {
					empresa.setCIF("");
				}
				if (empresa.getCP()==null) {
					empresa.setCP("");
				}
				if (empresa.getPoblacion()==null) {
					empresa.setPoblacion("");
				}
				if (empresa.getProvincia()==null) {
					empresa.setProvincia("");
				}
				if (empresa.getTelefono()==null) {
					empresa.setTelefono("");
				}
				if (empresa.getFax()==null) {
					empresa.setFax("");
				}
				generateHeaderEmpresa(cb, empresa, size);
				
				generateHeaderDatos(cb, presupuesto, size);
				
				generateHeaderBox(cb);


				ProductoPresupuesto[] productos=presupuesto.getProductos().toArray(new ProductoPresupuesto[]{});
				
				generateProductos(productos,cliente,empresa, presupuesto, doc,cb, y, total);
			
	      } 
	      catch(DocumentException dex)
	      {
	        dex.printStackTrace();
	        file = null;
	      }
	      catch (Exception ex)
	      {
	        ex.printStackTrace();
	        file = null;
	      }
	      finally
	      {
	        if (doc != null)
	        {
	          //Cerramos el documento.
	          doc.close();
	        }
	        if (docWriter != null)
	        {
	          //Cerrar el writer
	          docWriter.close();
	        }
	      }	  
		return file;
	}
	
	/**
	 * Draws each product row, groups amounts by tax id and places the closing blocks. A row's
	 * amount is quantity*price less the client discount percent. For example, 2 × 10 with a 10%
	 * discount gives 18; a 21% rate adds 3.78, a 5.2% surcharge 0.936 and a 15% withholding
	 * subtracts 2.7, so with both client flags the row adds 20.016 to totalFactura. The HashMaps
	 * hold the base and each quota per tax id for generateLayoutTotal.
	 */
	private void generateProductos(ProductoPresupuesto[] productos, Cliente cliente,
			Empresa empresa, Presupuesto presupuesto, Document doc, PdfContentByte cb, int y, int total) {
		HashMap<Integer,Float> biIva=new HashMap<Integer, Float>();
		HashMap<Integer,Float> cuotaIva=new HashMap<Integer, Float>();
		HashMap<Integer,Float> cuotaRecargo=new HashMap<Integer, Float>();
		HashMap<Integer,Float> cuotaRetencion=new HashMap<Integer, Float>();
		HashMap<Integer,Iva> ivas=new HashMap<Integer, Iva>();
		pageNumber=0;
		Float totalIva=0f;
		Float totalFactura=0f;
		Float totalRecargo=0f;
		Float totalRetencion=0f;
		for (int i = 0; i < productos.length; i++) {
			ProductoPresupuesto producto = productos[i];
			// Lines with zero quantity are neither drawn nor counted in any total.
			if (producto.getCantidad()!=0) {
				String concepto=producto.getListViewCodigo()+" - "+producto.getListViewConcepto();
				// The concept is wrapped with the same text and 85-character width that
				// generateProduct uses, so y moves down by exactly the lines drawn: a concept of
				// two lines lowers y by 30.
				String[] linesconcepto=getTextLines(concepto,85);
				generateProduct(doc, cb, i, y, producto, cliente);
				y -=linesconcepto.length*15;
				Iva iva = producto.getIva();
				// The Iva object is kept by id so that the totals box can print each rate's
				// labels.
				ivas.put(iva.getId(), iva);
				Float bi=0f;
				Float cuota=0f;
				Float cuotaRe=0f;
				Float cuotaRt=0f;
				if (iva!=null) {
					bi=biIva.get(iva.getId());
					cuota=cuotaIva.get(iva.getId());
					cuotaRe=cuotaRecargo.get(iva.getId());
					cuotaRt=cuotaRetencion.get(iva.getId());
				}
				// A non-null base means this tax id was seen earlier, so the amounts are added to
				// its running values; otherwise the else branch starts them at this row's values.
				if (bi!=null) {
					float precioDescontado=(producto.getCantidad()*producto.getPrecio())-
							(producto.getCantidad()*producto.getPrecio()*((cliente==null ? 0 : cliente.getDescuento())*0.01F));
					bi+=precioDescontado;
					
					float precioIva=precioDescontado*(iva.getTipo()*0.01F);
					float precioRecargo=precioDescontado*(iva.getRecargo()*0.01F);
					float precioRetencion=precioDescontado*(iva.getRetencion()*0.01F);
					cuota+=precioIva;
					totalIva+=precioIva;
					// The client's surcharge and withholding flags decide which quotas are added
					// to the grand total. Withholding is subtracted and surcharge is added, with
					// both, either or neither applied.
					if(cliente!=null && cliente.getRecargo()==1){
						cuotaRe+=precioRecargo;
						totalRecargo+=precioRecargo;
						if(cliente.getRetencion()==1){
							cuotaRt+=precioRetencion;
							totalRetencion+=precioRetencion;
							totalFactura+=(precioDescontado+precioIva+precioRecargo-precioRetencion);
						}
						else{
						totalFactura+=(precioDescontado+precioIva+precioRecargo);
						}
					}
					else if(cliente!=null && cliente.getRetencion()==1){
						cuotaRt+=precioRetencion;
						totalRetencion+=precioRetencion;
						totalFactura+=(precioDescontado+precioIva-precioRetencion);
					}
					else {
						totalFactura+=(precioDescontado+precioIva);
					}
				}
				else{
					float precioDescontado=(producto.getCantidad()*producto.getPrecio())-
							(producto.getCantidad()*producto.getPrecio()*((cliente==null ? 0 : cliente.getDescuento())*0.01F));
					bi=precioDescontado;
					float precioIva=precioDescontado*(iva.getTipo()*0.01F);
					float precioRecargo=precioDescontado*(iva.getRecargo()*0.01F);
					float precioRetencion=precioDescontado*(iva.getRetencion()*0.01F);
					cuota=precioIva;
					totalIva+=precioIva;
					if(cliente!=null && cliente.getRecargo()==1){
						cuotaRe=precioRecargo;
						totalRecargo+=precioRecargo;
						if(cliente.getRetencion()==1){
							cuotaRt=precioRetencion;
							totalRetencion+=precioRetencion;
							totalFactura+=(precioDescontado+precioIva+precioRecargo-precioRetencion);
						}
						else{
						totalFactura+=(precioDescontado+precioIva+precioRecargo);
						}
					}
					else if(cliente!=null && cliente.getRetencion()==1){
						cuotaRt=precioRetencion;
						totalRetencion+=precioRetencion;
						totalFactura+=(precioDescontado+precioIva-precioRetencion);
					}
					else {
						totalFactura+=(precioDescontado+precioIva);
					}
					
				}
				biIva.put(iva.getId(), bi);
				cuotaIva.put(iva.getId(), cuota);
				cuotaRecargo.put(iva.getId(), cuotaRe);
				cuotaRetencion.put(iva.getId(), cuotaRt);
				// Below 110 points there is no room for another row. The current page's frame is
				// closed from total down to y, the page is numbered, and drawing resumes on a new
				// page at 700, where the new frame also starts.
				if (y < 110) {
					if (presupuesto instanceof Albaran) generateLayoutAlbaran(cb, total, y);
					else generateLayout(cb, total, y);
					printPageNumber(cb);
					doc.newPage();//paso otra pagina
					y=700;
					total=y;
				}
			}
		}
		
		// Delivery notes get a narrower two-column frame and the delivery mode instead of tax
		// totals; quotes and invoices get the full frame and the totals box.
		if (presupuesto !=null && presupuesto instanceof Albaran) {
			generateLayoutAlbaran(cb, total, y);
			generateFormaEntrega(empresa, (Albaran) presupuesto, doc, cb, y, total);
			
		}
		else{
			generateLayout(cb, total, y);
			// The totals end 50 points below y, 20 lower per surcharge/withholding total, and each
			// rate takes 20 points plus 10 per such row; below the row limit they go to a new page.
			int extra=(cliente!=null && cliente.getRecargo()==1 ? 1 : 0)+(cliente!=null && cliente.getRetencion()==1 ? 1 : 0);
			// For example, with y=300, two rates and both client flags, extra is 2 and
			// 300-50-2*40-40 = 130, which is not below 110, so the totals stay on the current
			// page.
			if (y-50-biIva.size()*(20+10*extra)-20*extra < 110) {
				printPageNumber(cb);
				doc.newPage();
				y=700;
				total=y;
			}
			generateLayoutTotal(doc, cb, cliente, biIva, cuotaIva, cuotaRecargo, cuotaRetencion,
					 totalIva, totalRecargo, totalRetencion, totalFactura, ivas, y);
		}
		// The public description and the payment block use fixed positions near the bottom, so
		// they land on whichever page is current at this point.
		generateDesPublica(empresa, presupuesto, doc, cb);
		if (presupuesto instanceof Factura) {
			generateFormaPago(empresa, (Factura) presupuesto, doc, cb, y, total);
		}
		// Numbers the last page; earlier pages were numbered as each page break was made.
		printPageNumber(cb);
	}
	/**
	 * Writes the payment-mode label and name near the bottom margin. The name is read from the
	 * modoPago string array at the invoice's mode index, with a paid suffix when getPagado() is 1.
	 * Mode index 1 gets a 20-point box that also shows the company account at y=62; other modes
	 * get a 10-point box around the single line.
	 */
	private void generateFormaPago(Empresa empresa, Factura factura, Document doc, PdfContentByte cb,
			int y, int total) {
		try {
			cb.setLineWidth(1f);
      cb.setColorFill(textColor);
      createContent(cb,32,72,context.getString(R.string.forma_pago)+": ",Element.ALIGN_LEFT);
      String[] modospago=context.getResources().getStringArray(R.array.modoPago);
      String modopago=modospago[factura.getModoPago()];
      if (factura.getPagado()==1) {
    	  modopago+=" --- "+context.getString(R.string.pagado); 
      }
      createContent(cb,105,72,modopago,Element.ALIGN_LEFT);
		if (factura.getModoPago()==1) {
			cb.setColorFill(borderColor);
			cb.setColorStroke(borderColor);
      cb.roundRectangle(30,60,200,10*2,5);
      cb.stroke();
      cb.setColorFill(textColor);
      createContent(cb,32,62,context.getString(R.string.cuenta)+": ",Element.ALIGN_LEFT);
      createContent(cb,100,62,empresa.getCuenta(),Element.ALIGN_LEFT);
		}
		else {
			cb.setColorFill(borderColor);
			cb.setColorStroke(borderColor);
			cb.roundRectangle(30,70,200,10,5);
	      cb.stroke();
		}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Same layout as the payment block, but for delivery notes: the name is read from the
	 * modoEntrega array at the delivery-note's mode index, inside a fixed 10-point box.
	 */
	private void generateFormaEntrega(Empresa empresa, Albaran albaran, Document doc, PdfContentByte cb,
			int y, int total) {
		try {
			cb.setLineWidth(1f);
	      cb.setColorFill(textColor);
	      createContent(cb,35,72,context.getString(R.string.forma_entrega)+": ",Element.ALIGN_LEFT);
	      String[] modosentrega=context.getResources().getStringArray(R.array.modoEntrega);
	      String modoentrega=modosentrega[albaran.getModoEntrega()];
	      createContent(cb,100,72,modoentrega,Element.ALIGN_LEFT);
	     
	      cb.setColorFill(borderColor);
	      cb.setColorStroke(borderColor);
	      cb.roundRectangle(30,70,200,10,5);
	      cb.stroke();
       
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Wraps the public description at 145 characters and writes it from y=90 downward, 15 points
	 * per line; nothing is drawn when it is null.
	 */
	private void generateDesPublica(Empresa empresa, Presupuesto p, Document doc, PdfContentByte cb) {
		try {
			cb.setColorFill(textColor);
			if (p.getDesPublica()!=null) {
				String[] lines=getTextLines(p.getDesPublica(),145);
				int y=90;
				for (int i = 0; i < lines.length; i++) {
					createContent(cb,32,y,lines[i],Element.ALIGN_LEFT);
					y-=15;
				}
				
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Draws the tax summary starting 10 points below y. Each rate gets a base line at y-5 and a
	 * quota line at y-15, then y drops 20, plus 10 more for each surcharge or withholding line.
	 * Rates appear in the HashMap's key iteration order. Below that come 20-point boxes for total
	 * tax, optional surcharge and withholding totals, and the grand total, each amount
	 * right-aligned at x=565 in the default locale's currency format.
	 */
	private void generateLayoutTotal(Document doc, PdfContentByte cb,Cliente cliente,
			HashMap<Integer, Float> biIva, HashMap<Integer, Float> cuotaIva,
			HashMap<Integer, Float> cuotaRecargo,HashMap<Integer, Float> cuotaRetencion,
			Float totalIva, Float totalRecargo,Float totalRetencion, Float totalFactura, HashMap<Integer,
			Iva> ivas, int y) {
		try {
		    cb.setLineWidth(2f);
		    y-=10;
		    cb.setColorFill(borderColor);
		    cb.setColorStroke(borderColor);
		    if (cliente!=null && (cliente.getRecargo()==1 || cliente.getRetencion()==1)){
		    	// The box height follows the number of tax rates: 20 points per rate, 30 when
		    	// surcharge or withholding rows are added, 40 with both.
		    	int alto=cliente.getRecargo()==1 && cliente.getRetencion()==1 ? 40 : 30;
		    	// The box spans x 380 to 570, since 380-190 is a width of 190. With two rates and
		    	// one flag, alto is 30, so the box runs from y-60 up to y+10.
		    	cb.rectangle(380,y - biIva.size()*alto,380-190,(biIva.size()*alto)+10);
		    }
		    else {
		    	cb.rectangle(380,y - biIva.size()*20,380-190,(biIva.size()*20)+10);
		    }

		      cb.stroke();
		      Integer[] idIvas=biIva.keySet().toArray(new Integer[] {});
		      cb.setColorFill(textColor);
		      
		      for (int i = 0; i < idIvas.length; i++) {
		    	  createContent(cb,382,y-5,IVAorIGIC.base_imponible_iva(context)+" ("+ivas.get(idIvas[i]).getListViewTipo()+"): ",Element.ALIGN_LEFT);
		    	  createContent(cb,565,y-5,formatFloat( biIva.get(idIvas[i])),Element.ALIGN_RIGHT);
		    	  createContent(cb,382,y-15,IVAorIGIC.cuota_iva(context)+" "+ivas.get(idIvas[i]).getListViewTipo()+": ",Element.ALIGN_LEFT);
		    	  createContent(cb,565,y-15,formatFloat( cuotaIva.get(idIvas[i])),Element.ALIGN_RIGHT);
		    	  y-=20;
		    	  if (cliente!=null && cliente.getRecargo()==1) {
		    		  createContent(cb,382,y-5,context.getString(R.string.cuota_recargo)+" "+ivas.get(idIvas[i]).getListViewRecargo()+": ",Element.ALIGN_LEFT);
		    		  createContent(cb,565,y-5,formatFloat( cuotaRecargo.get(idIvas[i])),Element.ALIGN_RIGHT);
		    		  y-=10;
		    	  }
		    	  if (cliente!=null && cliente.getRetencion()==1 ) {
		    		  createContent(cb,382,y-5,
		    				  context.getString(R.string.cuota_retencion)+" "+ivas.get(idIvas[i]).getListViewRetencion()+": ",Element.ALIGN_LEFT);
		    		  createContent(cb,565,y-5,formatFloat( cuotaRetencion.get(idIvas[i])),Element.ALIGN_RIGHT);
		    		  y-=10;
			    	  }
		    	
		    	  
		      }
		      // Leaves a 10-point gap between the per-rate box and the first total box.
		      y=y-10;
		      cb.setColorFill(borderColor);
		      cb.setColorStroke(borderColor);
		      cb.roundRectangle(380,y-10,380-190,20,10);
		      cb.stroke();
		      
		      cb.setColorFill(textColor);
		      createContent(cb,382,y-5,IVAorIGIC.total_iva(context)+": ",Element.ALIGN_LEFT);
		      createContent(cb,565,y-5,formatFloat(totalIva),Element.ALIGN_RIGHT);
		      
		      // ym is the row position for the optional boxes and the grand total; each box that
		      // is drawn moves it 20 points lower.
		      int ym=y-20;
		      if(cliente!=null && cliente.getRecargo()==1){
			      cb.setColorFill(borderColor);
			      cb.setColorStroke(borderColor);
			      cb.roundRectangle(380,ym-10,380-190,20,10);
			      cb.stroke();
			      cb.setColorFill(textColor);
			      createContent(cb,382,ym-5,IVAorIGIC.total_recargo(context)+": ",Element.ALIGN_LEFT);
			      createContent(cb,565,ym-5,formatFloat(totalRecargo),Element.ALIGN_RIGHT);
			      ym-=20;
		      }
		      if(cliente!=null && cliente.getRetencion()==1){
			      cb.setColorFill(borderColor);
			      cb.setColorStroke(borderColor);
			      cb.rectangle(380,ym-10,380-190,20);
			      cb.stroke();
			      cb.setColorFill(textColor);
			      createContent(cb,382,ym-5,IVAorIGIC.total_retencion(context)+": ",Element.ALIGN_LEFT);
			      createContent(cb,565,ym-5,formatFloat(totalRetencion),Element.ALIGN_RIGHT);
			      ym-=20;
		      }
		      cb.setColorFill(borderColor);
		      cb.setColorStroke(borderColor);
		      cb.roundRectangle(380,ym-10,380-190,20,10);
		      cb.stroke();
		      cb.setColorFill(textColor);
		      createContent(cb,382,ym-5,context.getString(R.string.total)+": ",Element.ALIGN_LEFT);
		      createContent(cb,565,ym-5,formatFloat(totalFactura),Element.ALIGN_RIGHT);

	      
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Frames the code/date box from x 348 to 568 and y 720 to 760. The line at 740 separates the
	 * code row from the date row, and the vertical line at x=425 separates the labels written at
	 * x=355 from the values at x=427 in generateHeaderDatos.
	 */
	private void generateHeaderBox(PdfContentByte cb) {
		cb.setLineWidth(1f);
		
      cb.roundRectangle(348,720,568-348,60-20,10);
      cb.moveTo(348,740);
      cb.lineTo(568,740);
      cb.moveTo(568-143,740-20);
      cb.lineTo(568-143,740+20);
      
      cb.stroke();
		    
		
	}
	/**
	 * Draws the header band at total+15 (30 points high), filled and then stroked, and the body
	 * frame from y up to total+15. Column separators fall at the running sum of slot widths; in
	 * the default order they are at x 60, 370, 430, 490 and 525, and the table ends at 570.
	 * Headings start 5 points inside each column, at baseline total+20.
	 */
	private void generateLayout(PdfContentByte cb, int total, int y) {
		try {
			
			cb.setLineWidth(1f);
			cb.setColorFill(backgroundHeadColor);

			cb.roundRectangle(20, total+15, 550, 30, 10);
			cb.fill();
			
			cb.setColorFill(borderColor);
			cb.setColorStroke(borderColor);

			cb.roundRectangle(20, total+15, 550, 30, 10);
			cb.stroke();
			cb.roundRectangle(20, y, 550, total+45-y-30, 10);
			int posX=20;
			for (int i = 0; i < arraySize.length; i++) {
				if(i!=0){
					cb.moveTo(posX,y);
					cb.lineTo(posX, total+45);
				}
				int pos=arraySize[arrayPos[i]];
				posX+=pos;
			}

			cb.stroke();
			cb.setColorFill(textHeadColor);
			posX=25;
			for (int i = 0; i < arraySize.length; i++) {
				createHeadings(cb,posX,(total+20),arrayText[arrayPos[i]],8);
				int pos=arraySize[arrayPos[i]];
				posX+=pos;
			}
			cb.setColorFill(borderColor);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Like generateLayout, but keeps only slots whose logical column is quantity or concept, each
	 * widened by arraySize[0]/2 = 20. In the default order this gives a single separator at x=80
	 * and ends the concept column at 410. generateProduct adds the same 20 per kept slot, so the
	 * values stay inside these columns.
	 */
	private void generateLayoutAlbaran(PdfContentByte cb, int total, int y) {
		try {
			
			cb.setLineWidth(1f);
			cb.setColorFill(backgroundHeadColor);

			cb.roundRectangle(20, total+15, 550, 30, 10);
			cb.fill();
			
			cb.setColorFill(borderColor);
			cb.setColorStroke(borderColor);

			cb.roundRectangle(20, total+15, 550, 30, 10);
			cb.stroke();
			cb.roundRectangle(20, y, 550, total+45-y-30, 10);

			int posX=20;
			for (int i = 0; i < arraySize.length; i++) {
				if(arrayPos[i]<=CONCEPTO){
					if(i!=0){
						cb.moveTo(posX,y);
						cb.lineTo(posX, total+45);
					}
					int pos=arraySize[arrayPos[i]]+(arraySize[0]/2);
					posX+=pos;
				}
				
			}

			cb.stroke();
			cb.setColorFill(textHeadColor);
			posX=25;
			for (int i = 0; i < arraySize.length; i++) {
				if(arrayPos[i]<=CONCEPTO){
					createHeadings(cb,posX,(total+18),arrayText[arrayPos[i]],8);
					int pos=arraySize[arrayPos[i]]+(arraySize[0]/2);
					posX+=pos;
				}
				
			}
			cb.setColorFill(borderColor);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Re-encodes the bitmap as a quality-100 JPEG so iText can load it as an Image. The large
	 * option places it at (25,670) at 65% scale; otherwise it goes at (25,730) at 25%.
	 * UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch.
	 */
	private void generateLogo(Document doc, PdfContentByte cb, Bitmap bitmap) {
		if (bitmap != null) {

			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();

				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

				Image companyLogo = Image.getInstance(stream.toByteArray());
		        if (ConfiguracionActivity.mostrarLogoGrandePDF(context)) {
		        	companyLogo.setAbsolutePosition(25, 670);
		  	  companyLogo.scalePercent(65);
				}
				else{
					companyLogo.setAbsolutePosition(25, 730);
		  	  companyLogo.scalePercent(25);
				}
		      
		      
					  
		      doc.add(companyLogo);
			} 
			catch(DocumentException dex)
		      {
		        dex.printStackTrace();
		      }
		      catch (Exception ex)
		      {
		        ex.printStackTrace();
		      }
		      catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
			}
		}
		
		
		
	}
	/**
	 * Draws tag+text only when the text is non-empty and reports whether it did, so callers move
	 * down 14 points only after a line was actually printed.
	 */
	private boolean showText(PdfContentByte cb, float x, float y, String tag, String text, int size) {
		boolean isShowed=false;
		if (text!=null && !text.equals("") && text.length()!=0) {
			createHeadings(cb,x,y,tag+text, size);
			isShowed=true;
		}
		return isShowed;
	}

	private void generateHeaderEmpresa(PdfContentByte cb, Empresa empresa, int size) {
		cb.setColorFill(textColor);
		int p=0;
		if(ConfiguracionActivity.mostrarLogoGrandePDF(context))
      	p=-50;
		createHeadings(cb,25,(700+p),empresa.getNombre(), size);
		createHeadings(cb,25,(686+p),empresa.getDireccion(), size);
		createHeadings(cb,25,(672+p),empresa.getPoblacion()+" "+context.getString(R.string.cpabrev)+": "+empresa.getCP()+" "+empresa.getProvincia(), size);	
		
			int pos=(658+p);
			boolean isShowed=showText(cb,25,pos,context.getString(R.string.tel)+": ",empresa.getTelefono(), size);
			if (isShowed) {
				pos-=14;
			}
			isShowed=showText(cb,25,pos,context.getString(R.string.fax)+": ",empresa.getFax(), size);
			if (isShowed) {
				pos-=14;
			}
			isShowed=showText(cb,25,pos,context.getString(R.string.cif)+": ",empresa.getCIF(), size);
			if (isShowed) {
				pos-=14;
			}
			showText(cb,25,pos,context.getString(R.string.mail)+": ",empresa.getMail(), size);
		
	}
	
	/**
	 * Fills the code/date box; the date pattern comes from a string resource, so the format
	 * follows the app's localized resources.
	 */
	private void generateHeaderDatos(PdfContentByte cb, Presupuesto presupuesto, int size) {
		cb.setColorFill(textColor);
		createHeadings(cb,355,743,context.getString(R.string.codigo), size);
		createHeadings(cb,355,723,context.getString(R.string.fecha), size);
		
		createHeadings(cb,427,743,presupuesto.getCodigo(), size);
		SimpleDateFormat df=new SimpleDateFormat(context.getString(R.string.formatFecha));
		createHeadings(cb,427,723,df.format(presupuesto.getFecha()), size);
		
		
		
	}

	/**
	 * Writes the client block in a column at x=350: a fixed size-8 label at 700, then the name,
	 * address and town lines at the configured size, followed by optional lines from 644 downward
	 * that close up when empty.
	 */
	private void generateHeaderCliente(PdfContentByte cb, Cliente cliente, int size) {
		cb.setColorFill(textColor);
		int colX=350;
		  
		createHeadings(cb,colX,700,context.getString(R.string.cliente)+": ",8);
		
		createHeadings(cb,colX,686,cliente.getNombre(), size);
		createHeadings(cb,colX,672,cliente.getDireccion(), size);
		createHeadings(cb,colX,658,cliente.getPoblacion()+" "+context.getString(R.string.cpabrev)
				+": "+cliente.getCP()+" "+cliente.getProvincia(), size);	
		
			int pos=644;
			boolean isShowed=showText(cb,colX,pos,context.getString(R.string.tel)+": ",cliente.getTelefono(), size);
			if (isShowed) {
				pos-=14;
			}
			isShowed=showText(cb,colX,pos,context.getString(R.string.fax)+": ",cliente.getFax(), size);
			if (isShowed) {
				pos-=14;
			}
			isShowed=showText(cb,colX,pos,context.getString(R.string.cif)+": ",cliente.getCIF(), size);
			if (isShowed) {
				pos-=14;
			}
			showText(cb,colX,pos,context.getString(R.string.mail)+": ",cliente.getMail(), size);
		
	
	}
	/**
	 * Método que escribe la línea de un producto en el documento pdf.
	 */
	private void generateProduct(Document doc, PdfContentByte cb,int index,int y,ProductoPresupuesto producto, Cliente cliente)
	{
		try{
			// The discount column shows the client's discount and stays empty for a quote without
			// a client; with surcharge, the tax column shows rate/surcharge.
			String descuento=""; 
			String ivayRecargo=producto.getListViewIva();
			if (cliente!=null) {
				descuento=cliente.getListViewDescuento(); 
				if (cliente.getRecargo()==1) {
					ivayRecargo=producto.getIva().getTipo()+"/"+producto.getListViewRecargo();
				}
			}
			
			// Values in logical column order, matching arrayText and arraySize, so arrayPos
			// selects them in display order.
			String[] texts={
					producto.getListViewCantidad(),
					producto.getListViewCodigo()+" - "+producto.getListViewConcepto(),
					producto.getListViewPrecio(),
					producto.getListViewPrecioTotal(),
					descuento,
					ivayRecargo
					};
			// Starting at 15 instead of the frame's 20 puts each right-aligned value's end 5
			// points left of its column's separator. In the default order quantity ends at 55 and
			// unit price at 425; for delivery notes the extra 20 per slot puts quantity at 75.
			int posX=15;
			cb.setColorFill(textColor);
			for (int i = 0; i < arraySize.length; i++) {
				
				if(type_document==ALBARAN && arrayPos[i]>CONCEPTO) continue;
				if(type_document==ALBARAN) posX+=20;
				int pos=arraySize[arrayPos[i]];
				posX+=pos;
				// The concept is drawn left-aligned 10 points inside its column, one line per 15
				// points. Because y is only restored by one step, columns drawn after the concept
				// in slot order sit on its last line, while those before it sit on its first.
				if(arrayPos[i]==CONCEPTO)
				{
					String[] textLines=getTextLines(texts[arrayPos[i]],85);
					for (int j = 0; j < textLines.length; j++) {
						createContent(cb,posX-pos+10,y,textLines[j], Element.ALIGN_LEFT);
						y-=15;
					}
					y+=15; //para que no haya un espacio en blanco al final
				}
				else {
					createContent(cb,posX,y,texts[arrayPos[i]], Element.ALIGN_RIGHT);
				}
			}
		}
	    catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Greedy word wrap: a word is appended while the current length plus the word's length stays
	 * below lsize; otherwise the line is stored and a new one starts. With lsize 10, "aaaa bbbb
	 * cc" gives "aaaa bbbb " and "cc ". The final check drops a last line that holds only a single
	 * space, so an empty string yields no lines.
	 */
	private String[] getTextLines(String string,int lsize) {
		String[] words=string.split(" ");
		String line="";
		ArrayList<String> lines=new ArrayList<String>();
		for (int j = 0; j < words.length; j++) {
			if (line.length()+words[j].length()<lsize) {
				line+=words[j]+" ";
			}
			else {
				lines.add(line);
				line=words[j]+" ";
			}
		}
		if (line.length()>1) {
			lines.add(line);
		}
		return lines.toArray(new String[]{});
	}
	/**
	 * Metodo usado para agregar headings.
	 */
	private void createHeadings(PdfContentByte cb, float x, float y, String text, int size)
	{
		// Uses the bold font at an absolute text matrix; initializeFonts must have run, and the
		// text must not be null because it is trimmed.
		cb.beginText();
		cb.setFontAndSize(bfBold, size);
		cb.setTextMatrix(x,y);
		cb.showText(text.trim());
		cb.endText();
	}
	/**
	 * Prints the page label with pageNumber+1 right-aligned at (570,25) in the text color, then
	 * counts the page.
	 */
	private void printPageNumber(PdfContentByte cb) {
		
        cb.beginText();
        cb.setFontAndSize(bfBold, 8);
        cb.setColorFill(textColor);
        cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, context.getString(R.string.page_num)+(pageNumber+1), 570 , 25 , 0);
        cb.endText();
        pageNumber++;
	}
	@Override
	public File generarFactura(Factura factura) {
		// type_document must be set before drawing, because generateProduct reads it for every
		// row.
		type_document = FACTURA;
		File pdf=null;
		try {
			pdf = generarFacturaTipo(factura);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pdf;
	}
	/**
	 * Draws trimmed text in the regular font at size 8, aligned around x as given by align.
	 */
	private void createContent(PdfContentByte cb, float x, float y, String text, int align) {
		cb.beginText();
		cb.setFontAndSize(bf, 8);
		cb.showTextAligned(align, text.trim(), x, y, 0);
		cb.endText();
	}

	/**
	 * Creates the standard Helvetica and Helvetica-Bold fonts with CP1252 encoding and without
	 * embedding; if creation fails, the fields keep their previous values.
	 */
	private void initializeFonts()
	{
		try
		{
			bfBold = BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.CP1252, false);
			bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
		}
		catch (DocumentException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Uses the default locale's currency format, so the symbol and separators follow the device
	 * settings.
	 */
	private  String formatFloat(float num) {
		NumberFormat format= NumberFormat.getCurrencyInstance();
    return format.format(num);
	}
	@Override
	public File generarPresupuesto(Presupuesto presupuesto) {
		// Marks the output as a quote so rows print all six columns, then builds it.
		type_document = PRESUPUESTO;
		File pdf=null;
		try {
			pdf = generarPresupuestoTipo(presupuesto);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pdf;
	}
	@Override
	public File generarAlbaran(Albaran albaran) {
		// Marking the delivery note here makes generateProduct skip the priced columns and shift
		// the kept ones by 20 points.
		type_document = ALBARAN;
		File pdf=null;
		try {
			pdf = generarAlbaranTipo(albaran);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pdf;
	}
	

	/**
	 * Builds a delivery note in the same way as an invoice, but the title is drawn in 30% gray
	 * instead of the configured text color. The client block is drawn only when a client is
	 * present, and the tax header label is not reset because delivery-note layouts omit that
	 * column.
	 */
	@SuppressLint("NewApi")
	public File generarAlbaranTipo(Albaran albaran) {

		// Especificar que es un documento PDF.
		Document doc = new Document();
		PdfWriter docWriter = null;
		File file=null;
		initializeFonts();
		try {
			//Ruta de almacenamiento...
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
					"/Documents/elnonix");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				dir = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() +
						"/elnonix");
			}



			if (!dir.exists()) {
				dir.mkdirs();
			}
			//Nombre del archivo pdf
			file = new File(dir, File.separator+(context.getString(R.string.albaran)+"_"+albaran.getCodigo()
					+"_"+albaran.getId()+"_"+albaran.getCliente().getId()+"_"+albaran.getCliente().getNombre()).replace(File.separator, "_")+".pdf");
			try {
				file.createNewFile();

				FileOutputStream fos = new FileOutputStream(file);
				docWriter = PdfWriter.getInstance(doc, fos);
				EmpresaSQLite empresaSQLite=new EmpresaSQLite(context);
				Empresa empresa=empresaSQLite.getEmpresa(true);
				empresaSQLite.close();
				// Agregaremos una metadata.
				doc.addAuthor("www.docgen.example");
				doc.addCreationDate();
				doc.addProducer();
				doc.addCreator("ElnoNix");
				String tipoDoc=context.getString(R.string.albaran);
				doc.addTitle(tipoDoc);
				//Hay que abrir doc.
				doc.setPageSize(PageSize.A4);
				doc.open();

				// El acceso al canvas del doc.
				PdfContentByte cb = docWriter.getDirectContent();
				//Empezamos a escribir.
				// Creamos un párrafo y lo agregamos al doc.
				doc.add(new Paragraph("                                                           "+tipoDoc, FontFactory.getFont(
						"Helvetica", 22f, Font.BOLD, new GrayColor(0.3f))));
				
				int size = ConfiguracionActivity.sizeFontPDF(context);
				Cliente cliente=albaran.getCliente();
				if(cliente!=null){
					if (cliente.getNombre()==null) {
						cliente.setNombre("");
					}
					if (cliente.getDireccion()==null) {
						cliente.setDireccion("");
					}
					if (cliente.getPoblacion()==null) {
						cliente.setPoblacion("");
					}
					if (cliente.getCP()==null) {
						cliente.setCP("");
					}
					if (cliente.getProvincia()==null) {
						cliente.setProvincia("");
					}
					if (cliente.getTelefono()==null) {
						cliente.setTelefono("");
					}

					if (cliente.getFax()==null) {
						cliente.setFax("");
					}
					if (cliente.getCIF()==null) {
						cliente.setCIF("");
					}
					if (cliente.getMail()==null) {
						cliente.setMail("");
					}
					generateHeaderCliente(cb, cliente, size);
				}
				int y=515;
				int total=y;
				generateLogo(doc, cb, empresa.getLogo());
				if (empresa.getNombre()==null) {
					empresa.setNombre("");
				}
				if (empresa.getDireccion()==null) {
					empresa.setDireccion("");
				}
				if (empresa.getMail()==null) {
					empresa.setMail("");
				}
				if (empresa.getCIF()==null) {
					empresa.setCIF("");
				}
				if (empresa.getCP()==null) {
					empresa.setCP("");
				}
				if (empresa.getPoblacion()==null) {
					empresa.setPoblacion("");
				}
				if (empresa.getProvincia()==null) {
					empresa.setProvincia("");
				}
				if (empresa.getTelefono()==null) {
					empresa.setTelefono("");
				}
				if (empresa.getFax()==null) {
					empresa.setFax("");
				}
				generateHeaderEmpresa(cb, empresa, size);
				generateHeaderDatos(cb, albaran, size);
				generateHeaderBox(cb);


				// The delivery-note's products go to the shared generateProductos, which uses
				// instanceof Albaran to draw the narrow frame and the delivery block instead of
				// totals.
				ProductoPresupuesto[] productos=albaran.getProductos().toArray(new ProductoPresupuesto[]{});
				
				generateProductos(productos,cliente,empresa, albaran, doc,cb, y, total);
			} 
			catch(DocumentException dex)
			{
				dex.printStackTrace();
				file = null;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				file = null;
			}	
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (doc != null)			{
				//Cerramos el documento.
				doc.close();
			}
			if (docWriter != null)				{
				//Cerrar el writer
				docWriter.close();
			}
		}
		return file;
	}

}
