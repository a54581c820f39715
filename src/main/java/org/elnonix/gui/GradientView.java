/*
 * Holds an array of colour stops spread evenly across the width. onDraw paints them as a
 * LinearGradient. Each touch turns x into a fraction of the width, getColor maps that fraction
 * back to a colour with the same even spacing, and the listener receives the result.
 */
package org.elnonix.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Paints a horizontal gradient through its colours and reports the colour under the touch.
 */
public class GradientView extends View {

	public interface OnColorListener {
		void onColor(int color);
	}

	private int[] colores = {Color.BLACK, Color.WHITE};
	private OnColorListener listener;
	private final Paint paint = new Paint();

	public GradientView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColores(int... colores) {
		this.colores = colores;
		invalidate();
	}

	public void setOnColorListener(OnColorListener listener) {
		this.listener = listener;
	}

	/** The colour at a fraction 0..1 of the width, between the two nearest colours. */
	public int getColor(float fraccion) {
		// Clamping keeps touches outside the view at the ends. With seven hue stops, 0.25 gives
		// pos 1.5, i 1 and t 0.5: halfway from yellow to green, (128, 255, 0).
		float pos = Math.max(0, Math.min(1, fraccion)) * (colores.length - 1);
		// Keeps i + 1 in range at fraction 1; this needs at least two stops.
		int i = Math.min((int) pos, colores.length - 2);
		float t = pos - i;
		int a = colores[i];
		int b = colores[i + 1];
		return Color.rgb(Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * t),
				Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * t),
				Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setShader(new LinearGradient(0, 0, getWidth(), 0, colores, null, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (listener != null && getWidth() > 0) {
			listener.onColor(getColor(event.getX() / getWidth()));
		}
		return true;
	}
}
