/*
 * Imports products from the first sheet of an .xls workbook using Apache POI. The header row is
 * scanned for seven labels to find each field's column, and every later row with at least seven
 * cells becomes one inserted product. Tax is resolved by rate and group by name, and a new record
 * is created when either is missing. Company is looked up by name but never created. All working
 * state is static and shared by loadProducts, and the column indexes are reset at the start of
 * each call.
 */
package org.elnonix.excel;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.elnonix.ConfiguracionActivity;
import org.elnonix.bbdd.EmpresaSQLite;
import org.elnonix.bbdd.GrupoSQLite;
import org.elnonix.bbdd.IvaSQLite;
import org.elnonix.bbdd.ProductoSQLite;
import org.elnonix.core.Empresa;
import org.elnonix.core.Grupo;
import org.elnonix.core.Iva;
import org.elnonix.core.Producto;

public class ImportProductsExcel {

	private static Context context;
	
	/**
	 * Column index of each header label, or -1 when that label is absent, which makes the field
	 * fall back to its default.
	 */
	private static int idCode=-1;
	private static int idConcept=-1;
	private static int idPrice=-1;
	private static int idTax=-1;
	private static int idGroup=-1;
	private static int idCost=-1;
	private static int idCompany=-1;
	
	/**
	 * Values of the row being imported, overwritten for each row before the product is built.
	 */
	private static String code;
	private static String concept;
	private static float price;
	private static Iva tax;
	private static Grupo group;
	private static float cost;
	private static Empresa company;
	private static long datemod;
	
	
	
