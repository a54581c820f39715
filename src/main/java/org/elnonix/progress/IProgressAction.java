package org.elnonix.progress;

import android.os.Handler;

/**
 * Acciones que se mostrarán mientras se realizan operaciones, llamadas a procedimientos... que podrían tardar, por lo que el usuario debería saber que está ocurriendo algo en el sistema
 *
 */
public interface IProgressAction {
	
	/**
	 * Este método se ejecuta antes de todo el proceso
	 */
	public void initProcess(Handler handler);
	
	/**
	 * Retorna el mensaje que se debe mostrar en el progressdialog
	 * @return el mensaje como una cadena
	 */
	public String getMensaje();
	
	/**
	 * Retorna el título que se debe mostrar en el progress dialog
	 * @return un String con el título
	 */
	public String getTitulo();
	
	/**
	 * Retorna el icono que se debe mostrar en el progress dialog
	 * @return un entero con la imagen 
	 */
	public int getIcon();
	
	/**
	 * Operaciones que se realizarán al terminar el proceso
	 */
	public void postProcess();


	/**
	 * Operaciones que se realizarán al terminar el proceso global
	 */
	public void endProcess();
}
