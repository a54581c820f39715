/*
 * Reads the current colour for the preference key passed as "type", black when unset, and shows
 * its shades from black to white on the lower bar. A touch on the upper hue bar takes that hue and
 * rebuilds the lower bar around it, while a touch on the lower bar refines it. Nothing is saved
 * until clickOnColorOK.
 */
package org.elnonix;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import org.elnonix.gui.GradientView;

/**
 * Picks a PDF colour: the top bar gives the hue, the bottom bar its shades. OK stores it, opaque,
 * in the preference named by the extra "type".
 */
public class ColorpickerActivity extends Activity {

	private String type;
	private int color;
	private GradientView bottom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		type = getIntent().getStringExtra("type");
		color = getSharedPreferences("fichero_configuracion", MODE_PRIVATE).getInt(type, Color.BLACK);

		GradientView top = findViewById(R.id.top);
		bottom = findViewById(R.id.bottom);
		top.setColores(Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED);
		bottom.setColores(Color.BLACK, color, Color.WHITE);
		top.setOnColorListener(new GradientView.OnColorListener() {
			public void onColor(int c) {
				color = c;
				bottom.setColores(Color.BLACK, c, Color.WHITE);
			}
		});
		bottom.setOnColorListener(new GradientView.OnColorListener() {
			public void onColor(int c) {
				color = c;
			}
		});
	}

	public void clickOnColorOK(View view) {
		SharedPreferences.Editor editor = getSharedPreferences("fichero_configuracion", MODE_PRIVATE).edit();
		// Forces alpha to 0xFF whatever colour holds, so 0x0080FF is stored as 0xFF0080FF.
		editor.putInt(type, 0xFF000000 | color);
		editor.commit();
		finish();
	}
}
