/*
 * Edits the app's settings held in one private SharedPreferences file: onCreate copies each stored
 * value into its checkbox, date picker, text field, spinner or color button, and saveConfiguration
 * writes the widget values back when the user leaves by the back key or the home button. Color
 * choices are passed to ColorpickerActivity under their preference key, and onRestart repaints the
 * four color buttons when the user comes back. Other buttons ask for confirmation and then delete
 * all data or only the records between two dates, write or load a project backup, or import and
 * export products as XLS files. A backup shared to the activity with ACTION_SEND is offered for
 * loading as well. Static helpers let other code read three PDF settings from the same file
 * without opening this screen.
 */
package org.elnonix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.ihhira.android.filechooser.FileChooser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.elnonix.bbdd.AlbaranSQLite;
import org.elnonix.bbdd.FacturaSQLite;
import org.elnonix.bbdd.PresupuestoSQLite;
import org.elnonix.core.Project;
import org.elnonix.excel.ExportProductsExcel;
import org.elnonix.excel.ImportProductsExcel;

public class ConfiguracionActivity extends Activity {

	/**
	 * Keys are public so other classes can read the same entries; the key strings, not the
	 * constant names, are what the stored values are found by.
	 */
	public static final String FICHERO_CONFIG = "fichero_configuracion";
	public static final String SIN_FECHA_INICIO = "sin_fecha_inicio";
	public static final String SIN_FECHA_FIN = "sin_fecha_fin";
	public static final String FECHA_INICIO = "fecha_inicio";
	public static final String FECHA_FIN = "fecha_fin";
	public static final String TEXTO_FINAL_CODIGO = "texto_final_codigo";
	public static final String MOSTRAR_FUERA_PDF = "mostrar_fuera_pdf";
	public static final String MOSTRAR_LOGO_GRANDE_PDF = "mostrar_logo_grande";
	
	/**
	 * The six column keys store positions in R.array.cabecera, not text; their defaults 0 to 5
	 * show the first six entries in list order.
	 */
	public static final String PRIMERA_COLUMNA = "primera_columna";
	public static final String SEGUNDA_COLUMNA = "segunda_columna";
	public static final String TERCERA_COLUMNA = "tercera_columna";
	public static final String CUARTA_COLUMNA = "cuarta_columna";
	public static final String QUINTA_COLUMNA = "quinta_columna";
	public static final String SEXTA_COLUMNA = "sexta_columna";
	/**
	 * Holds the font size itself rather than a spinner position, so reading and writing it need
	 * the offset applied in onCreate and saveConfiguration.
	 */
	public static final String SIZE_FONT_PDF = "size_font_pdf";

	/**
	 * The four color keys are read here but never written by saveConfiguration; each is handed to
	 * ColorpickerActivity as the "type" extra.
	 */
	public static final String COLOR_TEXT_PDF = "color_text_pdf";
	public static final String COLOR_TEXT_HEAD_PDF = "color_text_head_pdf";
	/**
	 * The key string must stay as written, since existing saved values are looked up by exactly
	 * this text.
	 */
	public static final String COLOR_BACKGROUND_HEAD_PDF = "color_backgorund_head_pdf";
	public static final String COLOR_BORDER_PDF = "color_border_pdf";
	/**
	 * Stores the position chosen in the model spinner, built from the four images in onCreate.
	 */
	public static final String MODEL_PDF = "model_pdf";

