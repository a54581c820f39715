package org.elnonix;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.elnonix.bbdd.EmpresaSQLite;
import org.elnonix.core.Empresa;

/**
 * Form to create or edit the company data, including a logo picked from the gallery.
 */
public class EmpresaActivity extends Activity {

	private Empresa empresa = null;
	/**
	 * Request code for the image picker; onActivityResult matches it.
	 */
	private int RESULT_LOAD_IMAGE = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empresa);

		int idEmpresa = -1;
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			idEmpresa = -1;
		} else {
			// getInt returns 0 if the key is absent, so -1 only arises when there are no extras.
			idEmpresa = extras.getInt("id_empresa");
		}
		if (idEmpresa != -1) {
			EmpresaSQLite db = new EmpresaSQLite(this);
			this.empresa = db.getEmpresa(idEmpresa, true);
			db.close();
		}
		// Verificamos si hay datos para empresa con empresa.
		// Si empresa esta vacio se mostraran los campos vacios,
		// si no se puede obtener la empresa se mostraran los campos vacios.
		// En caso de tener una empresa, se mostraran los datos relativos a él.
		if (this.empresa != null) {
			TextView txtNom = this
					.findViewById(R.id.txtNom_empresa_Config);
			TextView txtDir = this
					.findViewById(R.id.txtDir_empresa_Config);
			TextView txtPoblacion = this
					.findViewById(R.id.txtPoblacion_empresa_Config);
			TextView txtCP = this
					.findViewById(R.id.txtCp_empresa_Config);
			TextView txtProvincia = this
					.findViewById(R.id.txtProvincia_empresa_Config);
			TextView txtTel = this
					.findViewById(R.id.txtTel_empresa_Config);
			TextView txtFax = this
					.findViewById(R.id.txtFax_empresa_Config);
			TextView txtMail = this
					.findViewById(R.id.txtMail_empresa_Config);
			TextView txtCIF = this
					.findViewById(R.id.txtCif_empresa_Config);
			TextView txtCuenta = this
					.findViewById(R.id.txtCuenta_empresa_Config);
			ImageView imgLogo = this
					.findViewById(R.id.imgLogo_empresa_Config);

			// Rellenamos los datos del empresa
			txtNom.setText(this.empresa.getNombre());
			txtDir.setText(this.empresa.getDireccion());
			txtPoblacion.setText(this.empresa.getPoblacion());
			txtCP.setText(this.empresa.getCP());
			txtProvincia.setText(this.empresa.getProvincia());
			txtTel.setText(this.empresa.getTelefono());
			txtFax.setText(this.empresa.getFax());
			txtMail.setText(this.empresa.getMail());
			txtCIF.setText(this.empresa.getCIF());
			txtCuenta.setText(this.empresa.getCuenta());
			imgLogo.setImageBitmap(this.empresa.getLogo());

		}

	}

	public void clickOnAceptar(View view) {

		TextView txtNom = this
				.findViewById(R.id.txtNom_empresa_Config);
		TextView txtDir = this
				.findViewById(R.id.txtDir_empresa_Config);
		TextView txtPoblacion = this
				.findViewById(R.id.txtPoblacion_empresa_Config);
		TextView txtCP = this
				.findViewById(R.id.txtCp_empresa_Config);
		TextView txtProvincia = this
				.findViewById(R.id.txtProvincia_empresa_Config);
		TextView txtTel = this
				.findViewById(R.id.txtTel_empresa_Config);
		TextView txtFax = this
				.findViewById(R.id.txtFax_empresa_Config);
		TextView txtMail = this
				.findViewById(R.id.txtMail_empresa_Config);
		TextView txtCIF = this
				.findViewById(R.id.txtCif_empresa_Config);
		TextView txtCuenta = this
				.findViewById(R.id.txtCuenta_empresa_Config);
		ImageView imgLogo = this
				.findViewById(R.id.imgLogo_empresa_Config);

		// Recogemos los datos
		String nombre = getTextFromTxt(txtNom);
		String dir = getTextFromTxt(txtDir);
		String poblacion = getTextFromTxt(txtPoblacion);
		String cp = getTextFromTxt(txtCP);
		String provincia = getTextFromTxt(txtProvincia);
		String tel = getTextFromTxt(txtTel);
		String fax = getTextFromTxt(txtFax);
		String mail = getTextFromTxt(txtMail);
		String cif = getTextFromTxt(txtCIF);
		String cuenta = getTextFromTxt(txtCuenta);

		// Imagen
		Bitmap bitmap = null;
		// Assumes the drawable is a BitmapDrawable, which setImageBitmap produces. Any other
		// drawable type set in the layout would make the cast throw.
		if (imgLogo.getDrawable() != null) {
			bitmap = ((BitmapDrawable) imgLogo.getDrawable()).getBitmap();
		}

		if (this.empresa == null) {
			// Id -1 marks an unsaved company, which selects the insert below.
			this.empresa = new Empresa(-1, nombre, dir, poblacion, cp,
					provincia, tel, fax, mail, cif, cuenta, bitmap);
		} else {
			this.empresa.setNombre(nombre);
			this.empresa.setDireccion(dir);
			this.empresa.setPoblacion(poblacion);
			this.empresa.setCP(cp);
			this.empresa.setProvincia(provincia);
			this.empresa.setTelefono(tel);
			this.empresa.setFax(fax);
			this.empresa.setMail(mail);
			this.empresa.setCIF(cif);
			this.empresa.setCuenta(cuenta);
			// The stored logo is whatever the ImageView shows, so a picked image is saved already
			// scaled.
			this.empresa.setLogo(bitmap);
		}
		// Guardamos los datos en la BD
		EmpresaSQLite db = new EmpresaSQLite(this);
		// Si no hay id en la empresa, es que es uno nueva
		if (this.empresa.getId() == -1) {
			db.insertEmpresa(this.empresa);
		} else {
			db.updateEmpresa(this.empresa);
		}
		// Guardado OK, cerrar sesion de bbdd
		db.close();
		setResult(RESULT_OK);
		// Cerramos la actividad
		finish();
		// Visualizamos los datos actualizados
		Intent i = new Intent(this, EmpresasActivity.class);
		startActivity(i);
	}

	public void clickOnLogo(View view) {
		// Opens the gallery picker. The chosen image arrives in onActivityResult with
		// RESULT_LOAD_IMAGE.
		Intent i = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, RESULT_LOAD_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a null Intent leaves the logo unchanged.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& null != data) {
			Uri selectedImage = data.getData();
			// The DATA column holds the image's file path, which BitmapFactory.decodeFile needs.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// Any RuntimeException while reading the path or decoding is swallowed. The previous
			// logo stays, with no message.
			try {
				// List of images only JPG
				String picturePath = cursor.getString(columnIndex);
				// The extension match is case-insensitive: "LOGO.JPG" and "a.jpeg" pass, while
				// "a.png" shows the toast.
				if (picturePath != null && (picturePath.toLowerCase().endsWith(
						".jpg")
						|| picturePath.toLowerCase().endsWith(".jpeg"))) {

					ImageView imageView = findViewById(R.id.imgLogo_empresa_Config);
					Bitmap b = BitmapFactory.decodeFile(picturePath);
					// The scaled bitmap replaces the displayed logo; the decoded original is not
					// kept.
					Bitmap resized = EmpresaSQLite.scaleDown(b, 300, true);
					imageView.setImageBitmap(resized);
					imageView.refreshDrawableState();
				} else {
					Toast.makeText(this, "Only JPG Images", Toast.LENGTH_LONG)
							.show();
				}
			} catch (RuntimeException e) {
				// Nada
			}
			cursor.close();
		}
	}

	/**
	 * Obtiene el String de un textView y si es nulo devuelve un String vacio
	 * 
	 * @param txt
	 *            TextView a verificar y obtener su cadena
	 * @return cadena del TextView o cadena vacia si es nula
	 */
	private String getTextFromTxt(TextView txt) {
		// A null text yields "", so fields are never saved as null.
		return textIsNull(txt) ? "" : txt.getText().toString();
	}

	/**
	 * Verifica si un textView tiene el contenido a null. Pero si tiene texto
	 * devuelve false.
	 * 
	 * @param txt
	 *            TextView a verificar si esta a null
	 * @return null-true; no null-false
	 */
	private boolean textIsNull(TextView txt) {
		return txt.getText() == null;
	}

	/**
	 * Captura el boton hacia atras y carga el menu principal
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the main screen, while saving opens EmpresasActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
