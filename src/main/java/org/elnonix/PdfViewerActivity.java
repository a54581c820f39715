/*
 * Builds its layout in code, a vertical LinearLayout inside a ScrollView, then opens the file with
 * PDFBox and adds one ImageView per rendered page. An IOException while loading or rendering is
 * only printed, which leaves the pages added so far, or none.
 */
package org.elnonix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Shows every page of the PDF at extra PDFFILENAME, one under another; back returns.
 */
public class PdfViewerActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout paginas = new LinearLayout(this);
		paginas.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(paginas);
		setContentView(scroll);

		try (PDDocument doc = PDDocument.load(new File(getIntent().getStringExtra("PDFFILENAME")))) {
			PDFRenderer renderer = new PDFRenderer(doc);
			for (int i = 0; i < doc.getNumberOfPages(); i++) {
				BufferedImage image = renderer.renderImage(i);
				int w = image.getWidth();
				int h = image.getHeight();
				// Packed ARGB ints row by row with scan width w, the layout Bitmap.createBitmap
				// expects for the same w and h.
				int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
				ImageView pagina = new ImageView(this);
				pagina.setAdjustViewBounds(true);
				pagina.setImageBitmap(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888));
				paginas.addView(pagina);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