	public static void loadProducts(ConfiguracionActivity activity, File file){
		context=activity;
		
        List cellDataList = new ArrayList();
        ProductoSQLite p = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            // The workbook is read fully into memory, so the stream can be closed before any sheet
            // is accessed.
            HSSFWorkbook workBook = new HSSFWorkbook(fileInputStream);
            fileInputStream.close();
            HSSFSheet hssfSheet = workBook.getSheetAt(0);
            cellDataList = loadCellData(hssfSheet);
            
            
            Row row = hssfSheet.getRow(0);
            
            idCode=-1;
            idConcept=-1;
            idPrice=-1;
            idTax=-1;
            idGroup=-1;
            idCost=-1;
            idCompany=-1;
            
            if (row != null) {
                Iterator<Cell> iterator = row.cellIterator();
                while (iterator.hasNext()) {
                    HSSFCell hssfCell = (HSSFCell) iterator.next();
                    // Labels are matched case-insensitively by cell text, so "price" maps to
                    // PRICE. If a label appears twice, the later column wins.
                    if(hssfCell.toString().toUpperCase().equals("CODE")){
                    	idCode=hssfCell.getColumnIndex();

                    }else if(hssfCell.toString().toUpperCase().equals("CONCEPT")){
                    	idConcept=hssfCell.getColumnIndex();
                    	
                    }else if(hssfCell.toString().toUpperCase().equals("PRICE")){
                    	idPrice=hssfCell.getColumnIndex();
                    	
                    }else if(hssfCell.toString().toUpperCase().equals("TAX")){
                    	idTax=hssfCell.getColumnIndex();
                    	
                    }else if(hssfCell.toString().toUpperCase().equals("GROUP")){
                    	idGroup=hssfCell.getColumnIndex();
                    	
                    }else if(hssfCell.toString().toUpperCase().equals("COST")){
                    	idCost=hssfCell.getColumnIndex();
                    	
                    }else if(hssfCell.toString().toUpperCase().equals("COMPANY")){
                    	idCompany=hssfCell.getColumnIndex();
                    }
                }
            }
            
            
            workBook.close();
            p = new ProductoSQLite(context);
            
	        // Starts at 1 to skip the header, which is the first collected row.
	        for(int i = 1;i < cellDataList.size();i++){
	            List list = (List) cellDataList.get(i);
	            
	            // Rows with fewer than seven existing cells are skipped entirely. The list
	            // position is used as the column index, which lines up when every cell from column
	            // 0 onward exists, as in exported files.
	            if(list.size()>=7){//Minimo
	            	if(idCode!=-1){
	            		code=((HSSFCell)list.get(idCode)).toString();
	            	}else{
	            		code="None";
	            	}
	            	
	            	if(idConcept!=-1){
	            		concept=((HSSFCell)list.get(idConcept)).toString();
	            	}else{
	            		concept="None";
	            	}
	            	
	            	if(idPrice!=-1){
	            		// The cell text must parse as a float, for example "12.5". Otherwise a
	            		// NumberFormatException ends the import at this row.
	            		price=Float.parseFloat(((HSSFCell)list.get(idPrice)).toString());
	            	}else{
	            		price=0;
	            	}
	            	
	            	
	            	// A blank tax cell (a product exported without tax) counts as no tax column.
	            	float tipo=0;
	            	if(idTax!=-1 && !((HSSFCell)list.get(idTax)).toString().isEmpty()){
	            		tipo=Float.parseFloat(((HSSFCell)list.get(idTax)).toString());
	            	}
	            	IvaSQLite ivaSQLite = new IvaSQLite(context);
	            	ArrayList<Iva> ivas = ivaSQLite.getAllIvas();
	            	tax=null;
	            	
	            	for(int j=0;j<ivas.size();j++){
	            		// Matches on exact float equality without breaking, so when two taxes
	            		// share a rate the later one is used.
	            		if(ivas.get(j).getTipo()==tipo) tax=ivas.get(j);
	            	}
	            	
	            	if(tax==null){
	            		// The inserted tax is found on the next row's lookup because the tax list
	            		// is read again for every row.
	            		tax=new Iva(-1, "New", tipo, 0, 0);
	            		ivaSQLite.insertIva(tax);
	            	}
	            	ivaSQLite.close();
	            	
	            	String nombre="Todos";
	            	if(idGroup!=-1){
	            		nombre=((HSSFCell)list.get(idGroup)).toString();
	            	}
	            	GrupoSQLite g = new GrupoSQLite(context);
	            	ArrayList<Grupo> groups = g.getAllGrupos();
	            	group=null;
	            	
	            	for(int j=0;j<groups.size();j++){
	            		if(groups.get(j).getNombre().equals(nombre)) group=groups.get(j);
	            	}
	            	
	            	if(group==null){
	            		group=new Grupo(-1, nombre, "");
	            		g.insertGrupo(group);
	            	}
	            	g.close();

	            	if(idCost!=-1){
	            		cost=Float.parseFloat(((HSSFCell)list.get(idCost)).toString());
	            	}else{
	            		cost=0;
	            	}
	            	
	            	// Without a COMPANY column the name is "None". An unmatched name leaves
	            	// company null, and no company is inserted.
	            	nombre="None";
	            	if(idCompany!=-1){
	            		nombre=((HSSFCell)list.get(idCompany)).toString();
	            	}
	            	EmpresaSQLite c = new EmpresaSQLite(context);
	            	ArrayList<Empresa> companies = c.getAllEmpresas(false);
	            	company=null;
	            	
	            	for(int j=0;j<companies.size();j++){
	            		if(companies.get(j).getNombre().equals(nombre)) company=companies.get(j);
	            	}
	            	c.close();
	            	
	            	// Every imported product is stamped with the time of its own row.
	            	datemod=new Date().getTime();
	 
                    // The id is passed as -1 for the new product.
                    Producto pr= new Producto(-1,code, concept, price, tax, cost, group, company, datemod);
                    p.insertProducto(pr);
	            	
	            }
	        }
	        
	        p.close();
	        
        }catch(Exception e) {  
            // Any failure stops the loop, and products inserted for earlier rows remain in the
            // database. The product helper is closed only if it had been opened.
            e.printStackTrace();  
            if (p != null) p.close();
        }  
	}

	/**
	 * Same flattening as ExportProductsExcel.loadCellData: one list of existing cells per present
	 * row, with absent rows and cells skipped.
	 */
	public static ArrayList loadCellData(HSSFSheet hssfSheet) {
        ArrayList cellDatas = new ArrayList();
        Iterator<Row> rowIterator = hssfSheet.rowIterator();
        while (rowIterator.hasNext()) {
            HSSFRow hssfRow = (HSSFRow) rowIterator.next();
            Iterator<Cell> iterator = hssfRow.cellIterator();
            List cellTempList = new ArrayList();
            while (iterator.hasNext()) {
                HSSFCell hssfCell = (HSSFCell) iterator.next();
                cellTempList.add(hssfCell);
            }
            cellDatas.add(cellTempList);
        }
        return cellDatas;
    }  
	
	

}
