/*
 * Creates or edits a product. onCreate fills the VAT, group and company spinners from their SQLite
 * helpers. If the intent carries "id_producto", it loads that stored product, then overwrites the
 * fields with any extras. Those extras use the same keys clickOnCalculoPrecio sends to
 * CalculoPrecioActivity. The field producto is shared state: null means a new product, otherwise
 * it is the row being edited. clickOnAceptar then builds or updates producto and inserts or
 * updates it through ProductoSQLite. Saving, the back key and the price calculation all finish
 * this screen and start another activity.
 */
package org.elnonix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

import org.elnonix.bbdd.EmpresaSQLite;
import org.elnonix.bbdd.GrupoSQLite;
import org.elnonix.bbdd.IvaSQLite;
import org.elnonix.bbdd.ProductoSQLite;
import org.elnonix.core.Empresa;
import org.elnonix.core.Grupo;
import org.elnonix.core.Iva;
import org.elnonix.core.Producto;

public class ProductoActivity extends Activity {
	
	/**
	 * Dialog id passed to showDialog in clickOnAceptar and matched in onCreateDialog.
	 */
	private static final int FULL_VERSION_REQUIRED=1;
	private TextView txtCodigo;
	private TextView txtConcepto;
	private TextView txtPrecio;
	private TextView txtCoste;
	/**
	 * Set in onCreate only when a stored product is found, and stays null for a new one.
	 * clickOnAceptar uses that null to choose between building a new object and updating this one.
	 */
	private Producto producto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.producto);

        // Spinner labels come from getListViewConcepto, and clickOnAceptar finds the VAT again by
        // the selected label. Each label must therefore identify a single Iva.
        Spinner desplegable = findViewById(R.id.boxIva_producto_Config);
        IvaSQLite ivaSQLite = new IvaSQLite(this);
        ArrayList<Iva> ivasArray = ivaSQLite.getAllIvas();
        ArrayList<String> ivas = new ArrayList<String>();      
    	int i;
        for (i=0;i<ivasArray.size();i++) ivas.add(ivasArray.get(i).getListViewConcepto());
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,
        			android.R.layout.simple_spinner_item);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	String[] ivasA = ivas.toArray(new String[0]);
    	// Items are added in the order returned by getAllIvas. The setSelection calls below take
    	// their spinner positions from getIndexOfByIva.
    	for(i=0;i<ivasA.length;i++){
    		mAdapter.add(ivasA[i]);
    		mAdapter.notifyDataSetChanged();
    	}
    	desplegable.setAdapter(mAdapter);
    	ivaSQLite.close();
    	
    	// Same pattern for groups; on save the selected label is resolved with getGrupoByName.
    	Spinner desplegableGrupo = findViewById(R.id.boxGrupo_producto_Config);
        GrupoSQLite grupoSQLite = new GrupoSQLite(this);
        ArrayList<Grupo> gruposArray = grupoSQLite.getAllGrupos();
        ArrayList<String> grupos = new ArrayList<String>();      
        for (i=0;i<gruposArray.size();i++) grupos.add(gruposArray.get(i).getListViewNombre());
        ArrayAdapter<String> grupoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        grupoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        String[] gruposA = grupos.toArray(new String[0]);
        for (i=0;i<gruposA.length;i++){
        	grupoAdapter.add(gruposA[i]);
        	grupoAdapter.notifyDataSetChanged();
        }
        desplegableGrupo.setAdapter(grupoAdapter);
        grupoSQLite.close();
        
        // Company labels come from getListViewNombre and are resolved again with getEmpresaByName
        // on save.
        Spinner desplegableEmpresa = findViewById(R.id.boxEmpresa_producto_Config);
        EmpresaSQLite empresaSQLite = new EmpresaSQLite(this);
        ArrayList<Empresa> empresasArray = empresaSQLite.getAllEmpresas(false);
        ArrayList<String> empresas = new ArrayList<String>();      
        for (i=0;i<empresasArray.size();i++) empresas.add(empresasArray.get(i).getListViewNombre());
        ArrayAdapter<String> empresaAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        empresaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        String[] empresasA = empresas.toArray(new String[0]);
        for (i=0;i<empresasA.length;i++){
        	empresaAdapter.add(empresasA[i]);
        	empresaAdapter.notifyDataSetChanged();
        }
        desplegableEmpresa.setAdapter(empresaAdapter);
        empresaSQLite.close();
        
        txtCodigo=findViewById(R.id.txtCodigo_producto_Config);
        txtConcepto=findViewById(R.id.txtConcepto_producto_Config);
        txtPrecio=findViewById(R.id.txtPrecio_unitario_producto_Config);
        txtCoste=findViewById(R.id.txtCoste_unitario_producto_Config);
        Bundle extras = getIntent().getExtras();
    	 
        // No extras or a value of -1 means a new product. Bundle.getInt returns 0 when other
        // extras exist but "id_producto" is absent, so that case looks up id 0.
        int idProducto=extras == null ? -1 : extras.getInt("id_producto");
        if (idProducto!=-1){
        	ProductoSQLite db = new ProductoSQLite(this);
        	producto=db.getProducto(idProducto);
        	db.close();
        	// If the lookup returns null, the fields stay empty and producto stays null, so the
        	// screen acts as a new product.
        	if(producto!=null){
        		txtCodigo.setText(producto.getCodigo());
        		txtConcepto.setText(producto.getConcepto());
        		txtPrecio.setText(String.valueOf(producto.getPrecio()));
        		txtCoste.setText(String.valueOf(producto.getCoste()));
        		IvaSQLite db_iva = new IvaSQLite(this);
    	    	// The spinner position for the product's VAT comes from getIndexOfByIva.
    	    	int position=db_iva.getIndexOfByIva(producto.getIva());
    	    	desplegable.setSelection(position);
    	    	db_iva.close();
    	    	GrupoSQLite db_grupo = new GrupoSQLite(this);
    	    	int positionGrupo=db_grupo.getIndexOfByGrupo(producto.getGrupo());
    	    	desplegableGrupo.setSelection(positionGrupo);
    	    	db_grupo.close();
    	    	
    	    	CheckBox todasLasEmpresas= findViewById(R.id.checkTodasEmpresas_producto);
        		// A null company marks a product for all companies: the checkbox is checked and
        		// the company spinner disabled.
        		if(producto.getEmpresa()!=null){
        			EmpresaSQLite db_empresa = new EmpresaSQLite(this);
        	    	int positionEmpresa=db_empresa.getIndexOfByEmpresa(producto.getEmpresa());
        	    	desplegableEmpresa.setSelection(positionEmpresa);
        	    	db_empresa.close();
        	    	todasLasEmpresas.setChecked(false);
        	    	desplegableEmpresa.setEnabled(true);
        		}
        		else{
        			todasLasEmpresas.setChecked(true);
        			desplegableEmpresa.setEnabled(false);
        		}
        	}
        	
        }
        // Code
    	String codigo = extras == null ? null : extras.getString("codigo");
    	// These extras are applied after the stored product, so any that are present override its
    	// values.
    	if (codigo!=null){
    		txtCodigo.setText(codigo);
        }
    	// Concepto
    	String concepto = extras == null ? null : extras.getString("concepto");
    	if (concepto!=null){
    		txtConcepto.setText(concepto);
        }
        // Coste
        float coste = extras == null ? -1f : extras.getFloat("coste", -1f);
        // -1 marks an absent float. A passed cost or price of exactly -1 is also treated as
        // absent.
        if (coste!=-1){
        	txtCoste.setText(String.valueOf(coste));
        }
        // Precio
        float precio = extras == null ? -1f : extras.getFloat("precio", -1f);
        if (precio!=-1){
        	txtPrecio.setText(String.valueOf(precio));
        }
        // Iva
    	long id_iva = extras == null ? -1 : extras.getLong("id_iva", -1);
    	// The id arrives as a long, as clickOnCalculoPrecio puts it. It is cast to int for getIva,
    	// and that Iva is turned into a spinner position.
    	IvaSQLite db_iva = new IvaSQLite(this);
        if (id_iva!=-1){
        	int position=db_iva.getIndexOfByIva(db_iva.getIva((int)id_iva));
        	desplegable.setSelection(position);
        }
    	db_iva.close();
    	
    	// Grupo
    	long id_grupo = extras == null ? -1 : extras.getLong("id_grupo", -1);
    	GrupoSQLite db_grupo = new GrupoSQLite(this);
        if (id_grupo!=-1){
        	int position=db_grupo.getIndexOfByGrupo(db_grupo.getGrupo((int)id_grupo));
        	desplegableGrupo.setSelection(position);
        }
    	db_grupo.close();
    	
    	// Empresa
    	long id_empresa = extras == null ? -1 : extras.getLong("id_empresa", -1);
    	EmpresaSQLite db_empresa = new EmpresaSQLite(this);
    	CheckBox todasLasEmpresas= findViewById(R.id.checkTodasEmpresas_producto);
    	// The listener enables the company spinner only while "all companies" is unchecked. The
    	// branches below still call setEnabled themselves, so the spinner state is right either
    	// way.
    	todasLasEmpresas.setOnCheckedChangeListener(
    		    new CompoundButton.OnCheckedChangeListener()
    		    {
    		        @Override
    		        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
    		        {
    		        	Spinner desplegableEmpresa = findViewById(R.id.boxEmpresa_producto_Config);
    		            if(isChecked)
    		            {
    		            	desplegableEmpresa.setEnabled(false);
    		            }
    		            else{
    		            	desplegableEmpresa.setEnabled(true);
    		            }
    		        }
    		    });
        // This runs after the stored product's company was applied. Without "id_empresa" in the
        // extras (-1), a stored product keeps its own company, and a new one starts with "all
        // companies" checked and the spinner disabled.
        if (id_empresa!=-1){
        	int position=db_empresa.getIndexOfByEmpresa(db_empresa.getEmpresa((int)id_empresa,false));
        	desplegableEmpresa.setSelection(position);
        	todasLasEmpresas.setChecked(false);
        	desplegableEmpresa.setEnabled(true);
        }
        else if(producto==null){
        	todasLasEmpresas.setChecked(true);
        	desplegableEmpresa.setEnabled(false);
        }
    	db_empresa.close();
    }
	
	/**
	 * Requires a non-empty code. Price and cost must be non-empty and must not start or end with a
	 * dot, otherwise a toast is shown and nothing is saved. For example "12." or ".5" is rejected,
	 * while "12.5" is accepted.
	 */
	public void clickOnAceptar(View view){
		Spinner desplegable = findViewById(R.id.boxIva_producto_Config);
		Spinner desplegableGrupo = findViewById(R.id.boxGrupo_producto_Config);
		Spinner desplegableEmpresa = findViewById(R.id.boxEmpresa_producto_Config);
		String codigo=getTextFromTxt(txtCodigo);
        if(codigo!=null && !codigo.equals("")){
        	String concepto=getTextFromTxt(txtConcepto);
        	String precio=getTextFromTxt(txtPrecio);
	        String coste=getTextFromTxt(txtCoste);
	        if((precio!=null && !precio.equals("") && !precio.startsWith(".")) && (!precio.endsWith(".")) &&
	        		(coste!=null && !coste.equals("") && !coste.startsWith(".")) && (!coste.endsWith("."))){
	        	IvaSQLite db_iva = new IvaSQLite(this);
	        	Iva iva;
		    	try{
		    		// The selected item is null when no VAT exists, and toString then throws. The
		    		// catch turns that, and any lookup failure, into a toast and keeps the form
		    		// open.
		    		iva=db_iva.getIvaByConcepto(desplegable.getSelectedItem().toString());
		    	}
		    	catch(Exception e){
		    		db_iva.close();
		    		Toast.makeText(this, "IVA no introducido correctamente", Toast.LENGTH_LONG).show();
		    		return;
		    	}
	        	float prec = 0f;
	        	// Only text that passed the checks above reaches this point, so prec and cost are
	        	// normally parsed from it. The 0 defaults apply only if those checks change.
	        	if(precio!=null && !precio.equals("")) prec=Float.valueOf(precio);
	        	float cost = 0f;
	        	if(coste!=null && !coste.equals("")) cost=Float.valueOf(coste);
	        	GrupoSQLite db_grupo = new GrupoSQLite(this);
	        	String nombreGrupo=(String)desplegableGrupo.getSelectedItem();
	        	Grupo grupo=db_grupo.getGrupoByName(nombreGrupo);
	        	EmpresaSQLite db_empresa = new EmpresaSQLite(this);
	        	CheckBox todasLasEmpresas= findViewById(R.id.checkTodasEmpresas_producto);
	        	Empresa empresa=null;
	        	// A checked box or an empty spinner saves a null company, which onCreate reads
	        	// back as "all companies".
	        	if(!todasLasEmpresas.isChecked() && desplegableEmpresa!=null && desplegableEmpresa.getSelectedItem()!=null) 
	        		empresa=db_empresa.getEmpresaByName(desplegableEmpresa.getSelectedItem().toString());
			    if(producto==null){
			    	// A new product gets id -1 and the current time in milliseconds. That -1 is
			    	// what sends it to insertProducto below.
			    	producto=new Producto(-1,codigo, concepto, prec,iva, cost, grupo, empresa, (new Date()).getTime());
			    }
			    else{
			    	producto.setCodigo(codigo);
			    	producto.setConcepto(concepto);
			    	producto.setPrecio(prec);
			    	producto.setIva(iva);
			    	producto.setCoste(cost);
			    	producto.setGrupo(grupo);
			    	producto.setEmpresa(empresa);
			    	// Editing refreshes the modification time, while the id keeps the existing row
			    	// so updateProducto is used.
			    	producto.setFechamod((new Date()).getTime());
			    }
			    db_iva.close();
			    db_grupo.close();
			    db_empresa.close();
	    		ProductoSQLite db = new ProductoSQLite(this);
	            if (producto.getId() == -1 ){
	            	// Lite limit on inserts only: the dialog appears when more than three products
	            	// are stored. With 3 stored, the insert succeeds and makes 4; with 4 stored,
	            	// the dialog is shown and the method returns with the form still open.
	            	if(isLiteVersion()){
			    		ProductoSQLite productoSQLite = new ProductoSQLite(this);
			    		if(productoSQLite.getAllProductos().size()>3){
			    			showDialog(FULL_VERSION_REQUIRED);
			    			return;
			    		}
			    		productoSQLite.close();
			    	}
			    	db.insertProducto(producto);
	            }
	            else db.updateProducto(producto);
	            db.close();
	
		        // After the result is set, the product list is started explicitly rather than
		        // relying on the activity below in the stack.
		        setResult(RESULT_OK);
		        finish();
		        Intent i=new Intent(this, ProductosActivity.class);
		    	startActivity(i);
	        }
	        else Toast.makeText(this, getString(R.string.tiene_que_introducir_una_cantidad), Toast.LENGTH_LONG).show();
        }
        else Toast.makeText(this, getString(R.string.tiene_que_introducir_una_cantidad)+"  "+getString(R.string.codigo), Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case FULL_VERSION_REQUIRED:
			dialog = new AlertDialog.Builder(this)
	            .setIcon(android.R.drawable.ic_dialog_alert)
	            .setTitle(R.string.full_version_requiered_for_more_of_five_products)
	            .setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	Intent marketIntent = new Intent("android.intent.action.VIEW",
								Uri.parse("http://market.android.com/details?id=org.elnonix"));
						ProductoActivity.this.startActivity(marketIntent);
						ProductoActivity.this.finish();
	                }
	            })
	            .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	dialog.dismiss();
	                }
	            })
	            .create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	public boolean isLiteVersion(){
		// The cast requires the app's Application class to be LibraryApplication.
		return ((LibraryApplication)this.getApplication()).isLiteVersion();
	}
	
	private String getTextFromTxt(TextView txt){
		// Never returns null: a null text becomes "", so callers can compare the result with
		// equals.
		return (textIsNull(txt)?"":txt.getText().toString());
	}
	
	private boolean textIsNull(TextView txt){
		return (txt.getText()==null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back finishes this screen and opens the product list explicitly. Returning true consumes
	    // the key, so the default back handling does not run.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {          
	    	finish();
	        Intent intent = new Intent(this, ProductosActivity.class);
		    startActivity(intent);
		    return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Finishes this screen and sends the current form to CalculoPrecioActivity under the keys
	 * onCreate reads. A price or cost that isNum rejects is sent as 0; for example "abc" becomes
	 * 0.0.
	 */
	public void clickOnCalculoPrecio(View view){
		finish();
        Intent i=new Intent(this, CalculoPrecioActivity.class);
        String precio=getTextFromTxt(txtPrecio);
        String coste=getTextFromTxt(txtCoste);
        Spinner desplegable = findViewById(R.id.boxIva_producto_Config);
        float prec = 0f;
    	if(precio!=null && !precio.equals("") && CalculoPrecioActivity.isNum(precio)) prec=Float.valueOf(precio);
    	float cost = 0f;
    	if(coste!=null && !coste.equals("") && CalculoPrecioActivity.isNum(coste)) cost=Float.valueOf(coste);
    	// -1 tells onCreate not to load a stored product when this screen is opened again with
    	// these extras.
    	if(producto!=null)
	        i.putExtra("id_producto", producto.getId());
	    else{
	    	i.putExtra("id_producto", -1);
	    }
        String codigo=getTextFromTxt(txtCodigo);
        i.putExtra("codigo",codigo);
        String concepto=getTextFromTxt(txtConcepto);
        i.putExtra("concepto",concepto);
        i.putExtra("coste", cost);
        i.putExtra("precio", prec);
        IvaSQLite db_iva = new IvaSQLite(this);
        // id_iva is added only when a VAT is selected. Otherwise onCreate gets its default -1 and
        // leaves the spinner at its first item.
        if(desplegable!=null && desplegable.getSelectedItem()!=null){
        	Iva iva=db_iva.getIvaByConcepto(desplegable.getSelectedItem().toString());
    	    // Sent as a long because onCreate reads it with getLong. An int extra would not be
    	    // found under that key, and onCreate would fall back to -1.
    	    i.putExtra("id_iva", (long)iva.getId());
    	    db_iva.close();
        }
        startActivity(i);
	}
}
