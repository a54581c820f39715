/*
 * Creates or edits one group. When the intent carries id_grupo, the stored group is loaded and its
 * name and description fill the form. Accept inserts a new group (id -1) or updates the loaded
 * one, then returns to the group list. Back leaves without saving.
 */
package org.elnonix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.elnonix.bbdd.GrupoSQLite;
import org.elnonix.core.Grupo;

public class GrupoActivity extends Activity {

	/**
	 * Null until an existing group is loaded, or until accept builds a new one; accept uses it to
	 * choose between insert and update.
	 */
	private Grupo grupo = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grupo);
        
        //Leer datos del intent
        Bundle extras = getIntent().getExtras();
        // -1 stands for "new group" when there are no extras at all.
        int id_grupo = (extras == null) ? -1 : extras.getInt("id_grupo");
        
        if(id_grupo != -1){
        	GrupoSQLite db = new GrupoSQLite(this);		    
		    grupo = db.getGrupo(id_grupo);
		    db.close();
		    
		    // When no group is found, the fields stay empty and grupo stays null, so accept
		    // inserts a new group.
		    if(grupo != null){
			    TextView txtNombre = findViewById(R.id.txtNombre_grupo_Config);
			    txtNombre.setText(grupo.getNombre());
			    TextView txtDescripcion = findViewById(R.id.txtDescripcion_grupo_Config);
			    txtDescripcion.setText(grupo.getDescripcion());
		    }
	    }
    }
    	
    public void clickOnAceptar(View v){
    	TextView txtNombre = findViewById(R.id.txtNombre_grupo_Config);
    	TextView txtDescripcion = findViewById(R.id.txtDescripcion_grupo_Config);
    	
		String nombre = getTextFromTxt(txtNombre);		
		String descripcion = getTextFromTxt(txtDescripcion);
		
		if(grupo == null){
			// The -1 id set here is what the check below tests to choose insertGrupo.
			grupo = new Grupo(-1, nombre, descripcion);
		}else{
			grupo.setNombre(nombre);
			grupo.setDescripcion(descripcion);
		}
		
		GrupoSQLite db = new GrupoSQLite(this);	
		if(grupo.getId() == -1){
			db.insertGrupo(grupo);
		}else{
			db.updateGrupo(grupo);
		}
		db.close();
		// RESULT_OK is set before finishing, and the group list is then also started explicitly.
		setResult(RESULT_OK);
		finish();
		
    	Intent i = new Intent(this, GruposActivity.class);
    	startActivity(i);
    }
    
    /**
     * Turns a null text into an empty string, so Grupo never receives null for name or
     * description.
     */
    private String getTextFromTxt(TextView txt){
    	return textIsNull(txt) ? "" : txt.getText().toString();
    }
    
    private boolean textIsNull(TextView txt){
    	return txt.getText() == null;
    }  
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean resultado = false;
		    // Back drops any edits, finishes this screen and reopens the group list.
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
		    	finish();
		    	Intent i = new Intent(this, GruposActivity.class);
		    	startActivity(i);
		        resultado = true;
		    }else{
		        resultado = super.onKeyDown(keyCode, event);		    	
		    }
		return resultado;
	}

}
