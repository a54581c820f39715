/*
 * Writes every product in the database to a single-sheet .xls workbook with Apache POI: one header
 * row of seven labels, then one row per product in the order the database returns them. The header
 * labels are the ones ImportProductsExcel searches for, so an exported file can be imported back.
 * loadCellData is a separate helper that flattens a sheet into lists of cells.
 */
package org.elnonix.excel;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.elnonix.ConfiguracionActivity;
import org.elnonix.bbdd.ProductoSQLite;
import org.elnonix.core.Producto;

public class ExportProductsExcel {

	/**
	 * Overwritten from the activity on each call, before the database helper is built from it.
	 */
	private static Context context;
	
	public static void exportProducts(ConfiguracionActivity activity, File file){
		
		context=activity;
		
        //Create Workbook instance.holding reference to .xls file
        HSSFWorkbook workbook = new HSSFWorkbook();
        //Create a new Sheet
        HSSFSheet firstSheet = workbook.createSheet("First");

        
        // Row 0 holds the header, and product rows start at 1.
        HSSFRow rowTitle = firstSheet.createRow(0);
        
        HSSFCell code = rowTitle.createCell(0);
        code.setCellValue("CODE");
        
        HSSFCell concept = rowTitle.createCell(1);
        concept.setCellValue("CONCEPT");
        
        HSSFCell price = rowTitle.createCell(2);
        price.setCellValue("PRICE");
        
        HSSFCell tax = rowTitle.createCell(3);
        tax.setCellValue("TAX");
        
        HSSFCell group = rowTitle.createCell(4);
        group.setCellValue("GROUP");
        
        HSSFCell cost = rowTitle.createCell(5);
        cost.setCellValue("COST");

        HSSFCell company = rowTitle.createCell(6);
        company.setCellValue("COMPANY");

        ProductoSQLite bbdd = new ProductoSQLite(context);
    	
        
        ArrayList<Producto> productos=bbdd.getAllProductos();
        Iterator<Producto> i = productos.iterator();
        
        // Next sheet row. With three products, rows 1, 2 and 3 are written.
        int pos=1;
        
        while(i.hasNext()){
        	
            Producto p=i.next();
        	
            HSSFRow rowProducto = firstSheet.createRow(pos);

            code = rowProducto.createCell(0);
            code.setCellValue(p.getCodigo());
            
            concept = rowProducto.createCell(1);
            concept.setCellValue(p.getConcepto());
            
            price = rowProducto.createCell(2);
            price.setCellValue(p.getPrecio());
            
            tax = rowProducto.createCell(3);
            // The tax, group and company cells are created even when the product has none and are
            // then left blank. Every data row therefore has exactly seven cells, which the
            // importer's seven-cell minimum relies on.
            if(p.getIva()!=null) tax.setCellValue(p.getIva().getTipo());
            
            group = rowProducto.createCell(4);
            if(p.getGrupo()!=null) group.setCellValue(p.getGrupo().getNombre());
            
            cost = rowProducto.createCell(5);
            cost.setCellValue(p.getCoste());                  
            
            company = rowProducto.createCell(6);
            if(p.getEmpresa()!=null) company.setCellValue(p.getEmpresa().getNombre());                  

            pos++;
        }
       
        // The helper is closed only after iteration, since the list has already been fetched in
        // full.
        bbdd.close();
        

        
        // An IOException is printed and not rethrown, so the method returns normally even when the
        // file was not written.
        try {
            FileOutputStream fos = new FileOutputStream(file);
            workbook.write(fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

	}
	
	
    /**
     * Returns one list per physically present row, each holding that row's existing cells in
     * order. Missing rows and cells that were never created are skipped, so list positions need
     * not match row or column numbers.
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
        return cellDatas ;
    }
}
