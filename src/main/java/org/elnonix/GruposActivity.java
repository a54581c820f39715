/*
 * Lists all groups and offers edit and delete from a long-press menu, but both do nothing for the
 * group with id 1. Delete asks for confirmation, removes the group through GrupoSQLite and
 * rebuilds the adapter. Editing and adding open GrupoActivity, which returns here by starting a
 * new instance of this screen. Back and Home go to MainActivity.
 */
package org.elnonix;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import org.elnonix.bbdd.GrupoSQLite;
import org.elnonix.core.Grupo;
import org.elnonix.gui.ListAdapterGrupo;
import org.elnonix.gui.listview.IListView;

public class GruposActivity extends ListActivity {
	    
		/**
		 * Replaced by each refreshAdaptador call; the context menu indexes into whichever adapter
		 * is current.
		 */
		private ListAdapterGrupo mAdaptador;
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.grupos);
	        
	    	refreshAdaptador();
	    	
		    // Registered after the adapter is set, so long presses on rows open
		    // onCreateContextMenu.
		    ListView list = findViewById(android.R.id.list) ;
		    registerForContextMenu(list);
	    }

	    /**
	     * Rebuilds the whole list from getAllGrupos each call, with no date or text filtering.
	     */
	    private void refreshAdaptador(){
		    GrupoSQLite bbdd = new GrupoSQLite(this);		    
			ArrayList<IListView> list = new ArrayList<IListView>(bbdd.getAllGrupos());
			mAdaptador= new ListAdapterGrupo(this, list);			
			setListAdapter(mAdaptador);
		    bbdd.close();
	    }
	    
	    //INI - Menú Contextual de la lista
	    @Override
		public void onCreateContextMenu(ContextMenu menu,
					View v,
					ContextMenu.ContextMenuInfo menuInfo) {
			if ( v.getId()== android.R.id.list ) {
					AdapterView.AdapterContextMenuInfo info=
							(AdapterView.AdapterContextMenuInfo)menuInfo;
			
					Grupo grupo= (Grupo)mAdaptador.getItem(info.position);
			
					menu.setHeaderTitle(getString(R.string.grupo) + ": " + grupo.getNombre());
					// Ids 0 and 1 are the values that onContextItemSelected dispatches to edit and
					// delete.
					menu.add(Menu.NONE, 0, 0, R.string.modificar);
					menu.add(Menu.NONE, 1, 1, R.string.eliminar);
			}
		}
		
		@Override
		public boolean onContextItemSelected(MenuItem item) {
			
				AdapterView.AdapterContextMenuInfo info=
						(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();	
								
				int menuItemId= item.getItemId();
			
				Grupo g= (Grupo)mAdaptador.getItem(info.position);
			
				// The menu still appears for group 1, but choosing either item has no effect, and
				// true is still returned.
				if(g.getId()!=1){// El grupo 1 no se puede modificar ni borrar
					switch(menuItemId) {
						case 0: {
							// This screen is finished before the editor opens, because
							// GrupoActivity starts a new GruposActivity after saving or on Back.
							finish();
							editarGrupo(g, this);
							break;
						}
						case 1: {
							borrarGrupo(g, this);
							break;
						}
						default:
							break;
					}
				}
			
				return true;
		} 
		// FIN - Menú Contextual de la lista
		
		// INI - Botones ACTIVITY	 
		public static void editarGrupo (Grupo g, Context context) {
			// The id_grupo extra makes GrupoActivity load and update the existing group instead of
			// creating one.
			Intent i = new Intent(context,GrupoActivity.class);
			i.putExtra("id_grupo", g.getId());
			context.startActivity(i);
		}
				
		/**
		 * The confirmation message warns that the group's products are deleted too. The refresh
		 * after deletion casts context to GruposActivity, so that activity must be the caller.
		 */
		public static void borrarGrupo(final Grupo grupo, final Context context){			
				AlertDialog.Builder adb = new AlertDialog.Builder(context);
				adb.setMessage(
						context.getString(R.string.borrara_todos_productos_grupo) + " \n" +
						context.getString(R.string.esta_seguro_borrar) + "\n" +
								context.getString(R.string.grupo) + ": " +
								grupo.getNombre());
                // Not cancelable, so the user must choose yes or no to close the dialog.
                adb.setCancelable(false);
                adb.setPositiveButton(context.getString(R.string.si), new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which){
			        		
			        		GrupoSQLite bbdd = new GrupoSQLite(context);
			        		bbdd.deleteGrupo(grupo);
			                bbdd.close();

			                ((GruposActivity) context).refreshAdaptador();
                         }
                         });
                adb.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which){
                        	dialog.cancel();
                         }
                });
                adb.show();	 
		}
		
		/**
		 * No id_grupo extra is sent, so GrupoActivity starts with id -1 and creates a new group.
		 */
		public void clickOnAddGrupo(View v){
			finish();
			Intent i = new Intent(this, GrupoActivity.class);
			startActivity(i);
		}
		
		public void clickOnHome (View v) {
			finish();
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);			
		}
		// FIN - Botones ACTIVITY
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean resultado = false;
				// Back is consumed. This screen finishes and MainActivity is started explicitly.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
					Intent i = new Intent(this, MainActivity.class);
					startActivity(i);
					resultado = true;
				}else{
					resultado = super.onKeyDown(keyCode, event);		    	
				}
			return resultado;
		}
}