	public static final String IGIC ="igic";
	
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int FULL_VERSION_REQUIRED = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.configuracion);

		// The static readers below open the same file.
		SharedPreferences prefs = getSharedPreferences(FICHERO_CONFIG,MODE_PRIVATE);

		//borrar entre fechas
		final Button bDeleteBetween = findViewById(R.id.btBorrar_entre_fechas_Config);

		// Both "no date" flags default to true, so on a first run neither date bounds the range
		// and the delete-between button starts disabled.
		boolean sin_fecha_inicio = prefs.getBoolean(SIN_FECHA_INICIO,true);
		
		final CheckBox sfi = findViewById(R.id.checkSinFechaInicio);
		sfi.setChecked(sin_fecha_inicio);

		boolean sin_fecha_fin = prefs.getBoolean(SIN_FECHA_FIN,true);
		// The button is off only when both bounds are switched off; the two listeners below keep
		// this rule as the boxes change.
		if (sin_fecha_inicio && sin_fecha_fin ) {
			bDeleteBetween.setEnabled(false);
		}

		final CheckBox sff = findViewById(R.id.checkSinFechaFin);
		// Attached after sfi.setChecked, so the stored start flag does not trigger it during
		// setup.
		sfi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				DatePicker datePicker_inicio = findViewById(R.id.dateFecha_inicio_Config);
				// Ticking a box disables its own picker, and the button only when the other box is
				// ticked too; unticking always enables both, since at least one bound then exists.
				if (isChecked) {
					if (sff.isChecked()) {
						bDeleteBetween.setEnabled(false);
					}
					datePicker_inicio.setEnabled(false);	
				} else {
					bDeleteBetween.setEnabled(true);
					datePicker_inicio.setEnabled(true);
				}
			}
		});

		sff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				DatePicker datePicker_fin = findViewById(R.id.dateFecha_fin_Config);
				if (isChecked) {
					if (sfi.isChecked()) {
						bDeleteBetween.setEnabled(false);
					}
					datePicker_fin.setEnabled(false);	
				} else {
					bDeleteBetween.setEnabled(true);
					datePicker_fin.setEnabled(true);
				}
			}
		});
		
		// Set after its listener is attached, so a stored true runs the listener once: the end
		// picker goes off and, with the start box ticked, the button too; the picker state is set
		// again below anyway.
		sff.setChecked(sin_fecha_fin);



		// A missing date falls back to the current time. Date.getYear counts from 1900, so 1900 is
		// added for DatePicker.init; both use zero-based months, so getMonth passes straight
		// through.
		long fecha_inicio = prefs.getLong(FECHA_INICIO, new Date().getTime());		
		Date date_inicio = new Date(fecha_inicio);
		
		DatePicker datePicker_inicio = findViewById(R.id.dateFecha_inicio_Config);
		datePicker_inicio.init(date_inicio.getYear()+1900,date_inicio.getMonth(), date_inicio.getDate(), null);
		// A picker is usable only while its "no date" box is unticked, matching what the listeners
		// do later.
		datePicker_inicio.setEnabled(!sin_fecha_inicio);

		long fecha_fin = prefs.getLong(FECHA_FIN, new Date().getTime());
		Date date_fin = new Date(fecha_fin);
		
		DatePicker datePicker_fin = findViewById(R.id.dateFecha_fin_Config);
		datePicker_fin.init(date_fin.getYear()+1900,date_fin.getMonth(), date_fin.getDate(), null);
		datePicker_fin.setEnabled(!sin_fecha_fin);

		EditText textCodigo = findViewById(R.id.txtTexto_Codigo);
		String textoFinalCodigo = prefs.getString(TEXTO_FINAL_CODIGO, "");

		textCodigo.setText(textoFinalCodigo);		
		

		CheckBox mfpdf = findViewById(R.id.checkMostrarFueraPDF);
		boolean mostrar_fuera_pdf = prefs.getBoolean(MOSTRAR_FUERA_PDF,true);

		mfpdf.setChecked(mostrar_fuera_pdf);

		CheckBox mlg = findViewById(R.id.checkGrandeLogoPDF);
		boolean mostrar_logo_grande = prefs.getBoolean(MOSTRAR_LOGO_GRANDE_PDF,false);

		mlg.setChecked(mostrar_logo_grande);


		//Para que salga cargado el backup del xml sobreescribiendo lo anterior
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		// The backup prompt appears only when the activity was started by ACTION_SEND with exactly
		// the type "application/fya"; a normal launch skips it.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("application/fya".equals(type)) {
				handleSendBackup(intent); // Handle backup file being sent
			}
		}

		//para las imagenes
		String[] modTextPDFArray = {"Mod 1", "Mod 2", "Mod 3", "Mod 4"};
		// Parallel arrays: the label at index i goes with the drawable at the same index.
		Integer[] modImagePDFArray = {R.drawable.mod1,R.drawable.mod2,R.drawable.mod3,R.drawable.mod4};



		Spinner  desplegableModPDF = findViewById(R.id.boxModImagePDF);
		SpinnerAdapter adapterModPDF = new org.elnonix.spinner.SpinnerAdapter(ConfiguracionActivity.this, R.layout.spinner_value_layout, modTextPDFArray, modImagePDFArray);

		desplegableModPDF.setAdapter(adapterModPDF);


		// The stored value is a spinner position; the default 1 selects "Mod 2".
		int modPDF = prefs.getInt(MODEL_PDF,1);

		desplegableModPDF.setSelection(modPDF);




		//fin imagenes




		String[] arraySizeFont = getResources().getStringArray(R.array.sizefont);

		// The entries of R.array.sizefont must be plain integers, since saveConfiguration parses
		// the selected text as a number.
		ArrayAdapter<String> spinnerArrayAdapterSizeFont = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arraySizeFont);

		Spinner desplegableSizeFontPDF = findViewById(R.id.boxSizeFontPDF);
		desplegableSizeFontPDF.setAdapter(spinnerArrayAdapterSizeFont);

		// Position equals size minus 8, which holds only if the array starts at 8 and rises by one
		// per entry: the default 8 gives position 0 and a stored 10 gives position 2.
		desplegableSizeFontPDF.setSelection(prefs.getInt(SIZE_FONT_PDF, 8)-8);

		String[] array = getResources().getStringArray(R.array.cabecera);
		// One adapter serves all six column spinners, so each chooses from the same list and
		// nothing stops two columns picking the same entry.
		final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array);	

		Spinner desplegablePrimeraColumna = findViewById(R.id.boxPrimeraColumna_Config);
		desplegablePrimeraColumna.setAdapter(spinnerArrayAdapter);

		int primera = prefs.getInt(PRIMERA_COLUMNA,0);
		desplegablePrimeraColumna.setSelection(primera);

		Spinner desplegableSegundaColumna = findViewById(R.id.boxSegundaColumna_Config);
		desplegableSegundaColumna.setAdapter(spinnerArrayAdapter);

		int segunda = prefs.getInt(SEGUNDA_COLUMNA,1);
		desplegableSegundaColumna.setSelection(segunda);

		Spinner desplegableTerceraColumna = findViewById(R.id.boxTerceraColumna_Config);
		desplegableTerceraColumna.setAdapter(spinnerArrayAdapter);

		int tercera = prefs.getInt(TERCERA_COLUMNA,2);
		desplegableTerceraColumna.setSelection(tercera);

		Spinner desplegableCuartaColumna = findViewById(R.id.boxCuartaColumna_Config);
		desplegableCuartaColumna.setAdapter(spinnerArrayAdapter);

		int cuarta = prefs.getInt(CUARTA_COLUMNA,3);
		desplegableCuartaColumna.setSelection(cuarta);

		Spinner desplegableQuintaColumna = findViewById(R.id.boxQuintaColumna_Config);
		desplegableQuintaColumna.setAdapter(spinnerArrayAdapter);

		int quinta = prefs.getInt(QUINTA_COLUMNA,4);
		desplegableQuintaColumna.setSelection(quinta);

		Spinner desplegableSextaColumna = findViewById(R.id.boxSextaColumna_Config);
		desplegableSextaColumna.setAdapter(spinnerArrayAdapter);

		int sexta = prefs.getInt(SEXTA_COLUMNA,5);
		desplegableSextaColumna.setSelection(sexta);
		
		
		
		
		// Each color is only shown as the button background here; these defaults must stay equal
		// to the ones in onRestart.
		int colorTextPDF = prefs.getInt(COLOR_TEXT_PDF,0);
		Button btColorTextPDF = findViewById(R.id.btTextColorPDF);
		btColorTextPDF.setBackgroundColor(colorTextPDF);

		int colorTextHeadPDF = prefs.getInt(COLOR_TEXT_HEAD_PDF,268435440);
		Button btColorTextHeadPDF = findViewById(R.id.btTextHeadColorPDF);
		btColorTextHeadPDF.setBackgroundColor(colorTextHeadPDF);
		
		int colorBackgroundHeadPDF = prefs.getInt(COLOR_BACKGROUND_HEAD_PDF,16846832);
		Button btColorBackgroundHeadPDF = findViewById(R.id.btBackgroundHeadColorPDF);
		btColorBackgroundHeadPDF.setBackgroundColor(colorBackgroundHeadPDF);
		
		int colorBorderPDF = prefs.getInt(COLOR_BORDER_PDF,0);
		Button btColorBorderPDF = findViewById(R.id.btBorderColorPDF);
		btColorBorderPDF.setBackgroundColor(colorBorderPDF);


		boolean igic = prefs.getBoolean(IGIC,false);

		CheckBox cbIgic = findViewById(R.id.checkIgic);

		cbIgic.setChecked(igic);

	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only the colors are re-read, because the other widgets still hold edits that have not
		// been saved yet and reloading them would discard those edits.
		SharedPreferences prefs = getSharedPreferences(FICHERO_CONFIG,MODE_PRIVATE);


		
		int colorTextPDF = prefs.getInt(COLOR_TEXT_PDF,0);
		Button btColorTextPDF = findViewById(R.id.btTextColorPDF);
		btColorTextPDF.setBackgroundColor(colorTextPDF);

		int colorTextHeadPDF = prefs.getInt(COLOR_TEXT_HEAD_PDF,268435440);
		Button btColorTextHeadPDF = findViewById(R.id.btTextHeadColorPDF);
		btColorTextHeadPDF.setBackgroundColor(colorTextHeadPDF);
		
		int colorBackgroundHeadPDF = prefs.getInt(COLOR_BACKGROUND_HEAD_PDF,16846832);
		Button btColorBackgroundHeadPDF = findViewById(R.id.btBackgroundHeadColorPDF);
		btColorBackgroundHeadPDF.setBackgroundColor(colorBackgroundHeadPDF);
		
		int colorBorderPDF = prefs.getInt(COLOR_BORDER_PDF,0);
		Button btColorBorderPDF = findViewById(R.id.btBorderColorPDF);
		btColorBorderPDF.setBackgroundColor(colorBorderPDF);
}



	/**
	 * Asks before replacing current data with the shared backup; the dialog cannot be dismissed
	 * without choosing yes or no.
	 */
	private void handleSendBackup(Intent intent) {
		final Intent intentF = intent;
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setMessage(getString(R.string.cargar_backup)+" \n"+getString(R.string.esta_seguro_borrar_y_reestablecer_del_backup));
		adb.setCancelable(false);
		adb.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The shared stream, a file or content URI, is copied to a file in the cache
				// folder, since Project reads a backup from a file. A missing stream extra does
				// nothing.
				Uri uri = intentF.getParcelableExtra(Intent.EXTRA_STREAM);
				if (uri != null) {
					try {
						// A fixed name in the cache folder, so each load overwrites the previous
						// copy.
						File file = new File(getCacheDir(), "backup.fya");
						InputStream in = getContentResolver().openInputStream(uri);
						OutputStream out = new FileOutputStream(file);
						// Copies in 8 KB chunks until read reports no more bytes.
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
						in.close();
						out.close();
						// Runs after both streams are closed, so the copied file is complete on
						// disk when it is parsed.
						Project.readXML(ConfiguracionActivity.this, file);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(ConfiguracionActivity.this, getString(R.string.cargar_backup) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}	
			}
		});
		adb.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel(); 
			}
		});
		adb.show();
	}

	public void clickOnBorrarTodo(View view){

		// Deletion happens only on "yes"; "no" just closes the dialog.
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setMessage(getString(R.string.borrar_todo)+" \n"+getString(R.string.esta_seguro_borrar));
		adb.setCancelable(false);
		adb.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				deleteAll();
			}
		});
		adb.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		adb.show();
	}

	public void clickOnBorrarEntreFechas(View view) {

		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setMessage(getString(R.string.borrar_entre_fechas)+" \n"+getString(R.string.esta_seguro_borrar));
		adb.setCancelable(false);
		adb.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// The pickers and boxes are read when "yes" is pressed, not when the dialog opens,
				// so the values on screen at that moment are used.
				DatePicker datePicker_inicio = findViewById(R.id.dateFecha_inicio_Config);
				DatePicker datePicker_fin = findViewById(R.id.dateFecha_fin_Config);

				Date date_inicio = getDateFromDatePicker(datePicker_inicio);
				Date date_fin = getDateFromDatePicker(datePicker_fin);

				CheckBox sfi = findViewById(R.id.checkSinFechaInicio);
				CheckBox sff = findViewById(R.id.checkSinFechaFin);
				// A date is passed even when its "no date" box is ticked; how each table treats a
				// ticked flag and its date is left to its own deleteAll.
				deleteBetweenDates(sfi.isChecked(),date_inicio.getTime(), sff.isChecked(), date_fin.getTime());

			}
		});
		adb.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();	    	 
			}
		});
		adb.show();
	}

	public void clickOnEnviarProyecto(View view){
		try {
			// Writes the backup without asking first; any exception is shown as a toast prefixed
			// with the generate-backup label.
			Project.writeXML(ConfiguracionActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.generar_backup) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public void clickOnCargarProyecto(View view){
		// In the lite version the full-version dialog is shown instead of the load prompt.
		if ( isLiteVersion() ) {
			showDialog(FULL_VERSION_REQUIRED);
		} else {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setMessage(getString(R.string.cargar_backup)+" \n"+getString(R.string.esta_seguro_borrar_y_reestablecer_del_backup));
			adb.setCancelable(false);
			adb.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						// The chooser opens at the external storage root and lists only files
						// ending in fya, in either case.
						String path = Environment.getExternalStorageDirectory().toString();
						FileChooser fileChooser = new FileChooser(ConfiguracionActivity.this, "FYA", FileChooser.DialogType.SELECT_FILE, new File(path));
						fileChooser.setFilelistFilter("fya,FYA", true);
						FileChooser.FileSelectionCallback callback = new FileChooser.FileSelectionCallback() {
							@Override
							public void onSelect(File file) {
								// Errors from reading the backup are shown to the user, while
								// errors while building the chooser are only logged.
								try {
									Project.readXML(ConfiguracionActivity.this, file);
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(ConfiguracionActivity.this, getString(R.string.cargar_backup) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
								}
							}	
						};
						fileChooser.show(callback);
					} catch (Exception e) {
						e.printStackTrace();
					}				
				}
			});
			adb.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();	    	 
				}
			});
			adb.show();
		}
	}

	public void clickOnCargarProductos(View view) {
		// Import is limited to the full version like backup loading, while export further down has
		// no such check.
		if ( isLiteVersion() ) {
			showDialog(FULL_VERSION_REQUIRED);
		} else {
			try {
				String path = Environment.getExternalStorageDirectory().toString();
				FileChooser fileChooser = new FileChooser(ConfiguracionActivity.this, "XLS", FileChooser.DialogType.SELECT_FILE, new File(path));
				fileChooser.setFilelistFilter("xls,XLS", true);
				FileChooser.FileSelectionCallback callback = new FileChooser.FileSelectionCallback() {
					@Override
					public void onSelect(File file) {
						ImportProductsExcel.loadProducts(ConfiguracionActivity.this, file);
					}	
				};
				fileChooser.show(callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void clickOnTextColorPDF(View view) {
		Intent i = new Intent(this, ColorpickerActivity.class);

		// The "type" extra carries the preference key of the color being edited; onRestart
		// repaints the button when the user returns.
		i.putExtra("type", COLOR_TEXT_PDF);

		startActivity(i);
	}
	
	public void clickOnTextHeadColorPDF(View view) {
		Intent i = new Intent(this, ColorpickerActivity.class);

		i.putExtra("type", COLOR_TEXT_HEAD_PDF);

		startActivity(i);
	}
	
	public void clickOnBackgroundHeadColorPDF(View view) {
		Intent i = new Intent(this, ColorpickerActivity.class);

		i.putExtra("type", COLOR_BACKGROUND_HEAD_PDF);

		startActivity(i);
	}
	
	public void clickOnBorderColorPDF(View view) {
		Intent i = new Intent(this, ColorpickerActivity.class);

		i.putExtra("type", COLOR_BORDER_PDF);

		startActivity(i);
	}
	
	public boolean isLiteVersion() {
		// Requires the Application object to be a LibraryApplication; with any other class the
		// cast throws ClassCastException.
		return ( (LibraryApplication)getApplication() ).isLiteVersion();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
        // A managed dialog: the activity builds it once per id on the first showDialog call and
        // reuses it after that.
        Dialog dialog;
        switch(id) {
        case FULL_VERSION_REQUIRED:
            dialog = new AlertDialog.Builder(this)
	            .setIcon(android.R.drawable.ic_dialog_alert)
	            .setTitle(R.string.full_version_requiered_for_more_of_five_products)
	            .setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=org.elnonix"));
	                    startActivity(marketIntent);
	                    // After opening the store page this screen finishes, so settings edited
	                    // here are not written by saveConfiguration on this path.
	                    ConfiguracionActivity.this.finish();
	                }
	            })
	            .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    /* User clicked Cancel */
	                    dialog.dismiss();             
	                }
	            })
	            .create();
            break;
        // Ids other than FULL_VERSION_REQUIRED go to the superclass.
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
	}
	
	public void clickOnGuardarProductos(View view) {
		try {
			String path = Environment.getExternalStorageDirectory().toString();
			FileChooser fileChooser = new FileChooser(ConfiguracionActivity.this, "XLS", FileChooser.DialogType.SAVE_AS, new File(path));
			fileChooser.setFilelistFilter("xls,XLS", true);
			FileChooser.FileSelectionCallback callback = new FileChooser.FileSelectionCallback() {
				@Override
				public void onSelect(File file) {
					// The extension check ignores case: "productos" becomes "productos.xls", while
					// "productos.XLS" is kept as it is.
					if ( !file.getName().toLowerCase().endsWith(".xls") ) {
						file = new File(file.getAbsolutePath()+".xls");
					}
					ExportProductsExcel.exportProducts(ConfiguracionActivity.this, file);
				}	
			};
			fileChooser.show(callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteBetweenDates(boolean sfi, long date_inicio, boolean sff, long date_fin) {
		// The three document tables are cleared one after another with the same bounds, and each
		// helper is closed as soon as its deletion ends.
		PresupuestoSQLite presupuestoSQLite = new PresupuestoSQLite(this);
		presupuestoSQLite.deleteAll(sfi, date_inicio, sff, date_fin);
		presupuestoSQLite.close();

		FacturaSQLite facturaSQLite = new FacturaSQLite(this);
		facturaSQLite.deleteAll(sfi, date_inicio, sff, date_fin);
		facturaSQLite.close();

		AlbaranSQLite albaranSQLite = new AlbaranSQLite(this);
		albaranSQLite.deleteAll(sfi, date_inicio, sff, date_fin);
		albaranSQLite.close();

	}

	private void deleteAll() {
		Project.deleteAll(this);
	}

	private void saveConfiguration() {

		// Every widget except the four colors is written back; the color keys keep whatever value
		// is already stored.
		SharedPreferences prefs = getSharedPreferences(FICHERO_CONFIG,MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean(SIN_FECHA_INICIO, ((CheckBox)findViewById(R.id.checkSinFechaInicio)).isChecked());
		editor.putBoolean(SIN_FECHA_FIN, ((CheckBox)findViewById(R.id.checkSinFechaFin)).isChecked());

		DatePicker datePicker_inicio = findViewById(R.id.dateFecha_inicio_Config);
		DatePicker datePicker_fin = findViewById(R.id.dateFecha_fin_Config);

		// Dates are stored even while their "no date" box is ticked, so the picked day reappears
		// next time the screen opens.
		Date date_inicio = getDateFromDatePicker(datePicker_inicio);
		Date date_fin = getDateFromDatePicker(datePicker_fin);

		editor.putLong(FECHA_INICIO, date_inicio.getTime());
		editor.putLong(FECHA_FIN, date_fin.getTime());

		editor.putString(TEXTO_FINAL_CODIGO,((EditText)findViewById(R.id.txtTexto_Codigo)).getText().toString());
		editor.putBoolean(MOSTRAR_FUERA_PDF,((CheckBox)findViewById(R.id.checkMostrarFueraPDF)).isChecked());
		editor.putBoolean(MOSTRAR_LOGO_GRANDE_PDF,((CheckBox)findViewById(R.id.checkGrandeLogoPDF)).isChecked());

		Spinner  desplegableSizeFontPdf = findViewById(R.id.boxSizeFontPDF);
		// Stores the number shown, not its position, the reverse of the minus-8 offset used when
		// loading.
		int size_font_pdf = Integer.valueOf((String)desplegableSizeFontPdf.getSelectedItem());

		editor.putInt(SIZE_FONT_PDF, size_font_pdf);

		Spinner desplegablePrimeraColumna = findViewById(R.id.boxPrimeraColumna_Config);
		int primera = desplegablePrimeraColumna.getSelectedItemPosition();
		editor.putInt(PRIMERA_COLUMNA, primera);

		Spinner desplegableSegundaColumna = findViewById(R.id.boxSegundaColumna_Config);
		int segunda = desplegableSegundaColumna.getSelectedItemPosition();
		editor.putInt(SEGUNDA_COLUMNA, segunda);

		Spinner desplegableTerceraColumna = findViewById(R.id.boxTerceraColumna_Config);
		int tercera = desplegableTerceraColumna.getSelectedItemPosition();
		editor.putInt(TERCERA_COLUMNA, tercera);

		Spinner desplegableCuartaColumna = findViewById(R.id.boxCuartaColumna_Config);
		int cuarta = desplegableCuartaColumna.getSelectedItemPosition();
		editor.putInt(CUARTA_COLUMNA, cuarta);

		Spinner desplegableQuintaColumna = findViewById(R.id.boxQuintaColumna_Config);
		int quinta = desplegableQuintaColumna.getSelectedItemPosition();
		editor.putInt(QUINTA_COLUMNA, quinta);

		Spinner desplegableSextaColumna = findViewById(R.id.boxSextaColumna_Config);
		int sexta = desplegableSextaColumna.getSelectedItemPosition();
		editor.putInt(SEXTA_COLUMNA, sexta);

		Spinner  desplegableModPDF = findViewById(R.id.boxModImagePDF);
		int modPDF = desplegableModPDF.getSelectedItemPosition();

		editor.putInt(MODEL_PDF, modPDF);


		editor.putBoolean(IGIC,((CheckBox)findViewById(R.id.checkIgic)).isChecked());

		// commit writes synchronously, so the values are stored before the caller finishes this
		// screen and starts MainActivity.
		editor.commit();

	}



	private Date getDateFromDatePicker(DatePicker datePicker){
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year =  datePicker.getYear();

		// Date espera el año menos 1900
		year = year -1900;
		// The time part is zero, so the result is local midnight at the start of the picked day,
		// and date bounds are whole days.
		Date date = new Date(year, month , day);
		return date;
	}

	@Override
	@SuppressWarnings("deprecation")
	public boolean onKeyDown(int keyCode, KeyEvent event)  { 
		boolean res = false;

		// Back saves, finishes this screen and starts MainActivity afresh; returning true consumes
		// the key so the default back handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK){

			// Go back to the main Activity
			saveConfiguration();
			finish();

			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);

			res = true;

		} else{
			// Any other key gets the normal Activity handling.
			res = super.onKeyDown(keyCode, event);
		}

		return res; 
	}


	public static boolean mostrarFueraPDF(Context context) {

		SharedPreferences prefs = context.getSharedPreferences(FICHERO_CONFIG,MODE_PRIVATE);

		// These defaults (true here, false and 8 below) match onCreate, so this screen and the PDF
		// code agree while a key is still unset.
		boolean mostrar_fuera_pdf = prefs.getBoolean(MOSTRAR_FUERA_PDF,true);

		return mostrar_fuera_pdf;
	}

	public static boolean mostrarLogoGrandePDF(Context context) {

		SharedPreferences prefs = context.getSharedPreferences(FICHERO_CONFIG,MODE_PRIVATE);

		boolean mostrar_logo_grande_pdf = prefs.getBoolean(MOSTRAR_LOGO_GRANDE_PDF,false);

		return mostrar_logo_grande_pdf;
	}

	public static int sizeFontPDF(Context context) {

		SharedPreferences prefs = context.getSharedPreferences(FICHERO_CONFIG,MODE_PRIVATE);

		// Returns the size itself, as saved from the spinner's text, not a spinner position.
		int size_font_pdf = prefs.getInt(SIZE_FONT_PDF,8);

		return size_font_pdf;
	}

	/** called when user clicks home button */
	public void clickOnHome (View view)
	{
		// Go back to the main Activity
		saveConfiguration();
		// Same order as the back key: save first, then finish and start MainActivity.
		finish();

		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
	}


}
